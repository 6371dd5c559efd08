/*
 * Stores beamline comments tied to operation shifts. Writes call stored procedures in
 * Esrf_Smisserver_Dao_Pkg, and reads join BEAMLINE_COMMENT with COMMENT_CALENDAR, then fold the
 * one-row-per-shift result back into one value object per comment. create and store run
 * checkAndCompleteData before they get a connection. Each method that touches the database opens
 * its own connection and closes it in a finally block. The single instance from getInstance keeps
 * no mutable state.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.CstUtils;
import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.OperationShiftCommentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class OperationShiftCommentDAO
{
	// logger
	private static final Logger LOG = Logger.getLogger(OperationShiftCommentDAO.class);
	
	// SQL STATEMENTS
	
	private static final String PK_SEQ = "SEQ_BLCOM_NO";
	
	// the first parameter returns the new primary key
	private static final String CREATE_STATEMENT = 
		"{?= call Esrf_Smisserver_Dao_Pkg.opShiftCommentDAO_create(?,?,?,?,?)}";
	private static final String REMOVE_STATEMENT = "{call Esrf_Smisserver_Dao_Pkg.opShiftCommentDAO_remove(?)}";
	private static final String REMOVE_ALL_STATEMENT = "{call Esrf_Smisserver_Dao_Pkg.opShiftCommentDAO_removeAll(?)}";
	private static final String STORE_STATEMENT = 
			"{call Esrf_Smisserver_Dao_Pkg.opShiftCommentDAO_store(?,?,?,?,?,?)}";
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT BLCOM_NO, BLCOM_INSTR_NO, BLCOM_COMMENT, BLCOM_EXP_PLACEHOLDER, " +
		"BLCOM_EXP_PLACEHOLDER_CATEG, COMCAL_BEAM_CAL_NO from BEAMLINE_COMMENT, COMMENT_CALENDAR where BLCOM_EFFACE is null " +
		"and BLCOM_NO = ? and BLCOM_NO = COMCAL_BLCOM_NO and COMCAL_EFFACE is null order by COMCAL_BEAM_CAL_NO";
	/**
	 * BEAMLINE_IN_CONDITION and OPSHIFT_IN_CONDITION are text tokens that PstUtils.setInCondition
	 * replaces with the pk lists before the statement is prepared, so this string cannot be
	 * prepared as it stands.
	 */
	private static final String FIND_BY_BEAMLINES_AND_OPSHIFT_STATEMENT =
		"SELECT BLCOM_NO, BLCOM_INSTR_NO, BLCOM_COMMENT, BLCOM_EXP_PLACEHOLDER, BLCOM_EXP_PLACEHOLDER_CATEG, COMCAL_BEAM_CAL_NO " +
		"from BEAMLINE_COMMENT, COMMENT_CALENDAR " +
		"where BLCOM_EFFACE is null and BLCOM_NO = COMCAL_BLCOM_NO and COMCAL_EFFACE is null and BLCOM_INSTR_NO in ( BEAMLINE_IN_CONDITION ) " +
		"and COMCAL_BEAM_CAL_NO in ( OPSHIFT_IN_CONDITION ) order by BLCOM_NO, COMCAL_BEAM_CAL_NO";
	
	// DAO Instance, implemented as Singleton
	private static OperationShiftCommentDAO instance = new OperationShiftCommentDAO();
	
	/**
	 * Avoid instantiation
	 */
	private OperationShiftCommentDAO()
	{
		// nothing to do
	}

	/**
	 * Get this instance of DAO
	 * @return	the single DAO instance
	 */
	public static OperationShiftCommentDAO getInstance()
	{
		return instance;
	}
	
	/**
	 * Create a new comment.
	 * 
	 * @return	the value object with its new primary key
	 */
	public OperationShiftCommentVO create( OperationShiftCommentVO vo ) throws SQLException, VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
		
		checkAndCompleteData( vo, true );
		
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			cst = connection.prepareCall( CREATE_STATEMENT );
			
			// The function's return value is registered as out parameter 1, so the procedure's
			// five inputs start at index 2, and the new pk is read back from index 1 after
			// execution.
			cst.registerOutParameter( 1, Types.BIGINT );
			CstUtils.setLong( cst, 2, vo.getBeamlinePk() );
			CstUtils.setString( cst, 3, vo.getComment() );
			// The Boolean placeholder flag is written as a string via changeTrue2Yes;
			// createOpShiftCommentVO turns it back with toBooleanObj when reading.
			CstUtils.setString( cst, 4, MISStringUtils.changeTrue2Yes( vo.getExpSessionPlaceHolder() ) );
			CstUtils.setString( cst, 5, vo.getExpSessionPlaceHolderCategory() );
			// All of the comment's operation shift pks go to the procedure as one string-array
			// parameter, so the comment and its calendar links are sent in a single call.
			CstUtils.setArrayAsStrArray( cst, 6, vo.getOperationShiftPks() );
			
			// An update count below one is taken to mean the procedure returned no key, and the
			// method throws before reading parameter 1.
			if ( cst.executeUpdate() < 1 )
			{
				throw new SQLException( "No new primary key has been returned" );
			}
			
			vo.setPk( CstUtils.getOutParamLong( cst, 1 ) );
		}
		finally
		{
			DAOUtils.closeConnection( cst, connection );
		}
		return vo;
	}

	/**
	 * Remove this comment.
	 */
	public void remove( Long pk ) throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			cst = connection.prepareCall( REMOVE_STATEMENT );
			CstUtils.setLong( cst, 1, pk );
			// The update count is not checked here, so this method itself raises nothing when the
			// pk matches no comment.
			cst.executeUpdate();
		}
		finally
		{
			DAOUtils.closeConnection( cst, connection );
		}
	}
	
	/**
	 * Remove all comments for the corresponding given OperationShiftPk.
	 */
	public void removeAll( Long opShiftPk ) throws SQLException
	{
		MISCheckUtils.assertParam( opShiftPk, "opShiftPk" );
		
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			cst = connection.prepareCall( REMOVE_ALL_STATEMENT );
			CstUtils.setLong( cst, 1, opShiftPk );
			cst.executeUpdate();
		}
		finally
		{
			DAOUtils.closeConnection( cst, connection );
		}
	}
	
	/**
	 * Effectively find by primary key.
	 * 
	 * @return	a value object or null; the operationShiftPks are setup with the beamline comment opshifts
	 */
	public OperationShiftCommentVO findByPk( Long pk ) throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );
			pst.setLong( 1, pk );
			ResultSet rs = pst.executeQuery(); 
			
			// No row means the pk is unknown, the comment has BLCOM_EFFACE set, or it has no
			// calendar link with COMCAL_EFFACE null, because the join needs all three.
			if ( ! rs.next() )
			{
				return null;
			}
			
			OperationShiftCommentVO vo = null;
			// Every row is the same comment joined to another calendar entry. The first row builds
			// the value object and each row adds its shift pk: rows (7,101) and (7,102) give one
			// object, pk 7, with shifts 101 and 102.
			while ( ! rs.isAfterLast() )
			{
				if ( vo == null )
				{
					vo = createOpShiftCommentVO( rs );
				}
				vo.addOperationShiftPk( RsUtils.getLong( rs, "COMCAL_BEAM_CAL_NO" ) );
				rs.next();
			}
			return vo;
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Find all comments related to given beamline and opshift pks.
	 * 
	 * @return an array of comments or null
	 */
	public OperationShiftCommentVO[] findByBeamlinesAndOpShifts( Long[] beamlinePks, Long[] opShiftPks ) throws SQLException
	{
		MISCheckUtils.assertParam( beamlinePks, "beamlinePks" );
		MISCheckUtils.assertParam( opShiftPks, "opShiftPks" );
		
		// nothing to do
		if ( beamlinePks.length == 0 || opShiftPks.length == 0 )
		{
			// An empty array on either side returns null rather than an empty array, and it also
			// keeps an empty IN list from reaching the database.
			return null;
		}
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			// build query string and set pks
			
			String sqlStatement = PstUtils.setInCondition( FIND_BY_BEAMLINES_AND_OPSHIFT_STATEMENT, beamlinePks, "BEAMLINE_IN_CONDITION", false );
			// The second token is replaced in the text that already has the beamline list, so both
			// lists end up in one statement.
			sqlStatement = PstUtils.setInCondition( sqlStatement, opShiftPks, "OPSHIFT_IN_CONDITION", false );
			
			if ( LOG.isDebugEnabled() )
			{
				LOG.debug( "findByBeamlinesAndOpShifts: sqlStatement=" + sqlStatement );
			}
			
			pst = connection.prepareStatement( sqlStatement );
			ResultSet rs = pst.executeQuery(); 
			
			if ( ! rs.next() )
			{
				// Like the early return above, an empty result gives null, so callers must test
				// for null rather than for length zero.
				return null;
			}
			
			// 1. groups each comment into one comment containing the different opshift pks
			// 2. save new comment in a linked map to keep the insertion ordering 
			// 3. keeps track of created comments to find them by their primary key
			OperationShiftCommentVO vo = null;
			LinkedHashMap comments = new LinkedHashMap();
			// Rows are grouped by BLCOM_NO in a LinkedHashMap, so order follows first appearance.
			// Rows (5,10), (5,11), (9,10) give two objects, 5 with shifts 10 and 11, then 9 with
			// shift 10.
			while ( ! rs.isAfterLast() )
			{
				Long pk = RsUtils.getLong( rs, "BLCOM_NO" );
				vo = (OperationShiftCommentVO) comments.get( pk );
				
				if ( vo == null )
				{
					vo = createOpShiftCommentVO( rs );
					comments.put( pk, vo );
				}
				vo.addOperationShiftPk( RsUtils.getLong( rs, "COMCAL_BEAM_CAL_NO" ) );
				rs.next();
			}
			
			// return objects in the same order as inserted (order of the query result)
			OperationShiftCommentVO[] tmpArray = new OperationShiftCommentVO[ comments.size() ];
			// Because the array is sized to the map, toArray fills it and returns that same array.
			return (OperationShiftCommentVO[]) comments.values().toArray( tmpArray );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Reads only the comment columns of the current row. It neither moves the cursor nor sets
	 * shift pks; each caller adds those row by row.
	 */
	private OperationShiftCommentVO createOpShiftCommentVO( ResultSet rs ) throws SQLException
	{
		// build value object
		OperationShiftCommentVO vo = new OperationShiftCommentVO();
		vo.setPk( RsUtils.getLong( rs, "BLCOM_NO" ) );
		vo.setBeamlinePk( RsUtils.getLong( rs, "BLCOM_INSTR_NO" ) );
		vo.setComment( RsUtils.getString( rs, "BLCOM_COMMENT" ) );
		vo.setExpSessionPlaceHolder( MISStringUtils.toBooleanObj( RsUtils.getString( rs, "BLCOM_EXP_PLACEHOLDER" ) ) );
		vo.setExpSessionPlaceHolderCategory( RsUtils.getString( rs, "BLCOM_EXP_PLACEHOLDER_CATEG" ) );
		return vo;
	}
	
	/**
	 * Store the given VO in DB
	 */
	public void store( OperationShiftCommentVO vo ) throws SQLException, VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
		
		checkAndCompleteData( vo, false );
		
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			cst = connection.prepareCall( STORE_STATEMENT );
			// The pk comes first here, and the other five parameters follow the same order as
			// create's parameters 2 to 6.
			CstUtils.setLong( cst, 1, vo.getPk() );
			CstUtils.setLong( cst, 2, vo.getBeamlinePk() );
			CstUtils.setString( cst, 3, vo.getComment() );
			CstUtils.setString( cst, 4, MISStringUtils.changeTrue2Yes( vo.getExpSessionPlaceHolder() ) );
			CstUtils.setString( cst, 5, vo.getExpSessionPlaceHolderCategory() );
			CstUtils.setArrayAsStrArray( cst, 6, vo.getOperationShiftPks() );
			cst.executeUpdate();
		}
		finally
		{
			DAOUtils.closeConnection( cst, connection );
		}
	}
	
	/**
	 * Check values if needed, and complete the value object
	 */
	public void checkAndCompleteData( OperationShiftCommentVO vo, boolean create ) throws VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
		
		// The create flag is passed through to the value object's own checks. A
		// VOValidateException thrown here stops create or store before any connection is opened.
		vo.checkValues( create );
	}	
}
