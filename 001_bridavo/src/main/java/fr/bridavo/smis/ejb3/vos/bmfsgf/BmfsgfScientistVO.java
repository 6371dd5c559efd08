/*
 * Carries one scientist on a BMF/SGF form as a serializable bean of get/set pairs, mostly nullable
 * strings and Long keys. The primitive expert flag starts false and can never be null, so a
 * participant counts as a non-expert until setExpert(true) is called.
 */
package fr.bridavo.smis.ejb3.vos.bmfsgf;

import java.io.Serializable;

/**
 * A scientist taking part in a BMF/SGF form (the expert or another participant).
 */
public class BmfsgfScientistVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long formPk;
	private Long sc_mat;
	/**
	 * getExpert returns this primitive, so JavaBeans exposes it as the property expert. Nothing in
	 * this class checks it against the form's separate expert slot.
	 */
	private boolean expert;
	private String efface;
	private String fullName;
	private String function;
	private String speciality;
	private String authId;
	private String authType;
	/**
	 * This field is set and read on its own, next to authType, and it is not cleared when authType
	 * changes.
	 */
	private String authTypeIfOther;
	private String cvFile;
	private String labName;
	/**
	 * The same array is stored and returned, so a caller that changes an element through it
	 * changes this object. The field stays null until it is set.
	 */
	private String[] labAddress;

	public BmfsgfScientistVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getFormPk() {
		return formPk;
	}

	public void setFormPk(Long formPk) {
		this.formPk = formPk;
	}

	public Long getSc_mat() {
		return sc_mat;
	}

	public void setSc_mat(Long sc_mat) {
		this.sc_mat = sc_mat;
	}

	public boolean getExpert() {
		return expert;
	}

	public void setExpert(boolean expert) {
		this.expert = expert;
	}

	public String getEfface() {
		return efface;
	}

	public void setEfface(String efface) {
		this.efface = efface;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAuthTypeIfOther() {
		return authTypeIfOther;
	}

	public void setAuthTypeIfOther(String authTypeIfOther) {
		this.authTypeIfOther = authTypeIfOther;
	}

	public String getCvFile() {
		return cvFile;
	}

	public void setCvFile(String cvFile) {
		this.cvFile = cvFile;
	}

	public String getLabName() {
		return labName;
	}

	public void setLabName(String labName) {
		this.labName = labName;
	}

	public String[] getLabAddress() {
		return labAddress;
	}

	public void setLabAddress(String[] labAddress) {
		this.labAddress = labAddress;
	}

}
