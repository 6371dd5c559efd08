package fr.bridavo.smis.vos;

import java.util.ArrayList;
import java.util.List;

public class ExpSessionCommentVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private Long expSessionPk;
	private Long pk;

	public ExpSessionCommentVO() {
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
		checkRequired(e, "expSessionPk", this.expSessionPk);
		checkRequired(e, "comment", this.comment);
		throwIfErrors(e);
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getExpSessionPk() {
		return this.expSessionPk;
	}

	public void setExpSessionPk(Long expSessionPk) {
		this.expSessionPk = expSessionPk;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	/** numbers of the session shifts (1 = first shift of the session) the comment is given for */
	private List<Integer> shifts = new ArrayList<Integer>();

	public Integer[] getShifts() {
		return this.shifts.toArray(new Integer[this.shifts.size()]);
	}

	public void setShifts(Integer[] shifts) {
		this.shifts = new ArrayList<Integer>();
		for (int i = 0; shifts != null && i < shifts.length; i++) {
			addShift(shifts[i]);
		}
	}

	public void addShift(Integer shift) {
		if (shift != null && !this.shifts.contains(shift)) {
			this.shifts.add(shift);
		}
	}
}
