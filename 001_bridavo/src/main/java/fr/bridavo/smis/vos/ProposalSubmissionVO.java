/*
 * Gathers one proposal submission: its own keys and the keys of linked records (proposal,
 * submitter, experiment group, scientific area, continued or resubmitted proposals, requested
 * beamlines, run modes, report proposals), the matching loaded objects, collections of
 * participants, publications, sample sheets, gradings, comments and decisions, category codes,
 * file names and flags. Keys and loaded objects are stored separately; no method here fills one
 * from the other, so the loader must set both. Besides accessors, the class adds only an
 * index-based setter that grows the category array and a nested enum naming a PDF move direction.
 */
package fr.bridavo.smis.vos;

import fr.bridavo.smis.ejb3.vos.admin.ScientificAreaVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalSubmissionSocietalThemeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.GradingVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.PropSubmissionPrelimCommentVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.ReviewCommitteeDecisionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlinePrelimUOVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineSubmissionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import java.util.Date;

public class ProposalSubmissionVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Boolean wrappers such as bag, longTerm, newProposal and valid can be null as well as true or
	 * false; unboxing a null one in a condition throws NullPointerException.
	 */
	private Boolean bag;
	private BAGReportVO bagReportVO;
	/**
	 * Holds either the caller's array or one built by setCategoryCodes(int, String); see that
	 * method for how it grows.
	 */
	private String[] categoryCodes;
	private Long continuationOfProposalPk;
	/**
	 * Date is mutable and kept by reference, so changes to the caller's instance show through
	 * getCreationDate.
	 */
	private Date creationDate;
	/**
	 * A raw ArrayList: the compiler does not check what it holds, so every reader must cast its
	 * elements, and a wrong element type only shows up as a ClassCastException at that cast.
	 */
	private java.util.ArrayList expCategories;
	private Long expGroupPk;
	private ExpGroupVO expGroupVO;
	private String fileName;
	private String formFileName;
	/**
	 * Unlike the other collections this one is a List; the setter stores the given list itself, so
	 * later adds or removes by the caller are seen here.
	 */
	private java.util.List<GradingVO> gradingVOs;
	private String jointProposalRefNo;
	private Boolean longTerm;
	/**
	 * A String here, not the Boolean flag of the participant VOs.
	 */
	private String mainProposer;
	private ProposalSubmissionSocietalThemeVO mpSocietalTheme;
	private Boolean newProposal;
	/**
	 * Arrays here and below are stored and returned by reference, never copied, so editing an
	 * element through a getter changes this submission.
	 */
	private ProposalParticipantVO[] participants;
	private Long pk;
	private Long proposalPk;
	private ProposalSubmissionTypeVO proposalSubmissionTypeVO;
	private ProposalVO proposalVO;
	/**
	 * relevantReportsProposalPks and relevantReportsProposalVOs are separate arrays; nothing here
	 * keeps their lengths or order matched, so a reader cannot assume index i of one describes
	 * index i of the other.
	 */
	private Long[] relevantReportsProposalPks;
	private ProposalVO[] relevantReportsProposalVOs;
	/**
	 * The same holds for requestedBeamlinePks and requestedBeamlineVOs, and for runmodePks and
	 * runmodeVOs.
	 */
	private Long[] requestedBeamlinePks;
	private Integer requestedShifts;
	private Long resubmissionOfProposalPk;
	private Long[] runmodePks;
	private Long scientificAreaPk;
	private SelectedBeamlinePrelimUOVO[] selectedBeamlinePrelimUOVOs;
	private SelectedBeamlineSubmissionVO[] selectedBeamlineSubmissionVOs;
	private Long submitterPk;
	private String title;
	private Long typeProposalPk;
	private Boolean valid;
	private String wholeFileName;
	private String wholeOutFileName;
	/**
	 * Loaded proposal for continuationOfProposalPk; it stays null until set, whatever the key
	 * holds, and the same is true of resubmissionOfProposalVO.
	 */
	private ProposalVO continuationOfProposalVO;
	private PropSubmissionPrelimCommentVO[] prelimCommentVOs;
	private PublicationVO[] publicationVOs;
	private BeamlineVO[] requestedBeamlineVOs;
	private ProposalVO resubmissionOfProposalVO;
	private ReviewCommitteeDecisionVO[] reviewCommitteeDecisions;
	private RunmodeVO[] runmodeVOs;
	private SampleSheetVO[] samplesheetVOs;
	private ScientificAreaVO scientificAreaVO;
	private SelectedBeamlineVO[] selectedBeamlineVOs;
	/**
	 * mpSocietalTheme and spokePersonSocietalTheme share one type but are separate fields, so
	 * setting one leaves the other as it was.
	 */
	private ProposalSubmissionSocietalThemeVO spokePersonSocietalTheme;
	private ScientistVO submitterVO;

	public ProposalSubmissionVO() {
		super();
	}

	public Boolean getBag() {
		return this.bag;
	}

	public void setBag(Boolean bag) {
		this.bag = bag;
	}

	public BAGReportVO getBagReportVO() {
		return this.bagReportVO;
	}

	public void setBagReportVO(BAGReportVO bagReportVO) {
		this.bagReportVO = bagReportVO;
	}

	public String[] getCategoryCodes() {
		return this.categoryCodes;
	}

	/**
	 * Replaces the whole array; the indexed overload below writes into whatever array is set here,
	 * so the caller's array is changed when the index fits within it.
	 */
	public void setCategoryCodes(String[] categoryCodes) {
		this.categoryCodes = categoryCodes;
	}

	public Long getContinuationOfProposalPk() {
		return this.continuationOfProposalPk;
	}

	public void setContinuationOfProposalPk(Long continuationOfProposalPk) {
		this.continuationOfProposalPk = continuationOfProposalPk;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public java.util.ArrayList getExpCategories() {
		return this.expCategories;
	}

	public void setExpCategories(java.util.ArrayList expCategories) {
		this.expCategories = expCategories;
	}

	public Long getExpGroupPk() {
		return this.expGroupPk;
	}

	public void setExpGroupPk(Long expGroupPk) {
		this.expGroupPk = expGroupPk;
	}

	public ExpGroupVO getExpGroupVO() {
		return this.expGroupVO;
	}

	public void setExpGroupVO(ExpGroupVO expGroupVO) {
		this.expGroupVO = expGroupVO;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFormFileName() {
		return this.formFileName;
	}

	public void setFormFileName(String formFileName) {
		this.formFileName = formFileName;
	}

	public java.util.List<GradingVO> getGradingVOs() {
		return this.gradingVOs;
	}

	public void setGradingVOs(java.util.List<GradingVO> gradingVOs) {
		this.gradingVOs = gradingVOs;
	}

	public String getJointProposalRefNo() {
		return this.jointProposalRefNo;
	}

	public void setJointProposalRefNo(String jointProposalRefNo) {
		this.jointProposalRefNo = jointProposalRefNo;
	}

	public Boolean getLongTerm() {
		return this.longTerm;
	}

	public void setLongTerm(Boolean longTerm) {
		this.longTerm = longTerm;
	}

	public String getMainProposer() {
		return this.mainProposer;
	}

	public void setMainProposer(String mainProposer) {
		this.mainProposer = mainProposer;
	}

	public ProposalSubmissionSocietalThemeVO getMpSocietalTheme() {
		return this.mpSocietalTheme;
	}

	public void setMpSocietalTheme(ProposalSubmissionSocietalThemeVO mpSocietalTheme) {
		this.mpSocietalTheme = mpSocietalTheme;
	}

	public Boolean getNewProposal() {
		return this.newProposal;
	}

	public void setNewProposal(Boolean newProposal) {
		this.newProposal = newProposal;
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

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public ProposalSubmissionTypeVO getProposalSubmissionTypeVO() {
		return this.proposalSubmissionTypeVO;
	}

	public void setProposalSubmissionTypeVO(ProposalSubmissionTypeVO proposalSubmissionTypeVO) {
		this.proposalSubmissionTypeVO = proposalSubmissionTypeVO;
	}

	public ProposalVO getProposalVO() {
		return this.proposalVO;
	}

	public void setProposalVO(ProposalVO proposalVO) {
		this.proposalVO = proposalVO;
	}

	public Long[] getRelevantReportsProposalPks() {
		return this.relevantReportsProposalPks;
	}

	public void setRelevantReportsProposalPks(Long[] relevantReportsProposalPks) {
		this.relevantReportsProposalPks = relevantReportsProposalPks;
	}

	public ProposalVO[] getRelevantReportsProposalVOs() {
		return this.relevantReportsProposalVOs;
	}

	public void setRelevantReportsProposalVOs(ProposalVO[] relevantReportsProposalVOs) {
		this.relevantReportsProposalVOs = relevantReportsProposalVOs;
	}

	public Long[] getRequestedBeamlinePks() {
		return this.requestedBeamlinePks;
	}

	public void setRequestedBeamlinePks(Long[] requestedBeamlinePks) {
		this.requestedBeamlinePks = requestedBeamlinePks;
	}

	public Integer getRequestedShifts() {
		return this.requestedShifts;
	}

	public void setRequestedShifts(Integer requestedShifts) {
		this.requestedShifts = requestedShifts;
	}

	public Long getResubmissionOfProposalPk() {
		return this.resubmissionOfProposalPk;
	}

	public void setResubmissionOfProposalPk(Long resubmissionOfProposalPk) {
		this.resubmissionOfProposalPk = resubmissionOfProposalPk;
	}

	public Long[] getRunmodePks() {
		return this.runmodePks;
	}

	public void setRunmodePks(Long[] runmodePks) {
		this.runmodePks = runmodePks;
	}

	public Long getScientificAreaPk() {
		return this.scientificAreaPk;
	}

	public void setScientificAreaPk(Long scientificAreaPk) {
		this.scientificAreaPk = scientificAreaPk;
	}

	public SelectedBeamlinePrelimUOVO[] getSelectedBeamlinePrelimUOVOs() {
		return this.selectedBeamlinePrelimUOVOs;
	}

	public void setSelectedBeamlinePrelimUOVOs(SelectedBeamlinePrelimUOVO[] selectedBeamlinePrelimUOVOs) {
		this.selectedBeamlinePrelimUOVOs = selectedBeamlinePrelimUOVOs;
	}

	public SelectedBeamlineSubmissionVO[] getSelectedBeamlineSubmissionVOs() {
		return this.selectedBeamlineSubmissionVOs;
	}

	public void setSelectedBeamlineSubmissionVOs(SelectedBeamlineSubmissionVO[] selectedBeamlineSubmissionVOs) {
		this.selectedBeamlineSubmissionVOs = selectedBeamlineSubmissionVOs;
	}

	public Long getSubmitterPk() {
		return this.submitterPk;
	}

	public void setSubmitterPk(Long submitterPk) {
		this.submitterPk = submitterPk;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getTypeProposalPk() {
		return this.typeProposalPk;
	}

	public void setTypeProposalPk(Long typeProposalPk) {
		this.typeProposalPk = typeProposalPk;
	}

	public Boolean getValid() {
		return this.valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public String getWholeFileName() {
		return this.wholeFileName;
	}

	public void setWholeFileName(String wholeFileName) {
		this.wholeFileName = wholeFileName;
	}

	public String getWholeOutFileName() {
		return this.wholeOutFileName;
	}

	public void setWholeOutFileName(String wholeOutFileName) {
		this.wholeOutFileName = wholeOutFileName;
	}

	public ProposalVO getContinuationOfProposalVO() {
		return this.continuationOfProposalVO;
	}

	public void setContinuationOfProposalVO(ProposalVO continuationOfProposalVO) {
		this.continuationOfProposalVO = continuationOfProposalVO;
	}

	public PropSubmissionPrelimCommentVO[] getPrelimCommentVOs() {
		return this.prelimCommentVOs;
	}

	public void setPrelimCommentVOs(PropSubmissionPrelimCommentVO[] prelimCommentVOs) {
		this.prelimCommentVOs = prelimCommentVOs;
	}

	public PublicationVO[] getPublicationVOs() {
		return this.publicationVOs;
	}

	public void setPublicationVOs(PublicationVO[] publicationVOs) {
		this.publicationVOs = publicationVOs;
	}

	public BeamlineVO[] getRequestedBeamlineVOs() {
		return this.requestedBeamlineVOs;
	}

	public void setRequestedBeamlineVOs(BeamlineVO[] requestedBeamlineVOs) {
		this.requestedBeamlineVOs = requestedBeamlineVOs;
	}

	public ProposalVO getResubmissionOfProposalVO() {
		return this.resubmissionOfProposalVO;
	}

	public void setResubmissionOfProposalVO(ProposalVO resubmissionOfProposalVO) {
		this.resubmissionOfProposalVO = resubmissionOfProposalVO;
	}

	public ReviewCommitteeDecisionVO[] getReviewCommitteeDecisions() {
		return this.reviewCommitteeDecisions;
	}

	public void setReviewCommitteeDecisions(ReviewCommitteeDecisionVO[] reviewCommitteeDecisions) {
		this.reviewCommitteeDecisions = reviewCommitteeDecisions;
	}

	public RunmodeVO[] getRunmodeVOs() {
		return this.runmodeVOs;
	}

	public void setRunmodeVOs(RunmodeVO[] runmodeVOs) {
		this.runmodeVOs = runmodeVOs;
	}

	public SampleSheetVO[] getSamplesheetVOs() {
		return this.samplesheetVOs;
	}

	public void setSamplesheetVOs(SampleSheetVO[] samplesheetVOs) {
		this.samplesheetVOs = samplesheetVOs;
	}

	public ScientificAreaVO getScientificAreaVO() {
		return this.scientificAreaVO;
	}

	public void setScientificAreaVO(ScientificAreaVO scientificAreaVO) {
		this.scientificAreaVO = scientificAreaVO;
	}

	public SelectedBeamlineVO[] getSelectedBeamlineVOs() {
		return this.selectedBeamlineVOs;
	}

	public void setSelectedBeamlineVOs(SelectedBeamlineVO[] selectedBeamlineVOs) {
		this.selectedBeamlineVOs = selectedBeamlineVOs;
	}

	public ProposalSubmissionSocietalThemeVO getSpokePersonSocietalTheme() {
		return this.spokePersonSocietalTheme;
	}

	public void setSpokePersonSocietalTheme(ProposalSubmissionSocietalThemeVO spokePersonSocietalTheme) {
		this.spokePersonSocietalTheme = spokePersonSocietalTheme;
	}

	public ScientistVO getSubmitterVO() {
		return this.submitterVO;
	}

	public void setSubmitterVO(ScientistVO submitterVO) {
		this.submitterVO = submitterVO;
	}

	/**
	 * Sets one of the category codes, making room for it when needed.
	 */
	public void setCategoryCodes(int index, String categoryCode) {
		// Grows when there is no array yet or the index is at or past its end. For example, with
		// codes of length 2 and index 4, a new array of length 5 is made, the two old entries go
		// to slots 0 and 1, slots 2 and 3 stay null, and slot 4 receives the code; with index 1 no
		// copy is made and slot 1 is overwritten.
		if (this.categoryCodes == null || this.categoryCodes.length <= index) {
			// index must not be negative: with no array, index -1 makes a zero-length array and
			// the write throws ArrayIndexOutOfBoundsException, and index -2 throws
			// NegativeArraySizeException here; with an array, a negative index skips growth and
			// the write throws.
			String[] codes = new String[index + 1];
			if (this.categoryCodes != null) {
				// Copies the old entries so earlier codes survive the growth; without this step
				// every code except the new one would be lost.
				System.arraycopy(this.categoryCodes, 0, codes, 0, this.categoryCodes.length);
			}
			// After growth the field holds a new array, so an array the caller passed to
			// setCategoryCodes(String[]) or got from getCategoryCodes no longer reflects later
			// writes.
			this.categoryCodes = codes;
		}
		// Overwrites any code already at this index without warning; null is accepted as a code.
		this.categoryCodes[index] = categoryCode;
	}

	/**
	 * Direction of a move of the PDF files of a submission: from the temporary (upload) folder to
	 * the proposal folder, or back from the proposal folder.
	 */
	public enum PdfMoveDirection {
		/**
		 * Java serializes enum constants by name, so renaming a constant breaks reading values
		 * written under the old name, while reordering changes ordinal() but not that.
		 */
		FROM_TMP,
		FROM_PROPOSAL
	}
}
