/*
 * Reads the preliminary comments on a proposal submission, can enrich them with beamline,
 * scientist and category VOs, and moves comments from one scientist key to another. All rows are
 * read and the connection closed before the linked VOs are fetched from other services through
 * ServiceLocator, so no connection is held during those calls. Comments come ordered by date, then
 * by pk.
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

import javax.ejb.EJBException;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb.BeamlineServiceLocal;
import fr.bridavo.smis.ejb.BeamlineServiceLocalHome;
import fr.bridavo.smis.ejb.ExpCategoryServiceLocal;
import fr.bridavo.smis.ejb.ExpCategoryServiceLocalHome;
import fr.bridavo.smis.ejb.ScientistServiceLocal;
import fr.bridavo.smis.ejb.ScientistServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.reviewProcess.PropSubmissionPrelimCommentVO;

@Stateless
public class PropSubmissionPrelimCommentServiceBean implements PropSubmissionPrelimCommentService {

	private static final Logger LOG = Logger.getLogger(PropSubmissionPrelimCommentServiceBean.class);

	private static final String FIND_BY_SUBMISSION = "SELECT PRELIMCOM_NO, PRELIMCOM_PROPSBM_NO, PRELIMCOM_SC_MAT, PRELIMCOM_INSTR_NO, "
			+ "PRELIMCOM_CATEG_CODE, PRELIMCOM_COMMENT, PRELIMCOM_DATE FROM PROPSBM_PRELIM_COMMENT WHERE PRELIMCOM_PROPSBM_NO = ? "
			+ "ORDER BY PRELIMCOM_DATE, PRELIMCOM_NO";
	private static final String MOVE = "UPDATE PROPSBM_PRELIM_COMMENT SET PRELIMCOM_SC_MAT = ? WHERE PRELIMCOM_SC_MAT = ?";

	public PropSubmissionPrelimCommentVO[] findByProposalSubmissionPk(Long proposalSubmissionPk, boolean withBeamline,
			boolean withScientist, boolean withCategory) {
		List<PropSubmissionPrelimCommentVO> result = new ArrayList<PropSubmissionPrelimCommentVO>();
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_SUBMISSION);
			Jdbc.bind(pst, proposalSubmissionPk);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				PropSubmissionPrelimCommentVO vo = new PropSubmissionPrelimCommentVO();
				vo.setPk(RsUtils.getLong(rs, "PRELIMCOM_NO"));
				vo.setProposalSubmissionPk(RsUtils.getLong(rs, "PRELIMCOM_PROPSBM_NO"));
				vo.setScientistPk(RsUtils.getLong(rs, "PRELIMCOM_SC_MAT"));
				vo.setBeamlinePk(RsUtils.getLong(rs, "PRELIMCOM_INSTR_NO"));
				vo.setCategoryCode(rs.getString("PRELIMCOM_CATEG_CODE"));
				vo.setComment(rs.getString("PRELIMCOM_COMMENT"));
				vo.setCommentDate(RsUtils.getTimestamp(rs, "PRELIMCOM_DATE"));
				result.add(vo);
			}
		} catch (SQLException e) {
			// On an SQL failure the wrapped exception is thrown, so enrichment never runs on a
			// partial list.
			throw Jdbc.fail("Could not read the preliminary comments of submission " + proposalSubmissionPk, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		// Enrichment is skipped when there are no rows or no flag is set, and in that case no
		// services are looked up.
		if (!result.isEmpty() && (withBeamline || withScientist || withCategory)) {
			loadLinkedVOs(result, withBeamline, withScientist, withCategory);
		}
		// The array keeps the read order and is empty, not null, when the submission has no
		// comments.
		return result.toArray(new PropSubmissionPrelimCommentVO[result.size()]);
	}

	public void moveScientistLinks(Long oldScientistPk, Long newScientistPk) {
		Connection con = Jdbc.getConnection();
		try {
			// The new key binds to SET and the old key to WHERE; the logged count may be zero.
			int count = Jdbc.update(con, MOVE, newScientistPk, oldScientistPk);
			LOG.info(count + " preliminary comments moved from scientist " + oldScientistPk + " to " + newScientistPk);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not move the preliminary comments of scientist " + oldScientistPk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	/**
	 * Each service is looked up only when its flag is set, and a comment whose key is null is
	 * skipped for that service, which leaves the matching VO unset.
	 */
	private void loadLinkedVOs(List<PropSubmissionPrelimCommentVO> vos, boolean withBeamline, boolean withScientist, boolean withCategory) {
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			BeamlineServiceLocal beamlineService = withBeamline ? (BeamlineServiceLocal) locator.getService(BeamlineServiceLocalHome.class) : null;
			ScientistServiceLocal scientistService = withScientist ? (ScientistServiceLocal) locator.getService(ScientistServiceLocalHome.class) : null;
			ExpCategoryServiceLocal categoryService = withCategory ? (ExpCategoryServiceLocal) locator.getService(ExpCategoryServiceLocalHome.class) : null;
			for (PropSubmissionPrelimCommentVO vo : vos) {
				if (beamlineService != null && vo.getBeamlinePk() != null) {
					vo.setBeamlineVO(beamlineService.findByPk(vo.getBeamlinePk(), false, false, false, false, false));
				}
				if (scientistService != null && vo.getScientistPk() != null) {
					vo.setScientistVO(scientistService.findScientistByPk(vo.getScientistPk(), false, true));
				}
				if (categoryService != null && vo.getCategoryCode() != null) {
					vo.setCategoryVO(categoryService.findExpCategoryByCode(vo.getCategoryCode(), true));
				}
			}
		} catch (Exception e) {
			LOG.error("Could not load the beamlines, scientists or categories of preliminary comments", e);
			throw new EJBException("Could not load the linked data of preliminary comments", e);
		}
	}
}
