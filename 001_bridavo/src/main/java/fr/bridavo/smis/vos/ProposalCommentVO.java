/*
 * Holds one comment attached to a proposal: the proposal's key, a comment text's key and an
 * ordering number, plus an optional loaded ProposalCommentTextVO. The only logic is checkValues,
 * which hands one shared exception object to each of its checks and calls throwIfErrors only after
 * all of them.
 */
package fr.bridavo.smis.vos;


public class ProposalCommentVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long commentTextPk;
	private Integer order;
	private Long pk;
	private Long proposalPk;
	/**
	 * Kept apart from commentTextPk, and nothing in this class copies one into the other, so a
	 * caller that sets this object must also set the key, since checkValues examines commentTextPk
	 * and not this field.
	 */
	private ProposalCommentTextVO commentTextVO;

	public ProposalCommentVO() {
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
		checkRequired(e, "commentTextPk", this.commentTextPk);
		throwIfErrors(e);
	}

	public Long getCommentTextPk() {
		return this.commentTextPk;
	}

	public void setCommentTextPk(Long commentTextPk) {
		this.commentTextPk = commentTextPk;
	}

	public Integer getOrder() {
		return this.order;
	}

	public void setOrder(Integer order) {
		this.order = order;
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

	public ProposalCommentTextVO getCommentTextVO() {
		return this.commentTextVO;
	}

	public void setCommentTextVO(ProposalCommentTextVO commentTextVO) {
		this.commentTextVO = commentTextVO;
	}
}
