/*
 * Serializable description of one schedule day: a date string, an int dayInWeek, a department,
 * docAccId, morning and afternoon flags, a list of Times, and a locate string. It matches DS field
 * for field plus locate. Nothing here converts between the two types, and the id is spelled
 * docAccId here but docAccid in DS.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class Schedule implements Serializable {
	private List<Times> times;   //预约时间
	private boolean afternoon;
	private String date;
	private int dayInWeek;
	private String department;
	private int docAccId;
	private boolean morning;
	private String locate;   //出诊地点
	

	public List<Times> getTimes() {
		return times;
	}

	public void setTimes(List<Times> times) {
		this.times = times;
	}
	/**
	 * morning and afternoon are separate booleans, so both, one or neither may be true, and
	 * nothing ties them to the times list.
	 */
	public boolean getAfternoon() {
		return afternoon;
	}
	public void setAfternoon(boolean afternoon) {
		this.afternoon = afternoon;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getDayInWeek() {
		return dayInWeek;
	}
	public void setDayInWeek(int dayInWeek) {
		this.dayInWeek = dayInWeek;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public int getDocAccId() {
		return docAccId;
	}
	public void setDocAccId(int docAccId) {
		this.docAccId = docAccId;
	}
	public boolean getMorning() {
		return morning;
	}
	public void setMorning(boolean morning) {
		this.morning = morning;
	}

	/**
	 * Stays null until setLocate runs, because no default is given.
	 */
	public String getLocate() {
		return locate;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}
}
