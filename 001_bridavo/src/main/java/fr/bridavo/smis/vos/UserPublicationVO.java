/*
 * Links a publication to the proposer who declared it, by pk on both sides, and can carry the full
 * PublicationVO as well.
 */
package fr.bridavo.smis.vos;


public class UserPublicationVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposerPk;
	private Long publicationPk;
	/**
	 * Set independently of publicationPk; nothing here keeps the two in agreement.
	 */
	private PublicationVO publicationVO;

	public UserPublicationVO() {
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
		// Both link pks are required whether the create flag is true or false, since these checks
		// do not receive it.
		checkRequired(e, "proposerPk", this.proposerPk);
		checkRequired(e, "publicationPk", this.publicationPk);
		throwIfErrors(e);
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposerPk() {
		return this.proposerPk;
	}

	public void setProposerPk(Long proposerPk) {
		this.proposerPk = proposerPk;
	}

	public Long getPublicationPk() {
		return this.publicationPk;
	}

	public void setPublicationPk(Long publicationPk) {
		this.publicationPk = publicationPk;
	}

	public PublicationVO getPublicationVO() {
		return this.publicationVO;
	}

	public void setPublicationVO(PublicationVO publicationVO) {
		this.publicationVO = publicationVO;
	}
}
