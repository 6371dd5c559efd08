/*
 * Reads the TRAVEL_TRANSPORT_TYPE table through one shared instance. The find methods return only
 * type numbers and skip rows whose EFFACE column is set, while load builds a TravelTransportTypeVO
 * holding the number and the designation. Each method takes its own connection from the
 * jdbc/SMIS-DS source and runs one prepared statement. It then hands the statement and connection
 * back to DAOUtils.closeConnection in a finally block, so nothing is kept between calls.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.TravelTransportTypeVO;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class TravelTransportTypeDAO
{
	private static final Logger LOG = Logger.getLogger( TravelTransportTypeDAO.class );


	/* SQL Statements */
	private static final String LOAD_STATEMENT =
		"SELECT TRAVEL_TRSP_TYPE_NO  , DESIGNATION  " +
		"from TRAVEL_TRANSPORT_TYPE " +
		"where TRAVEL_TRSP_TYPE_NO = ?";
	/**
	 * Matches only rows whose EFFACE is null, so a filled EFFACE makes findByPK answer null even
	 * though LOAD_STATEMENT, which has no EFFACE condition, still reads that row.
	 */
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT TRAVEL_TRSP_TYPE_NO " +
		"from TRAVEL_TRANSPORT_TYPE " +
		"where TRAVEL_TRSP_TYPE_NO = ? " +
		"and EFFACE is null";
	private static final String FIND_ALL_STATEMENT =
		"SELECT TRAVEL_TRSP_TYPE_NO  " +
		"from TRAVEL_TRANSPORT_TYPE  " +
		"where  EFFACE is  null";
	private static final String FIND_BY_DESIGNATION_STATEMENT =
                "SELECT TRAVEL_TRSP_TYPE_NO  " +
                "from TRAVEL_TRANSPORT_TYPE  " +
                "where DESIGNATION = ? and  EFFACE is  null";
	
	/**
	 * Built once when the class loads; with the constructor private, getInstance is the only way
	 * to reach it.
	 */
	private static TravelTransportTypeDAO instance = new TravelTransportTypeDAO();


	private TravelTransportTypeDAO()
	{
	}
	public static TravelTransportTypeDAO getInstance()
	{
		return instance;
	}


	public Long findByPK( Long pk )
		throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		PreparedStatement pst = null;
		// The connection is fetched before the try, so if getting it fails there is nothing to
		// close and the exception leaves the method at once.
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try
		{
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );

			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			// Answers null rather than throwing when no live row has that number; otherwise it
			// returns the same number read back, so callers can use it as an existence test.
			if ( !rs.next() )
				return null;

			return RsUtils.getLong( rs, "TRAVEL_TRSP_TYPE_NO" );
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
			// The first next() tells an empty result apart and returns the empty list at once;
			// otherwise the loop reads the current row and then advances, and isAfterLast turns
			// true after the last row, so three rows give three Longs in the order the database
			// returns them.
			if ( !rs.next() )
				return res;

			while ( !rs.isAfterLast() )
			{
				res.add( RsUtils.getLong( rs, "TRAVEL_TRSP_TYPE_NO" ) );
				rs.next();
			}
			return res;
		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
	}


	public TravelTransportTypeVO load( Long pk )
			throws SQLException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		PreparedStatement pst = null;
		Connection connection =	DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );	
		TravelTransportTypeVO vo = null;
		
		try
		{
			pst = connection.prepareStatement( LOAD_STATEMENT );
	
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			if ( !rs.next() )
				return null;
			
				// The VO is filled only when a row came back, and its pk is read from the row
				// rather than copied from the argument.
				vo = new TravelTransportTypeVO();
				vo.setPk( RsUtils.getLong( rs, "TRAVEL_TRSP_TYPE_NO" ) );
				vo.setDesignation( RsUtils.getString( rs, "DESIGNATION" ) );

		}
		finally
		{
			DAOUtils.closeConnection( pst, connection );
		}
		return vo;
	}
	
	   public Long findByDesignation( String designation )
	       throws SQLException
	   {
	       MISCheckUtils.assertParam( designation, "designation" );
	       PreparedStatement pst = null;
	       Connection connection =  DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

	       try
	       {
	           pst = connection.prepareStatement( FIND_BY_DESIGNATION_STATEMENT );

	           PstUtils.setString( pst, 1, designation );
	           ResultSet rs = pst.executeQuery();
	           // The designation must match exactly; with no ORDER BY, if several live rows share
	           // it, the number of whichever row the database returns first is the answer.
	           if ( !rs.next() )
	               return null;

	           return RsUtils.getLong( rs, "TRAVEL_TRSP_TYPE_NO" );
	       }
	       finally
	       {
	           DAOUtils.closeConnection( pst, connection );
	       }
	   }	
	

}
