/*
 * Maps rows of the PROPOSCVISIT table to ExpSessionTempParticipantVO objects over JDBC, through
 * one eagerly created singleton. Each database method takes its own connection from the
 * "jdbc/SMIS-DS" source and closes the statement and connection in a finally block, so no
 * connection state is shared between calls. Rows are never physically deleted: remove only marks
 * PROPOSCVISIT_EFFACE with 'Y', and every read filters out marked rows and rows whose PLANNING
 * session is deleted. The find methods return only primary keys, which callers then pass to load
 * for the full VO. create and store first run checkAndCompleteData, then write the VO's booleans
 * as numbers and its airport form as a Y/N string; load converts them back.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This class provides CRUD functionality for ExpSessionTempParticipantVO
 * instances. Data access is done using JDBC.<br>
 * 
 * The DAO is a singleton.
 * 
 */
public class ExpSessionTempParticipantDAO {
  /**
   * Logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(ExpSessionTempParticipantDAO.class);
  /**
   * Sequence to use to get new primary key.
   */
  private static final String PK_SEQ = "SEQ_PROPOSCVISIT_NO";
  
  /**
   * Has 19 placeholders, bound in create as indices 1 to 19 in this column order; DCR and DDM come
   * from the database clock, and SHAREGHOUSE, HOTELTOWN and INSURED are written as the fixed
   * literals 0, 1 and 0, so they use no placeholder.
   */
  private static final String CREATE_STATEMENT = "INSERT INTO PROPOSCVISIT ( " +
    "PROPOSCVISIT_NO, " +
    "PROPOSCVISIT_PROPOSC_NO, " +      //(FK)
    "PROPOSCVISIT_PL_NO, " +           //(FK)
    "PROPOSCVISIT_ARRIVAL, " +
    "PROPOSCVISIT_DEPARTURE, " +
    "PROPOSCVISIT_REIMBURSED, " +
    "PROPOSCVISIT_CCARD, " +
    "PROPOSCVISIT_GUESTHOUSE, " +
    "PROPOSCVISIT_PREPSHARE, " +
    "PROPOSCVISIT_TRAVELOFF, " +
    "UCR, " +
    "DCR, " +
    "UDM, " +
    "DDM, " +
    "PROPOSCVISIT_SHAREGHOUSE, " +
    "PROPOSCVISIT_HOTELTOWN, " +
    "PROPOSCVISIT_INSURED, " +
    "PROPOSCVISIT_BADGE, " +
    "PROPOSCVISIT_SITE, " +
    "PROPOSCVISIT_ROOM_KIND, " +
    "PROPOSCVISIT_AIRPORT_FORM, " +
    "PROPOSCVISIT_IS_REMOTE_USER, " +
    "PROPOSCVISIT_STD_CERTIF_OK, " +
    "PROPOSCVISIT_RM_CERTIF_OK " +
    ") VALUES ( " +
    "?," + //PROPOSCVISIT_NO
    "?," + //PROPOSCVISIT_PROPOSC_NO
    "?," + //PROPOSCVISIT_PL_NO
    "?," + //PROPOSCVISIT_ARRIVAL
    "?," + //PROPOSCVISIT_DEPARTURE
    "?," + //PROPOSCVISIT_REIMBURSED
    "?," + //PROPOSCVISIT_CCARD
    "?," + //PROPOSCVISIT_GUESTHOUSE
    "?," + //PROPOSCVISIT_PREPSHARE
    "?," + //PROPOSCVISIT_TRAVELOFF
    "?," + //UCR
    "sysdate," + //DCR
    "?," + //UDM
    "sysdate," + //DDM
    "0," + //PROPOSCVISIT_SHAREGHOUSE
    "1," + //PROPOSCVISIT_HOTELTOWN
    "0," + //PROPOSCVISIT_INSURED
    "?," + //PROPOSCVISIT_BADGE
    "?," + //PROPOSCVISIT_SITE
    "?," + //PROPOSCVISIT_ROOM_KIND
    "?," + //PROPOSCVISIT_AIRPORT_FORM
    "?," + //PROPOSCVISIT_IS_REMOTE_USER
    "?," + //PROPOSCVISIT_STD_CERTIF_OK
    "?" +  //PROPOSCVISIT_RM_CERTIF_OK
  " )";
  
  /**
   * Soft delete: the row stays in the table, and the EFFACE filters in the read statements below
   * hide it afterwards.
   */
  private static final String REMOVE_STATEMENT = 
    "UPDATE PROPOSCVISIT SET PROPOSCVISIT_EFFACE = 'Y' WHERE PROPOSCVISIT_NO = ?";
  
  /**
   * Has 18 placeholders: 17 column values followed by the PK in the where clause, so the PK is
   * bound last at index 18. UCR and DCR are not touched, keeping the creation audit, while
   * SHAREGHOUSE, HOTELTOWN and INSURED are reset to 0, 1 and 0 on every store.
   */
  private static final String STORE_STATEMENT = "UPDATE PROPOSCVISIT " +
    "SET PROPOSCVISIT_PROPOSC_NO = ?, " +
    "PROPOSCVISIT_PL_NO = ?, " +
    "PROPOSCVISIT_ARRIVAL = ?, " +
    "PROPOSCVISIT_DEPARTURE = ?, " +
    "PROPOSCVISIT_REIMBURSED = ?, " +
    "PROPOSCVISIT_CCARD = ?, " +
    "PROPOSCVISIT_GUESTHOUSE = ?, " +
    "PROPOSCVISIT_PREPSHARE = ?, " +
    "PROPOSCVISIT_TRAVELOFF = ?, " +
    "UDM = ?, " +
    "DDM = sysdate, " +
    "PROPOSCVISIT_SHAREGHOUSE = 0, " +
    "PROPOSCVISIT_HOTELTOWN = 1, " +
    "PROPOSCVISIT_INSURED = 0, " +
    "PROPOSCVISIT_BADGE = ?, " +
    "PROPOSCVISIT_SITE = ?, " +
    "PROPOSCVISIT_ROOM_KIND = ?, " +
    "PROPOSCVISIT_AIRPORT_FORM = ?, " +
    "PROPOSCVISIT_IS_REMOTE_USER = ?, " +
    "PROPOSCVISIT_STD_CERTIF_OK = ?, " +
    "PROPOSCVISIT_RM_CERTIF_OK = ? " +
    "where PROPOSCVISIT_NO = ?";
  
  /**
   * The join with PLANNING means a participant whose session is missing or has PL_EFFACE set is
   * not loaded, even though its own row is not marked deleted.
   */
  private static final String LOAD_STATEMENT = "SELECT " +
    "PROPOSCVISIT_NO, " +
    "PROPOSCVISIT_PROPOSC_NO, " +
    "PROPOSCVISIT_PL_NO, " +
    "PROPOSCVISIT_ARRIVAL, " +
    "PROPOSCVISIT_DEPARTURE, " +
    "PROPOSCVISIT_REIMBURSED, " +
    "PROPOSCVISIT_CCARD, " +
    "PROPOSCVISIT_GUESTHOUSE, " +
    "PROPOSCVISIT_PREPSHARE, " +
    "PROPOSCVISIT_TRAVELOFF, " +
    "PROPOSCVISIT_BADGE, " +
    "PROPOSCVISIT_SITE, " +
    "PROPOSCVISIT_ROOM_KIND, " +
    "PROPOSCVISIT_AIRPORT_FORM, " +
    "PROPOSCVISIT_IS_REMOTE_USER, " +
    "PROPOSCVISIT_STD_CERTIF_OK, " +
    "PROPOSCVISIT_RM_CERTIF_OK " +
    "from PROPOSCVISIT, PLANNING where PROPOSCVISIT_NO = ? " +
    "and PROPOSCVISIT_EFFACE is null " +
    "and PROPOSCVISIT_PL_NO = PL_NO and PL_EFFACE is null";
  /**
   * Same filters as the load query but selects only the key, so a null from findByPK matches a
   * null from load for the same PK.
   */
  private static final String FIND_BY_PK_STATEMENT = "SELECT " +
    "PROPOSCVISIT_NO " +
    "from PROPOSCVISIT, PLANNING where PROPOSCVISIT_NO = ? " +
    "and PROPOSCVISIT_EFFACE is null " +
    "and PROPOSCVISIT_PL_NO = PL_NO and PL_EFFACE is null";
  /**
   * Also requires the participant's PROPOSC row and a scientist who is neither obsolete nor
   * deleted. The scientist is chosen by NVL: PROPOSC_CURRENT_SC_MAT when it is not null, otherwise
   * PROPOSC_SC_MAT.
   */
  private static final String FIND_BY_EXP_SESSION_STATEMENT = "SELECT " +
    "PROPOSCVISIT_NO " +
    "from PROPOSCVISIT, PLANNING, PROPOSC, SCIENTIFIQUE " +
    "where PROPOSCVISIT_PL_NO = ? " +
    "and PROPOSCVISIT_EFFACE is null " +
    "and PROPOSCVISIT_PL_NO = PL_NO " +
    "and PROPOSCVISIT_PROPOSC_NO = PROPOSC_NO " +
    "and NVL(PROPOSC.PROPOSC_CURRENT_SC_MAT, PROPOSC.PROPOSC_SC_MAT) = SCIENTIFIQUE.SC_MAT " +
    "and SCIENTIFIQUE.SC_OBSOLETE IS NULL and SCIENTIFIQUE.SC_EFFACE IS NULL " + 
    "and PL_EFFACE is null";
  /**
   * REPLACE_PKS_LIST is plain text, swapped for the session keys in findByExpSessions before the
   * statement is prepared, so the only bind parameter left is the user key. Unlike the
   * single-session query, this one does not join SCIENTIFIQUE, so the scientist's obsolete or
   * deleted state is not checked.
   */
  private static final String FIND_BY_EXP_SESSIONS_AND_USER_STATEMENT = "SELECT " +
    "PROPOSCVISIT_NO " +
    "from PROPOSCVISIT, PLANNING, PROPOSC " +
    "where PROPOSCVISIT_PL_NO in ( REPLACE_PKS_LIST ) " +
    "and PROPOSCVISIT_EFFACE is null " +
    "and PROPOSCVISIT_PL_NO = PL_NO " +
    "and PROPOSC_NO = PROPOSCVISIT_PROPOSC_NO " +
    "and NVL(PROPOSC.PROPOSC_CURRENT_SC_MAT, PROPOSC.PROPOSC_SC_MAT) = ? " +
    "and PL_EFFACE is null";
  
  /**
   * Ensure DAO singleton.
   */
  private static ExpSessionTempParticipantDAO instance = new ExpSessionTempParticipantDAO();
  
  /**
   * Ensures singleton and returns the instance of the DAO.
   * 
   * @return The DAO
   */
  public static ExpSessionTempParticipantDAO getInstance() {
    // The instance is built in a static initializer at class load, so every caller gets the same
    // object with no locking.
    return instance;
  }
  
  /**
   * Ensures singleton.
   */
  private ExpSessionTempParticipantDAO() {
    // Empty implementation to make constructor private.
  }
  
  /**
   * Create an instance of ExpSessionTempParticipantVO.
   * 
   * @param vo The object to create in the DB
   * @return The created object.
   * @throws SQLException On DB error
   * @throws VOValidateException If provided VO is not valid
   */
  public ExpSessionTempParticipantVO create(final ExpSessionTempParticipantVO vo)
    throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    
    // Validation runs before a connection is taken, so an invalid VO fails without touching the
    // database or using a sequence value.
    checkAndCompleteData(vo, true /*create*/);
    
    PreparedStatement pst = null;
    // Taken outside the try, so if getting the connection fails there is nothing to close.
    final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
    final Long newPk;
    try {
      // The key comes from the sequence before the insert and is set on the caller's VO. The VO
      // keeps this key even if the insert below then fails.
      newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
      vo.setPk(newPk);
    
      pst = connection.prepareStatement(CREATE_STATEMENT);
      PstUtils.setLong(pst, 1, vo.getPk());
      PstUtils.setLong(pst, 2, vo.getProposalParticipantPk());
      PstUtils.setLong(pst, 3, vo.getExpSessionPk());
      // Arrival and departure go through the same removeTimeFromDate conversion in store, so both
      // write paths store the dates in the same form.
      PstUtils.setTimestamp(pst, 4, MISDateUtils.removeTimeFromDate(vo.getArrival()));
      PstUtils.setTimestamp(pst, 5, MISDateUtils.removeTimeFromDate(vo.getDeparture()));
      // changeBool2Number here is paired with MISNumberUtils.toBooleanObj in load; the two must
      // stay matched for a boolean to survive a round trip.
      PstUtils.setInt(pst, 6, MISNumberUtils.changeBool2Number(vo.getReimbursed()));
      PstUtils.setInt(pst, 7, MISNumberUtils.changeBool2Number(vo.getCantineCard()));
      PstUtils.setInt(pst, 8, MISNumberUtils.changeBool2Number(vo.getGuesthouse()));
      PstUtils.setInt(pst, 9, MISNumberUtils.changeBool2Number(vo.getPrepared2Share()));
      PstUtils.setInt(pst, 10, MISNumberUtils.changeBool2Number(vo.getUseTravelOffice()));
      // Index 11 is UCR and index 12 is UDM, because DCR between them is the sysdate literal. Both
      // get the "app.name" property as the writing user.
      PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name"));
      PstUtils.setString(pst, 12, MISApplicationProperties.getInstance().getProperty("app.name"));
      // Index 13 is BADGE, because the three literal columns before it take no placeholders.
      PstUtils.setInt(pst, 13, MISNumberUtils.changeBool2Number(vo.getHasBadge()));
      PstUtils.setInt(pst, 14, MISNumberUtils.changeBool2Number(vo.getOnSite()));
      PstUtils.setString(pst, 15, vo.getRoomKind());
      // Unlike the other flags, the airport form is stored as a Y/N string; load parses it back
      // with "Y" and "N".
      PstUtils.setString(pst, 16, MISBooleanUtils.toYesNo(vo.getAirportForm()));
      PstUtils.setInt(pst, 17, MISNumberUtils.changeBool2Number(vo.getRemoteUser()));
      PstUtils.setInt(pst, 18, MISNumberUtils.changeBool2Number(vo.getStandardCertificateOk()));
      PstUtils.setInt(pst, 19, MISNumberUtils.changeBool2Number(vo.getRemoteCertificateOk()));
      
      // An insert that affects no row is treated as a failure, not returned silently.
      if (pst.executeUpdate() < 1) {
        throw new SQLException("No rows have been updated");
      }    
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
    
    // Returns the same object it was given, now holding the new key.
    return vo;
  }
  
  /**
   * Delete an instance of ExpSessionTempParticipantVO.
   * 
   * @param pk The Pk of the object to delete from DB
   * @throws SQLException On DB error
   */
  public void remove(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");
    
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(REMOVE_STATEMENT);
      PstUtils.setLong(pst, 1, pk);
      
      // The where clause does not check EFFACE, so removing an already removed row still matches
      // it and succeeds. Only a key with no row at all raises the exception.
      if (pst.executeUpdate() < 1) {
        throw new SQLException("No rows have been marked deleted");
      }
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  /**
   * Find by PK.
   * 
   * @param pk The PK of object to search for.
   * @return The PK of the object if exists or null.
   * @throws SQLException On DB error
   */
  public Long findByPK(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");
    
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, pk);
      
      final ResultSet rs = pst.executeQuery();

      
      // No row means the key is unknown, marked deleted, or its session is deleted. Otherwise the
      // returned value equals the pk argument, because the where clause matches on it.
      if (!rs.next()) {
        return null;
      } else {
        return RsUtils.getLong(rs, "PROPOSCVISIT_NO");
      }
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  /**
   * Find participants by exp session.
   * 
   * @param expSessionPk The experimental session.
   * @return Collection of PKs of found participants.
   * @throws SQLException On DB error
   */
  public Collection findByExpSession(Long expSessionPk) throws SQLException {
    MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_BY_EXP_SESSION_STATEMENT);
      PstUtils.setLong(pst, 1, expSessionPk);
      
      final ResultSet rs = pst.executeQuery();
      
      // Raw list holding Long keys, in the order the database returns them.
      final ArrayList res = new ArrayList();
      
      // An empty result gives an empty list, never null.
      if (!rs.next()) {
        return res;
      }
    
      // The first next() above already sits on row 1, so each pass reads the current row and then
      // advances. With two rows: read row 1, next, read row 2, next, the cursor is after the last
      // row, and the loop ends.
      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "PROPOSCVISIT_NO"));
        rs.next();
      }
      
      return res;
      
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  /**
   * Find participants of the given exp sessions belonging to the given user.
   * 
   * @param expSessionPks The PK of the exp sessions.
   * @param userPk The PK (code) of the user
   * @return Collection of PKs of found participants.
   * @throws SQLException On DB error
   */
  public Collection findByExpSessions(Long[] expSessionPks, Long userPk) throws SQLException {
    MISCheckUtils.assertParam(expSessionPks, "expSessionPks");
    
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      final StringBuffer pks = new StringBuffer("");
      // Joins the keys with ", " between elements only; for {10, 20, 30} this gives "10, 20, 30".
      for (int i = 0; i < expSessionPks.length; i++) {
        pks.append(expSessionPks[i].toString());
        if (i < (expSessionPks.length - 1)) {
          pks.append(", ");
        }
      }
      
      // replaceAll takes regex arguments, but the token has no regex metacharacters and the
      // replacement holds only digits, minus signs, commas and spaces, so the swap is literal.
      final String sqlStatement = FIND_BY_EXP_SESSIONS_AND_USER_STATEMENT.
        replaceAll("REPLACE_PKS_LIST", pks.toString());
      pst = connection.prepareStatement(sqlStatement);
      // Index 1 is the user key, because the session keys are already inlined as text.
      PstUtils.setLong(pst, 1, userPk);
      
      final ResultSet rs = pst.executeQuery();
      
      final ArrayList res = new ArrayList();
      
      // An empty result gives an empty list, never null; the loop below reads rows the same way as
      // in findByExpSession.
      if (!rs.next()) {
        return res;
      }
    
      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "PROPOSCVISIT_NO"));
        rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  /**
   * Load data for an instance of ExpSessionTempParticipantVO.
   * 
   * @param pk The Pk of the object
   * @return A loaded instance of ExpSessionTempParticipantVO 
   *  or null if not found.
   * @throws SQLException On DB error
   */
  public ExpSessionTempParticipantVO load(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");
    
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    // Declared outside the try so it can be returned after the finally block has closed the
    // connection.
    ExpSessionTempParticipantVO vo = null;
    try {
      pst = connection.prepareStatement(LOAD_STATEMENT);
      PstUtils.setLong(pst, 1, pk);

      final ResultSet rs = pst.executeQuery();
      // Null covers the same cases as findByPK: unknown key, a soft-deleted row, or a deleted
      // session.
      if (!rs.next()) {
        return null;
      }
      
      vo = new ExpSessionTempParticipantVO();
      vo.setPk(RsUtils.getLong(rs, "PROPOSCVISIT_NO"));
      vo.setProposalParticipantPk(RsUtils.getLong(rs, "PROPOSCVISIT_PROPOSC_NO"));
      vo.setExpSessionPk(RsUtils.getLong(rs, "PROPOSCVISIT_PL_NO"));
      vo.setArrival(RsUtils.getTimestamp(rs, "PROPOSCVISIT_ARRIVAL"));
      vo.setDeparture(RsUtils.getTimestamp(rs, "PROPOSCVISIT_DEPARTURE"));
      
      // Reverses the changeBool2Number mapping used by create and store for each numeric flag
      // column.
      vo.setReimbursed(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_REIMBURSED")));
      vo.setCantineCard(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_CCARD")));
      vo.setGuesthouse(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_GUESTHOUSE")));
      vo.setPrepared2Share(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_PREPSHARE")));
      vo.setUseTravelOffice(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_TRAVELOFF")));
      vo.setHasBadge(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_BADGE")));
      vo.setOnSite(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_SITE")));
      vo.setRoomKind(RsUtils.getString(rs, "PROPOSCVISIT_ROOM_KIND"));
      // The airport form is parsed from its string column with "Y" as true and "N" as false,
      // matching toYesNo on write.
      vo.setAirportForm(MISStringUtils.toBooleanObj(
        RsUtils.getString(rs, "PROPOSCVISIT_AIRPORT_FORM"), "Y", "N"));
      vo.setRemoteUser(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_IS_REMOTE_USER")));
      vo.setStandardCertificateOk(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_STD_CERTIF_OK")));
      vo.setRemoteCertificateOk(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_RM_CERTIF_OK")));
      
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
    
    return vo;
  }
  
  /**
   * Save data for an instance of ExpSessionTempParticipantVO.
   * 
   * @param vo The object to save to DB
   * @throws SQLException On DB error
   * @throws VOValidateException If provided VO is not valid
   */
  public void store(ExpSessionTempParticipantVO vo) throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    
    // Same validation as create, but with create set to false, so checkValues can apply its update
    // rules.
    checkAndCompleteData(vo, false /*create*/);
    
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(STORE_STATEMENT);
      // Indices are one lower than in create for each matching column, because the PK is not a SET
      // column here and is bound last.
      PstUtils.setLong(pst, 1, vo.getProposalParticipantPk());
      PstUtils.setLong(pst, 2, vo.getExpSessionPk());
      PstUtils.setTimestamp(pst, 3, MISDateUtils.removeTimeFromDate(vo.getArrival()));
      PstUtils.setTimestamp(pst, 4, MISDateUtils.removeTimeFromDate(vo.getDeparture()));
      PstUtils.setInt(pst, 5, MISNumberUtils.changeBool2Number(vo.getReimbursed()));
      PstUtils.setInt(pst, 6, MISNumberUtils.changeBool2Number(vo.getCantineCard()));
      PstUtils.setInt(pst, 7, MISNumberUtils.changeBool2Number(vo.getGuesthouse()));
      PstUtils.setInt(pst, 8, MISNumberUtils.changeBool2Number(vo.getPrepared2Share()));
      PstUtils.setInt(pst, 9, MISNumberUtils.changeBool2Number(vo.getUseTravelOffice()));
      // Only UDM is set here; the creator in UCR is left as written by create.
      PstUtils.setString(pst, 10, MISApplicationProperties.getInstance().getProperty("app.name"));
      PstUtils.setInt(pst, 11, MISNumberUtils.changeBool2Number(vo.getHasBadge()));
      PstUtils.setInt(pst, 12, MISNumberUtils.changeBool2Number(vo.getOnSite()));
      PstUtils.setString(pst, 13, vo.getRoomKind());
      PstUtils.setString(pst, 14, MISBooleanUtils.toYesNo(vo.getAirportForm()));
      PstUtils.setInt(pst, 15, MISNumberUtils.changeBool2Number(vo.getRemoteUser()));
      PstUtils.setInt(pst, 16, MISNumberUtils.changeBool2Number(vo.getStandardCertificateOk()));
      PstUtils.setInt(pst, 17, MISNumberUtils.changeBool2Number(vo.getRemoteCertificateOk()));
      PstUtils.setLong(pst, 18, vo.getPk());
      
      final int updateCount = pst.executeUpdate();
      // Zero rows means no row has this key. Rows marked deleted still match, because the where
      // clause does not check EFFACE.
      if (updateCount < 1) {
        throw new SQLException("No rows have been updated");
      } else {
        // The guard avoids building the debug string when debug logging is off.
        if (LOG.isDebugEnabled()) {
          LOG.debug("store: updated " + updateCount + " rows");
        }
      }
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  /**
   * Validate and complete data.
   * 
   * @param vo The vo to be checked.
   * @param create If the the object is to be created in the db.
   * @throws VOValidateException If validation fails.
   */
  public void checkAndCompleteData(ExpSessionTempParticipantVO vo, boolean create) 
  throws VOValidateException {
    // Public so callers can validate a VO without writing it; create and store call it first. The
    // rules themselves live in the VO's checkValues, which receives the create flag.
    MISCheckUtils.assertParam(vo, "vo");
    
    vo.checkValues(create);
  }
}
