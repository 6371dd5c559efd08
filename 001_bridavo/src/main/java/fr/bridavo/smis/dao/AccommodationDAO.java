package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.AccommodationVO;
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
 * This DAO allows to manipulate a set of accommodations in database.
 * The DAO is fully independent and doesn't need any other DAO.
 */
public class AccommodationDAO {
	private static final Logger LOG = Logger.getLogger(AccommodationDAO.class);

	private static final String PK_SEQ = "SEQ_ACCOMMODATION_NO";

	/**
	 * Eleven placeholders for thirteen columns: DCR and DDM take the database sysdate. So
	 * parameter 9 binds UDM, and parameters 10 and 11 come after DDM. The binding order in create
	 * must follow this.
	 */
	private static final String CREATE_STATEMENT =
			"INSERT INTO ACCOMMODATION (" +
			" ACCOMMODATION_NO," +
			" ACCOMMODATION_DESCRIPTION," +
			" ACCOMMODATION_DISPLAYORDER," +
			" ACCOMMODATION_ADDRESS," +
			" ACCOMMODATION_FAX," +
			" ACCOMMODATION_TEL," +
			" ACCOMMODATION_EMAIL," +
			" UCR," +
			" DCR," +
			" UDM," +
			" DDM," +
			" ACCOMMODATION_INTERNET," +
			" ACCOMMODATION_INFO" +
			") VALUES (?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?)";

	/**
	 * Removal is logical. The row stays in the table and ACCOMMODATION_EFFACE becomes 'Y'.
	 * LOAD_STATEMENT and FIND_ALL_STATEMENT skip any row where this column is not null.
	 */
	private static final String REMOVE_STATEMENT =
			"UPDATE ACCOMMODATION SET" +
			" ACCOMMODATION_EFFACE = 'Y'" +
			" WHERE ACCOMMODATION_NO = ?";

	/**
	 * Field order correspond to the <code>PreparedStatement</code> parameters order.
	 */
	private static final String STORE_STATEMENT =
			"UPDATE ACCOMMODATION SET" +
			" ACCOMMODATION_DESCRIPTION = ?," +
			" ACCOMMODATION_DISPLAYORDER = ?," +
			" ACCOMMODATION_ADDRESS = ?," +
			" ACCOMMODATION_FAX = ?," +
			" ACCOMMODATION_TEL = ?," +
			" ACCOMMODATION_EMAIL = ?," +
			" UDM = ?," +
			" DDM = sysdate," +
			" ACCOMMODATION_INTERNET = ?," +
			" ACCOMMODATION_INFO = ?" +
			" where ACCOMMODATION_NO = ?";


	private static final String LOAD_STATEMENT =
			"SELECT" +
			" ACCOMMODATION_NO," +
			" ACCOMMODATION_DESCRIPTION," +
			" ACCOMMODATION_DISPLAYORDER," +
			" ACCOMMODATION_ADDRESS," +
			" ACCOMMODATION_FAX," +
			" ACCOMMODATION_TEL," +
			" ACCOMMODATION_EMAIL," +
			" ACCOMMODATION_INTERNET," +
			" ACCOMMODATION_INFO" +
			" from ACCOMMODATION where ACCOMMODATION_NO = ?" +
			" and ACCOMMODATION_EFFACE is null";

	/**
	 * There is no ACCOMMODATION_EFFACE filter here. A removed accommodation is still found by
	 * findByPK, while load returns null for it.
	 */
	private static final String FIND_BY_PK_STATEMENT =
			"SELECT" +
			" ACCOMMODATION_NO from ACCOMMODATION where ACCOMMODATION_NO = ? ";

	/**
	 * Display order must be above 1. Apart from the deletion mark, this is the only filter, so
	 * findAllExceptGH leaves out the GH through its display order.
	 */
	private static final String FIND_ALL_STATEMENT =
			"SELECT" +
			" ACCOMMODATION_NO from ACCOMMODATION where ACCOMMODATION_EFFACE is null" +
						" and ACCOMMODATION_DISPLAYORDER > 1 order by ACCOMMODATION_DISPLAYORDER";


	/**
	 * Created eagerly and shared. Each method opens and closes its own connection, so the instance
	 * keeps no state between calls.
	 */
	private static AccommodationDAO instance = new AccommodationDAO();

	/**
	 * Better not allow the creation of a DAO.
	 */
	private AccommodationDAO() {
	}

	/**
	 * Singleton style.
	 * @return The single instance of this DAO.
	 */
	public static AccommodationDAO getInstance() {
		return instance;
	}

	/**
	 * Creates an accommodation in database.<br>
	 * <code>pk</code> is set from a new sequence value.
	 * @param accommodation New accommodation.
	 * @return The <code>pk</code> modified accomodation.
	 * @throws SQLException Database exception.
	 * @throws VOValidateException Value object validation exception.
	 */
	public AccommodationVO create(AccommodationVO accommodation) throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(accommodation, "accommodation");
		// Validation runs before a connection is taken, so invalid input never holds a connection.
		checkAndCompleteData(accommodation, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			// The key comes from the sequence on the same connection and is set on the caller's
			// object before the insert. If the insert fails, the object still holds the new pk.
			// Any pk the caller set is replaced here.
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			accommodation.setPk(newPk);

			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst, 1, accommodation.getPk());
			PstUtils.setString(pst, 2, accommodation.getDescription());
			PstUtils.setInt(pst, 3, accommodation.getDisplayOrder());
			PstUtils.setString(pst, 4, accommodation.getAccomAddress());
			PstUtils.setString(pst, 5, accommodation.getAccomFax());
			PstUtils.setString(pst, 6, accommodation.getAccomTel());
			PstUtils.setString(pst, 7, accommodation.getAccomEmail());
			// UCR and UDM both record the application name from app.name, not an end user.
			PstUtils.setString(pst, 8, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 9, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 10, accommodation.getAccomInternet());
			PstUtils.setString(pst, 11, accommodation.getAccomInfo());

			// Zero affected rows is treated as a failure, even without a driver error.
			if(pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been updated");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return accommodation;
	}

	/**
	 * Marks an accommodation as deleted.
	 * @param pk Accommodation primary key to remove.
	 * @throws SQLException Database exception.
	 */
	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			// This matches on the key alone. Removing an already removed row succeeds again, and
			// only an unknown pk throws.
			if(pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been marked deleted");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Tests if an accommodation is in database.
	 * @param pk Accommodation primary key to look for.
	 * @return The <code>pk</code> if the accommodation exists else <code>null</code>.
	 * @throws SQLException Database exception.
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if(rs.next()) {
				// Returns the argument itself rather than a column value, since the query only
				// confirms the row exists.
				return pk;
			}
			return null;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

        /**
         * Finds all the accommodations in database and put them in a
         * collection by ascending displayOrder, except the GH.
         * @return A collection of <code>Long</code> pks that can be used with {@link #load(Long)}.
         * @throws SQLException Database exception.
         */
        public Collection findAllExceptGH() throws SQLException {

                PreparedStatement pst = null;
                Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
                try {
                        pst = connection.prepareStatement(FIND_ALL_STATEMENT);
                        ResultSet rs = pst.executeQuery();
                        ArrayList res = new ArrayList();
                        // The first next() positions the cursor before the isAfterLast loop. With
                        // no rows, an empty list is returned, never null.
                        if(!rs.next()) {
                                return res;
                        }
                        // Keys come in ascending display order, as the query sorts them.
                        while(!rs.isAfterLast()) {
                                res.add(RsUtils.getLong(rs, "ACCOMMODATION_NO"));
                                rs.next();
                        }
                        return res;
                } finally {
                        DAOUtils.closeConnection(pst, connection);
                }
        }

	/**
	 * Loads the accommodation data from database to a value object.
	 * @param pk Accommodation primary key to load.
	 * @return Loaded value object or <code>null</code> if not in database.
	 * @throws SQLException Database exception.
	 */
	public AccommodationVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		AccommodationVO accommodation = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			// Null covers both an unknown pk and a removed accommodation.
			if(!rs.next()) {
				return null;
			}
			accommodation = new AccommodationVO();
			accommodation.setPk(RsUtils.getLong(rs,"ACCOMMODATION_NO"));
			accommodation.setDescription(RsUtils.getString(rs,"ACCOMMODATION_DESCRIPTION"));
			accommodation.setDisplayOrder(RsUtils.getInt(rs,"ACCOMMODATION_DISPLAYORDER"));
			accommodation.setAccomAddress(RsUtils.getString(rs,"ACCOMMODATION_ADDRESS"));
			accommodation.setAccomFax(RsUtils.getString(rs,"ACCOMMODATION_FAX"));
			accommodation.setAccomTel(RsUtils.getString(rs,"ACCOMMODATION_TEL"));
			accommodation.setAccomEmail(RsUtils.getString(rs,"ACCOMMODATION_EMAIL"));
			accommodation.setAccomInternet(RsUtils.getString(rs,"ACCOMMODATION_INTERNET"));
			accommodation.setAccomInfo(RsUtils.getString(rs,"ACCOMMODATION_INFO"));
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return accommodation;
	}

	/**
	 * Updates accommodation in database.
	 * @param accommodation Value object to store.
	 * @throws SQLException Database exception.
	 * @throws VOValidateException Value object validation exception.
	 */
	public void store(AccommodationVO accommodation) throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(accommodation, "accomodation");
		// The pk is bound last to match the WHERE clause. Removed rows are updated as well,
		// because nothing filters on ACCOMMODATION_EFFACE.
		checkAndCompleteData(accommodation, false);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setString(pst, 1, accommodation.getDescription());
			PstUtils.setInt(pst, 2, accommodation.getDisplayOrder());
			PstUtils.setString(pst, 3, accommodation.getAccomAddress());
			PstUtils.setString(pst, 4, accommodation.getAccomFax());
			PstUtils.setString(pst, 5, accommodation.getAccomTel());
			PstUtils.setString(pst, 6, accommodation.getAccomEmail());
			PstUtils.setString(pst, 7, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 8, accommodation.getAccomInternet());
			PstUtils.setString(pst, 9, accommodation.getAccomInfo());
			PstUtils.setLong(pst, 10, accommodation.getPk());
			// An unknown pk gives zero rows and an SQLException.
			int updateCount = pst.executeUpdate();
			if(updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}
			if(LOG.isDebugEnabled()) {
				LOG.debug("storeAccommodation: updated "+updateCount+" rows");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Check and complete the value object.<br>
	 * @param vo Value object to check and complete (must not be <code>null</code>).
	 * @param create True when the value object is checked for creation.
	 * @throws VOValidateException Value object validation exception.
	 */
	public void checkAndCompleteData(AccommodationVO vo, boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// All checks are delegated to the value object. No pk rule is applied here, unlike
		// ActionLogDAO.
		vo.checkValues(create);
	}

}
