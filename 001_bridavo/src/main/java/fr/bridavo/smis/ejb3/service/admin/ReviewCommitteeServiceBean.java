/*
 * Reads review committees and, on request, the pks of their beamlines. Both public methods go
 * through find, which maps committee rows for one bound key. On the same connection, find then
 * runs findBeamlines for each committee. findByBeamlines merges the per-beamline results and sorts
 * them by code.
 */
package fr.bridavo.smis.ejb3.service.admin;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;

@Stateless
public class ReviewCommitteeServiceBean implements ReviewCommitteeService {

	private static final String FIND_BY_PK = "SELECT RC_NO, RC_CODE, RC_OBSOLETE FROM REVIEW_COMMITTEE WHERE RC_NO = ?";
	/**
	 * The query is bound with a single beamline pk, so findByBeamlines runs it once per pk in the
	 * set.
	 */
	private static final String FIND_BY_BEAMLINE = "SELECT DISTINCT RC_NO, RC_CODE, RC_OBSOLETE FROM REVIEW_COMMITTEE, INSTRUMENT WHERE INSTR_RC_NO = RC_NO AND INSTR_NO = ?";
	/**
	 * Beamlines with any INSTR_EFFACE value are left out of a committee's list.
	 */
	private static final String FIND_BEAMLINES = "SELECT INSTR_NO FROM INSTRUMENT WHERE INSTR_RC_NO = ? AND INSTR_EFFACE IS NULL ORDER BY INSTR_NO";

	public ReviewCommitteeVO findByPk(Long pk, boolean withBeamlines) {
		if (pk == null) {
			return null;
		}
		Connection con = Jdbc.getConnection();
		try {
			List<ReviewCommitteeVO> vos = find(con, FIND_BY_PK, pk, withBeamlines);
			return vos.isEmpty() ? null : vos.get(0);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read review committee " + pk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public ReviewCommitteeVO[] findByBeamlines(Set<Long> beamlinePks, boolean withBeamlines) {
		List<ReviewCommitteeVO> result = new ArrayList<ReviewCommitteeVO>();
		if (beamlinePks == null) {
			return new ReviewCommitteeVO[0];
		}
		Connection con = Jdbc.getConnection();
		try {
			for (Long beamlinePk : beamlinePks) {
				// Null pks in the set are skipped rather than bound.
				if (beamlinePk == null) {
					continue;
				}
				for (ReviewCommitteeVO vo : find(con, FIND_BY_BEAMLINE, beamlinePk, withBeamlines)) {
					// contains uses ReviewCommitteeVO.equals, so a committee is skipped only when
					// an equal VO is already listed.
					if (!result.contains(vo)) {
						result.add(vo);
					}
				}
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the review committees of beamlines " + beamlinePks, e);
		} finally {
			DBUtils.closeConnection(con);
		}
		Collections.sort(result, new Comparator<ReviewCommitteeVO>() {
			public int compare(ReviewCommitteeVO a, ReviewCommitteeVO b) {
				// String.valueOf turns a null code into "null", so the codes "MX", null and "HC"
				// sort as "HC", "MX", then the null one.
				return String.valueOf(a.getCode()).compareTo(String.valueOf(b.getCode()));
			}
		});
		return result.toArray(new ReviewCommitteeVO[result.size()]);
	}

	private List<ReviewCommitteeVO> find(Connection con, String sql, Long param, boolean withBeamlines) throws SQLException {
		List<ReviewCommitteeVO> vos = new ArrayList<ReviewCommitteeVO>();
		PreparedStatement pst = con.prepareStatement(sql);
		try {
			Jdbc.bind(pst, param);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				ReviewCommitteeVO vo = new ReviewCommitteeVO();
				vo.setPk(RsUtils.getLong(rs, "RC_NO"));
				vo.setCode(rs.getString("RC_CODE"));
				String obsolete = rs.getString("RC_OBSOLETE");
				// Null, "0", "N" and "n" mean not obsolete; any other value, such as "Y" or "1",
				// means obsolete.
				vo.setObsolete(obsolete != null && !"0".equals(obsolete) && !"N".equalsIgnoreCase(obsolete));
				vos.add(vo);
			}
		} finally {
			// The committee statement is closed before the beamline queries, so only one statement
			// is open on the connection at a time.
			DBUtils.closeStatement(pst);
		}
		if (withBeamlines) {
			for (ReviewCommitteeVO vo : vos) {
				vo.setBeamlinePks(findBeamlines(con, vo.getPk()));
			}
		}
		return vos;
	}

	private Long[] findBeamlines(Connection con, Long rcPk) throws SQLException {
		List<Long> pks = new ArrayList<Long>();
		PreparedStatement pst = con.prepareStatement(FIND_BEAMLINES);
		try {
			Jdbc.bind(pst, rcPk);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				pks.add(RsUtils.getLong(rs, "INSTR_NO"));
			}
		} finally {
			DBUtils.closeStatement(pst);
		}
		return pks.toArray(new Long[pks.size()]);
	}
}
