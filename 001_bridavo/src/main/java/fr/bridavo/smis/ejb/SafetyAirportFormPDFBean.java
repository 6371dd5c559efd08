package fr.bridavo.smis.ejb;

import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.pdf.PDFGenerator;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * Builds the airport safety form PDF. All texts come from properties whose keys end in the
 * language code, so each text key needs both a .fr and a .en entry.
 */
public class SafetyAirportFormPDFBean extends PDFGenerator {
	
	private static final Logger LOG = Logger.getLogger(SafetyAirportFormPDFBean.class);

	// French - Default language
	public static final String LANGUAGE_FRENCH = "fr";
	
	// English
	public static final String LANGUAGE_ENGLISH = "en";
	
	// Fill with grey 
	private static final float GREY_FILL = 0.8F;

	// Application properties manager
	private MISApplicationProperties props = MISApplicationProperties.getInstance();
	
	/**
	 * Set by generate and read by every add method, so it only holds a meaningful value during a
	 * generate call.
	 */
	private String language;
	
	/**
	 * Static instance method
	 * @return The bean
	 */
	public static SafetyAirportFormPDFBean getInstance(){
		// Each call creates a fresh instance, so concurrent generations never share the language
		// field.
		return new SafetyAirportFormPDFBean();
	}

	/**
	 * Build the page footer
	 * @param experimentSession
	 * @return The footer
	 */
	private String buildFooter(ExpSessionVO experimentSession){
		
		// Any failure, such as a missing session, proposal or property, is logged and gives an
		// empty footer instead of aborting the document.
		try {
			// Build the string output
			StringBuffer outputStr = new StringBuffer(64);
			
			// Retrieve the message and replace params
			String text = props.getProperty("saf.form.footer." + language);
			ProposalVO proposal = experimentSession.getExperimentVO().getProposalVO();
			// The order of these values must match the placeholder order in the footer property.
			// Dates are written day-month-year.
			String[] args = {proposal.getCategoryCode(),
					 proposal.getCategoryCounter().toString(),
					 MISDateUtils.dateToString(experimentSession.getStartDate(), "dd-MM-yyyy"),
					 MISDateUtils.dateToString(experimentSession.getEndDate(), "dd-MM-yyyy"),
					 proposal.getAllMainProposersFull()};
			outputStr.append(MISStringUtils.format(text, args));
			
			return outputStr.toString();
			
		} catch (Exception e) {
			LOG.warn("buildFooter: " + e.getMessage());
			return "";
		}
		
	}
	
	/**
	 * Generate the airport form
	 * @param experimentSession
	 * @param language
	 * @return The PDF in byte array
	 */
	public byte[] generate(ExpSessionVO experimentSession, String language) throws Exception {
		
		// Null or any code other than en or fr falls back to French. Any failure is logged and
		// null is returned instead of thrown, so callers must check for null.
		try {
			// Verify the parameters
			if (MISStringUtils.isNull(language) || (!language.equals(LANGUAGE_FRENCH) && !language.equals(LANGUAGE_ENGLISH))){
				// Set default language
				this.language = LANGUAGE_FRENCH;
			} else {
				this.language = language;
			}
						
			// Create an output stream
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			// Open the document
			openDocument(outputStream, MISNumberUtils.toIntArray(props.getPropertyArray("saf.form.margins", ",")));
			
			// Initialize the document and set the footer
			initDocument();	
			// The language must already be set here because the footer text is looked up by
			// language.
			setFooter(buildFooter(experimentSession));
			
			// Add document title
			addTitle();
			
			// Add document header
			addHeader();
			
			// Add samples explanation
			addSamplesExplanation();
			
			// Add samples table 
			addSamples(experimentSession);

			// Add warning text
			addWarningText();
			
			// Add contacts list
			addContactsList();
			
			// Add signatures box
			addSignaturesBox();
								
			// Close the document
			closeDocument();
			
			// This is the output in byte array
			return outputStream.toByteArray();
		} catch (Exception e) {
			LOG.error("generate: " + e.getMessage());
			return null;
		}

	}

	/**
	 * Add title == header
	 * @throws Exception
	 */
	private void addTitle() throws Exception {
					
		// Create 2 columns table
		PdfPTable tableTitle = new PdfPTable(2);
		tableTitle.setWidthPercentage(100);
		// Relative widths: the title takes 92% of the row and the logo 8%.
		int[] cellWidths = { 92, 8 };
		tableTitle.setWidths(cellWidths);
		
		boolean isCellBorder = false;
		
		// Add title cell
		PdfPCell newCell = cell(ESRFHeaderPhrase(true), isCellBorder);
		tableTitle.addCell(newCell);
		
		// Add esrf logo
		try {
			// A missing or unreadable logo is logged and skipped, and the title is still added.
			Image img = image(props.getTrimmedProperty("saf.images.esrf.logo"), 0, 1);
			newCell = cell(img, FONT_NORMAL, 1, 5, -1, isCellBorder);
			tableTitle.addCell(newCell);
		} catch (Exception e) {
			// No logo present?
			LOG.warn(e.getMessage());
		}
					
		// Add table and an empty line
		addTable(tableTitle, false);
		// After the title table and a blank line, the date is right-aligned. French output puts
		// "le " before the date, and English shows the bare date.
		addEmptyLine();
		
		// Add date at the end of title
		addText(new Paragraph(
				props.getFormattedProperty("saf.form.header.date", ((language.equals(LANGUAGE_FRENCH))?"le ":"") 
						+ MISStringUtils.getCurrentDate()), 
						FONT_NORMAL),
				Element.ALIGN_RIGHT);

		crlf();
		
	}
	
	/**
	 * Add header
	 * @throws Exception
	 */
	private void addHeader() throws Exception {
		
		// Add document title
		addText(props.getProperty("saf.form.header.text.1." + language));
		// The surrounding spaces keep the bold phrase from running into the normal text on either
		// side.
		addText(" " + props.getProperty("saf.form.header.text.2." + language) + " ", FONT_BOLD);
		addText(props.getProperty("saf.form.header.text.3." + language) + " ");
		addText(props.getProperty("saf.form.header.text.4." + language), FONT_BOLD);

	}
	
	/**
	 * Add samples explanation
	 * @throws Exception
	 */
	private void addSamplesExplanation() throws Exception {

		// Print explanation text
		crlf(2);
		addText(props.getProperty("saf.form.samples.explanation." + language));

	}
	
	/**
	 * Add samples table
	 * @param experimentSession
	 * @throws Exception
	 */
	private void addSamples(ExpSessionVO experimentSession) throws Exception {
		
		// Print table caption
		crlf(2);
		addText(props.getProperty("saf.form.samples.caption." + language));
		
		// Create table for samples
		PdfPTable tableSamples = new PdfPTable(3);
		tableSamples.setWidthPercentage(100);
		// Relative widths: the description gets half the row and the other two columns a quarter
		// each.
		int[] cellWidths = { 50, 25, 25 };
		tableSamples.setWidths(cellWidths);
		
		// Add table caption
		tableSamples.addCell(cell(props.getProperty("saf.form.samples.table.caption." + language), FONT_BOLD, 1, 5, 3, GREY_FILL));
		
		// Add table headers
		tableSamples.addCell(cell(props.getProperty("saf.form.samples.table.header.column.1." + language), FONT_BOLD, 1, 5, -1, GREY_FILL));
		tableSamples.addCell(cell(props.getProperty("saf.form.samples.table.header.column.2." + language), FONT_BOLD, 1, 5, -1, GREY_FILL));
		// The caption row and these column headers form the two header rows marked next. They
		// repeat when the table breaks across pages.
		tableSamples.addCell(cell(props.getProperty("saf.form.samples.table.header.column.3." + language), FONT_BOLD, 1, 5, -1, GREY_FILL));
		
		// Mark header rows
		tableSamples.setHeaderRows(2);
		
		// Add all the samples
		SampleSheetVO[] samples = experimentSession.getSamplesheets();
		// A null or empty sample list still renders one row of three empty cells, so the table
		// keeps a body under its headers.
		if (samples != null && samples.length > 0) {
			for (int i = 0; i < samples.length; i++) {
				
				// Add sample cells
				tableSamples.addCell(cell(samples[i].getDescription(), FONT_NORMAL, 0, 5, -1, -1));
				tableSamples.addCell(cell(samples[i].getSourceOrganism(), FONT_NORMAL, 0, 5, -1, -1));
				// The class is appended only when both host and class are present. For example,
				// host "E. coli" with class 1 gives "E. coli (Class 1)".
				String expressionHost = MISStringUtils.nvl(samples[i].getExpressionHost());
				if (expressionHost.length() > 0){
					String expressionHostCOR = MISNumberUtils.toStringOrEmpty(samples[i].getExpressionHostCOR());
					expressionHost += (expressionHostCOR.length() > 0) ? " (Class " + expressionHostCOR + ")" : "";
				}
				tableSamples.addCell(cell(expressionHost, FONT_NORMAL, 0, 5, -1, -1));
			}
		} else {
			// Add empty cells
			tableSamples.addCell(emptyCell());
			tableSamples.addCell(emptyCell());
			tableSamples.addCell(emptyCell());
		}

		// Add table to document
		addTable(tableSamples, false);		

	}

	/**
	 * Write safety warning text
	 * @throws Exception
	 */
	private void addWarningText() throws Exception {

		// Add text
		crlf();
		addText(new Paragraph(props.getProperty("saf.form.warning.title." + language), FONT_BOLD_UNDERLINED), Element.ALIGN_LEFT);
		addText(new Paragraph(props.getProperty("saf.form.warning.text." + language), FONT_NORMAL));

	}

	/**
	 * Add contacts list
	 * @throws Exception
	 */
	private void addContactsList() throws Exception {

		// Write contact list
		crlf();
		addText(new Paragraph(props.getProperty("saf.form.contact.names.header." + language), FONT_BOLD_UNDERLINED), Element.ALIGN_LEFT);
		addText(new Paragraph(props.getProperty("saf.form.contact.names.list." + language), FONT_NORMAL), Element.ALIGN_LEFT);
		
	}
		
	/**
	 * Build signatures box
	 * @throws Exception
	 */
	private void addSignaturesBox() throws Exception {
		
		// Add text before boxes
		crlf();
		addText(props.getProperty("saf.form.bottom.phrase." + language));
		
		// Create 2 columns table
		PdfPTable tableSignature = new PdfPTable(2);
		tableSignature.setWidthPercentage(100);
		
		// Add table caption
		String signaturesBoxCaption = props.getProperty("saf.form.signatures.box.caption");
		// This caption key has no language suffix, so the same text serves both languages. It is
		// also reused as the label of each signature line below.
		tableSignature.addCell(cell(signaturesBoxCaption, FONT_BOLD, 1, 5, 2, GREY_FILL));
		tableSignature.addCell(cell(props.getProperty("saf.form.signatures.box.safety.group." + language), FONT_BOLD, 1, 5, -1, GREY_FILL));
		tableSignature.addCell(cell(props.getProperty("saf.form.signatures.box.user.name." + language), FONT_BOLD, 1, 5, -1, GREY_FILL));
		
		// Mark header rows
		tableSignature.setHeaderRows(2);
		
		// Add first column
		String nameCaption = props.getProperty("saf.form.signatures.box.user.name.caption." + language);
		PdfPTable nestedTable1 = new PdfPTable(1);
		// The safety officer name comes from a property without a language suffix.
		nestedTable1.addCell(cell(nameCaption + ": " + props.getProperty("saf.form.signatures.box.safety.officer") + antN(2), FONT_NORMAL, 0, 4, -1, -1));
		nestedTable1.addCell(cell(props.getProperty("saf.form.signatures.box.comment.caption." + language) + ":" + antN(11) + antR(1), FONT_NORMAL, 0, 4, -1, -1));
		nestedTable1.addCell(cell(signaturesBoxCaption + ":" + antN(5), FONT_NORMAL, 0, 4, -1, -1));
		// Each column is a one-column nested table, so its lines stack inside a single cell of the
		// outer table.
		tableSignature.addCell(nestedTable1);
		
		// Add second column
		PdfPTable nestedTable2 = new PdfPTable(1);
		nestedTable2.addCell(cell(nameCaption + ":" + antN(2), FONT_NORMAL, 0, 4, -1, -1));
		nestedTable2.addCell(cell(props.getProperty("saf.form.signatures.box.user.labname.caption." + language) + ":" + antN(4), FONT_NORMAL, 0, 4, -1, -1));
		nestedTable2.addCell(cell(props.getProperty("saf.form.signatures.box.user.labaddress.caption." + language)  + ":" + antN(7), FONT_NORMAL, 0, 4, -1, -1));
		nestedTable2.addCell(cell(signaturesBoxCaption + ":" + antN(5), FONT_NORMAL, 0, 4, -1, -1));
		tableSignature.addCell(nestedTable2);
		
		// Add table to document
		addTable(tableSignature, true);		

	}

}
