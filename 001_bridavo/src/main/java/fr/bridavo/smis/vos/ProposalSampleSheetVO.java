/*
 * Collects, for one sample sheet, the keys of its sample, experiment, session, beamline, proposal
 * and submission, the proposal's category, a date range, a description, a file name, and colour
 * code and key pairs for proposal, sample and session. The class has no validation method: every
 * field is set and read as is, and every field starts null except sampleFromSession, which starts
 * false.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ProposalSampleSheetVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long experimentPk;
	private Long samplePk;
	private Long sessionPk;
	private String beamLineName;
	private Long beamlinePk;
	private String categoryCode;
	private Integer categoryCounter;
	/**
	 * java.util.Date is mutable and is stored and returned by reference, so a caller that changes
	 * the Date it passed in or got back changes this sheet; the same holds for startDate. No order
	 * between the two dates is checked here.
	 */
	private Date endDate;
	private String proposalColorCode;
	/**
	 * This colour key is an Integer while sampleColorPk and sessionColorPk are Long, so comparing
	 * it with them needs an explicit conversion; Integer.equals on a Long returns false even for
	 * equal numbers.
	 */
	private Integer proposalColorPk;
	private Long proposalPk;
	private Long proposalSubmissionPk;
	private String sampleColorCode;
	private Long sampleColorPk;
	private String sampleDescription;
	/**
	 * A primitive boolean, unlike the Boolean flags elsewhere in these VOs, so it can never be
	 * null and reads false until set.
	 */
	private boolean sampleFromSession;
	private String sessionColorCode;
	private Long sessionColorPk;
	private Date startDate;
	private String wholeFileName;

	public ProposalSampleSheetVO() {
		super();
	}

	public Long getExperimentPk() {
		return this.experimentPk;
	}

	public void setExperimentPk(Long experimentPk) {
		this.experimentPk = experimentPk;
	}

	public Long getSamplePk() {
		return this.samplePk;
	}

	public void setSamplePk(Long samplePk) {
		this.samplePk = samplePk;
	}

	public Long getSessionPk() {
		return this.sessionPk;
	}

	public void setSessionPk(Long sessionPk) {
		this.sessionPk = sessionPk;
	}

	public String getBeamLineName() {
		return this.beamLineName;
	}

	public void setBeamLineName(String beamLineName) {
		this.beamLineName = beamLineName;
	}

	public Long getBeamlinePk() {
		return this.beamlinePk;
	}

	public void setBeamlinePk(Long beamlinePk) {
		this.beamlinePk = beamlinePk;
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

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getProposalColorCode() {
		return this.proposalColorCode;
	}

	public void setProposalColorCode(String proposalColorCode) {
		this.proposalColorCode = proposalColorCode;
	}

	public Integer getProposalColorPk() {
		return this.proposalColorPk;
	}

	public void setProposalColorPk(Integer proposalColorPk) {
		this.proposalColorPk = proposalColorPk;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public Long getProposalSubmissionPk() {
		return this.proposalSubmissionPk;
	}

	public void setProposalSubmissionPk(Long proposalSubmissionPk) {
		this.proposalSubmissionPk = proposalSubmissionPk;
	}

	public String getSampleColorCode() {
		return this.sampleColorCode;
	}

	public void setSampleColorCode(String sampleColorCode) {
		this.sampleColorCode = sampleColorCode;
	}

	public Long getSampleColorPk() {
		return this.sampleColorPk;
	}

	public void setSampleColorPk(Long sampleColorPk) {
		this.sampleColorPk = sampleColorPk;
	}

	public String getSampleDescription() {
		return this.sampleDescription;
	}

	public void setSampleDescription(String sampleDescription) {
		this.sampleDescription = sampleDescription;
	}

	/**
	 * Named get rather than is; JavaBeans introspection accepts a get method as the reader of a
	 * boolean property, so renaming it would break callers of getSampleFromSession without being
	 * needed there.
	 */
	public boolean getSampleFromSession() {
		return this.sampleFromSession;
	}

	public void setSampleFromSession(boolean sampleFromSession) {
		this.sampleFromSession = sampleFromSession;
	}

	public String getSessionColorCode() {
		return this.sessionColorCode;
	}

	public void setSessionColorCode(String sessionColorCode) {
		this.sessionColorCode = sessionColorCode;
	}

	public Long getSessionColorPk() {
		return this.sessionColorPk;
	}

	public void setSessionColorPk(Long sessionColorPk) {
		this.sessionColorPk = sessionColorPk;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getWholeFileName() {
		return this.wholeFileName;
	}

	public void setWholeFileName(String wholeFileName) {
		this.wholeFileName = wholeFileName;
	}
}
