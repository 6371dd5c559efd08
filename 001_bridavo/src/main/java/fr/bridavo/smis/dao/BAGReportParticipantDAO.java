package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.BAGReportParticipantVO;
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

import org.apache.log4j.Logger;

public class BAGReportParticipantDAO
{
  //---- private attributes
  private static final Logger LOG = Logger.getLogger(BAGReportParticipantDAO.class);
  private static final String PK_SEQ = "BAGREPORTSC_SEQ";
  private static final String CREATE_STATEMENT =
    "INSERT INTO BAGREPORTSC (BAGREPORTSC_SC_MAT, "+
    "BAGREPORTSC_BAGREPORT_NO, BAGREPORTSC_PI_STATUS, "+
    "BAGREPORTSC_JOB_POSITION, BAGREPORTSC_ADDED_IN_FORM, "+
    "BAGREPORTSC_LAB_NO, BAGREPORTSC_PROPSBM_NO, BAGREPORTSC_NO, DCR) "+
    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, sysdate)";
  private static final String REMOVE_STATEMENT =
    "DELETE BAGREPORTSC WHERE BAGREPORTSC_NO = ?";
  private static final String STORE_STATEMENT =
    "UPDATE BAGREPORTSC SET BAGREPORTSC_SC_MAT = ?, "+
    "BAGREPORTSC_BAGREPORT_NO = ?, BAGREPORTSC_PI_STATUS = ?, "+
    "BAGREPORTSC_JOB_POSITION = ?, BAGREPORTSC_ADDED_IN_FORM = ?, "+
    "BAGREPORTSC_LAB_NO = ?, BAGREPORTSC_PROPSBM_NO = ?, DDM = sysdate "+
    "where BAGREPORTSC_NO = ?";
  /**
   * Holds two IN-LIST placeholders and two parameters, the first for the LAST_PROPOSAL_REC
   * subquery and the second for the outer WHERE. Rows whose EFFACE is 'Y' are never returned.
   */
  private static final String LOAD_STATEMENT =
    "SELECT BAGREPORTSC_NO, BAGREPORTSC_SC_MAT, BAGREPORTSC_BAGREPORT_NO, "+
    "nvl(esrf_smis_tools_pkg.getBAGRPDeltaRmFlag"+
    "(BAGREPORTSC_SC_MAT, BAGREPORTSC_PROPSBM_NO, BAGREPORTSC_BAGREPORT_NO), "+
    "BAGREPORTSC_PI_STATUS) PI_STATUS, "+
    "BAGREPORTSC_JOB_POSITION, BAGREPORTSC_ADDED_IN_FORM, "+
    "BAGREPORTSC_LAB_NO, BAGREPORTSC_PROPSBM_NO, "+
    "(select max(max(rownum) || 'Last proposal record: ' || "+
    	"\t(case     "+
    	"\twhen (proposc_proposer || proposc_letter || proposc_user like 'P%' "+
    			"and proposc_proposer || proposc_letter || proposc_user not like '%U') then 'PI on '     "+
    	"\twhen (proposc_proposer || proposc_letter || proposc_user like '%U' "+
    			"and proposc_proposer || proposc_letter || proposc_user not like 'P%') then 'experimenter for '     "+
    	"\twhen proposc_proposer || proposc_letter || proposc_user like 'P%U%' then 'PI and experimenter for '    "+
    	"\telse ''   "+
    	"\tend) || "+
    	"(case               "+
    	            "when max(proposc_propos_no) < 0 then to_char(max(proposc_propsbm_no))              "+
    	            "else (select propos_categ_code || '-' || propos_categ_cpt from proposal where propos_no = proposc_propos_no)             "+
    	        "end)) "+
    "from bagreportsc, proposc, bagreport where nvl(bagreportsc_efface, 'N') <> 'Y' and "+
    	"nvl(bagreport_efface, 'N') <> 'Y' and nvl(bagreportsc_added_in_form, 'N') <> 'Y' and "+
    	"nvl(proposc_efface, 'N') <> 'Y' and bagreportsc_no = ? and (proposc_propsbm_no = "+
    	"bagreport_propsbm_no or proposc_propsbm_no in (select propos_propsbm_no from proposal "+
    	"where propos_no in (IN-LIST)) or proposc_propos_no in (IN-LIST)) and (bagreportsc_sc_mat = proposc_sc_mat or bagreportsc_sc_mat = proposc_current_sc_mat) and "+
    	"bagreport_no = bagreportsc_bagreport_no group by bagreportsc_no, "+
    	"proposc_proposer || proposc_letter || proposc_user, proposc_propos_no) "+
    	"LAST_PROPOSAL_REC "+
    "from BAGREPORTSC where nvl(BAGREPORTSC_EFFACE, 'N') <> 'Y' and BAGREPORTSC_NO = ?";
  private static final String FIND_BY_PK_STATEMENT =
    "SELECT BAGREPORTSC_NO from BAGREPORTSC where BAGREPORTSC_NO = ? "+
    "and nvl(BAGREPORTSC_EFFACE, 'N') <> 'Y'";
  private static final String FIND_BY_BAGR_PK_STATEMENT =
    "SELECT BAGREPORTSC_NO from BAGREPORTSC where nvl(BAGREPORTSC_EFFACE, 'N') <> 'Y' "+
    "and BAGREPORTSC_BAGREPORT_NO = ?";
  /**
   * The decode passes 2 for type 'pr', 3 for 'ftyr' and null for any other bagreport_type.
   */
  private static final String FIND_CONITUATION_PROPOSALS_STATEMENT =
    "select esrf_smis_tools_pkg.getContProposNos(bagreport_propsbm_no, decode(bagreport_type, 'pr', 2, 'ftyr', 3)) CONTINUATION_PROPOSALS "+
    "from bagreportsc, bagreport where nvl(bagreportsc_efface, 'N') <> 'Y' and nvl(bagreport_efface, 'N') <> 'Y' "+
    "and bagreportsc_no = ? and bagreportsc_bagreport_no = bagreport_no";
  /**
   * Only rows whose EFFACE IS NULL are moved. Rows with EFFACE 'N' keep their old lab, unlike the
   * nvl filter used by the other queries.
   */
  private static final String CHANGE_NEW_LABO_STATEMENT =
    "UPDATE BAGREPORTSC   SET BAGREPORTSC_LAB_NO = ? WHERE BAGREPORTSC_LAB_NO = ? AND BAGREPORTSC_EFFACE IS NULL";

  /**
   * Single shared instance; the private constructor keeps others from being created.
   */
  private static BAGReportParticipantDAO instance =
    new BAGReportParticipantDAO();

  private BAGReportParticipantDAO()
  {
  }

  public static BAGReportParticipantDAO getInstance()
  {
    return instance;
  }

  //---- public methods
  public BAGReportParticipantVO create(BAGReportParticipantVO vo) throws
     java.sql.SQLException, VOValidateException
  {
    //---- check vo
    checkAndCompleteData(vo, true);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    Long newPk = null;
    try
    {
      //---- get the new pk value
      newPk = DAOUtils.getNextSequenceValue(
         PK_SEQ,
         connection);
      // The pk is set on the vo before the insert runs. If the insert then fails, the vo keeps
      // this pk, and passing it to create again is rejected by checkAndCompleteData.
      vo.setPk(newPk);

      //---- create the statement to insert the vo in database
      pst = connection.prepareStatement(CREATE_STATEMENT);
      PstUtils.setUniqueId(pst, 1, vo.getScientistPk());
      PstUtils.setUniqueId(pst, 2, vo.getBAGReportPk());
      PstUtils.setString(pst, 3, vo.getPIStatus());
      PstUtils.setString(pst, 4, vo.getJobPosition());
      // The Boolean is stored as text, and load turns it back with toBooleanObj.
      PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getAddedInForm()));
      PstUtils.setLong(pst, 6, vo.getLabPk());
      PstUtils.setLong(pst, 7, vo.getPropsbmPk());
      PstUtils.setUniqueId(pst, 8, vo.getPk());

      // A zero update count is turned into an SQLException, so callers never get back a vo that
      // was not inserted.
      if (pst.executeUpdate() < 1)
      {
        throw new java.sql.SQLException("No rows have been updated");
      }
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }

    return vo;
  }
  /**
   * Delete a BAGReportParticipant
   * @param pk the pk of the BAGReportParticipant to remove
   * @throws SQLException the BAGReportParticipant can not be removed in database
   */
  public void remove(Long pk) throws java.sql.SQLException
  {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try
    {
      pst = connection.prepareStatement(REMOVE_STATEMENT);
      PstUtils.setLong(pst, 1, pk);
      // Throws when no row has this pk, so removing the same pk twice fails the second time.
      if (pst.executeUpdate() < 1)
      {
        throw new java.sql.SQLException("No rows have been marked deleted");
      }
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }
  }
  /**
   * Returns the pk of a BAGReportParticipantVO given by its pk.
   * @return a Long or null if object does not exist.
   * @param pk the vo pk
   * @throws SQLException error while querying database
   */
  public Long findByPK(final Long pk) throws java.sql.SQLException
  {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try
    {
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, pk);
      ResultSet rs = pst.executeQuery();
      // Rows whose EFFACE is 'Y' count as absent, and null is returned for them.
      if (!rs.next())
      {
        return null;
      }
      return RsUtils.getLong(rs, "BAGREPORTSC_NO");
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }
  }
  /**
   * Returns the pks of a BAGReportParticipantVO given by its bag report pk.
   * @return a collection that contains Long objects
   * @param BAGReportPK the pk of the Bag report
   * @throws SQLException error while querying database
   */
  public Collection findByBAGReportPK(final Long BAGReportPK)
     throws java.sql.SQLException
  {
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try
    {
      pst = connection.prepareStatement(FIND_BY_BAGR_PK_STATEMENT);
      PstUtils.setLong(pst, 1, BAGReportPK);
      ResultSet rs = pst.executeQuery();
      ArrayList res = new ArrayList();
      if (!rs.next())
      {
        return res;
      }
      // The first next() has already moved to row one, so each row is read before the cursor moves
      // on.
      while (!rs.isAfterLast())
      {
        res.add(RsUtils.getLong(rs, "BAGREPORTSC_NO"));
        rs.next();
      }
      return res;
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }
  }
  /**
   * Load a BAGReportParticipantVO given by its pk.
   * @return the BAGReportParticipantVO or null if the BAGReportParticipantVO does not
   * exist
   * @param pk the pk of the BAGReportParticipantVO to load
   * @throws SQLException error while querying database
   */
  public BAGReportParticipantVO load(Long pk)
     throws java.sql.SQLException
  {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    BAGReportParticipantVO vo = null;
    try
    {
    	//get continuation proposals used to build the last proposal record;
    	//they replace the IN-LIST placeholders of the load query
        pst = connection.prepareStatement(FIND_CONITUATION_PROPOSALS_STATEMENT);        	
        PstUtils.setLong(pst, 1, pk);
    	ResultSet rs = pst.executeQuery();
    	// No row, or a null CONTINUATION_PROPOSALS, both give "NULL", so the load query always has
    	// something to put in the IN-LIST.
    	String contPropos = rs.next() ? 
			MISStringUtils.nvl(RsUtils.getString(rs, "CONTINUATION_PROPOSALS"), "NULL") : "NULL";
    	
      // The IN-LIST placeholders are replaced by plain text before the statement is prepared, so
      // contPropos becomes part of the SQL itself and is not a bound parameter. When no
      // continuation proposals are found it is "NULL", which keeps "in (NULL)" valid SQL that
      // matches no row.
      rs.close();
      pst.close();
      pst = connection.prepareStatement(MISStringUtils.replaceInString(LOAD_STATEMENT, "IN-LIST", contPropos));
      PstUtils.setLong(pst, 1, pk);
      PstUtils.setLong(pst, 2, pk);

      //execute statement
      rs = pst.executeQuery();
      if (!rs.next())
      {
        return null;
      }

      vo = new BAGReportParticipantVO();
      vo.setPk(RsUtils.getLong(rs, "BAGREPORTSC_NO"));
      vo.setScientistPk(RsUtils.getLong(rs, "BAGREPORTSC_SC_MAT"));
      vo.setBAGReportPk(RsUtils.getLong(rs, "BAGREPORTSC_BAGREPORT_NO"));
      // PI_STATUS is the result of getBAGRPDeltaRmFlag when that is not null, and otherwise the
      // stored BAGREPORTSC_PI_STATUS.
      vo.setPIStatus(RsUtils.getString(rs, "PI_STATUS"));

      vo.setAddedInForm(MISStringUtils.toBooleanObj(
         RsUtils.getString(rs, "BAGREPORTSC_ADDED_IN_FORM")));

      vo.setJobPosition(RsUtils.getString(rs, "BAGREPORTSC_JOB_POSITION"));
      vo.setLabPk(RsUtils.getLong(rs, "BAGREPORTSC_LAB_NO"));
      vo.setPropsbmPk(RsUtils.getLong(rs, "BAGREPORTSC_PROPSBM_NO"));
      // LAST_PROPOSAL_REC is built in SQL with max(rownum) in front of the text, and substring is
      // applied at index 1 before it is stored.
      vo.setLastProposalRecord(MISStringUtils.substring(
    		  RsUtils.getString(rs, "LAST_PROPOSAL_REC"), 1));
      
      // When the participant was added in the form, this fixed text replaces any proposal record
      // from the query. Such rows are also excluded inside the subquery by its added_in_form
      // filter.
      if (MISBooleanUtils.booleanVal(vo.getAddedInForm())) {
    	  vo.setLastProposalRecord("PI added in the report.");
      }
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }

    return vo;
  }
  /**
   * Store a BAGReportParticipantVO in database.
   * @param vo the vo to store
   * @throws SQLException the BAGReportParticipantVO can not be stored in database
   */
  public void store(BAGReportParticipantVO vo) throws java.sql.SQLException,
     VOValidateException
  {
    //---- check vo
    checkAndCompleteData(vo, false);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try
    {
      pst = connection.prepareStatement(STORE_STATEMENT);
      PstUtils.setUniqueId(pst, 1, vo.getScientistPk());
      PstUtils.setUniqueId(pst, 2, vo.getBAGReportPk());
      PstUtils.setString(pst, 3, vo.getPIStatus());
      PstUtils.setString(pst, 4, vo.getJobPosition());
      PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getAddedInForm()));
      PstUtils.setLong(pst, 6, vo.getLabPk());
      PstUtils.setLong(pst, 7, vo.getPropsbmPk());
      // The pk is the WHERE key, so it binds the eighth parameter after the seven SET values.
      PstUtils.setLong(pst, 8, vo.getPk());

      int updateCount = pst.executeUpdate();
      if (updateCount < 1)
      {
        throw new java.sql.SQLException("No rows have been updated");
      }

      //---- debug
      if (LOG.isDebugEnabled())
      {
        LOG.debug("store: updated " + updateCount + " rows");
      }
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }
  }
  /**
   * create needs a null pk because it comes from PK_SEQ, and store needs a set pk to find the row
   * to update. A pk in the wrong state throws the unchecked IllegalArgumentException, not
   * VOValidateException. The vo's own checkValues runs only after the pk check passes.
   */
  public void checkAndCompleteData(BAGReportParticipantVO vo,
			boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");

		if (create) {
			// ---- creation
			if (vo.getPk() != null) {
				throw new IllegalArgumentException(
						"Primary key is already set! This must be done automatically. " +
						"Please, set it to null!");
			}
		} else {
			// ---- store
			if (vo.getPk() == null) {
				throw new IllegalArgumentException(
						"Primary key is not set for update!");
			}
		}

		// ---- check vo values
		vo.checkValues(create);

		return;
	}
  public void changeLaboratory(final Long oldLabPk, final Long newLabPk) throws
     java.sql.SQLException
  {
    MISCheckUtils.assertParam(oldLabPk, "oldLabPk");
    MISCheckUtils.assertParam(newLabPk, "newLabPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try
    {
      pst = connection.prepareStatement(CHANGE_NEW_LABO_STATEMENT);
      PstUtils.setLong(pst, 1, newLabPk);
      PstUtils.setLong(pst, 2, oldLabPk);

      int updateCount = pst.executeUpdate();
      // Updating no rows is not an error here; it is only logged.
      if (updateCount < 1)
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("changeLaboratory: No bagReportParticipant have been updated");
        }
      }

      if (LOG.isDebugEnabled())
      {
        LOG.debug("changeLaboratory: updated " + updateCount + " rows");
      }
    }
    finally
    {
      //---- close the connection and free all resources associated with it
      DAOUtils.closeConnection(pst, connection);
    }
  }
}
