package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.InhouseExpCategoryVO;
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

public class InhouseExpCategoryDAO
{
	// logger
	private static final Logger LOG = Logger.getLogger(InhouseExpCategoryDAO.class);
	
	// SQL STATEMENTS
	
	private static final String PK_SEQ = "SAFETY.SEQ_LOCCATEGORY_NO";
	
	/**
	 * Prefix of the per-category counter sequence name: SEQ_LOCMES_CATEG_CPT_<categoryCode>.
	 */
	private static final String CATEGORY_COUNTER_SEQ_PREFIX = "SEQ_LOCMES_CATEG_CPT_";
	
	/**
	 * Used to get a unique increased counter.<br>
	 * We need to append the category code and end this statement.<br>
	 */
	private static final String INCREASE_COUNTER_STATEMENT_PART1 = "select " + CATEGORY_COUNTER_SEQ_PREFIX;
	private static final String INCREASE_COUNTER_STATEMENT_PART2 = ".nextval from dual";
	
	private static final String CREATE_STATEMENT =
		"INSERT INTO SAFETY.LOCCATEGORY ( " +
		"LOCCATEGORY_NO, " +
		"LOCCATEGORY_CODE, " +
		"UCR, " +
		"DCR, " +
		"UDM, " +
		"DDM " +
		") VALUES ( " +
		"?,?,?,sysdate,?,sysdate " +
		")";
	/**
	 * There is no obsolete filter, so removing an already obsolete category still matches its row
	 * and raises no error. Only an unknown pk throws.
	 */
	private static final String REMOVE_STATEMENT = "UPDATE SAFETY.LOCCATEGORY SET LOCCATEGORY_OBSOLETE = 'Y' WHERE LOCCATEGORY_NO = ?";
	/**
	 * This also matches obsolete rows, so store can rename a category that load and findByPK no
	 * longer return.
	 */
	private static final String STORE_STATEMENT = "UPDATE SAFETY.LOCCATEGORY SET LOCCATEGORY_CODE = ?, UDM = ?, DDM = sysdate where LOCCATEGORY_NO = ?";
	/**
	 * Obsolete rows are filtered out, so load returns null for them just as it does for an unknown
	 * pk.
	 */
	private static final String LOAD_STATEMENT = 
		"SELECT " +
		"LOCCATEGORY_NO, " +
		"LOCCATEGORY_CODE " +
		"from SAFETY.LOCCATEGORY where LOCCATEGORY_NO = ? and LOCCATEGORY_OBSOLETE is null";
	
	private static final String FIND_BY_PK_STATEMENT = "SELECT LOCCATEGORY_NO from SAFETY.LOCCATEGORY where LOCCATEGORY_NO = ? and LOCCATEGORY_OBSOLETE is null";
	private static final String FIND_ALSO_OBSOLETE_BY_PK_STATEMENT = "SELECT LOCCATEGORY_NO from SAFETY.LOCCATEGORY where LOCCATEGORY_NO = ?";
	/**
	 * The match is case-insensitive. If several live rows share a code, only the first row
	 * returned is used.
	 */
	private static final String FIND_BY_CODE_STATEMENT = "SELECT LOCCATEGORY_NO from SAFETY.LOCCATEGORY where upper(LOCCATEGORY_CODE) = upper(?) and LOCCATEGORY_OBSOLETE is null";
	/**
	 * The bound value switches the obsolete filter. "ALL" (any case) returns every row, and any
	 * other value returns only rows whose LOCCATEGORY_OBSOLETE is null.
	 */
	private static final String FIND_ALL_STATEMENT = "SELECT LOCCATEGORY_NO from SAFETY.LOCCATEGORY where (upper(?) = 'ALL' or LOCCATEGORY_OBSOLETE is null) order by LOCCATEGORY_CODE";
	
	// DAO Instance, implemented as Singleton
	private static InhouseExpCategoryDAO instance = new InhouseExpCategoryDAO();
	
	/**
	 * Avoid instantiation
	 */
	private InhouseExpCategoryDAO()
	{
		// nothing to do
	}

	/**
	 * Get this instance of DAO
	 * @return	the single DAO instance
	 */
	public static InhouseExpCategoryDAO getInstance()
	{
		return instance;
	}
	
	/**
	 * Create a new category.
	 */
	public InhouseExpCategoryVO create( InhouseExpCategoryVO vo ) throws SQLException, VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
	
		// Validation runs before a connection is taken, so an invalid vo uses no connection and no
		// sequence value.
		checkAndCompleteData( vo, true );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		Long newPk = null;
		
		try
		{
			// The pk is drawn from PK_SEQ on the same connection and set on the vo before the
			// insert, so the returned vo carries it.
			newPk = DAOUtils.getNextSequenceValue( PK_SEQ, connection );
			vo.setPk( newPk );
			
			pst = connection.prepareStatement( CREATE_STATEMENT );
			
			PstUtils.setLong( pst, 1, vo.getPk() );
			PstUtils.setString( pst, 2, vo.getCode() );
			// UCR and UDM both record the application name, while DCR and DDM take the database
			// clock through sysdate.
			PstUtils.setString( pst, 3, MISApplicationProperties.getInstance().getProperty( "app.name" ) );
			PstUtils.setString( pst, 4, MISApplicationProperties.getInstance().getProperty( "app.name" ) );
			
			if ( pst.executeUpdate() < 1 )
			{
				throw new SQLException( "No rows have been updated" );
			}
		}
		finally
		{
			// Runs in finally so the statement and connection are released when a step throws as
			// well.
			DAOUtils.closeConnection( pst, connection );
		}
		return vo;
	}

	/**
	 * Remove this category (mark it as OBSOLETE).
	 */
	public void remove( Long pk ) throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( REMOVE_STATEMENT );
			PstUtils.setLong( pst, 1, pk );
			
			if ( pst.executeUpdate() < 1 )
			{
				throw new SQLException( "No rows have been marked deleted" );
			}
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Effectively find by primary key.
	 * This method doesn't return Obsolete Categories.
	 * 
	 * @return	a Long or null
	 */
	public Long findByPK( Long pk ) throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery(); 
			
			if ( ! rs.next() )
			{
				return null;
			}
			return RsUtils.getLong( rs, "LOCCATEGORY_NO" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Effectively find by primary key.
	 * This method return a category (Obsolete too).
	 * 
	 * @return	a Long or null
	 */
	public Long findAlsoObsoleteByPK( Long pk ) throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( FIND_ALSO_OBSOLETE_BY_PK_STATEMENT );
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery(); 
			
			if ( ! rs.next() )
			{
				return null;
			}
			return RsUtils.getLong( rs, "LOCCATEGORY_NO" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Find by category code
	 *
	 * @return	a Long or null if not found.
	 */
	public Long findByCode( String code ) throws SQLException
	{
		MISCheckUtils.assertParam( code, "code" );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( FIND_BY_CODE_STATEMENT );
			PstUtils.setString( pst, 1, code );
			ResultSet rs = pst.executeQuery(); 
			
			if ( ! rs.next() )
			{
				return null;
			}
			return RsUtils.getLong( rs, "LOCCATEGORY_NO" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Find all available categories.
	 * Note : the code(s) are order by the category code in ascending order.
	 * 
	 * @param	includeObsoletes true to include obsolete categories, false to exclude them
	 * @return	a collection of primary keys (as objects) Collection<Long>
	 */
	public Collection findAll( boolean includeObsoletes ) throws SQLException
	{
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( FIND_ALL_STATEMENT );
			PstUtils.setString( pst, 1, includeObsoletes ? "ALL" : "NO" );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			
			// This first next() is needed because isAfterLast() is false on an empty result, which
			// would make the loop below read a row that does not exist.
			if ( ! rs.next() )
			{
				return res;
			}
			
			// Each pass reads the current row and then advances. The loop ends once the cursor is
			// past the last row.
			while ( ! rs.isAfterLast() )
			{
				res.add( RsUtils.getLong( rs, "LOCCATEGORY_NO" ) );
				rs.next();
			}
			return res;
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Effectively load a category from db
	 * 
	 * @param	pk the primary key
	 * @return	the value object or null
	 */
	public InhouseExpCategoryVO load( Long pk ) throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		InhouseExpCategoryVO vo = null;
		
		try
		{
			pst = connection.prepareStatement( LOAD_STATEMENT );
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			
			if ( ! rs.next() )
			{
				// pk not found
				return null;
			}
			vo = new InhouseExpCategoryVO();
			vo.setPk( RsUtils.getLong( rs, "LOCCATEGORY_NO" ) );
			vo.setCode( RsUtils.getString( rs, "LOCCATEGORY_CODE" ) );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
		return vo;
	}
	
	/**
	 * Store the given VO in DB
	 */
	public void store( InhouseExpCategoryVO vo ) throws SQLException, VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
		
		checkAndCompleteData( vo, false );
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			pst = connection.prepareStatement( STORE_STATEMENT );
			
			PstUtils.setString( pst, 1, vo.getCode() );
			PstUtils.setString( pst, 2, MISApplicationProperties.getInstance().getProperty( "app.name" ) );
			PstUtils.setLong( pst, 3, vo.getPk() );
			
			int updateCount = pst.executeUpdate();
			
			if ( updateCount < 1 )
			{
				throw new SQLException( "No rows have been updated" );
			}
			
			if ( LOG.isDebugEnabled() )
			{
				LOG.debug( "store: updated " + updateCount + " rows" );
			}
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Get a counter to generate an IH (in-house experiment) pid.
	 * Increase the given category DB counter.
	 * 
	 * @param	categoryCode e.g. "PROT" or "IH-PROT"
	 * @return	a new available element number (should be appended to calculate the whole element number including category and user)
	 */
	public Integer increaseCounter( String categoryCode ) throws SQLException
	{
		MISCheckUtils.assertStringParam( categoryCode, "categoryCode" );
		categoryCode = categoryCode.trim();
		
		// remove IH-XXXX
		if ( categoryCode.toUpperCase().startsWith( "IH-".trim().toUpperCase() ) )
		{
			// Example: " ih-prot " is trimmed, matches the prefix case-insensitively and becomes
			// "PROT". A code without the prefix keeps its case, which Oracle ignores for unquoted
			// sequence names. An input of just "IH-" leaves an empty code, which the pattern below
			// accepts.
			categoryCode = categoryCode.toUpperCase().substring( "IH-".trim().length() );
		}
		
		// the code becomes part of a sequence name and cannot be bound as a parameter
		if ( ! categoryCode.matches( "[A-Za-z0-9_$#]*" ) )
		{
			throw new SQLException( "Invalid category code: " + categoryCode );
		}
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		
		try
		{
			// For "PROT" this runs "select SEQ_LOCMES_CATEG_CPT_PROT.nextval from dual", so a
			// matching sequence must exist for every category. nextval gives a distinct value on
			// every call, even across sessions.
			pst = connection.prepareStatement( INCREASE_COUNTER_STATEMENT_PART1 + categoryCode + INCREASE_COUNTER_STATEMENT_PART2 );
			ResultSet rs = pst.executeQuery(); 
			
			rs.next();
			
			// The sequence value is returned as an Integer, which the caller appends to build the
			// full element number.
			return RsUtils.getInt( rs, 1 );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	/**
	 * Check values if needed, and complete the value object
	 */
	public void checkAndCompleteData( InhouseExpCategoryVO vo, boolean create ) throws VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
		
		vo.checkValues( create );
	}	
}
