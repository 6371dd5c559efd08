package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.AdministrativeGroupVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * DAO object for the GROUPADM table.
 * 
 */
public class AdministrativeGroupDAO {

	/** Application logger **/
	private static final Logger LOG = Logger.getLogger(AdministrativeGroupDAO.class);

	// ---- SQL constants ------------------
	
	private static final String PK_SEQ = "SEQ_GROUPADM_NO";
	
	/**
	 * DCR and DDM are filled by the database clock, while UCR and UDM are both bound to the
	 * "app.name" property. GROUPADM_EFFACE is left null, which every read query here treats as not
	 * removed.
	 */
	private static final String CREATE_STATEMENT = "INSERT INTO GROUPADM ( GROUPADM_NO, GROUPADM_CODE, GROUPADM_LIB, GROUPADM_OBSOLETE, UCR, DCR, UDM, DDM ) VALUES ( ?,?,?,?,?,sysdate,?,sysdate)";
	/**
	 * Removal is a soft delete. The row stays, and every SELECT in this class hides it by
	 * filtering on GROUPADM_EFFACE being null.
	 */
	private static final String REMOVE_STATEMENT = "UPDATE GROUPADM SET GROUPADM_EFFACE = 'Y' WHERE GROUPADM_NO = ?";
	private static final String STORE_STATEMENT = "UPDATE GROUPADM SET GROUPADM_CODE = ?, GROUPADM_LIB = ?, GROUPADM_OBSOLETE = ?, UDM = ?, DDM = sysdate where GROUPADM_NO = ?";
	/**
	 * Obsolete rows are still loaded, but removed rows are not.
	 */
	private static final String LOAD_STATEMENT = "SELECT GROUPADM_NO, GROUPADM_CODE, GROUPADM_LIB, GROUPADM_OBSOLETE from GROUPADM where GROUPADM_NO = ? and GROUPADM_EFFACE is null";
	
	// For findByPK: Parameters: (Long pk, String withObsoletes == "ALL"/else ) 
	private static final String FIND_BY_PK_STATEMENT = "SELECT GROUPADM_NO from GROUPADM where GROUPADM_NO = ? and  (upper(?) = 'ALL' or GROUPADM_OBSOLETE is null) and GROUPADM_EFFACE is null";
	// For findByCode: Parameters: (String codeToBeFound)
	private static final String FIND_BY_CODE_STATEMENT = "SELECT GROUPADM_NO from GROUPADM where upper(GROUPADM_CODE) = upper( ? ) and GROUPADM_OBSOLETE is null and GROUPADM_EFFACE is null";
	// For findAll: Parameter (String showObsolete == "ALL"/else )
	private static final String FIND_ALL_STATEMENT = "SELECT GROUPADM_NO from GROUPADM where GROUPADM_EFFACE is null and (upper(?) = 'ALL' or GROUPADM_OBSOLETE is null)";

	// For isUnique: Parameters: (String theCodeToBeFound, String withObsoletes == "ALL"/else , Long pkToBeExcluded)
	private static final String FIND_ALL_BY_CODE_UNIQUE_STATEMENT = "SELECT GROUPADM_NO from GROUPADM where upper(GROUPADM_CODE) = upper( ? ) and GROUPADM_EFFACE is null  and (upper(?) = 'ALL' or GROUPADM_OBSOLETE is null) and GROUPADM_NO <> ?";
	// ---- Singleton object --------------------------------------

	private static AdministrativeGroupDAO instance = new AdministrativeGroupDAO();

	/**
	 * Static access method 
	 * 
	 * @return the singleton instance of this DAO
	 */
	public static AdministrativeGroupDAO getInstance() {
		// The instance is created when the class loads, so this getter needs no locking.
		return instance;
	}

	/** Private constructor (only a single instance is required) **/
	private AdministrativeGroupDAO() {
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
	public AdministrativeGroupVO create(AdministrativeGroupVO vo) throws SQLException, VOValidateException {
		// Create always runs the uniqueness check. An invalid VO is rejected before any connection
		// is taken.
		checkAndCompleteData(vo, true, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		Long newPk = null;

		try {
			// The new key comes from the sequence on the same connection as the insert. The VO
			// keeps this key even if the insert then fails.
			newPk = DAOUtils.getNextSequenceValue( PK_SEQ, connection );
			
            vo.setPk( newPk );
            
            pst = connection.prepareStatement( CREATE_STATEMENT );
			
            PstUtils.setLong(pst, 1, newPk);		
			PstUtils.setString(pst,2,vo.getCode());
			PstUtils.setString(pst,3,vo.getDescription());
			// load turns this stored flag back into a Boolean with MISStringUtils.toBooleanObj.
			PstUtils.setString(pst,4,MISStringUtils.changeTrue2Yes(vo.getObsolete()));		
			PstUtils.setString(pst,5, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst,6, MISApplicationProperties.getInstance().getProperty("app.name"));
			
			// Zero inserted rows is treated as a failure rather than returned silently.
			if(pst.executeUpdate() < 1){
			   throw new SQLException("No rows have been updated");	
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
			
			// No match on the key raises an exception. The UPDATE has no GROUPADM_EFFACE filter,
			// so removing an already removed row still counts as a match.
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
	 * @param withObsolete - whether to include obsolete entities in search 
	 * (true), or exclude them (false)  
	 * @return  the pk (long) if found, or null if not found
	 * @throws SQLException if cannot connect to database, primary key has not 
	 * been set, or other error occurs  
	 */
	public Long findByPK(Long pk, boolean withObsolete) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );		
			PstUtils.setLong(pst, 1, pk);
			// Any value other than "ALL" (compared in upper case) excludes obsolete rows. "NO" is
			// just a non-matching value.
			PstUtils.setString(pst, 2, (withObsolete ? "ALL" : "NO"));
			ResultSet rs = pst.executeQuery();
			if(! rs.next()){
				return null;
			}else{
				return RsUtils.getLong(rs, "GROUPADM_NO");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Searches for a code in the data base.
	 * 
	 * @param code - the code for searching in data base
	 * @return the pk (long) found for the given code, or null if not found
	 * @throws SQLException if cannot connect to database, code has not 
	 * been set, or other error occurs  
	 */
	public Long findByCode(String code) throws SQLException {
		// The code is matched case-insensitively, and obsolete and removed rows are skipped. The
		// query has no ORDER BY, so if several rows share the code, which key comes back is not
		// fixed.
		MISCheckUtils.assertParam(code, "code");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_BY_CODE_STATEMENT );		
			PstUtils.setString(pst, 1, code);
			ResultSet rs = pst.executeQuery();
			if(! rs.next()){
				return null;
			}else{
				return RsUtils.getLong(rs, "GROUPADM_NO");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Search for all records and return a Collection of PK's
	 * 
	 * @param includeObsoletes - include obsolete records in search (true) or exclude them (false) 
	 * @return a Collection of Long primary keys
	 * @throws SQLException if cannot connect to database or other error occured
	 */
	public Collection findAll(boolean includeObsoletes) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_ALL_STATEMENT );
			PstUtils.setString(pst, 1, (includeObsoletes ? "ALL" : "NO"));
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			// An empty result gives an empty list, never null. The query has no ORDER BY, so the
			// key order is unspecified.
			if(rs.next()){
				while(!rs.isAfterLast()){
					res.add( RsUtils.getLong(rs, "GROUPADM_NO") );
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
	public AdministrativeGroupVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		AdministrativeGroupVO vo = null;
		try {
			pst = connection.prepareStatement( LOAD_STATEMENT );		
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if(! rs.next()){
				return null;
			}else{
				vo = new AdministrativeGroupVO();
				// set primary key
				vo.setPk(RsUtils.getLong(rs, "GROUPADM_NO"));
				// set other attributes
				vo.setCode( RsUtils.getString(rs, "GROUPADM_CODE") );
				vo.setDescription( RsUtils.getString(rs, "GROUPADM_LIB") );
				vo.setObsolete( MISStringUtils.toBooleanObj( RsUtils.getString(rs, "GROUPADM_OBSOLETE") ) );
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
	 * @param checkUniqueness - whether to check that the code is not already stored into DB
	 * @throws SQLException if cannot connect to database, or other exceptions occurs  
	 * @throws VOValidateException if the VO does not hold valid data 
	 */
	public void store(AdministrativeGroupVO vo, boolean checkUniqueness) throws SQLException, VOValidateException {
		// With checkUniqueness false the code may duplicate another row's code.
		checkAndCompleteData(vo, false, checkUniqueness);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( STORE_STATEMENT );
			PstUtils.setString(pst, 1, vo.getCode());
			PstUtils.setString(pst, 2, vo.getDescription());
			PstUtils.setString(pst,3,MISStringUtils.changeTrue2Yes(vo.getObsolete()));		
			PstUtils.setString(pst,4, MISApplicationProperties.getInstance().getProperty("app.name"));			
			// The key is bound last because it feeds the WHERE clause. UCR and DCR are never
			// touched by an update.
			PstUtils.setLong(pst, 5, vo.getPk());

			int updateCount = pst.executeUpdate();
			// A key that matches no row raises an exception. The UPDATE does not filter on
			// GROUPADM_EFFACE, so a removed row is still updated.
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
	 * @param create whether the data is validated for a creation
	 * @param checkUniqueness - whether to check that the code is not already stored into DB
	 * @throws VOValidateException if the VO does not hold valid data 
	 */
	public void checkAndCompleteData(AdministrativeGroupVO vo, boolean create, boolean checkUniqueness) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		
		// Field checks run first. The uniqueness check below only runs for records that pass them.
		vo.checkValues(create);

		// If the record is obsolete then there's no need to check it
		if(MISBooleanUtils.booleanVal(vo.getObsolete())) {
			return;
		}
		
		try{
			
			// Errors are collected here and thrown only if at least one property failed.
			VOValidateException e = VOValidateException.getStdMsgException();
			
			if(checkUniqueness) {
				e.testForError(isUnique( vo), "code", "vo.errors.notunique");
			}
			
			if(e.hasErrorProperties()){
				throw e;					
			}							
		
		}catch(SQLException e){
			LOG.error("checkAndCompleteData: could not complete data check", e);
			// A database failure during validation is logged and rethrown as a validation error,
			// keeping the driver message.
			throw new VOValidateException("Could not check data consistency: " + e.getMessage());
		}		
	}
	
	/**
	 * Returns false when another non-removed row, obsolete or not, already has the same code in
	 * any letter case.
	 */
	private boolean isUnique(AdministrativeGroupVO vo) throws SQLException{
		MISCheckUtils.assertStringParam(vo.getCode(), "code");
		// Obsolete rows count as conflicts, so an active record cannot reuse an obsolete record's
		// code. Codes of removed rows can be reused.
		final boolean includeObsoletes = true;
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
		// A new VO has no key, so 0 is bound instead of null. "GROUPADM_NO <> null" would match no
		// row and always report the code as unique. For an update, the row's own key is excluded
		// so it does not clash with itself.
		Long pk = vo.getPk()==null?new Long(0):vo.getPk();
		
		try {
			
			pst = connection.prepareStatement( FIND_ALL_BY_CODE_UNIQUE_STATEMENT );
			PstUtils.setString(pst, 1, vo.getCode());
			PstUtils.setString(pst, 2, (includeObsoletes ? "ALL" : "NO"));
			PstUtils.setLong(pst, 3, pk);
			
			ResultSet rs = pst.executeQuery();			
			if(rs.next()){
				return false;
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
		return true;
	}

}
