// Stands in for the site-entrance database routines the user office calls (the top-level function
// PRELOAD_STAY and the SITE package's SEARCH_STAY_STATUS and SEARCH_STAY_INFO): Java bodies of H2
// aliases (stubs/db/routines.sql) that keep the stays in the stand-in table SITE.STAY.
package stubs.db.routines;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stays announced to the site entrance. A preloaded stay has status 'P' until the site office
 * handles it (then, e.g., 'V' validated or 'R' refused).
 */
public final class SiteRoutines {

    /** Status of a stay just preloaded by the user office. */
    private static final String STATUS_PRELOADED = "P";

    private SiteRoutines() {
    }

    /** Records a stay to come and returns its key (the visit key the other routines take). */
    public static Long preloadStay(Connection con, String lastName, String firstName, Date birthDate, String birthPlace, String company,
            String nationality, Date startDate, Date endDate, String comments, String creator, String preloaded, String origin, String instr,
            Integer nbMeals, String reimbClaim) throws SQLException {
        Long pk = Db.nextVal(con, "SITE.SEQ_STAY_NO");
        Db.update(con, "INSERT INTO SITE.STAY (STAY_NO, STAY_LAST_NAME, STAY_FIRST_NAME, STAY_BIRTH_DATE, STAY_BIRTH_PLACE, STAY_COMPANY, "
                + "STAY_NATIONALITY, STAY_START_DATE, STAY_END_DATE, STAY_COMMENTS, STAY_CREATOR, STAY_PRELOADED, STAY_ORIGIN, STAY_INSTR, "
                + "STAY_NB_MEALS, STAY_REIMB_CLAIM, STAY_STATUS, STAY_CREATED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE)",
                pk, lastName, firstName, birthDate, birthPlace, company, nationality, startDate, endDate, comments, creator, preloaded, origin,
                instr, nbMeals, reimbClaim, STATUS_PRELOADED);
        return pk;
    }

    /** Status of the stay; null when there is no such stay. */
    public static String searchStayStatus(Connection con, Long visitPk) throws SQLException {
        Object status = Db.value(con, "SELECT STAY_STATUS FROM SITE.STAY WHERE STAY_NO = ?", visitPk);
        return status == null ? null : status.toString();
    }

    /**
     * Status, start and end of the stay: the three OUT parameters of the Oracle procedure, as the
     * one row of a result set (no row when there is no such stay).
     */
    public static ResultSet searchStayInfo(Connection con, Long visitPk) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("STATUS", Types.CHAR, 1, 0);
        rs.addColumn("START_DATE", Types.DATE, 0, 0);
        rs.addColumn("END_DATE", Types.DATE, 0, 0);
        if ("jdbc:columnlist:connection".equals(con.getMetaData().getURL())) {
            return rs;
        }
        PreparedStatement pst = con.prepareStatement("SELECT STAY_STATUS, STAY_START_DATE, STAY_END_DATE FROM SITE.STAY WHERE STAY_NO = ?");
        try {
            pst.setObject(1, visitPk);
            ResultSet stay = pst.executeQuery();
            if (stay.next()) {
                rs.addRow(stay.getString(1), stay.getDate(2), stay.getDate(3));
            }
        } finally {
            pst.close();
        }
        return rs;
    }
}
