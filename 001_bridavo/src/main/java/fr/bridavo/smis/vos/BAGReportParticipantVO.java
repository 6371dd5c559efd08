/*
 * Describes one participant in a report: the scientist, their lab, job position, PIStatus and the
 * report they belong to, several kept both as a pk and, once loaded, as a full object. checkValues
 * requires only the scientist pk; the report pk is not checked, so a participant can be validated
 * before its report has a pk.
 */
package fr.bridavo.smis.vos;


public class BAGReportParticipantVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Boolean addedInForm;
	/**
	 * Report key; bagReportVO holds the loaded report, and neither setter updates the other.
	 */
	private Long BAGReportPk;
	private String jobPosition;
	private Long labPk;
	private LaboratoryVO labVO;
	private String PIStatus;
	private Long pk;
	/**
	 * Pairs with scientistVO the way labPk pairs with labVO: the pk and the object are separate
	 * fields that can disagree.
	 */
	private Long propsbmPk;
	private Long scientistPk;
	private ScientistVO scientistVO;
	private BAGReportVO bagReportVO;
	/**
	 * Boxed, so null is possible besides true and false; it is read through getIsMP and set
	 * through setIsMP.
	 */
	private Boolean isMP;
	private String lastProposalRecord;

	public BAGReportParticipantVO() {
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
		// The scientist is the one required link; the lab, job position and PIStatus may stay
		// null.
		checkRequired(e, "scientistPk", this.scientistPk);
		throwIfErrors(e);
	}

	public Boolean getAddedInForm() {
		return this.addedInForm;
	}

	public void setAddedInForm(Boolean addedInForm) {
		this.addedInForm = addedInForm;
	}

	public Long getBAGReportPk() {
		return this.BAGReportPk;
	}

	public void setBAGReportPk(Long BAGReportPk) {
		this.BAGReportPk = BAGReportPk;
	}

	public String getJobPosition() {
		return this.jobPosition;
	}

	public void setJobPosition(String jobPosition) {
		this.jobPosition = jobPosition;
	}

	public Long getLabPk() {
		return this.labPk;
	}

	public void setLabPk(Long labPk) {
		this.labPk = labPk;
	}

	public LaboratoryVO getLabVO() {
		return this.labVO;
	}

	public void setLabVO(LaboratoryVO labVO) {
		this.labVO = labVO;
	}

	public String getPIStatus() {
		return this.PIStatus;
	}

	public void setPIStatus(String PIStatus) {
		this.PIStatus = PIStatus;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getPropsbmPk() {
		return this.propsbmPk;
	}

	public void setPropsbmPk(Long propsbmPk) {
		this.propsbmPk = propsbmPk;
	}

	public Long getScientistPk() {
		return this.scientistPk;
	}

	public void setScientistPk(Long scientistPk) {
		this.scientistPk = scientistPk;
	}

	public ScientistVO getScientistVO() {
		return this.scientistVO;
	}

	public void setScientistVO(ScientistVO scientistVO) {
		this.scientistVO = scientistVO;
	}

	public BAGReportVO getBagReportVO() {
		return this.bagReportVO;
	}

	public void setBagReportVO(BAGReportVO bagReportVO) {
		this.bagReportVO = bagReportVO;
	}

	public Boolean getIsMP() {
		return this.isMP;
	}

	public void setIsMP(Boolean isMP) {
		this.isMP = isMP;
	}

	public String getLastProposalRecord() {
		return this.lastProposalRecord;
	}

	public void setLastProposalRecord(String lastProposalRecord) {
		this.lastProposalRecord = lastProposalRecord;
	}
}
