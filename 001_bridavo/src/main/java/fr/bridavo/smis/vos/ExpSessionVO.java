/*
 * Holds one experiment session: its schedule as a start date, a start shift within the day and
 * counts of shifts and lost shifts, its comments, and the linked experiment, participants, local
 * contacts, sample sheets, reports and opmode. checkValues is meant to run before create or store
 * and checks the keys, the shift counts, the date order and the start shift range. The derived
 * methods work only on what is loaded: getAllShifts sums the counts, the local contact getters
 * join names, checkUserMainProposer walks from the experiment to its proposal participants, and
 * getCommentVOs turns a calendar day and shift into a shift number counted from the session start.
 * The submit methods copy a working comment into its submitted field.
 */
package fr.bridavo.smis.vos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpSessionVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String aformComment;
	private String cancelComment;
	private Boolean cancelled;
	private String cancelTravelComment;
	private String comment;
	private Date endDate;
	private Long experimentPk;
	private ExperimentVO experimentVO;
	private Boolean formASubmitted;
	private Date invitationSentDate;
	private Boolean jointExperiment;
	private Date lastSaveDate;
	private Date lastSubmissionDate;
	/**
	 * Read by joinLocalContacts; a null array or null entries produce no names rather than an
	 * error.
	 */
	private ScientistVO[] localContacts;
	/** 0 unless set: conflict searches build sessions without lost shifts */
	private Integer lostShifts = Integer.valueOf(0);
	private String name;
	private Date opmodeDate;
	private Boolean opmodeFromSample;
	private Boolean opmodeNotification;
	private Long opmodePk;
	private ExpSessionParticipantVO[] participants;
	private Long pk;
	private String recTravelComment;
	private Boolean recTravelRequested;
	private Integer reimbursedDays;
	private SampleSheetVO[] samplesheets;
	private Date shiftNotificationDate;
	/**
	 * Shifts of the session without the lost ones; getAllShifts adds lostShifts to it and reads
	 * null as 0, and checkValues passes it to checkNotNegative.
	 */
	private Integer shifts;
	private Date startDate;
	/**
	 * Number of the first shift on startDate, limited by checkValues to 1 to SHIFTS_PER_DAY;
	 * getCommentVOs counts session shifts from it and reads null as 1.
	 */
	private Integer startShift;
	/**
	 * Apart from its setter, only submitAFormComment writes it, copying aformComment, so later
	 * edits to aformComment leave it unchanged until the next submit.
	 */
	private String submittedAformComment;
	/**
	 * Written, apart from its setter, only by submitTravelComment from travelComment, so it keeps
	 * the text as of the last submit.
	 */
	private String submittedTravelComment;
	private String travelComment;
	/**
	 * Each comment lists session shift numbers in getShifts; getCommentVOs(Date, int) matches them
	 * against a calendar day and shift.
	 */
	private ExpSessionCommentVO[] commentVOs;
	private Date lastModificationForInvitationDate;
	private OpmodeVO opmodeVO;
	private ReportVO[] reportVOs;

	public ExpSessionVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// All checks write to this one exception object and throwIfErrors is called last, so
		// several failing properties can be reported together.
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		checkRequired(e, "experimentPk", this.experimentPk);
		checkRequired(e, "startDate", this.startDate);
		checkRequired(e, "startShift", this.startShift);
		checkNotNegative(e, "shifts", this.shifts);
		checkNotNegative(e, "lostShifts", this.lostShifts);
		checkNotNegative(e, "reimbursedDays", this.reimbursedDays);
		// startDate is passed as the earlier date and endDate as the later one, with endDate named
		// as the property.
		checkDateOrder(e, "endDate", this.startDate, this.endDate);
		// A null startShift passes this test, leaving the missing value to checkRequired above; a
		// set value outside 1 to 3, such as 0 or 4, is flagged as invalid.
		e.testForError(this.startShift == null || (this.startShift.intValue() >= 1 && this.startShift.intValue() <= SHIFTS_PER_DAY), "startShift", ERROR_INVALID);
		throwIfErrors(e);
	}

	public String getAformComment() {
		return this.aformComment;
	}

	public void setAformComment(String aformComment) {
		this.aformComment = aformComment;
	}

	public String getCancelComment() {
		return this.cancelComment;
	}

	public void setCancelComment(String cancelComment) {
		this.cancelComment = cancelComment;
	}

	public Boolean getCancelled() {
		return this.cancelled;
	}

	public void setCancelled(Boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getCancelTravelComment() {
		return this.cancelTravelComment;
	}

	public void setCancelTravelComment(String cancelTravelComment) {
		this.cancelTravelComment = cancelTravelComment;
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

	public Long getExperimentPk() {
		return this.experimentPk;
	}

	public void setExperimentPk(Long experimentPk) {
		this.experimentPk = experimentPk;
	}

	public ExperimentVO getExperimentVO() {
		return this.experimentVO;
	}

	public void setExperimentVO(ExperimentVO experimentVO) {
		this.experimentVO = experimentVO;
	}

	public Boolean getFormASubmitted() {
		return this.formASubmitted;
	}

	public void setFormASubmitted(Boolean formASubmitted) {
		this.formASubmitted = formASubmitted;
	}

	public Date getInvitationSentDate() {
		return this.invitationSentDate;
	}

	public void setInvitationSentDate(Date invitationSentDate) {
		this.invitationSentDate = invitationSentDate;
	}

	public Boolean getJointExperiment() {
		return this.jointExperiment;
	}

	public void setJointExperiment(Boolean jointExperiment) {
		this.jointExperiment = jointExperiment;
	}

	public Date getLastSaveDate() {
		return this.lastSaveDate;
	}

	public void setLastSaveDate(Date lastSaveDate) {
		this.lastSaveDate = lastSaveDate;
	}

	public Date getLastSubmissionDate() {
		return this.lastSubmissionDate;
	}

	public void setLastSubmissionDate(Date lastSubmissionDate) {
		this.lastSubmissionDate = lastSubmissionDate;
	}

	public ScientistVO[] getLocalContacts() {
		return this.localContacts;
	}

	public void setLocalContacts(ScientistVO[] localContacts) {
		this.localContacts = localContacts;
	}

	public Integer getLostShifts() {
		return this.lostShifts;
	}

	public void setLostShifts(Integer lostShifts) {
		this.lostShifts = lostShifts;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getOpmodeDate() {
		return this.opmodeDate;
	}

	public void setOpmodeDate(Date opmodeDate) {
		this.opmodeDate = opmodeDate;
	}

	public Boolean getOpmodeFromSample() {
		return this.opmodeFromSample;
	}

	public void setOpmodeFromSample(Boolean opmodeFromSample) {
		this.opmodeFromSample = opmodeFromSample;
	}

	public Boolean getOpmodeNotification() {
		return this.opmodeNotification;
	}

	public void setOpmodeNotification(Boolean opmodeNotification) {
		this.opmodeNotification = opmodeNotification;
	}

	public Long getOpmodePk() {
		return this.opmodePk;
	}

	public void setOpmodePk(Long opmodePk) {
		this.opmodePk = opmodePk;
	}

	public ExpSessionParticipantVO[] getParticipants() {
		return this.participants;
	}

	public void setParticipants(ExpSessionParticipantVO[] participants) {
		this.participants = participants;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getRecTravelComment() {
		return this.recTravelComment;
	}

	public void setRecTravelComment(String recTravelComment) {
		this.recTravelComment = recTravelComment;
	}

	public Boolean getRecTravelRequested() {
		return this.recTravelRequested;
	}

	public void setRecTravelRequested(Boolean recTravelRequested) {
		this.recTravelRequested = recTravelRequested;
	}

	public Integer getReimbursedDays() {
		return this.reimbursedDays;
	}

	public void setReimbursedDays(Integer reimbursedDays) {
		this.reimbursedDays = reimbursedDays;
	}

	public SampleSheetVO[] getSamplesheets() {
		return this.samplesheets;
	}

	public void setSamplesheets(SampleSheetVO[] samplesheets) {
		this.samplesheets = samplesheets;
	}

	public Date getShiftNotificationDate() {
		return this.shiftNotificationDate;
	}

	public void setShiftNotificationDate(Date shiftNotificationDate) {
		this.shiftNotificationDate = shiftNotificationDate;
	}

	public Integer getShifts() {
		return this.shifts;
	}

	public void setShifts(Integer shifts) {
		this.shifts = shifts;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Integer getStartShift() {
		return this.startShift;
	}

	public void setStartShift(Integer startShift) {
		this.startShift = startShift;
	}

	public String getSubmittedAformComment() {
		return this.submittedAformComment;
	}

	public void setSubmittedAformComment(String submittedAformComment) {
		this.submittedAformComment = submittedAformComment;
	}

	public String getSubmittedTravelComment() {
		return this.submittedTravelComment;
	}

	public void setSubmittedTravelComment(String submittedTravelComment) {
		this.submittedTravelComment = submittedTravelComment;
	}

	public String getTravelComment() {
		return this.travelComment;
	}

	public void setTravelComment(String travelComment) {
		this.travelComment = travelComment;
	}

	public ExpSessionCommentVO[] getCommentVOs() {
		return this.commentVOs;
	}

	public void setCommentVOs(ExpSessionCommentVO[] commentVOs) {
		this.commentVOs = commentVOs;
	}

	public Date getLastModificationForInvitationDate() {
		return this.lastModificationForInvitationDate;
	}

	public void setLastModificationForInvitationDate(Date lastModificationForInvitationDate) {
		this.lastModificationForInvitationDate = lastModificationForInvitationDate;
	}

	public OpmodeVO getOpmodeVO() {
		return this.opmodeVO;
	}

	public void setOpmodeVO(OpmodeVO opmodeVO) {
		this.opmodeVO = opmodeVO;
	}

	public ReportVO[] getReportVOs() {
		return this.reportVOs;
	}

	public void setReportVOs(ReportVO[] reportVOs) {
		this.reportVOs = reportVOs;
	}

	/** number of operation shifts a day */
	private static final int SHIFTS_PER_DAY = 3;

	/**
	 * @return all shifts of the session: the shifts plus the lost shifts
	 */
	public int getAllShifts() {
		// Each part is read as 0 when null, so an unset count adds nothing. Example: shifts 6 and
		// lostShifts 2 give 8; shifts null and lostShifts 2 give 2.
		return (this.shifts == null ? 0 : this.shifts.intValue()) + (this.lostShifts == null ? 0 : this.lostShifts.intValue());
	}

	/**
	 * @return the names of the local contacts separated by ", "
	 */
	public String getAllLocalContacts() {
		return joinLocalContacts(false);
	}

	/**
	 * @return the full names (first name and name) of the local contacts separated by ", "
	 */
	public String getAllLocalContactsFull() {
		return joinLocalContacts(true);
	}

	private String joinLocalContacts(boolean full) {
		StringBuffer sb = new StringBuffer();
		// The null test sits in the loop condition, so a null array ends the loop at once and the
		// result is "".
		for (int i = 0; this.localContacts != null && i < this.localContacts.length; i++) {
			if (this.localContacts[i] == null) {
				continue;
			}
			// The separator is written only once something is already in the buffer, so skipped
			// null entries at the front leave no leading comma. Example: contacts [null, A, B]
			// give "A, B".
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// full chooses getFullName, otherwise getName is used; both are ScientistVO getters.
			sb.append(full ? this.localContacts[i].getFullName() : this.localContacts[i].getName());
		}
		return sb.toString();
	}

	/**
	 * @return true when the given scientist is a main proposer of the proposal of the session
	 *         (the experiment, its proposal and the proposal participants must be loaded)
	 */
	public boolean checkUserMainProposer(Long userPk) {
		// A missing link anywhere in the chain from session to experiment to proposal gives false
		// instead of an exception, so a true answer needs those objects loaded.
		if (userPk == null || this.experimentVO == null || this.experimentVO.getProposalVO() == null) {
			return false;
		}
		ProposalParticipantVO[] participants = this.experimentVO.getProposalVO().getParticipants();
		for (int i = 0; participants != null && i < participants.length; i++) {
			// A null mainProposer counts as not main, and the loop returns at the first entry that
			// passes both tests.
			if (participants[i] != null && Boolean.TRUE.equals(participants[i].getMainProposer())
					&& userPk.equals(participants[i].getScientistPk())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the comments given for one shift of the session.
	 *
	 * @param day day of the shift
	 * @param shift number of the shift in the day (1 to 3)
	 * @return the comments whose session shifts (1 = first shift of the session) include that shift
	 */
	public ExpSessionCommentVO[] getCommentVOs(Date day, int shift) {
		List<ExpSessionCommentVO> result = new ArrayList<ExpSessionCommentVO>();
		// An empty array, not null, is returned when the comments, the day or startDate is
		// missing, so callers can loop over the result without a null check.
		if (this.commentVOs == null || day == null || this.startDate == null) {
			return new ExpSessionCommentVO[0];
		}
		int startShift = this.startShift == null ? 1 : this.startShift.intValue();
		// Counts shifts with the session's first shift as 1: days since startDate times 3, plus
		// shift, minus startShift, plus 1. Example: startShift 2, a day one day after startDate
		// and shift 1 give 1*3 + 1 - 2 + 1 = 3, after shifts 2 and 3 of the first day. Days before
		// startDate give 0 or negative numbers.
		Integer sessionShift = Integer.valueOf((int) daysBetween(this.startDate, day) * SHIFTS_PER_DAY + shift - startShift + 1);
		for (int i = 0; i < this.commentVOs.length; i++) {
			// Null comments and comments without shifts are skipped.
			Integer[] commentShifts = this.commentVOs[i] == null ? null : this.commentVOs[i].getShifts();
			for (int j = 0; commentShifts != null && j < commentShifts.length; j++) {
				if (sessionShift.equals(commentShifts[j])) {
					result.add(this.commentVOs[i]);
					// break ends the search after the first match, so a comment that lists the
					// same shift twice is added only once.
					break;
				}
			}
		}
		return result.toArray(new ExpSessionCommentVO[result.size()]);
	}

	private static long daysBetween(Date from, Date to) {
		// Both dates are first cut to midnight, so the time of day doesn't count, and the quotient
		// is rounded instead of truncated because a local day across a daylight saving change
		// lasts 23 or 25 hours. Example: a 23-hour gap gives 0.958, which rounds to 1 day.
		return Math.round((dayOf(to) - dayOf(from)) / (24d * 60 * 60 * 1000));
	}

	private static long dayOf(Date date) {
		// Calendar.getInstance uses the default time zone, so where midnight falls, and with it
		// the day count, depends on the zone the JVM runs in.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Makes the A-form comment the submitted one.
	 */
	public void submitAFormComment() {
		this.submittedAformComment = this.aformComment;
	}

	/**
	 * Makes the travel comment the submitted one.
	 */
	public void submitTravelComment() {
		this.submittedTravelComment = this.travelComment;
	}
}
