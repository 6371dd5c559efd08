/*
 * Reads and writes generic groups in the GRGEN table and their laboratory links in GRGENLAB
 * through the "jdbc/SMIS-DS" data source. Each data-access method opens its own connection, runs
 * one prepared statement and closes both in a finally block, so calls share no connection or
 * transaction. Removal is soft: it sets an EFFACE column to 'Y', and the GRGEN queries keep only
 * rows where that column is null. Finders return primary keys only, and load turns one key into a
 * value object. create and store first pass the object through checkAndCompleteData, which
 * validates it and, for non-obsolete groups, checks code uniqueness through isUnique.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.GenericGroupVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class GenericGroupDAO {
    private final static Logger LOG = Logger.getLogger(GenericGroupDAO.class);

    /**
     * Sequence read by create to obtain the new GRGEN_NO before the insert runs.
     */
    private final static String PK_SEQ                                 = "SEQ_GRGEN_NO";

    /**
     * Creator (UCR) and modifier (UDM) both receive the application name, while both dates come
     * from the database clock through sysdate rather than from Java.
     */
    private final static String CREATE_STATEMENT                       = "INSERT INTO GRGEN ( GRGEN_NO, GRGEN_CODE, GRGEN_LIB, GRGEN_OBSOLETE, UCR, DCR, UDM, DDM ) "
                                                                             + "VALUES ( ?,?,?,?,?,sysdate,?,sysdate )";

    /**
     * Soft delete: the row stays in place, and the queries below drop it because they require
     * GRGEN_EFFACE to be null.
     */
    private final static String REMOVE_STATEMENT                       = "UPDATE GRGEN SET GRGEN_EFFACE = 'Y' WHERE GRGEN_NO = ?";

    private final static String STORE_STATEMENT                        = "UPDATE GRGEN SET GRGEN_CODE = ?, GRGEN_LIB = ?, GRGEN_OBSOLETE = ?, UDM = ?, DDM  = sysdate where GRGEN_NO = ?";

    private final static String LOAD_STATEMENT                         = "SELECT GRGEN_NO, GRGEN_CODE, GRGEN_LIB, GRGEN_OBSOLETE from GRGEN where GRGEN_NO = ? and GRGEN_EFFACE is null";

    /**
     * An insert driven by a select: a row is inserted only when the group is neither obsolete nor
     * deleted and the laboratory is neither obsolete nor deleted. Otherwise the select yields
     * nothing, zero rows are inserted and addLaboratory throws. No existing link is checked, so
     * adding the same pair twice creates two link rows.
     */
    private final static String ADD_LABORATORY_STATEMENT               = "INSERT into GRGENLAB ( GRGENLAB_NO, GRGENLAB_GRGEN_NO, GRGENLAB_LABO_NO, UCR, DCR ) "
                                                                             + "select SEQ_GRGENLAB_NO.nextval, GRGEN_NO, LABO_NO, ?, sysdate "
                                                                             + "from GRGEN, LABORATOIRE "
                                                                             + "where GRGEN_NO = ? and GRGEN_OBSOLETE is null and GRGEN_EFFACE is null "
                                                                             + "and LABO_NO = ? and LABO_EFFACE is null and LABO_OBSOLETE is null";

    /**
     * There is no EFFACE filter, so the update also counts links that are already flagged, and
     * removing the same pair twice still reports a row.
     */
    private final static String REMOVE_LABORATORY_STATEMENT            = "UPDATE GRGENLAB set GRGENLAB_EFFACE = 'Y' "
                                                                             + "where GRGENLAB_GRGEN_NO = ? and GRGENLAB_LABO_NO = ?";

    private final static String REMOVE_ALL_LABORATORIES_STATEMENT      = "UPDATE GRGENLAB set GRGENLAB_EFFACE = 'Y' "
                                                                             + "where GRGENLAB_GRGEN_NO = ?";

    private final static String FIND_BY_PK_STATEMENT                   = "SELECT GRGEN_NO from GRGEN where GRGEN_NO = ? and GRGEN_EFFACE is null";

    private final static String FIND_BY_LABORATORY_STATEMENT           = "SELECT GRGEN_NO from GRGEN, GRGENLAB where GRGENLAB_EFFACE is null "
                                                                             + "and GRGENLAB_LABO_NO = ? and GRGENLAB_GRGEN_NO = GRGEN_NO and GRGEN_EFFACE is null and GRGEN_OBSOLETE is null";

    /**
     * The bound value acts as a switch: 'ALL', in any case, disables the obsolete filter, and any
     * other value keeps only non-obsolete groups. Rows are sorted by trimmed, upper-cased code.
     */
    private final static String FIND_ALL_STATEMENT                     = "SELECT GRGEN_NO from GRGEN "
                                                                             + "where GRGEN_EFFACE is null and (upper(?) = 'ALL' or GRGEN_OBSOLETE is null) "
                                                                             + "order by upper(trim(GRGEN_CODE))";

    /**
     * The last parameter excludes the group's own key, so a group being stored does not clash with
     * its own code.
     */
    private final static String FIND_ALL_BY_CODE_UNIQUE_STATEMENT      = "SELECT GRGEN_NO from GRGEN "
                                                                             + "where upper(GRGEN_CODE) = upper( ? ) and GRGEN_EFFACE is null "
                                                                             + " and (upper(?) = 'ALL' or GRGEN_OBSOLETE is null) and GRGEN_NO <> ?";

    private final static String FIND_BY_CODE_STATEMENT                 = "SELECT GRGEN_NO from GRGEN "
                                                                             + "where upper(GRGEN_CODE) = upper( ? ) and GRGEN_EFFACE is null "
                                                                             + " and (upper(?) = 'ALL' or GRGEN_OBSOLETE is null)";

    /**
     * Created eagerly when the class loads. The class has no instance fields, so the shared
     * instance keeps no state between calls.
     */
    private static GenericGroupDAO      instance = new GenericGroupDAO();

    private GenericGroupDAO() {
    }

    public static GenericGroupDAO getInstance() {
        return instance;
    }

    /**
     * Always checks uniqueness on creation. The key is taken from the sequence and set on the
     * object before the insert, so the object already carries it if the insert then fails. Returns
     * the same object it was given.
     */
    public GenericGroupVO create(final GenericGroupVO vo) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        checkAndCompleteData(vo, true, true);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;

        try {
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);

            vo.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setString(pst, 2, vo.getCode());
            PstUtils.setString(pst, 3, vo.getDescription());
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));

            // A VALUES insert adds exactly one row or raises an error, so this check is a guard
            // that turns a zero count into an exception.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    /**
     * Throws when no GRGEN row has this key. Because the update has no EFFACE filter, removing a
     * group that is already removed still succeeds. Links in GRGENLAB are left untouched;
     * removeAllLaboratories handles them separately.
     */
    public void remove(final Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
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
     * Works as an existence check: it returns the key itself when a non-deleted row exists,
     * obsolete or not, and null otherwise.
     */
    public Long findByPK(final Long pk, final boolean withObsolete) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            
            ResultSet rs = pst.executeQuery();

            if (!rs.next()) {
                return null;
            } else {
                return RsUtils.getLong(rs, "GRGEN_NO");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Returns a raw list of Long keys for non-deleted, non-obsolete groups that have a live link
     * to the laboratory. The list is empty when nothing matches. Duplicate link rows produce
     * duplicate keys because of the join.
     */
    public Collection findByLaboratory(final Long laboratoryPk) throws SQLException {
        MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_BY_LABORATORY_STATEMENT);
            PstUtils.setLong(pst, 1, laboratoryPk);
            
            ResultSet rs = pst.executeQuery();

            Collection res = new ArrayList();

            if (!rs.next()) {
                return res;
            } else {
                // The first rs.next() has already moved to row one, so each pass reads the current
                // row and then advances; the loop ends once the cursor is past the last row.
                while (!rs.isAfterLast()) {
                    res.add(RsUtils.getLong(rs, "GRGEN_NO"));
                    rs.next();
                }
                
                return res;
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Keys come back in the statement's code order, for example "ab" before "B" because the codes
     * are compared upper-cased.
     */
    public Collection findAll(final boolean includeObsoletes) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_ALL_STATEMENT);
            PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");

            ResultSet rs = pst.executeQuery();

            Collection res = new ArrayList();

            if (!rs.next()) {
                return res;
            } else {
                while (!rs.isAfterLast()) {
                    res.add(RsUtils.getLong(rs, "GRGEN_NO"));
                    rs.next();
                }
                return res;
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Matches the code case-insensitively. The statement has no ORDER BY, so if several
     * non-deleted groups share the code, the first row the database returns wins. Returns null
     * when none match.
     */
    public Long findByCode(final String code, final boolean includeObsoletes) throws SQLException {
        MISCheckUtils.assertParam(code, "code");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
            PstUtils.setString(pst, 1, code);
            PstUtils.setString(pst, 2, includeObsoletes ? "ALL" : "NO");

            ResultSet rs = pst.executeQuery();

            if (!rs.next()) {
                return null;
            } else {
                return RsUtils.getLong(rs, "GRGEN_NO");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Returns null when the key is unknown or soft-deleted. Obsolete groups still load, with their
     * flag converted to a Boolean through toBooleanObj.
     */
    public GenericGroupVO load(final Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        GenericGroupVO vo = null;

        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                vo = new GenericGroupVO();
                vo.setPk(RsUtils.getLong(rs, "GRGEN_NO"));
                vo.setCode(RsUtils.getString(rs, "GRGEN_CODE"));
                vo.setDescription(RsUtils.getString(rs, "GRGEN_LIB"));
                vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "GRGEN_OBSOLETE")));
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    /**
     * Validates in update mode (create=false), and the uniqueness check runs only when the caller
     * asks for it. Only the modifier and modification date are refreshed; the creator columns stay
     * as they were. Throws when the key matches no row.
     */
    public void store(final GenericGroupVO vo, final boolean checkUniqueness) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        checkAndCompleteData(vo, false, checkUniqueness);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, vo.getDescription());
            PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 4, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setLong(pst, 5, vo.getPk());

            int updateCount = pst.executeUpdate();

            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("store: updated " + updateCount + " rows");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Both keys are required. A failed precondition in the statement (an obsolete or deleted group
     * or laboratory, or an unknown key) surfaces as the "No rows have been inserted" exception.
     */
    public void addLaboratory(final Long genericGroupPk, final Long laboratoryPk) throws SQLException {
        MISCheckUtils.assertParam(genericGroupPk, "genericGroupPk");

        MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(ADD_LABORATORY_STATEMENT);
            PstUtils.setString(pst, 1, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setLong(pst, 2, genericGroupPk);
            PstUtils.setLong(pst, 3, laboratoryPk);

            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been inserted");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Throws when the pair has no link row at all, whether flagged or not.
     */
    public void removeLaboratory(final Long genericGroupPk, final Long laboratoryPk) throws SQLException {
        MISCheckUtils.assertParam(genericGroupPk, "genericGroupPk");

        MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(REMOVE_LABORATORY_STATEMENT);
            PstUtils.setLong(pst, 1, genericGroupPk);
            PstUtils.setLong(pst, 2, laboratoryPk);
            
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been deleted");
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * The update count is not checked, so a group with no links is accepted without error.
     */
    public void removeAllLaboratories(final Long genericGroupPk) throws SQLException {
        MISCheckUtils.assertParam(genericGroupPk, "genericGroupPk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(REMOVE_ALL_LABORATORIES_STATEMENT);
            PstUtils.setLong(pst, 1, genericGroupPk);
            pst.executeUpdate();

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Runs vo.checkValues(create) first. Obsolete groups then return early and skip the uniqueness
     * check, so an obsolete group may share a code with another group.
     */
    public void checkAndCompleteData(final GenericGroupVO vo, final boolean create, final boolean checkUniqueness) throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        vo.checkValues(create);

        if (MISBooleanUtils.booleanVal(vo.getObsolete())) {
            return;
        }

        try {
            VOValidateException e = VOValidateException.getStdMsgException();
            if (checkUniqueness) {
                // The uniqueness result is passed to testForError for the "code" property with the
                // "vo.errors.notunique" message key. The exception is thrown below only if it then
                // holds error properties.
                e.testForError(isUnique(vo), "code", "vo.errors.notunique");
            }

            if (e.hasErrorProperties()) {
                throw e;
            }
        } catch (SQLException e) {
            LOG.error("checkAndCompleteData: could not complete data check", e);
            throw new VOValidateException("Could not check data consistency: " + e.getMessage());
        }
    }

    // True when no other non-deleted group, obsolete or not, has the same code (case-insensitive)
    private boolean isUnique(final GenericGroupVO vo) throws SQLException {
        // Requires a code, since the query compares it case-insensitively against every
        // non-deleted group.
        MISCheckUtils.assertStringParam(vo.getCode(), "code");

        boolean includeObsoletes = true;

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        // A new group has no key yet, so 0 is bound instead. In SQL, a comparison with null is
        // never true, so binding null would make "GRGEN_NO <> ?" exclude every row and any code
        // would look unique. For example, creating "abc" while a live group has "ABC" finds that
        // row and reports a clash.
        Long pk = vo.getPk() == null ? new Long(0) : vo.getPk();

        try {
            pst = connection.prepareStatement(FIND_ALL_BY_CODE_UNIQUE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, includeObsoletes ? "ALL" : "NO");
            PstUtils.setLong(pst, 3, pk);

            ResultSet rs = pst.executeQuery();
            // Any returned row is a different group with the same code, so one row is enough to
            // decide.
            if (rs.next()) {
                return false;
            } else {
                return true;
            }

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

    }
}
