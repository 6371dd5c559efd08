package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * DAO object for the BAGGROUP table.
 * 
 */
public class BAGGroupDAO {

	/** Application logger **/
	private static final Logger LOG = Logger.getLogger(BAGGroupDAO.class);

	// ---- SQL constants ------------------
	
	private static final String PK_SEQ = "SEQ_BAGGROUP_NO";
	
	/**
	 * This table has no audit user columns. Only DCR and DDM are set, from the database clock.
	 */
	private static final String CREATE_STATEMENT = "INSERT INTO BAGGROUP (BAGGROUP_NO, BAGGROUP_ID, BAGGROUP_PREV_ACTION, BAGGROUP_CURR_ACTION, DCR, DDM) VALUES (?, ?, ?, ?, sysdate, sysdate)";
	/**
	 * BAGGROUP_EFFACE is set here, but no read query in this class filters on it. Removed rows are
	 * still returned by findByPK, findAll and load.
	 */
	private static final String REMOVE_STATEMENT = "UPDATE BAGGROUP SET BAGGROUP_EFFACE = 'Y' WHERE BAGGROUP_NO = ?";
	private static final String STORE_STATEMENT = "UPDATE BAGGROUP SET BAGGROUP_ID = ?, BAGGROUP_PREV_ACTION = ?, BAGGROUP_CURR_ACTION = ?, DDM = sysdate where BAGGROUP_NO = ?";
	private static final String LOAD_STATEMENT = "SELECT BAGGROUP_NO, BAGGROUP_ID, BAGGROUP_PREV_ACTION, BAGGROUP_CURR_ACTION from BAGGROUP where BAGGROUP_NO = ?";
	
	// For findByPK: Parameters: (Long pk) 
	private static final String FIND_BY_PK_STATEMENT = "SELECT BAGGROUP_NO from BAGGROUP where BAGGROUP_NO = ?";
	// For findAll
	private static final String FIND_ALL_STATEMENT = "SELECT BAGGROUP_NO from BAGGROUP order by BAGGROUP_ID";
	
	// ---- Singleton object --------------------------------------

	private static BAGGroupDAO instance = new BAGGroupDAO();

	/**
	 * Static access method 
	 * 
	 * @return the singleton instance of this DAO
	 */
	public static BAGGroupDAO getInstance() {
		return instance;
	}

	/** Private constructor (only a single instance is required) **/
	private BAGGroupDAO() {
	}

	// ---- CRUD methods -----------------------------------------------------------

	/**
	 * Creates a new object in the data base. Primary key in the VO must not be
	 * set (is automatically set when the object is saved).
	 * 
	 * @param vo - the value object to be saved
	 * @return the newly created value object (with the pk attribute set) (same as parameter, for convenience)
	 * @throws SQLException if cannot connect to database, primary key exists, or
	 *             other error occurs 
	 * @throws VOValidateException if the VO does not hold valid data
	 */
	public BAGGroupVO create(BAGGroupVO vo) throws SQLException, VOValidateException {
		// Pk rules are enforced in checkAndCompleteData. A preset key is rejected there.
		checkAndCompleteData(vo, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		Long newPk = null;

		try {
			newPk = DAOUtils.getNextSequenceValue( PK_SEQ, connection );
			
            // The VO holds the sequence value before the insert runs, and keeps it if the insert
            // fails.
            vo.setPk( newPk );
            
            pst = connection.prepareStatement( CREATE_STATEMENT );
			PstUtils.setUniqueId(pst, 1, vo.getPk());
			PstUtils.setInt(pst, 2, vo.getId());
			PstUtils.setString(pst, 3, vo.getPreviousAction());
			PstUtils.setString(pst, 4, vo.getCurrentAction());
			
			if(pst.executeUpdate() < 1){
			   throw new SQLException("No rows have been created");	
		    }

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}

	/**
	 * Marks an object as deleted in the data base.
	 * 
	 * @param pk - the primary key for searching in data base
	 * @throws SQLException if cannot connect to database, primary key has not 
	 * been set, or other error occurs 
	 */
	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( REMOVE_STATEMENT );
									
			PstUtils.setLong(pst, 1, pk);
			
			// The UPDATE does not filter on BAGGROUP_EFFACE, so removing the same key twice
			// succeeds both times.
			if(pst.executeUpdate() < 1){
			   throw new SQLException("No rows have been marked deleted");	
		    }
			
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Searches for a primary key in the data base.
	 * 
	 * @param pk - the primary key for searching in data base
	 * @return  the pk (long) if found, or null if not found
	 * @throws SQLException if cannot connect to database, primary key has not 
	 * been set, or other error occurs  
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );		
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if(! rs.next()){
				return null;
			}else{
				return RsUtils.getLong(rs, "BAGGROUP_NO");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Search for all records and return a Collection of PK's
	 * 
	 * @return a Collection of Long primary keys
	 * @throws SQLException if cannot connect to database or other error occured
	 */
	public Collection findAll() throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_ALL_STATEMENT );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if(rs.next()){
				while(!rs.isAfterLast()){
					res.add( RsUtils.getLong(rs, "BAGGROUP_NO") );
					rs.next();
				}
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Instantiates and loads a value object with the content of a data base row.
	 * 
	 * @param pk - the primary key for searching in data base
	 * @return A loaded value object, or null if not found
	 * @throws SQLException if cannot connect to database, primary key has not 
	 * been set, or other error occurs  
	 */
	public BAGGroupVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		BAGGroupVO vo = null;
		try {
			pst = connection.prepareStatement( LOAD_STATEMENT );		
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if(! rs.next()){
				return null;
			}else{
				vo = new BAGGroupVO();
				// set primary key
				vo.setPk(RsUtils.getLong(rs, "BAGGROUP_NO"));
				// set other non-boolean attributes
				vo.setId( RsUtils.getInt(rs, "BAGGROUP_ID") );
				vo.setPreviousAction( RsUtils.getString(rs, "BAGGROUP_PREV_ACTION") );
				vo.setCurrentAction( RsUtils.getString(rs, "BAGGROUP_CURR_ACTION") );
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}

	
	/**
	 * Stores the database row with the data found in the value object.
	 * 
	 * @param vo - the value object holding the data to be stored
	 * 
	 * @throws SQLException if cannot connect to database, or other exceptions occurs  
	 * @throws VOValidateException if the VO does not hold valid data 
	 */
	public void store(BAGGroupVO vo) throws SQLException, VOValidateException {
		// No uniqueness check exists for BAGGROUP_ID. Only the key rule and checkValues are
		// applied.
		checkAndCompleteData(vo, false);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( STORE_STATEMENT );
			PstUtils.setInt(pst, 1, vo.getId());
			PstUtils.setString(pst, 2, vo.getPreviousAction());
			PstUtils.setString(pst, 3, vo.getCurrentAction());
			// The key is bound last because it feeds the WHERE clause. DCR is never changed by an
			// update.
			PstUtils.setLong(pst, 4, vo.getPk());
			
			int updateCount = pst.executeUpdate();
			// Zero updated rows, meaning the key is not in the table, raises an exception.
			if (updateCount < 1) {
				throw new SQLException( "No rows have been updated" );
			}
			
			if( LOG.isDebugEnabled() ){
				LOG.debug( "store: updated " + updateCount + " rows" );
			}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Validates the VO data
	 * @param vo The Value Object
	 * @param create If true, the primary key shouldn't be already set
	 * @throws VOValidateException if the VO does not hold valid data 
	 */
	public void checkAndCompleteData(BAGGroupVO vo, boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");

		// Key misuse raises IllegalArgumentException, an unchecked exception, not
		// VOValidateException. It happens before checkValues runs, so callers that catch only the
		// declared exceptions will not handle it.
		if(create){
			if(vo.getPk() != null){
				throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
			}
		}else{
			if( vo.getPk() == null ){
				throw new IllegalArgumentException("Primary key is not set for update!");
			}
		}
		
		vo.checkValues(create);

	}

}
