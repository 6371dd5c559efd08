package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalCommentTextVO;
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

/**
 * DAO used to access the Oracle database. Provides basic CRUD operations over the database.
 * This is a Singleton class; its only instance is obtained through getInstance().
 */
public class ProposalCommentTextDAO {
    /**
     * Standard log4j object for this class
     */
    private final static Logger LOG = Logger.getLogger(ProposalCommentTextDAO.class);

    /**
     * Code used for standard type comments
     */
    public static final String STANDARD_TYPE = "S";

    /**
     * Code used for particular type comments
     */
    public static final String PARTICULAR_TYPE = "P";

    /*
     * Many constants used for sql statements
     */
    private static final String PK_SEQ        = "SEQ_COM_NO";

    /**
     * Bind order is COM_NO, code, text, obsolete, creator, modifier, type, decision, accuse,
     * invitation. Both UCR and UDM get the app.name property, and DCR and DDM get the database
     * time.
     */
    private static final String CREATE_STATEMENT =
            "INSERT INTO COMMENTAIRE ( COM_NO, COM_CODE, COM_LIB1, COM_LIB2, COM_LIB3, COM_LIB4, "
            + "COM_OBSOLETE, UCR, DCR, UDM, DDM, COM_TYPE " 
            + ", COM_DECISION " 
            + ", COM_ACCUSE " 
            + ", COM_INVITATION " 
            + ") VALUES ( ?,?,?,null,null,null,?,?,sysdate,?,sysdate,? " 
            + ",?,?,?)";

    /**
     * Soft delete: the row stays, and it is still found by pk or code unless its code is 'PART'.
     */
    private static final String REMOVE_STATEMENT =
            "UPDATE COMMENTAIRE SET COM_OBSOLETE = 'Y' WHERE COM_NO = ?";

    private static final String STORE_STATEMENT  =
            "UPDATE COMMENTAIRE SET COM_CODE = ?, COM_LIB1 = ?, COM_LIB2 = null, COM_LIB3 = null, "
            + "COM_LIB4 = null, COM_OBSOLETE = ?, UDM = ?, DDM = sysdate, COM_TYPE = ?" 
            + ", COM_DECISION  = ? " 
            + ", COM_ACCUSE = ? " 
            + ", COM_INVITATION  = ? " 
            + "where COM_NO = ?";

    /**
     * Oracle's || treats a null part as an empty string, so rows written by create or store (LIB2
     * to LIB4 null) come back as COM_LIB1 alone. A row is hidden only when it is obsolete and its
     * code is 'PART' in any case. Obsolete rows with other codes are still loaded.
     */
    private static final String LOAD_STATEMENT  = "SELECT COM_NO, COM_CODE, COM_LIB1 || COM_LIB2 || COM_LIB3 || COM_LIB4 as COM_LIB, COM_OBSOLETE " 
            + ", COM_TYPE " 
            + ", COM_DECISION " 
            + ", COM_ACCUSE " 
            + ", COM_INVITATION from COMMENTAIRE where COM_NO = ? and "
            + "(COM_OBSOLETE is null or not upper(COM_CODE) = upper('PART'))";

    private static final String FIND_BY_PK_STATEMENT  = "SELECT COM_NO from COMMENTAIRE where COM_NO = ? and "
            + "(COM_OBSOLETE is null or not upper(COM_CODE) = upper('PART'))";

    private static final String FIND_BY_CODE_STATEMENT = "SELECT COM_NO from COMMENTAIRE where " 
            + "COM_CODE = ? and (COM_OBSOLETE is null or not upper(COM_CODE) = upper('PART'))";

    /**
     * 'PART' codes are always left out. Binding 'ALL' (any case) keeps obsolete rows, and any
     * other value limits the result to rows whose COM_OBSOLETE is null.
     */
    private static final String FIND_ALL_STANDARD_COMMENTS_STATEMENT = "SELECT COM_NO from COMMENTAIRE where " 
            + "not upper(COM_CODE) = upper('PART') "
            + "and (upper(?) = 'ALL' or COM_OBSOLETE is null)";

    /**
     * Same filter as the code search, plus COM_NO <> ? so that a row does not conflict with itself
     * when it is stored with its code unchanged.
     */
    private static final String FIND_BY_CODE_UNIQUE_STATEMENT = "SELECT COM_NO from COMMENTAIRE where " 
            + "COM_CODE = ? and (COM_OBSOLETE is null or not upper(COM_CODE) = upper('PART') " +
            " ) " 
            + "and COM_NO <> ?";

    /**
     * No filter, so obsolete rows and 'PART' rows are both returned.
     */
    private static final String FIND_ALL_COMMENTS_STATEMENT  = 
            "SELECT COM_NO from COMMENTAIRE ";

    /* Singleton design pattern */
    private static ProposalCommentTextDAO instance = new ProposalCommentTextDAO();

    /**
     * Private constructor
     */
    private ProposalCommentTextDAO() {
    }

    /**
     * @return The only instance of this class
     */
    public static ProposalCommentTextDAO getInstance() {
        // The instance is created eagerly and has no fields, so one object serves every caller.
        return instance;
    }

    /**
     * Creates a new instance of ProposalCommentTextVO
     *
     * @param vo          ProposalCommentTextVO to create
     *
     * @return            ProposalCommentTextVO with created values
     *
     * @throws VOValidateException On invalid fields in vo
     * @throws SQLException        On database errors
     */
    public ProposalCommentTextVO create(ProposalCommentTextVO vo)
                        throws SQLException, VOValidateException {

        MISCheckUtils.assertParam(vo, "vo");
        // Validation, including the database uniqueness query, runs before a sequence value is
        // drawn. An invalid vo therefore uses no key.
        checkAndCompleteData(vo, true, true);
        PreparedStatement pst     = null;
        // Each call takes its own connection from the named data source and releases it in the
        // finally block.
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long              newPk   = null;
        try {
            // The new key is set on vo before the insert, so vo keeps it even if the insert below
            // fails.
            newPk     = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);
            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setString(pst, 2, vo.getCode());
            // Only trimmed text is stored, and only in COM_LIB1. A null text throws a
            // NullPointerException here, after the key has been taken.
            PstUtils.setString(pst, 3, vo.getText().trim());
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));
            // A standard comment is written as STANDARD_TYPE and anything else as PARTICULAR_TYPE.
            PstUtils.setString(pst, 7, MISStringUtils.changeBool2String(new Boolean(vo.isStandardType()), STANDARD_TYPE, PARTICULAR_TYPE));
            PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(vo.getDecision()));
            PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(vo.getAccuse()));
            PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(vo.getInvitation()));
            int updateCount = pst.executeUpdate();
            // An insert that reports no row is treated as a database error.
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    /**
     * Marks an instance of ProposalCommentTextVO as deleted.
     *
     * @param pk          Primary key of ProposalCommentTextVO to remove
     *
     * @throws SQLException On database errors
     */
    public void remove(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            int updateCount = pst.executeUpdate();
            // A pk with no matching row is an error. Marking a row that is already obsolete still
            // counts as one updated row.
            if (updateCount < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds an instance of ProposalCommentTextVO given a primary key value. If no such instance
     * exists, null is returned
     *
     * @param  pk Primary key of ProposalCommentTextVO to find
     *
     * @return pk of instance of ProposalCommentTextVO found
     *
     * @throws SQLException On database errors
     */
    public Long findByPK(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            ResultSet rs = pst.executeQuery();
            // Only the first row is read. Since COM_NO is the key being matched, at most one is
            // expected.
            if (!rs.next()) {
                return null;
            } else {
                return RsUtils.getLong(rs, "COM_NO"); // attribute name in database schema
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds instances of ProposalCommentTextVO given a code value. If no such instance exists,
     * the collection is empty
     *
     * @param  code          Code of ProposalCommentTextVO to find
     *
     * @return Collection of pk Long objects of ProposalCommentTextVO found
     *
     * @throws SQLException On database errors
     */
    public Collection findByCode(String code) throws SQLException {
        MISCheckUtils.assertParam(code, "code");
        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
            PstUtils.setString(pst, 1, code);

            ResultSet  rs  = pst.executeQuery();
            Collection res = new ArrayList();
            // An empty result returns the empty list. Otherwise the cursor is already on the first
            // row, and each row is read before it advances.
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "COM_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds instances of all available ProposalCommentTextVO of standard type.
     *
     * @param  includeObsoletes  if true, instances marked as obsolete are included too
     *
     * @return Collection of pk Long objects of all available ProposalCommentTextVO
     *
     * @throws SQLException On database errors
     */
    public Collection findAllStandardComments(boolean includeObsoletes)
        throws SQLException {

        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_ALL_STANDARD_COMMENTS_STATEMENT);
            // false binds "NO", which the query treats like any value other than 'ALL'.
            PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");

            ResultSet  rs  = pst.executeQuery();
            Collection res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "COM_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds all comments in database
     *
     * @return Collection of pk primary keys of comments in database
     *
     * @throws SQLException On database errors
     */
    public Collection findAllComments() throws SQLException {

        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_ALL_COMMENTS_STATEMENT);

            ResultSet  rs  = pst.executeQuery();
            Collection res = new ArrayList();
            if (!rs.next()) {
                 return res;
             }
             while (!rs.isAfterLast()) {
                 res.add(RsUtils.getLong(rs, "COM_NO"));
                 rs.next();
             }
             return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds an instance of ProposalCommentTextVO given a primary key value. If no such instance exists,
     * null is returned.
     *
     * @param  pk    Primary key of ProposalCommentTextVO to find
     *
     * @return ProposalCommentTextVO instance found
     *
     * @throws SQLException On database errors
     */
    public ProposalCommentTextVO load(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ProposalCommentTextVO vo = null;
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                vo = new ProposalCommentTextVO();
                vo.setPk(RsUtils.getLong(rs, "COM_NO"));              // attribute name in database schema

                vo.setCode(RsUtils.getString(rs, "COM_CODE"));       // attribute name in database schema

                vo.setText(RsUtils.getString(rs, "COM_LIB"));        // attribute name in database schema

                vo.setAccuse(MISStringUtils.toBooleanObj(RsUtils.
                                                      getString(rs, "COM_ACCUSE")));
                                                                
                vo.setDecision(MISStringUtils.toBooleanObj(RsUtils.
                                                           getString(rs, "COM_DECISION")));
                vo.setInvitation(MISStringUtils.toBooleanObj(RsUtils.
                                                             getString(rs, "COM_INVITATION")));
                // The type is kept as the raw column string, not mapped back to a boolean as the
                // flags are.
                vo.setTypeComment(RsUtils.getString(rs,"COM_TYPE"));
                vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.
                                                    getString(rs, "COM_OBSOLETE")));

            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        // vo is null only when no row matched the pk and the 'PART' filter.
        return vo;
    }

    /**
     * Stores an instance of ProposalCommentTextVO.
     *
     * @param vo              ProposalCommentTextVO to store
     * @param checkUniqueness Indicates if the uniqueness of the code must be checked
     *
     * @throws VOValidateException On invalid fields in vo
     * @throws SQLException        On database errors
     */
    public void store(ProposalCommentTextVO vo, boolean checkUniqueness)
                             throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // Store passes create=false, and the uniqueness check is left to the caller's flag.
        checkAndCompleteData(vo, false, checkUniqueness);
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, vo.getText().trim());
            PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 4, MISApplicationProperties.getInstance()
                                                               .getProperty("app.name"));
            PstUtils.setString(pst, 5, MISStringUtils.changeBool2String(new Boolean(vo.isStandardType()), STANDARD_TYPE, PARTICULAR_TYPE));
            PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes(vo.getDecision()));
            PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes(vo.getAccuse()));
            PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(vo.getInvitation()));
            
            // The pk is bound last to match the WHERE clause. The update does not touch UCR or
            // DCR, so the creation audit values are kept.
            PstUtils.setLong(pst, 9, vo.getPk());

            int updateCount = pst.executeUpdate();
            // A pk that matches no row is reported as an error, not ignored.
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
     * Checks the values of vo and that there are no invalid values in it. For non obsolete
     * standard comments, also verifies there are no unique constraint violations on the code
     *
     * @param  vo              VO used to check data
     * @param  create          Indicates if a create operation is being carried out (false: store)
     * @param  checkUniqueness Indicates if the uniqueness of the code must be checked
     *
     * @throws VOValidateException When at least one field in vo is invalid
     */
    public void checkAndCompleteData(ProposalCommentTextVO vo, boolean create, boolean checkUniqueness)
               throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        vo.checkValues(create);
        // Obsolete or particular comments skip the uniqueness check altogether. checkValues above
        // has already run for them.
        if (MISBooleanUtils.booleanVal(vo.getObsolete()) || !vo.isStandardType()) {
            return;             // cannot check for problems on delete operations or if diff. from standard type
        }

        try {
            // Errors are collected first, and the exception is thrown only if at least one was
            // recorded.
            VOValidateException e = VOValidateException.getStdMsgException();
            if (checkUniqueness) {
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

    private boolean isUnique(ProposalCommentTextVO vo) throws SQLException {
        MISCheckUtils.assertStringParam(vo.getCode(), "code");
        PreparedStatement pst     = null;
        Connection        connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        // On create the pk is still null here, because checkAndCompleteData runs before the
        // sequence is read. 0 gives the COM_NO <> ? test a number to compare with.
        Long              pk      = (vo.getPk() == null) ? new Long(0) : vo.getPk();
        try {
            pst = connection.prepareStatement(FIND_BY_CODE_UNIQUE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setLong(pst, 2, pk);
            ResultSet rs = pst.executeQuery();
            // Any other row with the same code counts, obsolete ones included, unless that row is
            // obsolete with code 'PART'. Example: if row 12 has code X1 and COM_OBSOLETE 'Y', a
            // new standard comment coded X1 is rejected.
            if (rs.next()) { // the code already exists... not unique
                return false;
            }
            return true;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
}
