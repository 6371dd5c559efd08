// Stands in for the Oracle PL/SQL package ESRF_SMISSERVER_DAO_PKG of the user office database:
// its procedures and functions as Java bodies of H2 aliases (stubs/db/routines.sql) that work on
// the same tables.
package stubs.db.routines;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

/**
 * ESRF_SMISSERVER_DAO_PKG: category counters, experiment session comments (PLANNING_COMMENT with
 * their shifts in COMMENT_SHIFT), operation shift comments (BEAMLINE_COMMENT linked to calendar
 * shifts in COMMENT_CALENDAR), sample order and a date helper. Removal marks rows with
 * *_EFFACE = 'Y'.
 */
public final class SmisserverDaoPkg {

    private SmisserverDaoPkg() {
    }

    /** Increments CATEGORIE.CATEG_COMPTEUR of the category and returns the new counter. */
    public static Integer expCategoryDAO_incCounter(Connection con, Long categNo) throws SQLException {
        if (Db.update(con, "UPDATE CATEGORIE SET CATEG_COMPTEUR = NVL(CATEG_COMPTEUR, 0) + 1 WHERE CATEG_NO = ?", categNo) < 1) {
            throw new SQLException("No category with key " + categNo);
        }
        Long counter = Db.longValue(con, "SELECT CATEG_COMPTEUR FROM CATEGORIE WHERE CATEG_NO = ?", categNo);
        return Integer.valueOf(counter.intValue());
    }

    /** New comment on shifts (1-based numbers within the session) of a session; returns its key. */
    public static Long expSessionCommentDAO_create(Connection con, Long plNo, String comment, String[] shifts) throws SQLException {
        Long pk = Db.nextVal(con, "SEQ_PLCOM_NO");
        Db.update(con, "INSERT INTO PLANNING_COMMENT (PLCOM_NO, PLCOM_PL_NO, PLCOM_COMMENT) VALUES (?, ?, ?)", pk, plNo, comment);
        linkSessionShifts(con, pk, shifts);
        return pk;
    }

    /** Changes the comment and its shifts: shifts no longer given are unlinked, new ones linked. */
    public static void expSessionCommentDAO_store(Connection con, Long pk, Long plNo, String comment, String[] shifts) throws SQLException {
        if (Db.update(con, "UPDATE PLANNING_COMMENT SET PLCOM_PL_NO = ?, PLCOM_COMMENT = ? WHERE PLCOM_NO = ? AND PLCOM_EFFACE IS NULL",
                plNo, comment, pk) < 1) {
            throw new SQLException("No experiment session comment with key " + pk);
        }
        List<Long> wanted = Db.numbers(shifts);
        for (Object shift : Db.column(con, "SELECT COMSH_SHIFT FROM COMMENT_SHIFT WHERE COMSH_PLCOM_NO = ? AND COMSH_EFFACE IS NULL", pk)) {
            if (!wanted.contains(Long.valueOf(((Number) shift).longValue()))) {
                Db.update(con, "UPDATE COMMENT_SHIFT SET COMSH_EFFACE = 'Y' WHERE COMSH_PLCOM_NO = ? AND COMSH_SHIFT = ?", pk, shift);
            }
        }
        linkSessionShifts(con, pk, shifts);
    }

    /** Removes the comment and its shift links. */
    public static void expSessionCommentDAO_remove(Connection con, Long pk) throws SQLException {
        Db.update(con, "UPDATE COMMENT_SHIFT SET COMSH_EFFACE = 'Y' WHERE COMSH_PLCOM_NO = ? AND COMSH_EFFACE IS NULL", pk);
        Db.update(con, "UPDATE PLANNING_COMMENT SET PLCOM_EFFACE = 'Y' WHERE PLCOM_NO = ? AND PLCOM_EFFACE IS NULL", pk);
    }

    /** Removes every comment of the session. */
    public static void expSessionCommentDAO_removeAll(Connection con, Long plNo) throws SQLException {
        for (Object pk : Db.column(con, "SELECT PLCOM_NO FROM PLANNING_COMMENT WHERE PLCOM_PL_NO = ? AND PLCOM_EFFACE IS NULL", plNo)) {
            expSessionCommentDAO_remove(con, Long.valueOf(((Number) pk).longValue()));
        }
    }

    /**
     * Fits the comments of a session to its new number of shifts: links to shifts beyond it are
     * removed, and so are comments left without any shift.
     */
    public static void expSessionCommentDAO_adjust(Connection con, Long plNo, Integer shifts) throws SQLException {
        int last = shifts == null ? 0 : shifts.intValue();
        Db.update(con, "UPDATE COMMENT_SHIFT SET COMSH_EFFACE = 'Y' WHERE COMSH_EFFACE IS NULL AND (COMSH_SHIFT > ? OR COMSH_SHIFT < 1) "
                + "AND COMSH_PLCOM_NO IN (SELECT PLCOM_NO FROM PLANNING_COMMENT WHERE PLCOM_PL_NO = ?)", Integer.valueOf(last), plNo);
        Db.update(con, "UPDATE PLANNING_COMMENT SET PLCOM_EFFACE = 'Y' WHERE PLCOM_PL_NO = ? AND PLCOM_EFFACE IS NULL "
                + "AND NOT EXISTS (SELECT 1 FROM COMMENT_SHIFT WHERE COMSH_PLCOM_NO = PLCOM_NO AND COMSH_EFFACE IS NULL)", plNo);
    }

    /** New comment of a beamline on operation shifts (calendar keys); returns its key. */
    public static Long opShiftCommentDAO_create(Connection con, Long instrNo, String comment, String placeholder, String placeholderCateg,
            String[] opShiftPks) throws SQLException {
        Long pk = Db.nextVal(con, "SEQ_BLCOM_NO");
        Db.update(con, "INSERT INTO BEAMLINE_COMMENT (BLCOM_NO, BLCOM_INSTR_NO, BLCOM_COMMENT, BLCOM_EXP_PLACEHOLDER, BLCOM_EXP_PLACEHOLDER_CATEG) "
                + "VALUES (?, ?, ?, ?, ?)", pk, instrNo, comment, placeholder, placeholderCateg);
        linkCalendarShifts(con, pk, opShiftPks);
        return pk;
    }

    /** Changes the comment and its operation shifts: shifts no longer given are unlinked, new ones linked. */
    public static void opShiftCommentDAO_store(Connection con, Long pk, Long instrNo, String comment, String placeholder,
            String placeholderCateg, String[] opShiftPks) throws SQLException {
        if (Db.update(con, "UPDATE BEAMLINE_COMMENT SET BLCOM_INSTR_NO = ?, BLCOM_COMMENT = ?, BLCOM_EXP_PLACEHOLDER = ?, "
                + "BLCOM_EXP_PLACEHOLDER_CATEG = ? WHERE BLCOM_NO = ? AND BLCOM_EFFACE IS NULL", instrNo, comment, placeholder, placeholderCateg, pk) < 1) {
            throw new SQLException("No operation shift comment with key " + pk);
        }
        List<Long> wanted = Db.numbers(opShiftPks);
        for (Object shift : Db.column(con, "SELECT COMCAL_BEAM_CAL_NO FROM COMMENT_CALENDAR WHERE COMCAL_BLCOM_NO = ? AND COMCAL_EFFACE IS NULL", pk)) {
            if (!wanted.contains(Long.valueOf(((Number) shift).longValue()))) {
                Db.update(con, "UPDATE COMMENT_CALENDAR SET COMCAL_EFFACE = 'Y' WHERE COMCAL_BLCOM_NO = ? AND COMCAL_BEAM_CAL_NO = ?", pk, shift);
            }
        }
        linkCalendarShifts(con, pk, opShiftPks);
    }

    /** Removes the comment and its shift links. */
    public static void opShiftCommentDAO_remove(Connection con, Long pk) throws SQLException {
        Db.update(con, "UPDATE COMMENT_CALENDAR SET COMCAL_EFFACE = 'Y' WHERE COMCAL_BLCOM_NO = ? AND COMCAL_EFFACE IS NULL", pk);
        Db.update(con, "UPDATE BEAMLINE_COMMENT SET BLCOM_EFFACE = 'Y' WHERE BLCOM_NO = ? AND BLCOM_EFFACE IS NULL", pk);
    }

    /** Drops every comment from the operation shift; comments left without any shift are removed. */
    public static void opShiftCommentDAO_removeAll(Connection con, Long opShiftPk) throws SQLException {
        List<Object> pks = Db.column(con, "SELECT DISTINCT COMCAL_BLCOM_NO FROM COMMENT_CALENDAR WHERE COMCAL_BEAM_CAL_NO = ? AND COMCAL_EFFACE IS NULL",
                opShiftPk);
        Db.update(con, "UPDATE COMMENT_CALENDAR SET COMCAL_EFFACE = 'Y' WHERE COMCAL_BEAM_CAL_NO = ? AND COMCAL_EFFACE IS NULL", opShiftPk);
        for (Object pk : pks) {
            Db.update(con, "UPDATE BEAMLINE_COMMENT SET BLCOM_EFFACE = 'Y' WHERE BLCOM_NO = ? AND BLCOM_EFFACE IS NULL "
                    + "AND NOT EXISTS (SELECT 1 FROM COMMENT_CALENDAR WHERE COMCAL_BLCOM_NO = BLCOM_NO AND COMCAL_EFFACE IS NULL)", pk);
        }
    }

    /**
     * Numbers 1, 2, ... the live samples of the submission or of the proposal (SMPS_ORDER_IN_PROP),
     * keeping their present order (unnumbered ones last, then by key).
     */
    public static void sampleSheetDAO_updateOrder(Connection con, Long propsbmNo, Long proposNo) throws SQLException {
        if (propsbmNo == null && proposNo == null) {
            return;
        }
        List<Object> pks = Db.column(con, "SELECT SMPS_NO FROM SAMPLESHEET WHERE NVL(SMPS_EFFACE, 'N') = 'N' "
                + "AND (SMPS_PROPSBM_NO = ? OR SMPS_PROPOS_NO = ?) ORDER BY SMPS_ORDER_IN_PROP NULLS LAST, SMPS_NO", propsbmNo, proposNo);
        int order = 1;
        for (Object pk : pks) {
            Db.update(con, "UPDATE SAMPLESHEET SET SMPS_ORDER_IN_PROP = ? WHERE SMPS_NO = ?", Integer.valueOf(order++), pk);
        }
    }

    /** The day of the date at the time given as text 'HH:MI' (24 hours); the day itself without a time. */
    public static Timestamp setTimeOfDate(Timestamp date, String hhmi) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (hhmi != null && hhmi.trim().length() > 0) {
            String[] parts = hhmi.trim().split(":");
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            if (parts.length > 1) {
                cal.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            }
        }
        return new Timestamp(cal.getTimeInMillis());
    }

    private static void linkSessionShifts(Connection con, Long pk, String[] shifts) throws SQLException {
        for (Long shift : Db.numbers(shifts)) {
            if (Db.value(con, "SELECT 1 FROM COMMENT_SHIFT WHERE COMSH_PLCOM_NO = ? AND COMSH_SHIFT = ? AND COMSH_EFFACE IS NULL", pk, shift) == null) {
                Db.update(con, "INSERT INTO COMMENT_SHIFT (COMSH_PLCOM_NO, COMSH_SHIFT) VALUES (?, ?)", pk, shift);
            }
        }
    }

    private static void linkCalendarShifts(Connection con, Long pk, String[] opShiftPks) throws SQLException {
        for (Long shift : Db.numbers(opShiftPks)) {
            if (Db.value(con, "SELECT 1 FROM COMMENT_CALENDAR WHERE COMCAL_BLCOM_NO = ? AND COMCAL_BEAM_CAL_NO = ? AND COMCAL_EFFACE IS NULL",
                    pk, shift) == null) {
                Db.update(con, "INSERT INTO COMMENT_CALENDAR (COMCAL_BLCOM_NO, COMCAL_BEAM_CAL_NO) VALUES (?, ?)", pk, shift);
            }
        }
    }
}
