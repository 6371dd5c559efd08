/*
 * Holds a run's code, optional comment, start and end dates, pk and the beamlines it is valid on.
 * checkValues runs every check into one VOValidateException and throws it only at the end, so a
 * caller sees all failing properties together. getNoRun tells apart the run whose code marks time
 * outside any run.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class RunVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String comment;
	private Date endDate;
	private Long pk;
	private Date startDate;
	/**
	 * The getter and setter hand over this array reference itself, so changes made to it by a
	 * caller show in the VO.
	 */
	private BeamlineVO[] validOnBeamlines;

	public RunVO() {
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
		checkRequired(e, "code", this.code);
		checkRequired(e, "startDate", this.startDate);
		checkRequired(e, "endDate", this.endDate);
		// Runs after the required date checks. When a date is null, only its required error is
		// recorded. An end equal to the start passes, because only a strictly earlier end fails.
		checkDateOrder(e, "endDate", this.startDate, this.endDate);
		throwIfErrors(e);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public BeamlineVO[] getValidOnBeamlines() {
		return this.validOnBeamlines;
	}

	public void setValidOnBeamlines(BeamlineVO[] validOnBeamlines) {
		this.validOnBeamlines = validOnBeamlines;
	}

	/** code of the run standing for the time out of any run */
	private static final String NO_RUN_CODE = "No Run";

	public boolean getNoRun() {
		// Calling equals on the constant makes a null code give false, not an exception; the match
		// is exact and case-sensitive.
		return NO_RUN_CODE.equals(this.code);
	}
}
