/*
 * Reads and updates rows of the PROPSBM_TYPES table and adds or removes links in
 * PROPSBM_TYPE_GREXP, through one shared singleton that keeps no state between calls. Each public
 * method takes its own connection from the "jdbc/SMIS-DS" source, runs one prepared statement from
 * the constants below, and closes statement and connection in a finally block. The finders return
 * only primary keys, and load turns one key into a value object, so callers usually find keys
 * first and then load each one. Before its UPDATE runs, store calls checkAndCompleteData, and
 * boolean fields are converted to and from strings through MISStringUtils.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DAO for table PROPSBM_TYPES
 */
public class ProposalSubmissionTypeDAO {

	// log4j declarations
	private static final Logger LOG = Logger.getLogger(ProposalSubmissionTypeDAO.class);

	/**
	 * Its 18 placeholders are bound by index in store: 1 to 17 follow this SET order, which
	 * differs from the LOAD column order (EMBL comes before BIOLOGY here), and 18 is the key.
	 * Reordering columns here means renumbering store. Unlike the queries below, the WHERE clause
	 * has no EFFACE condition.
	 */
	private static final String STORE_STATEMENT = 
		"UPDATE PROPSBM_TYPES "
		+ "SET  PROPSBM_TYPE_CODE  = ?  , PROPSBM_TYPE_DESCRIPTION = ?  , PROPSBM_TYPE_SHORT_DESC = ?  , PROPSBM_TYPE_GUIDELINES_URL = ?  , PROPSBM_TYPE_MAX_CATEG = ?  , PROPSBM_TYPE_OTHER_CATEG = ?  , PROPSBM_TYPE_MAIL_FINAL_NUMBER = ?  ,  PROPSBM_TYPE_EMBL  = ? 	 ,  PROPSBM_TYPE_BIOLOGY  = ? 	 ,  PROPSBM_TYPE_FAME  = ? 	 ,  PROPSBM_TYPE_CHEMISTRY  = ? 	 ,  PROPSBM_TYPE_SAMPLES_IN_FORM  = ? 	 , PROPSBM_TYPE_DISPLAY_ORDER = ?  , PROPSBM_TYPE_OBSOLETE = ?  , PROPSBM_TYPE_SEND_MAIL = ?  , PROPSBM_TYPE_JOINT_PROPOSAL = ?  , PROPSBM_TYPE_DUPLICABLE = ? " +
		" where PROPSBM_TYPE_NO = ?";

	/**
	 * load reads every column by name, so this column order can change freely, but a removed
	 * column breaks its matching getter. Rows with EFFACE set are treated as absent.
	 */
	private static final String LOAD_STATEMENT = 
		"SELECT  PROPSBM_TYPE_NO ,  PROPSBM_TYPE_CODE ,  PROPSBM_TYPE_DESCRIPTION ,  PROPSBM_TYPE_SHORT_DESC ,   PROPSBM_TYPE_GUIDELINES_URL ,  PROPSBM_TYPE_MAX_CATEG,  PROPSBM_TYPE_OTHER_CATEG ,  PROPSBM_TYPE_MAIL_FINAL_NUMBER , PROPSBM_TYPE_OBSOLETE , PROPSBM_TYPE_EMBL  ,  	PROPSBM_TYPE_BIOLOGY  ,  	 PROPSBM_TYPE_FAME  , PROPSBM_TYPE_CHEMISTRY, PROPSBM_TYPE_SAMPLES_IN_FORM ,  PROPSBM_TYPE_DISPLAY_ORDER , PROPSBM_TYPE_SEND_MAIL , PROPSBM_TYPE_JOINT_PROPOSAL, PROPSBM_TYPE_DUPLICABLE " +
		" from PROPSBM_TYPES" +
		" where PROPSBM_TYPE_NO = ? and PROPSBM_TYPE_EFFACE is null";

	/**
	 * Selects only the key, so findByPK works as an existence test that also ignores rows with
	 * EFFACE set.
	 */
	private static final String FIND_BY_PK_STATEMENT = 
		"SELECT PROPSBM_TYPE_NO " +
		" from PROPSBM_TYPES" +
		" where PROPSBM_TYPE_NO = ? and PROPSBM_TYPE_EFFACE is null";
	
	/**
	 * The display order column sits in the select list because the result is ordered by it under
	 * DISTINCT. Rows with equal display order come back in an order the query leaves open.
	 */
	private static final String FIND_ALL_STATEMENT = 
		"SELECT distinct PROPSBM_TYPE_NO, PROPSBM_TYPE_DISPLAY_ORDER" +
		" from PROPSBM_TYPES" +
		" where PROPSBM_TYPE_EFFACE is null" +
		" order by PROPSBM_TYPE_DISPLAY_ORDER";

	
	/**
	 * findByCode reads only the first row, so if several live rows share a code, the query does
	 * not fix which key is returned.
	 */
	private static final String FIND_BY_CODE_STATEMENT = 
		"SELECT PROPSBM_TYPE_NO " +
		" from PROPSBM_TYPES" +
		" where PROPSBM_TYPE_CODE = ? and PROPSBM_TYPE_EFFACE is null";

	
	/**
	 * Gets the proposal types open to the public.
	 * 
	 * Parameter 1: when boolean is true, all relevant proposal types are returned, otherwise the proposal types accepting immediate finalized proposals are not returned.
	 * 
	 */
	private static final String FIND_ALL_PUBLIC_STATEMENT =
		"SELECT distinct p.PROPSBM_TYPE_NO, p.PROPSBM_TYPE_DISPLAY_ORDER " +
		"from PROPSBM_TYPES p, PROPSBM_TYPE_GREXP l, grexp g " +
		"where p.PROPSBM_TYPE_EFFACE is null" +
		" and p.propsbm_type_no = L.PROPSBM_TYPE_NO" +
		" and g.grexp_no = l.grpexp_no and upper(g.grexp_user) = upper('public') and g.grexp_efface is null and g.grexp_obsolete is null"+
		" and (nvl(?,'N') = 'Y' or nvl(g.grexp_prop_auto_valid,'N') = 'N')"+
		" order by p.PROPSBM_TYPE_DISPLAY_ORDER";
	
	/** the preparedStatement to build relation between type and group */
	private static final String ADD_EXPGROUP_TO_PROPOSAL_TYPE = 
		"INSERT INTO PROPSBM_TYPE_GREXP ( PROPSBM_TYPE_NO , GRPEXP_NO)" +
		" VALUES (?,? )";

	/** the preparedStatement to remove relation between type and group */
	private static final String REMOVE_EXPGROUP_FROM_PROPOSAL_TYPE = 
		"DELETE  FROM PROPSBM_TYPE_GREXP " +
		" \twhere " +
		" PROPSBM_TYPE_NO = ? and GRPEXP_NO = ?"; 
	
	
	// Singleton stuff
	private static ProposalSubmissionTypeDAO instance = new ProposalSubmissionTypeDAO();

	/**
	 * Private, so the static instance is the only one.
	 */
	private ProposalSubmissionTypeDAO() {
	}

	/**
	 * Created when the class loads. It has no mutable fields, so concurrent callers share nothing
	 * but the datasource.
	 */
	public static ProposalSubmissionTypeDAO getInstance() {
		return instance;
	}

	/**
	 * Returns the same key when a live row exists, and null otherwise. For example, key 12 whose
	 * row has EFFACE set gives null.
	 */
	public Long findByPK(Long pk) throws SQLException{
		
		// Checked before any connection is taken, so a failed check opens nothing.
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		// Taken outside the try because there is nothing to close if this call fails. pst stays
		// null until prepareStatement succeeds.
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			
			// An empty result means no live row, reported as null rather than as an exception.
			if (!rs.next()) {
				return null;
			}
			return RsUtils.getLong(rs, "PROPSBM_TYPE_NO");
			
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Same flow as findByPK, but it binds the code as a string and returns the key of the first
	 * matching live row, or null.
	 */
	public Long findByCode(String code) throws SQLException{

		MISCheckUtils.assertParam(code, "code");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try {
			pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
			PstUtils.setString(pst, 1, code);
			ResultSet rs = pst.executeQuery();
			
			if (!rs.next()) {
				return null;
			}
			return RsUtils.getLong(rs, "PROPSBM_TYPE_NO");
			
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Lists keys of live types linked to at least one live, non-obsolete group whose user is
	 * 'public' in any letter case. With includeAutoFinalized false, the parameter is N, so only
	 * groups whose grexp_prop_auto_valid is N or null count. With true, the first OR branch is
	 * true and that filter is dropped.
	 */
	public Collection findAllPublic(boolean includeAutoFinalized) throws SQLException{
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try {
			pst = connection.prepareStatement(FIND_ALL_PUBLIC_STATEMENT);
			// Bound as the Y/N string that the SQL compares with 'Y'. In the SQL, nvl turns a null
			// here into N.
			PstUtils.setString(pst, 1, MISBooleanUtils.toYesNo(includeAutoFinalized));
			ResultSet rs = pst.executeQuery();
			
			// The list is created before the first row is read, so a query with no match returns
			// an empty list and never null.
			List res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			// The first next() above has already placed the cursor on a row. The loop reads that
			// row before advancing and stops once the cursor passes the last row. Two rows give
			// two reads and then an isAfterLast of true.
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPSBM_TYPE_NO"));
				rs.next();
			}
			return res;
			
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}

	}

	/**
	 * Keys of all live types in display order, with the same empty-list and cursor handling as
	 * findAllPublic.
	 */
	public Collection findAll() throws SQLException{
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try {
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);
			
			ResultSet rs = pst.executeQuery();
			
			List res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPSBM_TYPE_NO"));
				rs.next();
			}
			return res;
			
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns null when no live row has this key. Otherwise every column is copied into a new
	 * value object.
	 */
	public ProposalSubmissionTypeVO load(Long pk) throws SQLException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		ProposalSubmissionTypeVO vo = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null;
			}

			// Create the vo
			vo = new ProposalSubmissionTypeVO();

			// Fills vo with query result
			vo.setPk(RsUtils.getLong(rs, "PROPSBM_TYPE_NO"));
			// Text columns go through RsUtils by column name, and flag columns are converted with
			// MISStringUtils.toBooleanObj.
			vo.setCode(RsUtils.getString(rs, "PROPSBM_TYPE_CODE"));
			vo.setDescription(RsUtils.getString(rs, "PROPSBM_TYPE_DESCRIPTION"));
			
			vo.setShortDescription(RsUtils.getString(rs, "PROPSBM_TYPE_SHORT_DESC"));
			vo.setGuideLinesUrl(RsUtils.getString(rs, "PROPSBM_TYPE_GUIDELINES_URL"));
			// Numeric columns are read with RsUtils.getInt, as is the display order below.
			vo.setMaxCategories(RsUtils.getInt(rs, "PROPSBM_TYPE_MAX_CATEG"));
			vo.setOtherCategoryAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_OTHER_CATEG")));
			vo.setEmailAddressAtFinalization(RsUtils.getString(rs, "PROPSBM_TYPE_MAIL_FINAL_NUMBER"));
			vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_OBSOLETE")));
			vo.setLabBiologyAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_BIOLOGY")));
			vo.setLabChemistryAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_CHEMISTRY")));
			vo.setLabEmblAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_EMBL")));
			vo.setLabFameAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_FAME")));
			vo.setSamplesInForm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_SAMPLES_IN_FORM")));
			vo.setJointProposalRelevant(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_JOINT_PROPOSAL")));
			vo.setDuplicable(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_DUPLICABLE")));
			vo.setDisplayOrder(RsUtils.getInt(rs, "PROPSBM_TYPE_DISPLAY_ORDER"));
			vo.setSendMailAtValidation(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_SEND_MAIL")));
			vo.setDuplicable(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_TYPE_DUPLICABLE")));
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}

		// Returned only after the finally block has closed the connection. The object holds no
		// link to the result set.
		return vo;
	}

	/**
	 * Overwrites every editable column of the row named by vo.getPk(). With create set to false,
	 * checkAndCompleteData throws when the key is null, before a connection is opened.
	 */
	public void store(ProposalSubmissionTypeVO vo) throws SQLException, VOValidateException {
		
		// 	Check and prepare data
		this.checkAndCompleteData(vo, false);
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			
			PstUtils.setString(pst, 1, vo.getCode());
			PstUtils.setString(pst, 2, vo.getDescription());
			PstUtils.setString(pst, 3, vo.getShortDescription());
			PstUtils.setString(pst, 4, vo.getGuideLinesUrl());
			PstUtils.setInt(pst, 5, vo.getMaxCategories());
			// Boolean fields are stored through MISStringUtils.changeTrue2Yes, which is the same
			// conversion for every flag column.
			PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes(vo.getOtherCategoryAllowed()));
			PstUtils.setString(pst, 7, vo.getEmailAddressAtFinalization());
			
			PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(vo.getLabEmblAllowed()));
			PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(vo.getLabBiologyAllowed()));
			PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(vo.getLabFameAllowed()));
			PstUtils.setString(pst, 11, MISStringUtils.changeTrue2Yes(vo.getLabChemistryAllowed()));

			PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes(vo.getSamplesInForm()));
			PstUtils.setInt(pst, 13, vo.getDisplayOrder());
			PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
			PstUtils.setString(pst, 15, MISStringUtils.changeTrue2Yes(vo.getSendMailAtValidation()));
			PstUtils.setString(pst, 16, MISStringUtils.changeTrue2Yes(vo.getJointProposalRelevant()));
			PstUtils.setString(pst, 17, MISStringUtils.changeTrue2Yes(vo.getDuplicable()));
			
			// Bound last because parameter 18 is the WHERE key in STORE_STATEMENT.
			PstUtils.setLong(pst, 18, vo.getPk());

			// Zero rows means no row has this key. For example, storing a value object whose key
			// was never inserted raises an SQLException instead of failing silently.
			int updateCount = pst.executeUpdate();
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("store: updated " + updateCount + " rows");
			}
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Shared rule for insert and update: an insert (create true) needs a null key, and an update
	 * needs a key. The object's own checkValues then decides the rest and may throw
	 * VOValidateException.
	 */
	public void checkAndCompleteData(ProposalSubmissionTypeVO vo, boolean create)
			throws VOValidateException {
		
		// Null value check
		MISCheckUtils.assertParam(vo, "vo");
		
		// PK check
		if (create) {
			if (vo.getPk() != null) {
				throw new IllegalArgumentException(
						"Primary key is already set! This must be done automatically. Please, set it to null!");
			}
		} else {
			if (vo.getPk() == null) {
				throw new IllegalArgumentException("Primary key is not set for update!");
			}
		}

		// Checks value with VO method
		vo.checkValues(create);
	}
	

	/**
	 * Adds a group allowed for a proposal type.
	 * 
	 * @param typePk : pk of proposal type
	 * @param groupPk : pk of user group
	 * @throws SQLException when a DB error
	 */
	public void addExpGroupToProposalType(Long typePk, Long groupPk) throws SQLException {

		// Unlike the finders, the keys are not checked here, and both are bound as given.
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(ADD_EXPGROUP_TO_PROPOSAL_TYPE);
			
			PstUtils.setLong(pst, 1, typePk);
			PstUtils.setLong(pst, 2, groupPk);
			
			// A single-row INSERT reports 1 when it succeeds. Any lower count is turned into an
			// SQLException.
			int updateCount = pst.executeUpdate();
			if (updateCount < 1) {
				throw new SQLException("No row have been added");
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("addgroup: added " + updateCount + " row");
			}
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Removes a group from a proposal type.
	 * 
	 * @param typePk : pk of proposal type
	 * @param groupPk : pk of user group
	 * @throws SQLException when a DB error
	 */
	public void removeExpGroupToProposalType(Long typePk, Long groupPk) throws SQLException {

		// Deletes the link row for this type and group pair. Removing a pair that was never linked
		// updates zero rows and raises an SQLException.
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(REMOVE_EXPGROUP_FROM_PROPOSAL_TYPE);
			
			PstUtils.setLong(pst, 1, typePk);
			PstUtils.setLong(pst, 2, groupPk);
			
			// The count is read so that a missing link is reported to the caller instead of being
			// ignored.
			int updateCount = pst.executeUpdate();
			if (updateCount < 1) {
				throw new SQLException("No row have been removed");
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("removeExpGroupToProposalType: remove " + updateCount + " row");
			}
		} finally {
			// Closes prepare statement and connection
			DAOUtils.closeConnection(pst, connection);
		}
	}

}
