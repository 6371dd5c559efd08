package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.RunmodeVO;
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
 * This class is in charge of DB operations for the runmode table. 
 * 
 */ 

public class RunmodeDAO {
	
	private final static Logger LOG = Logger.getLogger(RunmodeDAO.class);  
	/**
	 * Sequence that supplies new RM_NO values. create draws from it on the same connection it then
	 * uses for the insert.
	 */
	private static final String PK_SEQ = "SCHEDULE.SEQ_RUN_MODE_NO" ;
	/**
	 * Rows with RM_EFFACE set count as removed. This query, FIND_BY_PK and FIND_ALL all skip them,
	 * so load returns null for a removed key.
	 */
	private static final String LOAD_STATEMENT = "SELECT RM_NO, RM_CODE, RM_COMMENT, RM_COLOR, RM_KEYWORD, RM_ORDER, RM_GROUP from SCHEDULE.RUN_MODE where RM_NO = ? and RM_EFFACE is null" ;
	private static final String FIND_BY_PK_STATEMENT = "SELECT RM_NO from SCHEDULE.RUN_MODE where RM_NO = ? and RM_EFFACE is null" ;
	private static final String CREATE_STATEMENT = "INSERT INTO SCHEDULE.RUN_MODE ( RM_NO, RM_CODE, RM_COMMENT, RM_COLOR, RM_KEYWORD, RM_ORDER, RM_GROUP ) VALUES ( ?,?,?,?,?,?,? )";
	/**
	 * This is a soft delete: the row stays and only RM_EFFACE is set. There is no RM_EFFACE
	 * filter, so removing an already removed key still matches the row and succeeds again.
	 */
	private static final String REMOVE_STATEMENT = "UPDATE SCHEDULE.RUN_MODE SET RM_EFFACE = 'Y' WHERE RM_NO = ?" ;
	/**
	 * Parameter order is the six data columns, then RM_NO last. store binds in exactly this order.
	 * There is no RM_EFFACE filter, so a removed row still matches.
	 */
	private static final String STORE_STATEMENT = "UPDATE SCHEDULE.RUN_MODE SET RM_CODE = ?, RM_COMMENT = ?, RM_COLOR = ?, RM_KEYWORD = ?, RM_ORDER = ?, RM_GROUP = ? where RM_NO = ?" ;
	/**
	 * Keys come back sorted by RM_ORDER, then RM_GROUP. findAll keeps this order in its list.
	 */
	private static final String FIND_ALL_STATEMENT = "SELECT RM_NO from SCHEDULE.RUN_MODE where RM_EFFACE is null order by RM_ORDER , RM_GROUP ";

	/**
	 * Created eagerly when the class loads. The DAO holds no per-call state, because every method
	 * takes and closes its own connection.
	 */
	private static RunmodeDAO instance = new RunmodeDAO(); 
	
	/** 
	 * Empty DAO constructor - for Singleton implementation. 
	 */ 
	
	private RunmodeDAO() {} 
	
	/** 
	 * Returns the singleton instance of the <code>RunmodeDAO</code> class. 
	 *              
	 */
	
	public static RunmodeDAO getInstance() {
		return instance;
	}
	
	/**
	 * Checks whether a record with the given primary key exists. 
	 *
	 * @param pk	Primary Key. 
	 * @return Returns the primary key of the found record, or null if no record is found. 
	 * @throws SQLException                     In case of problem while accessing the DB. 
	 */
	
	public Long findByPK(final Long pk) throws SQLException {
		// A null key is rejected before any connection is taken.
		MISCheckUtils.assertParam(pk,"pk");
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst,1,pk);
			final ResultSet rs = pst.executeQuery();
			// The passed key is returned as is. It equals RM_NO because the query matches on it.
			if (rs.next()) {
				return pk;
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
		// res stays null only if the query throws, and then nothing is returned. An empty table
		// yields an empty list, never null.
		ArrayList res = null;
		try {
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);
			final ResultSet rs = pst.executeQuery();
			res = new ArrayList();
			// The first next() places the cursor on row one, and the loop stops once it moves past
			// the last row. For example, 3 rows give 3 keys, and no rows give none.
			if (rs.next()) {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs,"RM_NO"));
					rs.next();
				}
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return res;
	}
	
	/**
	 * Loads a RunmodeVO VO object from the DB. 
	 *
	 * @param pk	Primary Key of the corresponding Runmode record to load. 
	 * @return RunmodeVO.         
	 * @throws SQLException             In case of problem while accessing the DB.    
	 */ 
	
	public RunmodeVO load(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk,"pk");
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		RunmodeVO runmode = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst,1,pk);
			final ResultSet rs = pst.executeQuery();
			// No matching row, whether the key is absent or soft-deleted, returns null. The
			// finally block still closes the statement and connection.
			if (rs.next()) {
				runmode = new RunmodeVO();
				runmode.setPk(RsUtils.getLong(rs,"RM_NO"));
			} else {
				return null;
			}
				// These reads run only when the branch above built runmode on the matched row.
				runmode.setCode(RsUtils.getString(rs,"RM_CODE"));
				runmode.setComment(RsUtils.getString(rs,"RM_COMMENT"));
				runmode.setColor(RsUtils.getString(rs,"RM_COLOR"));
				runmode.setKeyword(RsUtils.getString(rs,"RM_KEYWORD"));
				runmode.setOrder(RsUtils.getInt(rs,"RM_ORDER"));
				runmode.setGroup(RsUtils.getInt(rs,"RM_GROUP"));
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return runmode;
	}

	/**
	 * Create a new record in the table. The passed VO is updated with the new primary key.
	 *
	 * @param vo Runmode VO. 
	 * @return RunmodeVO.            
	 * @throws SQLException             In case of problem while accessing the DB.
	 * @throws VOValidateException      In case of problem during filed checking of the VO
	 */ 
	
	public RunmodeVO create(final RunmodeVO vo) throws SQLException,VOValidateException {
		
		// Validation runs before a connection or sequence value is taken, so an invalid VO
		// consumes neither.
		checkAndCompleteData(vo,true);

		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ,connection);
			// The key is set on the VO before the insert. If the insert throws, the VO keeps a key
			// that has no row, and the sequence value is spent.
			vo.setPk(newPk);
			pst = connection.prepareStatement(CREATE_STATEMENT);
			// Positions 1 to 7 must follow the column list of CREATE_STATEMENT.
			PstUtils.setLong(pst,1,vo.getPk());
			PstUtils.setString(pst,2,vo.getCode());
			PstUtils.setString(pst,3,vo.getComment());
			PstUtils.setString(pst,4,vo.getColor());
			PstUtils.setString(pst,5,vo.getKeyword());
			PstUtils.setInt(pst,6,vo.getOrder());
			PstUtils.setInt(pst,7,vo.getGroup());
			
			
			final int updateCount = pst.executeUpdate();
			// An insert that reports zero rows is turned into an SQLException rather than
			// returning the VO.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
		// The same instance the caller passed in is returned, now carrying the new key.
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
			// Zero rows means no record has this RM_NO.
			if (updateCount < 1) {
				throw new SQLException("No rows have been marked deleted");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Updates an existing record in the table, using the attributes
	 * of the given VO.
	 * 
	 */ 
	
	public void store(final RunmodeVO vo) throws SQLException,VOValidateException {
		
		// create=false, so the checks specific to creation are not run.
		checkAndCompleteData(vo,false);
		
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setString(pst,1,vo.getCode());
			PstUtils.setString(pst,2,vo.getComment());
			PstUtils.setString(pst,3,vo.getColor());
			PstUtils.setString(pst,4,vo.getKeyword());
			PstUtils.setInt(pst,5,vo.getOrder());
			PstUtils.setInt(pst,6,vo.getGroup());
			// The key fills the seventh placeholder, which is the WHERE clause. Swapping positions
			// would update other columns or other rows.
			PstUtils.setLong(pst,7,vo.getPk()); 

			final int updateCount = pst.executeUpdate();
			// A key with no row throws here, and nothing in the table changes.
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
	
	public void checkAndCompleteData(final RunmodeVO vo,final boolean create) throws VOValidateException {
		// A null VO is rejected before its own checks run. The create flag is handed unchanged to
		// the VO.
		MISCheckUtils.assertParam(vo,"vo");
		vo.checkValues(create);
	}
	
	
}
