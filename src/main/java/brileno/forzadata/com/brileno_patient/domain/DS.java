/*
 * Serializable schedule entry holding a date string, an int dayInWeek, a department, docAccid,
 * morning and afternoon flags, and a list of Times. It has the same fields as Schedule except
 * locate, and it spells the id docAccid where Schedule uses docAccId. Tomorrow holds one of these.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class DS implements Serializable {
	private List<Times> times;
	private boolean morning;
	private int docAccid;
	private String department;
	private int dayInWeek;
	private String date;
	private boolean afternoon;


	public List<Times> getTimes() {
		return times;
	}

	public void setTimes(List<Times> times) {
		this.times = times;
	}

	/**
	 * Boolean getters use the get prefix, getMorning and getAfternoon, rather than is.
	 */
	public boolean getMorning() {
		return morning;
	}

	public void setMorning(boolean morning) {
		this.morning = morning;
	}

	public int getDocAccid() {
		return docAccid;
	}

	public void setDocAccid(int docAccid) {
		this.docAccid = docAccid;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getDayInWeek() {
		return dayInWeek;
	}

	public void setDayInWeek(int dayInWeek) {
		this.dayInWeek = dayInWeek;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean getAfternoon() {
		return afternoon;
	}

	public void setAfternoon(boolean afternoon) {
		this.afternoon = afternoon;
	}

}
