/*
 * Links one CommentVO to a proposal by its key and exposes the comment's text directly.
 */
package fr.bridavo.smis.ejb3.vos.proposals;

import fr.bridavo.smis.ejb3.vos.admin.CommentVO;
import java.io.Serializable;

/**
 * A comment (safety, general) attached to a proposal.
 */
public class ProposalCommentNewVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalPk;
	private CommentVO commentVO;

	public ProposalCommentNewVO() {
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

	public CommentVO getCommentVO() {
		return commentVO;
	}

	public void setCommentVO(CommentVO commentVO) {
		this.commentVO = commentVO;
	}

	/** The comment text, for the letter templates. */
	public String getText() {
		// Returns null instead of throwing when no CommentVO is set. Otherwise it passes on
		// whatever that comment's getText returns, so a template that reads text sees the same
		// value.
		return commentVO == null ? null : commentVO.getText();
	}

}
