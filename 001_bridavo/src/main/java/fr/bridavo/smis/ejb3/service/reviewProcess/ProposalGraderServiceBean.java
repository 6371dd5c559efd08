/*
 * Moves every grader assignment row from one scientist pk to another with one UPDATE on its own
 * connection, and logs how many rows moved.
 */
package fr.bridavo.smis.ejb3.service.reviewProcess;

import fr.bridavo.db.DBUtils;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;

@Stateless
public class ProposalGraderServiceBean implements ProposalGraderService {

	private static final Logger LOG = Logger.getLogger(ProposalGraderServiceBean.class);

	private static final String MOVE = "UPDATE PROPOSAL_GRADER SET PROPGRADER_SC_MAT = ? WHERE PROPGRADER_SC_MAT = ?";

	public void moveScientistLinks(Long oldScientistPk, Long newScientistPk) {
		Connection con = Jdbc.getConnection();
		try {
			// The new pk comes first because it fills the SET placeholder, and the old pk fills
			// the WHERE placeholder. When no rows match, the count is 0.
			int count = Jdbc.update(con, MOVE, newScientistPk, oldScientistPk);
			LOG.info(count + " grader assignment rows moved from scientist " + oldScientistPk + " to " + newScientistPk);
		} catch (SQLException e) {
			// An SQL error is rethrown as the exception that Jdbc.fail builds, and the finally
			// block still closes the connection.
			throw Jdbc.fail("Could not move the grader assignment rows of scientist " + oldScientistPk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}
}
