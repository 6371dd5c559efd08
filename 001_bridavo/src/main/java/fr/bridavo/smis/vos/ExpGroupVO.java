/*
 * Carries one experiment group: its code, texts, category code, generic-group key, four beamline
 * limits and many Boolean options, along with the loaded GenericGroupVO and lists of ExpCategoryVO
 * and BeamlineVO. checkValues requires the code and flags negative beamline limits on a shared
 * exception that is thrown once at the end. Each list property has an array setter that copies
 * into a fresh ArrayList and a List setter that keeps the caller's list. Their getters hand back
 * the stored list itself, so changes made through a returned list change the group.
 */
package fr.bridavo.smis.vos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpGroupVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Held and returned as a plain String; checkValues does not look at it.
	 */
	private String adminPwd;
	private String code;
	private String codeComment;
	private String description;
	/**
	 * Only the category code is kept here as a String; nothing in this class compares it with the
	 * categories held in expCategeryVOs.
	 */
	private String expCategoryCode;
	private Boolean expDescriptionFileNeededForProposalSubmission;
	/**
	 * genericGroupPk and genericGroupVO are separate fields with separate setters; nothing here
	 * keeps them in step, so code that relies on both must change both.
	 */
	private Long genericGroupPk;
	private String groupComment;
	private Boolean jointESRFIllAllowed;
	/**
	 * The four beamline limits (principal and alternative, each with an AtFinalization variant)
	 * are Integer wrappers, so they can be null, and checkValues tests only their sign.
	 */
	private Integer maxAlternativeBeamlines;
	private Integer maxAlternativeBeamlinesAtFinalization;
	private Integer maxPrincipalBeamlines;
	private Integer maxPrincipalBeamlinesAtFinalization;
	private Boolean obsolete;
	private Long pk;
	private Boolean prelimninaryCommentsAllowed;
	private String proposalApplicationFormTitle;
	private Boolean proposalSubmissionAutomaticallyValidated;
	private String rcListName;
	private String restrictedAccessListName;
	private Boolean sampleSheetRequiredForValidation;
	private Boolean submitterNotMainProposerAllowed;
	private String user;
	private GenericGroupVO genericGroupVO;

	public ExpGroupVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// The Long key is left to checkPk alone, which also gets the create flag; only code goes
		// through checkRequired.
		checkPk(e, create, this.pk);
		checkRequired(e, "code", this.code);
		// The limits are checked for sign only; no rule here ties an AtFinalization limit to its
		// plain counterpart, so a finalization limit above the plain one passes.
		checkNotNegative(e, "maxPrincipalBeamlines", this.maxPrincipalBeamlines);
		checkNotNegative(e, "maxAlternativeBeamlines", this.maxAlternativeBeamlines);
		checkNotNegative(e, "maxPrincipalBeamlinesAtFinalization", this.maxPrincipalBeamlinesAtFinalization);
		checkNotNegative(e, "maxAlternativeBeamlinesAtFinalization", this.maxAlternativeBeamlinesAtFinalization);
		throwIfErrors(e);
	}

	public String getAdminPwd() {
		return this.adminPwd;
	}

	public void setAdminPwd(String adminPwd) {
		this.adminPwd = adminPwd;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeComment() {
		return this.codeComment;
	}

	public void setCodeComment(String codeComment) {
		this.codeComment = codeComment;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpCategoryCode() {
		return this.expCategoryCode;
	}

	public void setExpCategoryCode(String expCategoryCode) {
		this.expCategoryCode = expCategoryCode;
	}

	public Boolean getExpDescriptionFileNeededForProposalSubmission() {
		return this.expDescriptionFileNeededForProposalSubmission;
	}

	public void setExpDescriptionFileNeededForProposalSubmission(Boolean expDescriptionFileNeededForProposalSubmission) {
		this.expDescriptionFileNeededForProposalSubmission = expDescriptionFileNeededForProposalSubmission;
	}

	public Long getGenericGroupPk() {
		return this.genericGroupPk;
	}

	public void setGenericGroupPk(Long genericGroupPk) {
		this.genericGroupPk = genericGroupPk;
	}

	public String getGroupComment() {
		return this.groupComment;
	}

	public void setGroupComment(String groupComment) {
		this.groupComment = groupComment;
	}

	public Boolean getJointESRFIllAllowed() {
		return this.jointESRFIllAllowed;
	}

	public void setJointESRFIllAllowed(Boolean jointESRFIllAllowed) {
		this.jointESRFIllAllowed = jointESRFIllAllowed;
	}

	public Integer getMaxAlternativeBeamlines() {
		return this.maxAlternativeBeamlines;
	}

	public void setMaxAlternativeBeamlines(Integer maxAlternativeBeamlines) {
		this.maxAlternativeBeamlines = maxAlternativeBeamlines;
	}

	public Integer getMaxAlternativeBeamlinesAtFinalization() {
		return this.maxAlternativeBeamlinesAtFinalization;
	}

	public void setMaxAlternativeBeamlinesAtFinalization(Integer maxAlternativeBeamlinesAtFinalization) {
		this.maxAlternativeBeamlinesAtFinalization = maxAlternativeBeamlinesAtFinalization;
	}

	public Integer getMaxPrincipalBeamlines() {
		return this.maxPrincipalBeamlines;
	}

	public void setMaxPrincipalBeamlines(Integer maxPrincipalBeamlines) {
		this.maxPrincipalBeamlines = maxPrincipalBeamlines;
	}

	public Integer getMaxPrincipalBeamlinesAtFinalization() {
		return this.maxPrincipalBeamlinesAtFinalization;
	}

	public void setMaxPrincipalBeamlinesAtFinalization(Integer maxPrincipalBeamlinesAtFinalization) {
		this.maxPrincipalBeamlinesAtFinalization = maxPrincipalBeamlinesAtFinalization;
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

	public Boolean getPrelimninaryCommentsAllowed() {
		return this.prelimninaryCommentsAllowed;
	}

	public void setPrelimninaryCommentsAllowed(Boolean prelimninaryCommentsAllowed) {
		this.prelimninaryCommentsAllowed = prelimninaryCommentsAllowed;
	}

	public String getProposalApplicationFormTitle() {
		return this.proposalApplicationFormTitle;
	}

	public void setProposalApplicationFormTitle(String proposalApplicationFormTitle) {
		this.proposalApplicationFormTitle = proposalApplicationFormTitle;
	}

	public Boolean getProposalSubmissionAutomaticallyValidated() {
		return this.proposalSubmissionAutomaticallyValidated;
	}

	public void setProposalSubmissionAutomaticallyValidated(Boolean proposalSubmissionAutomaticallyValidated) {
		this.proposalSubmissionAutomaticallyValidated = proposalSubmissionAutomaticallyValidated;
	}

	public String getRcListName() {
		return this.rcListName;
	}

	public void setRcListName(String rcListName) {
		this.rcListName = rcListName;
	}

	public String getRestrictedAccessListName() {
		return this.restrictedAccessListName;
	}

	public void setRestrictedAccessListName(String restrictedAccessListName) {
		this.restrictedAccessListName = restrictedAccessListName;
	}

	public Boolean getSampleSheetRequiredForValidation() {
		return this.sampleSheetRequiredForValidation;
	}

	public void setSampleSheetRequiredForValidation(Boolean sampleSheetRequiredForValidation) {
		this.sampleSheetRequiredForValidation = sampleSheetRequiredForValidation;
	}

	public Boolean getSubmitterNotMainProposerAllowed() {
		return this.submitterNotMainProposerAllowed;
	}

	public void setSubmitterNotMainProposerAllowed(Boolean submitterNotMainProposerAllowed) {
		this.submitterNotMainProposerAllowed = submitterNotMainProposerAllowed;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public GenericGroupVO getGenericGroupVO() {
		return this.genericGroupVO;
	}

	public void setGenericGroupVO(GenericGroupVO genericGroupVO) {
		this.genericGroupVO = genericGroupVO;
	}

	/** the categories of the group (the property name keeps its historical spelling) */
	private List<ExpCategoryVO> expCategeryVOs;

	/**
	 * Returns the stored list itself, or null when none was set; a caller that changes the
	 * returned list changes this group.
	 */
	public List<ExpCategoryVO> getExpCategeryVOs() {
		return this.expCategeryVOs;
	}

	/**
	 * The array is copied into a new ArrayList, so later writes to the array do not reach the
	 * group and the list can grow; a null array stores null. A bare null literal argument is
	 * ambiguous between the two overloads and needs a cast.
	 */
	public void setExpCategeryVOs(ExpCategoryVO[] expCategeryVOs) {
		this.expCategeryVOs = expCategeryVOs == null ? null : new ArrayList<ExpCategoryVO>(Arrays.asList(expCategeryVOs));
	}

	/**
	 * Keeps the given list as is, so the caller and the group share one list.
	 */
	public void setExpCategeryVOs(List<ExpCategoryVO> expCategeryVOs) {
		this.expCategeryVOs = expCategeryVOs;
	}

	/** the beamlines of the group */
	private List<BeamlineVO> beamlineVOs;

	/**
	 * Same contract as getExpCategeryVOs: the live list, or null when none was set.
	 */
	public List<BeamlineVO> getBeamlineVOs() {
		return this.beamlineVOs;
	}

	/**
	 * Copies like the category array setter: a fresh ArrayList, or null for a null array.
	 */
	public void setBeamlineVOs(BeamlineVO[] beamlineVOs) {
		this.beamlineVOs = beamlineVOs == null ? null : new ArrayList<BeamlineVO>(Arrays.asList(beamlineVOs));
	}

	/**
	 * Stores the caller's list without copying it.
	 */
	public void setBeamlineVOs(List<BeamlineVO> beamlineVOs) {
		this.beamlineVOs = beamlineVOs;
	}
}
