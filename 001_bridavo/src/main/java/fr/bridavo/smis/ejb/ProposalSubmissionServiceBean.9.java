package fr.bridavo.smis.ejb;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import fr.bridavo.smis.dao.ProposalSubmissionDAO;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.utils.FileUtilsAsync;
import fr.bridavo.smis.utils.RoundUtils;
import fr.bridavo.smis.vos.ProposalSubmissionStatVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.mail.MessagingException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ProposalSubmissionServiceBean implements SessionBean {

	private static final Logger LOG = Logger
			.getLogger(ProposalSubmissionServiceBean.class);

	/**
	 * This method moves proposalSubmission file to/from PROPOSALS directory and TMP directory,
	 * depending on given PdfMoveDirection direction.
	 */
	public void movePdfFiles(ProposalSubmissionVO vo,
			ProposalSubmissionVO.PdfMoveDirection direction) {
		String pathToTmp = MISApplicationProperties.getInstance()
				.getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");
		String pathToProposals = MISApplicationProperties.getInstance()
				.getTrimmedProperty("proposals.fileupload.directory.proposals");
		String from = null;
		String to = null;
		boolean isCopyDescriptionFileOK = false;
		// Any direction other than FROM_TMP moves files from the proposals directory to the
		// temporary one. Paths are joined by plain concatenation, so both properties must end with
		// a separator.
		if (direction.compareTo(ProposalSubmissionVO.PdfMoveDirection.FROM_TMP) == 0) {
			from = pathToTmp;
			to = pathToProposals;
		} else {
			from = pathToProposals;
			to = pathToTmp;
		}
		String tmpDescriptionFile = null;
		if (vo.getFileName() != null) {
			tmpDescriptionFile = from + vo.getFileName();
			isCopyDescriptionFileOK = MISFileUtils.copyFile(tmpDescriptionFile,
					to + vo.getFileName());
		}

		// The final number is erased before the form file is copied, so the copy that lands in the
		// temporary directory has no number. A failure here is only logged and mailed, and the
		// move still goes on.
		if (direction.compareTo(ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL) == 0) {
			// remove final number in pdf
			try {
				addFinalNumberToPropsbmPDFs(vo, true);
			} catch (Exception e) {
				LOG.error("Efface final number in pdf  Exception : " + e);
			    String[] mailTo = new String[1];

			    mailTo[0] = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
				try {
					MISMailUtils
							.sendMail(
									MISApplicationProperties.getInstance()
											.getTrimmedProperty("email.noreply"),
									null,
									mailTo,
									null,
									"ProposalSubmission  "
											+ vo.getPk()
											+ " Efface final number  in pdf error",
									"error occured while Efface final number in pdf "
											+ vo.getPk(), false);
				} catch (MessagingException e1) {
					LOG.error("Send mail error in Efface final number in pdf  Exception : "
							+ e);
				}
			}
		}

		// Copy Form PDF file
		String formFileName = "f" + vo.getPk() + ".pdf";
		if (MISFileUtils.copyFile(from + formFileName, to + formFileName)) {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + formFileName + " to " + to + " succeed");
		} else {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + formFileName + " to " + to + " failed");
		}
		// Copy Whole PDF file
		String wholeFileName = "p" + vo.getPk() + ".pdf";
		if (MISFileUtils.copyFile(from + wholeFileName, to + wholeFileName)) {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + wholeFileName + " to " + to + " succeed");
		} else {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + wholeFileName + " to " + to + " failed");
		}
		String mailFrom = MISApplicationProperties.getInstance()
				.getTrimmedProperty("email.noreply");
		String[] mailTo = new String[2];
		mailTo[0] = MISApplicationProperties.getInstance()
				.getTrimmedProperty("proposals.problems.email.from");
		String subject = null;
		subject = MISApplicationProperties.getInstance().getTrimmedProperty(
				"proposals.problems.email.subject")
				+ vo.getPk();
		String body = null;
		// The description file is removed from the source only after a successful copy. A failed
		// copy is reported by mail and leaves the source in place.
		if (isCopyDescriptionFileOK) {
			if (LOG.isInfoEnabled())
				LOG.info("Copy Description file for proposalSubmission "
						+ vo.getPk() + " done");
			// Description file is copied without errors, remove it from the
			// source folder
			MISFileUtils.dropFile(tmpDescriptionFile);
		} else {
			if (vo.getFileName() != null) {
				body = "Copy Description file for proposalSubmission "
						+ vo.getPk() + " failed !";
				LOG.error(body);
				try {
					MISMailUtils.sendMail(mailFrom, null, mailTo, null,
							subject, body, false);
				} catch (MessagingException e) {
				}
			}
		}
		MISFileUtils.dropFile(from + formFileName);
		if (LOG.isInfoEnabled())
			LOG.info("After copy of " + formFileName + " to " + to
					+ " , removed from " + from);
		MISFileUtils.dropFile(from + wholeFileName);
		if (LOG.isInfoEnabled())
			LOG.info("After copy of " + wholeFileName + " to " + to
					+ " , removed from " + from);
	}

	/**
	 * This method adds a watermark - "Final Number [category code + number]" - to the form pdf,
	 * or blanks it out when efface is true, then regenerates the whole pdf.
	 */
	public void addFinalNumberToPropsbmPDFs(ProposalSubmissionVO propsbmVO,
			Boolean efface) throws Exception {

		if (LOG.isInfoEnabled()) {
			if (!efface) {
				LOG.info("Adding Final Number to PDFs");
			} else
				LOG.info("removing Final Number from PDFs");

		}

		String pathToProposals = MISApplicationProperties
				.getInstance()
				.getTrimmedProperty(
						"proposals.fileupload.directory.proposals");

		PdfStamper stamper = null;
		PdfReader reader = null;
		File tempFile = null;
		OutputStream tempOutput = null;

		float hSize = 32;
		float lSize = 140;

		try {
			// Prepare Form PDF
			reader = new PdfReader(pathToProposals
					+ propsbmVO.getFormFileName());

			tempFile = MISFileUtils.newTempFile(null, null);
			tempOutput = new BufferedOutputStream(new FileOutputStream(tempFile));
			stamper = new PdfStamper(reader, tempOutput);

            // With WinAnsi encoding the degree sign in the label can be drawn with the standard
            // Helvetica Bold font, which is not embedded.
            BaseFont helv = BaseFont.createFont(BaseFont.HELVETICA_BOLD, "winansi", false);
            float fontSize = 12;
            
			PdfContentByte pdfContentByte = stamper.getOverContent(1);
			if (Boolean.TRUE.equals(efface)) {
				// Blanks a 140 x 32 box at x 0, y 785 to 817 on page 1, which covers the 12 pt
				// text written at baseline y 800 by the other branch. Moving either position
				// breaks the erase.
				PdfTemplate template = stamper.getOverContent(1)
						.createTemplate(lSize, hSize);

				Rectangle eraseRect = new Rectangle(0, 0, lSize, hSize);
				final BaseColor whiteColor = BaseColor.WHITE;
				eraseRect.setBackgroundColor(whiteColor);
				template.rectangle(eraseRect);
				template.fill();
				pdfContentByte.addTemplate(template, 0,785);
			} else {
				pdfContentByte.beginText();
				pdfContentByte.setFontAndSize(helv, fontSize);
				pdfContentByte.setColorFill(BaseColor.BLACK);
				String finalText = "Final N\u00b0 "  + propsbmVO.getProposalVO().getCategoryCodeAndCounter();
				pdfContentByte.showTextAligned(Element.ALIGN_LEFT, finalText, 0, 800, 0);
				pdfContentByte.endText();
            }

			HashMap info = reader.getInfo();
			// Keeps the producer of the source pdf and prefixes it, so the metadata shows the file
			// was post-processed.
			info.put("Producer", "iText postprocessing of a PDF generated with "
					+ info.get("Producer"));
			stamper.setMoreInfo(info);
			// The stamper must be closed before the reader and the stream, and before the
			// temporary file is copied over the form file. Otherwise the copied file can be
			// incomplete.
			stamper.close();

			reader.close();
			tempOutput.close();

			MISFileUtils.copyFile(tempFile.getAbsolutePath(), pathToProposals
					+ propsbmVO.getFormFileName());

			// Regeneration of the whole pdf !
			generateWholeFiles(propsbmVO, null);

		} catch (IOException e) {
			LOG.error("Proposal submission : " + propsbmVO.getPk()
					+ " Problem while adding final number to PDFs", e);
		}
		// This cleanup runs only when the stamper was created. If opening the reader fails, the
		// temporary file is not deleted here.
		if (stamper != null) {
			stamper.close();
			if (reader != null) {
				reader.close();
			}
			if (tempFile != null) {
				FileUtilsAsync.deleteFileForSure(
						tempFile.getAbsolutePath(), null);
			}
			if (tempOutput != null) {
				tempOutput.close();
			}
		}

	}

	public void propsbmPdfReGeneration(Long propsbmPk, String userName,
			String password, boolean generateBagReport, boolean generateFormfile)
			throws Exception {

	}
	
	
	public ProposalSubmissionVO[] findProposalSubmissionsByScientist(
			Long scientistPk, boolean showHiddenProposals, boolean withProposal,
			boolean withReportsProposal, boolean withBagReport,
			boolean withBeamlines, boolean withExpGroup, boolean withRunmode,
			boolean withSubmitter, boolean withParticipants,
			boolean withScientist, boolean withLaboratory, boolean withCountry,
			boolean withPublications, boolean withContinuedProposal, boolean withSamples,
			boolean withTypeOfProposal,boolean withCategories, boolean withProposalSamples,
			boolean withReviewProcessInfo, boolean withOldScmat)
			throws FinderException {

		try {
			// withOldScmat only filters the finder query and is not passed on to setLinkedVOs.
			Collection locals = getHome().findByScientist(scientistPk,
					showHiddenProposals,withOldScmat);
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, withProposal, withReportsProposal, withBagReport, 
					withBeamlines, withExpGroup, withRunmode, withSubmitter, 
					withParticipants, withScientist, withLaboratory, withCountry, 
					withPublications, withContinuedProposal, withSamples, withTypeOfProposal,withCategories,
					withProposalSamples, withReviewProcessInfo);
			return vos;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}
	}
	
	public Date[] calcNextDeadlines() {
		Date[] deadlines = new Date[2];

		deadlines = RoundUtils.calcNextDeadlines();
		return deadlines;
	}
	
	public List<ProposalSubmissionStatVO> findProposalsForStats(Date startDate, Date endDate, Long[] typePks, 
			Long proposalSubmissionFromPk, Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly, 
			Integer[] roundMonths, Integer[] roundYears) throws FinderException{
		try {
			ProposalSubmissionDAO proposalSubmissionDAO = ProposalSubmissionDAO.getInstance();
			List<ProposalSubmissionStatVO> statVOs = proposalSubmissionDAO.findForStats(startDate, 
					endDate,typePks, proposalSubmissionFromPk, proposalSubmissionToPk,finalOnly, notFinalOnly,roundMonths,roundYears);
			
			return statVOs;
		} catch (SQLException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}
	}
	
	public String[] prepareListOfTypeOfDocuments() throws Exception {
		String[] allProperties = MISApplicationProperties.getInstance().getPropertyArrayFromIterator("proposals.manager.report");
		// Sorts the keys in natural ascending order. A null entry would throw
		// NullPointerException.
		Arrays.sort(allProperties, new Comparator<String>() {
	        @Override
	        public int compare(String s1, String s2) {
	            // Sort alphabetically ascending
	            return s1.compareTo(s2);
	        }
	    });
		
		return allProperties;
	}
	

	public List<ProposalSubmissionVO> findByProposalPks(Collection<Long> proposalPks,
			boolean withProposal, boolean withReportsProposal,
			boolean withBagReport, boolean withBeamlines, boolean withExpGroup,
			boolean withRunmode, boolean withSubmitter,
			boolean withParticipants, boolean withScientist,
			boolean withLaboratory, boolean withCountry,
			boolean withPublications, boolean withContinuedProposal,boolean withSamples, boolean withTypeOfProposal, 
			boolean withCategories, boolean withProposalSamples, boolean withReviewProcessInfo)
			throws FinderException {

		try {

			Collection locals = getHome().findByProposalPks(proposalPks);
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, withProposal, withReportsProposal, withBagReport, 
					withBeamlines, withExpGroup, withRunmode, withSubmitter, 
					withParticipants, withScientist, withLaboratory, withCountry, 
					withPublications, withContinuedProposal, withSamples, withTypeOfProposal,withCategories,
					withProposalSamples, withReviewProcessInfo);
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
			// remove items.
			return Arrays.asList(vos);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}
	}

	public Long LastProposalSubmissionNumber() throws FinderException {
		try {

			return getHome().lastProposalSubmissionNumber();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}

	}

	public byte[] getAsXlsFile(Date startDate, Date endDate, Long[] typePks,String[] types, Long proposalSubmissionFromPk, Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly, List<ProposalSubmissionStatVO> statVOs, Integer[] roundMonths, Integer[] roundYears) throws Exception{

		MISApplicationProperties props = MISApplicationProperties.getInstance();
		String basePath = Constants.EAR_RESOURCES_PATH;
		//Prepare Template
		String templateName = basePath + props.getTrimmedProperty("proposals.stats.template");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int nbValid = 0;
		int nbFinal = 0;
        FileInputStream template =
                new FileInputStream(templateName);
        XSSFWorkbook wb = new XSSFWorkbook(template);
        XSSFSheet sheet1 = wb.getSheetAt(0);      
        // Add stat descritif line
        if( startDate != null ){
            XSSFRow datesRow = sheet1.getRow(2);
            datesRow.getCell(2).setCellValue(startDate);
            datesRow.getCell(4).setCellValue(endDate);
        }
        if (proposalSubmissionFromPk != null){
            XSSFRow refsRow = sheet1.getRow(3);
            refsRow.getCell(2).setCellValue(proposalSubmissionFromPk);
            refsRow.getCell(4).setCellValue(proposalSubmissionToPk);
        }
        XSSFRow typesRow = sheet1.getRow(4);
        String strTypes="";
        // types must not be null. An empty array is shown as "All".
        if (types.length > 0 ){
	        for(int i=0;i<types.length;i++){
	        	if (i>0) strTypes+= " , ";
	        	strTypes += types[i];
	        }
        }
        else strTypes = "All";
		
		typesRow.getCell(1).setCellValue(strTypes);
        XSSFRow validRow = sheet1.getRow(5);
        validRow.getCell(1).setCellValue("All");
        // If both flags are set, the "Without Final number only" label wins because it is written
        // last.
        if (finalOnly)
        	validRow.getCell(1).setCellValue("With Final number only");
        if (notFinalOnly)
        	validRow.getCell(1).setCellValue("Without Final number only");
        // roundYears must have at least as many entries as roundMonths. Example: months {3, 9} and
        // years {2, 2} give "3/2 , 9/2".
        if (roundMonths != null) {
        	XSSFRow roundRow = sheet1.getRow(6);
        	String strRounds="";
        	for (int i=0;i < roundMonths.length;i++){
        		if ( i > 0) strRounds+= " , ";
        		strRounds += roundMonths[i] + "/" + roundYears[i];
        		
        	}
        	roundRow.getCell(1).setCellValue(strRounds);
        	
        }
        // Prepare headers style
        XSSFRow headerResultRow = sheet1.getRow(13);
        for (int i = 1;i<8;i++){
        	// This changes the workbook style object itself, so any other cell that shares this
        	// style gets the same solid fill.
        	XSSFCellStyle cellStyle = headerResultRow.getCell(i).getCellStyle();
        	XSSFColor color = new XSSFColor() ;
        	byte[] rgb =  {(byte)197, (byte)217, (byte)241};
        	color.setRgb(rgb);
        	cellStyle.setFillForegroundColor(color);
        	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        	headerResultRow.getCell(i).setCellStyle(cellStyle);
        }
        // Insert Data
        int rowNum = 14;
        boolean isOdd = true;
        
        // Data rows reuse the font of the template cell at row 7, column 0, so they match the
        // template text.
        Font font = wb.getSheetAt(0).getRow(7).getCell(0).getCellStyle().getFont();
                
        for (Iterator<ProposalSubmissionStatVO> iterator = statVOs.iterator(); iterator.hasNext();) {
        	ProposalSubmissionStatVO proposalSubmissionStatVO = iterator.next();
        	XSSFRow detailRow = sheet1.createRow(rowNum);
        	if (Boolean.TRUE.equals(proposalSubmissionStatVO.getValid()))
        		nbValid++;
        	if (proposalSubmissionStatVO.getProposalPk() != null)
        		nbFinal++;
            createCell(wb, detailRow, 1, CellStyle.ALIGN_RIGHT, proposalSubmissionStatVO.getPk(), isOdd, font);
            createCell(wb, detailRow, 2, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getCreationDate(), isOdd,font, "dd MMM yyyy");
            createCell(wb, detailRow, 3, CellStyle.ALIGN_CENTER, MISStringUtils.changeBool2String(proposalSubmissionStatVO.getValid()), isOdd, font);
            createCell(wb, detailRow, 4, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getTypeProposalDesc(), isOdd,font);
            createCell(wb, detailRow, 5, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposer(), isOdd,font);
            createCell(wb, detailRow, 6, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposerEmail(), isOdd,font);
            // Only submissions with a final proposal show a code, for example code "A" and counter
            // 12 give "A-12". The others get a blank cell so the row stripe stays continuous.
            if (proposalSubmissionStatVO.getProposalPk() != null)
                createCell(wb, detailRow, 7, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getCategoryCode() + "-" + proposalSubmissionStatVO.getCategoryCounter(), isOdd,font);
            else 
                createCell(wb, detailRow, 7, CellStyle.ALIGN_CENTER," ",isOdd,font);

            isOdd = !isOdd;
            rowNum++;
		}
        
        // Columns are auto-sized after all data rows exist, so the widths fit the longest value.
        for (int i = 0;i<8;i++){
        	sheet1.autoSizeColumn(i);
        }
        // The three totals rows (count, valid, final) are created after the loop because the
        // counts are only known then. They are styled like the template label at row 6.
        sheet1.getRow(8).createCell(1).setCellValue(statVOs.size());
        sheet1.getRow(8).getCell(1).setCellStyle(sheet1.getRow(6).getCell(0).getCellStyle());
        sheet1.getRow(9).createCell(1).setCellValue(nbValid);
        sheet1.getRow(9).getCell(1).setCellStyle(sheet1.getRow(6).getCell(0).getCellStyle());
        sheet1.getRow(10).createCell(1).setCellValue(nbFinal);
        sheet1.getRow(10).getCell(1).setCellStyle(sheet1.getRow(6).getCell(0).getCellStyle());
        
        wb.write(outputStream);
        outputStream.flush(); 

		return outputStream.toByteArray();
	}

}
