/*
 * Serializable profile of one patient account, a flat set of fields with plain getters and
 * setters. It carries several separate identifiers (id, patientId, doctorPatientRelationId,
 * groupId, code, ssid), two long birthday values, gender both as a String and as an int sex,
 * invite codes in both directions, and a linked Doctor. Two nested string maps, idjson and
 * classjson, hold keyed groups of string pairs. SessionManager.isNotSelf compares getId() with a
 * caller's id, and Classes reuses this type for its teachers list.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.Map;

public class Patient implements Serializable {
	private String aliasName;
	/**
	 * birthdayLong and birthdayTs are independent longs. Nothing here converts one into the other,
	 * so each is read and written on its own.
	 */
	private long birthdayLong;
	private long birthdayTs;
	private String code;
	private int doctorPatientRelationId;
	/**
	 * gender (String) and sex (int) are separate fields, and setting one leaves the other
	 * unchanged.
	 */
	private String gender;
	private int groupId;
	/**
	 * This is an int, while SessionManager.isNotSelf takes a long, so the value is widened to long
	 * there before comparing.
	 */
	private int id;
	private String name;
	private int patientId;
	/**
	 * Holds a reference to a Doctor object. It stays null until setPersonalDoctor runs.
	 */
	private Doctor personalDoctor;
	private String phone;
	private String photo;
	private int sex;
	private String ssid;
	private String weixinCity;
	private String weixinProvince;
	private String inviteFromCode;
	private String inviteToCode;
	/**
	 * Each outer key maps to an inner string-to-string map. Both maps start null, and the getters
	 * hand back the stored map, so edits through it change this object.
	 */
	private Map<String, Map<String, String>> idjson;
	private Map<String, Map<String, String>> classjson;

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public long getBirthdayLong() {
		return birthdayLong;
	}

	public void setBirthdayLong(long birthdayLong) {
		this.birthdayLong = birthdayLong;
	}

	public long getBirthdayTs() {
		return birthdayTs;
	}

	public void setBirthdayTs(long birthdayTs) {
		this.birthdayTs = birthdayTs;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDoctorPatientRelationId() {
		return doctorPatientRelationId;
	}

	public void setDoctorPatientRelationId(int doctorPatientRelationId) {
		this.doctorPatientRelationId = doctorPatientRelationId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPatientId() {
		return patientId;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

	public Doctor getPersonalDoctor() {
		return personalDoctor;
	}

	public void setPersonalDoctor(Doctor personalDoctor) {
		this.personalDoctor = personalDoctor;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getWeixinCity() {
		return weixinCity;
	}

	public void setWeixinCity(String weixinCity) {
		this.weixinCity = weixinCity;
	}

	public String getWeixinProvince() {
		return weixinProvince;
	}

	public void setWeixinProvince(String weixinProvince) {
		this.weixinProvince = weixinProvince;
	}

	public String getInviteFromCode() {
		return inviteFromCode;
	}

	public void setInviteFromCode(String inviteFromCode) {
		this.inviteFromCode = inviteFromCode;
	}

	public String getInviteToCode() {
		return inviteToCode;
	}

	public void setInviteToCode(String inviteToCode) {
		this.inviteToCode = inviteToCode;
	}

	public Map<String, Map<String, String>> getIdjson() {
		return idjson;
	}

	public void setIdjson(Map<String, Map<String, String>> idjson) {
		this.idjson = idjson;
	}

	public Map<String, Map<String, String>> getClassjson() {
		return classjson;
	}

	public void setClassjson(Map<String, Map<String, String>> classjson) {
		this.classjson = classjson;
	}
}
