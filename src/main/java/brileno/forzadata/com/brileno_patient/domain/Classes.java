/*
 * Serializable record of one class group: an id, a kindergartonId link, a name, an int opStatus,
 * and two member lists. Teachers are held as Patient objects and kids as Kid objects. Both lists
 * stay null until their setters run.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class Classes implements Serializable{
	private long id;
	private long kindergartonId;
	private String name;
	private int opStatus;
	private List<Patient> teachers;//班级老师
	private List<Kid> kids;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getKindergartonId() {
		return kindergartonId;
	}
	public void setKindergartonId(long kindergartonId) {
		this.kindergartonId = kindergartonId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOpStatus() {
		return opStatus;
	}
	public void setOpStatus(int opStatus) {
		this.opStatus = opStatus;
	}

	public List<Patient> getTeachers() {
		return teachers;
	}

	/**
	 * Keeps the given list reference, so the caller and this object share one list.
	 */
	public void setTeachers(List<Patient> teachers) {
		this.teachers = teachers;
	}

	public List<Kid> getKids() {
		return kids;
	}

	public void setKids(List<Kid> kids) {
		this.kids = kids;
	}
}
