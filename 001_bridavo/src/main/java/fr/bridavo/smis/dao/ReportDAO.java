/*
 * Reads and writes rows of the REPORT table for ReportVO beans through a single shared instance;
 * each method opens its own connection from the "jdbc/SMIS-DS" data source and closes it in a
 * finally block. Deletion is logical: remove sets REP_OBSOLETE to 'Y' and also flags the linked
 * REPORT_PLANNING rows, and the lookup queries skip such rows by requiring REP_OBSOLETE to be
 * null. create and store validate the bean through checkAndCompleteData before touching the
 * database. Both write statements take the proposal number and category from the PROPOSAL row
 * whose key is bound last.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/** ReportDAO - CRUD-S operations with the DB concerning bean ReportVO
	and some functions for the search.
*/

public class ReportDAO {

	private static final Logger LOG = Logger.getLogger(ReportDAO.class);

	/**
	 * Oracle sequence that create draws from to assign REP_NO before the insert.
	 */
	private static final String PK_SEQ = "SEQ_REP_NO";

	/**
	 * INSERT ... SELECT from PROPOSAL, so no row is inserted unless PROPOSAL holds the proposal
	 * key bound at parameter 15. DCR and DDM come from sysdate and REP_VIA_WEB is always 'Y'.
	 */
	private static final String CREATE_STATEMENT = "INSERT INTO REPORT "
		+ "( REP_NO, REP_PROPOS_NO, REP_PROPOS_CATEG1, REP_COMMENT, REP_IDENTIFIER"
		+ ", REP_VIA_WEB_VALID, REP_FILE_NAME, REP_VIA_WEB_SC_MAT, REP_VIA_WEB_COMMENT"
		+ ", REP_LINK_SMIS, REP_LINK_GEN"
		+ ", UCR, DCR, UDM, DDM, REP_VIA_WEB, REP_USER_FILENAME,REP_USER_FILETYPE, REP_SUBMISSION_DATE) "
		+ "select ? as REP_NO, "
		+ "PROPOS_NO as REP_PROPOS_NO, "
		+ "PROPOS_CATEG_NO as REP_PROPOS_CATEG1, "
		+ "? as REP_COMMENT, ? as REP_IDENTIFIER"
		+ ", ? as REP_VIA_WEB_VALID, ? as REP_FILE_NAME, ? as REP_VIA_WEB_SC_MAT, ? as REP_VIA_WEB_COMMENT"
		+ ", ? as REP_LINK_SMIS, ? as REP_LINK_GEN"
		+ ", ? as UCR, sysdate, ? as UDM, sysdate, 'Y' as REP_VIA_WEB, ? as REP_USER_FILENAME, ? as REP_USER_FILETYPE, ? as REP_SUBMISSION_DATE "
		+ "from PROPOSAL where PROPOS_NO = ?";
	

	/**
	 * Logical delete: the row stays in REPORT but every query below filters on REP_OBSOLETE is
	 * null, except FIND_LAST_PROPOSAL_REPORT_STATEMENT.
	 */
	private static final String REMOVE_STATEMENT = "UPDATE REPORT SET REP_OBSOLETE = 'Y'"
		+ " WHERE REP_NO = ?";	
		
	private static final String REMOVE_REPORT_PLANNING_STATEMENT = "UPDATE REPORT_PLANNING SET REPPL_EFFACE = 'Y'"
		+ " WHERE REPPL_REP_NO = ?";

	/**
	 * Oracle multi-column update whose values come from a subquery on PROPOSAL (parameter 13),
	 * applied to the REPORT row given by parameter 14. UCR and DCR are not in the column list, so
	 * creation data is kept.
	 */
	private static final String STORE_STATEMENT = "UPDATE REPORT SET "
	+ "( REP_PROPOS_NO, REP_PROPOS_CATEG1, REP_COMMENT, REP_IDENTIFIER"
	+ ", REP_VIA_WEB_VALID, REP_FILE_NAME, REP_VIA_WEB_SC_MAT, REP_VIA_WEB_COMMENT"
	+ ", REP_LINK_SMIS, REP_LINK_GEN"
	+ ", UDM, DDM, REP_VIA_WEB, REP_USER_FILENAME,REP_USER_FILETYPE, REP_SUBMISSION_DATE ) = ( "
	+ "select PROPOS_NO as REP_PROPOS_NO, "
	+ "PROPOS_CATEG_NO as REP_PROPOS_CATEG1, "
	+ "? as REP_COMMENT, ? as REP_IDENTIFIER"
	+ ", ? as REP_VIA_WEB_VALID, ? as REP_FILE_NAME, ? as REP_VIA_WEB_SC_MAT, ? as REP_VIA_WEB_COMMENT"
	+ ", ? as REP_LINK_SMIS, ? as REP_LINK_GEN"
	+ ", ? as UDM, sysdate, 'Y' as REP_VIA_WEB, ? as REP_USER_FILENAME, ? as REP_USER_FILETYPE, ? as REP_SUBMISSION_DATE "
	+ "from PROPOSAL where PROPOS_NO = ? ) where REP_NO = ?";

	/**
	 * Selects no REP_PROPOS_CATEG1, so a loaded bean carries no category.
	 */
	private static final String LOAD_STATEMENT = "SELECT REP_NO, REP_PROPOS_NO"
		+ ", REP_COMMENT, REP_IDENTIFIER, REP_VIA_WEB_VALID, REP_FILE_NAME"
		+ ", REP_VIA_WEB_SC_MAT, REP_VIA_WEB_COMMENT"
		+ ", REP_LINK_SMIS, REP_LINK_GEN"
		+ ", DCR, REP_USER_FILENAME, REP_USER_FILETYPE, REP_SUBMISSION_DATE "
		+ "from REPORT"
		+ " where REP_NO = ? and REP_OBSOLETE is null";

	private static final String FIND_BY_PK_STATEMENT = "SELECT REP_NO"
		+ " from REPORT where REP_NO = ? and REP_OBSOLETE is null";

	/**
	 * Orders by REP_IDENTIFIER, a string column, so the order is textual; for example "10" sorts
	 * before "9".
	 */
	private static final String FIND_BY_PROPOSAL_STATEMENT = "SELECT REP_NO"
		+ " from REPORT where REP_PROPOS_NO = ?"
		+ " and REP_OBSOLETE is null order by REP_IDENTIFIER";

	/**
	 * Joins through REPORT_PLANNING and ignores planning links flagged REPPL_EFFACE as well as
	 * obsolete reports.
	 */
	private static final String FIND_BY_EXP_SESSION_STATEMENT = "SELECT REP_NO"
		+ " from REPORT, REPORT_PLANNING where REPPL_PL_NO = ? and REPPL_EFFACE is null"
		+ " and REPPL_REP_NO = REP_NO and REP_OBSOLETE is null";

	/**
	 * Oracle applies rownum after the inner ORDER BY, so this yields the report of the planning
	 * row with the highest REPPL_NO; for planning rows 5 and 8 it returns the report of row 8.
	 */
	private static final String FIND_LAST_BY_EXP_SESSION_STATEMENT = "SELECT REP_NO"
			+ " from (SELECT REP_NO"
			+ " from REPORT, REPORT_PLANNING where REPPL_PL_NO = ? and REPPL_EFFACE is null"
			+ " and REPPL_REP_NO = REP_NO and REP_OBSOLETE is null order by REPPL_NO desc )"
			+ " where rownum = 1";
	
	/**
	 * Has no REP_OBSOLETE filter and orders by REP_NO, so the newest report of a proposal counts
	 * even when it has been removed.
	 */
	private static final String FIND_LAST_PROPOSAL_REPORT_STATEMENT = "SELECT REP_IDENTIFIER"
		+ " from (SELECT REP_IDENTIFIER from REPORT where REP_PROPOS_NO  = ? order by REP_NO desc ) where rownum = 1";

		/**
		 * Created eagerly; the class holds no mutable state, so all callers share it.
		 */
		private static ReportDAO instance = new ReportDAO();

	private ReportDAO() {
	}

	public static ReportDAO getInstance() {
		return instance;
	}

	public ReportVO create(ReportVO vo) throws SQLException,
		VOValidateException {

		// Validation runs before a connection is taken, so a VOValidateException opens no
		// connection.
		checkAndCompleteData(vo, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			// The key is set on the bean before the insert runs; if the insert then fails, the
			// bean keeps this key and the sequence value is used up.
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			vo.setPk(newPk);

			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst, 1, vo.getPk());
			PstUtils.setString(pst, 2, vo.getAutomaticComment());
			PstUtils.setString(pst, 3, vo.getVersion());
			// The Boolean flag is turned into the string stored in REP_VIA_WEB_VALID; load turns
			// it back with toBooleanObj.
			PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getValid()));
			PstUtils.setString(pst, 5, vo.getFileName());
			PstUtils.setLong(pst, 6, vo.getSubmitterPk());
			PstUtils.setString(pst, 7, vo.getUserComment());
			PstUtils.setString(pst, 8, vo.getDocURL());
			PstUtils.setString(pst, 9, vo.getGenDocURL());
			// Parameters 10 and 11 fill UCR and UDM with the configured application name, not with
			// the submitter.
			PstUtils.setString(pst, 10, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 12, vo.getUserFileName());
			PstUtils.setString(pst, 13, vo.getUserFileType());
			pst.setTimestamp(14, vo.getUserSubmissionDate());
			PstUtils.setLong(pst, 15, vo.getProposalPk());

			// Zero rows means the PROPOSAL lookup matched nothing, which is reported as an
			// SQLException.
			int nbr = pst.executeUpdate();
			if (nbr < 1) throw new SQLException("No rows have been updated");
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

		return vo;
	}

	/**
	 * Flags the report as obsolete, then flags its planning links; both updates use the same
	 * connection.
	 */
	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			  pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			int nbr = pst.executeUpdate();
			// A missing key is an error, but the planning update that follows may match no rows
			// and still succeed.
			if (nbr < 1) {
				throw new SQLException("No rows have been marked deleted");
			}
			
			// Closed here because pst is reassigned; the finally block only sees the second
			// statement.
			pst.close();
			// Update report_planning for report deleted
			  pst = connection.prepareStatement(REMOVE_REPORT_PLANNING_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			nbr = pst.executeUpdate();
			if (nbr > 0)
			{
				LOG.info(nbr + " ReportPlanning removed for report PK = " + pk);
			}
			
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns the key itself when an active report has it, or null when none exists or it is
	 * obsolete, so callers can test existence.
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			  pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if (!rs.next())
				return null;

			Long res = RsUtils.getLong(rs, "REP_NO");
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns the REP_NO values as Long objects, in REP_IDENTIFIER order; an empty list rather
	 * than null when nothing matches.
	 */
	public Collection findByProposal(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			  pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next())
				return res;

			// The first rs.next() above already placed the cursor on row one, so the loop reads
			// before advancing and stops once the cursor passes the last row.
			while (!rs.isAfterLast()) {
				Long pk = RsUtils.getLong(rs, "REP_NO");
				res.add(pk);
				rs.next();
			}

			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Same read loop as findByProposal, but the rows come in no set order because the query has no
	 * ORDER BY.
	 */
	public Collection findByExpSession(Long expSessionPk) throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			  pst = connection.prepareStatement(FIND_BY_EXP_SESSION_STATEMENT);
			PstUtils.setLong(pst, 1, expSessionPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next())
				return res;

			while (!rs.isAfterLast()) {
				Long pk = RsUtils.getLong(rs, "REP_NO");
				res.add(pk);
				rs.next();
			}

			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Returns null when the session has no active planning link to an active report.
	 */
	public Long findLastByExpSession(Long expSessionPk) throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			  pst = connection.prepareStatement(FIND_LAST_BY_EXP_SESSION_STATEMENT);
			PstUtils.setLong(pst, 1, expSessionPk);
			ResultSet rs = pst.executeQuery();			
			if (!rs.next())
			{				
				return null;
			}
		
			Long res = RsUtils.getLong(rs, "REP_NO");
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public ReportVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ReportVO vo = null;
		try {
			  pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			// Null covers both an unknown key and an obsolete report.
			if (!rs.next())
				return null;

			vo = new ReportVO();

			// setting attributes
			vo.setPk(RsUtils.getLong(rs, "REP_NO"));
			vo.setProposalPk(RsUtils.getLong(rs, "REP_PROPOS_NO"));
			vo.setAutomaticComment(RsUtils.getString(rs, "REP_COMMENT"));
			vo.setVersion(RsUtils.getString(rs, "REP_IDENTIFIER"));
			vo.setValid(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				"REP_VIA_WEB_VALID")));
			vo.setFileName(RsUtils.getString(rs, "REP_FILE_NAME"));
			vo.setSubmitterPk(RsUtils.getLong(rs, "REP_VIA_WEB_SC_MAT"));
			vo.setUserComment(RsUtils.getString(rs, "REP_VIA_WEB_COMMENT"));
			vo.setDocURL(RsUtils.getString(rs, "REP_LINK_SMIS"));
			vo.setGenDocURL(RsUtils.getString(rs, "REP_LINK_GEN"));
			vo.setCreationDate(RsUtils.getDate(rs, "DCR"));
			vo.setUserFileName(RsUtils.getString(rs, "REP_USER_FILENAME"));
			vo.setUserFileType(RsUtils.getString(rs, "REP_USER_FILETYPE"));
			vo.setUserSubmissionDate(rs.getTimestamp("REP_SUBMISSION_DATE"));

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

		return vo;
	}

	/**
	 * Overwrites every editable column of an existing report, including nulls from the bean; the
	 * bean's key must already be set.
	 */
	public void store(ReportVO vo) throws SQLException, VOValidateException {

		// false lets the bean's checkValues apply its update rules instead of its create rules.
		checkAndCompleteData(vo, false);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);

			PstUtils.setString(pst, 1, vo.getAutomaticComment());
			PstUtils.setString(pst, 2, vo.getVersion());
			PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(vo.getValid()));
			PstUtils.setString(pst, 4, vo.getFileName());
			PstUtils.setLong(pst, 5, vo.getSubmitterPk());
			PstUtils.setString(pst, 6, vo.getUserComment());
			PstUtils.setString(pst, 7, vo.getDocURL());
			PstUtils.setString(pst, 8, vo.getGenDocURL());
			PstUtils.setString(pst, 9, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 10, vo.getUserFileName());
			PstUtils.setString(pst, 11, vo.getUserFileType());
			pst.setTimestamp(12, vo.getUserSubmissionDate());
			// Parameter 13 selects the PROPOSAL row feeding the subquery and 14 selects the REPORT
			// row to update.
			PstUtils.setLong(pst, 13, vo.getProposalPk());
			PstUtils.setLong(pst, 14, vo.getPk());
			
			int updateCount = pst.executeUpdate();

			// Zero rows means no REPORT row has this REP_NO.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("store: updated " + updateCount + " rows");
			}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Public so callers can run the same checks that create and store perform; the create flag is
	 * passed to ReportVO.checkValues unchanged.
	 */
	public void checkAndCompleteData(ReportVO vo, boolean create)
		throws VOValidateException {

		MISCheckUtils.assertParam(vo, "vo");
		vo.checkValues(create);
	}
	
	/**
	 * This function allows to get the report identifier (REP_IDENTIFIER in oracle)
	 * on a proposal. We take the last one of the list.
	 * @param pk proposal primary key
	 * @return the identifier of last report 
	 */
	public String getLastReportNumber(Long pk) throws SQLException
	{
		MISCheckUtils.assertParam(pk, "proposal primary key");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try 
		{
			  pst = connection.prepareStatement(FIND_LAST_PROPOSAL_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			 
			// Stays null when the proposal has no report at all.
			String res = null;
			
			// get the last report identifier
			if (rs.next()) 
			{
				res = RsUtils.getString(rs, "REP_IDENTIFIER");
			}

			return res;
		} 
		finally 
		{
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Tells whether a proposal has at least one report that is not obsolete.
	 * @param pk proposal primary key
	 * @return true if such a report exists
	 */
	public boolean getExistsReport(Long pk) throws SQLException
	{
		MISCheckUtils.assertParam(pk, "proposal primary key");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try 
		{
			  // Reuses the proposal query and reads only the first row, so the result depends only
			  // on whether one active report exists.
			  pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			
			// No report exists
			if (!rs.next()) 
			{
				return false;
			}
			return true;
			
		} 
		finally 
		{
			DAOUtils.closeConnection(pst, connection);
		}
	}
}
