/*
 * Reads and writes rows of the PROPOSALPUBLICATION table, where each row links a proposal
 * submission number to a publication number under its own PROPPUB_NO key. One shared instance
 * serves all callers. Every method takes its own connection from the jdbc/SMIS-DS source and hands
 * it to closeConnection in a finally block, so separate calls never share a transaction. create
 * and store both run checkAndCompleteData first, and its create flag decides whether the key must
 * be absent or present.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ProposalPublicationDAO {

    private static final Logger LOG = Logger.getLogger(ProposalPublicationDAO.class);

    /**
     * Sequence that create draws new PROPPUB_NO values from, so callers never supply the table key
     * themselves.
     */
    private static final String PK_SEQ = "PROPPUB_SEQ";
    /**
     * DCR is filled by the database clock, so only three parameters are bound, in column order:
     * submission, publication, then key.
     */
    private static final String CREATE_STATEMENT = "INSERT INTO PROPOSALPUBLICATION ( PROPPUB_PROPSBM_NO, PROPPUB_PUB_NO, PROPPUB_NO, DCR  )" +
            "VALUES (?, ?, ?, sysdate)";
    private static final String REMOVE_STATEMENT = "DELETE PROPOSALPUBLICATION " +
            " WHERE PROPPUB_NO = ?";
    /**
     * The key is bound last because it sits in the WHERE clause, and DDM records the database time
     * of each update.
     */
    private static final String STORE_STATEMENT = "" +
            "UPDATE PROPOSALPUBLICATION SET PROPPUB_PROPSBM_NO = ?, PROPPUB_PUB_NO = ?, " +
             "DDM = sysdate where PROPPUB_NO = ?";
    private static final String LOAD_STATEMENT = "SELECT " +
            " PROPPUB_PROPSBM_NO, PROPPUB_PUB_NO, PROPPUB_NO " +
            "  from PROPOSALPUBLICATION where PROPPUB_NO = ?";
    /**
     * Selects only the key, so findByPK works as an existence check.
     */
    private static final String FIND_BY_PK_STATEMENT = "SELECT PROPPUB_NO " +
            " from PROPOSALPUBLICATION where PROPPUB_NO = ?";
    private static final String FIND_BY_PROPOSAL_PK_STATEMENT = "SELECT PROPPUB_NO" +
            " from PROPOSALPUBLICATION where PROPPUB_PROPSBM_NO = ?";
    private static final String FIND_BY_PUBLICATION_AND_PROPOSALPK_STATEMENT = "SELECT PROPPUB_NO" +
            " from PROPOSALPUBLICATION where PROPPUB_PUB_NO = ? and PROPPUB_PROPSBM_NO = ?";

    /**
     * Built eagerly when the class loads, and the private constructor below keeps it the only
     * instance.
     */
    private static ProposalPublicationDAO instance = new ProposalPublicationDAO();
    
    private ProposalPublicationDAO(){
    }
        
    public static ProposalPublicationDAO getInstance(){
        return ProposalPublicationDAO.instance;            
    }

    public ProposalPublicationVO create(ProposalPublicationVO vo) throws SQLException, VOValidateException {
        checkAndCompleteData(vo, true);
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try{
            // The key is drawn on the same connection that runs the insert and copied into vo
            // before binding, so the caller's object carries the new PROPPUB_NO on return.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);
            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setUniqueId(pst, 1, vo.getProposalSubmissionPk());
            PstUtils.setUniqueId(pst, 2, vo.getPublicationPk());
            PstUtils.setUniqueId(pst, 3, vo.getPk());
            // An insert that touches zero rows is raised as a failure instead of returning vo as
            // if it were saved.
            if (pst.executeUpdate() <1){
                throw new SQLException("No rows have been updated");
            }
        }finally{
            // Reached on both success and failure, so the connection taken above is passed to
            // closeConnection on every path.
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    public void remove(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            // Zero deleted rows means no row had this key, and that is raised as an SQLException,
            // so removing the same key twice fails the second time.
            if (pst.executeUpdate() <1){
                throw new SQLException("No rows have been marked deleted");
            }
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    public Long findByPublicationAndProposalPK(Long publicationPk, Long proposalPK) throws SQLException {
        MISCheckUtils.assertParam(publicationPk, "publicationPk");
        MISCheckUtils.assertParam(proposalPK, "proposalPK");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(FIND_BY_PUBLICATION_AND_PROPOSALPK_STATEMENT);
            // Parameters bind in the order of the WHERE clause, publication first and then
            // proposal submission.
            PstUtils.setLong(pst, 1, publicationPk);
            PstUtils.setLong(pst, 2, proposalPK);
            ResultSet rs = pst.executeQuery();
            // No match yields null; if several rows match, only the first row's key is returned.
            if (!rs.next()){
                return null;
            }
            return RsUtils.getLong(rs, "PROPPUB_NO");
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    public Long findByPK(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            // Returns the same key that was passed in when the row exists, and null otherwise.
            if (!rs.next()){
                return null;
            }
            return RsUtils.getLong(rs, "PROPPUB_NO");
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    public Collection findByProposalPK(Long proposalPk) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(FIND_BY_PROPOSAL_PK_STATEMENT);
            PstUtils.setLong(pst, 1, proposalPk);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // An empty result gives an empty list, not null.
            if (!rs.next()){
                return res;
            }
            // The first next() above already placed the cursor on row one, so the loop adds and
            // then advances. With two rows it adds row one, moves, adds row two, moves past the
            // end and stops. There is no ORDER BY, so list order is whatever the database returns.
            while (!rs.isAfterLast()){
                res.add(RsUtils.getLong(rs, "PROPPUB_NO"));
                rs.next();
            }
            return res;
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    public ProposalPublicationVO load(Long pk) throws SQLException{
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ProposalPublicationVO vo = null;
        try{
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            // A missing key returns null rather than throwing.
            if (!rs.next()){
                return null;
            }
            vo = new ProposalPublicationVO();
            vo.setPk(RsUtils.getLong(rs, "PROPPUB_NO"));
            vo.setProposalSubmissionPk(RsUtils.getLong(rs, "PROPPUB_PROPSBM_NO"));
            vo.setPublicationPk(RsUtils.getLong(rs, "PROPPUB_PUB_NO"));
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    public void store(ProposalPublicationVO vo) throws SQLException, VOValidateException {
        // Passing false requires vo to already hold its key, since the update matches on it.
        checkAndCompleteData(vo, false);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try{
            pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setUniqueId(pst, 1, vo.getProposalSubmissionPk());
            PstUtils.setUniqueId(pst, 2, vo.getPublicationPk());
            PstUtils.setUniqueId(pst, 3, vo.getPk());
            int updateCount = pst.executeUpdate();
            // Zero updated rows means no row has this key, and it is raised rather than ignored.
            if (updateCount <1){
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) LOG.debug("store: updated "+updateCount+" rows");
        }finally{
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Shared guard for create and store. With create true the key must be null, because create
     * assigns it from PROPPUB_SEQ. With create false it must be set, because the update targets
     * it. Either violation throws IllegalArgumentException before the value object's own
     * checkValues runs.
     */
    public void checkAndCompleteData(ProposalPublicationVO vo, boolean create) throws VOValidateException {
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
