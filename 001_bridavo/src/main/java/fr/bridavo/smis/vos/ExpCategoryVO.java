/*
 * Holds one experiment category: its code, counter, display order and several Boolean flags, with
 * a Long key. checkValues requires only the code and flags a negative counter or displayOrder. The
 * static isFX tells whether any code string names the FX category, independent of any instance.
 */
package fr.bridavo.smis.vos;


public class ExpCategoryVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Integer counter;
	private String description;
	private Integer displayOrder;
	/**
	 * The flags are Boolean wrappers, so null is a third state distinct from FALSE; checkValues
	 * never looks at any of them.
	 */
	private Boolean jointESRFIllAllowed;
	private Boolean obsolete;
	private Long pk;
	private Boolean publicCategory;
	private Boolean safetyLetterMustBeSent;
	private Boolean sampleSheetRequired;

	public ExpCategoryVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// Unlike in CountryVO, the key is not passed to checkRequired; only checkPk sees it, and
		// the create flag decides what it expects.
		checkPk(e, create, this.pk);
		checkRequired(e, "code", this.code);
		// counter and displayOrder are not passed to checkRequired, only to the sign check, so
		// only a value below zero is reported for them.
		checkNotNegative(e, "counter", this.counter);
		checkNotNegative(e, "displayOrder", this.displayOrder);
		throwIfErrors(e);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getCounter() {
		return this.counter;
	}

	public void setCounter(Integer counter) {
		this.counter = counter;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDisplayOrder() {
		return this.displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Boolean getJointESRFIllAllowed() {
		return this.jointESRFIllAllowed;
	}

	public void setJointESRFIllAllowed(Boolean jointESRFIllAllowed) {
		this.jointESRFIllAllowed = jointESRFIllAllowed;
	}

	public Boolean getObsolete() {
		return this.obsolete;
	}

	public void setObsolete(Boolean obsolete) {
		this.obsolete = obsolete;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Boolean getPublicCategory() {
		return this.publicCategory;
	}

	public void setPublicCategory(Boolean publicCategory) {
		this.publicCategory = publicCategory;
	}

	public Boolean getSafetyLetterMustBeSent() {
		return this.safetyLetterMustBeSent;
	}

	public void setSafetyLetterMustBeSent(Boolean safetyLetterMustBeSent) {
		this.safetyLetterMustBeSent = safetyLetterMustBeSent;
	}

	public Boolean getSampleSheetRequired() {
		return this.sampleSheetRequired;
	}

	public void setSampleSheetRequired(Boolean sampleSheetRequired) {
		this.sampleSheetRequired = sampleSheetRequired;
	}

	/** code of the category of the industrial proposals paid in full (FX) */
	private static final String FX_CODE = "FX";

	/**
	 * @return true when the code is the one of the FX category
	 */
	public static boolean isFX(String categoryCode) {
		// A null code gives false without any call on it; otherwise surrounding blanks are trimmed
		// and case is ignored, so " fx " and "Fx" both match while "FXA" does not.
		return categoryCode != null && FX_CODE.equalsIgnoreCase(categoryCode.trim());
	}
}
