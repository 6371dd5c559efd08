/*
 * Fills a PDF template form with the proposals of four BAG groups and returns the rendered bytes.
 * createPDF checks the input, builds the template path from a base constant plus a configured
 * suffix, and opens the form filler on an in-memory stream. It then gets a caption per group from
 * getActions, a text list per group from getGroups and a count per group from getGroupLength. It
 * writes a current-date field plus a caption and a list field for each of groups 1 to 4, then
 * renders. getInstance builds a new generator on each call, so every instance has its own filler.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.pdf.PDFFormFiller;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generates the PDF listing the proposals of each BAG group.
 */
public class BAGGroupsPDFGenerator {
    private final static Logger LOG = Logger.getLogger(BAGGroupsPDFGenerator.class);
    /**
     * These three report captions are read from application properties once, when the class loads,
     * and shared by all instances.
     */
    private static final String TEXT_NO_REPORT = MISApplicationProperties.getInstance().getTrimmedProperty("bagm.text.no.report");
    private static final String TEXT_P_REPORT = MISApplicationProperties.getInstance().getTrimmedProperty("bagm.text.progress.report");
    private static final String TEXT_FTY_REPORT = MISApplicationProperties.getInstance().getTrimmedProperty("bagm.text.fty.report");
    /**
     * createPDF calls init, setFields and then render on this filler, in that order.
     */
    private PDFFormFiller pdfFormFiller = new PDFFormFiller();
    private MISApplicationProperties props = MISApplicationProperties.getInstance();

    /**
     * Constructor
     */
    private BAGGroupsPDFGenerator() {
	super();
    }

    /**
     * @return a new generator
     */
    public static BAGGroupsPDFGenerator getInstance() {
	return new BAGGroupsPDFGenerator();
    }

    /**
     * @param proposals
     * @return the generated PDF
     * @throws Exception
     */
    public byte[] createPDF(ProposalVO[] proposals) throws Exception {
	// checking param(s)
	MISCheckUtils.assertParam(proposals, "proposals");

	// The filler renders into this buffer, and its bytes are what createPDF returns.
	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	// init
	// set the path for the template file
	String basePathToPDFForm = Constants.EAR_RESOURCES_PATH;
	String trailPathToPDFForm = props.getTrimmedProperty("bagm.path.pdf.template");
	// A null base path or an empty configured suffix stops the call with the configured error
	// message before the filler is touched.
	if (MISStringUtils.isNull(basePathToPDFForm) || trailPathToPDFForm.length() == 0) {
	    throw new Exception(props.getTrimmedProperty("errors.pdf.template"));
	}

	this.pdfFormFiller.init(basePathToPDFForm + trailPathToPDFForm, outputStream);
	// get the captions and the lists of each group
	String[] groupCaptions = getActions(proposals);
	// Both arrays always hold four entries, with index 0 standing for group 1, so the loop below
	// runs four times.
	String[] groupLists = getGroups(proposals);

	Map fieldNamesAndValues = new HashMap();
	// add the current date
	fieldNamesAndValues.put(props.getTrimmedProperty("bagm.pdf.field.currentdate"), DateFormat
		.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US).format(new Date()));

	// Group properties
	String[] args = { "" };

	for (int i = 1; i <= groupLists.length; i++) {
	    // For example, with i = 2 and three counted proposals in group 2, both field names are
	    // formatted with "2", and the caption is the count text formatted with "3", a space, then
	    // captions[1].
	    args[0] = Integer.toString(i);
	    // put the group caption
	    fieldNamesAndValues.put(props.getFormattedProperty("bagm.pdf.field.groupcaption", args),
		    props.getFormattedProperty("bagm.text.nb.elem.group", getGroupLength(proposals, i)) + " "
			    + groupCaptions[i - 1]);
	    // put the list of proposals
	    fieldNamesAndValues.put(props.getFormattedProperty("bagm.pdf.field.grouplist", args), "\r\n" + groupLists[i - 1]);
	}

	// All date, caption and list fields are handed over together, after the map is complete.
	this.pdfFormFiller.setFields(fieldNamesAndValues);

	// generate the final document - close all streams
	this.pdfFormFiller.render();

	// set result
	return outputStream.toByteArray();
    }

    /**
     * get the action caption of each group printed on the final PDF
     * 
     * @param proposals
     * @return String[]
     */
    private final String[] getActions(ProposalVO[] proposals) {
	// Slots start empty so the isNull checks below can tell which groups still lack a caption; the
	// first matching proposal in a group sets it.
	String[] captions = { "", "", "", "" };
	if (MISArrayUtils.isNullOrEmpty(proposals))
	    return captions;
	try {
	    for (int i = 0; i < proposals.length; i++) {
		if ((proposals[i] != null) && (proposals[i].getPk() != null) && (proposals[i].getBAGGroup() != null)) {
		    int groupNumber = proposals[i].getBAGGroup().intValue();
		    if (groupNumber == 1 && MISStringUtils.isNull(captions[0])) {
			// Action code "pr" gives the progress-report text and "ftyr" gives the fty text; any
			// other code gives the no-report text.
			captions[0] = (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("pr")) ? TEXT_P_REPORT
				: (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("ftyr") ? TEXT_FTY_REPORT
					: TEXT_NO_REPORT);
		    } else if (groupNumber == 2 && MISStringUtils.isNull(captions[1])) {
			captions[1] = (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("pr")) ? TEXT_P_REPORT
				: (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("ftyr") ? TEXT_FTY_REPORT
					: TEXT_NO_REPORT);
		    } else if (groupNumber == 3 && MISStringUtils.isNull(captions[2])) {
			captions[2] = (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("pr")) ? TEXT_P_REPORT
				: (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("ftyr") ? TEXT_FTY_REPORT
					: TEXT_NO_REPORT);
		    } else if (groupNumber == 4 && MISStringUtils.isNull(captions[3])) {
			captions[3] = (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("pr")) ? TEXT_P_REPORT
				: (MISStringUtils.nvl(proposals[i].getBAGGroupAction()).equals("ftyr") ? TEXT_FTY_REPORT
					: TEXT_NO_REPORT);
		    }
		}
	    }
	} catch (Exception e) {
	    // On any exception all four captions fall back to empty, not to a partly filled array.
	    LOG.error("getActions: " + e.getMessage());
	    return new String[] { "", "", "", "" };
	}
	return captions;
    }

    /**
     * get the list of proposal numbers with the associated main proposer for each group
     * 
     * @param proposals
     * @return String[]
     */
    private final String[] getGroups(ProposalVO[] proposals) {
	String[] groups = { "", "", "", "" };
	if (MISArrayUtils.isNullOrEmpty(proposals))
	    return groups;
	try {
	    // init string buffers
	    StringBuffer g1 = new StringBuffer(32);
	    StringBuffer g2 = new StringBuffer(32);
	    StringBuffer g3 = new StringBuffer(32);
	    StringBuffer g4 = new StringBuffer(32);
	    for (int i = 0; i < proposals.length; i++) {
		// Only proposals whose bag flag is true and which have a group are listed.
		if ((proposals[i] != null) && MISBooleanUtils.booleanVal(proposals[i].getBag()) && (proposals[i].getBAGGroup() != null)) {
		    String mainProposer = "";
		    ProposalParticipantVO ppVO = proposals[i].getMainProposer();
		    if (ppVO != null) {
			ScientistVO scVO = ppVO.getScientistVO();
			if (scVO != null) {
			    // The scientist's name is appended in parentheses only when both the main proposer
			    // and its scientist are present.
			    mainProposer = " (" + scVO.getName() + ")";
			}
		    }
		    String info = MISStringUtils.lpad(proposals[i].getCategoryCodeAndCounter() + mainProposer, " ", 5);
		    // Group values outside 1 to 4 match no case, so those proposals are left out.
		    switch (proposals[i].getBAGGroup().intValue()) {
		    case 1:
			g1.append(info);
			// The separator is skipped only for the last array element, so with [A in group 1, B
			// in group 2] the lists are "A\r\n" and "B".
			if (i < proposals.length - 1) {
			    g1.append("\r\n");
			}
			break;
		    case 2:
			g2.append(info);
			if (i < proposals.length - 1) {
			    g2.append("\r\n");
			}
			break;
		    case 3:
			g3.append(info);
			if (i < proposals.length - 1) {
			    g3.append("\r\n");
			}
			break;
		    case 4:
			g4.append(info);
			if (i < proposals.length - 1) {
			    g4.append("\r\n");
			}
			break;
		    }
		}
	    }
	    // A group with no entries keeps its empty slot.
	    if (g1 != null && !MISStringUtils.isNull(g1.toString())) {
		groups[0] = g1.toString();
	    }
	    if (g2 != null && !MISStringUtils.isNull(g2.toString())) {
		groups[1] = g2.toString();
	    }
	    if (g3 != null && !MISStringUtils.isNull(g3.toString())) {
		groups[2] = g3.toString();
	    }
	    if (g4 != null && !MISStringUtils.isNull(g4.toString())) {
		groups[3] = g4.toString();
	    }
	} catch (Exception e) {
	    LOG.error("getGroups: " + e.getMessage());
	    // On any exception all four lists fall back to empty.
	    return new String[] { "", "", "", "" };
	}
	return groups;
    }

    /**
     * @param proposals
     * @param groupNumber
     * @return the number of proposals in the given group, as a string
     */
    public String getGroupLength(ProposalVO[] proposals, int groupNumber) {
	// Group numbers outside 1 to 4 count as "0" without scanning the array.
	if (groupNumber < 1 || groupNumber > 4)
	    return "0";
	int count = 0;
	for (int i = 0; i < MISArrayUtils.getSize(proposals); i++) {
	    // The filter matches getGroups, with a non-null pk also required.
	    if (proposals[i] != null && proposals[i].getPk() != null && proposals[i].getBAGGroup() != null
		    && MISBooleanUtils.booleanVal(proposals[i].getBag())
		    && proposals[i].getBAGGroup().intValue() == groupNumber) {
		count++;
	    }
	}
	return Integer.toString(count);
    }
}
