/*
 * Holds one participant's role in a proposal or proposal submission: key fields for the scientist,
 * laboratory, proposal and submission, each beside an optional loaded object, plus role and
 * mailing flags and the participant's publications. Keys and objects are set independently, and
 * nothing in this class derives one from the other. checkValues is the only method besides
 * accessors, and it hands every check the same exception object before throwIfErrors.
 */
package fr.bridavo.smis.vos;


public class ProposalParticipantVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Boolean contact;
	private Boolean hiddenForParticipant;
	private Long labPk;
	private Boolean labResponsible;
	private LaboratoryVO labVO;
	private Boolean mailSent;
	private Boolean mainProposer;
	private Long pk;
	private Long proposalPk;
	private Long proposalSubmissionPk;
	private ProposalSubmissionVO proposalSubmissionVO;
	private ProposalVO proposalVO;
	private Boolean proposer;
	/**
	 * Stored and returned as the caller's array, not a copy, so edits through either reference
	 * change this participant.
	 */
	private PublicationVO[] publicationVOs;
	private Long scientistPk;
	private ScientistVO scientistVO;
	private Boolean user;
	/**
	 * Not examined by checkValues and distinct from scientistPk; nothing in this class compares
	 * the two.
	 */
	private Long currentScientistPk;

	public ProposalParticipantVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// The create flag is passed on here, so the same method serves both a new participant and
		// one being stored again.
		checkPk(e, create, this.pk);
		// The either-or test that follows passes the key proposalPk for both links: a participant
		// with proposalPk null and proposalSubmissionPk 12 makes the condition true, while one
		// with both null makes it false under that single key.
		checkRequired(e, "scientistPk", this.scientistPk);
		// a participant belongs to a proposal or to a proposal submission
		e.testForError(this.proposalPk != null || this.proposalSubmissionPk != null, "proposalPk", ERROR_REQUIRED);
		// Runs last, once every check has been handed e, so problems from several checks can
		// surface in one exception, as the method's doc describes.
		throwIfErrors(e);
	}

	public Boolean getContact() {
		return this.contact;
	}

	public void setContact(Boolean contact) {
		this.contact = contact;
	}

	public Boolean getHiddenForParticipant() {
		return this.hiddenForParticipant;
	}

	public void setHiddenForParticipant(Boolean hiddenForParticipant) {
		this.hiddenForParticipant = hiddenForParticipant;
	}

	public Long getLabPk() {
		return this.labPk;
	}

	public void setLabPk(Long labPk) {
		this.labPk = labPk;
	}

	public Boolean getLabResponsible() {
		return this.labResponsible;
	}

	public void setLabResponsible(Boolean labResponsible) {
		this.labResponsible = labResponsible;
	}

	public LaboratoryVO getLabVO() {
		return this.labVO;
	}

	public void setLabVO(LaboratoryVO labVO) {
		this.labVO = labVO;
	}

	public Boolean getMailSent() {
		return this.mailSent;
	}

	public void setMailSent(Boolean mailSent) {
		this.mailSent = mailSent;
	}

	public Boolean getMainProposer() {
		return this.mainProposer;
	}

	public void setMainProposer(Boolean mainProposer) {
		this.mainProposer = mainProposer;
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

	public ProposalVO getProposalVO() {
		return this.proposalVO;
	}

	public void setProposalVO(ProposalVO proposalVO) {
		this.proposalVO = proposalVO;
	}

	public Boolean getProposer() {
		return this.proposer;
	}

	public void setProposer(Boolean proposer) {
		this.proposer = proposer;
	}

	public PublicationVO[] getPublicationVOs() {
		return this.publicationVOs;
	}

	public void setPublicationVOs(PublicationVO[] publicationVOs) {
		this.publicationVOs = publicationVOs;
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

	public Boolean getUser() {
		return this.user;
	}

	public void setUser(Boolean user) {
		this.user = user;
	}

	public Long getCurrentScientistPk() {
		return this.currentScientistPk;
	}

	public void setCurrentScientistPk(Long currentScientistPk) {
		this.currentScientistPk = currentScientistPk;
	}
}
