package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.SafetyStatusChangedVO;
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
 * Singleton DAO for SAFETY.SAFEDITION rows. Removal is a soft delete that sets SAFEDITION_EFFACE
 * to 'Y'. Every read filters on SAFEDITION_EFFACE is null, so a removed row disappears from load,
 * findByPK and findAll.
 */
public class SafetyStatusChangedDAO {
	private static final Logger LOG = Logger.getLogger(SafetyStatusChangedDAO.class);
	
	// ---------------------------- SQL statements ----------------------
	/** pk sequence */
	private static final String PK_SEQ = "SAFETY.SEQ_SAFEDITION_NO"; 
	
	/**
	 * The database fills DCR and DDM with sysdate. UCR and UDM are bound from the app.name
	 * property.
	 */
	private static final String CREATE_STATEMENT =
		"INSERT INTO SAFETY.SAFEDITION ( SAFEDITION_NO, SAFEDITION_LIB, UCR, DCR, UDM, DDM ) VALUES ( ?,?,?,sysdate,?,sysdate )";
	private static final String REMOVE_STATEMENT =
		"UPDATE SAFETY.SAFEDITION SET SAFEDITION_EFFACE = 'Y' WHERE SAFEDITION_NO = ?";
	private static final String STORE_STATEMENT =
		"UPDATE SAFETY.SAFEDITION SET SAFEDITION_LIB = ?, UDM = ?, DDM = sysdate where SAFEDITION_NO = ?";
	private static final String LOAD_STATEMENT =
		"SELECT SAFEDITION_NO, SAFEDITION_LIB from SAFETY.SAFEDITION where SAFEDITION_NO = ? and SAFEDITION_EFFACE is null";
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT SAFEDITION_NO from SAFETY.SAFEDITION where SAFEDITION_NO = ? and SAFEDITION_EFFACE is null";
	private static final String FIND_ALL_STATEMENT =
		"SELECT SAFEDITION_NO from SAFETY.SAFEDITION where SAFEDITION_EFFACE is null";

	/** Singleton */
	private static SafetyStatusChangedDAO instance = new SafetyStatusChangedDAO();
	
	/** Singleton */
	private SafetyStatusChangedDAO() {
	}

	public static SafetyStatusChangedDAO getInstance() {
		return instance;
	}
	
	/** create table row = pk.
	 * @param vo The given SafetyStatusChangedVO to store into the database.
	 * @return provided input object vo with updated new pk.
	 * @throws VOValidateException if vo values are not properly set for the creation.
	 * @throws SQLException when something goes wrong with the database. */
	public SafetyStatusChangedVO create( SafetyStatusChangedVO vo) throws SQLException, VOValidateException {
		this.checkAndCompleteData(vo, true);		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			// The pk comes from the sequence before the insert and is written into vo, which is
			// how the caller gets it back. If the insert then fails, vo still holds this pk.
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			vo.setPk(newPk);
			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst, 1, vo.getPk());
			PstUtils.setString(pst, 2, vo.getText());
			PstUtils.setString(pst, 3, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 4, MISApplicationProperties.getInstance().getProperty("app.name"));
			// An insert that affects no row is reported as a failure.
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been updated");
			}
		} 
		finally {
			// Statement and connection are closed on every path, including exceptions.
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;		
	}
		/** Remove (mark deleted).
	 * @param pk : The primary key to locate database row.
	 * @throws SQLException if no row has been updated */
	public void remove(Long pk) throws SQLException {		
		MISCheckUtils.assertParam(pk, "pk");		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);			
			// The update matches on pk only, not on SAFEDITION_EFFACE. Removing an already removed
			// row therefore still counts as one row and does not throw.
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been marked deleted");
			}			
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/** returns searched pk, null if not found.
	 * Warnings: marked deleted entities are not returned by this method.
	 * @param pk : The primary key to locate database row.
	 * @return pk if the row exists.
	 * @throws SQLException */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);			
			ResultSet rs = pst.executeQuery();
			if (rs.next() == false) {			
				return null;
			}
			return RsUtils.getLong(rs, "SAFEDITION_NO");
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/** do a 'findAll' on business criteria.
	 * Warnings: marked deleted entities are not returned by this method.
	 * @return the found primary keys.
	 * @throws SQLException */
	public Collection findAll() throws SQLException {
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);
			ResultSet rs = pst.executeQuery();
			Collection<Long> res = new ArrayList<Long>();		
			if (rs.next() == false) {			
				return res;
			}
			// The first row was already consumed by rs.next() above. The loop reads the row, then
			// advances, and stops once the cursor passes the last row. An empty result gives an
			// empty collection, never null.
			while (rs.isAfterLast() == false) {
				res.add(RsUtils.getLong(rs, "SAFEDITION_NO"));
				rs.next();
			}
			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	/** Load method.
	 * Warnings: marked deleted entities are not returned by this method.
	 * @param pk : The primary key to locate the entity to load.
	 * @return Found SafetyStatusChangedVO, null if not found.
	 * @throws SQLException */
	public SafetyStatusChangedVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");				
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		SafetyStatusChangedVO vo = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);			
			ResultSet rs = pst.executeQuery();
			if (rs.next() == false) {			
				return null;
			}
			vo = new SafetyStatusChangedVO();
			vo.setPk(RsUtils.getLong(rs,"SAFEDITION_NO"));
			vo.setText(RsUtils.getString(rs,"SAFEDITION_LIB"));		
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;		
	}
	
	
	/** Store VO into database.
	 * @param vo The given SafetyStatusChangedVO to store into the database.
	 * @throws VOValidateException if vo values are not properly set for the update.
	 * @throws SQLException */
	public void store(SafetyStatusChangedVO vo) throws SQLException, VOValidateException {
		this.checkAndCompleteData(vo, false);		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {						
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setString(pst, 1, vo.getText());
			// A store call does not update the values of ucr and dcr.
			PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setLong(pst, 3, vo.getPk());			
			int updateCount = pst.executeUpdate();
			// The update matches on pk only, so a row marked deleted can still be stored.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("store: updated " + updateCount + " rows");
			}
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	/** check given values. 
	 * Checks that no mandatory value is null.
	 * @param vo The SafetyStatusChangedVO.
	 * @param create : if true, some fields are completed with default values.
	 * @throws VOValidateException if some input's value is not properly set.
	 */
	public void checkAndCompleteData(SafetyStatusChangedVO vo, boolean create) throws VOValidateException {
		// Validation is left to the VO's own checkValues, with the create flag passed through.
		MISCheckUtils.assertParam(vo, "vo");		
		vo.checkValues(create);
	}	
}
