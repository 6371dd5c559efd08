package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.SafetyInstructionVO;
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

/** 
 * This class is in charge of DB operations for the SAFINSTRUCTION table. 
 * 
 */ 

public class SafetyInstructionDAO {
	
	private final static Logger LOG = Logger.getLogger(SafetyInstructionDAO.class);  
	/**
	 * Sequence that supplies new SAFINSTRUCTION_NO values. create draws from it on the same
	 * connection used for the insert.
	 */
	private static final String PK_SEQ = "SAFETY.SEQ_SAFINSTRUCTION_NO" ;
	/**
	 * DCR and DDM come from the database clock (sysdate). UCR and UDM are bound from the
	 * application name property.
	 */
	private static final String CREATE_STATEMENT = "INSERT INTO SAFETY.SAFINSTRUCTION ( SAFINSTRUCTION_NO, SAFINSTRUCTION_LIB, UCR, DCR, UDM, DDM ) VALUES ( ?,?,?,sysdate,?,sysdate )";
	/**
	 * This is a soft delete: the row stays and SAFINSTRUCTION_EFFACE is set. There is no filter on
	 * that column, so repeating it on a removed key still succeeds.
	 */
	private static final String REMOVE_STATEMENT = "UPDATE SAFETY.SAFINSTRUCTION SET SAFINSTRUCTION_EFFACE = 'Y' WHERE SAFINSTRUCTION_NO = ?" ;
	/**
	 * Only the text and the modification stamp change. UCR and DCR keep their creation values, and
	 * DDM is reset to sysdate.
	 */
	private static final String STORE_STATEMENT = "UPDATE SAFETY.SAFINSTRUCTION SET SAFINSTRUCTION_LIB = ?, UDM = ?, DDM  = sysdate where SAFINSTRUCTION_NO = ?" ;
	private static final String LOAD_STATEMENT = "SELECT SAFINSTRUCTION_NO, SAFINSTRUCTION_LIB from SAFETY.SAFINSTRUCTION where SAFINSTRUCTION_NO = ? and SAFINSTRUCTION_EFFACE is null" ;
	private static final String FIND_BY_PK_STATEMENT = "SELECT SAFINSTRUCTION_NO from SAFETY.SAFINSTRUCTION where SAFINSTRUCTION_NO = ? and SAFINSTRUCTION_EFFACE is null" ;
	/**
	 * There is no ORDER BY, so findAll gives no guaranteed order of keys.
	 */
	private static final String FIND_ALL_STATEMENT = "SELECT SAFINSTRUCTION_NO from SAFETY.SAFINSTRUCTION where SAFINSTRUCTION_EFFACE is null" ;

	/**
	 * Created eagerly when the class loads. Each method takes and closes its own connection, so no
	 * state is shared between calls.
	 */
	private static SafetyInstructionDAO instance = new SafetyInstructionDAO(); 
	
	/** 
	 * Empty DAO constructor - for Singleton implementation. 
	 */ 
	
	private SafetyInstructionDAO() {} 
	
	/** 
	 * Returns the singleton instance of the <code>SafetyInstructionDAO</code> class. 
	 *              
	 */
	
	public static SafetyInstructionDAO getInstance() {
		return instance;
	}
	
	/**
	 * Create a new record in the table. The passed VO is updated with the new primary key.
	 *
	 * @param vo SafetyInstruction VO. 
	 * @return SafetyInstructionVO.            
	 * @throws SQLException             In case of problem while accessing the DB.
	 * @throws VOValidateException      In case of problem during filed checking of the VO
	 */ 
	
	public SafetyInstructionVO create(final SafetyInstructionVO vo) throws SQLException,VOValidateException {
		
		// Validation runs before a connection or sequence value is taken.
		checkAndCompleteData(vo,true);

		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ,connection);
			// The key is set on the VO before the insert. A failed insert leaves the VO holding a
			// key with no row, and the sequence value is spent.
			vo.setPk(newPk);
			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst,1,vo.getPk());
			PstUtils.setString(pst,2,vo.getText());
			// The same application name is recorded as both creator (UCR) and last modifier (UDM).
			PstUtils.setString(pst,3,MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst,4,MISApplicationProperties.getInstance().getProperty("app.name"));

			final int updateCount = pst.executeUpdate();
			// An insert reporting zero rows is turned into an SQLException.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
		return vo;
	}
	
	/**
	 * Updates an existing record in the table, marking 'deleted' the row.
	 *  
	 * @param pk Primary Key. 
	 * @throws SQLException             In case of problem while accessing the DB.
	 */ 
	
	public void remove(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk,"pk");
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst,1,pk);
			final int updateCount = pst.executeUpdate();
			// Zero rows means no record has this SAFINSTRUCTION_NO.
			if (updateCount < 1) {
				throw new SQLException("No rows have been marked deleted");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Checks whether a record with the given primary key exists. 
	 *
	 * @param pk	Primary Key. 
	 * @return Returns the primary key of the found record, or null if no record is found. 
	 * @throws SQLException                     In case of problem while accessing the DB. 
	 */
	
	public Long findByPK(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk,"pk");
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst,1,pk);
			final ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				// The key is read back from the row rather than echoing the argument.
				return RsUtils.getLong(rs,"SAFINSTRUCTION_NO");
			} else {
				return null;
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/** 
     * Returns a <code>Collection</code> containing all records of the underlying 
     * database table (i.e. a collection of <code>Long</code> elements representing primary keys)
     * 
     *
     * @return A collection of <code>Long</code> elements.
     * @throws SQLException  In case of problem while accessing the DB         
     */
	
	public Collection findAll() throws SQLException {
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ArrayList res = null;
		try {
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);
			final ResultSet rs = pst.executeQuery();
			res = new ArrayList();
			// The first next() places the cursor on row one. An empty result leaves the list
			// empty, never null.
			if (rs.next()) {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs,"SAFINSTRUCTION_NO"));
					rs.next();
				}
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return res;
	}
	
	/**
	 * Loads a SafetyInstructionVO VO object from the DB. 
	 *
	 * @param pk	Primary Key of the corresponding SafetyInstruction record to load. 
	 * @return SafetyInstructionVO.          
	 * @throws SQLException             In case of problem while accessing the DB.    
	 */ 
	
	public SafetyInstructionVO load(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk,"pk");
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		SafetyInstructionVO vo = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst,1,pk);
			final ResultSet rs = pst.executeQuery();
			// No matching row, whether the key is absent or soft-deleted, returns null. The
			// connection is still closed in finally.
			if (rs.next()) {
				vo = new SafetyInstructionVO();
				vo.setPk(RsUtils.getLong(rs,"SAFINSTRUCTION_NO"));
			} else {
				return null;
			}
				// Only the text is loaded. The audit columns are not read into the VO.
				vo.setText(RsUtils.getString(rs,"SAFINSTRUCTION_LIB"));
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}

	
	/**
	 * Updates an existing record in the table, using the attributes
	 * of the given VO.
	 * 
	 */ 
	
	public void store(final SafetyInstructionVO vo) throws SQLException,VOValidateException {
		
		checkAndCompleteData(vo,false);
		
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setString(pst,1,vo.getText());
			// Each update stamps the application name as the last modifier.
			PstUtils.setString(pst,2,MISApplicationProperties.getInstance().getProperty("app.name"));
			// The key fills the third placeholder, the WHERE clause, and must stay last.
			PstUtils.setLong(pst,3,vo.getPk()); 

			final int updateCount = pst.executeUpdate();
			// A key with no row throws here.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			} else if (LOG.isDebugEnabled()){
				LOG.debug("store: updated " + updateCount + " rows");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * 
	 * Checks the passed VO and completes its data before database operations (e.g. insert or update).
	 * 
	 * 
	 * @param vo
	 * @param create flag. Used to trigger additional checks if the vo is used as input
	 * 							to a creation statement.
	 * @throws VOValidateException If checking fails.
	 */
	
	public void checkAndCompleteData(final SafetyInstructionVO vo,final boolean create) throws VOValidateException {
		// A null VO is rejected before its own checks run. The create flag is passed unchanged to
		// the VO.
		MISCheckUtils.assertParam(vo,"vo");
		vo.checkValues(create);
	}
	
	
}
