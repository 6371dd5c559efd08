/*
 * Looks up a person's latest session of one training kind with a single query sorted newest first;
 * only its first row is mapped to a VO.
 */
package fr.bridavo.smis.ejb3.service.accesscontrol;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.accesscontrol.TrainingEntrySitePeopleVO;

@Stateless
public class TrainingExternalWorkerServiceBean implements TrainingExternalWorkerService {

	/**
	 * Dated sessions come before undated ones, and equal dates fall back to the higher TEW_NO. So
	 * an undated row is returned only when the person has no dated one.
	 */
	private static final String FIND_MOST_RECENT = "SELECT TEW_NO, TEW_ILL_PK, TEW_TRAINING_NO, TEW_PERFORMED_DATE, TEW_NEXT_DEADLINE "
			+ "FROM TRAINING_EXTERNAL_WORKER WHERE TEW_ILL_PK = ? AND TEW_TRAINING_NO = ? "
			+ "ORDER BY TEW_PERFORMED_DATE DESC NULLS LAST, TEW_NO DESC";

	public TrainingEntrySitePeopleVO findMostRecentByIllPkAndTrainingPk(Long illPk, Long trainingPk) {
		// If either key is missing, the method returns null without touching the database.
		if (illPk == null || trainingPk == null) {
			return null;
		}
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_MOST_RECENT);
			Jdbc.bind(pst, illPk, trainingPk);
			ResultSet rs = pst.executeQuery();
			// If the person has no session of that kind, the result is also null.
			if (!rs.next()) {
				return null;
			}
			TrainingEntrySitePeopleVO vo = new TrainingEntrySitePeopleVO();
			vo.setPk(RsUtils.getLong(rs, "TEW_NO"));
			vo.setIllPk(RsUtils.getLong(rs, "TEW_ILL_PK"));
			vo.setTrainingPk(RsUtils.getLong(rs, "TEW_TRAINING_NO"));
			vo.setPerformedDate(RsUtils.getTimestamp(rs, "TEW_PERFORMED_DATE"));
			vo.setNextSessionDeadline(RsUtils.getTimestamp(rs, "TEW_NEXT_DEADLINE"));
			return vo;
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the trainings of site id " + illPk, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
	}
}
