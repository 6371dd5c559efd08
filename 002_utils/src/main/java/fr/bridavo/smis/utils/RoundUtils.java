package fr.bridavo.smis.utils;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class for dates to round conversion.
 *
 *
 */
public final class RoundUtils {

    private static final Logger LOG = Logger.getLogger(RoundUtils.class);

    /*
     * Default dummy proposal date: 31/03/1990 22:00 UTC
     */
    public static final Date ESRF_FIRST_PROPOSAL_DATE = new Date(638920800000L);

    /*
     * First Round: 1st of March
     */
    public static final String START_DAY_1ST_ROUND = "1";
    /**
     * Defaults used when the round.* properties are absent: dates from 1 March fall in round 4 of
     * that year, dates from 10 August in round 10.
     */
    public static final String START_MONTH_1ST_ROUND = "3";

    /*
     * Second Round: 10th of August
     */
    public static final String START_DAY_2ND_ROUND = "10";
    public static final String START_MONTH_2ND_ROUND = "8";

    /**
     * Read on every call and parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    public static final String PROP_START_DAY_1ST_ROUND = "round.1.start.day";
    public static final String PROP_START_MONTH_1ST_ROUND = "round.1.start.month";
    public static final String PROP_START_DAY_2ND_ROUND = "round.2.start.day";
    public static final String PROP_START_MONTH_2ND_ROUND = "round.2.start.month";

    /*
     * First Round for New Proposal
     */
    public static final String PROP_NEW_PROPOSAL_START_DAY_1ST_ROUND = "new.proposal.round.1.start.day";
    /**
     * These keys are read without a default in code.
     */
    public static final String PROP_NEW_PROPOSAL_START_MONTH_1ST_ROUND = "new.proposal.round.1.start.month";

    /*
     * Second Round for New Proposal
     */
    public static final String PROP_NEW_PROPOSAL_START_DAY_2ND_ROUND = "new.proposal.round.2.start.day";
    public static final String PROP_NEW_PROPOSAL_START_MONTH_2ND_ROUND = "new.proposal.round.2.start.month";

    /*
     * New Proposal Deadlines
     */
    //1st deadline
    public static final String PROP_FIRST_DEADLINE_DAY = "new.proposal.first.deadline.day";
    /**
     * Read by calcNextDeadlines without a default; the first deadline is expected to fall earlier
     * in the year than the second.
     */
    public static final String PROP_FIRST_DEADLINE_MONTH = "new.proposal.first.deadline.month";
    //2nd deadline
    public static final String PROP_SECOND_DEADLINE_DAY = "new.proposal.second.deadline.day";
    public static final String PROP_SECOND_DEADLINE_MONTH = "new.proposal.second.deadline.month";

    //LongTerm proposals deadline
    public static final String PROP_LT_DEADLINE_DAY = "new.proposal.lt.deadline.day";
    public static final String PROP_LT_DEADLINE_MONTH = "new.proposal.lt.deadline.month";

    /**
     * Utility class to manage rounds.
     *
     *
     */
    public static final class Round implements Comparable<Round> {

        /**
         * Round months in order. inc steps to the next one and wraps to the first with year + 1:
         * 4/2020 -> 10/2020 -> 4/2021.
         */
        private static Integer[] MONTH_VALS = new Integer[]{4, 10};
        private static Integer MIN_YEAR = 1990;
        private static String ROUND_SEPARATOR = "/";

        /**
         * Returns a new Round and leaves rnd unchanged. Throws IllegalArgumentException if a field
         * is null or the month is not in MONTH_VALS.
         */
        public static Round inc(Round rnd) {
            rnd.checkCompleteness();
            for (int i = 0; i < MONTH_VALS.length; i++) {
                if (rnd.getMonth().equals(MONTH_VALS[i])) {
                    if (i == MONTH_VALS.length - 1) {
                        return new Round(MONTH_VALS[0], rnd.getYear() + 1);
                    } else {
                        return new Round(MONTH_VALS[i + 1], rnd.getYear());
                    }
                }
            }
            throw new IllegalArgumentException("Round " + rnd.toString() + " contains an invalid month value!");
        }

        private Integer month;
        private Integer year;

        /**
         * Both constructors validate through the setters.
         */
        public Round(Integer month, Integer year) {
            this.setMonth(month);
            this.setYear(year);
        }

        /**
         * Expects {month, year}, the layout returned by calcRound.
         */
        public Round(Integer[] round) {
            MISCheckUtils.assertArrayParam(round, 2, "round");
            this.setMonth(round[0]);
            this.setYear(round[1]);
        }

        public Integer getMonth() {
            return month;
        }

        public void setMonth(Integer month) {
            MISCheckUtils.checkNumRange(month, MONTH_VALS, "month");
            this.month = month;
        }

        public Integer getYear() {
            return year;
        }

        public void setYear(Integer year) {
            MISCheckUtils.checkNumMin(year, MIN_YEAR, "year");
            this.year = year;
        }

        public String getMonthStr() {
            // Pads to two digits: 4 gives "04" (char plus String concatenates), 10 stays "10".
            return (month > 9) ? month.toString() : '0' + month.toString();
        }

        public String getYearStr() {
            return year.toString();
        }

        /**
         * Year-first form "2020/04"; with four-digit years these strings sort in chronological
         * order.
         */
        public String getRoundYearFirst() {
            return getYearStr() + ROUND_SEPARATOR + getMonthStr();
        }

        @Override
        public String toString() {
            // Padded "04/2020", whereas roundInt2Str gives "4/2020"; strings from the two forms do
            // not compare equal.
            return getMonthStr() + ROUND_SEPARATOR + getYearStr();
        }

        private void checkCompleteness() {
            if (year == null || month == null) {
                throw new IllegalArgumentException(
                        "The round is not complete! Either the month or the year are missing for "
                        + toString());
            }
        }

        /**
         * Returns true if this Round object represents a round that is placed
         * before the round passed as argument.
         *
         * @param rnd
         * @return
         */
        public boolean before(Round rnd) {
            // Strict: for equal rounds both before and after return false.
            MISCheckUtils.assertParam(rnd, "rnd");
            checkCompleteness();
            rnd.checkCompleteness();

            if (year < rnd.year) {
                return true;
            } else if (year.intValue() == rnd.year.intValue()) {
                if (month < rnd.month) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Returns true if this Round object represents a round that is placed
         * after the round passed as argument.
         *
         * @param rnd
         * @return
         */
        public boolean after(Round rnd) {
            MISCheckUtils.assertParam(rnd, "rnd");
            checkCompleteness();
            rnd.checkCompleteness();

            if (year > rnd.year) {
                return true;
            } else if (year.intValue() == rnd.year.intValue()) {
                if (month > rnd.month) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof Round)) {
                return false;
            }

            Round rnd = (Round) o;

            // Null-aware field comparison, consistent with hashCode; two rounds with both fields
            // null are equal.
            return (rnd.month == null ? rnd.month == month : rnd.month.equals(month))
                    && (rnd.year == null ? rnd.year == year : rnd.year.equals(year));
        }

        @Override
        public int hashCode() {
            int result = 17;
            // Example for 4/2020: 31 * 17 + 4 = 531, then 31 * 531 + 2020 = 18481.
            result = 31 * result + (month == null ? 0 : month);
            result = 31 * result + (year == null ? 0 : year);
            return result;
        }

        @Override
        public int compareTo(Round r) {
            // Orders by year, then month, with a null field sorting before any value; r itself
            // must not be null.
            if (year == null) {
                if (r.year != null) {
                    return -1;
                }
            } else {
                if (r.year == null) {
                    return 1;
                } else if (year < r.year) {
                    return -1;
                } else if (year > r.year) {
                    return 1;
                }
            }
            if (month == null) {
                if (r.month != null) {
                    return -1;
                }
            } else {
                if (r.month == null) {
                    return 1;
                } else if (month < r.month) {
                    return -1;
                } else if (month > r.month) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Calculate round for a specified date.
     *
     * @param date
     * @return String.
     */
    public static final String calcRoundAsString(final Date date) {
        // Unpadded form, e.g. "4/2021".
        MISCheckUtils.assertParam(date, "date");
        Integer[] result = calcRound(date);
        return roundInt2Str(result);
    }

    /**
     * Get start date for first estimated proposal round.
     *
     * @param year
     * @return Date.
     */
    private static final Date getStartDateFirstRound(int year) {
        // Parsed on every call, from the configured properties or the constants above.
        int startDayFirstRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_START_DAY_1ST_ROUND, START_DAY_1ST_ROUND));
        int startMonthFirstRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_START_MONTH_1ST_ROUND, START_MONTH_1ST_ROUND));

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.DAY_OF_MONTH, startDayFirstRound);
        // Calendar.MONTH is zero-based, so month 3 becomes MARCH.
        cal.set(Calendar.MONTH, startMonthFirstRound - 1);
        cal.set(Calendar.YEAR, year);
        // The boundary is midnight at the start of that day in the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Get start date for second estimated proposal round.
     *
     * @param year
     * @return Date.
     */
    private static final Date getStartDateSecondRound(int year) {
        int startDaySecondRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_START_DAY_2ND_ROUND, START_DAY_2ND_ROUND));
        int startMonthSecondRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_START_MONTH_2ND_ROUND, START_MONTH_2ND_ROUND));

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.DAY_OF_MONTH, startDaySecondRound);
        cal.set(Calendar.MONTH, startMonthSecondRound - 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Get start date for first estimated proposal round for new proposals.
     *
     * @param year
     * @return Date.
     */
    private static final Date getStartDateFirstRoundForNewProposal(int year) {
        int startDayFirstRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_NEW_PROPOSAL_START_DAY_1ST_ROUND));
        int startMonthFirstRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_NEW_PROPOSAL_START_MONTH_1ST_ROUND));

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.DAY_OF_MONTH, startDayFirstRound);
        cal.set(Calendar.MONTH, startMonthFirstRound - 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Get start date for second estimated proposal round for new proposals.
     *
     * @param year
     * @return Date.
     */
    private static final Date getStartDateSecondRoundForNewProposal(int year) {
        int startDaySecondRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_NEW_PROPOSAL_START_DAY_2ND_ROUND));
        int startMonthSecondRound = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_NEW_PROPOSAL_START_MONTH_2ND_ROUND));

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.DAY_OF_MONTH, startDaySecondRound);
        cal.set(Calendar.MONTH, startMonthSecondRound - 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Calculate round for a specified date.
     *
     * @param date
     * @return Integer[2] = {month, year}.
     */
    public static final Integer[] calcRound(final Date date) {
        MISCheckUtils.assertParam(date, "date");
        Integer[] result = new Integer[2];

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int thisYear = cal.get(Calendar.YEAR);

        // Tested latest first. A date on or after the second start is round 10 of its year, on or
        // after the first start round 4, earlier still round 10 of the previous year. With the
        // defaults: 15 Feb 2021 -> 10/2020, 1 Mar 2021 -> 4/2021, 10 Aug 2021 -> 10/2021.
        Date roundStart = getStartDateSecondRound(thisYear);
        // True only when the start is strictly after the date, so a date exactly at the start
        // belongs to the new round.
        if (!roundStart.before(date) && !roundStart.equals(date)) {
            roundStart = getStartDateFirstRound(thisYear);
            if (!roundStart.before(date) && !roundStart.equals(date)) {
                result[0] = new Integer(10);
                result[1] = new Integer(thisYear - 1);
            } else {
                result[0] = new Integer(4);
                result[1] = new Integer(thisYear);
            }
        } else {
            result[0] = new Integer(10);
            result[1] = new Integer(thisYear);
        }

        return result;
    }

    /**
     * Calculate round in which the specified date falls into when a new
     * proposal is to be submitted.
     *
     * @param date
     * @return Integer[2] = {month, year}.
     */
    public static final Integer[] calcProposalRound(final Date date) {
        MISCheckUtils.assertParam(date, "date");
        Integer[] result = new Integer[2];

        Integer[] tmpResult = calcRound(date);
        // the proposal round is the round preceding the one of the date
        if (tmpResult[0] == 4) {
            result[0] = new Integer(10);
            result[1] = new Integer(tmpResult[1] - 1);
        } else {
            result[0] = new Integer(4);
            result[1] = tmpResult[1];
        }

        return result;
    }

    /**
     * Calculate round in which the specified date falls into when a new
     * proposal is to be submitted.
     *
     * @param date
     * @return String.
     */
    public static final String calcProposalRoundAsString(final Date date) {
        MISCheckUtils.assertParam(date, "date");
        Integer[] result = calcProposalRound(date);
        return roundInt2Str(result);
    }

    /**
     * Calculate the last n rounds for new proposals.
     *
     * @param date
     * @param n
     * @return Integer[n][2] = {{month, year}, {month, year}, {month, year},...}.
     */
    public static final Integer[][] calcLastProposalRounds(final Date date, final int n) {
        MISCheckUtils.assertParam(date, "date");
        // n below 1 gives an empty array rather than an exception.
        if (n < 1) {
            return new Integer[0][0];
        }
        Integer[][] result = new Integer[n][2];

        // Replaces the preallocated first row; later rows are filled in place.
        result[0] = calcProposalRound(date);
        for (int i = 1; i < n; i++) {
            // shift back by one round
            if (result[i - 1][0] == 4) {
                result[i][0] = new Integer(10);
                result[i][1] = new Integer(result[i - 1][1] - 1);
            } else {
                result[i][0] = new Integer(4);
                result[i][1] = result[i - 1][1];
            }
        }

        return result;
    }

    /**
     * Calculate the last n rounds for new proposals.
     *
     * @param date
     * @param n
     * @return Array of String. Array size = n.
     */
    public static final String[] calcLastProposalRoundsAsString(final Date date, final int n) {
        Integer[][] rounds = calcLastProposalRounds(date, n);
        return roundsInt2Str(rounds);
    }

    /**
     * Calculate the last round and the last (n-1) previous rounds going
     * backwards.
     *
     * @param startDate
     * @param n
     * @return Array of Integer [n][2] {{month, year}, {month, year},...}.
     */
    public static final Integer[][] calcRounds(final int n, Date startDate) {
        MISCheckUtils.assertParam(startDate, "startDate");
        if (n < 1) {
            return new Integer[0][0];
        }

        Integer[][] result = new Integer[n][2];
        // Unlike calcLastProposalRounds, the list starts at the date's own round, not the one
        // before it.
        result[0] = calcRound(startDate); // latest round

        // Rounds go backwards
        for (int i = 1; i < n; i++) {
            // shift back by one round
            if (result[i - 1][0] == 4) {
                result[i][0] = new Integer(10);
                result[i][1] = new Integer(result[i - 1][1] - 1);
            } else {
                result[i][0] = new Integer(4);
                result[i][1] = result[i - 1][1];
            }
        }

        return result;
    }

    /**
     * Calculate the last round and the last (n-1) previous rounds going
     * backwards.
     *
     * @param n
     * @return Array of Integer [n][2] {{month, year}, {month, year},...}.
     */
    public static final Integer[][] calcLastRounds(final int n) {

        // Uses the current time, so results change as round boundaries pass.
        return calcRounds(n, new Date());

    }

    /**
     * Calculate the round lying numOfFutureRounds rounds after the current
     * one and the (number-1) previous rounds going backwards.
     *
     * @param number
     * @param numOfFutureRounds
     * @return Array of Integer [number][2] {{month, year},
     * {month, year},...}.
     */
    public static final Integer[][] calcRounds(int number, int numOfFutureRounds) {
        Date refDate = new Date();
        // we first adjust ref date for future rounds: 1 round = 6 months
        if (numOfFutureRounds != 0) {
            // Six months per round; 2 future rounds move the reference date 12 months ahead.
            refDate = MISDateUtils.rollDateByMonth(refDate, numOfFutureRounds * 6);
        }

        return calcRounds(number, refDate);
    }

    /**
     * Calculate the last n rounds up to the specified date.
     *
     * @param n
     * @param startDate
     * @return Array of String. Array size = n.
     */
    public static final String[] calcRoundsAsString(final int n, final Date startDate) {
        Integer[][] rounds = calcRounds(n, startDate);
        return roundsInt2Str(rounds);
    }

    /**
     * Calculate the last n rounds up to the current date.
     *
     * @param n
     * @return Array of String. Array size = n.
     */
    public static final String[] calcLastRoundsAsString(final int n) {
        Integer[][] rounds = calcLastRounds(n);
        return roundsInt2Str(rounds);
    }

    /**
     * Calculate the round lying numOfFutureRounds rounds after the current
     * one and the (number-1) previous rounds going backwards.
     *
     * @param number
     * @param numOfFutureRounds
     * @return Array of String. Array size = number.
     */
    public static final String[] calcRoundsAsString(final int number, final int numOfFutureRounds) {
        Integer[][] rounds = calcRounds(number, numOfFutureRounds);
        return roundsInt2Str(rounds);
    }

    /**
     * Convert round as string into round as Integer array.
     *
     * @param round as string.
     * @return round as Integer[2] = {month, year}.
     */
    public static final Integer[] roundStr2Int(final String round) {
        MISCheckUtils.assertStringParam(round, "round");
        Integer[] result = new Integer[2];
        // Splits at the first "/"; a string without one makes substring throw
        // StringIndexOutOfBoundsException.
        int ind = round.indexOf("/");
        // Integer.decode reads a leading 0 as octal and "0x" as hex, so "04" still gives 4.
        result[0] = Integer.decode(round.substring(0, ind));
        result[1] = Integer.decode(round.substring(ind + 1));
        return result;
    }

    /**
     * Convert round as an array of strings into round as an array of Integer
     * arrays.
     *
     * @param rounds as array of string.
     * @return Array of rounds as Integer[][2] = {{month, year}, {month,
     * year},...}.
     */
    public static final Integer[][] roundsStr2Int(final String[] rounds) {
        MISCheckUtils.assertArrayParam(rounds, "rounds");
        Integer[][] result = new Integer[rounds.length][2];
        for (int i = 0; i < rounds.length; i++) {
            result[i] = roundStr2Int(rounds[i]);
        }
        return result;
    }

    /**
     * Convert round as Integer array to round as string.
     *
     * @param round as Integer[2] = {month, year}
     * @return round as string.
     */
    public static final String roundInt2Str(final Integer[] round) {
        MISCheckUtils.assertArrayParam(round, 2, "round");
        // No padding: {4, 2020} gives "4/2020", the form roundStr2Int reads back.
        return round[0].toString() + "/" + round[1].toString();
    }

    /**
     * Convert round as an array of Integer arrays into an array of strings.
     *
     * @param rounds
     * @return Array of String.
     */
    public static final String[] roundsInt2Str(final Integer[][] rounds) {
        MISCheckUtils.assertArrayParam(rounds, "rounds");
        String[] result = new String[rounds.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = roundInt2Str(rounds[i]);
        }
        return result;
    }

    /**
     * Calculate round in which the specified date falls into when a new
     * proposal is to be submitted.
     *
     * @param date
     * @return Integer[2] = {month, year}.
     */
    public static final Integer[] calcNewProposalRound(final Date date) {
        MISCheckUtils.assertParam(date, "date");
        Integer[] result = new Integer[2];

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int thisYear = cal.get(Calendar.YEAR);

        Date roundStart = getStartDateSecondRoundForNewProposal(thisYear);
        // Unlike calcRound, a date before the first new-proposal start gives round 10 of the same
        // year, not of the previous one.
        if (!roundStart.before(date) && !roundStart.equals(date)) {
            roundStart = getStartDateFirstRoundForNewProposal(thisYear);
            if (!roundStart.before(date) && !roundStart.equals(date)) {
                result[0] = new Integer(10);
                result[1] = new Integer(thisYear);
            } else {
                result[0] = new Integer(4);
                result[1] = new Integer(thisYear);
            }
        } else {
            result[0] = new Integer(10);
            result[1] = new Integer(thisYear);
        }

        return result;
    }

    /**
     * Calculate the deadlines used for new proposal submissions.
     *
     * @return Array of the two deadlines.
     */
    public static final Date[] calcNextDeadlines() {
        Date[] deadlines = new Date[2];

        Calendar calDeadline = Calendar.getInstance();
        Calendar calLtDeadline = Calendar.getInstance();

        Calendar cal = Calendar.getInstance();
        Date today = new Date();
        cal.setTime(today);
        // Today is truncated to midnight while the deadlines below end at 23:59:59.999, so the
        // deadline day itself still counts as before the deadline.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Deadline parameters
        int dayFirstDeadline = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_FIRST_DEADLINE_DAY));
        int monthFirstDeadline = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_FIRST_DEADLINE_MONTH));
        int daySecondDeadline = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_SECOND_DEADLINE_DAY));
        int monthSecondDeadline = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_SECOND_DEADLINE_MONTH));
        int dayLtDeadline = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_LT_DEADLINE_DAY));
        int monthLtDeadline = Integer.parseInt(MISApplicationProperties.getInstance().getTrimmedProperty(
                PROP_LT_DEADLINE_MONTH));

        /* 
         * Calculate the deadline for proposals submission, depending on the 
         * current date
         */
        Calendar calFirstDeadline = Calendar.getInstance();
        calFirstDeadline.set(Calendar.DAY_OF_MONTH, dayFirstDeadline);
        calFirstDeadline.set(Calendar.MONTH, monthFirstDeadline - 1);
        calFirstDeadline.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        calFirstDeadline.set(Calendar.HOUR_OF_DAY, 23);
        calFirstDeadline.set(Calendar.MINUTE, 59);
        calFirstDeadline.set(Calendar.SECOND, 59);
        calFirstDeadline.set(Calendar.MILLISECOND, 999);

        Calendar calSecondDeadline = Calendar.getInstance();
        calSecondDeadline.set(Calendar.DAY_OF_MONTH, daySecondDeadline);
        calSecondDeadline.set(Calendar.MONTH, monthSecondDeadline - 1);
        calSecondDeadline.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        calSecondDeadline.set(Calendar.HOUR_OF_DAY, 23);
        calSecondDeadline.set(Calendar.MINUTE, 59);
        calSecondDeadline.set(Calendar.SECOND, 59);
        calSecondDeadline.set(Calendar.MILLISECOND, 999);

        // Outside the window from first to second deadline the next deadline is the first one:
        // this year while it is still ahead, next year once the second has passed. With deadlines
        // of, say, 1 March and 10 September: 5 June gives 10 September, 20 September gives 1 March
        // of next year.
        if (cal.before(calFirstDeadline) || cal.after(calSecondDeadline)) {
            calDeadline.set(Calendar.DAY_OF_MONTH, calFirstDeadline.get(Calendar.DAY_OF_MONTH));
            calDeadline.set(Calendar.MONTH, calFirstDeadline.get(Calendar.MONTH));
            if (cal.before(calFirstDeadline)) {
                calDeadline.set(Calendar.YEAR, calFirstDeadline.get(Calendar.YEAR));
            } else {
                // Future deadline: year++
                calDeadline.set(Calendar.YEAR, calFirstDeadline.get(Calendar.YEAR) + 1);
            }
        } else {
            calDeadline.set(Calendar.DAY_OF_MONTH, calSecondDeadline.get(Calendar.DAY_OF_MONTH));
            calDeadline.set(Calendar.MONTH, calSecondDeadline.get(Calendar.MONTH));
            calDeadline.set(Calendar.YEAR, calSecondDeadline.get(Calendar.YEAR));
        }

        // The returned submission deadline is midnight at the start of the deadline day, not its
        // end.
        calDeadline.set(Calendar.HOUR_OF_DAY, 0);
        calDeadline.set(Calendar.MINUTE, 0);
        calDeadline.set(Calendar.SECOND, 0);
        calDeadline.set(Calendar.MILLISECOND, 0);

        deadlines[0] = calDeadline.getTime();

        /*
         * Calculate the deadline for Long Term (LT) proposals
         */
        calLtDeadline.set(Calendar.MONTH, monthLtDeadline - 1);
        calLtDeadline.set(Calendar.DAY_OF_MONTH, dayLtDeadline);
        calLtDeadline.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        calLtDeadline.set(Calendar.HOUR_OF_DAY, 23);
        calLtDeadline.set(Calendar.MINUTE, 59);
        calLtDeadline.set(Calendar.SECOND, 59);
        calLtDeadline.set(Calendar.MILLISECOND, 999);

        // Keeps the 23:59:59.999 time, unlike deadlines[0]; once passed it moves to next year.
        if (cal.after(calLtDeadline)) {
            // Future deadline: year++
            calLtDeadline.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
        }

        deadlines[1] = calLtDeadline.getTime();

        return deadlines;
    }

    /**
     * Checks whether the specified round is in the past or not.
     *
     * @param strRound
     * @return True if the round is in the past. False if the round is in the
     * future.
     */
    public static final boolean isRoundInThePast(final String strRound) {
        MISCheckUtils.assertParam(strRound, "strRound");
        boolean isInThePast = false;
        Integer[] todayRound = calcRound(new Date());
        // Accepts "4/2020" as well as "04/2020" through roundStr2Int.
        Integer[] round = roundStr2Int(strRound);
        // Year first, then month; the current round itself does not count as past.
        if ((round[1].compareTo(todayRound[1]) < 0)
                || ((round[1].compareTo(todayRound[1]) == 0)
                && (round[0].compareTo(todayRound[0]) < 0))) {
            isInThePast = true;
        }
        return isInThePast;
    }

    /**
     * Calculate rounds between ESRF first round and current date.
     *
     * @param latestFirst
     * @return <Round> List of rounds.
     */
    public static final List<Round> calcRoundsUpToNow(boolean latestFirst) {
        // From the fixed first proposal date up to the current round.
        return calcRoundsBetweenDates(ESRF_FIRST_PROPOSAL_DATE,
                new Date(),
                latestFirst);
    }

    /**
     * Calculate rounds between a start date and current date.
     *
     * @param startDate.
     * @param latestFirst
     * @return <Round> List of rounds.
     */
    public static final List<Round> calcRoundsUpToNow(Date startDate, boolean latestFirst) {
        return calcRoundsBetweenDates(startDate, new Date(), latestFirst);
    }

    /**
     * Calculate rounds between a start date and current date, shifted forward
     * by <i>additionalRounds</i> rounds.
     *
     * @param startDate
     * @param latestFirst
     * @param additionalRounds
     * @return <Round> List of rounds.
     */
    public static final List<Round> calcRoundsUpToNow(Date startDate, int additionalRounds, boolean latestFirst) {
        // Six months per additional round, e.g. 2 adds 12 months to today.
        Date endDate = MISDateUtils.rollDateByMonth(new Date(),
                6 * additionalRounds);

        return calcRoundsBetweenDates(startDate, endDate, latestFirst);
    }

    /**
     * Calculate rounds between a startDate and an endDate.
     *
     * @param startDate
     * @param endDate
     * @param latestFirst
     * @return <Round> List of rounds.
     */
    public static final List<Round> calcRoundsBetweenDates(Date startDate, Date endDate, boolean latestFirst) {
        MISCheckUtils.assertParam(startDate, "startDate");
        MISCheckUtils.assertParam(endDate, "endDate");

        List<Round> result = new ArrayList<Round>();

        // An inverted interval gives an empty list, not an exception.
        if (startDate.after(endDate)) {
            return result;
        }

        Round startRnd = new Round(calcRound(startDate));
        Round endRnd = new Round(calcRound(endDate));

        // Both end rounds are included, so two dates in the same round yield one element; oldest
        // first until reversed below.
        for (Round r = startRnd; !r.after(endRnd); r = Round.inc(r)) {
            result.add(r);
        }

        if (latestFirst) {
            // Reverses in place, putting the latest round first.
            Collections.reverse(result);
        }

        return result;
    }
}
