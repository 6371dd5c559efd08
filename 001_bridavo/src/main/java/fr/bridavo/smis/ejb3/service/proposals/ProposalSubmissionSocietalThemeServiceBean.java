/*
 * Stores, soft-deletes and reads the societal theme chosen for a proposal submission, with the
 * theme name joined from SOCIETAL_THEME. Reads assemble SQL from fragments on a shared SELECT and
 * return only the newest matching row by pk. create fills a missing scientist from the caller
 * principal, inserts the row, then reads it back through the same finder so the result carries the
 * theme name.
 */
package fr.bridavo.smis.ejb3.service.proposals;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalSubmissionSocietalThemeVO;
import fr.bridavo.smis.ejb3.vos.proposals.SocietalThemeVO;

@Stateless
public class ProposalSubmissionSocietalThemeServiceBean implements ProposalSubmissionSocietalThemeService {

	private static final String INSERT = "INSERT INTO PROPSBM_SOCIETAL_THEME (PSST_NO, PSST_PROPSBM_NO, PSST_SC_MAT, PSST_STHEME_NO, PSST_KEYWORDS) "
			+ "VALUES (?, ?, ?, ?, ?)";
	/**
	 * Deletion only marks the row; the live filter keeps rows whose PSST_EFFACE is null.
	 */
	private static final String DELETE = "UPDATE PROPSBM_SOCIETAL_THEME SET PSST_EFFACE = 'Y' WHERE PSST_NO = ?";
	private static final String SELECT = "SELECT PSST_NO, PSST_PROPSBM_NO, PSST_SC_MAT, PSST_KEYWORDS, STHEME_NO, STHEME_NAME "
			+ "FROM PROPSBM_SOCIETAL_THEME LEFT OUTER JOIN SOCIETAL_THEME ON PSST_STHEME_NO = STHEME_NO WHERE PSST_PROPSBM_NO = ? ";
	private static final String LIVE = "AND PSST_EFFACE IS NULL ";
	private static final String BY_SCIENTIST = "AND PSST_SC_MAT = ? ";
	/**
	 * A theme counts only when its scientist is the one recorded on the submission itself; a
	 * submission with no scientist there matches nothing.
	 */
	private static final String FOR_SPOKE_PERSON = "AND PSST_SC_MAT = (SELECT PROPSBM_SC_MAT FROM PROPSBM WHERE PROPSBM_NO = PSST_PROPSBM_NO) ";
	private static final String ORDER = "ORDER BY PSST_NO DESC";

	@Resource
	private SessionContext context;

	public ProposalSubmissionSocietalThemeVO create(ProposalSubmissionSocietalThemeVO vo) {
		if (vo.getScientistPk() == null) {
			vo.setScientistPk(callerPk());
		}
		Long themePk = vo.getSocietalThemeVO() == null ? null : vo.getSocietalThemeVO().getPk();
		Connection con = Jdbc.getConnection();
		try {
			Long pk = DBUtils.getNextSequenceValue("SEQ_PSST_NO", con);
			Jdbc.update(con, INSERT, pk, vo.getProposalSubmissionPk(), vo.getScientistPk(), themePk, vo.getKeywords());
			vo.setPk(pk);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not store the societal theme of submission " + vo.getProposalSubmissionPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
		// the caller gets the theme with its name
		ProposalSubmissionSocietalThemeVO stored = findByProposalSubmissionForScientisPk(vo.getProposalSubmissionPk(), vo.getScientistPk(), false);
		// The read-back takes the newest live theme of the submission for that scientist, or for
		// anyone if the scientist is still null; vo is returned unchanged when nothing is found.
		return stored == null ? vo : stored;
	}

	public void delete(ProposalSubmissionSocietalThemeVO vo) {
		Connection con = Jdbc.getConnection();
		try {
			Jdbc.update(con, DELETE, vo.getPk());
		} catch (SQLException e) {
			throw Jdbc.fail("Could not delete societal theme " + vo.getPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public ProposalSubmissionSocietalThemeVO findByProposalSubmissionForScientisPk(Long proposalSubmissionPk, Long scientistPk,
			boolean includeDeleted) {
		// Each fragment ends with a space, and the parameters must match the placeholders: one
		// value without a scientist, two with one. E.g. submission 7, scientist 42 and
		// includeDeleted false give "... AND PSST_EFFACE IS NULL AND PSST_SC_MAT = ? ORDER BY
		// PSST_NO DESC", bound to (7, 42).
		String sql = SELECT + (includeDeleted ? "" : LIVE) + (scientistPk == null ? "" : BY_SCIENTIST) + ORDER;
		return scientistPk == null ? find(sql, proposalSubmissionPk) : find(sql, proposalSubmissionPk, scientistPk);
	}

	public ProposalSubmissionSocietalThemeVO findByProposalSubmissionForSpokePerson(Long proposalSubmissionPk) {
		return find(SELECT + LIVE + FOR_SPOKE_PERSON + ORDER, proposalSubmissionPk);
	}

	private ProposalSubmissionSocietalThemeVO find(String sql, Object... params) {
		// A null submission key returns null without touching the database.
		if (params[0] == null) {
			return null;
		}
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(sql);
			Jdbc.bind(pst, params);
			ResultSet rs = pst.executeQuery();
			// Only the first row is read, which is the newest because of the descending pk order.
			if (!rs.next()) {
				return null;
			}
			ProposalSubmissionSocietalThemeVO vo = new ProposalSubmissionSocietalThemeVO();
			vo.setPk(RsUtils.getLong(rs, "PSST_NO"));
			vo.setProposalSubmissionPk(RsUtils.getLong(rs, "PSST_PROPSBM_NO"));
			vo.setScientistPk(RsUtils.getLong(rs, "PSST_SC_MAT"));
			vo.setKeywords(rs.getString("PSST_KEYWORDS"));
			Long themePk = RsUtils.getLong(rs, "STHEME_NO");
			if (themePk != null) {
				SocietalThemeVO theme = new SocietalThemeVO();
				theme.setPk(themePk);
				theme.setName(rs.getString("STHEME_NAME"));
				vo.setSocietalThemeVO(theme);
			}
			return vo;
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the societal theme of submission " + params[0], e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
	}

	// the principal name is the scientist key
	private Long callerPk() {
		// A name that is not a number, or any other runtime failure, gives null, and create then
		// stores the theme with no scientist.
		try {
			return Long.valueOf(context.getCallerPrincipal().getName());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
