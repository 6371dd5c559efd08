/*
 * Carries one report on a proposal: shift and visit counts, pdbSubmissions and publication counts,
 * several summary texts, a lock id, participant and publication arrays, and links to the proposal
 * and its submission. Besides plain accessors it lists the report's uploaded highlight files from
 * a folder named in the application properties, caching the names after the first call.
 * checkValues validates keys and counts before a create, a store or a submit.
 */
package fr.bridavo.smis.vos;

import fr.bridavo.utils.MISApplicationProperties;
import java.io.File;
import java.util.Arrays;

public class BAGReportVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String beamlinePerformance;
	private String btRequestJustification;
	/**
	 * Pk of the continuation proposal, kept apart from its reference text contProposalFinalRef;
	 * setting one does not change the other.
	 */
	private Long continuationProposalPk;
	private String contProposalFinalRef;
	private String globalSummary;
	private Boolean isSubmitted;
	private String lockId;
	private String mainProposer;
	private Integer numberOfVisitors;
	private Integer numberOfVisits;
	private Long parentPk;
	/**
	 * The setter stores the caller's array and the getter returns that same reference, so changing
	 * an element outside changes this report too; publications works the same way.
	 */
	private BAGReportParticipantVO[] participants;
	private Integer pdbSubmissions;
	private String pdf;
	private Long pk;
	private Long proposalPk;
	private String proposalReference;
	/**
	 * A loaded submission object, independent of proposalPk, which is the key checkValues
	 * requires.
	 */
	private ProposalSubmissionVO proposalSubmissionVO;
	private PublicationVO[] publications;
	private Integer publicationSubmissions;
	private String reportSummary;
	private Integer shiftsAllocated;
	private Integer shiftsCancelledByESRF;
	private Integer shiftsCancelledByUser;
	private String shiftsComment;
	private Integer shiftsScheduled;
	private Integer shiftsUsed;
	private String type;

	public BAGReportVO() {
		super();
	}

	public String getBeamlinePerformance() {
		return this.beamlinePerformance;
	}

	public void setBeamlinePerformance(String beamlinePerformance) {
		this.beamlinePerformance = beamlinePerformance;
	}

	public String getBtRequestJustification() {
		return this.btRequestJustification;
	}

	public void setBtRequestJustification(String btRequestJustification) {
		this.btRequestJustification = btRequestJustification;
	}

	public Long getContinuationProposalPk() {
		return this.continuationProposalPk;
	}

	public void setContinuationProposalPk(Long continuationProposalPk) {
		this.continuationProposalPk = continuationProposalPk;
	}

	public String getContProposalFinalRef() {
		return this.contProposalFinalRef;
	}

	public void setContProposalFinalRef(String contProposalFinalRef) {
		this.contProposalFinalRef = contProposalFinalRef;
	}

	public String getGlobalSummary() {
		return this.globalSummary;
	}

	public void setGlobalSummary(String globalSummary) {
		this.globalSummary = globalSummary;
	}

	public Boolean getIsSubmitted() {
		return this.isSubmitted;
	}

	public void setIsSubmitted(Boolean isSubmitted) {
		this.isSubmitted = isSubmitted;
	}

	public String getLockId() {
		return this.lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getMainProposer() {
		return this.mainProposer;
	}

	public void setMainProposer(String mainProposer) {
		this.mainProposer = mainProposer;
	}

	public Integer getNumberOfVisitors() {
		return this.numberOfVisitors;
	}

	public void setNumberOfVisitors(Integer numberOfVisitors) {
		this.numberOfVisitors = numberOfVisitors;
	}

	public Integer getNumberOfVisits() {
		return this.numberOfVisits;
	}

	public void setNumberOfVisits(Integer numberOfVisits) {
		this.numberOfVisits = numberOfVisits;
	}

	public Long getParentPk() {
		return this.parentPk;
	}

	public void setParentPk(Long parentPk) {
		this.parentPk = parentPk;
	}

	public BAGReportParticipantVO[] getParticipants() {
		return this.participants;
	}

	public void setParticipants(BAGReportParticipantVO[] participants) {
		this.participants = participants;
	}

	public Integer getPdbSubmissions() {
		return this.pdbSubmissions;
	}

	public void setPdbSubmissions(Integer pdbSubmissions) {
		this.pdbSubmissions = pdbSubmissions;
	}

	public String getPdf() {
		return this.pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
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

	public String getProposalReference() {
		return this.proposalReference;
	}

	public void setProposalReference(String proposalReference) {
		this.proposalReference = proposalReference;
	}

	public ProposalSubmissionVO getProposalSubmissionVO() {
		return this.proposalSubmissionVO;
	}

	public void setProposalSubmissionVO(ProposalSubmissionVO proposalSubmissionVO) {
		this.proposalSubmissionVO = proposalSubmissionVO;
	}

	public PublicationVO[] getPublications() {
		return this.publications;
	}

	public void setPublications(PublicationVO[] publications) {
		this.publications = publications;
	}

	public Integer getPublicationSubmissions() {
		return this.publicationSubmissions;
	}

	public void setPublicationSubmissions(Integer publicationSubmissions) {
		this.publicationSubmissions = publicationSubmissions;
	}

	public String getReportSummary() {
		return this.reportSummary;
	}

	public void setReportSummary(String reportSummary) {
		this.reportSummary = reportSummary;
	}

	public Integer getShiftsAllocated() {
		return this.shiftsAllocated;
	}

	public void setShiftsAllocated(Integer shiftsAllocated) {
		this.shiftsAllocated = shiftsAllocated;
	}

	public Integer getShiftsCancelledByESRF() {
		return this.shiftsCancelledByESRF;
	}

	public void setShiftsCancelledByESRF(Integer shiftsCancelledByESRF) {
		this.shiftsCancelledByESRF = shiftsCancelledByESRF;
	}

	public Integer getShiftsCancelledByUser() {
		return this.shiftsCancelledByUser;
	}

	public void setShiftsCancelledByUser(Integer shiftsCancelledByUser) {
		this.shiftsCancelledByUser = shiftsCancelledByUser;
	}

	public String getShiftsComment() {
		return this.shiftsComment;
	}

	public void setShiftsComment(String shiftsComment) {
		this.shiftsComment = shiftsComment;
	}

	public Integer getShiftsScheduled() {
		return this.shiftsScheduled;
	}

	public void setShiftsScheduled(Integer shiftsScheduled) {
		this.shiftsScheduled = shiftsScheduled;
	}

	public Integer getShiftsUsed() {
		return this.shiftsUsed;
	}

	public void setShiftsUsed(Integer shiftsUsed) {
		this.shiftsUsed = shiftsUsed;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** names of the highlight report files uploaded for this report, read once from the upload folder */
	private String[] highlightReportsOnDisk;

	/**
	 * Lists (once) the highlight report files uploaded for this report: the files of the folder
	 * "bagr.fileupload.directory" whose names start with the report pk followed by "_".
	 *
	 * @return the file names (without folder) in name order, an empty array when there are none
	 */
	public String[] getHighlightReportsOnDisk() {
		// The scan runs only when nothing is cached and the report has a pk; with no pk nothing is
		// read and the field is returned as it stands, which stays null because nothing else in
		// the class sets it.
		if (this.highlightReportsOnDisk == null && this.pk != null) {
			// When the property is absent, dir is null, the listing is skipped, and the result is
			// an empty array.
			String dir = MISApplicationProperties.getInstance().getTrimmedProperty("bagr.fileupload.directory");
			// The underscore keeps pk 42 from matching files of pk 420: "42_a.pdf" starts with
			// "42_", but "420_b.pdf" does not.
			final String prefix = this.pk + "_";
			// File.list returns null when the path is not a folder or cannot be read, and the loop
			// guard below treats that like an empty folder.
			String[] names = dir == null ? null : new File(dir).list();
			java.util.List<String> found = new java.util.ArrayList<String>();
			for (int i = 0; names != null && i < names.length; i++) {
				// Subfolders whose names start with the prefix are left out; only plain files
				// count.
				if (names[i].startsWith(prefix) && new File(dir, names[i]).isFile()) {
					found.add(names[i]);
				}
			}
			// toArray fills the presized array and returns it.
			String[] result = found.toArray(new String[found.size()]);
			// Plain string order, not numeric: "42_10.pdf" comes before "42_2.pdf".
			Arrays.sort(result);
			// Cached even when empty: an empty array is not null, so later calls return it without
			// rereading, and files uploaded after the first call are not seen by this object.
			this.highlightReportsOnDisk = result;
		}
		return this.highlightReportsOnDisk;
	}

	/**
	 * Checks the values before the report is created (create) or stored; a submitted report
	 * (submit) must also give its global summary.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create, boolean submit) throws VOValidateException {
		// The counts below may not be negative; summary texts other than globalSummary are never
		// required here.
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		checkRequired(e, "proposalPk", this.proposalPk);
		checkRequired(e, "type", this.type);
		checkNotNegative(e, "numberOfVisits", this.numberOfVisits);
		checkNotNegative(e, "numberOfVisitors", this.numberOfVisitors);
		checkNotNegative(e, "shiftsAllocated", this.shiftsAllocated);
		checkNotNegative(e, "shiftsScheduled", this.shiftsScheduled);
		checkNotNegative(e, "shiftsUsed", this.shiftsUsed);
		checkNotNegative(e, "shiftsCancelledByESRF", this.shiftsCancelledByESRF);
		checkNotNegative(e, "shiftsCancelledByUser", this.shiftsCancelledByUser);
		checkNotNegative(e, "pdbSubmissions", this.pdbSubmissions);
		checkNotNegative(e, "publicationSubmissions", this.publicationSubmissions);
		// A plain store leaves globalSummary optional and only a submit requires it, so the same
		// report can be saved unfinished and later checked again with submit true.
		if (submit) {
			checkRequired(e, "globalSummary", this.globalSummary);
		}
		throwIfErrors(e);
	}
}
