/*
 * Stores, deletes and lists committee decisions on proposal submissions with plain JDBC. Each
 * method takes its own connection from Jdbc and closes it in a finally block, so calls share no
 * state. Any SQLException is rethrown through Jdbc.fail, with the submission or decision pk in its
 * message. Listing joins each decision to its committee, so every returned VO carries a committee
 * with its pk and code.
 */
package fr.bridavo.smis.ejb3.service.reviewProcess;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.ReviewCommitteeDecisionVO;

@Stateless
public class ReviewCommitteeDecisionServiceBean implements ReviewCommitteeDecisionService {

	private static final String INSERT = "INSERT INTO RC_DECISION (RCDEC_NO, RCDEC_PROPSBM_NO, RCDEC_RC_NO, RCDEC_DECISION) VALUES (?, ?, ?, ?)";
	private static final String DELETE = "DELETE FROM RC_DECISION WHERE RCDEC_NO = ?";
	/**
	 * The join leaves out decisions whose committee row is missing. Ordering by committee code,
	 * then by decision pk, keeps the output stable when a committee has several decisions.
	 */
	private static final String FIND_BY_SUBMISSION = "SELECT RCDEC_NO, RCDEC_PROPSBM_NO, RCDEC_DECISION, RC_NO, RC_CODE "
			+ "FROM RC_DECISION, REVIEW_COMMITTEE WHERE RCDEC_RC_NO = RC_NO AND RCDEC_PROPSBM_NO = ? ORDER BY RC_CODE, RCDEC_NO";

	public void create(ReviewCommitteeDecisionVO vo) {
		Connection con = Jdbc.getConnection();
		try {
			// The pk is drawn from the sequence before the insert and copied into vo only after
			// the insert returns, so a failed insert leaves vo.getPk() unchanged.
			Long pk = DBUtils.getNextSequenceValue("SEQ_RCDEC_NO", con);
			// vo.getRc() must be non-null, because its pk fills RCDEC_RC_NO.
			Jdbc.update(con, INSERT, pk, vo.getProposalSubmissionPk(), vo.getRc().getPk(), vo.getDecision());
			vo.setPk(pk);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not store the decision on submission " + vo.getProposalSubmissionPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public void delete(ReviewCommitteeDecisionVO vo) {
		Connection con = Jdbc.getConnection();
		try {
			Jdbc.update(con, DELETE, vo.getPk());
		} catch (SQLException e) {
			throw Jdbc.fail("Could not delete decision " + vo.getPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public ReviewCommitteeDecisionVO[] findByProposalSubmission(Long proposalSubmissionPk) {
		List<ReviewCommitteeDecisionVO> result = new ArrayList<ReviewCommitteeDecisionVO>();
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_SUBMISSION);
			Jdbc.bind(pst, proposalSubmissionPk);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				ReviewCommitteeVO rc = new ReviewCommitteeVO();
				rc.setPk(RsUtils.getLong(rs, "RC_NO"));
				rc.setCode(rs.getString("RC_CODE"));
				ReviewCommitteeDecisionVO vo = new ReviewCommitteeDecisionVO();
				vo.setPk(RsUtils.getLong(rs, "RCDEC_NO"));
				vo.setProposalSubmissionPk(RsUtils.getLong(rs, "RCDEC_PROPSBM_NO"));
				vo.setDecision(rs.getString("RCDEC_DECISION"));
				vo.setRc(rc);
				result.add(vo);
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the decisions on submission " + proposalSubmissionPk, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		// A submission with no decisions gives an empty array, not null.
		return result.toArray(new ReviewCommitteeDecisionVO[result.size()]);
	}
}
