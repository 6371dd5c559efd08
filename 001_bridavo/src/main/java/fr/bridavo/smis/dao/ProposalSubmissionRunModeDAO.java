/*
 * Reads and updates entries of the PROPSBM_RUN_MODES table, each holding a comment and a display
 * order. Rows whose PROPSBM_RM_EFFACE column is set are hidden from every read. One shared
 * instance serves callers, and each method takes its own connection from jdbc/SMIS-DS and passes
 * it to closeConnection in a finally block. Keys come from findAll or findByPK, load turns a key
 * into a value object, and store writes the comment and order back after checkAndCompleteData.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ProposalSubmissionRunModeDAO {

    private static final Logger LOG = Logger.getLogger(ProposalSubmissionRunModeDAO.class);

    /**
     * Only comment and display order are writable. Unlike the reads, this has no PROPSBM_RM_EFFACE
     * filter, so it matches the row by number alone.
     */
    private static final String STORE_STATEMENT = "UPDATE PROPSBM_RUN_MODES  SET " +
             " PROPSBM_RM_COMMENT = ? , " +
             " PROPSBM_RM_DISPLAY_ORDER = ? " +
            " where PROPSBM_RM_NO = ?";
    /**
     * Rows with PROPSBM_RM_EFFACE set are treated as absent, so load returns null for them.
     */
    private static final String LOAD_STATEMENT = "SELECT PROPSBM_RM_NO,"+
                " PROPSBM_RM_COMMENT ," +
                " PROPSBM_RM_DISPLAY_ORDER " +
            " from PROPSBM_RUN_MODES where PROPSBM_RM_NO = ? and PROPSBM_RM_EFFACE is null";

     private static final String FIND_BY_PK_STATEMENT = "SELECT PROPSBM_RM_NO from PROPSBM_RUN_MODES " +
             " where PROPSBM_RM_NO = ? and PROPSBM_RM_EFFACE is null";
     /**
      * Ordered by display order, so findAll yields keys in the order they are meant to be shown.
      */
     private static final String FIND_ALL_STATEMENT = "SELECT PROPSBM_RM_NO from PROPSBM_RUN_MODES" +
             " where PROPSBM_RM_EFFACE is null order by PROPSBM_RM_DISPLAY_ORDER";
    /**
     * Built eagerly when the class loads, and the private constructor keeps it the only instance.
     */
    private static ProposalSubmissionRunModeDAO instance = new ProposalSubmissionRunModeDAO();
    
    private ProposalSubmissionRunModeDAO(){
    }
        
    public static ProposalSubmissionRunModeDAO getInstance(){
        return ProposalSubmissionRunModeDAO.instance;            
    }

    public Long findByPK(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            // Null both when the key does not exist and when its row has PROPSBM_RM_EFFACE set.
            if (!rs.next()){
                return null;
            }
            return RsUtils.getLong(rs, "PROPSBM_RM_NO");
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    public Collection findAll() throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(FIND_ALL_STATEMENT);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // No visible rows gives an empty list, not null.
            if (!rs.next()){
                return res;
            }
            // The cursor already sits on the first row. Each pass adds the current key and then
            // advances, ending once next() moves past the last row, so the list keeps the
            // display-order sequence.
            while (!rs.isAfterLast()){
                res.add(RsUtils.getLong(rs, "PROPSBM_RM_NO"));
                rs.next();
            }
            return res;
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    public ProposalSubmissionRunModeVO load(Long pk) throws SQLException{
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ProposalSubmissionRunModeVO vo = null;
        try{
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            // A missing or hidden key returns null. Otherwise the three selected columns are
            // mapped onto a new object.
            if (!rs.next()){
                return null;
            }
            vo = new ProposalSubmissionRunModeVO();
            vo.setPk(RsUtils.getLong(rs, "PROPSBM_RM_NO"));
            vo.setComment(RsUtils.getString(rs, "PROPSBM_RM_COMMENT"));
            vo.setDisplayOrder(RsUtils.getInt(rs, "PROPSBM_RM_DISPLAY_ORDER"));
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    public void store(ProposalSubmissionRunModeVO vo) throws SQLException, VOValidateException {
        // Passing false requires an existing key, because the WHERE clause matches on it.
        checkAndCompleteData(vo, false);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(STORE_STATEMENT);
            // Bind order mirrors STORE_STATEMENT: comment, display order, then the key for the
            // WHERE clause.
            PstUtils.setString(pst, 1, vo.getComment());
            PstUtils.setInt(pst, 2, vo.getDisplayOrder());
            PstUtils.setLong(pst, 3, vo.getPk());
            int updateCount = pst.executeUpdate();
            // Zero rows means no entry has this key, and it is raised as an SQLException.
            if (updateCount <1){
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) LOG.debug("store: updated "+updateCount+" rows");
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * With create true the key must be null, and with create false it must be set. A violation
     * throws IllegalArgumentException before the object's checkValues runs. Within this class only
     * store calls it, always with false.
     */
    public void checkAndCompleteData(ProposalSubmissionRunModeVO vo, boolean create) throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        if (create){
            if (vo.getPk() !=null) throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
         }
         else{
             if (vo.getPk() == null) throw new IllegalArgumentException("Primary key is not set for update!");
         }
         vo.checkValues(create);
    }
}
