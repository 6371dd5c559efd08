/*
 * Reads and writes rows of PLANNING_ENVIRONMENT through a single shared DAO object. create inserts
 * a row under a key drawn from a sequence, store rewrites every column of the row with a given
 * key, and remove sets a deletion flag instead of deleting the row. load, findByPK and
 * findByExpSession read only rows whose flag is unset. Each public method opens its own connection
 * from the "jdbc/SMIS-DS" source and closes it, with its statement, in a finally block, so no
 * connection is shared between calls. Boolean fields are written through changeTrue2Yes and read
 * back through toBooleanObj, text fields pass through unchanged, and create and store both call
 * checkAndCompleteData before any database work.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Class <I>ExpSessionEnvironmentDAO</I>.
 * 
 * 
 */
public class ExpSessionEnvironmentDAO {

    /**
     * Log4J Logger
     */
    private static final Logger LOG = Logger
            .getLogger(ExpSessionEnvironmentDAO.class);

    //
    // Statements declarations
    //
    private static final String PK_SEQ = "SEQ_PLEN_NO";

    /**
     * The insert lists 38 columns but has only 36 placeholders, because DCR and DDM take sysdate
     * inside the SQL. From the DCR column on, parameter numbers trail column positions: parameter
     * 28 fills UDM (column 29), and parameter 29 fills PLEN_IS_ELECTROCHEM_FACILITY (column 31). A
     * new column must be added to both the column list and the VALUES list, at matching positions.
     */
    private static final String CREATE_STATEMENT = "INSERT INTO PLANNING_ENVIRONMENT "
            + "( PLEN_NO, PLEN_IS_FROZEN_LOOP, PLEN_IS_IN_CAPILLARY, PLEN_SAMPLE_OTHER, "
            + "PLEN_IS_HUNDRED_KELV, PLEN_MEASURE_OTHER, PLEN_IS_AUTO_SAMPLE_CHANGER, "
            + "PLEN_IS_MINI_KAPA_GONIO, PLEN_LASER, PLEN_LASER_CLASS, PLEN_LASER_WAVELENGTH, "
            + "PLEN_IS_CRYOBENCH, PLEN_IS_PRESSURISED_CELL, PLEN_KRYPTON_OTHER, "
            + "PLEN_IS_PROPANE, PLEN_IS_CHEMISTRY_FACILITY, PLEN_IS_MICRO_IMAGING, "
            + "PLEN_IS_EMBL_FACILITY, PLEN_IS_ID2_FACILITY, PLEN_IS_INFM_FACILITY, "
            + "PLEN_IS_ANIMAL_FACILITY, PLEN_IS_SAMPLE_FACILITY, PLEN_IS_HISTOLOGY_FACILITY, "
            + "PLEN_IS_MOLECULARBIO_FACILITY, PLEN_IS_CELLULAR_BIO_FACILITY, "
            + "PLEN_PL_NO, UCR, DCR, UDM, DDM, PLEN_IS_ELECTROCHEM_FACILITY, "
            + "PLEN_DRYICE, PLEN_DRYICE_WHEN, PLEN_DRYICE_WEIGHT, "
            + "PLEN_ONLINE_OPT_SPECT , PLEN_DEHUMIDIFIER  , PLEN_DEUTERIUM_PRESENT , PLEN_DEUTERIUM_VOL ) VALUES "
            + "(" + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,sysdate,?,sysdate, ?, ?, ?, ?,?,? , ? , ?)";

    /**
     * This is a soft delete: the row stays in the table, and the load and find queries skip it
     * because they require PLEN_EFFACE to be null. The WHERE clause does not test the flag, so
     * flagging a row that is already flagged still counts as one updated row.
     */
    private static final String REMOVE_STATEMENT = "UPDATE PLANNING_ENVIRONMENT "
            + "SET PLEN_EFFACE = 'Y' " + "WHERE PLEN_NO = ?";

    /**
     * There are 35 placeholders: 1 to 24 are the sample and facility fields, 25 is PLEN_PL_NO, 26
     * is UDM, 27 to 34 are electrochem through deuterium volume, and 35 is the key. DDM is set by
     * sysdate, and UCR and DCR are left as create wrote them. The WHERE clause does not test
     * PLEN_EFFACE, so a flagged row can still be updated.
     */
    private static final String STORE_STATEMENT = "UPDATE PLANNING_ENVIRONMENT "
            + "SET "
            + "  PLEN_IS_FROZEN_LOOP=?, PLEN_IS_IN_CAPILLARY=?, "
            + "PLEN_SAMPLE_OTHER=?, PLEN_IS_HUNDRED_KELV=?, "
            + "PLEN_MEASURE_OTHER=?, PLEN_IS_AUTO_SAMPLE_CHANGER=?, "
            + "PLEN_IS_MINI_KAPA_GONIO=?, PLEN_LASER=?, PLEN_LASER_CLASS=?, "
            + "PLEN_LASER_WAVELENGTH=?, PLEN_IS_CRYOBENCH=?, "
            + "PLEN_IS_PRESSURISED_CELL=?, PLEN_KRYPTON_OTHER=?, "
            + "PLEN_IS_PROPANE=?, PLEN_IS_CHEMISTRY_FACILITY=?, "
            + "PLEN_IS_MICRO_IMAGING=?, PLEN_IS_EMBL_FACILITY=?, "
            + "PLEN_IS_ID2_FACILITY=?, PLEN_IS_INFM_FACILITY=?, "
            + "PLEN_IS_ANIMAL_FACILITY=?, PLEN_IS_SAMPLE_FACILITY=?, "
            + "PLEN_IS_HISTOLOGY_FACILITY=?, PLEN_IS_MOLECULARBIO_FACILITY=?, "
            + "PLEN_IS_CELLULAR_BIO_FACILITY=?, PLEN_PL_NO=?, "
            + "UDM=?, DDM=sysdate, PLEN_IS_ELECTROCHEM_FACILITY=?, "
            + "PLEN_DRYICE=?, PLEN_DRYICE_WHEN=?, PLEN_DRYICE_WEIGHT=?, "
            + "PLEN_ONLINE_OPT_SPECT=? , PLEN_DEHUMIDIFIER=?  , "
            + "PLEN_DEUTERIUM_PRESENT = ? , PLEN_DEUTERIUM_VOL = ?  "
            + "WHERE PLEN_NO = ?";

    /**
     * The join with PLANNING returns a row only when the environment row and its planning row are
     * both unflagged and PLEN_PL_NO matches an existing PL_NO. load reads the columns by name, so
     * their order here does not affect the mapping, and the audit columns UCR, DCR, UDM and DDM
     * are not read.
     */
    private static final String LOAD_STATEMENT = "SELECT PLEN_NO, "
            + "PLEN_IS_FROZEN_LOOP, PLEN_IS_IN_CAPILLARY, PLEN_SAMPLE_OTHER, "
            + "PLEN_IS_HUNDRED_KELV, PLEN_MEASURE_OTHER, PLEN_IS_AUTO_SAMPLE_CHANGER, "
            + "PLEN_IS_MINI_KAPA_GONIO, PLEN_LASER, PLEN_LASER_CLASS, "
            + "PLEN_LASER_WAVELENGTH, PLEN_IS_CRYOBENCH, PLEN_IS_PRESSURISED_CELL, "
            + "PLEN_KRYPTON_OTHER, PLEN_IS_PROPANE, PLEN_IS_CHEMISTRY_FACILITY, "
            + "PLEN_IS_MICRO_IMAGING, PLEN_IS_EMBL_FACILITY, PLEN_IS_ID2_FACILITY, "
            + "PLEN_IS_INFM_FACILITY, PLEN_IS_ANIMAL_FACILITY, PLEN_IS_SAMPLE_FACILITY, "
            + "PLEN_IS_HISTOLOGY_FACILITY, PLEN_IS_MOLECULARBIO_FACILITY, "
            + "PLEN_IS_CELLULAR_BIO_FACILITY, PLEN_IS_ELECTROCHEM_FACILITY, "
            + "PLEN_DRYICE, PLEN_DRYICE_WHEN, PLEN_DRYICE_WEIGHT, "
            + "PLEN_ONLINE_OPT_SPECT , PLEN_DEHUMIDIFIER   , PLEN_DEUTERIUM_PRESENT , PLEN_DEUTERIUM_VOL , PLEN_PL_NO "
            + "FROM PLANNING_ENVIRONMENT, PLANNING "
            + "WHERE PLEN_NO = ? AND PLEN_PL_NO = PL_NO "
            + "AND PLEN_EFFACE is null AND PL_EFFACE is null";

    /**
     * This checks only the environment row's own flag and does not join PLANNING. findByPK can
     * therefore return a key for which load returns null, when the planning row is flagged or
     * missing.
     */
    private static final String FIND_BY_PK_STATEMENT = "SELECT PLEN_NO "
            + "from PLANNING_ENVIRONMENT " + "where PLEN_NO = ? "
            + "and PLEN_EFFACE is null";

    /**
     * Several unflagged rows may match one planning key. There is no ORDER BY, so which one
     * findByExpSession returns depends on the database.
     */
    private static final String FIND_BY_EXPSESSION_STATEMENT = "SELECT PLEN_NO "
            + "from PLANNING_ENVIRONMENT "
            + "where PLEN_PL_NO = ? "
            + "and PLEN_EFFACE is null";

    /**
     * Single instance of this DAO.
     */
    private static ExpSessionEnvironmentDAO instance = new ExpSessionEnvironmentDAO();

    /**
     * Singleton.
     */
    private ExpSessionEnvironmentDAO() {
        // Void
    }

    /**
     * Get the single instance of this DAO
     * 
     * @return single instance of this DAO.
     */
    public static ExpSessionEnvironmentDAO getInstance() {
        // The instance is created when the class is initialised. It has no fields, and every
        // method works on a connection it obtains itself, so all callers can share this one
        // object.
        return instance;
    }

    /**
     * Create ExpSessionEnvironment.
     * 
     * @param expSessionEnvironmentVO
     *            expSessionEnvironment data
     * @return ExpSessionEnvironmentVO filled
     * @throws SQLException
     *             occurs on database exception.
     */
    public ExpSessionEnvironmentVO create(
            ExpSessionEnvironmentVO expSessionEnvironmentVO)
            throws SQLException, VOValidateException {
        // Rejects a null argument before checkAndCompleteData runs, which asserts the same again
        // under a different label.
        MISCheckUtils.assertParam(expSessionEnvironmentVO,
                "expSessionEnvironmentVO");
        // Passing true requires the key to be null and runs the VO's create-time checks. A VO that
        // fails validation is rejected before a connection is opened or a sequence value is taken.
        this.checkAndCompleteData(expSessionEnvironmentVO, true);

        PreparedStatement pst = null;
        // The connection is obtained outside the try, so if obtaining it throws there is nothing
        // for the finally block to close.
        Connection connection = DAOUtils
                .getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try {

            // The sequence value is taken on the same connection as the insert. If the insert then
            // fails, that number is used up, and the VO keeps it as its key.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            // The key is set on the VO before the insert runs. If the insert throws, the VO still
            // carries the key, and passing it to create again fails in checkAndCompleteData
            // because the key is no longer null.
            expSessionEnvironmentVO.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);
            // Parameter 1 is PLEN_NO, the key just drawn from SEQ_PLEN_NO.
            PstUtils.setLong(pst, 1, newPk);

             // ( PLEN_NO, PLEN_IS_FROZEN_LOOP, PLEN_IS_IN_CAPILLARY,
            // PLEN_SAMPLE_OTHER,
            PstUtils.setString(pst, 2, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getFrozenInLoop()));
            // Each flag getter's value is turned into the database's yes/no text by
            // changeTrue2Yes, and load applies toBooleanObj to turn it back.
            PstUtils.setString(pst, 3, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getInCapillary()));
            // Free-text fields such as this one go to the database as they are, with no
            // conversion.
            PstUtils.setString(pst, 4, expSessionEnvironmentVO.getSampleOther());
            // PLEN_IS_HUNDRED_KELV, PLEN_MEASURE_OTHER,
            // PLEN_IS_AUTO_SAMPLE_CHANGER,
            PstUtils.setString(pst, 5, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getHundredKelvins()));
            PstUtils.setString(pst, 6, expSessionEnvironmentVO.getMeasureOther());
            PstUtils.setString(pst, 7, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsSampleChanger()));
            // PLEN_IS_MINI_KAPA_GONIO, PLEN_LASER, PLEN_LASER_CLASS,
            // PLEN_LASER_WAVELENGTH,
            PstUtils
                    .setString(
                            pst,
                            8,
                            MISStringUtils
                                    .changeTrue2Yes(expSessionEnvironmentVO
                                            .getNeedsMiniKapaGoniometer()));
            PstUtils.setString(pst, 9, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsLaser()));
            // Laser class and wavelength are strings in the VO and are stored without conversion,
            // the same as the other free-text fields.
            PstUtils.setString(pst, 10, expSessionEnvironmentVO.getLaserClass());
            PstUtils.setString(pst, 11, expSessionEnvironmentVO
                    .getLaserWavelength());
            // PLEN_IS_CRYOBENCH, PLEN_IS_PRESSURISED_CELL, PLEN_KRYPTON_OTHER,
            // PLEN_IS_PROPANE,
            PstUtils.setString(pst, 12, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsCryobench()));
            PstUtils
                    .setString(
                            pst,
                            13,
                            MISStringUtils
                                    .changeTrue2Yes(expSessionEnvironmentVO
                                            .getNeedsPressurisedCell()));
            PstUtils.setString(pst, 14, expSessionEnvironmentVO
                    .getKryptonOther());
            PstUtils.setString(pst, 15, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsPropane()));
            // PLEN_IS_CHEMISTRY_FACILITY, PLEN_IS_MICRO_IMAGING,
            // PLEN_IS_EMBL_FACILITY, PLEN_IS_ID2_FACILITY, PLEN_IS_INFM_FACILITY,
            PstUtils.setString(pst, 16, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsChemistryFacility()));
            PstUtils.setString(pst, 17, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsMicroImaging()));
            PstUtils.setString(pst, 18, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsEmblFacility()));
            PstUtils.setString(pst, 19, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsId2Facility()));
            PstUtils.setString(pst, 20, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsInfmFacility()));
            // PLEN_IS_ANIMAL_FACILITY, PLEN_IS_SAMPLE_FACILITY,
            // PLEN_IS_HISTOLOGY_FACILITY, PLEN_IS_MOLECULARBIO_FACILITY,
            // PLEN_IS_CELLULAR_BIO_FACILITY,
            PstUtils.setString(pst, 21, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsAnimalFacility()));
            PstUtils.setString(pst, 22, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsSampleFacility()));
            PstUtils.setString(pst, 23, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsHistologyFacility()));
            PstUtils.setString(pst, 24, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsMolecularBioFacility()));
            PstUtils.setString(pst, 25, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsCellularBioFacility()));
            // PLEN_PL_NO, UCR, DCR, UDM, DDM

            PstUtils.setLong(pst, 26, expSessionEnvironmentVO.getExpSessionPk());
            // Parameter 27 fills UCR and parameter 28 fills UDM, both with the "app.name"
            // property, so the creating and the last-modifying user are the same value on a new
            // row.
            PstUtils.setString(pst, 27, MISApplicationProperties.getInstance()
                    .getProperty("app.name"));
            PstUtils.setString(pst, 28, MISApplicationProperties.getInstance()
                    .getProperty("app.name"));
            
            // electrochem
            PstUtils.setString(pst, 29, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsElectrochemLab()));
            // Parameter 30 is the dry-ice flag (column 32), two positions behind its column
            // because of the two sysdate values.
            PstUtils.setString(pst, 30, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsDryIce()));
            // Dry-ice timing and weight are stored as plain strings, with no parsing or unit check
            // here.
            PstUtils
                    .setString(pst, 31, expSessionEnvironmentVO.getDryIceWhen());
            PstUtils.setString(pst, 32, expSessionEnvironmentVO
                    .getDryIceWeight());
            
            PstUtils.setString(pst, 33, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsOnlineOpticalSpect()));            
            PstUtils.setString(pst, 34, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsDehumidifier()));
            PstUtils.setString(pst, 35, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getDeuteriumPresent()));
            // Parameter 36 is the last placeholder, so a new parameter must take number 37 and get
            // a matching ? in CREATE_STATEMENT.
            PstUtils.setString(pst, 36, expSessionEnvironmentVO.getDeuteriumVolume());
            
            
            // A plain INSERT ... VALUES normally reports one row, so a count below one is treated
            // as a failure.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }
        } finally {
            // Runs on success and on failure, closing the statement and returning the connection
            // even when the insert throws.
            DAOUtils.closeConnection(pst, connection);
        }

        // Returns the same object the caller passed in, now carrying the new key.
        return expSessionEnvironmentVO;
    }

    /**
     * Remove ExpSessionEnvironment
     * 
     * @param pk
     *            ExpSessionEnvironment primary key
     * @throws SQLException
     *             if database operation failed
     */
    public void remove(Long pk) throws SQLException {
        // The key is required; a null key fails here, before any connection is opened.
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils
                .getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            // Zero rows means that no row has this key. Because the statement does not test the
            // flag, a row that was already removed still counts as one row.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Find By PK
     * 
     * @param pk
     *            exp session environment primary key
     * @return pk or null if not found
     * @throws SQLException
     *             if database operation failed
     */
    public Long findByPK(Long pk) throws SQLException {
        // A null key fails the assertion before a connection is opened.
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils
                .getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            // Only rows whose PLEN_EFFACE is null can match, so a removed row gives null here.
            ResultSet rs = pst.executeQuery();

            // When a row is found, its PLEN_NO is returned, which equals the argument. The method
            // therefore serves as an existence check for unflagged rows.
            if (rs.next()) {
                return RsUtils.getLong(rs, "PLEN_NO");
            }

            // No unflagged row with this key was found.
            return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Find By ExpSession PK
     * 
     * @param expSessionPk
     *            ExpSession primary key
     * @return ExpSessionEnvironment primary key or null if not found
     * @throws SQLException
     *             if database operation failed
     */
    public Long findByExpSession(Long expSessionPk) throws SQLException {
        // The planning key must not be null; the assertion reports it under the label "pk".
        MISCheckUtils.assertParam(expSessionPk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils
                .getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_EXPSESSION_STATEMENT);
            PstUtils.setLong(pst, 1, expSessionPk);
            // Selects every unflagged environment row linked to the given planning key.
            ResultSet rs = pst.executeQuery();

            // Only the first row returned is used. Any further matches are ignored, and with no
            // ORDER BY which one comes first is left to the database.
            if (rs.next()) {
                return RsUtils.getLong(rs, "PLEN_NO");
            }

            // No unflagged environment row is linked to this planning key.
            return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * load : configuration.
     * 
     * @param pk
     *            primary key
     * @return the value of VO, or null if not found
     * @throws SQLException
     *             SQL Error
     */
    public ExpSessionEnvironmentVO load(Long pk) throws SQLException {
        // A null key is rejected before a connection is opened.
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils
                .getEnvDBConnection("jdbc/SMIS-DS");

        // Stays null when the query returns no row, so the caller gets null for an unknown key, a
        // flagged row, or a row whose planning row is flagged or missing.
        ExpSessionEnvironmentVO vo = null;

        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);

            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            // At most one row is read. Every field of the new VO is filled from that row by column
            // name.
            if (rs.next()) {
                vo = new ExpSessionEnvironmentVO();

                vo.setPk(RsUtils.getLong(rs, "PLEN_NO"));
                // toBooleanObj turns the stored flag text back into a Boolean, reversing
                // changeTrue2Yes on the write side.
                vo.setFrozenInLoop(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_FROZEN_LOOP")));
                vo.setInCapillary(MISStringUtils.toBooleanObj(RsUtils.getString(
                        rs, "PLEN_IS_IN_CAPILLARY")));
                // Free-text columns are copied into the VO as they are, with no conversion.
                vo.setSampleOther(RsUtils.getString(rs, "PLEN_SAMPLE_OTHER"));
                vo.setHundredKelvins(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_HUNDRED_KELV")));
                vo.setMeasureOther(RsUtils.getString(rs, "PLEN_MEASURE_OTHER"));
                vo.setNeedsSampleChanger(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_AUTO_SAMPLE_CHANGER")));
                vo.setNeedsMiniKapaGoniometer(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_MINI_KAPA_GONIO")));
                vo.setNeedsLaser(MISStringUtils.toBooleanObj(RsUtils.getString(
                        rs, "PLEN_LASER")));
                vo.setLaserClass(RsUtils.getString(rs, "PLEN_LASER_CLASS"));
                vo.setLaserWavelength(RsUtils.getString(rs,
                        "PLEN_LASER_WAVELENGTH"));
                vo.setNeedsCryobench(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_CRYOBENCH")));
                vo.setNeedsPressurisedCell(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_PRESSURISED_CELL")));
                vo.setKryptonOther(RsUtils.getString(rs, "PLEN_KRYPTON_OTHER"));
                vo.setNeedsPropane(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_PROPANE")));
                vo.setNeedsChemistryFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_CHEMISTRY_FACILITY")));
                vo.setNeedsMicroImaging(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_MICRO_IMAGING")));
                vo.setNeedsEmblFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_EMBL_FACILITY")));
                vo.setNeedsId2Facility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_ID2_FACILITY")));
                vo.setNeedsInfmFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_INFM_FACILITY")));
                vo.setNeedsAnimalFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_ANIMAL_FACILITY")));
                vo.setNeedsSampleFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_SAMPLE_FACILITY")));
                vo.setNeedsHistologyFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_HISTOLOGY_FACILITY")));
                vo.setNeedsMolecularBioFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_MOLECULARBIO_FACILITY")));
                vo.setNeedsCellularBioFacility(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_CELLULAR_BIO_FACILITY")));

                // The fields added after the facility flags are read the same way: flags through
                // toBooleanObj and text directly.
                vo.setNeedsElectrochemLab(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_IS_ELECTROCHEM_FACILITY")));
                vo.setNeedsDryIce(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_DRYICE")));
                vo.setDryIceWhen(RsUtils.getString(rs, "PLEN_DRYICE_WHEN"));
                vo.setDryIceWeight(RsUtils.getString(rs, "PLEN_DRYICE_WEIGHT"));
                
                vo.setNeedsOnlineOpticalSpect(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_ONLINE_OPT_SPECT")));                
                vo.setNeedsDehumidifier(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_DEHUMIDIFIER")));
                vo.setDeuteriumPresent(MISStringUtils.toBooleanObj(RsUtils
                        .getString(rs, "PLEN_DEUTERIUM_PRESENT")));
                // The deuterium volume stays a string, mirroring how create and store write it.
                vo.setDeuteriumVolume(RsUtils.getString(rs, "PLEN_DEUTERIUM_VOL"));
                
                // The planning key is set last. It is what store writes back into PLEN_PL_NO, so a
                // VO loaded here and then stored keeps its link to the planning row.
                vo.setExpSessionPk(RsUtils.getLong(rs, "PLEN_PL_NO"));
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        // Returns a fresh VO, or null when no row was found.
        return vo;
    }

    /**
     * store : configuration.
     * 
     * @param expSessionEnvironmentVO
     *            ExpSessionEnvironment data
     * @throws SQLException
     *             SQL Error
     * @throws VOValidateException
     *             cast exception
     */
    public void store(ExpSessionEnvironmentVO expSessionEnvironmentVO)
            throws SQLException, VOValidateException {
        // Data checking
        this.checkAndCompleteData(expSessionEnvironmentVO, false);

        // checkAndCompleteData has already required a non-null key and run the VO's update-time
        // checks by this point.
        PreparedStatement pst = null;
        Connection connection = DAOUtils
                .getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            // Parameters 1 to 24 follow the same field order as parameters 2 to 25 of create, each
            // shifted down by one because the key moves to the end.
            PstUtils.setString(pst, 1, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getFrozenInLoop()));
            PstUtils.setString(pst, 2, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getInCapillary()));
            PstUtils.setString(pst, 3, expSessionEnvironmentVO.getSampleOther());
            PstUtils.setString(pst, 4, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getHundredKelvins()));
            PstUtils.setString(pst, 5, expSessionEnvironmentVO.getMeasureOther());
            PstUtils.setString(pst, 6, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsSampleChanger()));
            PstUtils
                    .setString(
                            pst,
                            7,
                            MISStringUtils
                                    .changeTrue2Yes(expSessionEnvironmentVO
                                            .getNeedsMiniKapaGoniometer()));
            PstUtils.setString(pst, 8, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsLaser()));
            PstUtils.setString(pst, 9, expSessionEnvironmentVO.getLaserClass());
            PstUtils.setString(pst, 10, expSessionEnvironmentVO
                    .getLaserWavelength());
            PstUtils.setString(pst, 11, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsCryobench()));
            PstUtils
                    .setString(
                            pst,
                            12,
                            MISStringUtils
                                    .changeTrue2Yes(expSessionEnvironmentVO
                                            .getNeedsPressurisedCell()));
            PstUtils.setString(pst, 13, expSessionEnvironmentVO
                    .getKryptonOther());
            PstUtils.setString(pst, 14, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsPropane()));
            
            PstUtils.setString(pst, 15, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsChemistryFacility()));
            PstUtils.setString(pst, 16, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsMicroImaging()));
            PstUtils.setString(pst, 17, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsEmblFacility()));
            PstUtils.setString(pst, 18, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsId2Facility()));
            PstUtils.setString(pst, 19, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsInfmFacility()));
            PstUtils.setString(pst, 20, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsAnimalFacility()));
            PstUtils.setString(pst, 21, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsSampleFacility()));
            PstUtils.setString(pst, 22, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsHistologyFacility()));
            PstUtils.setString(pst, 23, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsMolecularBioFacility()));
            PstUtils.setString(pst, 24, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsCellularBioFacility()));

            // Parameter 25 rewrites PLEN_PL_NO, so store can also move the environment to a
            // different planning key. Parameter 26 sets UDM to the "app.name" property.
            PstUtils.setLong(pst, 25, expSessionEnvironmentVO.getExpSessionPk());
            PstUtils.setString(pst, 26, MISApplicationProperties.getInstance()
                    .getProperty("app.name"));
            
            // electrochem
            PstUtils.setString(pst, 27, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsElectrochemLab()));
            // Parameters 27 to 34 match create's parameters 29 to 36 in field order, numbered two
            // lower because UCR is not rewritten and DDM is set by sysdate.
            PstUtils.setString(pst, 28, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsDryIce()));
            PstUtils
                    .setString(pst, 29, expSessionEnvironmentVO.getDryIceWhen());
            PstUtils.setString(pst, 30, expSessionEnvironmentVO
                    .getDryIceWeight());
            
            PstUtils.setString(pst, 31, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO
                            .getNeedsOnlineOpticalSpect()));           
            PstUtils.setString(pst, 32, MISStringUtils
                    .changeTrue2Yes(expSessionEnvironmentVO.getNeedsDehumidifier()));
            PstUtils.setString(pst, 33, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getDeuteriumPresent()));
            PstUtils.setString(pst, 34, expSessionEnvironmentVO.getDeuteriumVolume());
            
            
            // The key binds the WHERE clause and must be the last parameter, 35. Adding a column
            // to STORE_STATEMENT moves it to 36.
            PstUtils.setLong(pst, 35, expSessionEnvironmentVO.getPk());

            // The count comes from the WHERE clause on PLEN_NO alone, so a flagged row is counted
            // too.
            int updateCount = pst.executeUpdate();
            // Zero rows means that no row has this key, which is reported as an SQLException
            // rather than ignored.
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }

            // The guard skips building the message string when debug logging is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("store: updated " + updateCount + " rows");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * 
     * @param expSessionEnvironment
     * @param create
     * @throws VOValidateException
     */
    public void checkAndCompleteData(
            ExpSessionEnvironmentVO expSessionEnvironment, boolean create)
            throws VOValidateException {
        // Called by create and store, and it is public, so other code can run the same checks
        // without touching the database.
        MISCheckUtils.assertParam(expSessionEnvironment,
                "expSessionEnvironment");

        // The create flag chooses which key rule applies, and the same flag is passed on to the
        // VO's own checks.
        if (create) {
            // On insert, the key must be null, because create takes it from SEQ_PLEN_NO. A VO that
            // already has a key, for example one returned from load, is rejected.
            if (expSessionEnvironment.getPk() != null) {
                throw new IllegalArgumentException(
                        "Primary key is already set! This must be done automatically. Please, set it to null!");
            }
        } else {
            // On update, a missing key is rejected, because without it the WHERE clause of
            // STORE_STATEMENT would have no row to match.
            if (expSessionEnvironment.getPk() == null) {
                throw new IllegalArgumentException(
                        "Primary key is not set for update!");
            }
        }

        // Field-level validation is done by the VO itself and may throw VOValidateException. It
        // runs after the key check, so a wrong key is reported first.
        expSessionEnvironment.checkValues(create);
    }

}
