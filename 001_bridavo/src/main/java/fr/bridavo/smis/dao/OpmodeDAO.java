/*
 * Reads and writes OPMODE rows over JDBC through one shared instance. Each public method takes its
 * own connection from the "jdbc/SMIS-DS" data source, runs a single prepared statement and closes
 * both in a finally block, so no connection is held between calls. Rows are never physically
 * deleted: remove sets OPMODE_EFFACE, and every query keeps only rows where that column is null.
 * The finders return primary keys only, while load maps a full row into an OpmodeVO. create and
 * store validate through checkAndCompleteData before they touch the database.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.OpmodeVO;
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

/**
 * Data access object for operation modes (OPMODE table).
 */
public class OpmodeDAO {

  /**
   * Logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(OpmodeDAO.class); 
  /**
   * Primary Key Sequence.
   */
  private static final String PK_SEQ = "SEQ_OPMODE_NO";

  /**
   * SQL statement for load.
   */
  private static final String LOAD_STATEMENT =
    "SELECT OPMODE_NO, OPMODE_CODE, OPMODE_LIB "
    + ", OPMODE_SAFETY_LETTER " 
    + " , OPMODE_SAFETY_EVALUATION_LIB "
    + ", OPMODE_RGB_COLOR "
    + ", OPMODE_SAF_PRINT "
    + ", OPMODE_INV_LETTER_ALLOWED "
    + " from OPMODE where OPMODE_NO = ? and OPMODE_EFFACE is null";

  /**
   * SQL statement for findByPK.
   */
  private static final String FIND_BY_PK_STATEMENT =
    "SELECT OPMODE_NO from OPMODE where OPMODE_NO = ? and OPMODE_EFFACE is null";

  
  /**
   * SQL statement for findByCode.
   */
  private static final String FIND_BY_CODE_STATEMENT =
    "SELECT OPMODE_NO from OPMODE where upper(OPMODE_CODE) = upper(?) and OPMODE_EFFACE is null";
  
  /**
   * SQL statement for findAll.
   */  
  private static final String FIND_ALL_STATEMENT = 
  "SELECT OPMODE_NO from OPMODE where OPMODE_EFFACE is null order by opmode_no asc";
    
  /**
   * SQL statement for create.
   */
  private static final String CREATE_STATEMENT =
    "INSERT INTO OPMODE "
    + "( OPMODE_NO, OPMODE_CODE, OPMODE_LIB, UCR, DCR, UDM, DDM "
    + " , OPMODE_SAFETY_LETTER "
    + " , OPMODE_SAFETY_EVALUATION_LIB "
    + " , OPMODE_RGB_COLOR "
    + " , OPMODE_SAF_PRINT"
    + " , OPMODE_INV_LETTER_ALLOWED "
    + ") VALUES ( ?,?,?,?,sysdate,?,sysdate, ? ,?,?, ?,?" 
     + ")";

  /**
   * SQL statement for remove.
   */
  private static final String REMOVE_STATEMENT =
    "UPDATE OPMODE SET OPMODE_EFFACE = 'Y' WHERE OPMODE_NO = ?";

  /**
   * SQL statement for store.
   */
  private static final String STORE_STATEMENT =
    "UPDATE OPMODE SET OPMODE_CODE = ?, OPMODE_LIB = ?, UDM = ?, DDM = sysdate"
    + " ,  OPMODE_SAFETY_LETTER =  ?, OPMODE_SAFETY_EVALUATION_LIB =  ?, OPMODE_RGB_COLOR =  ? "
    + ", OPMODE_SAF_PRINT = ? "
    + " , OPMODE_INV_LETTER_ALLOWED = ? "
    + " where OPMODE_NO = ?";
  

  /**
   * SQL statement for findSafetyLetterRequested.
   */  
  private static final String FIND_SAFETY_LETTER_REQUESTED_STATEMENT = 
  "SELECT OPMODE_NO from OPMODE where OPMODE_EFFACE is null and  OPMODE_SAFETY_LETTER = 'Y' "
  + " order by opmode_no asc";  
  // Singleton instance.
  private static OpmodeDAO instance = new OpmodeDAO();

  /**
   * Callers must go through getInstance. The class holds only static constants and this instance,
   * so concurrent callers share no per-call state.
   */
  private OpmodeDAO() {
  }

  /**
   * Returns the singleton instance.
   *
   * @return the singleton instance
   */
  public static OpmodeDAO getInstance() {
    return instance;
  }

  /**
   * Load an opmode by primary key.
   *
   * @param pk pk
   * @return opmode, or null if not found
   * @throws SQLException
   */
  public OpmodeVO load(Long pk)
  throws SQLException {
    // The key is checked before a connection is taken.
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    OpmodeVO opmode = null;

    try {
      pst = 
      connection.prepareStatement(LOAD_STATEMENT);
      PstUtils.setLong(pst, 1, pk);

      final ResultSet rs = pst.executeQuery();
      // An unknown key and a soft-deleted row both give null. The early return still runs the
      // finally block, so the connection is closed.
      if (!(rs.next())) {
        return null;
      }
      opmode = new OpmodeVO();
      opmode.setPk(RsUtils.getLong(rs, "OPMODE_NO"));
      opmode.setCode(RsUtils.getString(rs, "OPMODE_CODE"));
      opmode.setDescription(RsUtils.getString(rs, "OPMODE_LIB"));
      // The flag columns are stored as strings and converted to booleans here.
      // findSafetyLetterRequested matches 'Y' in OPMODE_SAFETY_LETTER, the same column that sets
      // safetyLetterRequested.
      opmode.setSafetyLetterRequested(MISStringUtils.toBoolean(RsUtils.getString(rs,"OPMODE_SAFETY_LETTER")));
      opmode.setSafetyEvaluation(RsUtils.getString(rs, "OPMODE_SAFETY_EVALUATION_LIB"));
      opmode.setRgbColor(RsUtils.getString(rs, "OPMODE_RGB_COLOR"));
      opmode.setPrintSafAllowed(MISStringUtils.toBoolean(RsUtils.getString(rs,"OPMODE_SAF_PRINT")));
      opmode.setSendInvitationLetterAllowed(MISStringUtils.toBoolean(RsUtils.getString(rs,"OPMODE_INV_LETTER_ALLOWED")));
    } finally {
      // pst is still null if prepareStatement threw, and closeConnection is given it as it stands.
      DAOUtils.closeConnection(pst, connection);
    }

    return opmode;
  }

  /**
   * Find an opmode by PK.
   *
   * @param pk pk
   * @return pk if found
   * @throws SQLException
   */
  public Long findByPK(Long pk)
  throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, pk);

      final ResultSet rs = pst.executeQuery();
      if (!(rs.next())) {
        return null;
      }

      // The returned key equals the argument. The call serves as a check that a non-deleted row
      // with that key exists.
      return RsUtils.getLong(rs, "OPMODE_NO");
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  
  /**
   * Find an opmode by code (case insensitive).
   *
   * @param code code
   * @return pk if found
   * @throws SQLException
   */
  public Long findByCode(String code)
  throws SQLException {
    MISCheckUtils.assertParam(code, "code");

    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
      // Both sides are upper-cased, so "abc" finds a row stored as "ABC". The query has no ORDER
      // BY, so if several live codes differ only by case, which key comes back is not fixed.
      PstUtils.setString(pst, 1, code);

      final ResultSet rs = pst.executeQuery();
      if (!(rs.next())) {
        return null;
      }

      return RsUtils.getLong(rs, "OPMODE_NO");
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }  
  /**
   * Returns the pks of all opmodes.
   *
   * @return a collection of opmode pks
   * @throws SQLException
   */
  public Collection findAll()
  throws SQLException {
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_ALL_STATEMENT);

      final ResultSet rs = pst.executeQuery();
      final Collection res = new ArrayList();
      // With no rows, an empty list is returned, never null. The do-while below needs the cursor
      // already on a row, which this first next() provides.
      if (!rs.next()) {
        return res;
      }
      Long theLong = null;
     // Each pass reads the current row and then advances. With three rows: rows 1, 2 and 3 are
     // added, the third next() moves past the end, isAfterLast turns true and the loop stops. Keys
     // come in ascending order because of the ORDER BY.
     do {
      theLong = RsUtils.getLong(rs, "OPMODE_NO");
      res.add(theLong);
      rs.next();
     } while (!rs.isAfterLast());
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns the pks of the opmodes requested for sending invitation (safety) letters.
   *
   * @return a collection of the pks of the opmodes requested for sending invitation 
   * (safety) letters 
   * @throws SQLException 
   */
  public Collection findSafetyLetterRequested()
  throws SQLException {
    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      // Same read pattern as findAll, limited to live rows whose safety-letter flag is 'Y'.
      pst = connection.prepareStatement(FIND_SAFETY_LETTER_REQUESTED_STATEMENT);
      final ResultSet rs = pst.executeQuery();
      final Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }
      Long theLong = null;
     do {
      theLong = RsUtils.getLong(rs, "OPMODE_NO");
      res.add(theLong);
      rs.next();
     } while (!rs.isAfterLast());
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
 
  /**
   * Creates an OpmodeVO.
   *
   * @param vo the opmode to create
   * @return the created opmode with its new pk
   * @throws SQLException
   * @throws VOValidateException
   */
    public OpmodeVO create(OpmodeVO vo)
    throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        // Validation runs before any connection is opened, so an invalid vo fails with
        // VOValidateException without touching the database. The true flag selects the creation
        // checks in checkValues.
        checkAndCompleteData(vo, true);

        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        Long newPk = null;
        try {
            // The key is drawn from SEQ_OPMODE_NO on the same connection and written into vo
            // before the insert. The caller's object therefore carries the new key even if the
            // insert then fails.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);
            pst = connection.prepareStatement(CREATE_STATEMENT);

            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setString(pst, 2, vo.getCode());
            PstUtils.setString(pst, 3, vo.getDescription());
            // Placeholders 4 and 5 fill UCR and UDM with the app.name property. DCR and DDM are
            // set by sysdate in the SQL itself, so placeholders 6 to 10 map to the five columns
            // after DDM.
            PstUtils.setString(pst, 4, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
            // ..................................................................
            // Setting bean properties 
            //...................................................................
            PstUtils.setString(pst, 6, MISStringUtils.changeBool2String(vo.getSafetyLetterRequested()));
            PstUtils.setString(pst, 7, vo.getSafetyEvaluation());
            PstUtils.setString(pst, 8, vo.getRgbColor());
            PstUtils.setString(pst, 9, MISStringUtils.changeBool2String(vo.getPrintSafAllowed()));
            PstUtils.setString(pst, 10, MISStringUtils.changeBool2String(vo.getSendInvitationLetterAllowed()));
            // Executing the statement
            if (pst.executeUpdate() < 1) {
                // An insert that reports no affected row is turned into an SQLException.
                throw new SQLException("No rows have been updated");
            }
        } 
        finally {
              DAOUtils.closeConnection(pst, connection);
        }

        // Returns the same instance that was passed in, now holding its generated key.
        return vo;
    }

  /**
   * Store an OpmodeVO.
   *
   * @param vo the opmode to store
   * @throws SQLException
   * @throws VOValidateException
   */
  public void store(OpmodeVO vo)
  throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    
    // The false flag selects the update checks in checkValues.
    checkAndCompleteData(vo, false);

    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst =
          connection.prepareStatement(STORE_STATEMENT);

      PstUtils.setString(pst, 1, vo.getCode());
      PstUtils.setString(pst, 2, vo.getDescription());
      PstUtils.setString(pst, 3, MISApplicationProperties.getInstance().getProperty("app.name"));
      PstUtils.setString(pst, 4, MISStringUtils.changeBool2String(vo.getSafetyLetterRequested()));
      PstUtils.setString(pst, 5, vo.getSafetyEvaluation());
      PstUtils.setString(pst, 6, vo.getRgbColor());
      PstUtils.setString(pst, 7, MISStringUtils.changeBool2String(vo.getPrintSafAllowed()));
      PstUtils.setString(pst, 8, MISStringUtils.changeBool2String(vo.getSendInvitationLetterAllowed()));
      // The key is bound last because the WHERE placeholder is the ninth in STORE_STATEMENT. The
      // WHERE clause does not test OPMODE_EFFACE, so a soft-deleted row with this key is also
      // updated.
      PstUtils.setLong(pst, 9, vo.getPk());

      int updateCount = pst.executeUpdate();
      // A count of zero means no row has this key, and it is reported as an SQLException.
      if (updateCount < 1) {
        throw new SQLException("No rows have been updated");
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("store: updated " + updateCount + " rows");
      }
    // This warning is logged after every successful update, at any debug level, whatever fields
    // changed.
    LOG.warn(
        "store: changed operation shift data -> might lead to inconsistent "
        + "operation shift comment if dates or shift have been changed!");      
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Remove an opmode (marks it as deleted).
   *
   * @param pk pk
   * @throws SQLException
   */
  public void remove(Long pk)
  throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      // The row is kept with OPMODE_EFFACE set to 'Y', so load and all finders then ignore it. The
      // WHERE clause does not check the flag, so removing an already removed key still updates one
      // row and does not throw.
      pst = connection.prepareStatement(REMOVE_STATEMENT);

      PstUtils.setLong(pst, 1, pk);

      // Only a key with no row at all leads to this exception.
      if (pst.executeUpdate() < 1) {
        throw new SQLException("No rows have been marked deleted");
      }
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Checks and completes the data.
   *
   * @param vo vo
   * @param isCreate isCreate
   * @throws VOValidateException VOValidateException
   */
  public void checkAndCompleteData(OpmodeVO vo, boolean isCreate)
      throws VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");

    // All field rules live in OpmodeVO.checkValues. The method is public, so callers can validate
    // a vo without writing it.
    vo.checkValues(isCreate);
  }
}
