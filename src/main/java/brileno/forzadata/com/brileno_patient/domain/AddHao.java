/*
 * Serializable holder that pairs an end-time string, a day label and an int flag with three lists
 * of Tomorrow, DealList and Hao entries. The tomorrow and list fields start as empty ArrayLists,
 * so their getters return non-null lists unless a setter passes null. The deallist field starts
 * null.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddHao implements Serializable {
	private String addHaoEndTime;
	private List<Tomorrow> tomorrow = new ArrayList<Tomorrow>();
	private String dayInWeek;
	private List<DealList> deallist;
	/**
	 * Stored as an int, not a boolean, and this class gives its values no meaning.
	 */
	private int isIntime;
	private List<Hao> list = new ArrayList<Hao>();


	public String getAddHaoEndTime() {
		return addHaoEndTime;
	}

	public void setAddHaoEndTime(String addHaoEndTime) {
		this.addHaoEndTime = addHaoEndTime;
	}


	public List<Tomorrow> getTomorrow() {
		return tomorrow;
	}

	public void setTomorrow(List<Tomorrow> tomorrow) {
		this.tomorrow = tomorrow;
	}

	public String getDayInWeek() {
		return dayInWeek;
	}
	public void setDayInWeek(String dayInWeek) {
		this.dayInWeek = dayInWeek;
	}
	public List<DealList> getDeallist() {
		return deallist;
	}
	public void setDeallist(List<DealList> deallist) {
		this.deallist = deallist;
	}
	public int getIsIntime() {
		return isIntime;
	}
	public void setIsIntime(int isIntime) {
		this.isIntime = isIntime;
	}
	public List<Hao> getList() {
		return list;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getList().
	 */
	public void setList(List<Hao> list) {
		this.list = list;
	}
	

}
