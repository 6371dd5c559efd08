/*
 * Reassigns every BMF/SGF form participation row from one scientist key to another with a single
 * UPDATE, logs how many rows changed, and closes the connection whether or not the update fails.
 */
package fr.bridavo.smis.ejb3.service.bmfsgf;

import fr.bridavo.db.DBUtils;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;

@Stateless
public class BmfsgfScientistServiceBean implements BmfsgfScientistService {

	private static final Logger LOG = Logger.getLogger(BmfsgfScientistServiceBean.class);

	private static final String CHANGE_SCIENTIST = "UPDATE BMFSGFORMSC SET BMFSGFSC_SC_MAT = ? WHERE BMFSGFSC_SC_MAT = ?";

	public void changeScientistLinks(Long oldScientistPk, Long newScientistPk) {
		Connection con = Jdbc.getConnection();
		try {
			// The new key binds to SET and the old key to WHERE, in that order; a count of 0 only
			// means the old scientist had no participations.
			int count = Jdbc.update(con, CHANGE_SCIENTIST, newScientistPk, oldScientistPk);
			LOG.info(count + " BMF/SGF participations moved from scientist " + oldScientistPk + " to " + newScientistPk);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not move the BMF/SGF participations of scientist " + oldScientistPk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}
}
