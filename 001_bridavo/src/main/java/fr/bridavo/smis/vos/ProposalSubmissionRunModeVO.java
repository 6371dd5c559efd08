/*
 * Holds one run mode choice with a comment text and a display position; checkValues passes pk with
 * the create flag, comment to checkRequired and displayOrder to checkNotNegative before
 * throwIfErrors.
 */
package fr.bridavo.smis.vos;


public class ProposalSubmissionRunModeVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private Integer displayOrder;
	private Long pk;

	public ProposalSubmissionRunModeVO() {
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
		checkRequired(e, "comment", this.comment);
		// displayOrder is an Integer, so it may be null; two run modes with the same displayOrder
		// are not detected here.
		checkNotNegative(e, "displayOrder", this.displayOrder);
		throwIfErrors(e);
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getDisplayOrder() {
		return this.displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}
}
