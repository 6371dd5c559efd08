/*
 * Describes one kind of proposal submission: its code, descriptions, display position, category
 * limit, the experiment groups it offers, a guidelines URL, a finalization e-mail address, and
 * Boolean switches for allowed laboratory kinds, duplication, samples in the form and mailing at
 * validation. checkValues is the only method with logic; it sends pk, code, maxCategories and
 * displayOrder to their checks with one shared exception object and then calls throwIfErrors. The
 * other fields, the flags and expGroupVOs included, are not examined there.
 */
package fr.bridavo.smis.vos;


public class ProposalSubmissionTypeVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Integer displayOrder;
	/**
	 * Each Boolean switch here and below can be null, true or false; code that unboxes one in a
	 * condition throws NullPointerException on null, so callers must decide what null means before
	 * testing it.
	 */
	private Boolean duplicable;
	private String emailAddressAtFinalization;
	/**
	 * The array is stored and returned as the caller's own, not copied; an edit to an element
	 * through getExpGroupVOs changes this type's list.
	 */
	private ExpGroupVO[] expGroupVOs;
	/**
	 * guideLinesUrl and emailAddressAtFinalization are plain Strings with no format check in this
	 * class.
	 */
	private String guideLinesUrl;
	private Boolean jointProposalRelevant;
	private Boolean labBiologyAllowed;
	private Boolean labChemistryAllowed;
	private Boolean labEmblAllowed;
	private Boolean labFameAllowed;
	/**
	 * Integer wrapper that may be null; apart from checkNotNegative, nothing here ties it to the
	 * length of categoryCodes in a ProposalSubmissionVO.
	 */
	private Integer maxCategories;
	private Boolean obsolete;
	private Boolean otherCategoryAllowed;
	private Long pk;
	private Boolean samplesInForm;
	private Boolean sendMailAtValidation;
	/**
	 * shortDescription and description are independent; neither is filled from the other.
	 */
	private String shortDescription;

	public ProposalSubmissionTypeVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		// code is required but not checked for uniqueness, so two types with the same code can
		// both pass this method.
		checkRequired(e, "code", this.code);
		checkNotNegative(e, "maxCategories", this.maxCategories);
		checkNotNegative(e, "displayOrder", this.displayOrder);
		throwIfErrors(e);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public Boolean getDuplicable() {
		return this.duplicable;
	}

	public void setDuplicable(Boolean duplicable) {
		this.duplicable = duplicable;
	}

	public String getEmailAddressAtFinalization() {
		return this.emailAddressAtFinalization;
	}

	public void setEmailAddressAtFinalization(String emailAddressAtFinalization) {
		this.emailAddressAtFinalization = emailAddressAtFinalization;
	}

	public ExpGroupVO[] getExpGroupVOs() {
		return this.expGroupVOs;
	}

	public void setExpGroupVOs(ExpGroupVO[] expGroupVOs) {
		this.expGroupVOs = expGroupVOs;
	}

	public String getGuideLinesUrl() {
		return this.guideLinesUrl;
	}

	public void setGuideLinesUrl(String guideLinesUrl) {
		this.guideLinesUrl = guideLinesUrl;
	}

	public Boolean getJointProposalRelevant() {
		return this.jointProposalRelevant;
	}

	public void setJointProposalRelevant(Boolean jointProposalRelevant) {
		this.jointProposalRelevant = jointProposalRelevant;
	}

	public Boolean getLabBiologyAllowed() {
		return this.labBiologyAllowed;
	}

	public void setLabBiologyAllowed(Boolean labBiologyAllowed) {
		this.labBiologyAllowed = labBiologyAllowed;
	}

	public Boolean getLabChemistryAllowed() {
		return this.labChemistryAllowed;
	}

	public void setLabChemistryAllowed(Boolean labChemistryAllowed) {
		this.labChemistryAllowed = labChemistryAllowed;
	}

	public Boolean getLabEmblAllowed() {
		return this.labEmblAllowed;
	}

	public void setLabEmblAllowed(Boolean labEmblAllowed) {
		this.labEmblAllowed = labEmblAllowed;
	}

	public Boolean getLabFameAllowed() {
		return this.labFameAllowed;
	}

	public void setLabFameAllowed(Boolean labFameAllowed) {
		this.labFameAllowed = labFameAllowed;
	}

	public Integer getMaxCategories() {
		return this.maxCategories;
	}

	public void setMaxCategories(Integer maxCategories) {
		this.maxCategories = maxCategories;
	}

	public Boolean getObsolete() {
		return this.obsolete;
	}

	public void setObsolete(Boolean obsolete) {
		this.obsolete = obsolete;
	}

	public Boolean getOtherCategoryAllowed() {
		return this.otherCategoryAllowed;
	}

	public void setOtherCategoryAllowed(Boolean otherCategoryAllowed) {
		this.otherCategoryAllowed = otherCategoryAllowed;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Boolean getSamplesInForm() {
		return this.samplesInForm;
	}

	public void setSamplesInForm(Boolean samplesInForm) {
		this.samplesInForm = samplesInForm;
	}

	public Boolean getSendMailAtValidation() {
		return this.sendMailAtValidation;
	}

	public void setSendMailAtValidation(Boolean sendMailAtValidation) {
		this.sendMailAtValidation = sendMailAtValidation;
	}

	public String getShortDescription() {
		return this.shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
}
