/*
 * Stores proposal gradings (a mark, a comment, and the keys of the proposal and the reviewer) in
 * the PROPOSGRAD table. Each public operation gets its own connection from the "jdbc/SMIS-DS" data
 * source, runs one prepared statement, and closes the statement and connection in a finally block,
 * so calls share no connection or transaction. Deletion is logical: remove sets PROPOSGRAD_EFFACE
 * to 'Y' and leaves the row in place, and the finders and load skip rows flagged that way. Before
 * any SQL runs, create and store validate the value object through checkAndCompleteData, and
 * create writes the sequence-generated key back into that object.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ProposalGradingDAO {
    
    private static final Logger LOG = Logger.getLogger(ProposalGradingDAO.class);
    
    /**
     * Database sequence that create reads to get each new PROPOSGRAD_NO.
     */
    private static final String PK_SEQ = "SEQ_PROPOSGRAD_NO";
    
    /**
     * Binds seven placeholders. Both date columns take the database clock (sysdate), and the
     * creator and modifier columns both receive the "app.name" property.
     */
    private static final String CREATE_STATEMENT = 
        "INSERT INTO PROPOSGRAD ( "
        + "PROPOSGRAD_NO, "
        + "PROPOSGRAD_PROPOS_NO, "
        + "PROPOSGRAD_MARK, "
        + "PROPOSGRAD_SC_MAT, "
        + "PROPOSGRAD_COMMENT, "
        + "UCR, "
        + "DCR, "
        + "UDM, "
        + "DDM "
        + ") " 
        + "VALUES ( ?,?,?,?,?,?,sysdate,?,sysdate )";
    
    /**
     * Has no filter on PROPOSGRAD_EFFACE, so removing a row that is already flagged updates it
     * again and succeeds.
     */
    private static final String REMOVE_STATEMENT = 
            "UPDATE PROPOSGRAD SET PROPOSGRAD_EFFACE = 'Y' WHERE PROPOSGRAD_NO = ?";
    
    private static final String STORE_STATEMENT = 
            "UPDATE PROPOSGRAD SET "
            + "PROPOSGRAD_PROPOS_NO = ?, "
            + "PROPOSGRAD_MARK = ?, "
            + "PROPOSGRAD_SC_MAT = ?, "
            + "PROPOSGRAD_COMMENT = ?, "
            + "UDM = ?, "
            + "DDM = sysdate "
            + "where PROPOSGRAD_NO = ?";
    
    /**
     * Hides a row only when PROPOSGRAD_EFFACE is null. The proposal finders below test
     * nvl(...,'N') <> 'Y' instead, so a row holding 'N' is listed by them but not returned by load
     * or findByPK.
     */
    private static final String LOAD_STATEMENT = 
            "SELECT PROPOSGRAD_NO, PROPOSGRAD_PROPOS_NO, PROPOSGRAD_MARK, PROPOSGRAD_SC_MAT, "
            + "PROPOSGRAD_COMMENT from PROPOSGRAD where PROPOSGRAD_NO = ? and PROPOSGRAD_EFFACE is null";
    
    private static final String FIND_BY_PK_STATEMENT = 
            "SELECT PROPOSGRAD_NO from PROPOSGRAD where PROPOSGRAD_NO = ? and PROPOSGRAD_EFFACE is null";
    
    private static final String FIND_BY_PROPOSAL_STATEMENT = 
            "SELECT PROPOSGRAD_NO from PROPOSGRAD where nvl(PROPOSGRAD_EFFACE, 'N') <> 'Y' and PROPOSGRAD_PROPOS_NO = ?";
    
    private static final String FIND_BY_PROPOSAL_AND_REVIEWER_STATEMENT = 
            "SELECT PROPOSGRAD_NO from PROPOSGRAD where nvl(PROPOSGRAD_EFFACE, 'N') <> 'Y' and PROPOSGRAD_PROPOS_NO = ? and PROPOSGRAD_SC_MAT = ?";
    
    /**
     * Built eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object.
     */
    private static ProposalGradingDAO instance = new ProposalGradingDAO();
    
    private ProposalGradingDAO() {
        // NOP
    }
    
    public static ProposalGradingDAO getInstance() {
        return instance;
    }

    /**
     * Validates in creation mode, then takes the next sequence value and sets it on vo before the
     * insert. If the insert then fails, vo keeps that key even though no row exists. On success it
     * returns the same object it was given, now carrying its key.
     */
    public ProposalGradingVO create(ProposalGradingVO vo) 
            throws SQLException, VOValidateException {
        // check input values
        checkAndCompleteData(vo, true);
        // now try to create record
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try {
            // The sequence is read on the same connection that then runs the insert.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);
            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setLong(pst, 2, vo.getProposalPk());
            PstUtils.setFloat(pst, 3, vo.getMark());
            PstUtils.setLong(pst, 4, vo.getReviewerPk());
            PstUtils.setString(pst, 5, vo.getComment());            
            PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 7, MISApplicationProperties.getInstance().getProperty("app.name"));
            final int iStat = pst.executeUpdate();
            // A count of zero is turned into an SQLException, so callers never get a vo without a
            // stored row.
            if (iStat < 1) {
                throw new SQLException("No rows have been updated");
            }
            return vo;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Throws SQLException when no row has this key.
     */
    public void remove(Long pk) 
            throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            final int iStat = pst.executeUpdate();
            if (iStat < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    /**
     * Acts as an existence check. It returns the same key when a row exists and is not flagged,
     * and null when there is none.
     */
    public Long findByPK(Long pk) 
            throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            final ResultSet rs = pst.executeQuery();
            if (! rs.next()) {
                return null;
            }
            return RsUtils.getLong(rs, "PROPOSGRAD_NO");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Find all gradings for a given proposal
     * @param proposalPk
     * @return the primary keys of the gradings found
     * @throws SQLException
     */
    public Collection findByProposal(Long proposalPk) 
            throws SQLException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
            PstUtils.setLong(pst, 1, proposalPk);
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            // The first next() moves the cursor onto the first row. If there are no rows, the
            // result is an empty list, never null.
            if (! rs.next()) {
                return res;
            }
            // Each pass adds the current row and then advances. After the last row, next() leaves
            // the cursor after the end and isAfterLast ends the loop, so each key is added exactly
            // once.
            while (! rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "PROPOSGRAD_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    /**
     * Returns only the first matching key when several live rows have the same proposal and
     * reviewer, and null when none match.
     */
    public Long findByProposalAndReviwer(Long proposalPk, Long reviwerPk) 
        throws SQLException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        MISCheckUtils.assertParam(reviwerPk, "reviwerPk");
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_PROPOSAL_AND_REVIEWER_STATEMENT);
            PstUtils.setLong(pst, 1, proposalPk);
            PstUtils.setLong(pst, 2, reviwerPk);
            
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            if (! rs.next()) {
                return null;
            }
            return RsUtils.getLong(rs, "PROPOSGRAD_NO");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Returns null when the key is missing or the row is flagged as deleted. Otherwise it copies
     * the five selected columns into a new value object.
     */
    public ProposalGradingVO load(Long pk) 
            throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ProposalGradingVO vo = null;
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            final ResultSet rs = pst.executeQuery();
            if (! rs.next()) {
                return null;
            }
            vo = new ProposalGradingVO();
            vo.setPk(RsUtils.getLong(rs, "PROPOSGRAD_NO"));
            vo.setProposalPk(RsUtils.getLong(rs, "PROPOSGRAD_PROPOS_NO"));
            vo.setMark(RsUtils.getFloat(rs, "PROPOSGRAD_MARK"));
            vo.setReviewerPk(RsUtils.getLong(rs, "PROPOSGRAD_SC_MAT"));
            vo.setComment(RsUtils.getString(rs, "PROPOSGRAD_COMMENT"));
            return vo;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Validates in update mode and overwrites every business column of the row with this key. It
     * sets the modifier to "app.name" and the modification date to sysdate. The WHERE clause
     * ignores PROPOSGRAD_EFFACE, so a logically deleted row can still be updated. Throws
     * SQLException if the key matches nothing.
     */
    public void store(ProposalGradingVO vo) 
            throws SQLException, VOValidateException {
        checkAndCompleteData(vo, false);
        PreparedStatement pst = null;
        Connection connection = 
            DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getProposalPk());
            PstUtils.setFloat(pst, 2, vo.getMark());
            PstUtils.setLong(pst, 3, vo.getReviewerPk());
            PstUtils.setString(pst, 4, vo.getComment());            
            PstUtils.setString(pst, 5, 
                    MISApplicationProperties.getInstance().getProperty("app.name"));
            // where
            PstUtils.setLong(pst, 6, vo.getPk());
            final int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
            // The level check means the message string is built only when debug logging is on.
            if (LOG.isDebugEnabled()) {
                LOG.debug("store: updated " + updateCount + " rows");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    /**
     * Passes vo to MISCheckUtils.assertParam, then has the object validate itself through
     * checkValues. The flag tells it whether the check is for an insert (true) or an update
     * (false). The method is public, so callers can validate without writing to the database.
     */
    public void checkAndCompleteData(ProposalGradingVO vo, boolean create) throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        vo.checkValues(create);
    }

}
