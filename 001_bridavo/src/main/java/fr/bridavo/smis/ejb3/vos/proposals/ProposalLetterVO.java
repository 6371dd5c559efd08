/*
 * Records one letter or mail sent about a proposal: the keys of the proposal, the optional
 * session, the sender and the recipient; when it was sent; how it was sent (LetterMode); and which
 * flexible text and type it was built from.
 */
package fr.bridavo.smis.ejb3.vos.proposals;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextTypeVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import java.io.Serializable;
import java.util.Date;

/**
 * Trace of a letter or mail built from a flexible text and sent about a proposal (and maybe a session).
 */
public class ProposalLetterVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalPk;
	/**
	 * This is a Long, so it can stay null for a letter that is not tied to a session.
	 */
	private Long sessionPk;
	private Long senderPk;
	private Long recipientPk;
	private Date letterDate;
	private LetterMode mode;
	/**
	 * The text and the type are stored separately. FlexTextVO also holds its own type, and nothing
	 * here checks that the two agree.
	 */
	private FlexTextVO flexTextVO;
	private FlexTextTypeVO flexTextTypeVO;

	public ProposalLetterVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalPk() {
		return proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public Long getSessionPk() {
		return sessionPk;
	}

	public void setSessionPk(Long sessionPk) {
		this.sessionPk = sessionPk;
	}

	public Long getSenderPk() {
		return senderPk;
	}

	public void setSenderPk(Long senderPk) {
		this.senderPk = senderPk;
	}

	public Long getRecipientPk() {
		return recipientPk;
	}

	public void setRecipientPk(Long recipientPk) {
		this.recipientPk = recipientPk;
	}

	public Date getLetterDate() {
		return letterDate;
	}

	public void setLetterDate(Date letterDate) {
		this.letterDate = letterDate;
	}

	public LetterMode getMode() {
		return mode;
	}

	public void setMode(LetterMode mode) {
		this.mode = mode;
	}

	public FlexTextVO getFlexTextVO() {
		return flexTextVO;
	}

	public void setFlexTextVO(FlexTextVO flexTextVO) {
		this.flexTextVO = flexTextVO;
	}

	public FlexTextTypeVO getFlexTextTypeVO() {
		return flexTextTypeVO;
	}

	public void setFlexTextTypeVO(FlexTextTypeVO flexTextTypeVO) {
		this.flexTextTypeVO = flexTextTypeVO;
	}

	/** How the letter went out: P = printed (PDF), E = e-mail. */
	public enum LetterMode {
		/**
		 * Java serialization writes enum constants by name, so renaming P or E makes letters
		 * serialized earlier fail to load.
		 */
		P, E
	}

}
