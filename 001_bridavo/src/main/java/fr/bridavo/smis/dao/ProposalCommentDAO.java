/*
 * Persists links between a proposal and a comment text in the PROPOSCOM table, each link with a
 * rank, through one shared instance. Every public method takes its own connection from the
 * jdbc/SMIS-DS data source, binds parameters by position to one of the SQL constants, and closes
 * the statement and connection in a finally block. Rows are never physically deleted: remove sets
 * PROPOSCOM_EFFACE to 'Y', and the load and find queries skip those rows. Both create and store
 * first pass the value object through checkAndCompleteData, which on create may fill a missing
 * rank before the write.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalCommentVO;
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

public class ProposalCommentDAO
{

    private final static Logger LOG = Logger.getLogger( ProposalCommentDAO.class );

    /**
     * Sequence that DAOUtils.getNextSequenceValue reads in create to get each new PROPOSCOM_NO.
     */
    private final static String PK_SEQ = "SEQ_PROPOSCOM_NO";

    /**
     * Inserts through a SELECT so that the category code, category counter and comment code are
     * copied from the matching PROPOSAL and COMMENTAIRE rows. If either key has no match, the
     * SELECT yields nothing and zero rows are inserted. The parameters are UCR and UDM, then the
     * PK, proposal, rank and comment text.
     */
    private final static String CREATE_STATEMENT = 
        "INSERT INTO PROPOSCOM ( proposcom_no, proposcom_propos_no, proposcom_rang, proposcom_com_no, "+
        "proposcom_categ_code, proposcom_categ_cpt, proposcom_com_code, "+
        "UCR, DCR, UDM, DDM ) "+
        "SELECT proposcom_no, proposcom_propos_no, proposcom_rang, proposcom_com_no, "+
        "propos_categ_code AS proposcom_categ_code, propos_categ_cpt AS proposcom_categ_cpt, com_code AS proposcom_com_code, "+
        "? AS UCR, SYSDATE AS DCR, ? AS UDM, SYSDATE AS DDM "+
        "FROM COMMENTAIRE, PROPOSAL, "+
        "( SELECT ? AS PROPOSCOM_NO, "+
        "? AS PROPOSCOM_PROPOS_NO, "+
        "? AS PROPOSCOM_RANG, "+
        "? AS PROPOSCOM_COM_NO FROM dual ) "+
        "WHERE com_no = proposcom_com_no "+
        "AND propos_no = proposcom_propos_no";

    /**
     * Soft delete. It does not test PROPOSCOM_EFFACE, so marking an already removed row again
     * still counts one updated row.
     */
    private final static String REMOVE_STATEMENT = 
        "UPDATE PROPOSCOM SET PROPOSCOM_EFFACE = 'Y' WHERE PROPOSCOM_NO = ?";

    /**
     * Parameters are UDM, proposal, rank and comment text, then the PK, comment text and proposal
     * in the outer WHERE, which updates nothing if the proposal or comment text is missing. The
     * category and comment code are looked up again from PROPOSAL and COMMENTAIRE, so they follow
     * a change of proposal or comment text.
     */
    private final static String STORE_STATEMENT = 
        "UPDATE PROPOSCOM SET "+
        "( proposcom_propos_no, proposcom_rang, proposcom_com_no, "+
        "proposcom_categ_code, proposcom_categ_cpt, proposcom_com_code, "+
        "UDM, DDM ) = ( SELECT "+
        "proposcom_propos_no, proposcom_rang, proposcom_com_no, "+
        "propos_categ_code AS proposcom_categ_code, propos_categ_cpt AS proposcom_categ_cpt, com_code AS proposcom_com_code, "+
        "? AS UDM, SYSDATE AS DDM FROM "+
        "COMMENTAIRE, PROPOSAL, ( SELECT ? AS PROPOSCOM_PROPOS_NO, ? AS PROPOSCOM_RANG, ? AS PROPOSCOM_COM_NO "+
        "FROM dual ) WHERE com_no = proposcom_com_no AND propos_no = proposcom_propos_no ) "+
        "WHERE proposcom_no = ? AND EXISTS ( SELECT 1 FROM COMMENTAIRE, PROPOSAL "+
        "WHERE com_no = ? AND propos_no = ? )";
        
	/**
	 * Reads only live rows, so a soft-deleted PK loads as null.
	 */
	private final static String LOAD_STATEMENT = 
		"SELECT proposcom_no, proposcom_propos_no, "+
        "proposcom_rang, proposcom_com_no from PROPOSCOM where PROPOSCOM_NO = ? and PROPOSCOM_EFFACE is null";

    private final static String FIND_BY_PK_STATEMENT = 
        "SELECT PROPOSCOM_NO from PROPOSCOM where PROPOSCOM_NO = ? and PROPOSCOM_EFFACE is null";

    /**
     * Returns only live PKs, sorted by ascending rank.
     */
    private final static String FIND_BY_PROPOSAL_STATEMENT = 
        "SELECT PROPOSCOM_NO from PROPOSCOM where PROPOSCOM_PROPOS_NO = ? and PROPOSCOM_EFFACE is null order by proposcom_rang asc";

    /**
     * Despite the name, this gives the highest live rank rather than a count. For example, live
     * ranks 2 and 3 give 3, and nvl turns a proposal with no live rows into 0.
     */
    private final static String SELECT_NUMBER_OF_COMMENTS_FOR_PROPOSAL = 
        "SELECT nvl(max(proposcom_rang), 0) FROM PROPOSCOM where PROPOSCOM_PROPOS_NO = ? and PROPOSCOM_EFFACE is null";


    /**
     * Created eagerly and returned by getInstance. The DAO keeps no per-call data in fields, so
     * all callers can share it.
     */
    private static ProposalCommentDAO instance = new ProposalCommentDAO();



    private ProposalCommentDAO()
    {
    }



    public static ProposalCommentDAO getInstance( )
    {
        return instance;
    }



    public ProposalCommentVO create( ProposalCommentVO vo ) 
        throws SQLException, VOValidateException
    {
        // Validation and rank completion run before this method opens its connection, so a
        // VOValidateException leaves PROPOSCOM untouched.
        checkAndCompleteData( vo, true );

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        Long newPk = null; 
        // The PK is set on the caller's VO before the insert runs, so after a failed insert the VO
        // still carries the consumed sequence value.
        try
        {
            // get next PK from sequence
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);

            // set PK on VO
            vo.setPk( newPk );

            // create SELECT statement for setting NON-PK values for insert
            pst = connection.prepareStatement( CREATE_STATEMENT );

            // The bind order follows CREATE_STATEMENT: app.name goes into UCR and then UDM,
            // followed by the four values of the inner dual SELECT.
            int i = 1;
            PstUtils.setString( pst, i ++, MISApplicationProperties.getInstance().getProperty("app.name") );
            PstUtils.setString( pst, i ++, MISApplicationProperties.getInstance().getProperty("app.name") );
            PstUtils.setLong( pst, i ++, vo.getPk() );
            PstUtils.setLong( pst, i ++, vo.getProposalPk() );
            PstUtils.setInt( pst, i ++, vo.getOrder() );
            PstUtils.setLong( pst, i ++, vo.getCommentTextPk() );

            int rowsInserted = pst.executeUpdate();
            // Zero rows here means the proposal or the comment text does not exist, because the
            // INSERT ... SELECT joins on both.
            if( rowsInserted < 1 )
            {
                throw new SQLException( "No rows have been updated" );
            }
        }
        finally
        {
            DAOUtils.closeConnection( pst, connection );
        }

        return vo;
    }



    public void remove( Long pk ) throws SQLException
    {
        MISCheckUtils.assertParam( pk, "pk" );

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try 
        {
            pst =  connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            int rowsInserted = pst.executeUpdate();
            // Zero rows means no PROPOSCOM row has this PK at all, whether live or already
            // removed.
            if( rowsInserted < 1 )
            {
                throw new SQLException( "No rows have been marked deleted" );
            }
        }
        finally
        {
            DAOUtils.closeConnection( pst, connection );
        }
    }



	public Long findByPK( Long pk ) throws SQLException 
    {
        MISCheckUtils.assertParam( pk, "pk" );

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try 
		{
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			
			ResultSet rs = pst.executeQuery();

			// Absent and soft-deleted PKs both give null, so this works as an existence test that
			// returns the PK itself when it succeeds.
			if( !rs.next() )
			{
				return null;
			}

			return RsUtils.getLong( rs, "PROPOSCOM_NO" );
        }
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
    }



	public Collection findByProposal( Long proposalPk ) throws SQLException 
    {
        MISCheckUtils.assertParam( proposalPk, "proposalPk" );

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try 
		{
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			
			ResultSet rs = pst.executeQuery();

            // Collects Long PKs in ascending rank. The result is never null, only empty.
            Collection res = new ArrayList();

			// The first next positions on the first row. The loop then reads and advances until
			// isAfterLast, so an empty result returns the empty list here.
			if( !rs.next() )
			{
				return res;
			}

			// loop over resultset and fill collection
			while( !rs.isAfterLast() )
			{
                res.add( RsUtils.getLong( rs, "PROPOSCOM_NO" ) );
                rs.next();
            }

            return res;

        }
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
    }



	public ProposalCommentVO load( Long pk ) throws SQLException 
    {
        MISCheckUtils.assertParam( pk, "pk" );

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		ProposalCommentVO vo = null;

		try 
		{
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			
			ResultSet rs = pst.executeQuery();

			// A missing or soft-deleted row gives null rather than an exception.
			if( !rs.next() )
			{
				return null;
			}

			// initialize VO and set values
             vo = new ProposalCommentVO();

			// Only the four stored keys are read. The copied category and comment code columns are
			// not mapped into the VO.
			vo.setPk(RsUtils.getLong(rs, "PROPOSCOM_NO"));
			vo.setProposalPk(RsUtils.getLong(rs, "proposcom_propos_no"));
			vo.setOrder(RsUtils.getInt(rs, "proposcom_rang"));
			vo.setCommentTextPk(RsUtils.getLong(rs, "proposcom_com_no"));
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}

		return vo;
    }



    public void store( ProposalCommentVO vo ) throws SQLException, VOValidateException
    {
        // With create set to false, no rank is filled in, so store writes whatever order the
        // caller set.
        checkAndCompleteData( vo, false );

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try
        {
            pst = connection.prepareStatement(STORE_STATEMENT);

            // Seven parameters in the order listed on STORE_STATEMENT. The proposal and comment
            // text PKs are each bound twice: once for the SET subquery and once for the EXISTS
            // check.
            int i = 1;
            PstUtils.setString( pst, i ++, MISApplicationProperties.getInstance().getProperty("app.name") );
            PstUtils.setLong( pst, i ++, vo.getProposalPk() );
            PstUtils.setInt( pst, i ++, vo.getOrder() );
            PstUtils.setLong( pst, i ++, vo.getCommentTextPk() );
            PstUtils.setLong( pst, i ++, vo.getPk() );
            PstUtils.setLong( pst, i ++, vo.getCommentTextPk() );
            PstUtils.setLong( pst, i ++, vo.getProposalPk() );

            // The WHERE has no PROPOSCOM_EFFACE filter, so a soft-deleted row is updated too. Zero
            // rows means the PK, the proposal or the comment text does not exist.
            int updateCount = pst.executeUpdate();

            if( updateCount < 1 )
            {
				throw new SQLException( "No rows have been updated" );
            }

	        if( LOG.isDebugEnabled() )
            {
		        LOG.debug( "store: updated " + updateCount + " rows" );
	        }
        }
        finally
        {
            DAOUtils.closeConnection( pst, connection );
        }
    }



    public int selectNumberOfCommentsForProposal( Long proposalPk ) throws SQLException
    {
        MISCheckUtils.assertParam( proposalPk, "proposalPk" );

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try 
        {
            pst = connection.prepareStatement(SELECT_NUMBER_OF_COMMENTS_FOR_PROPOSAL);
            PstUtils.setLong( pst, 1, proposalPk );
			
            ResultSet rs = pst.executeQuery();

            if( !rs.next() )
            {
                // max always returns one row, so -1 appears only if the driver returns none.
                return -1;
            }

            // The single column is read by index because the nvl(max(...)) expression has no
            // alias.
            return RsUtils.getInt( rs, 1 );
        }
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
    }



    /**
     * Shared by create and store. The create flag is forwarded to checkValues and also decides
     * whether a missing order is filled.
     */
    public void checkAndCompleteData(ProposalCommentVO vo, boolean create) throws VOValidateException 
	{
    	// check on parameter null
		MISCheckUtils.assertParam( vo, "vo" );

		// check on required fields
		vo.checkValues( create );

        // on create without an order, place the comment after the existing ones
        if( create && vo.getOrder() == null )
        {
            try
            {
                // This query runs on its own connection, before and apart from the insert.
                // It gives the highest live rank, so with live ranks 1 and 5 the new order is 6.
                int numOfComments = selectNumberOfCommentsForProposal( vo.getProposalPk() );
                // Appends after the last live comment.
                vo.setOrder( new Integer( numOfComments + 1 ) );
            }
            catch ( SQLException e )
            {
                // The exception is only logged. The order stays null and create still goes on to
                // the insert.
                LOG.error( "checkAndCompleteData: could not get number of already existing comments for proposal in DB with " +
                    "proposalPk=" + vo.getProposalPk().toString() + " => ignoring error", e );
            }
        }
	}

}
