/*
 * Reads and updates scientists' training records, each joined to the training it records. Every
 * read goes through find, which returns one VO per row in query order. That order is most recent
 * performed date first, undated records last, then highest pk first. A record is current when its
 * history flag is not 'Y', and a null flag counts as current. checkValidity builds on the
 * current-record lookup, while the staff refresher lookup also counts history records.
 */
package fr.bridavo.smis.ejb3.service.trainings;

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

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.trainings.TrainingScientistVO;
import fr.bridavo.smis.ejb3.vos.trainings.TrainingVO;

@Stateless
public class TrainingScientistServiceBean implements TrainingScientistService {

	private static final Logger LOG = Logger.getLogger(TrainingScientistServiceBean.class);

	private static final String SELECT = "SELECT TRSC_NO, TRSC_SC_MAT, TRSC_PERFORMED_DATE, TRSC_HISTORY, TRAINING_NO, TRAINING_NAME "
			+ "FROM TRAINING_SCIENTIST, TRAINING WHERE TRSC_TRAINING_NO = TRAINING_NO AND TRSC_SC_MAT = ? ";
	private static final String ORDER = " ORDER BY TRSC_PERFORMED_DATE DESC NULLS LAST, TRSC_NO DESC";
	private static final String FIND_BY_SCIENTIST = SELECT + "AND NVL(TRSC_HISTORY, 'N') <> 'Y'" + ORDER;
	private static final String FIND_BY_SCIENTIST_AND_TRAINING = SELECT + "AND NVL(TRSC_HISTORY, 'N') <> 'Y' AND TRAINING_NAME = ?" + ORDER;
	private static final String FIND_ALL_BY_SCIENTIST_AND_TRAINING = SELECT + "AND TRAINING_NAME = ?" + ORDER;
	private static final String UPDATE = "UPDATE TRAINING_SCIENTIST SET TRSC_SC_MAT = ?, TRSC_PERFORMED_DATE = ?, TRSC_HISTORY = ? WHERE TRSC_NO = ?";

	public boolean checkValidity(String[] trainingNames, Long scientistPk, int validityMonths, Date date) {
		// Without a scientist no training can be valid, whatever names are asked for.
		if (scientistPk == null) {
			return false;
		}
		// The cutoff is date minus validityMonths calendar months. With 12 months, a training done
		// 11 months before date passes and one done 13 months before fails. One done exactly at
		// the cutoff passes, because before() is strict.
		Calendar oldest = Calendar.getInstance();
		oldest.setTime(date == null ? new Date() : date);
		oldest.add(Calendar.MONTH, -validityMonths);
		// Null or empty trainingNames give true for any non-null scientist. Otherwise the loop
		// stops at the first training that is missing, undated or too old.
		if (trainingNames != null) {
			for (String trainingName : trainingNames) {
				TrainingScientistVO vo = findByScientistAndTraining(scientistPk, trainingName);
				if (vo == null || vo.getPerformedDate() == null || vo.getPerformedDate().before(oldest.getTime())) {
					if (LOG.isDebugEnabled()) LOG.debug("Training " + trainingName + " of scientist " + scientistPk + " missing or out of date");
					return false;
				}
			}
		}
		return true;
	}

	public List<TrainingScientistVO> findByScientist(Long scientistPk) {
		return find(FIND_BY_SCIENTIST, scientistPk);
	}

	public TrainingScientistVO findByScientistAndTraining(Long scientistPk, String trainingName) {
		List<TrainingScientistVO> vos = find(FIND_BY_SCIENTIST_AND_TRAINING, scientistPk, trainingName);
		// When several current records exist, only the first one is returned, which is the most
		// recent.
		return vos.isEmpty() ? null : vos.get(0);
	}

	public Date findMostRecentStaffRefresherByScientistPk(Long scientistPk) {
		List<TrainingScientistVO> vos = find(FIND_ALL_BY_SCIENTIST_AND_TRAINING, scientistPk, SafetyTrainingConstants.STAFF_REFRESHER);
		return vos.isEmpty() ? null : vos.get(0).getPerformedDate();
	}

	public void update(TrainingScientistVO vo) {
		Connection con = Jdbc.getConnection();
		try {
			// The VO's user id is written to TRSC_SC_MAT, the same column that find reads it from.
			int count = Jdbc.update(con, UPDATE, vo.getUserId(), vo.getPerformedDate(), Boolean.valueOf(vo.getHistory()), vo.getPk());
			// Zero rows means no record has that pk. This IllegalArgumentException is not an
			// SQLException, so it is not wrapped by Jdbc.fail, and the finally block still closes
			// the connection.
			if (count == 0) {
				throw new IllegalArgumentException("No training record " + vo.getPk());
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not update training record " + vo.getPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	private List<TrainingScientistVO> find(String sql, Object... params) {
		List<TrainingScientistVO> result = new ArrayList<TrainingScientistVO>();
		// params[0] is the scientist pk for every caller. A null pk returns an empty list without
		// opening a connection.
		if (params[0] == null) {
			return result;
		}
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(sql);
			Jdbc.bind(pst, params);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				TrainingScientistVO vo = new TrainingScientistVO();
				vo.setPk(RsUtils.getLong(rs, "TRSC_NO"));
				vo.setUserId(RsUtils.getLong(rs, "TRSC_SC_MAT"));
				vo.setPerformedDate(RsUtils.getTimestamp(rs, "TRSC_PERFORMED_DATE"));
				vo.setHistory(Jdbc.getFlag(rs, "TRSC_HISTORY"));
				TrainingVO trainingVO = new TrainingVO();
				trainingVO.setPk(RsUtils.getLong(rs, "TRAINING_NO"));
				trainingVO.setName(rs.getString("TRAINING_NAME"));
				vo.setTrainingVO(trainingVO);
				result.add(vo);
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the trainings of scientist " + params[0], e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		return result;
	}
}
