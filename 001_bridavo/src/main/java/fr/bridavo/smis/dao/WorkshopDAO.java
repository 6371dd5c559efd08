/*
 * Reads events from WS_EVENTS through one shared instance and has no write statements. findAll and
 * load only see events with PUBLISHED = 'Y' and no MASTERID, while findByPK checks the number
 * alone. As a result, findByPK can return a number for which load returns null. Each call opens
 * its own jdbc/SMIS-DS connection and closes it with the statement in a finally block.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.smis.vos.WorkshopVO;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class WorkshopDAO
{
	private static final Logger LOG = Logger.getLogger( WorkshopDAO.class );


	/* SQL Statements */
	private static final String LOAD_STATEMENT =
		"SELECT EVENTID,TITLE, SHORTTITLE, START_DATE, END_DATE   " +
		"from WS_EVENTS " +
		"where EVENTID = ? and PUBLISHED = 'Y' and MASTERID is null";
	/**
	 * Unlike the other two queries, this one has no PUBLISHED or MASTERID condition.
	 */
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT EVENTID " +
		"from WS_EVENTS " +
		"where EVENTID = ?";
	private static final String FIND_ALL_STATEMENT =
		"SELECT EVENTID " +
		"from WS_EVENTS " +
		"where PUBLISHED = 'Y' and MASTERID is null";
	
	
	private static WorkshopDAO instance = new WorkshopDAO();


	private WorkshopDAO()
	{
	}
	public static WorkshopDAO getInstance()
	{
		return instance;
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
			if ( !rs.next() )
				return null;

			return RsUtils.getLong( rs, "EVENTID" );
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}


	public Collection findAll()
		throws SQLException
	{
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try
		{
			pst = connection.prepareStatement( FIND_ALL_STATEMENT );

			ResultSet rs = pst.executeQuery();
			
			Collection res = new ArrayList();
			// An empty result returns an empty list; otherwise each qualifying EVENTID is added
			// once per row, in the order the database returns them.
			if ( !rs.next() )
				return res;

			while ( !rs.isAfterLast() )
			{
				res.add( RsUtils.getLong( rs, "EVENTID" ) );
				rs.next();
			}
			return res;
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}


	public WorkshopVO load( Long pk )
			throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );	
		WorkshopVO vo = null;
		
		try
		{
			pst = connection.prepareStatement( LOAD_STATEMENT );
	
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			// Null both when the number is unknown and when the event is unpublished or has a
			// MASTERID.
			if ( !rs.next() )
				return null;
			
			vo = new WorkshopVO();
			vo.setPk( RsUtils.getLong( rs, "EVENTID" ) );
			vo.setTitle( RsUtils.getString( rs, "TITLE" ) );
			vo.setShortTitle( RsUtils.getString( rs, "SHORTTITLE" ) );
			// The start and end dates are copied as read; nothing here checks that the start comes
			// before the end.
			vo.setStartDate( RsUtils.getDate( rs, "START_DATE" ) );
			vo.setEndDate( RsUtils.getDate( rs, "END_DATE" ) );

		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
		return vo;
	}
	
	
	/**
	 * Applies the same pk rule as UserPublicationDAO, a null pk when create is true and a set pk
	 * otherwise, then lets the VO's checkValues validate the rest.
	 */
	public void checkAndCompleteData( WorkshopVO vo, boolean create )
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
