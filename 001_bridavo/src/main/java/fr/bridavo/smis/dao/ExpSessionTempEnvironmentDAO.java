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
 * Data access for the PLANNING_TEMPENVIRONMENT table, mapped to ExpSessionEnvironmentVO. Each row
 * belongs to one PLANNING row through PLTEN_PL_NO. Deletion is logical: PLTEN_EFFACE is set and
 * the row stays in the table.
 */
public class ExpSessionTempEnvironmentDAO {

    private static final Logger LOG = Logger.getLogger(ExpSessionTempEnvironmentDAO.class);

    private static final String PK_SEQ = "SEQ_PLTEN_NO";

    /**
     * 38 columns but only 36 placeholders, because DCR and DDM take sysdate in place. UCR is
     * parameter 27 and UDM is parameter 28. Adding a column means changing this list, the VALUES
     * list and the setter indexes in create together. One missed comma or "?" shifts every later
     * binding.
     */
    private static final String CREATE_STATEMENT = "INSERT INTO PLANNING_TEMPENVIRONMENT ( "
            + "PLTEN_NO, "
            + "PLTEN_IS_FROZEN_LOOP, "
            + "PLTEN_IS_IN_CAPILLARY, "
            + "PLTEN_SAMPLE_OTHER, "
            + "PLTEN_IS_HUNDRED_KELV, "
            + "PLTEN_MEASURE_OTHER, "
            + "PLTEN_IS_AUTO_SAMPLE_CHANGER, "
            + "PLTEN_IS_MINI_KAPA_GONIO, "
            + "PLTEN_LASER, "
            + "PLTEN_LASER_CLASS, "
            + "PLTEN_LASER_WAVELENGTH, "
            + "PLTEN_IS_CRYOBENCH, "
            + "PLTEN_IS_PRESSURISED_CELL, "
            + "PLTEN_KRYPTON_OTHER, "
            + "PLTEN_IS_PROPANE, "
            + "PLTEN_IS_CHEMISTRY_FACILITY, "
            + "PLTEN_IS_MICRO_IMAGING, "
            + "PLTEN_IS_EMBL_FACILITY, "
            + "PLTEN_IS_ID2_FACILITY, "
            + "PLTEN_IS_INFM_FACILITY, "
            + "PLTEN_IS_ANIMAL_FACILITY, "
            + "PLTEN_IS_SAMPLE_FACILITY, "
            + "PLTEN_IS_HISTOLOGY_FACILITY, "
            + "PLTEN_IS_MOLECULARBIO_FACILITY, "
            + "PLTEN_IS_CELLULAR_BIO_FACILITY, "
            + "PLTEN_PL_NO, "
            + "UCR, "
            + "DCR, "
            + "UDM, "
            + "DDM "
            + ", PLTEN_IS_ELECTROCHEM_FACILITY, PLTEN_DRYICE, PLTEN_DRYICE_WHEN, PLTEN_DRYICE_WEIGHT, PLTEN_ONLINE_OPT_SPECT "
            + ", PLTEN_DEHUMIDIFIER  , PLTEN_DEUTERIUM_PRESENT , PLTEN_DEUTERIUM_VOL " + ") VALUES ( "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,sysdate,?,sysdate, ?, ?, ?, ?, ?,?, ?,?"
            + " )";

    /**
     * Soft delete only. PLTEN_EFFACE is not tested in the WHERE clause, so removing an already
     * removed row still counts one updated row and raises no error.
     */
    private static final String REMOVE_STATEMENT = "UPDATE PLANNING_TEMPENVIRONMENT SET PLTEN_EFFACE = 'Y' "
            + "WHERE PLTEN_NO = ?";
    /**
     * 34 SET placeholders plus the WHERE key makes 35 parameters. UCR and DCR are never touched
     * here, so the creation stamp survives updates, and DDM is reset to sysdate on every store.
     * The WHERE clause does not test PLTEN_EFFACE, so a row already marked deleted is still
     * updated.
     */
    private static final String STORE_STATEMENT = "UPDATE PLANNING_TEMPENVIRONMENT SET "
            + "  PLTEN_IS_FROZEN_LOOP=?, "
            + "PLTEN_IS_IN_CAPILLARY=?, "
            + "PLTEN_SAMPLE_OTHER=?, "
            + "PLTEN_IS_HUNDRED_KELV=?, "

            + "PLTEN_MEASURE_OTHER=?, "
            + "PLTEN_IS_AUTO_SAMPLE_CHANGER=?, "
            + "PLTEN_IS_MINI_KAPA_GONIO=?, "
            + "PLTEN_LASER=?, "

            + "PLTEN_LASER_CLASS=?, "
            + "PLTEN_LASER_WAVELENGTH=?, "
            + "PLTEN_IS_CRYOBENCH=?, "
            + "PLTEN_IS_PRESSURISED_CELL=?, "

            + "PLTEN_KRYPTON_OTHER=?, "
            + "PLTEN_IS_PROPANE=?, "
            + "PLTEN_IS_CHEMISTRY_FACILITY=?, "
            + "PLTEN_IS_MICRO_IMAGING=?, "

            + "PLTEN_IS_EMBL_FACILITY=?, "
            + "PLTEN_IS_ID2_FACILITY=?, "
            + "PLTEN_IS_INFM_FACILITY=?, "
            + "PLTEN_IS_ANIMAL_FACILITY=?, "

            + "PLTEN_IS_SAMPLE_FACILITY=?, "
            + "PLTEN_IS_HISTOLOGY_FACILITY=?, "
            + "PLTEN_IS_MOLECULARBIO_FACILITY=?, "
            + "PLTEN_IS_CELLULAR_BIO_FACILITY=?, "

            + "PLTEN_PL_NO=?, "
            + "UDM=?, "
            + "DDM=sysdate, PLTEN_IS_ELECTROCHEM_FACILITY=?, PLTEN_DRYICE=?, PLTEN_DRYICE_WHEN=?, PLTEN_DRYICE_WEIGHT=?, PLTEN_ONLINE_OPT_SPECT=?, PLTEN_DEHUMIDIFIER = ?  ,"
            + " PLTEN_DEUTERIUM_PRESENT = ? , PLTEN_DEUTERIUM_VOL = ?  " + "WHERE PLTEN_NO = ?";
    /**
     * Joins PLANNING so that a row whose parent session is marked deleted loads as null, even
     * though findByPK would still report it. Both EFFACE columns must be null for a hit.
     */
    private static final String LOAD_STATEMENT = "SELECT PLTEN_NO, PLTEN_IS_FROZEN_LOOP, "
            + "PLTEN_IS_IN_CAPILLARY, PLTEN_SAMPLE_OTHER, PLTEN_IS_HUNDRED_KELV, "
            + "PLTEN_MEASURE_OTHER, PLTEN_IS_AUTO_SAMPLE_CHANGER, PLTEN_IS_MINI_KAPA_GONIO, "
            + "PLTEN_LASER, PLTEN_LASER_CLASS, PLTEN_LASER_WAVELENGTH, PLTEN_IS_CRYOBENCH, PLTEN_IS_PRESSURISED_CELL, "
            + "PLTEN_KRYPTON_OTHER, PLTEN_IS_PROPANE, PLTEN_IS_CHEMISTRY_FACILITY, PLTEN_IS_MICRO_IMAGING, "
            + "PLTEN_IS_EMBL_FACILITY, PLTEN_IS_ID2_FACILITY, PLTEN_IS_INFM_FACILITY, PLTEN_IS_ANIMAL_FACILITY, "
            + "PLTEN_IS_SAMPLE_FACILITY, PLTEN_IS_HISTOLOGY_FACILITY, PLTEN_IS_MOLECULARBIO_FACILITY, "
            + "PLTEN_IS_CELLULAR_BIO_FACILITY, PLTEN_PL_NO, PLTEN_IS_ELECTROCHEM_FACILITY, PLTEN_DRYICE, PLTEN_DRYICE_WHEN, PLTEN_DRYICE_WEIGHT, PLTEN_ONLINE_OPT_SPECT "
            + ", PLTEN_DEHUMIDIFIER  , PLTEN_DEUTERIUM_PRESENT , PLTEN_DEUTERIUM_VOL " + "  FROM "
            + "PLANNING_TEMPENVIRONMENT, PLANNING " + "WHERE PLTEN_NO = ? "
            + " AND PLTEN_PL_NO = PL_NO AND PLTEN_EFFACE is null AND PL_EFFACE is null";

    /**
     * Existence check on the own table only. It ignores the state of the parent PLANNING row,
     * unlike LOAD_STATEMENT.
     */
    private static final String FIND_BY_PK_STATEMENT = "SELECT PLTEN_NO from PLANNING_TEMPENVIRONMENT where PLTEN_NO = ? and PLTEN_EFFACE is null";
    /**
     * Several live rows may exist for one session. With no ORDER BY, SQL does not define which of
     * them comes first.
     */
    private static final String FIND_BY_EXPSESSION_STATEMENT = "SELECT PLTEN_NO from PLANNING_TEMPENVIRONMENT where PLTEN_PL_NO = ? and PLTEN_EFFACE is null";

    /**
     * Eager, stateless singleton. It holds no connection, so one instance can serve all threads.
     */
    private static ExpSessionTempEnvironmentDAO instance = new ExpSessionTempEnvironmentDAO();

    private ExpSessionTempEnvironmentDAO() {
        // Singleton
    }

    public static ExpSessionTempEnvironmentDAO getInstance() {
        return instance;
    }

    /**
     * Create an ExpSessionEnvironment in the database..
     *
     * @param expSessionEnvironmentVO the ExpSessionEnvironment to create.
     * @return Returns the new ExpSessionEnvironment.
     * @throws SQLException                if a database error occurs.
     * @throws VOValidateException if the values of the ExpSessionEnvironment are not valid.
     * @throws IllegalArgumentException if the ExpSessionEnvironment already has an Primary key.
     * @see #store
     */
    public ExpSessionEnvironmentVO create(final ExpSessionEnvironmentVO expSessionEnvironmentVO) throws SQLException,
            VOValidateException {
        // check the input.
        MISCheckUtils.assertParam(expSessionEnvironmentVO, "expSessionEnvironmentVO");

        // Check the input.
        checkAndCompleteData(expSessionEnvironmentVO, true);

        // declare the db variables.
        PreparedStatement pst = null;
        // Each public method obtains its own connection from the same data source name and
        // releases it in its finally block. Calls on this DAO therefore never share a statement or
        // connection with each other.
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try {
            // The key comes from SEQ_PLTEN_NO before the insert and is written into the VO at
            // once. If the insert then fails, the VO still carries that key, and a second create
            // with the same VO fails the null-key check in checkAndCompleteData.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            expSessionEnvironmentVO.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);

            // set the VO's values.
            PstUtils.setLong(pst, 1, newPk);
            // Flag columns hold the string produced by changeTrue2Yes. load reads them back with
            // toBooleanObj, so both conversions must change together.
            PstUtils.setString(pst, 2, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getFrozenInLoop()));
            PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getInCapillary()));
            // Free-text columns are passed through unchanged. Any length or content limits are
            // left to checkValues and the column definitions.
            PstUtils.setString(pst, 4, expSessionEnvironmentVO.getSampleOther());

            PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getHundredKelvins()));
            PstUtils.setString(pst, 6, expSessionEnvironmentVO.getMeasureOther());
            PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsSampleChanger()));
            PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsMiniKapaGoniometer()));

            PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsLaser()));
            PstUtils.setString(pst, 10, expSessionEnvironmentVO.getLaserClass());
            PstUtils.setString(pst, 11, expSessionEnvironmentVO.getLaserWavelength());
            PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsCryobench()));

            PstUtils.setString(pst, 13, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsPressurisedCell()));
            PstUtils.setString(pst, 14, expSessionEnvironmentVO.getKryptonOther());
            PstUtils.setString(pst, 15, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsPropane()));
            PstUtils.setString(pst, 16, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsChemistryFacility()));

            PstUtils.setString(pst, 17, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsMicroImaging()));
            PstUtils.setString(pst, 18, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsEmblFacility()));
            PstUtils.setString(pst, 19, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsId2Facility()));
            PstUtils.setString(pst, 20, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsInfmFacility()));

            PstUtils.setString(pst, 21, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsAnimalFacility()));
            PstUtils.setString(pst, 22, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsSampleFacility()));
            PstUtils.setString(pst, 23, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsHistologyFacility()));
            PstUtils.setString(pst, 24, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsMolecularBioFacility()));

            PstUtils.setString(pst, 25, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsCellularBioFacility()));
            PstUtils.setLong(pst, 26, expSessionEnvironmentVO.getExpSessionPk());
            // The same application name fills UCR (27) and UDM (28), so a new row records the same
            // user for creation and modification.
            PstUtils.setString(pst, 27, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 28, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 29, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsElectrochemLab()));

            PstUtils.setString(pst, 30, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsDryIce()));
            PstUtils.setString(pst, 31, expSessionEnvironmentVO.getDryIceWhen());
            PstUtils.setString(pst, 32, expSessionEnvironmentVO.getDryIceWeight());
            PstUtils.setString(pst, 33, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsOnlineOpticalSpect()));

            PstUtils.setString(pst, 34, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsDehumidifier()));
            PstUtils.setString(pst, 35, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getDeuteriumPresent()));
            PstUtils.setString(pst, 36, expSessionEnvironmentVO.getDeuteriumVolume());

            // An insert that reports zero rows is turned into an SQLException so the caller never
            // gets back a VO for a row that does not exist.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }

        } // let the exceptions be rethrown.
        finally {
            // clean up the resources.
            DAOUtils.closeConnection(pst, connection);
        }

        return expSessionEnvironmentVO;

    }

    /**
     * Marks the row corresponding to the given primary key as deleted.
     * 
     * @param pk the primary key, not null.
     * @throws SQLException when a database error occurs.
     * @throws IllegalArgumentException if the pk is null.
     */
    public void remove(Long pk) throws SQLException {
        // check the input.
        MISCheckUtils.assertParam(pk, "pk");

        // declare the db variables.
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);

            // set the VO's values.
            PstUtils.setLong(pst, 1, pk);

            // Zero updated rows means no row carries this key. The caller gets an SQLException,
            // not a silent no-op.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }

        } // let the exceptions be rethrown.
        finally {
            // clean up the resources.
            DAOUtils.closeConnection(pst, connection);
        }

    }

    /**
     * Tries to locate the ExpSessionEnvironment in the database by Primary key.
     * 
     * @param pk the primary key.
     * @return Returns the primary key of the ExpSessionEnvironment or null if no rows has been found.
     * @throws SQLException if a database error occurs.
     * @see ExpSessionEnvironmentVO
     * @throws IllegalArgumentException if the pk is null.
     */
    public Long findByPK(Long pk) throws SQLException {
        // check the input.
        MISCheckUtils.assertParam(pk, "pk");

        // declare the db variables.
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);

            // set the where clause's values.
            PstUtils.setLong(pst, 1, pk);

            // The result set is not closed on its own. It goes with the statement released in the
            // finally block, on every return path as well.
            final ResultSet rs = pst.executeQuery();
            // if there is no result, return.
            if (!rs.next()) {
                return null;
            }

            // Only the key is read, so this acts as an existence test. The result is either the
            // argument's value or null.
            return RsUtils.getLong(rs, "PLTEN_NO");

        } // let the db exceptions be rethrown
        finally {
            // clean up the db resources.
            DAOUtils.closeConnection(pst, connection);
        }

    }

    /**
     * Find the PLANNING_TEMPENVIRONMENT referenced by a given experimental session.
     * 
     * @param expSessionPk the experimental session primary key.
     * @return the primary key of the first PLANNING_TEMPENVIRONMENT found, or null if there is none
     * @throws SQLException             if a database error occurs.
     * @throws IllegalArgumentException if the expSessionPk is null.
     */
    public Long findByExpSession(Long expSessionPk) throws SQLException {
        // check the in parameters
        MISCheckUtils.assertParam(expSessionPk, "pk");

        // declare the database variables
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_BY_EXPSESSION_STATEMENT);

            // set the where clause's values.
            PstUtils.setLong(pst, 1, expSessionPk);

            final ResultSet rs = pst.executeQuery();

            // if there is no result, return.
            if (!rs.next()) {
                return null;
            }

            // If several live rows match, the returned key is whichever row the database yields
            // first.
            return RsUtils.getLong(rs, "PLTEN_NO");

        } // let the db exceptions be rethrown
        finally {
            // clean up the db resources.
            DAOUtils.closeConnection(pst, connection);
        }

    }

    /**
     * Find an experimental session related environment values by its primary key. Note that a new {@link ExpSessionEnvironmentVO} is returned, so the returned VO
     * will not be linked in any way to the VO in your application.
     * 
     * @param pk to find.
     * @return the value of the experimental session related environment value specified, or null if it wasn't found
     * @throws SQLException             if a database error occurs.
     * @throws IllegalArgumentException if the pk is null.
     */
    public ExpSessionEnvironmentVO load(Long pk) throws SQLException {
        // check the in parameters
        MISCheckUtils.assertParam(pk, "pk");

        // declare the database variables
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ExpSessionEnvironmentVO vo = null;
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);

            // set the where clause's values.
            PstUtils.setLong(pst, 1, pk);

            // At most one row can match, since PLTEN_NO is the key bound here. A null result may
            // also mean the row or its session is marked deleted.
            final ResultSet rs = pst.executeQuery();
            // if there is no result, return.
            if (!rs.next()) {
                return null;
            }

            // construct the VO object.
            vo = new ExpSessionEnvironmentVO();
            // Column names in the getters must match the LOAD_STATEMENT select list exactly. A
            // column added to the table is not read until it is added in both places.
            vo.setPk(RsUtils.getLong(rs, "PLTEN_NO"));
            vo.setFrozenInLoop(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_FROZEN_LOOP")));
            vo.setInCapillary(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_IN_CAPILLARY")));
            vo.setSampleOther(RsUtils.getString(rs, "PLTEN_SAMPLE_OTHER"));
            vo.setHundredKelvins(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_HUNDRED_KELV")));
            vo.setMeasureOther(RsUtils.getString(rs, "PLTEN_MEASURE_OTHER"));
            vo.setNeedsSampleChanger(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_AUTO_SAMPLE_CHANGER")));
            vo.setNeedsMiniKapaGoniometer(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_MINI_KAPA_GONIO")));
            vo.setNeedsLaser(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_LASER")));
            vo.setLaserClass(RsUtils.getString(rs, "PLTEN_LASER_CLASS"));
            vo.setLaserWavelength(RsUtils.getString(rs, "PLTEN_LASER_WAVELENGTH"));
            vo.setNeedsCryobench(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_CRYOBENCH")));
            vo.setNeedsPressurisedCell(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_PRESSURISED_CELL")));
            vo.setKryptonOther(RsUtils.getString(rs, "PLTEN_KRYPTON_OTHER"));
            vo.setNeedsPropane(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_PROPANE")));
            vo.setNeedsChemistryFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_CHEMISTRY_FACILITY")));
            vo.setNeedsMicroImaging(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_MICRO_IMAGING")));
            vo.setNeedsEmblFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_EMBL_FACILITY")));
            vo.setNeedsId2Facility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_ID2_FACILITY")));
            vo.setNeedsInfmFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_INFM_FACILITY")));
            vo.setNeedsAnimalFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_ANIMAL_FACILITY")));
            vo.setNeedsSampleFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_SAMPLE_FACILITY")));
            vo.setNeedsHistologyFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_HISTOLOGY_FACILITY")));
            vo.setNeedsMolecularBioFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_MOLECULARBIO_FACILITY")));
            vo.setNeedsCellularBioFacility(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_CELLULAR_BIO_FACILITY")));
            vo.setNeedsElectrochemLab(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_IS_ELECTROCHEM_FACILITY")));
            vo.setNeedsDryIce(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_DRYICE")));
            vo.setDryIceWhen(RsUtils.getString(rs, "PLTEN_DRYICE_WHEN"));
            vo.setDryIceWeight(RsUtils.getString(rs, "PLTEN_DRYICE_WEIGHT"));
            vo.setNeedsOnlineOpticalSpect(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_ONLINE_OPT_SPECT")));
            vo.setNeedsDehumidifier(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_DEHUMIDIFIER")));
            vo.setDeuteriumPresent(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PLTEN_DEUTERIUM_PRESENT")));
            vo.setDeuteriumVolume(RsUtils.getString(rs, "PLTEN_DEUTERIUM_VOL"));

            // expSessionPk comes from PLTEN_PL_NO of the joined row, so it always names a live
            // PLANNING row.
            vo.setExpSessionPk(RsUtils.getLong(rs, "PLTEN_PL_NO"));

        } // let the db exceptions be rethrown
        finally {
            // clean up the db resources.
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    /**
     * Update an experimental session related environment values in the database on basis of its primary key, all other fields are considered as new values.
     *
     * @param expSessionEnvironmentVO     the experimental session related environment values, must have a Primary key not null.
     * @throws java.sql.SQLException             if a database error occurs.
     * @throws VOValidateException if values in expSessionEnvironmentVO are not valid.
     * @throws IllegalArgumentException if expSessionEnvironmentVO.getPk() is null.
     * @see #create(ExpSessionEnvironmentVO)
     */
    public void store(ExpSessionEnvironmentVO expSessionEnvironmentVO) throws SQLException, VOValidateException {
        // Check the input.
        checkAndCompleteData(expSessionEnvironmentVO, false);

        // Declare the database variables.
        PreparedStatement pst = null;
        // No separate null check is needed here: checkAndCompleteData rejects a null VO and a null
        // key before any connection is opened.
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            // The indexes here run one lower than in create for the first 25 values, because
            // PLTEN_NO moves to the WHERE clause. After UDM (26) they run two lower, since UCR and
            // UDM no longer take placeholders. Example: getNeedsDryIce is 30 in create and 28
            // here.
            pst = connection.prepareStatement(STORE_STATEMENT);

            // Set the values.
            PstUtils.setString(pst, 1, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getFrozenInLoop()));
            PstUtils.setString(pst, 2, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getInCapillary()));
            PstUtils.setString(pst, 3, expSessionEnvironmentVO.getSampleOther());
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getHundredKelvins()));

            PstUtils.setString(pst, 5, expSessionEnvironmentVO.getMeasureOther());
            PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsSampleChanger()));
            PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsMiniKapaGoniometer()));
            PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsLaser()));

            PstUtils.setString(pst, 9, expSessionEnvironmentVO.getLaserClass());
            PstUtils.setString(pst, 10, expSessionEnvironmentVO.getLaserWavelength());
            PstUtils.setString(pst, 11, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsCryobench()));
            PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsPressurisedCell()));

            PstUtils.setString(pst, 13, expSessionEnvironmentVO.getKryptonOther());
            PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsPropane()));
            PstUtils.setString(pst, 15, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsChemistryFacility()));
            PstUtils.setString(pst, 16, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsMicroImaging()));

            PstUtils.setString(pst, 17, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsEmblFacility()));
            PstUtils.setString(pst, 18, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsId2Facility()));
            PstUtils.setString(pst, 19, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsInfmFacility()));
            PstUtils.setString(pst, 20, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsAnimalFacility()));

            PstUtils.setString(pst, 21, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsSampleFacility()));
            PstUtils.setString(pst, 22, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsHistologyFacility()));
            PstUtils.setString(pst, 23, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsMolecularBioFacility()));
            PstUtils.setString(pst, 24, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsCellularBioFacility()));

            PstUtils.setLong(pst, 25, expSessionEnvironmentVO.getExpSessionPk());
            // Only UDM is set from the application name. UCR keeps the value written at creation.
            PstUtils.setString(pst, 26, MISApplicationProperties.getInstance().getProperty("app.name"));

            PstUtils.setString(pst, 27, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsElectrochemLab()));

            PstUtils.setString(pst, 28, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsDryIce()));
            PstUtils.setString(pst, 29, expSessionEnvironmentVO.getDryIceWhen());
            PstUtils.setString(pst, 30, expSessionEnvironmentVO.getDryIceWeight());
            PstUtils.setString(pst, 31, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsOnlineOpticalSpect()));

            PstUtils.setString(pst, 32, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getNeedsDehumidifier()));
            PstUtils.setString(pst, 33, MISStringUtils.changeTrue2Yes(expSessionEnvironmentVO.getDeuteriumPresent()));
            PstUtils.setString(pst, 34, expSessionEnvironmentVO.getDeuteriumVolume());

            // Set the WHERE part.
            PstUtils.setLong(pst, 35, expSessionEnvironmentVO.getPk());

            // Zero rows means the key does not exist, and the caller gets an exception. A
            // soft-deleted row still counts as updated.
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }

            // The guard skips building the message string when debug output is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("store: updated " + updateCount + " rows");
            }

        } // Let the exception be rethrown
        finally {
            // Clean up the connection resources.
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Check the ExpSessionEnvironmentVO's values.
     * 
     * @param expSessionEnvironment the ExpSessionEnvironmentVO to check and complete.
     * @param create true if this VO is about to be created in the database, false if it is about to be updated in the database.
     * @see ExpSessionEnvironmentVO#checkValues(boolean)
     * @throws VOValidateException if the values of the VO are not valid.
     */
    public void checkAndCompleteData(ExpSessionEnvironmentVO expSessionEnvironment, boolean create) throws VOValidateException {
        // check the input.
        MISCheckUtils.assertParam(expSessionEnvironment, "expSessionEnvironment");

        // Key rules come before the VO's own checks. create needs a null key because the sequence
        // assigns it, and store needs a key to address the row. Breaking either rule raises
        // IllegalArgumentException, not VOValidateException, and checkValues(create) then runs
        // only on VOs that pass.
        if (create) {
            if (expSessionEnvironment.getPk() != null) {
                throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
            }

        }
        else {
            if (expSessionEnvironment.getPk() == null) {
                throw new IllegalArgumentException("Primary key is not set for update!");
            }

        }

        // Make the check of the VO.
        expSessionEnvironment.checkValues(create);

    }

}
