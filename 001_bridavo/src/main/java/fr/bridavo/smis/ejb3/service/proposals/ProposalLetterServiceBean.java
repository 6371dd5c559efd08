/*
 * Stores and reads the traces of letters and mails sent about proposals. create draws a pk from
 * SEQ_PROPOSAL_LETTER_NO and inserts one row. Both finders share one SELECT and differ only by an
 * optional type filter; each row becomes a letter VO with light flexible text and type VOs built
 * from the joined columns. Results come back as arrays, newest first.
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
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextTypeVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalLetterVO;

@Stateless
public class ProposalLetterServiceBean implements ProposalLetterService {

	private static final String INSERT = "INSERT INTO PROPOSAL_LETTERS (PROPOSAL_LETTER_NO, PROPOSAL_LETTER_PROPOSAL_NO, PROPOSAL_LETTER_TYPE_LETTER, "
			+ "PROPOSAL_LETTER_DATE, PROPOSAL_LETTER_SENDER_NO, PROPOSAL_LETTER_RECIPIENT_NO, PROPOSAL_LETTER_SESSION_NO, PROPOSAL_LETTER_MODE, "
			+ "PROPOSAL_LETTER_FLEXTEXT_NO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String SELECT = "SELECT PROPOSAL_LETTER_NO, PROPOSAL_LETTER_PROPOSAL_NO, PROPOSAL_LETTER_TYPE_LETTER, PROPOSAL_LETTER_DATE, "
			+ "PROPOSAL_LETTER_SENDER_NO, PROPOSAL_LETTER_RECIPIENT_NO, PROPOSAL_LETTER_SESSION_NO, PROPOSAL_LETTER_MODE, PROPOSAL_LETTER_FLEXTEXT_NO, "
			+ "FT_CODE, FT_SUBJECT, FTT_CODE, FTT_SCODE "
			+ "FROM PROPOSAL_LETTERS LEFT OUTER JOIN FLEXTEXT ON PROPOSAL_LETTER_FLEXTEXT_NO = FT_NO "
			+ "LEFT OUTER JOIN FLEXTEXT_TYPE ON PROPOSAL_LETTER_TYPE_LETTER = FTT_NO WHERE PROPOSAL_LETTER_PROPOSAL_NO = ? ";
	/**
	 * Undated letters come after dated ones, and equal dates are broken by the higher pk first:
	 * for two letters on the same date, pk 12 is listed before pk 9.
	 */
	private static final String ORDER = " ORDER BY PROPOSAL_LETTER_DATE DESC NULLS LAST, PROPOSAL_LETTER_NO DESC";
	private static final String FIND_BY_PROPOSAL = SELECT + ORDER;
	/**
	 * SELECT ends with a space after its placeholder and ORDER starts with one, so the
	 * concatenated fragments stay separated.
	 */
	private static final String FIND_BY_PROPOSAL_AND_TYPE = SELECT + "AND PROPOSAL_LETTER_TYPE_LETTER = ?" + ORDER;

	public ProposalLetterVO create(ProposalLetterVO vo) {
		Connection con = Jdbc.getConnection();
		try {
			// The type and the flexible text are optional; only their pks are stored, and a
			// missing VO stores null.
			Long typePk = vo.getFlexTextTypeVO() == null ? null : vo.getFlexTextTypeVO().getPk();
			Long flexTextPk = vo.getFlexTextVO() == null ? null : vo.getFlexTextVO().getPk();
			// The pk is taken on the same connection before the insert so that it can be written
			// into the row and then set on the VO.
			Long pk = DBUtils.getNextSequenceValue("SEQ_PROPOSAL_LETTER_NO", con);
			Jdbc.update(con, INSERT, pk, vo.getProposalPk(), typePk, vo.getLetterDate(), vo.getSenderPk(), vo.getRecipientPk(),
					vo.getSessionPk(), vo.getMode(), flexTextPk);
			// The caller's own object comes back, now carrying the new pk.
			vo.setPk(pk);
			return vo;
		} catch (SQLException e) {
			throw Jdbc.fail("Could not store the letter of proposal " + vo.getProposalPk(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	public ProposalLetterVO[] findByProposalPkOnly(Long proposalPk) {
		return find(FIND_BY_PROPOSAL, proposalPk);
	}

	public ProposalLetterVO[] findByProposalAndLetterType(Long proposalPk, Long flexTextTypePk) {
		return find(FIND_BY_PROPOSAL_AND_TYPE, proposalPk, flexTextTypePk);
	}

	private ProposalLetterVO[] find(String sql, Object... params) {
		List<ProposalLetterVO> result = new ArrayList<ProposalLetterVO>();
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(sql);
			Jdbc.bind(pst, params);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				ProposalLetterVO vo = new ProposalLetterVO();
				vo.setPk(RsUtils.getLong(rs, "PROPOSAL_LETTER_NO"));
				vo.setProposalPk(RsUtils.getLong(rs, "PROPOSAL_LETTER_PROPOSAL_NO"));
				vo.setLetterDate(RsUtils.getTimestamp(rs, "PROPOSAL_LETTER_DATE"));
				vo.setSenderPk(RsUtils.getLong(rs, "PROPOSAL_LETTER_SENDER_NO"));
				vo.setRecipientPk(RsUtils.getLong(rs, "PROPOSAL_LETTER_RECIPIENT_NO"));
				vo.setSessionPk(RsUtils.getLong(rs, "PROPOSAL_LETTER_SESSION_NO"));
				String mode = rs.getString("PROPOSAL_LETTER_MODE");
				// A null mode stays null; any other stored value must be a LetterMode constant
				// name, or valueOf throws IllegalArgumentException.
				vo.setMode(mode == null ? null : ProposalLetterVO.LetterMode.valueOf(mode));
				Long flexTextPk = RsUtils.getLong(rs, "PROPOSAL_LETTER_FLEXTEXT_NO");
				// The VO is built from the stored key alone and holds just pk, code and subject;
				// if the join finds no FLEXTEXT row, code and subject are null.
				if (flexTextPk != null) {
					FlexTextVO flexTextVO = new FlexTextVO();
					flexTextVO.setPk(flexTextPk);
					flexTextVO.setFlexTextCode(rs.getString("FT_CODE"));
					flexTextVO.setFlexTextSubject(rs.getString("FT_SUBJECT"));
					vo.setFlexTextVO(flexTextVO);
				}
				Long typePk = RsUtils.getLong(rs, "PROPOSAL_LETTER_TYPE_LETTER");
				if (typePk != null) {
					FlexTextTypeVO typeVO = new FlexTextTypeVO();
					typeVO.setPk(typePk);
					typeVO.setFlexTextTypeCode(rs.getString("FTT_CODE"));
					typeVO.setFlexTextTypeScode(rs.getString("FTT_SCODE"));
					vo.setFlexTextTypeVO(typeVO);
				}
				result.add(vo);
			}
		} catch (SQLException e) {
			// params[0] is always the proposal pk, since both finders bind it first.
			throw Jdbc.fail("Could not read the letters of proposal " + params[0], e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
		return result.toArray(new ProposalLetterVO[result.size()]);
	}
}
