package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Data Access Object for table "BAGREPORTPUBLICATION"
 * </p>
 * 
 */

public class BAGReportPublicationDAO {

  private static final org.apache.log4j.Logger LOG =
    org.apache.log4j.Logger.getLogger(BAGReportPublicationDAO.class);

  private static final String PK_SEQ = "BAGRPUB_SEQ";
  private static final String CREATE_STATEMENT = "INSERT INTO BAGREPORTPUBLICATION (BAGRPUB_REPORT_NO, BAGRPUB_PUB_NO, BAGRPUB_NO, DCR) VALUES (?, ?, ?, sysdate)";
  private static final String STORE_STATEMENT = "UPDATE BAGREPORTPUBLICATION SET BAGRPUB_REPORT_NO = ?, BAGRPUB_PUB_NO = ?, DDM = sysdate where BAGRPUB_NO = ?";
  private static final String LOAD_STATEMENT = "SELECT BAGRPUB_NO, BAGRPUB_REPORT_NO, BAGRPUB_PUB_NO from BAGREPORTPUBLICATION where BAGRPUB_NO = ?";
  private static final String REMOVE_STATEMENT = "DELETE BAGREPORTPUBLICATION where BAGRPUB_NO = ?";
  private static final String FIND_BY_PK_STATEMENT = "SELECT BAGRPUB_NO from BAGREPORTPUBLICATION where BAGRPUB_NO = ?";
  private static final String FIND_BY_BAGR_PK_STATEMENT = "SELECT BAGRPUB_NO from BAGREPORTPUBLICATION where BAGRPUB_REPORT_NO = ?";

  /**
   * <p>
   * The instance
   * </p>
   */
  private static BAGReportPublicationDAO instance = new BAGReportPublicationDAO();
    

  /**
   * <p>
   * Hidden Constructor
   * </p>
   */
  private BAGReportPublicationDAO () {}

  /**
   * <p>
   * Returns the unique instance
   * </p>
   * @return The unique instance.
   */
  public static BAGReportPublicationDAO getInstance() {
    return instance;
  }

  /**
   * <p>
   * Insert a new BAGReportPublication object. This method should be executed in a transaction.
   * </p>
   * @param vo the BAGReportPublication object
   * @return the BAGReportPublication object with its new primary key set
   * @throws SQLException
   * @throws VOValidateException
   */
  public BAGReportPublicationVO create(BAGReportPublicationVO vo) throws SQLException, VOValidateException {
    // Create requires a null primary key, because the key comes only from the BAGRPUB_SEQ sequence
    // below. After that check, the VO's own checkValues runs in creation mode.
    checkAndCompleteData(vo, true);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    Long newPk = null;
    try {
      // The key is set on the VO before the insert runs. If the insert then fails, the VO keeps
      // this key, so passing the same VO to create again is rejected by the null-key check.
      newPk = DAOUtils.getNextSequenceValue(PK_SEQ,connection);
      vo.setPk(newPk);

      // Parameters follow CREATE_STATEMENT: report key, publication key, then the new row's own
      // key. DCR is filled by the database's sysdate.
      pst = connection.prepareStatement(CREATE_STATEMENT);

      // BAGRPUB_REPORT_NO
      PstUtils.setUniqueId(pst, 1, vo.getBAGReportPk());

      // BAGRPUB_PUB_NO
      PstUtils.setUniqueId(pst, 2, vo.getPublicationPk());

      // BAGRPUB_NO
      PstUtils.setUniqueId(pst, 3, vo.getPk());

      // A zero count becomes an exception, so callers never get back a VO whose key has no row
      // behind it.
      if (pst.executeUpdate() < 1) {
          throw new SQLException("No rows have been updated");
      }
    }
    finally {
      // This runs on every path, including a failure of the sequence call or of the insert.
      DAOUtils.closeConnection(pst,connection);
    }
    return vo;
  }

  /**
   * <p>
   * Removes a BAGReportPublication object. This method will not remove undependent objects.
   * </p>
   */
  public void remove (Long pk) throws SQLException {
      MISCheckUtils.assertParam(pk, "pk");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
          // This is a physical DELETE, not a flag. An unknown pk, including one already removed,
          // leaves zero rows affected and raises SQLException.
          pst = connection.prepareStatement(REMOVE_STATEMENT);
          PstUtils.setLong(pst, 1, pk);
          if (pst.executeUpdate() < 1) {
              throw new SQLException("No rows have been marked deleted");
          }
      } finally {
          DAOUtils.closeConnection(pst, connection);
      }
  }

  /**
   * <p>
   * Find a BAGReportPublication using its Primary Key. This method will execute a SQL query "SELECT BAGReportPublication unique id from BAGReportPublication where PK = ..."
   * </p>
   * @return the Long or null if the entity is not found
   */
  public Long findByPK(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);

      // BAGRPUB_NO
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      // An unknown key gives null, not an exception.
      if (!rs.next()) {
          return null;
      }
      // the query returned a result, the entity does exist...
      return RsUtils.getLong(rs, "BAGRPUB_NO");
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
  }

  /**
   * <p>
   * Find all BAGReportPublication unique identifiers associated to a given BAGReport.
   * </p>
   * @return a Collection of BAGReportPublication unique identifiers
   */
  public Collection findByBAGReportPK(Long BAGReportPK) throws SQLException {
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_BY_BAGR_PK_STATEMENT);

      // BAGRPUB_REPORT_NO
      PstUtils.setLong(pst, 1, BAGReportPK);

      ResultSet rs = pst.executeQuery();
      ArrayList res = new ArrayList();
      // When nothing matches, the result is an empty list, never null.
      if (!rs.next()) {
          return res;
      }
      // The cursor is already on the first row here, so each pass reads the current row before
      // advancing. The list holds BAGRPUB_NO values as Long.
      while (!rs.isAfterLast()) {
          res.add(RsUtils.getLong(rs, "BAGRPUB_NO"));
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
   * Loads a BAGReportPublicationVO.
   * </p>
   * @return the BAGReportPublicationVO
   */
  public BAGReportPublicationVO load(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    BAGReportPublicationVO vo = null;
    try {
      pst = connection.prepareStatement(LOAD_STATEMENT);

      // BAGRPUB_NO
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      // An unknown key gives null.
      if (!rs.next()) {
          return null;
      }

      vo = new BAGReportPublicationVO();

      // BAGRPUB_NO
      vo.setPk(RsUtils.getLong(rs, "BAGRPUB_NO"));

      // BAGRPUB_REPORT_NO
      vo.setBAGReportPk(RsUtils.getLong(rs, "BAGRPUB_REPORT_NO"));

      // BAGRPUB_PUB_NO
      vo.setPublicationPk(RsUtils.getLong(rs, "BAGRPUB_PUB_NO"));
    }
    finally {
      DAOUtils.closeConnection(pst,connection);
    }
    return vo;
  }

  /**
   * <p>
   * Updates a BAGReportPublication object. This method should be executed in a transaction.
   * </p>
   */
  public void store(BAGReportPublicationVO vo) throws SQLException, VOValidateException {
    checkAndCompleteData(vo, false);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      // Parameters are bound in statement order: the two foreign keys, then the row key for the
      // WHERE clause. DDM is set by sysdate.
      pst = connection.prepareStatement(STORE_STATEMENT);

      // BAGRPUB_REPORT_NO
      PstUtils.setUniqueId(pst, 1, vo.getBAGReportPk());

      // BAGRPUB_PUB_NO
      PstUtils.setUniqueId(pst, 2, vo.getPublicationPk());

      // BAGRPUB_NO
      PstUtils.setUniqueId(pst, 3, vo.getPk());

      int updateCount = pst.executeUpdate();
      // If no row has this key, the count is zero and the update is reported as a failure.
      if (updateCount < 1) {
          throw new SQLException("No rows have been updated");
      }
      // The guard avoids building the message when debug logging is off.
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
   */
  public void checkAndCompleteData(BAGReportPublicationVO vo, boolean create) throws VOValidateException {
      MISCheckUtils.assertParam(vo, "vo");
      if (create) {
          // Both key checks raise IllegalArgumentException, not VOValidateException. Only
          // checkValues can raise the latter.
          if (vo.getPk() != null) {
              throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
          }
      } else {
          if (vo.getPk() == null) {
              throw new IllegalArgumentException("Primary key is not set for update!");
          }
      }
      vo.checkValues(create);
  }
}
