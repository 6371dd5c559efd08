/*
 * Reads and writes rows of the TRAVEL table, and soft-deletes the TRAVEL_STEP rows that belong to
 * them, through JDBC using one shared instance. Each public method takes its own connection from
 * the "jdbc/SMIS-DS" data source and binds parameters by position. It runs one statement, or two
 * in removeAllSteps, then closes the statement and connection in a finally block, so no database
 * state carries over between calls. Deleting only writes 'Y' into an EFFACE column, and every read
 * skips rows marked that way. Writes pass through checkAndCompleteData first, and the finders
 * return TRAVEL_NO values that callers can pass to load to get a full TravelVO.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class TravelDAO {

    private static final Logger LOG = Logger.getLogger(TravelDAO.class);

    /**
     * Name of the database sequence that create reads to get each new TRAVEL_NO before it inserts
     * the row.
     */
    private static final String PK_SEQ = "SEQ_TRAVEL_NO";

    // Pour AJOUTER un Travel
    private static final String CREATE_STATEMENT =
            "INSERT INTO TRAVEL ( TRAVEL_NO, TRAVEL_REQUEST_BY, TRAVEL_REQUEST_DATE, TRAVEL_COMMENT, UCR, DCR, UDM, DDM, TRAVEL_CODE, TRAVEL_DETAIL, TRAVEL_REQ_ORIGIN, TRAVEL_CREATOR_SC_MAT, TRAVEL_USER_COMMENT, TRAVEL_BUDGET_ALIAS, TRAVEL_PROJECT_CODE, TRAVEL_INCOMING_PREPAID, TRAVEL_OUTGOING_PREPAID, TRAVEL_EVENT_SHORTTITLE, TRAVEL_VALIDATED, TRAVEL_RCID) VALUES (?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?)";


    // Pour supprimer UN Travel --dans la table Travel uniquement--
    private static final String REMOVE_STATEMENT =
            "UPDATE TRAVEL SET TRAVEL_EFFACE = 'Y' WHERE TRAVEL_NO = ?";

    // Tous les TravelSteps correspondant a un Travel
    private static final String REMOVE_ALL_STEPS_STATEMENT =
            "UPDATE TRAVEL_STEP SET TVLSTEP_EFFACE = 'Y' WHERE TVLSTEP_TRAVEL_NO  = ?";

    // Pour MODIFIER un Travel
    private static final String STORE_STATEMENT =
            "UPDATE TRAVEL SET TRAVEL_REQUEST_BY = ?, TRAVEL_REQUEST_DATE = ?, TRAVEL_COMMENT = ?, UDM = ?, DDM = sysdate, TRAVEL_CODE = ?, TRAVEL_DETAIL = ?, TRAVEL_REQ_ORIGIN=?, TRAVEL_CREATOR_SC_MAT=?, TRAVEL_USER_COMMENT=?, TRAVEL_BUDGET_ALIAS=?, TRAVEL_PROJECT_CODE=?, TRAVEL_INCOMING_PREPAID=?, TRAVEL_OUTGOING_PREPAID=?, TRAVEL_EVENT_SHORTTITLE=?, TRAVEL_VALIDATED=?, TRAVEL_RCID=? where TRAVEL_NO = ?";


    /**
     * Reads one travel that has not been deleted. LTRIM removes leading characters found in the
     * set E, S, R, F and '.', so a stored creator value of 'ESRF.1234' comes back as '1234'.
     * Unlike the finders, this query does not apply ESRF_SCIENTIST_FILTER.
     */
    private static final String LOAD_STATEMENT =
            "SELECT TRAVEL_NO, TRAVEL_REQUEST_BY, TRAVEL_REQUEST_DATE, TRAVEL_COMMENT, TRAVEL_CODE, TRAVEL_DETAIL, TRAVEL_REQ_ORIGIN, LTRIM(TRAVEL_CREATOR_SC_MAT,'ESRF.') as TRAVEL_CREATOR_SC_MAT, TRAVEL_USER_COMMENT, TRAVEL_BUDGET_ALIAS, TRAVEL_PROJECT_CODE, TRAVEL_INCOMING_PREPAID, TRAVEL_OUTGOING_PREPAID, TRAVEL_EVENT_SHORTTITLE, TRAVEL_VALIDATED, TRAVEL_RCID from TRAVEL where TRAVEL_NO = ? and TRAVEL_EFFACE is null";

    /**
     * Appended to the finder queries. RTRIM strips trailing digits and dots, so 'ESRF.1234'
     * reduces to 'ESRF' and is kept. A null creator becomes 'ESRF' through nvl and is also kept,
     * while 'ABC.12' reduces to 'ABC' and is dropped.
     */
    private static final String ESRF_SCIENTIST_FILTER = " AND 'ESRF'=nvl(RTRIM(TRAVEL_CREATOR_SC_MAT,'.0123456789'),'ESRF') ";// Keep only if ESRF Scientist


    /**
     * Used only to test whether the row exists; the selected column is never read back.
     */
    private static final String FIND_BY_PK_STATEMENT =
            "SELECT TRAVEL_NO from TRAVEL where TRAVEL_NO = ? and TRAVEL_EFFACE is null " + ESRF_SCIENTIST_FILTER;


    /**
     * Joins travels to PROPOSCVISITSUBMIT rows through PROPOSCVISITSUBMIT_TRAVEL_NO and skips
     * deleted rows on both sides. DISTINCT keeps one entry per travel when several submission rows
     * point to it.
     */
    private static final String FIND_BY_SESSION_STATEMENT =
            "SELECT DISTINCT TRAVEL_NO from TRAVEL, PROPOSCVISITSUBMIT" +
                    " where TRAVEL_EFFACE is null and PROPOSCVISITSUBMIT_EFFACE is null" +
                    " and PROPOSCVISITSUBMIT_PL_NO = ?" +
                    " and TRAVEL_NO= PROPOSCVISITSUBMIT_TRAVEL_NO" + ESRF_SCIENTIST_FILTER;


    // Compte le nombre de TravelSteps correspondant a un Travel
    private static final String COUNT_STEPS_BY_TRAVEL_STATEMENT =
            "SELECT COUNT(*) nbr_steps from TRAVEL_STEP where TVLSTEP_TRAVEL_NO = ? and TVLSTEP_EFFACE is null";

    // Par titre de session
    private static final String FIND_BY_REQ_ORIGIN =
            "SELECT DISTINCT TRAVEL_NO " +
                    "from TRAVEL " +
                    " where TRAVEL_EFFACE is null " +
                    "and  TRAVEL_REQ_ORIGIN = ? " + ESRF_SCIENTIST_FILTER +
                    " ORDER BY TRAVEL_NO ";

    // Par TravelSession et autres paramatres complexes
    private static final String FIND_BY_COMPLEX_PARAMS =
            "SELECT DISTINCT TRAVEL_NO from TRAVEL , " +
                    "  TRAVEL_STEP " +
                    " where TRAVEL_EFFACE is null " +
                    " and TRAVEL_NO = TVLSTEP_TRAVEL_NO " +
                    " and TVLSTEP_EFFACE is null " +
                    " and  TRAVEL_REQ_ORIGIN = ? " +
                    ESRF_SCIENTIST_FILTER;


    /**
     * Codes for the status argument of findByComplexParams. V adds TRAVEL_VALIDATED = 'Y', N adds
     * TRAVEL_VALIDATED <> 'Y', and any other value adds no status clause.
     */
    private static final String STATUS_VALID = "V";
    private static final String STATUS_NOT_VALID = "N";
    private static final String STATUS_ALL = "A";

    // to be sure that only one instance of TravelDAO is created per JVM
    private static TravelDAO instance = new TravelDAO();

    /**
     * Private, so the static instance built at class initialisation is the only one, and
     * getInstance can return it without locking.
     */
    private TravelDAO() {
    }

    public static TravelDAO getInstance() {
        return instance;
    }

    /**
     * Ajout dans la base/ Enregistre le Travel dans la base
     *
     * @param travel
     * @return
     * @throws SQLException
     * @throws VOValidateException
     */
    public TravelVO create(TravelVO travel)
            throws SQLException, VOValidateException {

        MISCheckUtils.assertParam(travel, "travel");
        // Validates before any connection is opened; create = true lets checkValues apply the
        // rules for an insert.
        checkAndCompleteData(travel, true);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;

        try {

            // Get next Travel pk
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            // The sequence value is stored on the VO before the insert runs, so the passed object
            // still carries the new pk even if executeUpdate then fails.
            travel.setPk(newPk);

            // Set the created value and the pk
            pst = connection.prepareStatement(CREATE_STATEMENT);
            // Positions follow the column list of CREATE_STATEMENT. DCR and DDM are filled by
            // sysdate in the SQL, so UCR is position 5, UDM is 6 and TRAVEL_CODE is 7, which gives
            // 18 bound values in all.
            PstUtils.setLong(pst, 1, travel.getPk());
            PstUtils.setString(pst, 2, travel.getRequestBy());
            PstUtils.setTimestamp(pst, 3, travel.getRequestDate());
            PstUtils.setString(pst, 4, travel.getTravelComment());
            // Both the creator and the last modifier are recorded as the configured app.name, not
            // as a person.
            PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 7, travel.getTravelCode());
            PstUtils.setString(pst, 8, travel.getTravelDetail());

            PstUtils.setString(pst, 9, travel.getTravelReqOrigin());

            PstUtils.setString(pst, 10, travel.getTravelCreatorScMat());
            PstUtils.setString(pst, 11, travel.getTravelUserComment());
            PstUtils.setString(pst, 12, travel.getTravelBudgetAlias());
            PstUtils.setString(pst, 13, travel.getTravelProjectCode());
            PstUtils.setString(pst, 14, travel.getTravelIncomingPrepaid());
            PstUtils.setString(pst, 15, travel.getTravelOutgoingPrepaid());
            PstUtils.setString(pst, 16, travel.getTravelEventShortTitle());
            PstUtils.setString(pst, 17, travel.getTravelHasBeenValidated());
            PstUtils.setLong(pst, 18, travel.getTravelReimbursementClaimId());
            // An insert that reports zero rows is turned into an SQLException, so callers never
            // get back a travel that was not written.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);

        }

        // Returns the same object that was passed in, now holding its pk.
        return travel;

    }

    /**
     * Supprime le Travel de la base. (suppression dans la table TRAVEL mais pas dans la table TRAVEL_STEP)
     *
     * @param pk
     * @throws SQLException
     */
    public void remove(Long pk) throws SQLException {

        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            // REMOVE_STATEMENT has no TRAVEL_EFFACE condition, so an already deleted travel still
            // matches and is marked again without error. Only a pk with no row throws. Steps are
            // left untouched; removeAllSteps handles them.
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);

        }
    }

    /**
     * Supprime tous les TRAVEL_STEP correspondant a un Travel de la base
     *
     * @param pk
     * @throws SQLException
     */
    public void removeAllSteps(Long pk) throws SQLException {

        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        int nbr_steps;
        try {
            boolean ok = true;
            // Combien de pas ???
            pst = connection.prepareStatement(COUNT_STEPS_BY_TRAVEL_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            ok &= rs.next();
            nbr_steps = rs.getInt("nbr_steps");
            rs.close();
            // The counting statement is closed here because pst is reassigned below, and the
            // finally block only closes whatever pst holds last.
            pst.close();
            ok &= nbr_steps > 0;
            if (ok) {
                // This update has no TVLSTEP_EFFACE condition, so the travel's already deleted
                // steps are marked again along with the live ones. It therefore matches at least
                // as many rows as were counted.
                pst = connection.prepareStatement(REMOVE_ALL_STEPS_STATEMENT);
                PstUtils.setLong(pst, 1, pk);
                if (pst.executeUpdate() < 1) {
                    throw new SQLException("No rows have been marked deleted");
                }
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);

        }
    }

    /**
     * Cherche un Travel par sa PK
     *
     * @param pk
     * @return
     * @throws SQLException
     */
    public Long findByPK(Long pk) throws SQLException {

        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            // Returns the argument itself when a travel exists that is not deleted and passes
            // ESRF_SCIENTIST_FILTER, and null otherwise. A travel whose creator fails the filter
            // gives null here even though load still reads it.
            if (rs.next())
                return pk;
            else
               return null;

        } finally {
            DAOUtils.closeConnection(pst, connection);

        }

    }

    /**
     * Returns a list of the Travels linked to a submission
     *
     * @param expSessionPk
     * @return
     * @throws SQLException
     */
    public Collection findByExpSession(Long expSessionPk) throws SQLException {
        MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        // 1.0 Pour retourner la liste des Travels correspondants a l'Expsession
        try {
            pst = connection.prepareStatement(FIND_BY_SESSION_STATEMENT);
            PstUtils.setLong(pst, 1, expSessionPk);

            ResultSet rs = pst.executeQuery();

            ArrayList res = new ArrayList();

            // The do/while first handles the row already reached by the first next() and then
            // advances, so each returned row is added once. An empty result gives an empty list,
            // never null.
            if (rs.next()) {
                do {
                    if (!rs.isAfterLast()) {
                        res.add(RsUtils.getLong(rs, "TRAVEL_NO"));
                    }
                } while (rs.next());
            }

            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

    }

    /**
     * Loads a Travel
     *
     * @param pk
     * @return
     * @throws SQLException
     */
    public TravelVO load(Long pk) throws SQLException {

        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        TravelVO travel = null;

        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);

            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            // pk not found
            if (!rs.next()) return null;


            // 2.0 put the data we have found in a VO
            travel = new TravelVO();
            travel.setPk(RsUtils.getLong(rs, "TRAVEL_NO"));
            travel.setRequestBy(RsUtils.getString(rs, "TRAVEL_REQUEST_BY"));
            travel.setRequestDate(RsUtils.getTimestamp(rs, "TRAVEL_REQUEST_DATE"));
            travel.setTravelComment(RsUtils.getString(rs, "TRAVEL_COMMENT"));
            travel.setTravelCode(RsUtils.getString(rs, "TRAVEL_CODE"));
            travel.setTravelDetail(RsUtils.getString(rs, "TRAVEL_DETAIL"));

            travel.setTravelReqOrigin(RsUtils.getString(rs, "TRAVEL_REQ_ORIGIN"));

            // The name read here is the alias from LOAD_STATEMENT, so the value lacks the leading
            // characters trimmed by LTRIM.
            travel.setTravelCreatorScMat(RsUtils.getString(rs, "TRAVEL_CREATOR_SC_MAT"));
            travel.setTravelUserComment(RsUtils.getString(rs, "TRAVEL_USER_COMMENT"));
            travel.setTravelBudgetAlias(RsUtils.getString(rs, "TRAVEL_BUDGET_ALIAS"));
            travel.setTravelProjectCode(RsUtils.getString(rs, "TRAVEL_PROJECT_CODE"));
            travel.setTravelIncomingPrepaid(RsUtils.getString(rs, "TRAVEL_INCOMING_PREPAID"));
            travel.setTravelOutgoingPrepaid(RsUtils.getString(rs, "TRAVEL_OUTGOING_PREPAID"));
            travel.setTravelEventShortTitle(RsUtils.getString(rs, "TRAVEL_EVENT_SHORTTITLE"));
            travel.setTravelHasBeenValidated(RsUtils.getString(rs, "TRAVEL_VALIDATED"));
            travel.setTravelReimbursementClaimId(RsUtils.getLong(rs, "TRAVEL_RCID"));

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        return travel;

    }

    /**
     * Stores the Travel in the database
     * Peut servir a la MODIFICATION du Travel
     *
     * @param travel
     * @throws SQLException
     * @throws VOValidateException
     */
    public void store(TravelVO travel)
            throws SQLException, VOValidateException {

        MISCheckUtils.assertParam(travel, "travel");

        // create = false makes checkValues apply its update rules instead of its insert rules.
        checkAndCompleteData(travel, false);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {

            // 1.0 Store new data to update
            pst = connection.prepareStatement(STORE_STATEMENT);
            // Positions follow STORE_STATEMENT, where DDM is set by sysdate. UDM is therefore
            // position 4, and the pk is bound last, at 17, for the WHERE clause.
            PstUtils.setString(pst, 1, travel.getRequestBy());
            PstUtils.setTimestamp(pst, 2, travel.getRequestDate());
            PstUtils.setString(pst, 3, travel.getTravelComment());
            PstUtils.setString(pst, 4, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 5, travel.getTravelCode());
            PstUtils.setString(pst, 6, travel.getTravelDetail());

            PstUtils.setString(pst, 7, travel.getTravelReqOrigin());

            PstUtils.setString(pst, 8, travel.getTravelCreatorScMat());
            PstUtils.setString(pst, 9, travel.getTravelUserComment());
            PstUtils.setString(pst, 10, travel.getTravelBudgetAlias());
            PstUtils.setString(pst, 11, travel.getTravelProjectCode());
            PstUtils.setString(pst, 12, travel.getTravelIncomingPrepaid());
            PstUtils.setString(pst, 13, travel.getTravelOutgoingPrepaid());
            PstUtils.setString(pst, 14, travel.getTravelEventShortTitle());
            PstUtils.setString(pst, 15, travel.getTravelHasBeenValidated());
            PstUtils.setLong(pst, 16, travel.getTravelReimbursementClaimId());
            PstUtils.setLong(pst, 17, travel.getPk());

            // STORE_STATEMENT has no TRAVEL_EFFACE condition, so a soft-deleted travel is still
            // updated. Zero rows means no row has that pk, which is reported as an SQLException.
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("storeTravel: updated " + updateCount + " rows");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Checks if the VO is valid before writing it to the database
     *
     * @param vo     The Travel to check
     * @param create Do we perform an update or an insert
     * @throws VOValidateException
     */
    public void checkAndCompleteData(TravelVO vo, boolean create)
            throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        // The checks themselves live in the value object. A failure comes out as
        // VOValidateException before create or store opens a connection.
        vo.checkValues(create);

    }

    /**
     * Cherche par Titre de session
     *
     * @param reqOrigin
     * @return
     * @throws SQLException
     */
    public Collection findByReqOrigin(String reqOrigin) throws SQLException {
        MISCheckUtils.assertParam(reqOrigin, "reqOrigin");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_REQ_ORIGIN);
            PstUtils.setString(pst, 1, reqOrigin);

            ResultSet rs = pst.executeQuery();

            ArrayList res = new ArrayList();

            // Uses the same row loop as findByExpSession. Results arrive in TRAVEL_NO order
            // because of the query's ORDER BY, and only travels passing ESRF_SCIENTIST_FILTER are
            // returned.
            if (rs.next()) {
                do {
                    if (!rs.isAfterLast()) {
                        res.add(RsUtils.getLong(rs, "TRAVEL_NO"));
                    }
                } while (rs.next());
            }
            return res;

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

    }


    /**
     * Cherche avec la condition : TRAVEL_REQ_ORIGIN
     * Cherche avec autres conditions possibles
     *
     * @param reqOrigin
     * @param eventName
     * @param departureDateFrom
     * @param departureDateTo
     * @param departurePlace
     * @param status
     * @return
     * @throws SQLException
     */
    public Collection findByComplexParams(String reqOrigin,
                                          String eventName,
                                          Date departureDateFrom,
                                          Date departureDateTo,
                                          String departurePlace,
                                          String status) throws SQLException {
        // Only reqOrigin is required. Any other argument that is null or empty leaves its clause
        // out, so with nothing else given this returns every live travel of that origin that has
        // at least one live step.
        MISCheckUtils.assertParam(reqOrigin, "reqOrigin");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            // avec filtre OBLIGATOIRE -> la condition reqOrigin  -)
            String sqlCommand = FIND_BY_COMPLEX_PARAMS;
            // 1.1 avec filtres facultatifs
            // filtre sur le nom de l'événement
            if (!MISStringUtils.isEmpty(eventName))
                sqlCommand += " and upper(TRAVEL_EVENT_SHORTTITLE) = upper(?) "; // index 2
            // filtre sur le statut de validation
            if (!MISStringUtils.isEmpty(status) && ((status.equals(STATUS_VALID))))
                sqlCommand += " and  TRAVEL_VALIDATED = 'Y' ";// pas d'index
            // SQL <> never matches null, so a travel whose TRAVEL_VALIDATED is null is returned
            // neither for N nor for V.
            if (!MISStringUtils.isEmpty(status) && (status.equals(STATUS_NOT_VALID)))
                sqlCommand += " and  TRAVEL_VALIDATED <> 'Y' ";// pas d'index

            // filtre sur date depart
            if (departureDateFrom != null)
                sqlCommand += " and  TVLSTEP_DEPDATE >= ?";// index 3
            // The lower bound is inclusive and the upper bound exclusive. Because the join yields
            // one row per step, the date and place conditions must all hold on the same live step
            // for the travel to match.
            if (departureDateTo != null)
                sqlCommand += " and  TVLSTEP_DEPDATE < ? ";// index 4
            // filtre sur ville depart
            if (!MISStringUtils.isEmpty(departurePlace))
                sqlCommand += " and  upper(TVLSTEP_FROM ) = upper(?) ";// index 5
            // A chaque index, on peut faire correspondre une valeur
            sqlCommand += " order by 1";
            // Clauses were appended in the same order that values are bound below. A new filter
            // must be added to both sequences at the same position, or its values land on the
            // wrong placeholders.
            pst = connection.prepareStatement(sqlCommand);
            // Maintenant que sqlCommand est construite on travaille sur l'index
            // index 1 ----reqOrigin
            PstUtils.setString(pst, 1, reqOrigin);
            // Example: eventName ' conf ', no dates and departurePlace 'Paris' bind reqOrigin at
            // 1, 'CONF' at 2 and 'PARIS' at 3, because index only advances for filters whose
            // clause was appended.
            int index = 2;
            //index 2 --- eventname-----
            if (!MISStringUtils.isEmpty(eventName)) {
                // Trimmed and upper-cased here while the SQL applies upper() to both sides, so
                // case never matters. Spaces stored in the column itself are not trimmed, though.
                String value = eventName.trim().toUpperCase();
                PstUtils.setString(pst, index, value);
                index++;
            }
            // index 3------
            if (departureDateFrom != null) {
                PstUtils.setDate(pst, index, departureDateFrom);
                index++;
            }
            //index 4--------
            if (departureDateTo != null) {
                PstUtils.setDate(pst, index, departureDateTo);
                index++;
            }
            // index 5-----
            if (!MISStringUtils.isEmpty(departurePlace)) {
                String value = departurePlace.trim().toUpperCase();
                PstUtils.setString(pst, index, value);
                index++;
            }

            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // Same loop as the other finders; the ORDER BY 1 in the built SQL sorts the collected
            // numbers by TRAVEL_NO.
            if (rs.next()) {
                do {
                    if (!rs.isAfterLast()) {
                        res.add(RsUtils.getLong(rs, "TRAVEL_NO"));
                    }
                } while (rs.next());
            }
            // The size is logged only at debug level, so the message string is built only when
            // debug output is on.
            if (LOG.isDebugEnabled())
                LOG.debug("Nb travels dans res = " + res.size());
            return res;

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

    }


}
