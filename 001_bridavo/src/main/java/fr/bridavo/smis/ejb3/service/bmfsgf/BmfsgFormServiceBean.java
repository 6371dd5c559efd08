/*
 * Reads and soft-deletes BMF/SGF forms. Both finders go through find, which maps every matching
 * form row with read. On the same connection, find then fills each form's people with loadPeople
 * and its animal facilities with loadFacilities. The finders see only forms not flagged deleted.
 * delete marks the form and then its people with 'Y' on one connection instead of removing rows;
 * it leaves facilities untouched, and rethrows SQL failures as EJBException.
 */
package fr.bridavo.smis.ejb3.service.bmfsgf;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.bmfsgf.AnimalHouseVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgfScientistVO;

@Stateless
public class BmfsgFormServiceBean implements BmfsgFormService {

	private static final Logger LOG = Logger.getLogger(BmfsgFormServiceBean.class);

	/**
	 * NVL treats a null BMFSGF_EFFACE as 'N', so only rows flagged 'Y' are hidden. Each finder
	 * appends its own AND clause after the trailing space.
	 */
	private static final String SELECT = "SELECT " + "BMFSGF_NO, BMFSGF_PROPOS_NO, BMFSGF_STATE, BMFSGF_PROTOCOL, BMFSGF_PROTOCOL_FILE, "
			+ "BMFSGF_SYNOPSIS, BMFSGF_JUSTIFICATION, BMFSGF_AN_NUMBER, BMFSGF_AN_NAME, "
			+ "BMFSGF_AN_NAME_OTHER, BMFSGF_AN_STRAIN, BMFSGF_AN_GENDER, BMFSGF_AN_WEIGHT, "
			+ "BMFSGF_AN_WEIGHT_UNIT, BMFSGF_AN_ORIGIN, BMFSGF_AN_ORIGIN_OTHER, BMFSGF_AN_PROVIDER, "
			+ "BMFSGF_PATHOLOGY, BMFSGF_PATHOLOGY_DESC, BMFSGF_PROTECTED, BMFSGF_PROTECTED_DESC, "
			+ "BMFSGF_HOUSING, BMFSGF_ARRIVAL, BMFSGF_DEPARTURE, BMFSGF_END_OF_STAY, BMFSGF_OFFLINE_FROM, "
			+ "BMFSGF_OFFLINE_TO, BMFSGF_ONLINE_FROM, BMFSGF_ONLINE_TO, BMFSGF_PREPLAB_FROM, "
			+ "BMFSGF_PREPLAB_TO, BMFSGF_L1LAB_FROM, BMFSGF_L1LAB_TO, BMFSGF_L2LAB_FROM, BMFSGF_L2LAB_TO, "
			+ "BMFSGF_DEP_REQUIREMENTS, BMFSGF_DAILY_CARE, BMFSGF_PAPER_WORK, BMFSGF_EQUIPMENT_SUPPLY, "
			+ "BMFSGF_DRUG_SUPPLY, BMFSGF_STAFF_SUPPLY, BMFSGF_EUTH_REQUIREMENT, BMFSGF_EXTRA_COMMENT"
			+ " FROM BMFSGFORM WHERE NVL(BMFSGF_EFFACE, 'N') <> 'Y' ";
	/**
	 * Highest pk comes first, so findByProposalPk returns the highest-numbered non-deleted form
	 * when a proposal has several.
	 */
	private static final String FIND_BY_PROPOSAL = SELECT + "AND BMFSGF_PROPOS_NO = ? ORDER BY BMFSGF_NO DESC";
	/**
	 * Both ends are compared with full timestamps, so a "to" value at midnight leaves out forms
	 * going on line later that same day.
	 */
	private static final String FIND_BY_ONLINE_FROM = SELECT + "AND BMFSGF_ONLINE_FROM >= ? AND BMFSGF_ONLINE_FROM <= ? ORDER BY BMFSGF_ONLINE_FROM, BMFSGF_NO";
	private static final String FIND_PEOPLE = "SELECT BMFSGFSC_NO, BMFSGFSC_SC_MAT, BMFSGFSC_EXPERT, BMFSGFSC_EFFACE, BMFSGFSC_FULL_NAME, "
			+ "BMFSGFSC_FUNCTION, BMFSGFSC_SPECIALITY, BMFSGFSC_AUTH_ID, BMFSGFSC_AUTH_TYPE, BMFSGFSC_AUTH_TYPE_OTHER, BMFSGFSC_CV_FILE, "
			+ "BMFSGFSC_LAB_NAME, BMFSGFSC_LAB_ADDRESS FROM BMFSGFORMSC WHERE BMFSGFSC_BMFSGF_NO = ? ORDER BY BMFSGFSC_NO";
	private static final String FIND_FACILITIES = "SELECT ANHOUSE_NO, ANHOUSE_LAST, ANHOUSE_ADDRESS, ANHOUSE_EMAIL, ANHOUSE_PHONE, "
			+ "ANHOUSE_AGREEMENT, ANHOUSE_MANAGER_NAME, ANHOUSE_MANAGER_EMAIL, ANHOUSE_DELIVERY_ORDER_FILE, ANHOUSE_SANITARY_CERT_FILE, "
			+ "ANHOUSE_ANNEXE18_FILE FROM BMFSGF_ANIMAL_HOUSE WHERE ANHOUSE_BMFSGF_NO = ? ORDER BY ANHOUSE_NO";
	private static final String DELETE = "UPDATE BMFSGFORM SET BMFSGF_EFFACE = 'Y' WHERE BMFSGF_NO = ?";
	private static final String DELETE_PEOPLE = "UPDATE BMFSGFORMSC SET BMFSGFSC_EFFACE = 'Y' WHERE BMFSGFSC_BMFSGF_NO = ?";

	public BmfsgFormVO findByProposalPk(Long proposalPk) {
		// A null proposal pk returns null without a query.
		if (proposalPk == null) {
			return null;
		}
		List<BmfsgFormVO> vos = find(FIND_BY_PROPOSAL, proposalPk);
		return vos.isEmpty() ? null : vos.get(0);
	}

	/**
	 * Null bounds are bound as typed nulls, which match no row, so the result is an empty array
	 * rather than an error.
	 */
	public BmfsgFormVO[] findByAnimalsOnlineFromDate(Date from, Date to) {
		List<BmfsgFormVO> vos = find(FIND_BY_ONLINE_FROM, from, to);
		return vos.toArray(new BmfsgFormVO[vos.size()]);
	}

	public void delete(Long pk) {
		Connection con = Jdbc.getConnection();
		try {
			// A pk matching no row, including null, stops here before the people are touched. The
			// update has no EFFACE filter, so deleting an already deleted form succeeds again.
			if (Jdbc.update(con, DELETE, pk) == 0) {
				throw new IllegalArgumentException("No BMF/SGF form " + pk);
			}
			// The people count is not checked, so a form without people is still deleted.
			Jdbc.update(con, DELETE_PEOPLE, pk);
			LOG.info("BMF/SGF form " + pk + " deleted");
		} catch (SQLException e) {
			throw Jdbc.fail("Could not delete BMF/SGF form " + pk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	private List<BmfsgFormVO> find(String sql, Object... params) {
		List<BmfsgFormVO> result = new ArrayList<BmfsgFormVO>();
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(sql);
			// Params are bound in order, so callers list them as the placeholders appear: the
			// proposal pk alone, or from then to.
			Jdbc.bind(pst, params);
			ResultSet rs = pst.executeQuery();
			// All form rows are read before any sub-query, so the main result set is consumed
			// before the same connection runs the people and facility statements.
			while (rs.next()) {
				result.add(read(rs));
			}
			for (BmfsgFormVO vo : result) {
				loadPeople(con, vo);
				loadFacilities(con, vo);
			}
		} catch (SQLException e) {
			// An SQL error in any sub-query also fails the whole read.
			throw Jdbc.fail("Could not read BMF/SGF forms", e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		return result;
	}

	/**
	 * Maps the current row only; moving the cursor is left to find, and no people or facilities
	 * are set here.
	 */
	private BmfsgFormVO read(ResultSet rs) throws SQLException {
		BmfsgFormVO vo = new BmfsgFormVO();
		vo.setPk(RsUtils.getLong(rs, "BMFSGF_NO"));
		vo.setProposalPk(RsUtils.getLong(rs, "BMFSGF_PROPOS_NO"));
		vo.setState(rs.getString("BMFSGF_STATE"));
		vo.setProtocol(rs.getString("BMFSGF_PROTOCOL"));
		vo.setProtocolFile(rs.getString("BMFSGF_PROTOCOL_FILE"));
		vo.setExperimentSynopsis(rs.getString("BMFSGF_SYNOPSIS"));
		vo.setProjectJustification(rs.getString("BMFSGF_JUSTIFICATION"));
		vo.setAnimalsNumber(RsUtils.getInt(rs, "BMFSGF_AN_NUMBER"));
		vo.setAnimalsName(rs.getString("BMFSGF_AN_NAME"));
		vo.setAnimalsNameIfOther(rs.getString("BMFSGF_AN_NAME_OTHER"));
		vo.setAnimalsStrain(rs.getString("BMFSGF_AN_STRAIN"));
		vo.setAnimalsGender(rs.getString("BMFSGF_AN_GENDER"));
		vo.setAnimalsWeight(RsUtils.getDouble(rs, "BMFSGF_AN_WEIGHT"));
		vo.setAnimalsWeightUnit(rs.getString("BMFSGF_AN_WEIGHT_UNIT"));
		vo.setAnimalsOrigin(rs.getString("BMFSGF_AN_ORIGIN"));
		vo.setAnimalsOriginIfOther(rs.getString("BMFSGF_AN_ORIGIN_OTHER"));
		vo.setAnimalsProvider(rs.getString("BMFSGF_AN_PROVIDER"));
		vo.setPathology(rs.getString("BMFSGF_PATHOLOGY"));
		vo.setPathologyDesc(rs.getString("BMFSGF_PATHOLOGY_DESC"));
		vo.setProtectedSpecies(rs.getString("BMFSGF_PROTECTED"));
		vo.setProtectedSpeciesDesc(rs.getString("BMFSGF_PROTECTED_DESC"));
		vo.setHousing(rs.getString("BMFSGF_HOUSING"));
		vo.setAnimalsArrival(RsUtils.getTimestamp(rs, "BMFSGF_ARRIVAL"));
		vo.setAnimalsDeparture(RsUtils.getTimestamp(rs, "BMFSGF_DEPARTURE"));
		vo.setAnimalsEndOfStay(RsUtils.getTimestamp(rs, "BMFSGF_END_OF_STAY"));
		vo.setAnimalsOfflineFrom(RsUtils.getTimestamp(rs, "BMFSGF_OFFLINE_FROM"));
		vo.setAnimalsOfflineTo(RsUtils.getTimestamp(rs, "BMFSGF_OFFLINE_TO"));
		vo.setAnimalsOnlineFrom(RsUtils.getTimestamp(rs, "BMFSGF_ONLINE_FROM"));
		vo.setAnimalsOnlineTo(RsUtils.getTimestamp(rs, "BMFSGF_ONLINE_TO"));
		vo.setAnimalsPreparLabFrom(RsUtils.getTimestamp(rs, "BMFSGF_PREPLAB_FROM"));
		vo.setAnimalsPreparLabTo(RsUtils.getTimestamp(rs, "BMFSGF_PREPLAB_TO"));
		vo.setAnimalsL1LabFrom(RsUtils.getTimestamp(rs, "BMFSGF_L1LAB_FROM"));
		vo.setAnimalsL1LabTo(RsUtils.getTimestamp(rs, "BMFSGF_L1LAB_TO"));
		vo.setAnimalsL2LabFrom(RsUtils.getTimestamp(rs, "BMFSGF_L2LAB_FROM"));
		vo.setAnimalsL2LabTo(RsUtils.getTimestamp(rs, "BMFSGF_L2LAB_TO"));
		vo.setDepatureRequirements(rs.getString("BMFSGF_DEP_REQUIREMENTS"));
		vo.setDailyCare(rs.getString("BMFSGF_DAILY_CARE"));
		vo.setPaperWork(rs.getString("BMFSGF_PAPER_WORK"));
		vo.setEquipmentSupply(rs.getString("BMFSGF_EQUIPMENT_SUPPLY"));
		vo.setDrugSupply(rs.getString("BMFSGF_DRUG_SUPPLY"));
		vo.setStaffSupply(rs.getString("BMFSGF_STAFF_SUPPLY"));
		vo.setEuthRequirement(rs.getString("BMFSGF_EUTH_REQUIREMENT"));
		vo.setExtraComment(rs.getString("BMFSGF_EXTRA_COMMENT"));
		return vo;
	}

	// the expert apart, the people still taking part are the participants
	private void loadPeople(Connection con, BmfsgFormVO vo) throws SQLException {
		PreparedStatement pst = con.prepareStatement(FIND_PEOPLE);
		try {
			// Every person row of the form is read, deleted ones included, and sorted out below.
			Jdbc.bind(pst, vo.getPk());
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				BmfsgfScientistVO sc = new BmfsgfScientistVO();
				sc.setPk(RsUtils.getLong(rs, "BMFSGFSC_NO"));
				sc.setFormPk(vo.getPk());
				sc.setSc_mat(RsUtils.getLong(rs, "BMFSGFSC_SC_MAT"));
				sc.setExpert(Jdbc.getFlag(rs, "BMFSGFSC_EXPERT"));
				sc.setEfface(rs.getString("BMFSGFSC_EFFACE"));
				sc.setFullName(rs.getString("BMFSGFSC_FULL_NAME"));
				sc.setFunction(rs.getString("BMFSGFSC_FUNCTION"));
				sc.setSpeciality(rs.getString("BMFSGFSC_SPECIALITY"));
				sc.setAuthId(rs.getString("BMFSGFSC_AUTH_ID"));
				sc.setAuthType(rs.getString("BMFSGFSC_AUTH_TYPE"));
				sc.setAuthTypeIfOther(rs.getString("BMFSGFSC_AUTH_TYPE_OTHER"));
				sc.setCvFile(rs.getString("BMFSGFSC_CV_FILE"));
				sc.setLabName(rs.getString("BMFSGFSC_LAB_NAME"));
				String address = rs.getString("BMFSGFSC_LAB_ADDRESS");
				// The stored address holds one line per "\n": "Lab\nStreet\nCity" gives three
				// elements, and a null address gives an empty array.
				sc.setLabAddress(address == null ? new String[0] : address.split("\\n"));
				// Rows flagged 'Y' go nowhere. When several live rows carry the expert flag, each
				// replaces the last, so the highest BMFSGFSC_NO is kept.
				if (sc.getExpert() && !"Y".equals(sc.getEfface())) {
					vo.setExpert(sc);
				} else if (!"Y".equals(sc.getEfface())) {
					vo.getPeopleParticipating().add(sc);
				}
			}
		} finally {
			// Closing the statement also closes its result set, so each loader leaves no open
			// cursor behind.
			DBUtils.closeStatement(pst);
		}
	}

	private void loadFacilities(Connection con, BmfsgFormVO vo) throws SQLException {
		PreparedStatement pst = con.prepareStatement(FIND_FACILITIES);
		try {
			Jdbc.bind(pst, vo.getPk());
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				AnimalHouseVO house = new AnimalHouseVO();
				house.setPk(RsUtils.getLong(rs, "ANHOUSE_NO"));
				house.setFormPk(vo.getPk());
				// Only 'Y' or 'y' marks the current facility.
				house.setLastFacility(Jdbc.getFlag(rs, "ANHOUSE_LAST"));
				house.setAddress(rs.getString("ANHOUSE_ADDRESS"));
				house.setEmail(rs.getString("ANHOUSE_EMAIL"));
				house.setPhone(rs.getString("ANHOUSE_PHONE"));
				house.setAgreementNumber(rs.getString("ANHOUSE_AGREEMENT"));
				house.setManagerName(rs.getString("ANHOUSE_MANAGER_NAME"));
				house.setManagerEmail(rs.getString("ANHOUSE_MANAGER_EMAIL"));
				house.setDeliveryOrderFile(rs.getString("ANHOUSE_DELIVERY_ORDER_FILE"));
				house.setSanitaryCertificateFile(rs.getString("ANHOUSE_SANITARY_CERT_FILE"));
				house.setAnnexe18File(rs.getString("ANHOUSE_ANNEXE18_FILE"));
				// As with experts, when several rows are flagged the highest ANHOUSE_NO becomes
				// the last facility. Every other row, in pk order, becomes a previous one.
				if (house.getLastFacility()) {
					vo.setLastFacility(house);
				} else {
					vo.getPreviousFacilities().add(house);
				}
			}
		} finally {
			DBUtils.closeStatement(pst);
		}
		// A form without facility rows still gets an empty AnimalHouseVO as its last facility, so
		// this check runs after the loop.
		if (vo.getLastFacility() == null) {
			// the form was saved before any facility was given
			vo.setLastFacility(new AnimalHouseVO());
		}
	}
}
