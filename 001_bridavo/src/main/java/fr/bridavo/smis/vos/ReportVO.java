/*
 * Carries one report attached to a proposal: its stored and generated document locations, the
 * uploaded file's name and type, user and automatic comments, a validity flag and a version. It
 * refers to its proposal and submitter both by key and by loaded object, and to the experimental
 * sessions through an array. checkValues requires only proposalPk. The first and last allowed
 * versions are exposed through two static getters.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ReportVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String automaticComment;
	private String docURL;
	private String fileName;
	private String genDocURL;
	private Long pk;
	/**
	 * Not kept in step with proposalVO. checkValues reads only this key, so a report that has just
	 * proposalVO set fails the required check.
	 */
	private Long proposalPk;
	/**
	 * Likewise independent of submitterVO, and not validated.
	 */
	private Long submitterPk;
	private String userComment;
	private String userFileName;
	private String userFileType;
	/**
	 * A java.sql.Timestamp, while creationDate below is a java.util.Date, so code that handles
	 * both must allow for the two types.
	 */
	private java.sql.Timestamp userSubmissionDate;
	private Boolean valid;
	/**
	 * Held as a String. INITIAL_VERSION and MAX_VERSION mark its bounds, but neither setVersion
	 * nor checkValues enforces that range.
	 */
	private String version;
	private Date creationDate;
	/**
	 * Stored and returned as given, so callers share the array with this object.
	 */
	private ExpSessionVO[] expSessionVOs;
	private ProposalVO proposalVO;
	private ScientistVO submitterVO;

	public ReportVO() {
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
		checkRequired(e, "proposalPk", this.proposalPk);
		throwIfErrors(e);
	}

	public String getAutomaticComment() {
		return this.automaticComment;
	}

	public void setAutomaticComment(String automaticComment) {
		this.automaticComment = automaticComment;
	}

	public String getDocURL() {
		return this.docURL;
	}

	public void setDocURL(String docURL) {
		this.docURL = docURL;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getGenDocURL() {
		return this.genDocURL;
	}

	public void setGenDocURL(String genDocURL) {
		this.genDocURL = genDocURL;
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

	public Long getSubmitterPk() {
		return this.submitterPk;
	}

	public void setSubmitterPk(Long submitterPk) {
		this.submitterPk = submitterPk;
	}

	public String getUserComment() {
		return this.userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public String getUserFileName() {
		return this.userFileName;
	}

	public void setUserFileName(String userFileName) {
		this.userFileName = userFileName;
	}

	public String getUserFileType() {
		return this.userFileType;
	}

	public void setUserFileType(String userFileType) {
		this.userFileType = userFileType;
	}

	public java.sql.Timestamp getUserSubmissionDate() {
		return this.userSubmissionDate;
	}

	public void setUserSubmissionDate(java.sql.Timestamp userSubmissionDate) {
		this.userSubmissionDate = userSubmissionDate;
	}

	public Boolean getValid() {
		return this.valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public ExpSessionVO[] getExpSessionVOs() {
		return this.expSessionVOs;
	}

	public void setExpSessionVOs(ExpSessionVO[] expSessionVOs) {
		this.expSessionVOs = expSessionVOs;
	}

	public ProposalVO getProposalVO() {
		return this.proposalVO;
	}

	public void setProposalVO(ProposalVO proposalVO) {
		this.proposalVO = proposalVO;
	}

	public ScientistVO getSubmitterVO() {
		return this.submitterVO;
	}

	public void setSubmitterVO(ScientistVO submitterVO) {
		this.submitterVO = submitterVO;
	}

	/** report versions are single letters, the first report of a proposal is "A" */
	private static final String INITIAL_VERSION = "A";
	/**
	 * Upper bound of the single-letter versions; nothing in this class compares a version against
	 * it.
	 */
	private static final String MAX_VERSION = "Z";

	/**
	 * Static getters with constant-style names expose the two private constants, which cannot be
	 * changed from outside.
	 */
	public static String getINITIAL_VERSION() {
		return INITIAL_VERSION;
	}

	public static String getMAX_VERSION() {
		return MAX_VERSION;
	}
}
