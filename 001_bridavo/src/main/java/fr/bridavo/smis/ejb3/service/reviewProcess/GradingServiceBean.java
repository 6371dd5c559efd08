/*
 * Gives every GRADING row of one scientist key to another with a single UPDATE, logs the row
 * count, and closes the connection whether or not the update fails.
 */
package fr.bridavo.smis.ejb3.service.reviewProcess;

import fr.bridavo.db.DBUtils;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;

@Stateless
public class GradingServiceBean implements GradingService {

	private static final Logger LOG = Logger.getLogger(GradingServiceBean.class);

	private static final String MOVE = "UPDATE GRADING SET GRAD_SC_MAT = ? WHERE GRAD_SC_MAT = ?";

	public void moveScientistLinks(Long oldScientistPk, Long newScientistPk) {
		Connection con = Jdbc.getConnection();
		try {
			// The new key binds to SET and the old key to WHERE; a zero count only means the old
			// scientist had no gradings.
			int count = Jdbc.update(con, MOVE, newScientistPk, oldScientistPk);
			LOG.info(count + " grading rows moved from scientist " + oldScientistPk + " to " + newScientistPk);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not move the grading rows of scientist " + oldScientistPk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}
}
