/*
 * Holds the five contact details of one office as values that are set once through the
 * five-argument constructor and afterwards only read through the getters.
 */
package fr.bridavo.smis.ejb3.vos.flexText;

import java.io.Serializable;

/**
 * The office that signs a letter or mail: its name, phone, fax, e-mail and description.
 */
public class OfficeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String officeName;
	private String officeTel;
	private String officeFax;
	private String officeEmail;
	private String officeDescription;

	/**
	 * This constructor leaves all five fields null, and the class has no setters to fill them
	 * later.
	 */
	public OfficeVO() {
	}

	/**
	 * The arguments come in the order name, tel, fax, email, description. Swapping two of them
	 * still compiles but mislabels the fields.
	 */
	public OfficeVO(String officeName, String officeTel, String officeFax, String officeEmail, String officeDescription) {
		this.officeName = officeName;
		this.officeTel = officeTel;
		this.officeFax = officeFax;
		this.officeEmail = officeEmail;
		this.officeDescription = officeDescription;
	}

	public String getOfficeName() {
		return officeName;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public String getOfficeFax() {
		return officeFax;
	}

	public String getOfficeEmail() {
		return officeEmail;
	}

	public String getOfficeDescription() {
		return officeDescription;
	}
}
