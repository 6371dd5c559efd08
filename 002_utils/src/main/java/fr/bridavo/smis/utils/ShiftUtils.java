package fr.bridavo.smis.utils;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A class that helps dealing with shifts 
 */
public final class ShiftUtils {
	
	/**
	 * Shared by Shift and the static methods; every parse failure is logged here before being
	 * rethrown unchecked.
	 */
	private static final Logger LOG = Logger.getLogger(ShiftUtils.class);
	
	/** 
	 * The shift time format.
	 */
	public static final String  SHIFT_TIME_FORMAT = "HH:mm";
	
	/**
	 * Represents information about a particular shift.
	 * 
	 * Each shift is identified by its date (the day the shift started in the normal time frame of 24 hours) and by its shift number
	 * which can have the values 1, 2 or 3. E.g. the shift 1/1 in 2008 is different from 2/1 in 2008 or from 1/2 in 2008.
	 */
	public static final class Shift implements Comparable<Shift>{
		/**
		 * Shift number 1..3 together with a midnight day; the constructor enforces both, so every
		 * instance holds them.
		 */
		private int shift;
		private Date day;
		private Shift(int shift, Date day){
			setShift(shift);
			setDay(day);
		}
		/**
		 * Returns the shift number
		 * @return  1, 2 or 3
		 */
		public int getShift() {
			return shift;
		}
		private void setShift(int shift) {
			MISCheckUtils.checkNumRange(shift, 1, 3, "shift");
			this.shift = shift;
		}
		/**
		 * Returns the day this shift is located in
		 * @return A date, set to midnight.
		 */
		public Date getDay() {
			return day;
		}
		private void setDay(Date day) {
			MISCheckUtils.assertParam(day, "day");
			// Because the time is stripped, two shifts built from different times on the same day
			// compare and hash as equal.
			this.day = MISDateUtils.removeTimeFromDate(day); // make sure that the date is set to midnight
		}
		
		//===============================================================================
		// Implementation of Comparable
		//===============================================================================
		
		/** 
		 * Compares this object with a given {@link Shift} object chronologically.<br/>
		 * @param shift2 The object for comparison. If NULL the method returns a result assuming, this object has 
		 * more priority in the chronological order than the given one.<br/>
		 * @return
		 * <ul><li> -1 if the date of this shift is before the date of shift2, else<br/></li>
		 * <li> 1 if the date of this shift is after the date of shift2, else<br/></li>
		 * <li> -1 if the date equals but this shift has a number smaller than shift2, else<br/></li>
		 * <li> 1 if the date equals but this shift has a number greater than shift2, else<br/></li>
		 * <li> 0 if both the shift and the date are equal.<br/></li></ul> 
		 */
		@Override
		public int compareTo(Shift shift2) {
			// Null sorts first: any shift compares greater than null.
			if(shift2 == null)
				return 1;
			if(day.before(shift2.getDay()))
				return -1;
			if(day.after(shift2.getDay()))
				return 1;
			if(getShift() < shift2.getShift())
				return -1;
			if(getShift() > shift2.getShift())
				return 1;
			return 0;
		}
		
		/**
		 * Returns true if this object equals another object of type {@link Shift}
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == null || (!(obj instanceof Shift)))
				return false;
			Shift shift2 = (Shift) obj;
			if(shift2.getDay().equals(getDay()) && (shift2.getShift() == getShift()))
				return true;
			return false;
		}		
		
		/**
		 * Returns the hash code of this object, calculated using the attributes of this class
		 */
		@Override
		public int hashCode(){
			// Uses the same two fields as equals, so equal shifts always hash alike.
			int hc = 17;
			if(day != null)
				hc =  37*hc + day.hashCode();
			hc = 37*hc + shift;
			return hc;
		}		
		
		/**
		 * Returns this object as a String.
		 */
		@Override
		public String toString(){
			return "[Shift day=" + (day == null ? "null" : MISDateUtils.dateToString(day) + ", shift=" + shift + "]");
		}
		
		/**
		 * @param shiftTimes
		 * @return The date and time of this shift according to the given shift times.
		 */
		public Date getDateAndTime(String shiftTimes[]){
			try {
				// shiftTimes is indexed by shift number, so it must hold the times for shifts 1, 2
				// and 3 in that order.
				return MISDateUtils.setTimeOfDate(getRealDay(shiftTimes), shiftTimes[shift-1], SHIFT_TIME_FORMAT);
			} catch (ParseException e) {
				LOG.error("Could not parse shift start time!", e);
				throw new RuntimeException("Could not parse shift start time!", e);
			}
		}
		
		/**
		 * The day of the shift in real dates. This can differ from 'day' attribute when the shift ends in the night of the next day.<br/>
		 * @param shiftTimes
		 * @return The real day
		 */
		public Date getRealDay(String shiftTimes[]){
			try{
				int dayBreak = getDayBreak(shiftTimes);
				// With no day break, or for a shift before the break, the real day is the shift
				// day. From the break on, the time falls after midnight, so the real day is the
				// next day, unless isTimeChangingDay holds for that shift's time.
				if(dayBreak == -1 || shift < dayBreak || MISDateUtils.isTimeChangingDay(shiftTimes[shift-1], SHIFT_TIME_FORMAT))
					return day;
				else
					return MISDateUtils.rollDateByDay(day, 1); // roll day forward
			} catch (ParseException e) {
				LOG.error("Could not parse shift start time!", e);
				throw new RuntimeException("Could not parse shift start time!", e);
			}
		}
		
		/**
		 * Creates an object of this class out of of an actual date.
		 * @param dateAndTime
		 * @param isStartTime If true a dateAndTime equal to a shift start time belongs to the shift starting there
		 * @param shiftStartTimes 
		 * @return
		 */
		public static Shift getInstanceFromDateAndTime(Date dateAndTime, boolean isStartTime, String[] shiftStartTimes){
			return getShiftFromDate(dateAndTime, isStartTime, shiftStartTimes);
		}
		
		/**
		 * Creates an object of this class from a real day, which can differ from the shift date. Also @see {@link Shift#getRealDay(String[])} for details.<br/>
		 * @param realDay
		 * @param shift
		 * @param shiftStartTimes
		 * @return
		 */
		public static Shift getInstanceFromRealDayAndShift(Date realDay, int shift, String[] shiftStartTimes){
			return getShiftFromRealDay(realDay, shift, shiftStartTimes);
		}
		
		/**
		 * Creates an object of this class from a day given in the shift time frame of 24 hours.<br>
		 * (The 'normal' day which might still be different from the real day of the shift.)
		 * @param day In the shift time frame of 24 hours.
		 * @param shift 1, 2 or 3
		 * @return
		 */
		public static Shift getInstanceFromShiftDayAndShift(Date day, int shift){
			return new Shift(shift, day);
		}
	}
	
	//===============================================================================
	// Static Methods
	//===============================================================================
	
	/**
	 * @param shiftStartTimes
	 * @return The number of the first shift that starts on the night of the next day, or -1 if there is none
	 */
	public static final int getDayBreak(String[] shiftStartTimes){
		// Today's date only carries the times of day so that they can be compared; the result does
		// not depend on which day is used.
		MISCheckUtils.assertArrayParam(shiftStartTimes, 3, "shiftStartTimes");
		try {
			Date day = MISDateUtils.removeTimeFromDate(new Date());
			Date startTime = MISDateUtils.setTimeOfDay(day, shiftStartTimes[0], SHIFT_TIME_FORMAT, false);
			// The first time earlier than its predecessor marks the wrap past midnight. E.g.
			// {"14:00","22:00","06:00"}: 06:00 < 22:00 at i=2, so this returns 3.
			// {"06:00","14:00","22:00"} never decreases, so the result is -1.
			for(int i = 1; i < shiftStartTimes.length; ++i){
				Date tmpTime = MISDateUtils.setTimeOfDay(day, shiftStartTimes[i], SHIFT_TIME_FORMAT, false);
				if(tmpTime.before(startTime))
					return i + 1;
				startTime = tmpTime;
			}
		} catch (ParseException e) {
			LOG.error("Could not parse shift start time!", e);
			throw new RuntimeException("Could not parse shift start time!", e);
		}
		return -1;
	}
	
	/**
	 * Returns the start and end date of the given shift. So basically the date range this shift covers. 
	 * @param shift
	 * @param shiftStartTimes
	 * @param shiftEndTimes
	 * @return dateArray[0] = startDate, dateArray[1] = endDate
	 */
	public static final Date[] getDatesFromShift(Shift shift, String[] shiftStartTimes, String[] shiftEndTimes){
		MISCheckUtils.assertParam(shift, "shift");
		MISCheckUtils.assertArrayParam(shiftStartTimes, 3, "shiftStartTimes");
		MISCheckUtils.assertArrayParam(shiftEndTimes, 3, "shiftEndTimes");
		Date[] result = new Date[2];
		// Each bound works out its own real day from its own array, so an end time past midnight
		// can fall on the next day even when the start does not.
		result[0] = shift.getDateAndTime(shiftStartTimes);
		result[1] = shift.getDateAndTime(shiftEndTimes);
		return result;
	}
	
	/**
	 * Returns the shift to a given date
	 * @param dateAndTime In the shift time frame of 24 hours
	 * @param isStartTime
	 * @param shiftStartTimes
	 * @return The shift, or null if none matches
	 */
	public static final Shift getShiftFromDate(Date dateAndTime, boolean isStartTime, String[] shiftStartTimes){
		MISCheckUtils.assertParam(dateAndTime, "dateAndTime");
		MISCheckUtils.assertArrayParam(shiftStartTimes, 3, "shiftStartTimes");
		try {	
			Date day = MISDateUtils.removeTimeFromDate(dateAndTime);
			int dayBreak = getDayBreak(shiftStartTimes);
			Date startTime = null;
			// Start times from the day break on lie after midnight, so a match there belongs to
			// the previous shift day. The loop is skipped when dayBreak is -1.
			for(int i = dayBreak - 1; dayBreak != -1 && i < shiftStartTimes.length; ++i){
				startTime = MISDateUtils.setTimeOfDay(day, shiftStartTimes[i], SHIFT_TIME_FORMAT, false);
				// With isStartTime, an instant exactly at a start time opens that shift (index i
				// is shift i+1) instead of closing the one before.
				if(isStartTime && dateAndTime.equals(startTime))
					return new Shift(i + 1, MISDateUtils.rollDateByDay(day, -1));
				// An instant at or before the start of shift i+1 belongs to shift i.
				if(dateAndTime.before(startTime) || dateAndTime.equals(startTime))
					return new Shift(i, MISDateUtils.rollDateByDay(day, -1));
			}
			// Without a day break, all three start times are tried on the same day; otherwise only
			// those before the break.
			int maxI = (dayBreak == -1) ? shiftStartTimes.length : (dayBreak - 1);	
			for(int i = 0; i < maxI; ++i){
				startTime = MISDateUtils.setTimeOfDate(day,  shiftStartTimes[i], SHIFT_TIME_FORMAT);
				if(isStartTime && dateAndTime.equals(startTime))
					return new Shift(i + 1, day);
				if(dateAndTime.before(startTime) || dateAndTime.equals(startTime))
					return (i == 0) ? new Shift(3, MISDateUtils.rollDateByDay(day, -1)) : new Shift(i, day);
			}
			// Reached when the instant lies after every start time that was tried.
			return new Shift(maxI, day);
		} catch (ParseException e) {
			LOG.error("Could not parse shift start time!", e);
			throw new RuntimeException("Could not parse shift start time!", e);
		}
	}
	
	/**
	 * Creates a shift from a real day, which can differ from the shift date. Also @see {@link Shift#getRealDay(String[])} for details.<br/>
	 * @param realDay
	 * @param shift
	 * @param shiftTimes
	 * @return
	 */
	public static final Shift getShiftFromRealDay(Date realDay, int shift, String[] shiftTimes){
		MISCheckUtils.assertParam(realDay, "day");
		MISCheckUtils.checkNumRange(shift, 1, 3, "shift");
		MISCheckUtils.assertArrayParam(shiftTimes, 3, "shiftTimes");
		try {
			int dayBreak = getDayBreak(shiftTimes);
			// Inverse of Shift.getRealDay: this rolls back one day in exactly the cases where
			// getRealDay rolls forward.
			if(dayBreak == -1 || shift < dayBreak || MISDateUtils.isTimeChangingDay(shiftTimes[shift-1], SHIFT_TIME_FORMAT))
				return new Shift(shift, realDay);
			else
				return new Shift(shift, MISDateUtils.rollDateByDay(realDay, -1)); // roll day for the real date
		} catch (ParseException e) {
			LOG.error("Could not parse shift start time!", e);
			throw new RuntimeException("Could not parse shift start time!", e);
		}
	}
	
	/**
	 * Creates a shift from the given shift day in the shift time frame of 24 hours.<br/>
	 * @param day In the shift time frame of 24 hours.
	 * @param shift 1, 2 or 3.
	 * @return
	 */
	public static final Shift getShift(Date day, int shift){
		return new Shift(shift, MISDateUtils.removeTimeFromDate(day));
	}
	
	/**
	 * Method wrapper, see {@link #getStartAndEndShift(Date, int, int)}.
	 * @param startDay
	 * @param startShift
	 * @param allShifts
	 * @return
	 */
	public static final Shift getEndShift(Date startDay, int startShift, int allShifts){
		return getStartAndEndShift(startDay, startShift, allShifts)[1];
	}
	
	/**
	 * Returns the first and the last shift for a session.<br/>
	 * @param startDay  No time must be given!
	 * @param startShift
	 * @param allShifts
	 * @return result[0] = start shift; result[1] = end shift
	 */
	public static final Shift[] getStartAndEndShift(Date startDay, int startShift, int allShifts){
		MISCheckUtils.assertParam(startDay, "startDay");
		MISCheckUtils.checkNumRange(startShift, 1, 3, "startShift");
		MISCheckUtils.checkNumMin(allShifts, 1, "allShifts");
		Shift[] result = new Shift[2];
		result[0] = getShift(startDay, startShift);
		// The range is inclusive, so a session of n shifts ends n-1 shifts after its start; n=1
		// gives the start shift itself.
		result[1] = rollByShifts(result[0], allShifts-1);
		return result;
	}
	
	/**
	 * Calculates and returns the total number of shifts for a given set of shifts.
	 * @param firstShift Must be the first shift
	 * @param lastShift  Must be the last shift
	 * @return the number of shifts from startShift to lastShift
	 */
	public static final int calcTotalShiftNumber(Shift firstShift, Shift lastShift){
		MISCheckUtils.assertParam(firstShift, "firstShift");
		MISCheckUtils.assertParam(lastShift, "lastShift");
		// Counts inclusively. E.g. day D shift 3 to day D+1 shift 1, with one day between them:
		// 3*1 + (1-3+1) = 2.
		return 3*MISDateUtils.calculateDaysBetweenDates(firstShift.getDay(), lastShift.getDay()) + (lastShift.getShift() - firstShift.getShift() + 1);
	}
	
	/**
	 * count all shifts between startDate and endDate.
	 * @param startDate
	 * @param endDate
	 * @param startShift Starts with 1
	 * @param endShift
	 * @param shiftStartTimes
	 * @param shiftEndTimes
	 * @return the number of shifts from startShift to endShift
	 */
	public static final int calcTotalShiftNumber(Date startDate, Date endDate, int startShift, int endShift, String[] shiftStartTimes, String[] shiftEndTimes){
		MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
		MISCheckUtils.checkNumRange(startShift, 1, 3, "startShift");
		MISCheckUtils.checkNumRange(endShift, 1, 3, "endShift");
		MISCheckUtils.assertArrayParam(shiftStartTimes, 3, "shiftStartTimes");
		
		// The first shift maps its real day through the start times and the last shift through the
		// end times, because an end time past midnight shifts the real day differently.
		Shift firstShift = Shift.getInstanceFromRealDayAndShift(MISDateUtils.removeTimeFromDate(startDate), startShift, shiftStartTimes);
		Shift lastShift = Shift.getInstanceFromRealDayAndShift(MISDateUtils.removeTimeFromDate(endDate), endShift, shiftEndTimes);
		return calcTotalShiftNumber(firstShift, lastShift);
	}
	
	/**
	 * Returns the date and time at which the given shift begins.
	 * @param day
	 * @param shift
	 * @param shiftStartTimes
	 * @return
	 */
	public static final Date getShiftStartDate(Date day, int shift, String[] shiftStartTimes){
		MISCheckUtils.assertParam(day, "day");
		MISCheckUtils.checkNumRange(shift, 1, 3, "shift");
		MISCheckUtils.assertArrayParam(shiftStartTimes, 3, "shiftStartTimes");
		return new Shift(shift, day).getDateAndTime(shiftStartTimes);
	}
	
	/**
	 * @param realStartDay
	 * @param startShift
	 * @param realDay
	 * @param shift
	 * @param shiftStartTimes
	 * @return
	 */
	public static final int getRelativeShift(Date realStartDay, int startShift, Date realDay, int shift, String[] shiftStartTimes){
		MISCheckUtils.assertParam(realStartDay, "startDay");
		MISCheckUtils.assertParam(realDay, "realDay");
		MISCheckUtils.checkNumRange(startShift, 1, 3, "startShift");
		MISCheckUtils.checkNumRange(shift, 1, 3, "shift");
		MISCheckUtils.assertArrayParam(shiftStartTimes, 3, "shiftStartTimes");
		Shift start = Shift.getInstanceFromRealDayAndShift(realStartDay, startShift, shiftStartTimes);
		Shift end = Shift.getInstanceFromRealDayAndShift(realDay, shift, shiftStartTimes);
		// The count is inclusive, so the same shift on the same real day gives 1.
		return calcTotalShiftNumber(start, end);
	}
	
	/**
	 * Rolls a shift forwards or backwards by a given number of shifts.
	 * @param shift
	 * @param shiftsToRoll Can be positive (roll foreward) or negative (roll backward).
	 * @return
	 */
	public static final Shift rollByShifts(Shift shift, int shiftsToRoll){
		MISCheckUtils.assertParam(shift, "shift");
		// Java division truncates toward zero. Subtracting 3 instead of 1 when rolling backward
		// turns this into a floor of (shift-1+shiftsToRoll)/3. E.g. shift 1 rolled by -1 gives
		// (1-3-1)/3 = -1, the previous day. Shift 2 rolled by -1 gives -2/3 = 0, the same day.
		// Shift 3 rolled by +1 gives (3-1+1)/3 = 1, the next day.
		int daysToRoll = (shift.getShift() - (shiftsToRoll > 0 ? 1 : 3) + shiftsToRoll)/3;
		return new Shift(rollShift(shift.getShift(), shiftsToRoll), MISDateUtils.rollDateByDay(shift.getDay(), daysToRoll));
	}
	
	/**
	 * Wrapper of rollByShifts
	 * @param shift
	 * @return
	 */
	public static final Shift getNextShift(Shift shift){
		return rollByShifts(shift, 1);
	}
		
	/**
	 * @param startDateParam
	 * @param endDateParam
	 * @param startShiftParam
	 * @param shiftsParam
	 * @param lostShiftsParam
	 * @param shiftEndTimes
	 * @return
	 */
	public static final boolean areSessionDatesCorrect(Date startDateParam, Date endDateParam, Integer startShiftParam, 
			Integer shiftsParam, Integer lostShiftsParam, String[] shiftEndTimes){
		MISCheckUtils.assertParam(startDateParam, "startDateParam");
		MISCheckUtils.assertParam(endDateParam, "endDateParam");
		MISCheckUtils.checkDateOrder(startDateParam, endDateParam, "startDate");
		MISCheckUtils.assertParam(startShiftParam, "startShiftParam");
		MISCheckUtils.checkNumRange(startShiftParam, 1, 3, "startShiftParam");
		MISCheckUtils.assertParam(shiftsParam, "shiftsParam");
		MISCheckUtils.checkNumMin(shiftsParam, 1, "shiftsParam");
		MISCheckUtils.assertArrayParam(shiftEndTimes, 3, "shiftEndTimes");
		if(LOG.isDebugEnabled())
			LOG.debug("areSessionDatesCorrect: params startDateParam=" + MISDateUtils.dateAndTimeToString(startDateParam) +  ", endDateParam=" + MISDateUtils.dateAndTimeToString(endDateParam) + ", startShiftParam=" + startShiftParam + ", shiftsParam=" + shiftsParam + ", lostShiftsParam=" + lostShiftsParam + ", shiftEndTimes=" + MISStringUtils.arrayToString(shiftEndTimes));
		
		Date startDay = MISDateUtils.removeTimeFromDate(startDateParam);
		Date endDay = MISDateUtils.removeTimeFromDate(endDateParam);
		int startShift = startShiftParam;
		int shifts = shiftsParam;
		// A null lostShifts counts as none. Lost shifts still occupy the session, so they extend
		// the end shift. The sum must be at least 1, or getStartAndEndShift rejects it.
		int lostShifts = lostShiftsParam == null ? 0 : lostShiftsParam;
		Shift[] shiftObjs = getStartAndEndShift(startDay, startShift, shifts + lostShifts);	
		int calcShifts = calcTotalShiftNumber(shiftObjs[0], shiftObjs[1]);
		if(LOG.isDebugEnabled())
			LOG.debug("areSessionDatesCorrect: calcShifts=" + calcShifts + ", startShift=" + shiftObjs[0] + ", endShift=" + shiftObjs[1]);
		// The end date must equal the real day of the computed end shift, taken from the end
		// times, because a session ending after midnight ends on the next calendar day.
		if((calcShifts == shifts + lostShifts) && endDay.equals(shiftObjs[1].getRealDay(shiftEndTimes)))
			return true;
		return false;
	}
	
	public static final boolean areSessionDatesCorrect(Date startDateParam, Date endDateParam, Integer startShiftParam, 
			Integer shiftsParam, Integer lostShiftsParam, Integer lastShift, String[] shiftEndTimes){
		MISCheckUtils.assertParam(startDateParam, "startDateParam");
		MISCheckUtils.assertParam(endDateParam, "endDateParam");
		MISCheckUtils.checkDateOrder(startDateParam, endDateParam, "startDate");
		MISCheckUtils.assertParam(startShiftParam, "startShiftParam");
		MISCheckUtils.checkNumRange(startShiftParam, 1, 3, "startShiftParam");
		MISCheckUtils.assertParam(shiftsParam, "shiftsParam");
		MISCheckUtils.checkNumMin(shiftsParam, 1, "shiftsParam");
		MISCheckUtils.assertParam(lastShift, "lastShift");
		MISCheckUtils.checkNumRange(lastShift, 1, 3, "lastShift");
		MISCheckUtils.assertArrayParam(shiftEndTimes, 3, "shiftEndTimes");
		if(LOG.isDebugEnabled())
			LOG.debug("areSessionDatesCorrect: params startDateParam=" + MISDateUtils.dateAndTimeToString(startDateParam) +  ", endDateParam=" + MISDateUtils.dateAndTimeToString(endDateParam) + ", startShiftParam=" + startShiftParam + ", shiftsParam=" + shiftsParam + ", lostShiftsParam=" + lostShiftsParam + ", lastShift=" + lastShift + ", shiftEndTimes=" + MISStringUtils.arrayToString(shiftEndTimes));
		
		Date startDay = MISDateUtils.removeTimeFromDate(startDateParam);
		Date endDay = MISDateUtils.removeTimeFromDate(endDateParam);
		int startShift = startShiftParam;
		int shifts = shiftsParam;
		int lostShifts = lostShiftsParam == null ? 0 : lostShiftsParam;
		Shift[] shiftObjs = getStartAndEndShift(startDay, startShift, shifts + lostShifts);	
		int calcShifts = calcTotalShiftNumber(shiftObjs[0], shiftObjs[1]);
		if(LOG.isDebugEnabled())
			LOG.debug("areSessionDatesCorrect: calcShifts=" + calcShifts + ", startShift=" + shiftObjs[0] + ", endShift=" + shiftObjs[1]);
		// lastShift is unboxed in this comparison; it was checked to be non-null above.
		if((calcShifts == shifts + lostShifts) && (shiftObjs[1].getShift() == lastShift) && endDay.equals(shiftObjs[1].getRealDay(shiftEndTimes)))
			return true;
		return false;
	}
	
	/**
	 * Works 0-based so that % wraps within 0..2. Java's % keeps the sign of the dividend, hence
	 * the +3. E.g. rollShift(1,-1): 0-1 = -1, -1%3 = -1, +3 = 2, +1 = 3.
	 */
	public static final int rollShift(int shift, int delta){
		--shift;
		shift += delta;
		shift %= 3;
		if(shift < 0)
			shift += 3;
		++shift;
		return shift;
	}
}
