/*
 * Holds the data of one proposal as bean properties, together with helpers that derive values from
 * them. The title is kept as an array of slots that setTitle(int, String) grows on demand and
 * getTitleAsStr joins, and checkValues validates that joined text. The category code decides
 * whether the proposal counts as CRG or industrial, and getOfficeForProposalType and
 * getOfficeMailAddressForProposalType turn that into an office object or a configured mail
 * address. The participants and experiments arrays are scanned for main proposers and for
 * allocated shifts. Arrays are stored and returned as given, so callers share them with this
 * object.
 */
package fr.bridavo.smis.vos;

import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalCommentNewVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalLetterVO;
import fr.bridavo.utils.MISApplicationProperties;
import java.util.Date;

public class ProposalVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Boolean accepted;
	private Boolean bag;
	/**
	 * Integer group number, separate from the loaded bagGroupVO below; getBAGGroupAction reads
	 * only bagGroupVO, never this field.
	 */
	private Integer BAGGroup;
	private Boolean bmfsgfAuthorized;
	private Boolean bmfsgfCanceled;
	private BmfsgFormVO bmfsgFormVO;
	private String categoryCode;
	private Integer categoryCounter;
	/**
	 * Kept apart from categoryCode and categoryVO, since no setter updates the others. isCRG,
	 * isIndustrial and getCategoryCodeAndCounter read only categoryCode.
	 */
	private Long categoryPk;
	private ExpCategoryVO categoryVO;
	/**
	 * May be null or hold null entries; getAllocatedShifts skips both.
	 */
	private ExperimentVO[] experiments;
	private Boolean finished;
	private String initPwd;
	private Boolean longterm;
	private Integer operationMode;
	private Date operationModeDate;
	/**
	 * May be null or hold null entries. getMainProposer and joinMainProposers skip these, along
	 * with any participant whose main-proposer flag is not true.
	 */
	private ProposalParticipantVO[] participants;
	private Long pk;
	private Long propos_no_con;
	private Long propos_no_res;
	private ProposalCommentVO[] proposalComments;
	private Integer proposalMonth;
	private Integer proposalShortYear;
	private Long proposalSubmissionPk;
	private ProposalSubmissionVO proposalSubmissionVO;
	private Integer proposalYear;
	private Boolean report;
	private Date reportDate;
	private ReportVO[] reports;
	private String safetyAdditionalComment;
	private Long safetyContactPk;
	private SampleSheetVO[] samplesheets;
	/**
	 * Title slots; see setTitle(int, String) for how the array grows. Null slots are allowed, and
	 * getTitleAsStr drops them.
	 */
	private String[] title;
	private Double uoFinalGrade;
	private BAGGroupVO bagGroupVO;
	private Long contBAGReportPropsbmPk;
	private Long contPropBAGReportPk;
	private ProposalLetterVO mostRecentSafetyLetter;
	private OpmodeVO opmodeVO;
	private java.util.List<ProposalCommentNewVO> safetyComments;
	private ProposalLetterVO[] sentLetters;

	public ProposalVO() {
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
		// The title is checked as the joined string, so a null array and an array of only null
		// slots both reach checkRequired as the same empty text.
		checkRequired(e, "title", getTitleAsStr());
		// Only categoryCounter is range-checked here; categoryCode is not validated by this
		// method.
		checkNotNegative(e, "categoryCounter", this.categoryCounter);
		throwIfErrors(e);
	}

	public Boolean getAccepted() {
		return this.accepted;
	}

	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	public Boolean getBag() {
		return this.bag;
	}

	public void setBag(Boolean bag) {
		this.bag = bag;
	}

	public Integer getBAGGroup() {
		return this.BAGGroup;
	}

	public void setBAGGroup(Integer BAGGroup) {
		this.BAGGroup = BAGGroup;
	}

	public Boolean getBmfsgfAuthorized() {
		return this.bmfsgfAuthorized;
	}

	public void setBmfsgfAuthorized(Boolean bmfsgfAuthorized) {
		this.bmfsgfAuthorized = bmfsgfAuthorized;
	}

	public Boolean getBmfsgfCanceled() {
		return this.bmfsgfCanceled;
	}

	public void setBmfsgfCanceled(Boolean bmfsgfCanceled) {
		this.bmfsgfCanceled = bmfsgfCanceled;
	}

	public BmfsgFormVO getBmfsgFormVO() {
		return this.bmfsgFormVO;
	}

	public void setBmfsgFormVO(BmfsgFormVO bmfsgFormVO) {
		this.bmfsgFormVO = bmfsgFormVO;
	}

	public String getCategoryCode() {
		return this.categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public Integer getCategoryCounter() {
		return this.categoryCounter;
	}

	public void setCategoryCounter(Integer categoryCounter) {
		this.categoryCounter = categoryCounter;
	}

	public Long getCategoryPk() {
		return this.categoryPk;
	}

	public void setCategoryPk(Long categoryPk) {
		this.categoryPk = categoryPk;
	}

	public ExpCategoryVO getCategoryVO() {
		return this.categoryVO;
	}

	public void setCategoryVO(ExpCategoryVO categoryVO) {
		this.categoryVO = categoryVO;
	}

	public ExperimentVO[] getExperiments() {
		return this.experiments;
	}

	public void setExperiments(ExperimentVO[] experiments) {
		this.experiments = experiments;
	}

	public Boolean getFinished() {
		return this.finished;
	}

	public void setFinished(Boolean finished) {
		this.finished = finished;
	}

	public String getInitPwd() {
		return this.initPwd;
	}

	public void setInitPwd(String initPwd) {
		this.initPwd = initPwd;
	}

	public Boolean getLongterm() {
		return this.longterm;
	}

	public void setLongterm(Boolean longterm) {
		this.longterm = longterm;
	}

	public Integer getOperationMode() {
		return this.operationMode;
	}

	public void setOperationMode(Integer operationMode) {
		this.operationMode = operationMode;
	}

	public Date getOperationModeDate() {
		return this.operationModeDate;
	}

	public void setOperationModeDate(Date operationModeDate) {
		this.operationModeDate = operationModeDate;
	}

	public ProposalParticipantVO[] getParticipants() {
		return this.participants;
	}

	public void setParticipants(ProposalParticipantVO[] participants) {
		this.participants = participants;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getPropos_no_con() {
		return this.propos_no_con;
	}

	public void setPropos_no_con(Long propos_no_con) {
		this.propos_no_con = propos_no_con;
	}

	public Long getPropos_no_res() {
		return this.propos_no_res;
	}

	public void setPropos_no_res(Long propos_no_res) {
		this.propos_no_res = propos_no_res;
	}

	public ProposalCommentVO[] getProposalComments() {
		return this.proposalComments;
	}

	public void setProposalComments(ProposalCommentVO[] proposalComments) {
		this.proposalComments = proposalComments;
	}

	public Integer getProposalMonth() {
		return this.proposalMonth;
	}

	public void setProposalMonth(Integer proposalMonth) {
		this.proposalMonth = proposalMonth;
	}

	public Integer getProposalShortYear() {
		return this.proposalShortYear;
	}

	public void setProposalShortYear(Integer proposalShortYear) {
		this.proposalShortYear = proposalShortYear;
	}

	public Long getProposalSubmissionPk() {
		return this.proposalSubmissionPk;
	}

	public void setProposalSubmissionPk(Long proposalSubmissionPk) {
		this.proposalSubmissionPk = proposalSubmissionPk;
	}

	public ProposalSubmissionVO getProposalSubmissionVO() {
		return this.proposalSubmissionVO;
	}

	public void setProposalSubmissionVO(ProposalSubmissionVO proposalSubmissionVO) {
		this.proposalSubmissionVO = proposalSubmissionVO;
	}

	public Integer getProposalYear() {
		return this.proposalYear;
	}

	public void setProposalYear(Integer proposalYear) {
		this.proposalYear = proposalYear;
	}

	public Boolean getReport() {
		return this.report;
	}

	public void setReport(Boolean report) {
		this.report = report;
	}

	public Date getReportDate() {
		return this.reportDate;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}

	public ReportVO[] getReports() {
		return this.reports;
	}

	public void setReports(ReportVO[] reports) {
		this.reports = reports;
	}

	public String getSafetyAdditionalComment() {
		return this.safetyAdditionalComment;
	}

	public void setSafetyAdditionalComment(String safetyAdditionalComment) {
		this.safetyAdditionalComment = safetyAdditionalComment;
	}

	public Long getSafetyContactPk() {
		return this.safetyContactPk;
	}

	public void setSafetyContactPk(Long safetyContactPk) {
		this.safetyContactPk = safetyContactPk;
	}

	public SampleSheetVO[] getSamplesheets() {
		return this.samplesheets;
	}

	public void setSamplesheets(SampleSheetVO[] samplesheets) {
		this.samplesheets = samplesheets;
	}

	public String[] getTitle() {
		return this.title;
	}

	/**
	 * Replaces the whole array as given. The slot-wise setter below keeps at least TITLE_SLOTS
	 * entries, but this one does not.
	 */
	public void setTitle(String[] title) {
		this.title = title;
	}

	public Double getUoFinalGrade() {
		return this.uoFinalGrade;
	}

	public void setUoFinalGrade(Double uoFinalGrade) {
		this.uoFinalGrade = uoFinalGrade;
	}

	public BAGGroupVO getBagGroupVO() {
		return this.bagGroupVO;
	}

	public void setBagGroupVO(BAGGroupVO bagGroupVO) {
		this.bagGroupVO = bagGroupVO;
	}

	public Long getContBAGReportPropsbmPk() {
		return this.contBAGReportPropsbmPk;
	}

	public void setContBAGReportPropsbmPk(Long contBAGReportPropsbmPk) {
		this.contBAGReportPropsbmPk = contBAGReportPropsbmPk;
	}

	public Long getContPropBAGReportPk() {
		return this.contPropBAGReportPk;
	}

	public void setContPropBAGReportPk(Long contPropBAGReportPk) {
		this.contPropBAGReportPk = contPropBAGReportPk;
	}

	public ProposalLetterVO getMostRecentSafetyLetter() {
		return this.mostRecentSafetyLetter;
	}

	public void setMostRecentSafetyLetter(ProposalLetterVO mostRecentSafetyLetter) {
		this.mostRecentSafetyLetter = mostRecentSafetyLetter;
	}

	public OpmodeVO getOpmodeVO() {
		return this.opmodeVO;
	}

	public void setOpmodeVO(OpmodeVO opmodeVO) {
		this.opmodeVO = opmodeVO;
	}

	public java.util.List<ProposalCommentNewVO> getSafetyComments() {
		return this.safetyComments;
	}

	public void setSafetyComments(java.util.List<ProposalCommentNewVO> safetyComments) {
		this.safetyComments = safetyComments;
	}

	public ProposalLetterVO[] getSentLetters() {
		return this.sentLetters;
	}

	public void setSentLetters(ProposalLetterVO[] sentLetters) {
		this.sentLetters = sentLetters;
	}

	/**
	 * Public error keys under the proposal.errors prefix; nothing in this class reads them.
	 */
	public static final String MESSAGE_ALREADY_ASSIGNED = "proposal.errors.already.assigned";
	public static final String MESSAGE_DELETE_CONSTRAINT_ALLOCATED_SHIFT = "proposal.errors.delete.allocated.shifts";
	public static final String MESSAGE_DELETE_CONSTRAINT_PRELIM = "proposal.errors.delete.prelim.comments";
	public static final String MESSAGE_DELETE_INEXISTANT = "proposal.errors.delete.inexistant";
	public static final String MESSAGE_FORMFILE_NOT_DONE = "proposal.errors.formfile.not.done";
	public static final String MESSAGE_NOT_ALLOWED = "proposal.errors.not.allowed";
	public static final String MESSAGE_UPLOAD_NOT_DONE = "proposal.errors.upload.not.done";

	/** number of title slots, each of at most 35 characters */
	private static final int TITLE_SLOTS = 5;

	/** codes of the categories of industrial proposals */
	private static final String[] INDUSTRIAL_CATEGORIES = {"FX", "IN"};
	/** code (prefix) of the categories of the proposals for beamlines run by a collaborating research group */
	private static final String CRG_CATEGORY_PREFIX = "CRG";

	/**
	 * Sets one slot of the title, making room for it when needed.
	 */
	public void setTitle(int index, String titlePart) {
		// Grows the array when it is missing or too short. The new length is the larger of
		// TITLE_SLOTS and index + 1, and the existing slots are copied across. With no title and
		// index 2, the array becomes 5 long with slot 2 set; with 5 slots and index 7, it becomes
		// 8 long and keeps slots 0 to 4. A negative index ends in ArrayIndexOutOfBoundsException
		// at the assignment below.
		if (this.title == null || this.title.length <= index) {
			String[] newTitle = new String[Math.max(TITLE_SLOTS, index + 1)];
			if (this.title != null) {
				System.arraycopy(this.title, 0, newTitle, 0, this.title.length);
			}
			this.title = newTitle;
		}
		this.title[index] = titlePart;
	}

	/**
	 * @return the title slots put together
	 */
	public String getTitleAsStr() {
		StringBuffer sb = new StringBuffer();
		// The null test sits in the loop condition, so a null title yields an empty string. Slots
		// are joined with no separator, so any spacing between parts must be inside the parts
		// themselves; null slots are skipped.
		for (int i = 0; this.title != null && i < this.title.length; i++) {
			if (this.title[i] != null) {
				sb.append(this.title[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the proposal reference, the category code and counter joined by "-" (e.g. "MX-123")
	 */
	public String getCategoryCodeAndCounter() {
		// Plain concatenation, so a null code or counter appears as the text null; for instance,
		// code MX with no counter gives MX-null.
		return this.categoryCode + "-" + this.categoryCounter;
	}

	/**
	 * @return true when at least one experiment of the proposal has shifts allocated
	 */
	public boolean getAllocatedShifts() {
		// Returns at the first experiment whose allocated shift count is above zero. Null entries,
		// null counts, zero and negative counts all count as no shifts, so a null or empty array
		// gives false.
		for (int i = 0; this.experiments != null && i < this.experiments.length; i++) {
			if (this.experiments[i] != null && this.experiments[i].getAllocatedShifts() != null
					&& this.experiments[i].getAllocatedShifts().intValue() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the first participant marked as main proposer, null when there is none
	 */
	public ProposalParticipantVO getMainProposer() {
		for (int i = 0; this.participants != null && i < this.participants.length; i++) {
			// Boolean.TRUE.equals treats a null flag as false without unboxing it.
			if (this.participants[i] != null && Boolean.TRUE.equals(this.participants[i].getMainProposer())) {
				return this.participants[i];
			}
		}
		return null;
	}

	/**
	 * @return the names of the main proposers separated by ", "
	 */
	public String getAllMainProposers() {
		return joinMainProposers(false);
	}

	/**
	 * @return the full names (first name and name) of the main proposers separated by ", "
	 */
	public String getAllMainProposersFull() {
		return joinMainProposers(true);
	}

	/**
	 * Collects main proposers in array order, skipping null entries, participants whose flag is
	 * not true, and those with no ScientistVO. The separator is written only before the second and
	 * later names, so two proposers give Name1, Name2 and none gives an empty string. Unlike
	 * getMainProposer, this leaves out a main proposer that has no ScientistVO.
	 */
	private String joinMainProposers(boolean full) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; this.participants != null && i < this.participants.length; i++) {
			ProposalParticipantVO participant = this.participants[i];
			if (participant == null || !Boolean.TRUE.equals(participant.getMainProposer()) || participant.getScientistVO() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// The full flag chooses getFullName over getName; it is the only difference between
			// the two public callers.
			sb.append(full ? participant.getScientistVO().getFullName() : participant.getScientistVO().getName());
		}
		return sb.toString();
	}

	/**
	 * @return the current action of the BAG group of the proposal, null when the group is not loaded
	 */
	public String getBAGGroupAction() {
		// Reads only the loaded bagGroupVO; the BAGGroup integer is not consulted.
		return this.bagGroupVO == null ? null : this.bagGroupVO.getCurrentAction();
	}

	/**
	 * @return true for a proposal on a beamline run by a collaborating research group (CRG category)
	 */
	public boolean isCRG() {
		// Trims and upper-cases the code before the prefix test, so " crg5" and "CRGx" both count.
		// CRG_CATEGORY_PREFIX must therefore stay in upper case, or no code will match.
		return this.categoryCode != null && this.categoryCode.trim().toUpperCase().startsWith(CRG_CATEGORY_PREFIX);
	}

	/**
	 * @return true for an industrial proposal (industrial category)
	 */
	public boolean isIndustrial() {
		// Exact match against each entry of INDUSTRIAL_CATEGORIES, ignoring case and surrounding
		// spaces: " fx " matches, "FXA" does not. A null code skips the loop and gives false.
		for (int i = 0; this.categoryCode != null && i < INDUSTRIAL_CATEGORIES.length; i++) {
			if (INDUSTRIAL_CATEGORIES[i].equalsIgnoreCase(this.categoryCode.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the office in charge of the proposal: CRG, industrial or user office
	 */
	public OfficeVO getOfficeForProposalType() {
		// CRG is tested first. Neither industrial code starts with CRG, so the order matters only
		// if those codes change. Anything that is neither CRG nor industrial falls to the user
		// office.
		if (isCRG()) {
			return FlexTextContext.crgOffice;
		}
		return isIndustrial() ? FlexTextContext.icuOffice : FlexTextContext.userOffice;
	}

	/**
	 * @return the mail address of the office returned by getOfficeForProposalType
	 */
	public String getOfficeMailAddressForProposalType() {
		// Uses the same precedence as getOfficeForProposalType, so the two methods have to change
		// together when a category rule changes. The address is the application property stored
		// under the chosen key.
		String key = isCRG() ? "email.crg.office" : (isIndustrial() ? "email.industry.office" : "email.user.office");
		return MISApplicationProperties.getInstance().getTrimmedProperty(key);
	}
}
