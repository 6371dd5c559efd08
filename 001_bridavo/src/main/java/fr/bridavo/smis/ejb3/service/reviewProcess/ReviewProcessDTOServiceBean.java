/*
 * Lists the pks of undeleted proposals of one round (a month and a year) that have an undeleted
 * measurement on any of the given beamlines. The IN list of the query gets one placeholder per
 * beamline at run time.
 */
package fr.bridavo.smis.ejb3.service.reviewProcess;

import fr.bridavo.db.DBUtils;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;

@Stateless
public class ReviewProcessDTOServiceBean implements ReviewProcessDTOService {

	/**
	 * DISTINCT drops repeats when a proposal has several measurements on the listed beamlines. The
	 * category columns are selected because Oracle needs the ORDER BY columns of a DISTINCT query
	 * in its select list.
	 */
	private static final String FIND_BY_ROUND_AND_BEAMLINES = "SELECT DISTINCT PROPOS_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT FROM PROPOSAL, MESURE "
			+ "WHERE PROPOS_EFFACE IS NULL AND PROPOS_NO = MES_PROPOS_NO AND MES_EFFACE IS NULL AND PROPOS_MOIS = ? AND PROPOS_YEAR = ? "
			+ "AND MES_INSTR_NO IN (BL_LIST) ORDER BY PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO";

	public List<BigDecimal> getByRoundAndBeamlines(Integer roundMonth, Integer roundYear, Long[] beamlinePks) {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		// Returning before any SQL is built avoids an empty IN () list, which is invalid SQL.
		if (beamlinePks == null || beamlinePks.length == 0) {
			return result;
		}
		StringBuilder marks = new StringBuilder();
		// Month and year fill the first two placeholders. For example, three beamlines give the
		// marks "?, ?, ?" and params [month, year, b1, b2, b3].
		Object[] params = new Object[beamlinePks.length + 2];
		params[0] = roundMonth;
		params[1] = roundYear;
		for (int i = 0; i < beamlinePks.length; i++) {
			marks.append(i == 0 ? "?" : ", ?");
			params[i + 2] = beamlinePks[i];
		}
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_ROUND_AND_BEAMLINES.replace("BL_LIST", marks.toString()));
			Jdbc.bind(pst, params);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				result.add(rs.getBigDecimal("PROPOS_NO"));
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the proposals of round " + roundMonth + "/" + roundYear, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		return result;
	}
}
