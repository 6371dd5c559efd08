/*
 * Holds one scientist's personal, work, bank and address data as a serializable value object, with
 * a plain getter and setter for each field. The pk drives identity: equals and hashCode use it
 * when set, and compareTo treats equal pks as the same scientist before ordering by name, first
 * name and pk. checkValues runs before create or store and requires a name and first name besides
 * the pk check. A few derived getters build display values, preferring the real names when they
 * are not blank. initEmployerValuesFromLaboratory copies employer data out of a LaboratoryVO.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

/**
 * Sorted collections use compareTo, while hashed ones use equals and hashCode, which look only at
 * the pk.
 */
public class ScientistVO extends SMISValueObject implements Comparable<ScientistVO> {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null; unboxing a null Boolean throws NullPointerException, so callers must test it
	 * first.
	 */
	private Boolean activeStaff;
	/**
	 * Address lines, replaced by a copy of the laboratory's array in
	 * initEmployerValuesFromLaboratory.
	 */
	private String[] address;
	private String bankAccountName;
	private String bankAddress;
	private String bankBIC;
	private String bankCountry;
	private String bankIBAN;
	private String bankName;
	private String bankPostalCode;
	private String bankTown;
	private Date birthdate;
	private String building;
	private String countryCode;
	private Date creationDate;
	private Date declarationDate;
	private String division;
	private String email;
	/**
	 * Set from the laboratory's pk by initEmployerValuesFromLaboratory, together with labName,
	 * address and countryCode.
	 */
	private Long employerPk;
	private String fax;
	/**
	 * Required by checkValues; second sort key in compareTo and first part of getFullName.
	 */
	private String firstName;
	private String fmisComment;
	private Date fmisImportDate;
	private String function;
	private String labName;
	private LaboratoryVO laboratoryVO;
	private String mailstop;
	/**
	 * Required by checkValues; first sort key in compareTo and last part of getFullName.
	 */
	private String name;
	private String nationalityCountry;
	private CountryVO nationalityCountryVO;
	private Boolean obsolete;
	private String password;
	private Long persBankStatus;
	private String personalAddress;
	private String personalAddressCountry;
	private String personalAddressTown;
	private String personalAddressZipCode;
	private Date personalDataCheckDate;
	private String personalEmail;
	/**
	 * Identity of the scientist: equals, hashCode and compareTo all check it first. Changing it
	 * while the object sits in a hashed set or map changes its hash, so the entry can no longer be
	 * found there.
	 */
	private Long pk;
	private String placeOfBirth;
	private String pleiadeId;
	/**
	 * Preferred over firstName by getRealFirstNameOrFirstName whenever it holds a non-blank value.
	 */
	private String realFirstName;
	/**
	 * Preferred over name by getRealNameOrName whenever it holds a non-blank value.
	 */
	private String realName;
	private String room;
	private Date safetyTrainingDate;
	private String scientificBackground;
	private String sex;
	private Long siteId;
	private Long staffNo;
	private String staffWorkCategCode;
	/**
	 * Phone numbers read by position through getTel(int), which tolerates a null array and
	 * out-of-range indexes.
	 */
	private String[] tel;
	private String title;
	/**
	 * Kept apart from the matching code string fields; these setters do not keep the two in step.
	 */
	private CountryVO bankCountryVO;
	private CountryVO countryVO;
	private CountryVO personalAddressCountryVO;

	public ScientistVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// One exception object collects every check, so it is created before the checks and
		// thrown, if at all, only after all three have run.
		VOValidateException e = VOValidateException.getStdMsgException();
		// The create flag goes only to checkPk, so only the pk rule can differ between creating
		// and storing.
		checkPk(e, create, this.pk);
		checkRequired(e, "name", this.name);
		checkRequired(e, "firstName", this.firstName);
		throwIfErrors(e);
	}

	public Boolean getActiveStaff() {
		return this.activeStaff;
	}

	public void setActiveStaff(Boolean activeStaff) {
		this.activeStaff = activeStaff;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this object too.
	 */
	public String[] getAddress() {
		return this.address;
	}

	/**
	 * Keeps the caller's array without copying; later changes the caller makes to it show up here.
	 */
	public void setAddress(String[] address) {
		this.address = address;
	}

	public String getBankAccountName() {
		return this.bankAccountName;
	}

	public void setBankAccountName(String bankAccountName) {
		this.bankAccountName = bankAccountName;
	}

	public String getBankAddress() {
		return this.bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public String getBankBIC() {
		return this.bankBIC;
	}

	public void setBankBIC(String bankBIC) {
		this.bankBIC = bankBIC;
	}

	public String getBankCountry() {
		return this.bankCountry;
	}

	public void setBankCountry(String bankCountry) {
		this.bankCountry = bankCountry;
	}

	public String getBankIBAN() {
		return this.bankIBAN;
	}

	public void setBankIBAN(String bankIBAN) {
		this.bankIBAN = bankIBAN;
	}

	public String getBankName() {
		return this.bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankPostalCode() {
		return this.bankPostalCode;
	}

	public void setBankPostalCode(String bankPostalCode) {
		this.bankPostalCode = bankPostalCode;
	}

	public String getBankTown() {
		return this.bankTown;
	}

	public void setBankTown(String bankTown) {
		this.bankTown = bankTown;
	}

	public Date getBirthdate() {
		return this.birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getBuilding() {
		return this.building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getDeclarationDate() {
		return this.declarationDate;
	}

	public void setDeclarationDate(Date declarationDate) {
		this.declarationDate = declarationDate;
	}

	public String getDivision() {
		return this.division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getEmployerPk() {
		return this.employerPk;
	}

	public void setEmployerPk(Long employerPk) {
		this.employerPk = employerPk;
	}

	public String getFax() {
		return this.fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFmisComment() {
		return this.fmisComment;
	}

	public void setFmisComment(String fmisComment) {
		this.fmisComment = fmisComment;
	}

	public Date getFmisImportDate() {
		return this.fmisImportDate;
	}

	public void setFmisImportDate(Date fmisImportDate) {
		this.fmisImportDate = fmisImportDate;
	}

	public String getFunction() {
		return this.function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getLabName() {
		return this.labName;
	}

	public void setLabName(String labName) {
		this.labName = labName;
	}

	public LaboratoryVO getLaboratoryVO() {
		return this.laboratoryVO;
	}

	public void setLaboratoryVO(LaboratoryVO laboratoryVO) {
		this.laboratoryVO = laboratoryVO;
	}

	public String getMailstop() {
		return this.mailstop;
	}

	public void setMailstop(String mailstop) {
		this.mailstop = mailstop;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNationalityCountry() {
		return this.nationalityCountry;
	}

	public void setNationalityCountry(String nationalityCountry) {
		this.nationalityCountry = nationalityCountry;
	}

	public CountryVO getNationalityCountryVO() {
		return this.nationalityCountryVO;
	}

	public void setNationalityCountryVO(CountryVO nationalityCountryVO) {
		this.nationalityCountryVO = nationalityCountryVO;
	}

	public Boolean getObsolete() {
		return this.obsolete;
	}

	public void setObsolete(Boolean obsolete) {
		this.obsolete = obsolete;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getPersBankStatus() {
		return this.persBankStatus;
	}

	public void setPersBankStatus(Long persBankStatus) {
		this.persBankStatus = persBankStatus;
	}

	public String getPersonalAddress() {
		return this.personalAddress;
	}

	public void setPersonalAddress(String personalAddress) {
		this.personalAddress = personalAddress;
	}

	public String getPersonalAddressCountry() {
		return this.personalAddressCountry;
	}

	public void setPersonalAddressCountry(String personalAddressCountry) {
		this.personalAddressCountry = personalAddressCountry;
	}

	public String getPersonalAddressTown() {
		return this.personalAddressTown;
	}

	public void setPersonalAddressTown(String personalAddressTown) {
		this.personalAddressTown = personalAddressTown;
	}

	public String getPersonalAddressZipCode() {
		return this.personalAddressZipCode;
	}

	public void setPersonalAddressZipCode(String personalAddressZipCode) {
		this.personalAddressZipCode = personalAddressZipCode;
	}

	public Date getPersonalDataCheckDate() {
		return this.personalDataCheckDate;
	}

	public void setPersonalDataCheckDate(Date personalDataCheckDate) {
		this.personalDataCheckDate = personalDataCheckDate;
	}

	public String getPersonalEmail() {
		return this.personalEmail;
	}

	public void setPersonalEmail(String personalEmail) {
		this.personalEmail = personalEmail;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getPlaceOfBirth() {
		return this.placeOfBirth;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public String getPleiadeId() {
		return this.pleiadeId;
	}

	public void setPleiadeId(String pleiadeId) {
		this.pleiadeId = pleiadeId;
	}

	public String getRealFirstName() {
		return this.realFirstName;
	}

	public void setRealFirstName(String realFirstName) {
		this.realFirstName = realFirstName;
	}

	public String getRealName() {
		return this.realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRoom() {
		return this.room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public Date getSafetyTrainingDate() {
		return this.safetyTrainingDate;
	}

	public void setSafetyTrainingDate(Date safetyTrainingDate) {
		this.safetyTrainingDate = safetyTrainingDate;
	}

	public String getScientificBackground() {
		return this.scientificBackground;
	}

	public void setScientificBackground(String scientificBackground) {
		this.scientificBackground = scientificBackground;
	}

	public String getSex() {
		return this.sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Long getSiteId() {
		return this.siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public Long getStaffNo() {
		return this.staffNo;
	}

	public void setStaffNo(Long staffNo) {
		this.staffNo = staffNo;
	}

	public String getStaffWorkCategCode() {
		return this.staffWorkCategCode;
	}

	public void setStaffWorkCategCode(String staffWorkCategCode) {
		this.staffWorkCategCode = staffWorkCategCode;
	}

	public String[] getTel() {
		return this.tel;
	}

	public void setTel(String[] tel) {
		this.tel = tel;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CountryVO getBankCountryVO() {
		return this.bankCountryVO;
	}

	public void setBankCountryVO(CountryVO bankCountryVO) {
		this.bankCountryVO = bankCountryVO;
	}

	public CountryVO getCountryVO() {
		return this.countryVO;
	}

	public void setCountryVO(CountryVO countryVO) {
		this.countryVO = countryVO;
	}

	public CountryVO getPersonalAddressCountryVO() {
		return this.personalAddressCountryVO;
	}

	public void setPersonalAddressCountryVO(CountryVO personalAddressCountryVO) {
		this.personalAddressCountryVO = personalAddressCountryVO;
	}

	/** pk used for a caller whose principal is no scientist pk (not signed in) */
	public static final Long ANONYMOUS_USER = Long.valueOf(-1L);

	/**
	 * @return first name and name separated by a blank, leaving out the missing ones
	 */
	public String getFullName() {
		// A blank goes in only when something is already in the buffer. Example: firstName " Ann "
		// and name "Lee" give "Ann Lee"; firstName null and name " Lee" give "Lee"; both blank
		// give an empty string, never null.
		StringBuffer sb = new StringBuffer();
		if (this.firstName != null && this.firstName.trim().length() > 0) {
			sb.append(this.firstName.trim());
		}
		if (this.name != null && this.name.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(this.name.trim());
		}
		return sb.toString();
	}

	public String getRealNameOrName() {
		// A realName of only blanks counts as missing and falls back to name, which may itself be
		// null. The chosen realName is returned untrimmed, unlike the parts of getFullName.
		return (this.realName != null && this.realName.trim().length() > 0) ? this.realName : this.name;
	}

	public String getRealFirstNameOrFirstName() {
		// Same rule as getRealNameOrName: a blank realFirstName falls back to firstName, and a
		// non-blank one is returned untrimmed.
		return (this.realFirstName != null && this.realFirstName.trim().length() > 0) ? this.realFirstName : this.firstName;
	}

	/**
	 * @return the phone number at the given index, null when there is none
	 */
	public String getTel(int index) {
		// Example: with tel {"123", null}, index 0 gives "123", index 1 gives null from the array
		// itself, and index 2 or -1 gives null instead of an ArrayIndexOutOfBoundsException.
		return (this.tel != null && index >= 0 && index < this.tel.length) ? this.tel[index] : null;
	}

	/**
	 * Takes over the employer values (pk, name, address, country) from the given laboratory.
	 */
	public void initEmployerValuesFromLaboratory(LaboratoryVO laboratoryVO) {
		// The laboratory reference is set before the null test, so a null argument clears it while
		// the other employer fields keep their earlier values.
		this.laboratoryVO = laboratoryVO;
		if (laboratoryVO == null) {
			return;
		}
		this.employerPk = laboratoryVO.getPk();
		this.labName = laboratoryVO.getName();
		// Cloning keeps later edits to the laboratory's array from reaching this scientist; the
		// clone is shallow, which is enough for String elements because they cannot change.
		this.address = laboratoryVO.getAddress() == null ? null : (String[]) laboratoryVO.getAddress().clone();
		this.countryCode = laboratoryVO.getCountryCode();
	}

	/**
	 * Orders scientists by name, first name (both ignoring case) and pk; the same pk is the same scientist.
	 */
	public int compareTo(ScientistVO other) {
		// A shared non-null pk returns 0 before any name is compared, so two copies of one
		// scientist rank equal even if their names differ. other must not be null, or reading
		// other.pk throws NullPointerException.
		if (this.pk != null && this.pk.equals(other.pk)) {
			return 0;
		}
		// Example: "dupont" against "Dupont" compares equal ignoring case, so first names decide
		// next, then pks.
		int result = compareStrings(this.name, other.name);
		if (result == 0) {
			result = compareStrings(this.firstName, other.firstName);
		}
		if (result == 0) {
			// Null pks sort before set ones; with pks 5 and 7 and matching names the result is
			// negative.
			result = this.pk == null ? (other.pk == null ? 0 : -1) : (other.pk == null ? 1 : this.pk.compareTo(other.pk));
		}
		return result;
	}

	private static int compareStrings(String s1, String s2) {
		// Null sorts before any string and two nulls are equal, so missing names group at the
		// start.
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		return s2 == null ? 1 : s1.compareToIgnoreCase(s2);
	}

	/**
	 * Scientists with a pk are equal when their pks are; without pk only the same object is equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Without a pk this object equals only itself, which the identity test above covers;
		// another ScientistVO with the same pk is equal whatever its other fields hold.
		if (!(obj instanceof ScientistVO) || this.pk == null) {
			return false;
		}
		return this.pk.equals(((ScientistVO) obj).pk);
	}

	public int hashCode() {
		// Mirrors equals: the pk's hash when set, the identity hash otherwise, so equal objects
		// always share a hash code.
		return this.pk == null ? System.identityHashCode(this) : this.pk.hashCode();
	}
}
