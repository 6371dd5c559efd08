package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 *
 * The DAO associated with the SampleSheetInfoLightVO.
 * This DAO is used to return only a partial view of the sample, the view 
 * required to displayed the proposal's sample in the HTML screens.
 */
public class SampleSheetInfoLightDAO {
	private static final Logger LOG = Logger.getLogger(SampleSheetInfoLightDAO.class);
	/** SQL Request */
	private static final String LOAD_STATEMENT =
			"select " +
			" SMPS_NO," + 
			" SMPS_PROPOS_NO," +
			" PROPOS_CATEG_CODE," +
			" PROPOS_CATEG_CPT," +
			" PROPSBM_TYPE_PROPOSAL," +
			" PROPSBM_EXPGROUP_NO," +
			" SMPS_DESCRIPTION," +
			" SMPS_ACRONYM," +
			" SMPS_USER_NAME," +
			" SMPS_USER_EMAIL," +
			" SMPS_USER_PHONE," +
			" SMPS_CELL_A," +
			" SMPS_CELL_B," +
			" SMPS_CELL_C," +
			" SMPS_CELL_ALPHA," +
			" SMPS_CELL_BETA," +
			" SMPS_CELL_GAMMA," +
			" SMPS_SPACE_GROUP," +
			" SC_MAT, SC_NOM, SC_PRENOM, SC_TITRE," +
			" SC_TEL, SC_BIT, SC_FAX," +
			" LAB_INSTITUTE_NAME," +
			" LAB_AD_DPT," +
			" LAB_AD_L1  , LAB_AD_L2  , LAB_AD_L3 , LAB_AD_POSTCODE , LAB_AD_CITY," +
			" LABO_PAYS_CODE" +
			" from" +
			" SAMPLESHEET," +
			" PROPOSAL," +
			" PROPSBM," +
			" PROPOSC," +
			" LABORATOIRE," +
			" SCIENTIFIQUE" +
			" where "+
			" SMPS_PROPOS_NO = PROPOS_NO" +
			" and proposc_propos_no = propos_no" +
			" and propsbm_no = propos_propsbm_no" +
			" and proposc_letter like 'L' " +
			" and nvl( proposc_current_sc_mat, proposc_sc_mat) = sc_mat" +
			" and sc_emp_no = labo_no (+)" +
			" and nvl(SMPS_EFFACE, 'N') = 'N' "+
			" and SMPS_NO = ?";	
		
	/**
	 * nvl makes a null SMPS_EFFACE count the same as 'N' (not deleted).
	 */
	private static final String FIND_BY_PK_STATEMENT =
			"select" +
			" SMPS_NO" +
			" from" +
			" SAMPLESHEET " +
			" where nvl(SMPS_EFFACE, 'N') = 'N'"+
			" and SMPS_NO = ?";
		
	/**
	 * Both the sample and its proposal must be not deleted. A deleted proposal therefore yields an
	 * empty collection even if its samples are not flagged.
	 */
	private static final String FIND_BY_PROPOSAL_STATEMENT =
			"select" +
			" SMPS_NO" +
			" from" +
			" SAMPLESHEET ," +
			" PROPOSAL " +
			" where nvl(SMPS_EFFACE, 'N') = 'N' " +
			" and nvl(PROPOS_EFFACE, 'N') = 'N'" +
			" and PROPOS_NO = ? " +
			" and SMPS_PROPOS_NO = PROPOS_NO";
	
	/** Singleton */
	private static SampleSheetInfoLightDAO instance = new SampleSheetInfoLightDAO();
	
	/** Singleton */
	private SampleSheetInfoLightDAO() {
	}

	public static SampleSheetInfoLightDAO getInstance() {
		return instance;
	}

	/**
	 *  load a sample from a given id.
	 *   
	 *  @param id The sample's identification number to find.
	 *  @return SampleSheetInfoLightVO 
	 *  @throws SQLException if no sample is found or something goes wrong.
	 */
	public final SampleSheetInfoLightVO load(Long id)  throws SQLException
	{
		MISCheckUtils.assertParam(id, "id");
		
		Connection conn = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		PreparedStatement pst = null;
		ResultSet rs = null;
		SampleSheetInfoLightVO sample = null;
		try {
			// The query keeps only the proposer line with letter 'L'. It takes the current
			// scientist when one is set, otherwise the original one. The laboratory is
			// outer-joined, so a scientist with no laboratory still returns a row with the LAB_
			// columns null. A sample with SMPS_EFFACE null or 'N' counts as not deleted.
			pst = conn.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1 , id);
			rs = pst.executeQuery();
			// Unlike findByPK, a missing or deleted sample raises an exception here instead of
			// returning null.
			if(!rs.next())
				throw new SQLException("No data found.");
			sample = setVOFromDB(rs);
		} 
		finally {
			// This overload also closes the result set.
			DAOUtils.closeConnection(rs, pst, conn);
		}
		return sample;
	}
	
	/** returns searched pk, null if not found.
	 * Warnings: marked deleted entities are not returned by this method.
	 * @param pk : The primary key to locate database row.
	 * @return pk if the row exists.
	 * @throws SQLException */
	public final Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);			
			ResultSet rs = pst.executeQuery();
			// The input pk is returned as is, without reading the selected column.
			if (rs.next())
				return pk;
			return null;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/** returns searched pks, an empty collection if none found.
	 * Warnings: marked deleted entities are not returned by this method.
	 * @param proposalPk : The primary key of the proposal.
	 * @return the pks of the proposal's samples.
	 * @throws SQLException */
	public final Collection findByProposalPk(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);			
			PstUtils.setLong(pst,1 , proposalPk);			
			ResultSet rs = pst.executeQuery();
			Collection<Long> res = new ArrayList<Long>();		
			if (rs.next() == false) {			
				return res;
			}
			// Same read-then-advance loop as above. The first row was consumed by the rs.next()
			// check.
			while (rs.isAfterLast() == false) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	/**
	 * encapsulates all the fields get back from the database and associated with
	 * a SampleSheetInfoLightVO.
	 * 
	 * @param rs ResultSet with all the columns
	 * @return SampleSheetInfoLightVO
	 * @throws SQLException if something goes wrong.
	 */
	private final SampleSheetInfoLightVO setVOFromDB(ResultSet rs) throws SQLException
	{
		// Only the current row is read. The caller must already have positioned the cursor with
		// next().
		MISCheckUtils.assertParam(rs, "rs");
		
		// basic data
		SampleSheetInfoLightVO sample = new SampleSheetInfoLightVO();
		sample.setPk(RsUtils.getLong(rs, "SMPS_NO"));
		sample.setProposalPk(RsUtils.getLong(rs, "SMPS_PROPOS_NO"));	
		sample.setCategoryCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));	
		sample.setCategoryCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));
		sample.setProposalType(RsUtils.getInt(rs, "PROPSBM_TYPE_PROPOSAL"));
		sample.setProposalGroup(RsUtils.getInt(rs, "PROPSBM_EXPGROUP_NO"));
		sample.setDescription(RsUtils.getString(rs, "SMPS_DESCRIPTION"));	
		sample.setAcronym(RsUtils.getString(rs, "SMPS_ACRONYM"));
		sample.setUserName(RsUtils.getString(rs, "SMPS_USER_NAME"));
		sample.setUserEmail(RsUtils.getString(rs, "SMPS_USER_EMAIL"));
		sample.setUserPhone(RsUtils.getString(rs, "SMPS_USER_PHONE"));
		sample.setCellA(RsUtils.getDouble(rs, "SMPS_CELL_A"));
		sample.setCellB(RsUtils.getDouble(rs, "SMPS_CELL_B"));
		sample.setCellC(RsUtils.getDouble(rs, "SMPS_CELL_C"));
		sample.setCellAlpha(RsUtils.getDouble(rs, "SMPS_CELL_ALPHA"));
		sample.setCellBeta(RsUtils.getDouble(rs, "SMPS_CELL_BETA"));
		sample.setCellGamma(RsUtils.getDouble(rs, "SMPS_CELL_GAMMA"));
		sample.setSpaceGroup(RsUtils.getString(rs, "SMPS_SPACE_GROUP"));
		
		// main proposer
		sample.setMainProposerPk(RsUtils.getLong(rs, "SC_MAT"));
		sample.setMainProposerName(RsUtils.getString(rs, "SC_NOM"));
		sample.setMainProposerFirstName(RsUtils.getString(rs, "SC_PRENOM"));
		sample.setMainProposerTitle(RsUtils.getString(rs, "SC_TITRE"));
		// The proposer's email is read from the SC_BIT column.
		sample.setMainProposerEmail(RsUtils.getString(rs, "SC_BIT"));
		sample.setMainProposerFax(RsUtils.getString(rs, "SC_FAX"));
		
		// main proposer's laboratory information
		sample.setLabName(RsUtils.getString(rs, "LAB_INSTITUTE_NAME"));
		
		
		// The address order is fixed: department, three address lines, then postcode. City and
		// country are stored separately.
		String[] address = new String[5];
		address[0] = RsUtils.getString(rs, "LAB_AD_DPT");
		address[1] = RsUtils.getString(rs, "LAB_AD_L1");
		address[2] = RsUtils.getString(rs, "LAB_AD_L2");
		address[3] = RsUtils.getString(rs, "LAB_AD_L3");
		address[4] = RsUtils.getString(rs, "LAB_AD_POSTCODE");
		
		sample.setLabAddress( address );
		sample.setLabCity(RsUtils.getString(rs, "LAB_AD_CITY"));
		sample.setLabCountryCode(RsUtils.getString(rs, "LABO_PAYS_CODE"));
				
		// Logs at info level on every successful load.
		LOG.info("sample loaded = " + sample.getAcronym() + sample.toString());
		return sample;
	}

	/** check given values. 
	 * Checks that no mandatory value is null.
	 * @param vo The SampleSheetInfoLightVO.
	 * @param create : if true, some fields are completed with default values.
	 * @throws VOValidateException if some input's value is not properly set.
	 */
	public void checkAndCompleteData(SampleSheetInfoLightVO vo, boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");		
		vo.checkValues(create);
		// Throws the exception returned by getStdMsgException only when it reports error
		// properties; otherwise returns normally.
		VOValidateException e = VOValidateException.getStdMsgException();
		if (e.hasErrorProperties()) {
			throw e;
		}
	}
}
