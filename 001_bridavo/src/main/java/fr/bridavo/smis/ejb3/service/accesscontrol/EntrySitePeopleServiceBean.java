/*
 * Lists the people registered at the site entrance whose stay overlaps a given day, for several
 * roles. The day is turned into a midnight-to-midnight range. One prepared statement then runs
 * once per role on a single connection, and the rows of each run are appended in turn.
 */
package fr.bridavo.smis.ejb3.service.accesscontrol;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.accesscontrol.EntrySitePeopleVO;

@Stateless
public class EntrySitePeopleServiceBean implements EntrySitePeopleService {

	// a stay with no end date is still running
	private static final String FIND_BY_ROLE_AND_DATE = "SELECT ESP_ILL_PK, ESP_NAME, ESP_FIRSTNAME, ESP_ROLE, ESP_STAY_START, ESP_STAY_END "
			+ "FROM ENTRY_SITE_PEOPLE WHERE ESP_ROLE = ? AND ESP_STAY_START < ? "
			+ "AND (ESP_STAY_END IS NULL OR ESP_STAY_END >= ?) ORDER BY ESP_NAME, ESP_FIRSTNAME";

	public EntrySitePeopleVO[] findAllByRoleAndStayDate(String[] roles, Date date) {
		List<EntrySitePeopleVO> result = new ArrayList<EntrySitePeopleVO>();
		if (roles == null) {
			return new EntrySitePeopleVO[0];
		}
		// the day runs from its midnight to the next one
		Calendar start = Calendar.getInstance();
		// A null date means today. Times are cut in the default time zone, so a 14:30 date gives
		// that day's 00:00 as dayStart and the next day's 00:00 as dayEnd.
		start.setTime(date == null ? new Date() : date);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Date dayStart = start.getTime();
		start.add(Calendar.DAY_OF_MONTH, 1);
		Date dayEnd = start.getTime();
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_ROLE_AND_DATE);
			for (String role : roles) {
				// The parameters follow the placeholders: a stay counts if it starts before dayEnd
				// and ends at or after dayStart. Rebinding replaces the previous role's values, so
				// a role listed twice returns its people twice.
				Jdbc.bind(pst, role, dayEnd, dayStart);
				ResultSet rs = pst.executeQuery();
				while (rs.next()) {
					EntrySitePeopleVO vo = new EntrySitePeopleVO();
					vo.setIllPk(RsUtils.getLong(rs, "ESP_ILL_PK"));
					vo.setName(rs.getString("ESP_NAME"));
					vo.setFirstName(rs.getString("ESP_FIRSTNAME"));
					vo.setRole(rs.getString("ESP_ROLE"));
					vo.setStayStart(RsUtils.getTimestamp(rs, "ESP_STAY_START"));
					vo.setStayEnd(RsUtils.getTimestamp(rs, "ESP_STAY_END"));
					result.add(vo);
				}
				rs.close();
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the site entrance people", e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		return result.toArray(new EntrySitePeopleVO[result.size()]);
	}
}
