/*
 * Reads, replaces and deletes the beamlines selected for a proposal submission. Each row is either
 * a principal selection or an alternative that points at its principal through SELBL_PRINCIPAL_NO.
 * Reading rebuilds that tree in memory, can keep only the caller's rows, and can load beamline
 * objects through the beamline service. Replacing works one step at a time: all rows of the
 * submission in that state are deleted, then each given principal is inserted followed by its
 * alternatives, under one running order number. Each method uses its own connection and rethrows
 * SQL errors through Jdbc.fail.
 */
package fr.bridavo.smis.ejb3.service.reviewProcess;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb.BeamlineServiceLocal;
import fr.bridavo.smis.ejb.BeamlineServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineState;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;

@Stateless
public class SelectedBeamlineServiceBean implements SelectedBeamlineService {

	private static final Logger LOG = Logger.getLogger(SelectedBeamlineServiceBean.class);

	private static final String FIND_BY_SUBMISSION = "SELECT SELBL_NO, SELBL_PROPSBM_NO, SELBL_SC_MAT, SELBL_INSTR_NO, SELBL_STATE, "
			+ "SELBL_PRINCIPAL_NO, SELBL_SHIFTS FROM SELECTED_BEAMLINE WHERE SELBL_PROPSBM_NO = ? ORDER BY SELBL_ORDER, SELBL_NO";
	private static final String DELETE_STATE = "DELETE FROM SELECTED_BEAMLINE WHERE SELBL_PROPSBM_NO = ? AND SELBL_STATE = ?";
	private static final String EXISTS = "SELECT COUNT(*) FROM SELECTED_BEAMLINE WHERE SELBL_NO = ?";
	private static final String INSERT = "INSERT INTO SELECTED_BEAMLINE (SELBL_NO, SELBL_PROPSBM_NO, SELBL_SC_MAT, SELBL_INSTR_NO, SELBL_STATE, "
			+ "SELBL_PRINCIPAL_NO, SELBL_SHIFTS, SELBL_ORDER) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String DELETE_ALTERNATIVES = "DELETE FROM SELECTED_BEAMLINE WHERE SELBL_PRINCIPAL_NO = ?";
	private static final String DELETE = "DELETE FROM SELECTED_BEAMLINE WHERE SELBL_NO = ?";
	private static final String MOVE = "UPDATE SELECTED_BEAMLINE SET SELBL_SC_MAT = ? WHERE SELBL_SC_MAT = ?";

	/**
	 * Injected by the container and used only to read the caller's principal name.
	 */
	@Resource
	private SessionContext context;

	public SelectedBeamlineVO[] findPrincipalsByProposalSubPk(Long proposalSubmissionPk, boolean onlyForCaller, boolean withBeamline,
			boolean withAlternativeBeamlines) {
		// rows come in their order: each principal gets its alternatives
		Map<Long, SelectedBeamlineVO> all = new LinkedHashMap<Long, SelectedBeamlineVO>();
		Map<Long, Long> principalOf = new LinkedHashMap<Long, Long>();
		// The principal name must be a numeric scientist pk, or Long.valueOf throws
		// NumberFormatException before any query runs.
		Long caller = onlyForCaller ? Long.valueOf(context.getCallerPrincipal().getName()) : null;
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_SUBMISSION);
			Jdbc.bind(pst, proposalSubmissionPk);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				// The stored state must match a SelectedBeamlineState constant exactly, or valueOf
				// throws. The VO subclass comes from that constant's newVO.
				SelectedBeamlineVO vo = SelectedBeamlineState.valueOf(rs.getString("SELBL_STATE")).newVO();
				vo.setPk(RsUtils.getLong(rs, "SELBL_NO"));
				vo.setProposalSubmissionPk(RsUtils.getLong(rs, "SELBL_PROPSBM_NO"));
				vo.setScientistPk(RsUtils.getLong(rs, "SELBL_SC_MAT"));
				vo.setBeamlinePk(RsUtils.getLong(rs, "SELBL_INSTR_NO"));
				vo.setShifts(RsUtils.getInt(rs, "SELBL_SHIFTS"));
				// A filtered row is skipped before it reaches either map, so it cannot act as a
				// principal later.
				if (caller != null && !caller.equals(vo.getScientistPk())) {
					continue;
				}
				all.put(vo.getPk(), vo);
				Long principalPk = RsUtils.getLong(rs, "SELBL_PRINCIPAL_NO");
				if (principalPk != null) {
					principalOf.put(vo.getPk(), principalPk);
				}
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the selected beamlines of submission " + proposalSubmissionPk, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		// A row whose principal is not among the kept rows (filtered out or absent) is promoted to
		// a principal. For example, rows A, B (alternative of A) and C (alternative of a filtered
		// X) give principals A and C, with B under A.
		List<SelectedBeamlineVO> principals = new ArrayList<SelectedBeamlineVO>();
		for (SelectedBeamlineVO vo : all.values()) {
			Long principalPk = principalOf.get(vo.getPk());
			SelectedBeamlineVO principal = principalPk == null ? null : all.get(principalPk);
			if (principal == null) {
				principals.add(vo);
			} else {
				vo.setPrincipalBeamline(principal);
				principal.addAlternativeBeamline(vo);
			}
		}
		// by step, keeping the stored order within a step
		List<SelectedBeamlineVO> result = new ArrayList<SelectedBeamlineVO>();
		for (SelectedBeamlineState state : SelectedBeamlineState.values()) {
			result.addAll(SelectedBeamlineVO.filterSelectedBeamlines(principals, state));
		}
		// Beamlines are looked up only when asked for, since each one is a separate service call.
		if (withBeamline || withAlternativeBeamlines) {
			loadBeamlines(result, withBeamline, withAlternativeBeamlines);
		}
		return result.toArray(new SelectedBeamlineVO[result.size()]);
	}

	public void setSelectedBeamlines(Long proposalSubmissionPk, SelectedBeamlineState state, Collection<SelectedBeamlineVO> principals) {
		Connection con = Jdbc.getConnection();
		try {
			// This removes principals and alternatives of that state alike, so the old tree is
			// gone before the new one is written. Passing null principals only clears the state.
			int deleted = Jdbc.update(con, DELETE_STATE, proposalSubmissionPk, state);
			// One counter runs across principals and alternatives. Two principals with one
			// alternative each get orders 0, 1, 2 and 3, which is the order the find reads back,
			// and after the loop the counter equals the number of rows inserted.
			int order = 0;
			if (principals != null) {
				for (SelectedBeamlineVO principal : principals) {
					// The principal is inserted before its alternatives because insert sets its
					// pk, which the alternatives then store as SELBL_PRINCIPAL_NO.
					insert(con, proposalSubmissionPk, state, principal, null, order++);
					if (principal.getAlternativeBeamlines() != null) {
						for (SelectedBeamlineVO alternative : principal.getAlternativeBeamlines()) {
							insert(con, proposalSubmissionPk, state, alternative, principal.getPk(), order++);
						}
					}
				}
			}
			if (LOG.isDebugEnabled()) LOG.debug("Submission " + proposalSubmissionPk + " state " + state + ": " + deleted + " selections replaced by " + order);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not store the selected beamlines of submission " + proposalSubmissionPk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public void cascadeDelete(SelectedBeamlineVO principal) {
		Connection con = Jdbc.getConnection();
		try {
			// Alternatives go first, so no row is left pointing at a principal that has been
			// deleted.
			Jdbc.update(con, DELETE_ALTERNATIVES, principal.getPk());
			Jdbc.update(con, DELETE, principal.getPk());
		} catch (SQLException e) {
			throw Jdbc.fail("Could not delete selected beamline " + principal.getPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public void moveScientistLinks(Long oldScientistPk, Long newScientistPk) {
		Connection con = Jdbc.getConnection();
		try {
			// The new pk fills SET and the old pk fills WHERE; the returned count is logged.
			int count = Jdbc.update(con, MOVE, newScientistPk, oldScientistPk);
			LOG.info(count + " selected beamlines moved from scientist " + oldScientistPk + " to " + newScientistPk);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not move the selected beamlines of scientist " + oldScientistPk, e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	// a kept pk is reused unless another row holds it
	private void insert(Connection con, Long proposalSubmissionPk, SelectedBeamlineState state, SelectedBeamlineVO vo, Long principalPk,
			int order) throws SQLException {
		Long pk = vo.getPk();
		// Because the state's rows were just deleted, a pk read earlier is usually free again. A
		// pk still held, for example by a row of another state, gets a fresh sequence value
		// instead.
		if (pk == null || exists(con, pk)) {
			pk = DBUtils.getNextSequenceValue("SEQ_SELBL_NO", con);
		}
		Jdbc.update(con, INSERT, pk, proposalSubmissionPk, vo.getScientistPk(), vo.getBeamlinePk(), state, principalPk, vo.getShifts(),
				Integer.valueOf(order));
		// The caller's VO is updated in place, so afterwards it matches the stored row.
		vo.setPk(pk);
		vo.setProposalSubmissionPk(proposalSubmissionPk);
		vo.setState(state);
	}

	private boolean exists(Connection con, Long pk) throws SQLException {
		PreparedStatement pst = con.prepareStatement(EXISTS);
		try {
			Jdbc.bind(pst, pk);
			ResultSet rs = pst.executeQuery();
			// COUNT(*) yields exactly one row, so the row is read without checking next().
			rs.next();
			return rs.getInt(1) > 0;
		} finally {
			DBUtils.closeStatement(pst);
		}
	}

	private void loadBeamlines(List<SelectedBeamlineVO> principals, boolean withBeamline, boolean withAlternativeBeamlines) {
		try {
			// The beamline service is looked up once per call and reused for every principal and
			// alternative.
			BeamlineServiceLocal beamlineService = (BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
			for (SelectedBeamlineVO principal : principals) {
				if (withBeamline) {
					principal.setBeamline(beamlineService.findByPk(principal.getBeamlinePk(), false, false, false, false, false));
				}
				if (withAlternativeBeamlines) {
					for (SelectedBeamlineVO alternative : principal.getAlternativeBeamlines()) {
						alternative.setBeamline(beamlineService.findByPk(alternative.getBeamlinePk(), false, false, false, false, false));
					}
				}
			}
		} catch (Exception e) {
			LOG.error("Could not load the selected beamlines", e);
			throw new EJBException("Could not load the selected beamlines", e);
		}
	}
}
