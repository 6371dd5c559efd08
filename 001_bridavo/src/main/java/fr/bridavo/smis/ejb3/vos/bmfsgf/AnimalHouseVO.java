/*
 * Carries one animal facility record of a form: contact details, an agreement number, a manager,
 * and three file references. It is a plain serializable bean with a getter and setter per field
 * and no checks, so every reference field may be null.
 */
package fr.bridavo.smis.ejb3.vos.bmfsgf;

import java.io.Serializable;

/**
 * An animal facility where the animals of a BMF/SGF form stayed.
 */
public class AnimalHouseVO implements Serializable {

	/**
	 * Kept fixed so that earlier serialized instances stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private Long pk;
	/**
	 * Pk of the form this facility belongs to; only the key is held, not the form object.
	 */
	private Long formPk;
	/**
	 * Primitive, so it stays false until it is set.
	 */
	private boolean lastFacility;
	private String address;
	private String email;
	private String phone;
	private String agreementNumber;
	private String managerName;
	private String managerEmail;
	/**
	 * The three file fields are stored only as strings; this class neither opens nor checks the
	 * files.
	 */
	private String deliveryOrderFile;
	private String sanitaryCertificateFile;
	private String annexe18File;

	public AnimalHouseVO() {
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

	public boolean getLastFacility() {
		return lastFacility;
	}

	public void setLastFacility(boolean lastFacility) {
		this.lastFacility = lastFacility;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAgreementNumber() {
		return agreementNumber;
	}

	public void setAgreementNumber(String agreementNumber) {
		this.agreementNumber = agreementNumber;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getManagerEmail() {
		return managerEmail;
	}

	public void setManagerEmail(String managerEmail) {
		this.managerEmail = managerEmail;
	}

	public String getDeliveryOrderFile() {
		return deliveryOrderFile;
	}

	public void setDeliveryOrderFile(String deliveryOrderFile) {
		this.deliveryOrderFile = deliveryOrderFile;
	}

	public String getSanitaryCertificateFile() {
		return sanitaryCertificateFile;
	}

	public void setSanitaryCertificateFile(String sanitaryCertificateFile) {
		this.sanitaryCertificateFile = sanitaryCertificateFile;
	}

	public String getAnnexe18File() {
		return annexe18File;
	}

	public void setAnnexe18File(String annexe18File) {
		this.annexe18File = annexe18File;
	}

}
