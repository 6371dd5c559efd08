package fr.bridavo.smis.ejb;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <b>ProposalSubmissionServiceBean</b> is the SessionBean class for the
 * ProposalSubmission entity.
 * 
 */
public class ProposalSubmissionServiceBean implements SessionBean {
	/** The logger. */
	private static final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

	/**
	 * Creates a value cell for a string value.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param value
	 *            the value
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 */
	private static void createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, String value, boolean isOdd,
			Font font) {
		XSSFCell cell = createCell(wb, row, column, halign, isOdd, font);
		cell.setCellValue(value);
	}

	/**
	 * Creates a value cell for a long value.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param value
	 *            the value
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 */
	private static void createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, Long value, boolean isOdd,
			Font font) {
		XSSFCell cell = createCell(wb, row, column, halign, isOdd, font);
		// A null value throws NullPointerException here. The long is widened to double, so values
		// beyond 2^53 lose precision.
		cell.setCellValue(value.longValue());
	}

	/**
	 * Creates a value cell for a date value.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param value
	 *            the value
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 * @param dateFormat
	 *            the date format
	 */
	private static void createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, Date value, boolean isOdd,
			Font font, String dateFormat) {
		XSSFCell cell = createCell(wb, row, column, halign, isOdd, font);
		cell.setCellValue(value);
		// This style was created only for this cell, so changing its format here affects no other
		// cell.
		CellStyle cellStyle = cell.getCellStyle();
		CreationHelper createHelper = wb.getCreationHelper();
		// The date is stored as a number, and only this format makes it display as a date.
		cellStyle.setDataFormat(createHelper.createDataFormat().getFormat(dateFormat));

		cellStyle.setAlignment(halign);
		cell.setCellStyle(cellStyle);
	}

	/**
	 * Creates a bordered cell, with a shaded background on even rows.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 * @return the XSSF cell
	 */

	private static XSSFCell createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, boolean isOdd,
			Font font) {
		XSSFCell cell = row.createCell(column);
		// Every call adds a new style to the workbook rather than sharing one, which is what lets
		// the date variant change its own style freely.
		XSSFCellStyle cellStyle = wb.createCellStyle();
		if (!isOdd) {
			XSSFColor color = new XSSFColor();
			// The casts are needed because Java bytes are signed; values above 127 keep their bit
			// pattern as negative bytes.
			byte[] rgb = new byte[] { (byte) 219, (byte) 229, (byte) 241 };
			color.setRgb(rgb);
			cellStyle.setFillForegroundColor(color);
			// Without a solid fill pattern, the foreground colour set above would not show.
			cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}

		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
		cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBorderRight(CellStyle.BORDER_THIN);
		cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
		cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

		cellStyle.setFont(font);

		cellStyle.setAlignment(halign);
		cell.setCellStyle(cellStyle);

		return cell;
	}

	/**
	 * Find all for ongoing LTP.
	 *
	 * @param withProposal
	 *            the with proposal
	 * @param withReportsProposal
	 *            the with reports proposal
	 * @param withBagReport
	 *            the with bag report
	 * @param withBeamlines
	 *            the with beamlines
	 * @param withExpGroup
	 *            the with exp group
	 * @param withRunmode
	 *            the with runmode
	 * @param withSubmitter
	 *            the with submitter
	 * @param withParticipants
	 *            the with participants
	 * @param withScientist
	 *            the with scientist
	 * @param withLaboratory
	 *            the with laboratory
	 * @param withCountry
	 *            the with country
	 * @param withPublications
	 *            the with publications
	 * @param withContinuedProposal
	 *            the with continued proposal
	 * @param withSamples
	 *            the with samples
	 * @param withTypeOfProposal
	 *            the with type of proposal
	 * @param withCategories
	 *            the with categories
	 * @param withProposalSamples
	 *            the with proposal samples
	 * @param withReviewProcessInfo
	 *            the with review process info
	 * @return the list
	 * @throws FinderException
	 *             the finder exception
	 */
	public List<ProposalSubmissionVO> findAllForOngoingLTP(boolean withProposal, boolean withReportsProposal,
			boolean withBagReport, boolean withBeamlines, boolean withExpGroup, boolean withRunmode,
			boolean withSubmitter, boolean withParticipants, boolean withScientist, boolean withLaboratory,
			boolean withCountry, boolean withPublications, boolean withContinuedProposal, boolean withSamples,
			boolean withTypeOfProposal, boolean withCategories, boolean withProposalSamples,
			boolean withReviewProcessInfo) throws FinderException {

		try {
			Collection locals = getHome().findAllForOngoingLTP();
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, withProposal, withReportsProposal, withBagReport, withBeamlines, withExpGroup, withRunmode,
					withSubmitter, withParticipants, withScientist, withLaboratory, withCountry, withPublications,
					withContinuedProposal, withSamples, withTypeOfProposal, withCategories, withProposalSamples,
					withReviewProcessInfo);
			// The returned list is fixed-size and backed by the array, so add or remove throws
			// UnsupportedOperationException.
			return Arrays.asList(vos);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			// The cause is not attached, so the stack trace survives only in the log.
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Extract proposal submissions for review process reports.
	 *
	 * @param typeOfDocument
	 *            the type of document
	 * @param numberOfDocumentsByPdf
	 *            the number of documents by pdf
	 * @param emailAddress
	 *            the email address
	 * @param prefix
	 *            the prefix
	 * @param vos
	 *            the vos
	 * @return true, if successful
	 * @throws FinderException
	 *             the finder exception
	 * @throws Exception
	 *             the exception
	 */
	public boolean extractProposalSubmissionsForReviewProcessReports(int typeOfDocument, Integer numberOfDocumentsByPdf,
			String emailAddress, String prefix, ProposalSubmissionVO[] vos) throws FinderException, Exception {

		List<String> fileNames = new ArrayList<String>();
		Date startProcessDate = new Date();
		try {
			fileNames = generateProposalsAndReportsPdfs(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			// The end time is taken before the mail is composed and sent, so the reported duration
			// covers PDF generation only.
			Date endProcessDate = new Date();
			// Preparing mail notification
			String from = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
			String[] to = new String[1];
			to[0] = emailAddress;
			String subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.subject");

			String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.body");
			for (int i = 0; i < fileNames.size(); i++) {
				// Only the size of the list is used. Links are rebuilt from the prefix and a
				// 1-based index, so prefix "batch" with 3 files gives batch1.pdf to batch3.pdf. An
				// empty list still sends the mail, just with no links.
				String fileName = prefix + (i + 1) + ".pdf";
				// Each link goes on its own line after a blank line, using CRLF line endings.
				String mess = "\r\n\r\n\t "
						+ MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.url")
						+ fileName;
				message += mess;
			}
			// Adding execution time
			message += "\r\n\r\n\r\n\t- Execution start time : "
					+ MISDateUtils.dateToString(startProcessDate, "dd/MM/yyyy HH:mm:ss") + "\r\n"
					+ "\t- Execution end time : "
					+ MISDateUtils.dateToString(endProcessDate, "dd/MM/yyyy HH:mm:ss") + "\r\n\r\n";
			// The guard skips building the message string when info logging is off.
			if (LOG.isInfoEnabled()) {
				LOG.info("Send mail to user  : " + emailAddress + " at extract reports completion");
			}
			MISMailUtils.sendMail(from, null, to, null, subject, message, false);
			// This method never returns false. Failures other than NamingException propagate as
			// exceptions, and no mail is sent when generation fails.
			return true;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
}
