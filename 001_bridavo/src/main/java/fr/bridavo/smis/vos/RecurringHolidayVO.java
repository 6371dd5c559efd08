/*
 * Holds a holiday given only by day and month, with no year, plus comments in two languages and an
 * rtt flag. checkValues requires both day and month and then range-checks each on its own.
 */
package fr.bridavo.smis.vos;


public class RecurringHolidayVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private String commentInFrench;
	private Integer day;
	private Integer month;
	private Long pk;
	private Boolean rtt;

	public RecurringHolidayVO() {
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
		checkRequired(e, "day", this.day);
		checkRequired(e, "month", this.month);
		// The range test holds for null, so a missing day or month is reported only by the
		// checkRequired calls above. Day and month are checked separately: day 31 with month 2
		// passes, while day 0 or month 13 is flagged with ERROR_INVALID.
		e.testForError(this.day == null || (this.day.intValue() >= 1 && this.day.intValue() <= 31), "day", ERROR_INVALID);
		e.testForError(this.month == null || (this.month.intValue() >= 1 && this.month.intValue() <= 12), "month", ERROR_INVALID);
		throwIfErrors(e);
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentInFrench() {
		return this.commentInFrench;
	}

	public void setCommentInFrench(String commentInFrench) {
		this.commentInFrench = commentInFrench;
	}

	public Integer getDay() {
		return this.day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	public Integer getMonth() {
		return this.month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Boolean getRtt() {
		return this.rtt;
	}

	public void setRtt(Boolean rtt) {
		this.rtt = rtt;
	}
}
