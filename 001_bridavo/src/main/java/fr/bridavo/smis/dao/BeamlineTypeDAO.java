package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.BeamlineTypeVO;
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

/**
 * <p>
 * Data Access Object for table "TYPEINSTR"
 * </p>
 * 
 */

public class BeamlineTypeDAO {

  private static final org.apache.log4j.Logger LOG =
    org.apache.log4j.Logger.getLogger(BeamlineTypeDAO.class);

  private static final String PK_SEQ = "SEQ_TYPEINSTR_NO";
  private static final String CREATE_STATEMENT =
    "INSERT INTO TYPEINSTR ( TYPEINSTR_NO, TYPEINSTR_CODE, TYPEINSTR_LIB, TYPEINSTR_OBSOLETE, UCR, DCR, UDM, DDM ) VALUES (?,?,?,?,?,sysdate,?,sysdate)";
  /**
   * This is a soft delete that only flags TYPEINSTR_EFFACE. Every read below filters on
   * TYPEINSTR_EFFACE is null, so flagged rows vanish from load and all finders.
   */
  private static final String REMOVE_STATEMENT = "UPDATE TYPEINSTR SET TYPEINSTR_EFFACE = 'Y' WHERE TYPEINSTR_NO = ?";
  private static final String STORE_STATEMENT = "UPDATE TYPEINSTR SET TYPEINSTR_CODE = ?, TYPEINSTR_LIB = ?, TYPEINSTR_OBSOLETE = ?, UDM = ?, DDM = sysdate where TYPEINSTR_NO = ?";
  private static final String LOAD_STATEMENT = "SELECT TYPEINSTR_NO, TYPEINSTR_CODE, TYPEINSTR_LIB, TYPEINSTR_OBSOLETE from TYPEINSTR where TYPEINSTR_NO = ? and TYPEINSTR_EFFACE is null";
  private static final String FIND_BY_PK_STATEMENT = "SELECT TYPEINSTR_NO from TYPEINSTR where TYPEINSTR_NO = ? and TYPEINSTR_EFFACE is null";
  private static final String FIND_BY_CODE_STATEMENT = "SELECT TYPEINSTR_NO from TYPEINSTR where upper(TYPEINSTR_CODE) = upper(?) and TYPEINSTR_EFFACE is null";
    /**
     * Binding 'ALL' in any case makes the first alternative true, so obsolete rows are returned
     * too. Any other value keeps only rows whose TYPEINSTR_OBSOLETE is null.
     */
    private static final String FIND_ALL_STATEMENT =
      "SELECT TYPEINSTR_NO from TYPEINSTR where TYPEINSTR_EFFACE is null and (upper(?) = 'ALL' or TYPEINSTR_OBSOLETE is null)";
  /**
   * This matches the same code, compared case-insensitively, on any live row other than the one
   * whose key is bound as the third parameter.
   */
  private static final String FIND_BY_CODE_UNIQUE_STATEMENT = "SELECT TYPEINSTR_NO from TYPEINSTR where upper(TYPEINSTR_CODE) = upper(?) and TYPEINSTR_EFFACE is null  and (upper(?) = 'ALL' or TYPEINSTR_OBSOLETE is null) and TYPEINSTR_NO <> ?";

  /**
   * <p>
   * The instance
   * </p>
   */
  private static BeamlineTypeDAO instance = new BeamlineTypeDAO();



  /**
   * <p>
   * Hidden Constructor
   * </p>
   */
  private BeamlineTypeDAO () {}

  /**
   * <p>
   * Returns the unique instance
   * </p>
   * @return The unique instance.
   */
  public static BeamlineTypeDAO getInstance() {
    return instance;
  }

  /**
   * <p>
   * Insert a new BeamlineType object. This method should be executed in a transaction.
   * </p>
   * @param beamlineType the BeamlineType object
   * @return the BeamlineType object with its new primary key set
   * @throws SQLException
   * @throws VOValidateException
   */
  public BeamlineTypeVO create(BeamlineTypeVO beamlineType) throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(beamlineType, "beamlineType");
    // On create, the uniqueness check always runs, unless the VO is already marked obsolete.
    checkAndCompleteData(beamlineType, true, true);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    Long newPk = null;
    try {
      // The key is set on the VO before the insert. If the insert fails, the VO keeps it, and a
      // second create with that VO fails the key check.
      newPk = DAOUtils.getNextSequenceValue(PK_SEQ,connection);
      beamlineType.setPk(newPk);
      pst = connection.prepareStatement(CREATE_STATEMENT);

      // TYPEINSTR_NO
      PstUtils.setLong(pst, 1, beamlineType.getPk());

      // TYPEINSTR_CODE
      PstUtils.setString(pst, 2, beamlineType.getCode());

      // TYPEINSTR_LIB
      PstUtils.setString(pst, 3, beamlineType.getDescription());

      // TYPEINSTR_OBSOLETE
        PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(beamlineType.getObsolete()));

      // UCR
      PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));

      // UDM
      PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));

      if (pst.executeUpdate() < 1) {
          throw new SQLException("No rows have been updated");
      }
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
    return beamlineType;
  }

  /**
   * <p>
   * Marks a BeamlineType object as deleted. This method will not remove undependent objects.
   * </p>
   */
  public void remove (Long pk) throws SQLException {
      MISCheckUtils.assertParam(pk, "pk");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
          pst = connection.prepareStatement(REMOVE_STATEMENT);
          PstUtils.setLong(pst, 1, pk);
          // The update has no TYPEINSTR_EFFACE condition, so removing an already flagged row still
          // counts one row and does not throw. Only an unknown pk raises.
          if (pst.executeUpdate() < 1) {
              throw new SQLException("No rows have been marked deleted");
          }
      } finally {
          DAOUtils.closeConnection(pst, connection);
      }
  }

  /**
   * <p>
   * Find a BeamlineType using its Primary Key. This method will execute a SQL query "SELECT BeamlineType unique id from BeamlineType where PK = ..."
   * </p>
   * @return the Long or null if the entity is not found
   */
  public Long findByPK(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);

      // TYPEINSTR_NO
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      // This returns the argument itself rather than the column. Flagged rows give null.
      if (rs.next()) {
          return pk;
      } else {
          return null;
      }
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
  }

  /**
   * <p>
   * Find a BeamlineType using its unique field. This method will execute a SQL query "SELECT BeamlineType unique id from BeamlineType where unique field = val. If none found, return null."
   * </p>
   * @return the Long or null if the entity is not found
   */
  public Long findByCode(String code) throws SQLException {
    MISCheckUtils.assertParam(code, "code");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    BeamlineTypeVO type = null;
    try {
      pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);

      // TYPEINSTR_CODE
      PstUtils.setString(pst, 1, code);

      ResultSet rs = pst.executeQuery();
      // Obsolete rows are not filtered here, and obsolete types skip the uniqueness check. Several
      // rows can therefore share a code, and whichever row the query returns first wins.
      if (!rs.next()) {
          return null;
      }
      // the query returned a result, the entity does exist...
      return RsUtils.getLong(rs, "TYPEINSTR_NO");
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
  }

  /**
   * <p>
   * Find all BeamlineType unique identifiers.
   * </p>
   * @return a Collection of unique identifiers.
   */
  public Collection findAll(boolean includeObsoletes) throws SQLException {
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_ALL_STATEMENT);
      // This selects the 'ALL' switch of FIND_ALL_STATEMENT. Any non-'ALL' value gives the same
      // result as "NO".
      PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
      ResultSet rs = pst.executeQuery();
      ArrayList res = new ArrayList();
      if (!rs.next()) {
          return res;
      }
      while (!rs.isAfterLast()) {
          res.add(RsUtils.getLong(rs, "TYPEINSTR_NO"));
          rs.next();
      }
      return res;
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
  }

  /**
   * <p>
   * Loads a BeamlineTypeVO.
   * </p>
   * @return the BeamlineTypeVO
   */
  public BeamlineTypeVO load(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    BeamlineTypeVO type = null;
    try {
      pst = connection.prepareStatement(LOAD_STATEMENT);

      // TYPEINSTR_NO
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      if (!rs.next()) {
          return null;
      }

      type = new BeamlineTypeVO();

      // TYPEINSTR_NO
      type.setPk(RsUtils.getLong(rs, "TYPEINSTR_NO"));

      // TYPEINSTR_CODE
      type.setCode(RsUtils.getString(rs, "TYPEINSTR_CODE"));

      // TYPEINSTR_LIB
      type.setDescription(RsUtils.getString(rs, "TYPEINSTR_LIB"));

      // TYPEINSTR_OBSOLETE
      type.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "TYPEINSTR_OBSOLETE")));

    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
    return type;
  }

  /**
   * <p>
   * Updates a BeamlineType object. This method should be executed in a transaction.
   * </p>
   */
  public void store(BeamlineTypeVO beamlineType, boolean checkUniqueness) throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(beamlineType, "beamlineType");
    // Passing false for checkUniqueness skips the code check entirely on update.
    checkAndCompleteData(beamlineType, false, checkUniqueness);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(STORE_STATEMENT);

      // TYPEINSTR_CODE
      PstUtils.setString(pst, 1, beamlineType.getCode());

      // TYPEINSTR_LIB
      PstUtils.setString(pst, 2, beamlineType.getDescription());

      // TYPEINSTR_OBSOLETE
      PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(beamlineType.getObsolete()));

      // UDM
      PstUtils.setString(pst, 4, MISApplicationProperties.getInstance().getProperty("app.name"));

      // DDM assigned in query

      // TYPEINSTR_NO
      PstUtils.setLong(pst, 5, beamlineType.getPk());

      int updateCount = pst.executeUpdate();
      if (updateCount < 1) {
          throw new SQLException("No rows have been updated");
      }
      if (LOG.isDebugEnabled()) {
          LOG.debug("store: updated " + updateCount + " rows");
      }
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
  }

  /**
   * <p>
   * Convenience method.
   * </p>
   * @param create If set to "true" the VO is checked for creation, otherwise for update.
   * @param checkUniqueness If set to "true" the code is checked for uniqueness.
   */
  public void checkAndCompleteData(BeamlineTypeVO vo, boolean create, boolean checkUniqueness) throws VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    // checkValues runs before the obsolete shortcut, so obsolete entries are still validated for
    // their values.
    vo.checkValues(create);

    if (MISBooleanUtils.booleanVal(vo.getObsolete())) {
      // when the entity is obsolete, it's not necessary that code is unique anymore
      // -> no check that "vo.code" is unique - code can be used by other entities again
      return;
    }
    VOValidateException e;
    try {
      // Errors collect in this exception, and it is thrown only when at least one property failed.
      e = VOValidateException.getStdMsgException();
        if (checkUniqueness) {
            e.testForError(isUnique(vo), "code", "vo.errors.notunique");
        }
      if (e.hasErrorProperties()) {
          throw e;
      }
      return;
    }
    catch (SQLException e1) {
        LOG.error("checkAndCompleteData: could not complete data check", e1);
        throw new VOValidateException("Could not check data consistency: "
                                          + e1.getMessage());
    }
  }

  private boolean isUnique(BeamlineTypeVO vo) throws SQLException {
    MISCheckUtils.assertStringParam(vo.getCode(), "code");
    PreparedStatement pst = null;
    // This is fixed to true, so an obsolete row with the same code still counts as a conflict
    // here. Only the obsolete shortcut in checkAndCompleteData lets an obsolete VO skip the check.
    boolean includeObsoletes = true;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    // On create there is no key yet. Binding 0 keeps the <> comparison defined. A null there would
    // make it unknown for every row, the query would find nothing, and every code would pass.
    Long pk = (vo.getPk() == null ? new Long(0L) : vo.getPk());
    try {
      pst = connection.prepareStatement(FIND_BY_CODE_UNIQUE_STATEMENT);

      // TYPEINSTR_CODE
      PstUtils.setString(pst, 1, vo.getCode());

        PstUtils.setString(pst, 2, includeObsoletes ? "ALL" : "NO");

      //TYPEINSTR_NO
      PstUtils.setLong(pst, 3, pk);

      ResultSet rs = pst.executeQuery();
      if (rs.next()) {
          return false;
      }
      // no other entity uses this code
      return true;
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
  }
}
