/*
 * Returns the comments of one type linked to a proposal, reading the link and the comment text in
 * one join and wrapping each comment in a VO that pairs it with its proposal key. The result is an
 * array in comment pk order, empty rather than null when nothing matches.
 */
package fr.bridavo.smis.ejb3.service.proposals;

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
import fr.bridavo.smis.ejb3.vos.admin.CommentVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalCommentNewVO;

@Stateless
public class ProposalCommentNewServiceBean implements ProposalCommentNewService {

	// same live-link test as ProposalDAO's safety comment queries
	private static final String FIND_BY_PROPOSAL_AND_TYPE = "SELECT COMMENT_NO, COMMENT_TYPE, COMMENT_TEXT, PROPOSAL_COMMENT_PROPOSAL_NO "
			+ "FROM PROPOSAL_COMMENT, COMMENTS WHERE PROPOSAL_COMMENT_PROPOSAL_NO = ? AND PROPOSAL_COMMENT_EFFACE = 0 "
			+ "AND COMMENT_NO = PROPOSAL_COMMENT_COMMENT_NO AND COMMENT_TYPE = ? ORDER BY COMMENT_NO";

	public ProposalCommentNewVO[] findByProposalAndTypeComment(Long proposalPk, CommentVO.CommentType type) {
		List<ProposalCommentNewVO> result = new ArrayList<ProposalCommentNewVO>();
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_BY_PROPOSAL_AND_TYPE);
			Jdbc.bind(pst, proposalPk, type);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				CommentVO comment = new CommentVO();
				comment.setPk(RsUtils.getLong(rs, "COMMENT_NO"));
				// Enum.valueOf rebuilds the type from the stored name and throws
				// IllegalArgumentException on a name that is not a CommentType constant.
				comment.setType(CommentVO.CommentType.valueOf(rs.getString("COMMENT_TYPE")));
				comment.setText(rs.getString("COMMENT_TEXT"));
				ProposalCommentNewVO vo = new ProposalCommentNewVO();
				// The wrapper takes the comment pk, not a key of the link row.
				vo.setPk(comment.getPk());
				vo.setProposalPk(RsUtils.getLong(rs, "PROPOSAL_COMMENT_PROPOSAL_NO"));
				vo.setCommentVO(comment);
				result.add(vo);
			}
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read the comments of proposal " + proposalPk, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		// The array keeps the row order of the query, so comments stay sorted by pk.
		return result.toArray(new ProposalCommentNewVO[result.size()]);
	}
}
