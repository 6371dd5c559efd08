/*
 * Holds one reviewer's grade of a proposal: the proposal and reviewer keys, a numeric mark and a
 * free comment, beside optional loaded ProposalVO and ScientistVO objects that nothing here keeps
 * in step with the keys. checkValues hands one exception object to each check and only then calls
 * throwIfErrors.
 */
package fr.bridavo.smis.vos;


public class ProposalGradingVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private Float mark;
	private Long pk;
	private Long proposalPk;
	private Long reviewerPk;
	private ProposalVO proposalVO;
	private ScientistVO reviewerVO;

	public ProposalGradingVO() {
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
		checkRequired(e, "reviewerPk", this.reviewerPk);
		// The mark is a Float wrapper, so it may be null as well as a number; this call is the
		// only one that looks at it, no upper bound is applied in this method, and comment is not
		// examined at all.
		checkNotNegative(e, "mark", this.mark);
		throwIfErrors(e);
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Float getMark() {
		return this.mark;
	}

	public void setMark(Float mark) {
		this.mark = mark;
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

	public Long getReviewerPk() {
		return this.reviewerPk;
	}

	public void setReviewerPk(Long reviewerPk) {
		this.reviewerPk = reviewerPk;
	}

	public ProposalVO getProposalVO() {
		return this.proposalVO;
	}

	public void setProposalVO(ProposalVO proposalVO) {
		this.proposalVO = proposalVO;
	}

	public ScientistVO getReviewerVO() {
		return this.reviewerVO;
	}

	public void setReviewerVO(ScientistVO reviewerVO) {
		this.reviewerVO = reviewerVO;
	}
}
