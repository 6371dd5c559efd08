/*
 * Reads a scientific area's name by pk with one aggregate query.
 */
package fr.bridavo.smis.ejb3.service.admin;

import fr.bridavo.db.DBUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.admin.ScientificAreaVO;

@Stateless
public class ScientificAreaServiceBean implements ScientificAreaService {

	// an area has one row per category it covers; all rows carry its name
	private static final String FIND_BY_PK = "SELECT MAX(SCAREA_NAME) SCAREA_NAME FROM SCIENTIFIC_AREA WHERE SCAREA_NO = ? HAVING COUNT(*) > 0";

	public ScientificAreaVO findByPk(Long pk) {
		if (pk == null) {
			return null;
		}
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_PK);
			Jdbc.bind(pst, pk);
			ResultSet rs = pst.executeQuery();
			// Without GROUP BY, the aggregate yields one row even when no row matches, with a null
			// name. HAVING COUNT(*) > 0 removes that row, so an unknown pk reaches this branch.
			if (!rs.next()) {
				return null;
			}
			ScientificAreaVO vo = new ScientificAreaVO();
			// The pk is not selected, so the caller's value is set instead.
			vo.setPk(pk);
			vo.setName(rs.getString("SCAREA_NAME"));
			return vo;
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read scientific area " + pk, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
	}
}
