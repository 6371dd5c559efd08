/*
 * Holds one operation shift of a run: start and end dates, shift number, shift comment, run mode
 * pk, comment and VO, and run pk and VO. checkValues requires the dates and shiftNo, checks the
 * order of the dates, and limits shiftNo by the length of the static start-time table. The start
 * and end time tables are private and handed out only as clones. getAllComments merges the run
 * mode comment and the shift comment for display.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class OperationShiftVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private Date endDate;
	private Long pk;
	private String runmodeComment;
	private Long runmodePk;
	private RunmodeVO runmodeVO;
	private Long runPk;
	private RunVO runVO;
	private Integer shiftNo;
	private Date startDate;

	public OperationShiftVO() {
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
		checkRequired(e, "startDate", this.startDate);
		checkRequired(e, "endDate", this.endDate);
		checkRequired(e, "shiftNo", this.shiftNo);
		checkDateOrder(e, "endDate", this.startDate, this.endDate);
		// The condition holds for null or for 1 to 3 (the length of OP_SHIFT_START_TIMES), so 0 or
		// 4 fail it while null is left to the required check above. Adding a time to that table
		// widens the accepted range.
		e.testForError(this.shiftNo == null || (this.shiftNo.intValue() >= 1 && this.shiftNo.intValue() <= OP_SHIFT_START_TIMES.length), "shiftNo", ERROR_INVALID);
		throwIfErrors(e);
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

	public String getRunmodeComment() {
		return this.runmodeComment;
	}

	public void setRunmodeComment(String runmodeComment) {
		this.runmodeComment = runmodeComment;
	}

	public Long getRunmodePk() {
		return this.runmodePk;
	}

	public void setRunmodePk(Long runmodePk) {
		this.runmodePk = runmodePk;
	}

	public RunmodeVO getRunmodeVO() {
		return this.runmodeVO;
	}

	public void setRunmodeVO(RunmodeVO runmodeVO) {
		this.runmodeVO = runmodeVO;
	}

	public Long getRunPk() {
		return this.runPk;
	}

	public void setRunPk(Long runPk) {
		this.runPk = runPk;
	}

	public RunVO getRunVO() {
		return this.runVO;
	}

	public void setRunVO(RunVO runVO) {
		this.runVO = runVO;
	}

	public Integer getShiftNo() {
		return this.shiftNo;
	}

	public void setShiftNo(Integer shiftNo) {
		this.shiftNo = shiftNo;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/** start times (HH:mm) of the 3 daily operation shifts, shift 3 starts after midnight */
	private static final String[] OP_SHIFT_START_TIMES = {"08:00", "16:00", "00:00"};
	/** end times (HH:mm) of the 3 daily operation shifts */
	private static final String[] OP_SHIFT_END_TIMES = {"16:00", "00:00", "08:00"};

	public static String[] getOpShiftStartTimes() {
		// A clone is returned so callers cannot change the shared static table; getOpShiftEndTimes
		// does the same for the end times.
		return (String[]) OP_SHIFT_START_TIMES.clone();
	}

	public static String[] getOpShiftEndTimes() {
		return (String[]) OP_SHIFT_END_TIMES.clone();
	}

	/**
	 * @return the run mode comment and the shift comment, one a line, leaving out the empty ones
	 */
	public String getAllComments() {
		StringBuffer sb = new StringBuffer();
		// The run mode comment comes first, then the shift comment, each trimmed and left out when
		// blank. So " A " and "B" give "A\nB", null and "B" give "B", and two blanks give "".
		if (this.runmodeComment != null && this.runmodeComment.trim().length() > 0) {
			sb.append(this.runmodeComment.trim());
		}
		if (this.comment != null && this.comment.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(this.comment.trim());
		}
		return sb.toString();
	}
}
