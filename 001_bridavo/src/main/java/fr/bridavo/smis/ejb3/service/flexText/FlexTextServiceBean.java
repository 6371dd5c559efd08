/*
 * Reads stored flexible texts with their type, permanent attachments and nested sub texts, and
 * flexible text types with their top-level texts, over plain JDBC. Each public lookup picks a
 * query built on one shared SELECT and passes it to the private find, which maps the rows, then
 * for each row loads its attachments and recurses into its sub texts on the same connection.
 * Single-result lookups take the lowest-pk match. The letter lookups are fixed code and context
 * pairs handed to findByCodeAndContext.
 */
package fr.bridavo.smis.ejb3.service.flexText;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.RsUtils;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import fr.bridavo.smis.ejb3.dao.utils.Jdbc;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextAttachmentVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextTypeVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.utils.MISApplicationProperties;

@Stateless
public class FlexTextServiceBean implements FlexTextService {

	/**
	 * Folder (with its trailing separator) where the letters built from the texts are written:
	 * the flextext.attachment.directory.tmp setting.
	 */
	public static final String STORAGE_DIR_TMP = storageDirTmp();

	public static final String INVITATION_LETTER_CODE = "INVITATIONLETTER";
	public static final String INVITATION_LETTER_CONTEXT = "invitationLetterFlexFields";
	public static final String SAFETY_LETTER_CODE = "SAFETYLETTER";
	public static final String SAFETY_LETTER_EMAIL_CODE = "SAFETYLETTEREMAIL";
	public static final String SAFETY_CONTEXT = "safetyFlexFields";

	/**
	 * The FLEXTEXT_TYPE join is outer, so a text with no type still comes back, with its type
	 * columns null.
	 */
	private static final String SELECT = "SELECT FT_NO, FT_CODE, FT_CONTEXT_NAME, FT_SUBJECT, FT_CONTENT, FT_FROM, FT_ATTACH_AS, "
			+ "FTT_NO, FTT_CODE, FTT_SCODE, FTT_IS_CRG, FTT_IS_IND FROM FLEXTEXT LEFT OUTER JOIN FLEXTEXT_TYPE ON FT_TYPE_NO = FTT_NO ";
	private static final String FIND_BY_PK = SELECT + "WHERE FT_NO = ?";
	private static final String FIND_BY_CODE_AND_CONTEXT = SELECT + "WHERE FT_CODE = ? AND FT_CONTEXT_NAME = ? ORDER BY FT_NO";
	/**
	 * The FTT_CODE filter means texts without a type never match, and FT_PARENT_NO IS NULL keeps
	 * sub texts out, so they are reached only through their parent.
	 */
	private static final String FIND_BY_CONTEXT_AND_TYPE = SELECT + "WHERE FT_CONTEXT_NAME = ? AND FTT_CODE = ? AND FT_PARENT_NO IS NULL ORDER BY FT_NO";
	private static final String FIND_BY_TYPE = SELECT + "WHERE FT_TYPE_NO = ? AND FT_PARENT_NO IS NULL ORDER BY FT_NO";
	private static final String FIND_SUB_TEXTS = SELECT + "WHERE FT_PARENT_NO = ? ORDER BY FT_NO";
	/**
	 * NVL treats a null CRG flag as 'N', so a type with no flag matches whenever the bound crg
	 * value equals 'N'.
	 */
	private static final String FIND_TYPE = "SELECT FTT_NO, FTT_CODE, FTT_SCODE, FTT_IS_CRG, FTT_IS_IND FROM FLEXTEXT_TYPE "
			+ "WHERE FTT_CODE = ? AND FTT_SCODE = ? AND NVL(FTT_IS_CRG, 'N') = ? ORDER BY FTT_NO";
	private static final String FIND_ATTACHMENTS = "SELECT FTA_NO, FTA_FILE_NAME, FTA_MIME_TYPE FROM FLEXTEXT_ATTACHMENT WHERE FTA_FT_NO = ? ORDER BY FTA_NO";

	public FlexTextVO findByPk(Long pk) {
		if (pk == null) {
			return null;
		}
		return first(find(FIND_BY_PK, pk));
	}

	public FlexTextVO findByCodeAndContext(String code, String contextName) {
		return first(find(FIND_BY_CODE_AND_CONTEXT, code, contextName));
	}

	public List<FlexTextVO> findByContextNameAndType(String contextName, String typeCode) {
		return find(FIND_BY_CONTEXT_AND_TYPE, contextName, typeCode);
	}

	public FlexTextTypeVO findFlexTextTypeByCodeScode(String code, String scode, boolean crg) {
		Connection con = Jdbc.getConnection();
		PreparedStatement pst = null;
		try {
			pst = con.prepareStatement(FIND_TYPE);
			Jdbc.bind(pst, code, scode, Boolean.valueOf(crg));
			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null;
			}
			FlexTextTypeVO type = readType(rs);
			// The texts are read through the connection-taking find, which opens a second
			// connection while this one is still held; only top-level texts of the type are
			// attached.
			type.setFlexTextVOs(find(FIND_BY_TYPE, type.getPk()));
			return type;
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read flexible text type " + code + "/" + scode, e);
		} finally {
			DBUtils.closeConnection(pst, con);
		}
	}

	public FlexTextVO findInvitationLetter() {
		return findByCodeAndContext(INVITATION_LETTER_CODE, INVITATION_LETTER_CONTEXT);
	}

	public FlexTextVO findSafetyLetter() {
		return findByCodeAndContext(SAFETY_LETTER_CODE, SAFETY_CONTEXT);
	}

	public FlexTextVO findSafetyLetterEmail() {
		return findByCodeAndContext(SAFETY_LETTER_EMAIL_CODE, SAFETY_CONTEXT);
	}

	/**
	 * With the ORDER BY FT_NO queries, the first element is the lowest pk when several texts
	 * match; an empty list gives null.
	 */
	private static FlexTextVO first(List<FlexTextVO> vos) {
		return vos.isEmpty() ? null : vos.get(0);
	}

	private List<FlexTextVO> find(String sql, Object... params) {
		Connection con = Jdbc.getConnection();
		try {
			return find(con, sql, params);
		} catch (SQLException e) {
			throw Jdbc.fail("Could not read flexible texts", e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	/**
	 * All rows are mapped and the statement is closed before any child query runs, so each
	 * recursion level holds at most one open statement on the shared connection. Sub texts are
	 * loaded by this same method, so their own attachments and sub texts come too, to any depth.
	 */
	private List<FlexTextVO> find(Connection con, String sql, Object... params) throws SQLException {
		List<FlexTextVO> result = new ArrayList<FlexTextVO>();
		PreparedStatement pst = con.prepareStatement(sql);
		try {
			Jdbc.bind(pst, params);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				FlexTextVO vo = new FlexTextVO();
				vo.setPk(RsUtils.getLong(rs, "FT_NO"));
				vo.setFlexTextCode(rs.getString("FT_CODE"));
				vo.setFlexTextContextName(rs.getString("FT_CONTEXT_NAME"));
				vo.setFlexTextSubject(rs.getString("FT_SUBJECT"));
				vo.setFlexTextContent(rs.getString("FT_CONTENT"));
				vo.setFlexTextFrom(rs.getString("FT_FROM"));
				vo.setAttachAs(rs.getString("FT_ATTACH_AS"));
				// FTT_NO tells a typed row from one where the outer join found no type, and a type
				// VO is built only for a typed row.
				if (rs.getObject("FTT_NO") != null) {
					vo.setFlexTextTypeVO(readType(rs));
				}
				result.add(vo);
			}
		} finally {
			DBUtils.closeStatement(pst);
		}
		for (FlexTextVO vo : result) {
			vo.setAttachments(findAttachments(con, vo.getPk()));
			vo.setSubTexts(find(con, FIND_SUB_TEXTS, vo.getPk()));
		}
		return result;
	}

	/**
	 * Reads only FTT_ columns, so it serves both the joined text rows and FIND_TYPE rows; both
	 * queries must keep these column names.
	 */
	private static FlexTextTypeVO readType(ResultSet rs) throws SQLException {
		FlexTextTypeVO type = new FlexTextTypeVO();
		type.setPk(RsUtils.getLong(rs, "FTT_NO"));
		type.setFlexTextTypeCode(rs.getString("FTT_CODE"));
		type.setFlexTextTypeScode(rs.getString("FTT_SCODE"));
		type.setIsCrg(Jdbc.getFlag(rs, "FTT_IS_CRG"));
		type.setIsInd(Jdbc.getFlag(rs, "FTT_IS_IND"));
		return type;
	}

	private static List<FlexTextAttachmentVO> findAttachments(Connection con, Long flexTextPk) throws SQLException {
		List<FlexTextAttachmentVO> result = new ArrayList<FlexTextAttachmentVO>();
		PreparedStatement pst = con.prepareStatement(FIND_ATTACHMENTS);
		try {
			Jdbc.bind(pst, flexTextPk);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				FlexTextAttachmentVO vo = new FlexTextAttachmentVO();
				vo.setPk(RsUtils.getLong(rs, "FTA_NO"));
				vo.setFileName(rs.getString("FTA_FILE_NAME"));
				vo.setMimeType(rs.getString("FTA_MIME_TYPE"));
				result.add(vo);
			}
		} finally {
			DBUtils.closeStatement(pst);
		}
		return result;
	}

	/**
	 * Runs once, when the class initializes the constant. A null or empty setting falls back to
	 * java.io.tmpdir, and a separator is added unless the path already ends with '/' or the
	 * platform separator, e.g. "/data/tmp" becomes "/data/tmp/" on Unix while "/data/tmp/" is
	 * kept.
	 */
	private static String storageDirTmp() {
		String dir = MISApplicationProperties.getInstance().getTrimmedProperty("flextext.attachment.directory.tmp");
		if (dir == null || dir.length() == 0) {
			dir = System.getProperty("java.io.tmpdir");
		}
		return dir.endsWith("/") || dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
