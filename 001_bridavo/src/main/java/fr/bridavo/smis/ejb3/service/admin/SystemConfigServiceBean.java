/*
 * Reads runtime configuration entries by key. replaceByProperties lets an application property
 * override the value of an entry that is not active.
 */
package fr.bridavo.smis.ejb3.service.admin;

import fr.bridavo.db.DBUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.admin.SystemConfigVO;
import fr.bridavo.utils.MISApplicationProperties;

@Stateless
public class SystemConfigServiceBean implements SystemConfigService {

	private static final String FIND_BY_PK = "SELECT SYSCONF_KEY, SYSCONF_VALUE, SYSCONF_ACTIVE FROM SYSTEM_CONFIG WHERE SYSCONF_KEY = ?";

	public SystemConfigVO findByPk(String key) {
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_PK);
			// A null key is bound as SQL NULL, which equals no key, so the method returns null.
			Jdbc.bind(pst, key);
			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null;
			}
			SystemConfigVO vo = new SystemConfigVO();
			vo.setPk(rs.getString("SYSCONF_KEY"));
			vo.setValue(rs.getString("SYSCONF_VALUE"));
			// Only "Y" or "y" makes the entry active.
			vo.setActive(Jdbc.getFlag(rs, "SYSCONF_ACTIVE"));
			return vo;
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read system configuration " + key, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
	}

	public SystemConfigVO replaceByProperties(SystemConfigVO vo) {
		if (vo == null) {
			return null;
		}
		SystemConfigVO result = vo.copy();
		// An inactive entry with value "on" and a property of " off " comes back with "off"; with
		// no such property it keeps "on".
		if (!vo.getActive()) {
			String property = MISApplicationProperties.getInstance().getProperty(vo.getPk());
			if (property != null) {
				result.setValue(property.trim());
			}
		}
		return result;
	}
}
