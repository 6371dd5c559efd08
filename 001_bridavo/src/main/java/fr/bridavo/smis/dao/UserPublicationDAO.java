/*
 * Creates, updates, deletes and reads USERPUBLICATION rows, each linking a proposer
 * (USERPUB_SC_MAT) to a publication (USERPUB_PUB_NO) under its own number USERPUB_NO, through one
 * shared instance. create and store first call checkAndCompleteData, which demands a null pk for a
 * create and a set pk for an update before the VO checks its own values. create takes the new
 * number from the USERPUB_SEQ sequence; the find methods return numbers only, and load turns one
 * row into a UserPublicationVO. Every method opens its own jdbc/SMIS-DS connection and closes it
 * with the statement in a finally block.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.UserPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class UserPublicationDAO
{
	private static final Logger LOG = Logger.getLogger( UserPublicationDAO.class );


	/* SQL Statements */
	private static final String PK_SEQ = "USERPUB_SEQ";
	/**
	 * The database stamps DCR with sysdate; the three placeholders are, in order, proposer,
	 * publication and the new number.
	 */
	private static final String CREATE_STATEMENT = 
		"INSERT INTO USERPUBLICATION " +
		"( USERPUB_SC_MAT, USERPUB_PUB_NO, USERPUB_NO,  DCR  )" +
		"VALUES (?, ?, ?, sysdate)" ;
	/**
	 * Deletes the row outright rather than flagging it.
	 */
	private static final String REMOVE_STATEMENT = 
		"DELETE USERPUBLICATION " +
		" WHERE USERPUB_NO = ?";
	/**
	 * DDM is stamped with sysdate on each update, and the third placeholder is the WHERE key.
	 */
	private static final String STORE_STATEMENT =
		"UPDATE USERPUBLICATION " +
		"SET USERPUB_SC_MAT = ?, USERPUB_PUB_NO = ?, DDM = sysdate " +
		"where USERPUB_NO = ?";
	private static final String LOAD_STATEMENT =
		"SELECT  USERPUB_NO, USERPUB_SC_MAT, USERPUB_PUB_NO   " +
		"from USERPUBLICATION " +
		"where USERPUB_NO = ?";
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT USERPUB_NO " +
		"from USERPUBLICATION " +
		"\twhere USERPUB_NO = ?";
	private static final String FIND_BY_SCIENTIST_PK_STATEMENT =
		"SELECT USERPUB_NO " +
		"from USERPUBLICATION " +
		"\twhere USERPUB_SC_MAT = ?";
	
	private static UserPublicationDAO instance = new UserPublicationDAO();


	private UserPublicationDAO()
	{
	}
	public static UserPublicationDAO getInstance()
	{
		return instance;
	}


	public UserPublicationVO create( UserPublicationVO vo )
			throws SQLException, VOValidateException
	{
		// Check data
		checkAndCompleteData( vo, true );

		// Execute statement
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		Long newPk = null;
		try
		{
			// The sequence is read on the same connection as the insert, and the number goes into
			// the caller's VO before the insert runs; if the insert then throws, the VO keeps that
			// number, so a retry with the same VO fails the create check until its pk is set back
			// to null.
			newPk = DAOUtils.getNextSequenceValue( PK_SEQ, connection );
				vo.setPk( newPk );

			// Main table
			pst = connection.prepareStatement( CREATE_STATEMENT );
			
			// Values
			PstUtils.setUniqueId( pst, 1, vo.getProposerPk() );
			PstUtils.setUniqueId( pst, 2, vo.getPublicationPk() );
				PstUtils.setUniqueId( pst, 3, vo.getPk() );

			// Do it
			int count = pst.executeUpdate();
			// An insert that reports zero rows becomes an SQLException, so a returned VO means one
			// row was written.
			if ( count < 1 )
				throw new SQLException( "No rows have been updated" );

		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}

		// Returns the same VO that was passed in, now carrying its new pk.
		return vo;
	}


	public void remove( Long pk )
			throws SQLException 
	{
		MISCheckUtils.assertParam( pk, "pk" );
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try
		{
			pst = connection.prepareStatement( REMOVE_STATEMENT );
			
			PstUtils.setLong( pst, 1, pk );
			
			int count = pst.executeUpdate();
			// A pk with no matching row deletes nothing and makes the method throw, so removing
			// the same link twice does not pass unnoticed.
			if ( count < 1 )
				throw new SQLException( "No rows have been marked deleted" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}

	}


	public Long findByPK( Long pk )
		throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try
		{
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );

			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			// No EFFACE or other filter applies here: any row with this number counts, and null
			// means none exists.
			if ( !rs.next() )
				return null;

			return RsUtils.getLong( rs, "USERPUB_NO" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}
	
	
	public Collection findByScientistPK( Long scientistPk )
		throws SQLException
	{
		MISCheckUtils.assertParam( scientistPk, "scientistPk" );
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try
		{
			pst = connection.prepareStatement( FIND_BY_SCIENTIST_PK_STATEMENT );

			PstUtils.setLong( pst, 1, scientistPk );
			ResultSet rs = pst.executeQuery();
			
			Collection res = new ArrayList();
			// An empty result gives an empty list; otherwise the cursor walk adds one Long per
			// link whose proposer is this scientist.
			if ( !rs.next() )
				return res;

			while ( !rs.isAfterLast() )
			{
				res.add( RsUtils.getLong( rs, "USERPUB_NO" ) );
				rs.next();
			}
			return res;
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}


	public UserPublicationVO load( Long pk )
			throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );	
		UserPublicationVO vo = null;
		
		try
		{
			pst = connection.prepareStatement( LOAD_STATEMENT );
	
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			if ( !rs.next() )
				return null;
			
			vo = new UserPublicationVO();
			vo.setPk( RsUtils.getLong( rs, "USERPUB_NO" ) );
			// The proposer comes from USERPUB_SC_MAT, the same column findByScientistPK filters
			// on.
			vo.setProposerPk( RsUtils.getLong( rs, "USERPUB_SC_MAT" ) );
			vo.setPublicationPk( RsUtils.getLong( rs, "USERPUB_PUB_NO" ) );

		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
		return vo;
	}
	
	
	public void store( UserPublicationVO vo )
			throws SQLException, VOValidateException
	{
		// Check data
		checkAndCompleteData( vo, false );
		
		// Execute statement
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );	
		
		try
		{
			pst = connection.prepareStatement( STORE_STATEMENT );
			
			/* Values */
			PstUtils.setUniqueId( pst, 1, vo.getProposerPk() );
			PstUtils.setUniqueId( pst, 2, vo.getPublicationPk() );
			PstUtils.setUniqueId( pst, 3, vo.getPk() );

			// Do it!
			int updateCount = pst.executeUpdate();
			// Zero updated rows, as when the pk names no row, becomes an SQLException; the debug
			// message is built only when debug logging is on.
			if ( updateCount < 1 )
				throw new SQLException( "No rows have been updated" );
			else
				if ( LOG.isDebugEnabled() )
					LOG.debug( "store: updated "+ updateCount +" rows" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
		
		return;
	}
	
	
	/**
	 * Public so callers can validate before create or store; the pk rule throws the unchecked
	 * IllegalArgumentException, while the checked VOValidateException can only come from
	 * checkValues.
	 */
	public void checkAndCompleteData( UserPublicationVO vo, boolean create )
			throws VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );

		// Check pk
		if ( create )
		{
			if ( vo.getPk() != null )
				throw new IllegalArgumentException("Primary key is already set! " +
						"This must be done automatically. Please, set it to null!");
		}
		else
		{
			if ( vo.getPk() == null )
				throw new IllegalArgumentException( "Primary key is not set for update!" );
		}
		
		// check values
		vo.checkValues( create );
	}	

}
