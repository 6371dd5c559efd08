/*
 * Builds the PDF for a report of type "pr" or "ftyr" in one of two ways: generateFromTemplate
 * fills the fields of a PDF form template, and generate lays out tables on the document inherited
 * from PDFGenerator. Both paths then pass the bytes to createFileOnDisk. That method writes them
 * to the configured report directory, merges highlight PDFs into reports whose type is not "pr",
 * and records the file name on the report. Labels, fonts, template paths, form field names and
 * file names are read from MISApplicationProperties keys. The string helpers turn participants,
 * publications and highlight files into bullet text used by both paths. createExtractionCommonFile
 * merges the stored PDFs of several reports into one file.
 */
package fr.bridavo.smis.ejb;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;
import fr.bridavo.utils.pdf.PDFFormFiller;
import fr.bridavo.utils.pdf.PDFGenerator;
import fr.bridavo.utils.pdf.PDFMerger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class BAGReportPDFGenerator extends PDFGenerator {

	private static final Logger LOG = Logger.getLogger(BAGReportPDFGenerator.class); 

	/**
	 * Bullet character placed in front of each participant and publication line.
	 */
	private static final String LINE_STARTER = "\u2022";

	public static final int FROM_TEMPLATE 	= 0;
	public static final int FROM_SCRATCH 	= 1;

	// pdf form filler
	private final PDFFormFiller pdfFormFiller;


	// application properties
	private final MISApplicationProperties props;


	/**
	 * Static, so all instances share it, yet every constructor call reassigns it from the current
	 * properties; it uses the title font name at the text size in normal style.
	 */
	private static com.itextpdf.text.Font FONT_DEFAULT;
	/**
	 * Same font name as FONT_DEFAULT at the title size with style 1 (bold in iText); used for
	 * every section title and label cell.
	 */
	private static com.itextpdf.text.Font FONT_SECTION_TITLE;
	/**
	 * Cell padding for the section tables, read from the properties as an int and stored as a
	 * float.
	 */
	private static float PADDING_DEFAULT;


	/**
	 * Private, so instances come only from getInstance; the properties and fonts are loaded here
	 * before any generation method can run.
	 */
	private BAGReportPDFGenerator() {

		pdfFormFiller = new PDFFormFiller();

		props = MISApplicationProperties.getInstance();

		// The style argument 0 is the normal iText style, and the size comes from a text property
		// parsed to a float.
		FONT_DEFAULT			= FontFactory.getFont(
				props.getTrimmedProperty("bagr.pdf.param.title.font.name"), 
				MISStringUtils.toFloat(props.getTrimmedProperty("bagr.pdf.param.text.font.size")),
				0,
				BaseColor.BLACK);

		FONT_SECTION_TITLE		= FontFactory.getFont(
				props.getTrimmedProperty("bagr.pdf.param.title.font.name"), 
				MISStringUtils.toFloat(props.getTrimmedProperty("bagr.pdf.param.title.font.size")),
				1,
				BaseColor.BLACK);

		// Applied as padding to every section cell built by generate; the header table passes 0
		// instead.
		PADDING_DEFAULT			= MISStringUtils.toInt(props.getTrimmedProperty("bagr.pdf.param.text.padding.default"));
	}

	/**
	 * Returns a new instance on every call, so each caller gets its own PDFFormFiller, while the
	 * static fonts and padding are reloaded each time.
	 */
	public static BAGReportPDFGenerator getInstance() {
		return new BAGReportPDFGenerator();
	}


	/**
	 * Will create the PDF file on disk according to the given parameters.
	 * 
	 * @param report			the report (used to get the proposal primary key and the report type)
	 * @param inputStream		the file content
	 * 
	 * @return String			the file name
	 * 
	 * @throws Exception
	 */
	private String createFileOnDisk(
			final BAGReportVO report,
			final InputStream inputStream) throws Exception {

		// The directory and the file name are joined by plain string concatenation, so the
		// directory property must end with a path separator.
		final String reportFilePath			= props.getTrimmedProperty("bagr.reportfiles.directory");
		// The name pattern is filled with the proposal primary key and the upper-cased type, e.g.
		// proposal 1234 of type "ftyr" gives the arguments "1234" and "FTYR", so one proposal and
		// type always map to the same file name.
		final String reportFileName			= props.getFormattedProperty("bagr.reportfile.name", new String[]{
				MISNumberUtils.toString(report.getProposalPk()),
				report.getType().toUpperCase() });

		// Each write path sets this flag, and it is checked once below, so every kind of failure
		// ends in the same exception.
		boolean isPDFOK						= false;

		/* ***********************************************************************************************
		 * Creating the applicant report pdf
		 * ***********************************************************************************************/
		if(report.getType().equals("pr"))
			isPDFOK							= MISFileUtils.addFileInDir(inputStream, reportFilePath + reportFileName);
		else {

			// retrieve highlights files
			final String[] highlightFiles	= getHighlightFiles(report, true);
			// For any type other than "pr", the highlight files, with the upload directory
			// prepended, are merged with the report into one PDF; with no highlights the report is
			// written alone, as for "pr".
			if(!MISArrayUtils.isNullOrEmpty(highlightFiles)) {


				if(LOG.isDebugEnabled())
					LOG.debug("FTYR: merging " + highlightFiles.length + " file" + (highlightFiles.length == 1 ? "" : "s") +" to report, creating file '" + reportFileName + "' in directory '" + reportFilePath + "' ...");

				final File result				= new File(reportFilePath + reportFileName);
				PDFMerger.getInstance().toFile(inputStream, highlightFiles, result);
				// After a merge, success is judged only by whether the result file exists.
				isPDFOK						= result.exists();

			} else {

				if(LOG.isDebugEnabled())
					LOG.debug("FTYR: no file to merge to report, creating file '" + reportFileName + "' in directory '" + reportFilePath + "' ...");

				isPDFOK						= MISFileUtils.addFileInDir(inputStream, reportFilePath + reportFileName);
			}
		}

		// A failed write becomes an exception here, so setPdf below records a name only after the
		// file has been created.
		if(!isPDFOK)
			throw new Exception("The report file '" + reportFileName + "' cannot be created in directory '" + reportFilePath + "'");

		// set pdf attr
		report.setPdf(reportFileName);


		return reportFileName;
	}

	/**
	 * Will generate a Progress or FTYR pdf report according to given report data and some layout parameters.<br>
	 * BAGReportVO properties are used to fill the form.<br>
	 * NOTE: <br>
	 * - the report file id is not set<br>
	 * - no file is copied into a server temp directory<br><br>
	 * 
	 * @param reportData		a BAGReportVO object
	 * 
	 * @return String			the generated pdf report file name on disk
	 * 
	 * @throws Exception		the pdf file cannot be generated : simple message
	 * 		
	 */
	public String generateFromTemplate(final BAGReportVO reportData) throws Exception {

		// A missing report is rejected through assertParam before any template lookup or copy.
		MISCheckUtils.assertParam(reportData, "reportData");

		// All later reads, and the setPdf done in createFileOnDisk, apply to the object returned
		// by newBeanInstance rather than to the reportData reference.
		final BAGReportVO report					= (BAGReportVO)MISBeanUtils.newBeanInstance(reportData);
		// The filled form is collected in memory and handed to createFileOnDisk as a byte stream
		// only after render.
		final ByteArrayOutputStream outputStream	= new ByteArrayOutputStream();



		//
		// check the report type
		//
		if(MISStringUtils.isNull(report.getType()) || report.getType().equals("unknown"))
			throw new Exception("Unknown type of report!");

		//
		// get the path to pdf form (pr vs ftyr)
		//
		final String basePathToPDFForm		= Constants.EAR_RESOURCES_PATH;
		// The template path is this resources base from Constants followed by a type-specific
		// suffix, and both parts must be set.
		if(MISStringUtils.isNull(basePathToPDFForm))
			throw new Exception(props.getTrimmedProperty("errors.pdf.template"));

		String trailPathToPDFForm			= "";
		// Only "pr" and "ftyr" select a template suffix; any other non-null type leaves it empty
		// and is rejected by the length check below.
		if(report.getType().equals("pr")) {

			trailPathToPDFForm				= props.getTrimmedProperty("bagr.path.pdf.progress.report");
		}
		else if(report.getType().equals("ftyr")) {

			trailPathToPDFForm				= props.getTrimmedProperty("bagr.path.pdf.ftyr.report");
		}

		// The same configured error message is used here as for a missing base path.
		if(trailPathToPDFForm.length() == 0)
			throw new Exception(props.getTrimmedProperty("errors.pdf.template"));


		//
		// initialize
		//
		pdfFormFiller.init(basePathToPDFForm + trailPathToPDFForm, outputStream);


		//
		// fill fields
		//
		final ProposalSubmissionVO proposalSbmVO		= report.getProposalSubmissionVO();
		// Maps form field names, each read from a property, to text values; counts go through
		// toStringOrEmpty, so a null count leaves its field empty.
		final Map fieldNamesAndValues					= new HashMap();

		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.bagresp"), report.getMainProposer());
		// This field is always filled with an empty string.
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.lrevdate"), "");


		// Shift and visit counts fill their own fields in the same way, whatever the report type.
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.shiftsalloc"), MISNumberUtils.toStringOrEmpty(report.getShiftsAllocated()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.shiftssched"), MISNumberUtils.toStringOrEmpty(report.getShiftsScheduled()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.shiftsused"), MISNumberUtils.toStringOrEmpty(report.getShiftsUsed()));

		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.shiftscbu"), MISNumberUtils.toStringOrEmpty(report.getShiftsCancelledByUser()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.shiftscbe"), MISNumberUtils.toStringOrEmpty(report.getShiftsCancelledByESRF()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.visitsnum"), MISNumberUtils.toStringOrEmpty(report.getNumberOfVisits()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.visitorsnum"), MISNumberUtils.toStringOrEmpty(report.getNumberOfVisitors()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.shiftscomment"), report.getShiftsComment());

		// The PI list (pisOnly true) and at most five publications fill these fields for both
		// types; for "ftyr" the complete lists go into separate fields below.
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.pislist"), getParticipantsAsString(report, true));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.imppubs"), getPublicationsAsString(report, 5));

		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.pdbnum"), MISNumberUtils.toStringOrEmpty(report.getPdbSubmissions()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.pubnum"), MISNumberUtils.toStringOrEmpty(report.getPublicationSubmissions()));
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.summary"), report.getReportSummary());
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.blperf"), report.getBeamlinePerformance());

		// The field set depends on the type: "ftyr" adds the global summary, all publications and
		// all participants, while the only other type that reaches this point, "pr", adds the
		// beamtime request justification.
		if(report.getType().equals("ftyr")) {

			fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.globsummary"), report.getGlobalSummary());

			fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.pubslist"), getPublicationsAsString(report, -1));
			fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.participantslist"), getParticipantsAsString(report, false));
		}
		else {

			fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.btreqjustif"), report.getBtRequestJustification());
		}

		// Stays empty when there is no proposal submission; in that case the expref field is not
		// set and the footer gets an empty reference.
		String proposalRef					= "";
		if(proposalSbmVO != null) {

			// Falls back to the submission primary key when the report has no reference, e.g. pk
			// 42 with no reference gives "42".
			proposalRef						= MISStringUtils.isNull(report.getProposalReference()) ? Long.toString(proposalSbmVO.getPk()) : report.getProposalReference();
			if(MISStringUtils.isNull(proposalRef)) // fall back to a random reference
				proposalRef					= MISStringUtils.randomStr(10);

			fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.expref"), proposalRef +
					(MISStringUtils.isNull(report.getContProposalFinalRef()) ? "" : " (continuation of " + report.getContProposalFinalRef() + ")"));
		}
		// Footer arguments in pattern order: status ("Final" when submitted, else "Open"), the
		// reference, an optional continuation suffix, and the main proposer.
		String[] args = {

				MISBooleanUtils.booleanVal(report.getIsSubmitted()) ? "Final" : "Open",
						proposalRef,
						MISStringUtils.isNull(report.getContProposalFinalRef()) ? "" : " (continuation of " + report.getContProposalFinalRef() + ")",
								report.getMainProposer()
		};
		fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.footer"), props.getFormattedProperty("bagr.pdf.text.footer", args));

		// highlights
		if(report.getType().equals("ftyr")) {

			// Highlight files are listed by their plain names, without the upload directory.
			fieldNamesAndValues.put(props.getTrimmedProperty("bagr.pdf.field.uploadedfiles"), getHighlightFilesAsString(report));
		}

		// init received the template path and outputStream earlier; the fields are set first and
		// render is called after them, and only then is outputStream read for storage.
		pdfFormFiller.setFields(fieldNamesAndValues);

		// render
		pdfFormFiller.render();

		// storing on disk
		return createFileOnDisk(report, new ByteArrayInputStream(outputStream.toByteArray()));
	}

	/**
	 * Will generate a pdf report according to given report data.<br>
	 * BAGReportVO properties are used to fill the document.<br>
	 * NOTE :<br>
	 * - the report file id is not set<br>
	 * - no file is copied into a server temp directory<br><br>
	 * 
	 * @param report			a BAGReportVO object
	 * 
	 * @return String 			the generated pdf report file name on disk
	 * 
	 * @throws Exception		the pdf file cannot be generated
	 */
	public String generate(final BAGReportVO report) throws Exception {

		//
		// Init document
		//
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The orientation is an int property and the margins are a comma-separated property turned
		// into an int array, both passed to the inherited openDocument.
		openDocument(
				outputStream, 
				MISStringUtils.toInt(props.getTrimmedProperty("bagr.pdf.param.page.orientation")), 
				MISNumberUtils.toIntArray(props.getPropertyArray("bagr.pdf.param.doc.margins", ",")));

		// generate works directly on the caller's report, so the setPdf applied in
		// createFileOnDisk lands on that object.
		initDocument();

		//
		// footer
		//
		if(MISStringUtils.toBoolean(props.getTrimmedProperty("bagr.pdf.param.footer")))
			setFooter(props.getFormattedProperty("bagr.pdf.text.footer", 
					new String[]{ MISBooleanUtils.booleanVal(report.getIsSubmitted()) ? "FINAL" : "OPEN", report.getProposalReference(),
							MISStringUtils.isNull(report.getContProposalFinalRef()) ? "" : " (continuation of " + report.getContProposalFinalRef() + ")",
							report.getMainProposer()}), 
					MISStringUtils.toBoolean(props.getTrimmedProperty("bagr.pdf.param.footer.pages.nb")),
					props.getTrimmedProperty("bagr.pdf.param.footer.font.name"),
					MISStringUtils.toInt(props.getTrimmedProperty("bagr.pdf.param.footer.font.size")));

		//
		// add header
		//
		addHeader(report);

		//
		// add components of the report
		//
		addShiftsUsage(report);
		// The PI list and the five-publication list come before the summary for both types.
		addParticipants(report, true);
		addPDBPubSubmissions(report);
		addPublicationReferences(report, false);
		addProjectResultSummary(report);
		// Sections follow a fixed order: "pr" inserts the justification, and "ftyr" adds the
		// global summary, the complete publication list and all participants; any other non-null
		// type gets only the common sections.
		if(report.getType().equals("pr"))
			addBeamtimeRequestJustification(report);
		else if(report.getType().equals("ftyr")) {

			addGlobalSummary(report);
			addPublicationReferences(report, true);
			addParticipants(report, false);
		}
		// Beamline performance is always the last section, and the document is closed before
		// outputStream is read, so createFileOnDisk receives the finished output.
		addBeamlinePerformance(report);

		// close document
		closeDocument();


		// storing on disk
		return createFileOnDisk(report, new ByteArrayInputStream(outputStream.toByteArray()));
	}

	//////////////////////////////////////////////
	// Body of the report
	//////////////////////////////////////////////

	private void addHeader(final BAGReportVO report) {

		// Any exception in this section is logged as a warning and the header is skipped, while
		// generation carries on with the next section.
		try {

			int hAlign							= Element.ALIGN_LEFT;
			int vAlign							= Element.ALIGN_MIDDLE;
			int colSpan							= 0;
			float greyFill						= -1f;
			boolean isCellBorder				= false;
			float padding						= 0f;




			////////////////////////////////////////////////
			// add top table (title + esrf logo)
			////////////////////////////////////////////////
			PdfPTable tableTitle				= table(2, new int[]{ 92, 8 });

			// The title pattern receives "PROGRESS" for "pr", "FULL 2-YEAR" for "ftyr" and an
			// empty string otherwise, and is shown in the bold blue header font.
			Phrase esrfHeader					= new Phrase();
			esrfHeader.add(new Phrase(
					props.getFormattedProperty("bagr.pdf.bag.report.title", report.getType().equals("pr") ? "PROGRESS" : (report.getType().equals("ftyr") ? "FULL 2-YEAR":"")),
					FontFactory.getFont(props.getTrimmedProperty("bagr.pdf.param.header.font.name"), 
							MISStringUtils.toFloat(props.getTrimmedProperty("bagr.pdf.param.header.font.size")), 
							com.itextpdf.text.Font.BOLD, BaseColor.BLUE)));

			PdfPCell newCell					= cell(esrfHeader, isCellBorder); // no border
			tableTitle.addCell(newCell);


			// create ESRF logo
			Image img							= image(props.getTrimmedProperty("bagr.pdf.esrf.logo"), 0, 1);
			// A second cell is added even when the logo cannot be loaded, so the two-column row is
			// always complete.
			if(img != null)
				newCell							= cell(img, PDFGenerator.FONT_NORMAL, 1, vAlign, -1, isCellBorder);
			else
				newCell							= cell(new Phrase(""), isCellBorder); // no border
			tableTitle.addCell(newCell);

			addTable(tableTitle, true);

			addEmptyLine();


			///////////////////////////////////////////
			// add info of the report header
			///////////////////////////////////////////
			ProposalSubmissionVO proposalSbmVO	= report.getProposalSubmissionVO();
			// The displayed reference is the report reference, else the submission pk, else empty,
			// followed by the continuation suffix when a continued proposal reference is set.
			String propPkStr			= proposalSbmVO == null ? "" : Long.toString(proposalSbmVO.getPk());
			String propRef				= (MISStringUtils.isNull(report.getProposalReference()) ? propPkStr : report.getProposalReference()) + 
					(MISStringUtils.isNull(report.getContProposalFinalRef()) ? "" : " (continuation of " + report.getContProposalFinalRef() + ")");

			// Two-column label/value table with relative widths 25 and 75, no borders and padding
			// 0.
			PdfPTable tableHeader		= table(2, new int[]{ 25, 75 });
			tableHeader.addCell(cell(props.getTrimmedProperty("bagr.pdf.mp.title"), FONT_SECTION_TITLE, hAlign, vAlign, colSpan, greyFill, isCellBorder, padding));
			tableHeader.addCell(cell(report.getMainProposer(), FONT_DEFAULT, hAlign, vAlign, colSpan, greyFill, isCellBorder, padding));

			tableHeader.addCell(cell(props.getTrimmedProperty("bagr.pdf.pref.title"), FONT_SECTION_TITLE, hAlign, vAlign, colSpan, greyFill, isCellBorder, padding));
			tableHeader.addCell(cell(propRef, FONT_DEFAULT, hAlign, vAlign, colSpan, greyFill, isCellBorder, padding));

			addTable(tableHeader, true);

			// Five empty lines separate the header from the first section.
			addEmptyLines(5);

		} catch(Exception e) {

			LOG.warn("addHeader: " + e.getMessage());
		}
	}

	private void addShiftsUsage(final BAGReportVO report) {

		try {

			// alignment
			int hAlignSubTitle				= Element.ALIGN_RIGHT;
			int hAlignValue					= Element.ALIGN_CENTER;
			int vAlign						= Element.ALIGN_MIDDLE;
			int colSpan						= 0;
			// Six columns hold three label/value pairs per row; with widths 20,7,25,7,34,7 the
			// labels get wide cells and the values narrow ones.
			int nbCols						= 6;
			float greyFill					= -1f;
			boolean isBorder				= true;


			PdfPTable pdfTtable_1			= table(nbCols, new int[]{ 20, 7, 25, 7, 34, 7 });

			////////////////////////////////////////////////
			// add title
			////////////////////////////////////////////////
			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.shiftsusage.title"), FONT_SECTION_TITLE, Element.ALIGN_LEFT, vAlign, nbCols, greyFill, false, PADDING_DEFAULT));


			////////////////////////////////////////////////
			// add statistic lines
			////////////////////////////////////////////////
			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.shts.alloc.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			// A null count is shown as an empty cell.
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getShiftsAllocated()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			// Cells fill the table row by row, so this order puts allocated, cancelled by user and
			// visits on the first row, scheduled, cancelled by ESRF and visitors on the second,
			// and used on the third.
			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.shts.cbu.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getShiftsCancelledByUser()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.nb.visits.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getNumberOfVisits()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.shts.sched.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getShiftsScheduled()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.shts.cbe.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getShiftsCancelledByESRF()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.nb.visitors.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getNumberOfVisitors()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			pdfTtable_1.addCell(cell(props.getTrimmedProperty("bagr.pdf.shts.used.title"), FONT_SECTION_TITLE, hAlignSubTitle, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));
			pdfTtable_1.addCell(cell(MISNumberUtils.toStringOrEmpty(report.getShiftsUsed()), FONT_DEFAULT, hAlignValue, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			// Completes the third row: the used pair takes 2 columns and this empty cell spans
			// nbCols - 2 = 4, for 6 in all.
			pdfTtable_1.addCell(cell("", FONT_DEFAULT, hAlignValue, vAlign, nbCols - 2, greyFill, isBorder, PADDING_DEFAULT));

			addTable(pdfTtable_1, true);


			// The comment goes into its own one-column table: a borderless title cell over a
			// bordered cell holding the text.
			PdfPTable pdfTtable_2				= table(1);
			pdfTtable_2.addCell(cell(props.getTrimmedProperty("bagr.pdf.shts.comment.title"), FONT_SECTION_TITLE, Element.ALIGN_LEFT, vAlign, colSpan, greyFill, false, PADDING_DEFAULT));
			pdfTtable_2.addCell(cell(report.getShiftsComment(), FONT_DEFAULT, Element.ALIGN_LEFT, vAlign, colSpan, greyFill, isBorder, PADDING_DEFAULT));

			addTable(pdfTtable_2, true);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addShiftsUsage: " + e.getMessage());
		}
	}

	private void addParticipants(final BAGReportVO report, boolean pisOnly) {

		try {

			// Single column: a borderless title row, then one bordered cell with the whole
			// participant text built by getParticipantsAsString.
			PdfPTable pdfTtable					= table(1);

			pdfTtable.addCell(cell(props.getTrimmedProperty(pisOnly ? "bagr.pdf.pi.title" : "bagr.pdf.allparts.title"), 
					FONT_SECTION_TITLE, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			// Declares the title as a header row, so iText repeats it when the table continues
			// onto the next page.
			pdfTtable.setHeaderRows(1);
			pdfTtable.addCell(cell(getParticipantsAsString(report, pisOnly), 
					FONT_DEFAULT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, false);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addParticipants: " + e.getMessage());
		}
	}

	private void addPDBPubSubmissions(final BAGReportVO report) {

		try {

			int nbCols						= 2;
			PdfPTable pdfTtable				= table(nbCols, new int[]{ 50, 50 });

			// The title spans both columns; below it come two bordered column headers, then the
			// two counts in the same order.
			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.pdb.pub.sbms.title"), 
					FONT_SECTION_TITLE, 
					Element.ALIGN_LEFT, 
					Element.ALIGN_MIDDLE, 
					nbCols, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.pdb.sbms.title"), 
					FONT_SECTION_TITLE, 
					Element.ALIGN_CENTER, 
					Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));
			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.pub.sbms.title"), 
					FONT_SECTION_TITLE, 
					Element.ALIGN_CENTER, 
					Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));
			// The counts are converted with toString, so they must be non-null; otherwise the
			// exception is caught and logged, and the whole section is left out.
			pdfTtable.addCell(cell(report.getPdbSubmissions().toString(), 
					FONT_DEFAULT, 
					Element.ALIGN_CENTER, 
					Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));
			pdfTtable.addCell(cell(report.getPublicationSubmissions().toString(), 
					FONT_DEFAULT, 
					Element.ALIGN_CENTER, 
					Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, true);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addParticipants: " + e.getMessage());
		}
	}

	private void addProjectResultSummary(final BAGReportVO report) {

		try {

			PdfPTable pdfTtable				= table(1);

			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.project.summary.title"), 
					FONT_SECTION_TITLE, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			// Same title-plus-text layout as the participants section, with the report summary as
			// the text.
			pdfTtable.setHeaderRows(1);
			pdfTtable.addCell(cell(report.getReportSummary(), 
					FONT_DEFAULT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, false);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addProjectResultSummary: " + e.getMessage());
		}
	}

	/**
	 * Called by generate only for "ftyr" reports; shows the global summary under its own title.
	 */
	private void addGlobalSummary(final BAGReportVO report) {

		try {

			PdfPTable pdfTtable				= table(1);

			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.global.summary.title"), 
					FONT_SECTION_TITLE, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			pdfTtable.setHeaderRows(1);
			pdfTtable.addCell(cell(report.getGlobalSummary(), 
					FONT_DEFAULT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, false);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addProjectResultSummary: " + e.getMessage());
		}
	}

	/**
	 * Called by generate only for "pr" reports.
	 */
	private void addBeamtimeRequestJustification(final BAGReportVO report) {

		try {

			PdfPTable pdfTtable				= table(1);

			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.beamtime.req.justif.title"), 
					FONT_SECTION_TITLE, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			pdfTtable.setHeaderRows(1);
			pdfTtable.addCell(cell(report.getBtRequestJustification(), 
					FONT_DEFAULT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, false);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addBeamtimeRequestJustification: " + e.getMessage());
		}
	}

	/**
	 * Last section of the document; unlike the others, it adds no empty line after its table.
	 */
	private void addBeamlinePerformance(final BAGReportVO report) {

		try {

			PdfPTable pdfTtable				= table(1);

			pdfTtable.addCell(cell(props.getTrimmedProperty("bagr.pdf.beamline.perf.title"), 
					FONT_SECTION_TITLE, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			pdfTtable.setHeaderRows(1);
			pdfTtable.addCell(cell(report.getBeamlinePerformance(), 
					FONT_DEFAULT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, false);

		} catch(Exception e) {

			LOG.warn("addBeamlinePerformance: " + e.getMessage());
		}
	}

	private void addPublicationReferences(final BAGReportVO report, boolean showAll) {

		try {

			PdfPTable pdfTtable				= table(1);

			// showAll switches both the title key and the limit passed on: -1 for every
			// publication, or 5 for the first five.
			pdfTtable.addCell(cell(props.getTrimmedProperty(showAll ? "bagr.pdf.allpubs.title" : "bagr.pdf.fiveimppubs.title"), 
					FONT_SECTION_TITLE, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					false, 
					PADDING_DEFAULT));
			pdfTtable.setHeaderRows(1);
			pdfTtable.addCell(cell(getPublicationsAsString(report, showAll ? -1 : 5), 
					FONT_DEFAULT, 
					com.itextpdf.text.Element.ALIGN_LEFT, 
					com.itextpdf.text.Element.ALIGN_MIDDLE, 
					0, 
					-1l, 
					true, 
					PADDING_DEFAULT));

			addTable(pdfTtable, false);

			addEmptyLine();

		} catch(Exception e) {

			LOG.warn("addPublicationReferences: " + e.getMessage());
		}
	}

	/**
	 * Returns the merged file name on success. An empty input, a missing directory property or a
	 * failed merge returns a message starting with "#" instead of throwing, so callers must test
	 * for that prefix.
	 */
	public String createExtractionCommonFile(BAGReportVO[] bagrvos) throws Exception {

		if(MISArrayUtils.isNullOrEmpty(bagrvos))
			return "#" + props.getFormattedProperty("errors.empty.list", "PDF files");


		String[] listOfFiles			= null;


		// check if the path is properly set
		final String reportFilePath			= props.getTrimmedProperty("bagr.reportfiles.directory");
		if(MISStringUtils.isNull(reportFilePath))
			return "#" + props.getTrimmedProperty("errors.pdf.reports.path");


		// fill the array of files
		for(int i = 0; i < bagrvos.length; i++) {

			// Null reports are skipped, and each non-null one adds the directory plus its stored
			// pdf name, growing the array one slot at a time; e.g. three non-null reports out of
			// five give a 3-element list.
			if(bagrvos[i] != null) {

				if(listOfFiles == null)
					listOfFiles		= new String[1];
				else
					listOfFiles		= (String[])MISArrayUtils.expandArray(listOfFiles, 1);

				listOfFiles[listOfFiles.length - 1]	= reportFilePath + bagrvos[i].getPdf();
			}
		}

		// check files
		if(MISArrayUtils.isNullOrEmpty(listOfFiles))
			return "#" + props.getFormattedProperty("errors.empty.list", "PDF files");



		//
		// build up the resultant file
		//
		final String resultFileName			= props.getFormattedProperty("bagr.report.extract.file.name", MISStringUtils.randomStr(10));
		// The result name comes from a pattern filled with a 10-character random string, so each
		// call normally writes a new file into the report directory.
		final File result					= new File(reportFilePath + resultFileName);
		try {

			PDFMerger.getInstance().toFile(listOfFiles, result);
		} catch(Exception e) {

			// The message gets the file count and a plural suffix, e.g. 3 files give the arguments
			// "3" and "s", and 1 file gives "1" and "".
			return "#" + props.getFormattedProperty("errors.pdf.files.merge", new String[]{ Integer.toString(listOfFiles.length), listOfFiles.length == 1 ? "" : "s"});
		}


		return resultFileName;
	}

	////////////////////////////////
	// utils
	////////////////////////////////

	/**
	 * 
	 * @param report
	 * @param withPath		if true, the upload directory is prepended to each file name
	 * 
	 * @return
	 */
	private final String[] getHighlightFiles(final BAGReportVO report, boolean withPath) {

		// A copy of the array returned by the report is changed, so the report keeps the plain
		// names.
		final String[] highlights		= report.getHighlightReportsOnDisk() == null ? null : (String[])report.getHighlightReportsOnDisk().clone();

		// A null array from the report returns null, which callers treat as no highlight files.
		if(MISArrayUtils.isNull(highlights))
			return null;


		try {

			for(int i = 0; i < highlights.length; i++) {

				// Null or empty entries are left as they are; any other entry gets the upload
				// directory in front when withPath is true.
				if(!MISStringUtils.isNull(highlights[i]))
					highlights[i]			= (withPath ? props.getTrimmedProperty("bagr.fileupload.directory") : "") + highlights[i];
			}


			return highlights;
		} catch(Exception e) {

			// On error the caller receives null, the same result as having no highlights.
			LOG.error("getHighlightFiles", e);

			return null;
		}
	}

	/**
	 * 
	 * @param report
	 * 
	 * @return
	 */
	private final String getHighlightFilesAsString(final BAGReportVO report) {

		// Plain names are used here, without the upload directory.
		final String[] highlights		= getHighlightFiles(report, false);

		if(MISArrayUtils.isNull(highlights))
			return "";


		StringBuffer out				= new StringBuffer("");



		try {

			for(int i = 0; i < highlights.length; i++) {

				if(highlights[i] != null) {

					// Each entry is written as ". " plus its name, with CRLF between entries; null
					// entries are skipped.
					out.append(". " + highlights[i]);


					if(i < highlights.length - 1)
						out.append("\r\n");
				}
			}


			return out.toString();
		} catch(Exception e) {

			LOG.error("getHighlightFilesAsString", e);

			// On failure, the text built so far is returned with an "#Error#:" line appended, so
			// the error shows in the filled field.
			return out.toString() + "\r\n" + "#Error#: " + e.getMessage();
		}
	}

	/**
	 * 
	 * @param report
	 * @param max			-1 for all
	 * @return
	 */
	private final String getPublicationsAsString(final BAGReportVO report, int max) {

		// A null publication array gives an empty string.
		final PublicationVO[] pubs			= report.getPublications();

		if(MISArrayUtils.isNull(pubs))
			return "";


		StringBuffer out					= new StringBuffer("");



		try {

			// A max of 0 or less means every entry; otherwise the loop stops at the smaller of max
			// and the array length, e.g. max 5 prints all 3 of 3 publications but only the first 5
			// of 8.
			for(int i = 0; i < (max <= 0 ? pubs.length : (pubs.length < max ? pubs.length : max)); i++) {

				if(pubs[i] != null) {

					out.append(LINE_STARTER + " " + pubs[i].getDescription() + " ");

					// data esrf only field
					Boolean isDataESRFOnly	= pubs[i].getDataESRFOnly();
					// The data flag adds "(1)" when true, "(2)" when false and nothing when null.
					if(isDataESRFOnly != null)
						if(isDataESRFOnly)
							out.append("(1)");
						else
							out.append("(2)");

					// Entries are separated by a blank line (two CRLF).
					if(i < pubs.length - 1)
						out.append("\r\n\r\n");
				}
			}
		} catch(Exception e) {

			// Errors are reported inline, as in getHighlightFilesAsString, so the partial list
			// still appears.
			return out.toString() + "\r\n" + "#Error#: " + e.getMessage();
		}


		return out.toString();
	}

	/**
	 * 
	 * @param report
	 * @param pisOnly		if true, only the PIs are listed, otherwise the PIs are placed first, the others second
	 * 
	 * @return
	 */
	private final String getParticipantsAsString(BAGReportVO report, boolean pisOnly) {

		final BAGReportParticipantVO[] participants			= report.getParticipants();

		if(MISArrayUtils.isNull(participants))
			return "";


		StringBuffer out						= new StringBuffer("");
		String jobPosition						= "";
		String rowMain							= "";

		try {

			// splitParticipants returns null only for null or empty input; if the split fails, it
			// returns the whole array as [0], and every participant is then listed in the first
			// loop.
			BAGReportParticipantVO[][] splitParticipants	= splitParticipants(participants);
			if(splitParticipants == null)
				return "";


			BAGReportParticipantVO[] partsPI				= null;
			if(splitParticipants.length > 0 && !MISArrayUtils.isNull(splitParticipants[0]))
				partsPI						= splitParticipants[0];
			BAGReportParticipantVO[] partsNotPI				= null;
			if(splitParticipants.length > 1 && !MISArrayUtils.isNull(splitParticipants[1]))
				partsNotPI						= splitParticipants[1];

			final int nbOfPIs							= MISArrayUtils.getSize(partsPI);



			// list of PIs
			String piStatusInBAG								= "";
			for(int i = 0; i < nbOfPIs; i++) {
				if(partsPI[i] != null) {
					jobPosition				= MISStringUtils.nvl(partsPI[i].getJobPosition());
					rowMain					= MISStringUtils.nvl(getParticipantRow(partsPI[i]));
					if(rowMain.length() > 0) {
						piStatusInBAG		= MISStringUtils.nvl(partsPI[i].getPIStatus());
						// With pisOnly, the participant's PI status is shown in parentheses when
						// set. Otherwise job position "P" adds " (PI)", any other non-empty
						// position except "U" is shown as it is (e.g. "S" gives " (S)"), and "U"
						// or an empty position adds nothing.
						out.append(rowMain + (
								pisOnly ?
										(MISStringUtils.isNull(piStatusInBAG) ? "" : " (" + piStatusInBAG + ")")
										:
											(jobPosition.equals("P") ?
													" (PI)" :
														(
																jobPosition.length() > 0 && !jobPosition.equals("U") ? 
																		" (" + jobPosition + ")"
																		: 
																			""))));
						// A blank line separates entries; a row that comes out empty is skipped
						// together with its separator.
						if(i < partsPI.length - 1)
							out.append("\r\n\r\n");
					}
				}
			}

			// In the full list the other participants follow the PIs, separated by a blank line
			// when there is at least one PI.
			if(!pisOnly) {

				// empty row
				if(nbOfPIs > 0)
					out.append("\r\n\r\n");

				// list of others
				for(int i = 0; i < MISArrayUtils.getSize(partsNotPI); i++) {
					if(partsNotPI[i] != null) {

						jobPosition				= MISStringUtils.nvl(partsNotPI[i].getJobPosition());
						rowMain					= MISStringUtils.nvl(getParticipantRow(partsNotPI[i]));

						if(rowMain.length() > 0) {
							// Same suffix rules as for PIs in the full list.
							out.append(rowMain + (
									jobPosition.equals("P") ?
											" (PI)" :
												(
														jobPosition.length() > 0 && !jobPosition.equals("U") ? 
																" (" + jobPosition + ")"
																: 
																	""))
									);

							if(i < partsNotPI.length - 1)
								out.append("\r\n\r\n");
						}
					}
				}
			}
		} catch(Exception e) {

			return out.toString() + "\r\n" + "#Error#: " + e.getMessage();
		}


		return out.toString();
	}

	/**
	 * 
	 * @param bagrPVO			the participant
	 * @return
	 */
	private final String getParticipantRow(final BAGReportParticipantVO bagrPVO) {

		// Builds "• name, lab": the name is the upper-cased initial of the first name plus ". "
		// and the last name, e.g. first name "ann" and name "Lee" give "A. Lee".
		if(bagrPVO == null)
			return "";

		String labNameAndAddress			= "";
		String personName					= "";

		try {


			//
			// getting the scientist info. (first and last names)
			//
			ScientistVO scVO	= getScientist(bagrPVO);
			if(scVO != null)
				personName						= (MISStringUtils.isNull(scVO.getFirstName()) ? "" : scVO.getFirstName().substring(0, 1).toUpperCase() + ". ") + scVO.getName();

			//
			// getting the lab name and adress
			//
			final LaboratoryVO labVO	= bagrPVO.getLabVO();
			// The lab text comes from the participant's own lab first, then from the scientist's
			// lab; a scientist with no lab gets an "UNKNOWN LABORATORY" marker that includes the
			// person's name.
			if(labVO != null)
				labNameAndAddress				= labVO.getNameAndAddress();
			else {

				if(scVO != null) {

					LaboratoryVO labVO2	= scVO.getLaboratoryVO();
					if(labVO2 == null)
						labNameAndAddress			= "# UNKNOWN LABORATORY FOR USER " + personName + " #";
					else
						labNameAndAddress			= labVO2.getNameAndAddress();
				}
			}



			// Four cases: both parts empty gives an empty row, which the caller skips; only one
			// part gives the bullet and that part; both give bullet, name, comma and lab.
			if(MISStringUtils.isNull(personName) && MISStringUtils.isNull(labNameAndAddress))
				return "";
			else if(!MISStringUtils.isNull(personName) && MISStringUtils.isNull(labNameAndAddress))
				return LINE_STARTER + " " + personName;
			else if(MISStringUtils.isNull(personName) && !MISStringUtils.isNull(labNameAndAddress))
				return LINE_STARTER + " " + labNameAndAddress;
			else
				return LINE_STARTER + " " + personName + ", " + labNameAndAddress;
		} catch(Exception e) {

			LOG.error("getParticipantRow: " + e.getMessage());
			// On error, the parts gathered so far are returned with an "#Error#:" note, so the
			// problem is visible in the document.
			return LINE_STARTER + " " + personName + ", " + labNameAndAddress + " " + "#Error#: " + e.getMessage();
		}
	}

	/**
	 * Will split the given participants in 2 arrays:<br>
	 * 1. those who have the PI role<br>
	 * 2. the others<br><br>
	 * 
	 * If the given array is null or empty, the method returns null.<br>
	 * If no PI has been found, the PI array is empty.<br><br>
	 * 
	 * @param inParticipants	the participants to be sorted
	 * 
	 * @return BAGReportParticipantVO[][]
	 * 		[0] the PIs<br>
	 * 		[1] the others<br><br>
	 * 
	 */
	public BAGReportParticipantVO[][] splitParticipants(final BAGReportParticipantVO[] inParticipants) {

		// An empty input gives null rather than two empty arrays.
		if(MISArrayUtils.isNullOrEmpty(inParticipants))
			return null;


		try {


			final ArrayList pis		= new ArrayList();
			final ArrayList notpis	= new ArrayList();

			for(int i = 0; i < inParticipants.length; i++) {

				// Null entries are dropped, an empty or null job position goes to the others, and
				// only an exact "P" goes to the PIs; each group keeps the input order.
				if(inParticipants[i] != null) {

					if(MISStringUtils.isNull(inParticipants[i].getJobPosition())) {

						notpis.add(inParticipants[i]);
					} else {

						if(inParticipants[i].getJobPosition().equals("P"))
							pis.add(inParticipants[i]);
						else
							notpis.add(inParticipants[i]);
					}
				}
			}


			// The untyped lists are copied into typed arrays, so a group with no members becomes a
			// zero-length array rather than null.
			final int nbOfPIs								= MISArrayUtils.getSize(pis);
			final BAGReportParticipantVO[] participantsPI	= new BAGReportParticipantVO[nbOfPIs];
			for(int i = 0; i < nbOfPIs; i++)
				participantsPI[i]							= (BAGReportParticipantVO)pis.get(i);


			final int nbOfNotPIs							= MISArrayUtils.getSize(notpis);
			final BAGReportParticipantVO[] participantsNotPI= new BAGReportParticipantVO[nbOfNotPIs];

			for(int i = 0; i < nbOfNotPIs; i++)
				participantsNotPI[i]						= (BAGReportParticipantVO)notpis.get(i);


			return new BAGReportParticipantVO[][] { 

					participantsPI, 
					participantsNotPI 
			};
		} catch(Exception e) {

			LOG.error("getPIs", e);

			// On any error the unsplit input is returned as [0] and null as [1].
			return new BAGReportParticipantVO[][] { 

					inParticipants, 
					null 
			};
		}
	}

	/**
	 * Will return the lab name and address.<br>
	 * 
	 * @param addressArray
	 * @return
	 */
	private final String getLabNameAndAddress(final String[] addressArray) {

		// Joins the entries with a leading space each, skipping null or empty ones and leaving out
		// the last two entries, e.g. a 5-entry array uses indices 0 to 2 and gives " a b c".
		if(MISStringUtils.isNull(addressArray))
			return "";

		final StringBuffer labFullNameAndAddress		= new StringBuffer(512);


		try {

			for(int i = 0; i < addressArray.length - 2; i++)
				if(!MISStringUtils.isNull(addressArray[i]))
					labFullNameAndAddress.append(" " + addressArray[i]);
		} catch(Exception e) {

			return "getLabNameAndAddress::Error: " + e.getMessage();
		}


		return labFullNameAndAddress.toString();
	}

	/**
	 * Retrieve the ScientistVO related to the given participant.<br>
	 * May be:<br>
	 * 1. the attached scientistVO<br>
	 * 2. a new instance corresponding to the scientist pk.<br><br>
	 * 
	 * @param bagrPVO		the participant
	 * 
	 * @return ScientistVO
	 */
	private final ScientistVO getScientist(final BAGReportParticipantVO bagrPVO) {

		if(bagrPVO == null)
			return null;

		try {

			/////////////////////////////////////////////////////////////
			// if the participants has his scientist details attached,
			// the retrieved scientist is used
			// otherwise the scientist service is used
			/////////////////////////////////////////////////////////////
			ScientistVO scVO						= bagrPVO.getScientistVO();
			// An attached scientist is returned directly, with no service call.
			if(scVO != null)
				return scVO;


			// Without an attached scientist, the primary key is needed for the lookup; a null key
			// gives null.
			final Long scPk			= bagrPVO.getScientistPk();
			if(scPk == null)
				return null;


			// get a connexion to the scientist bean
			final ScientistService scientistService			= (ScientistService)ServiceLocator.getInstance().getService(ScientistServiceHome.class);

			// The service comes from ServiceLocator through ScientistServiceHome. If none is
			// found, the lookup returns nothing, or an exception occurs, the result is null, and
			// getParticipantRow then shows only the participant's own lab.
			if(scientistService == null)
				return null;

			scVO	= scientistService.findScientistByPk(scPk, true, false);
			if(scVO != null)
				return scVO;


			return null;
		} catch(Exception e) {

			LOG.error("getScientist: " + e.getMessage());

			return null;
		}
	}

}
