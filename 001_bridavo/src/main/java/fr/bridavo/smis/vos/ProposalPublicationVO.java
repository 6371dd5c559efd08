/*
 * Links one publication to one proposal submission by their keys, with its own primary key;
 * checkValues passes both link keys to checkRequired and then calls throwIfErrors, and no loaded
 * objects are held.
 */
package fr.bridavo.smis.vos;


public class ProposalPublicationVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalSubmissionPk;
	private Long publicationPk;

	public ProposalPublicationVO() {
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
		// Only keys are kept, so the caller must load the submission or publication itself; no
		// check here compares the keys with each other.
		checkRequired(e, "proposalSubmissionPk", this.proposalSubmissionPk);
		checkRequired(e, "publicationPk", this.publicationPk);
		throwIfErrors(e);
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalSubmissionPk() {
		return this.proposalSubmissionPk;
	}

	public void setProposalSubmissionPk(Long proposalSubmissionPk) {
		this.proposalSubmissionPk = proposalSubmissionPk;
	}

	public Long getPublicationPk() {
		return this.publicationPk;
	}

	public void setPublicationPk(Long publicationPk) {
		this.publicationPk = publicationPk;
	}
}
