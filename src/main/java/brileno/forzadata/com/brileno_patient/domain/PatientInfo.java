/*
 * Serializable bundle for the current user: the Patient profile, a RealName record, a third-party
 * flag, a kefuId, and four int counters (accepted, interviewed, application, toPay).
 * SessionManager fills one from its PATIENT_ME request and caches it.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class PatientInfo implements Serializable{
	private boolean isThirdParty;
	private int accepted;//已接诊数量
	private int interviewed;
	private int application;
	private int toPay;
	private int kefuId;
	private RealName realName;
	/**
	 * isNotSelf calls getPatient().getId() whenever this object is cached, so it relies on this
	 * field being set.
	 */
	private Patient patient;

	public int getKefuId() {
		return kefuId;
	}

	public void setKefuId(int kefuId) {
		this.kefuId = kefuId;
	}

	public int getAccepted() {
		return accepted;
	}

	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}

	public int getApplication() {
		return application;
	}

	public void setApplication(int application) {
		this.application = application;
	}

	public int getInterviewed() {
		return interviewed;
	}

	public void setInterviewed(int interviewed) {
		this.interviewed = interviewed;
	}

	/**
	 * The accessors keep the field name, giving getIsThirdParty and setIsThirdParty rather than
	 * isThirdParty.
	 */
	public boolean getIsThirdParty() {
		return isThirdParty;
	}

	public void setIsThirdParty(boolean isThirdParty) {
		this.isThirdParty = isThirdParty;
	}

	public int getToPay() {
		return toPay;
	}

	public void setToPay(int toPay) {
		this.toPay = toPay;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}


	public RealName getRealName() {
		return realName;
	}

	public void setRealName(RealName realName) {
		this.realName = realName;
	}
}
