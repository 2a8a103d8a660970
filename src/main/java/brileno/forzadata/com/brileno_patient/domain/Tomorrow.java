/*
 * Serializable triple that pairs a Doctor in td with an int leftCount and a DS entry. AddHao keeps
 * a list of these in its tomorrow field.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class Tomorrow implements Serializable{
	private Doctor td;
	private int leftCount;
	private DS ds;
	public Doctor getTd() {
		return td;
	}
	public void setTd(Doctor td) {
		this.td = td;
	}
	public int getLeftCount() {
		return leftCount;
	}
	public void setLeftCount(int leftCount) {
		this.leftCount = leftCount;
	}
	public DS getDs() {
		return ds;
	}
	public void setDs(DS ds) {
		this.ds = ds;
	}
	
	
	
}
