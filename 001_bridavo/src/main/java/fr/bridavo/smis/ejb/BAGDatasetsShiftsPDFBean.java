package fr.bridavo.smis.ejb;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.pdf.PDFGenerator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Generates a PDF document listing the datasets and/or shifts of the given proposals.
 */

public class BAGDatasetsShiftsPDFBean extends PDFGenerator
{
   /** Our logger */
   private static final Logger LOG = Logger.getLogger(BAGDatasetsShiftsPDFBean.class);

   /**
    * Valid values for outputId (corresponding to radio buttons on the input dialog):
    * - datasets only
    * - shifts only
    * - datasets + shifts.
    */
   public static final int OUTPOUT_DS   = 0;
   /**
    * outputId arrives as a string and is parsed with MISStringUtils.toInt. A value other than
    * these three adds neither section, so the proposal gets an empty table.
    */
   public static final int OUTPOUT_SH   = 1;
   public static final int OUTPOUT_DSSH = 2;

   /** The shift type ID29 and ID23 aren't equivalent in our algorithm... */
   private static final String ID29ID23_SHIFT_TYPE = "SHIFT_ID29ID23";
   /** Value for the anomalous scatterer fields in the samplesheet table */
   private static final String ANOMALOUS_SCATTERER_S = "S";

   /** Coefficients to transform the number of datasets of a proposal into shifts */
   private static final double COEFF_NATIVE     = 0.25;
   /**
    * Shifts = datasets × coefficient. For example, 6 native datasets give 1.5 shifts, 8 BioSaxs
    * datasets give 1.0 shift, and 3 MAD datasets give 3.0 shifts.
    */
   private static final double COEFF_BIOSAXS    = 0.125;
   private static final double COEFF_MAD        = 1.0;
   private static final double COEFF_SAD_S      = 1.0;
   /**
    * Used for SAD datasets in the plain SAD column, and for ID29ID23 SAD without an S scatterer in
    * the SAD_S column. For example, 3 such datasets give 1.5 shifts, against 3.0 with COEFF_SAD_S.
    */
   private static final double COEFF_SAD_NO_S   = 0.5;
   /** Number of columns of the data table in the PDF document */
   private static final int    NUMBER_OF_COLUMNS = 11;
   /** Grey level for header, totals and unused cells */
   private static final float GREY_FILL  = .8f;
   /** Our configuration data (a singleton reference) */
   private final MISApplicationProperties props = MISApplicationProperties.getInstance();
   /** PDF's default font to be used for all output */
   private static Font FONTDEFAULT;
   /** PDF's default font + bold style for table headers and totals lines */
   private static Font FONTBOLD;

   //=====================
   // Constructor
   //=====================
   public BAGDatasetsShiftsPDFBean()
   {
      // FONTDEFAULT and FONTBOLD are static, so every construction reloads them from configuration
      // for all instances. Both read the same name and size properties and differ only in style.
      FONTDEFAULT = FontFactory.getFont(props.getTrimmedProperty("sbag.pdf.param.font.name"),
                                        MISStringUtils.toFloat(props.getTrimmedProperty("sbag.pdf.param.font.size")),
                                        Font.NORMAL,
                                        BaseColor.BLACK);
      FONTBOLD = FontFactory.getFont(props.getTrimmedProperty("sbag.pdf.param.font.name"),
                                     MISStringUtils.toFloat(props.getTrimmedProperty("sbag.pdf.param.font.size")),
                                     Font.BOLD,
                                     BaseColor.BLACK);
   } // BAGDatasetsShiftsPDFBean()


   //==========================================
   // Method to get an instance of the bean
   //==========================================
   public static BAGDatasetsShiftsPDFBean getInstance()
   {
      // Returns a new bean on every call, so fonts and properties are read again for each
      // document.
      return new BAGDatasetsShiftsPDFBean();
   } // getInstance()


   //============================================
   // Method to generate the PDF document
   //============================================
   public byte[] generate(HashMap   formData,        // Search criteria (for the footer)
                          ProposalVO[] proposals)    // ProposalVO including the samplesheet for each proposal
   throws Exception
   {
      /* Sanity check first */
      if (formData == null || formData.size() == 0 ||
          proposals == null || proposals.length == 0)
      {
         // Missing or empty criteria and an empty proposal list are rejected before any document
         // is opened. generatePDF turns this exception into a null result.
         throw new Exception(props.getTrimmedProperty("sbag.errors.input.data.pdf.gen"));
      }

      /* Document is built in memory */
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      /* Basic document features */
      openDocument(outputStream,
                   MISStringUtils.toInt(props.getTrimmedProperty("sbag.pdf.param.page.orientation")),
                   MISNumberUtils.toIntArray(props.getPropertyArray("sbag.pdf.param.doc.margins", ",")));
      /* Document-specific formatting parameters */
      initDocument();

      /* Configure the footer */
      setFooter(buildRequestParametersSummary(formData),
                true,
                props.getTrimmedProperty("sbag.pdf.param.footer.font.name"),
                MISStringUtils.toInt(props.getTrimmedProperty("sbag.pdf.param.footer.font.size")));

      /* Title (in the body of the PDF file) */
      addTitle();

      /* The table(s) constituting the body of the document */
      addDataTables((String)formData.get("outputId"), proposals);

      /* Finalize and close the document */
      closeDocument();

      // The whole PDF is held in memory, and its size grows with the number of proposals and
      // samples. The bytes are taken only after closeDocument(), so the array holds the finished
      // document.
      return outputStream.toByteArray();
   } // generate()


   /**
    * Add the report title
    * @throws Exception if error
    */
   private void addTitle() throws Exception
   {
      // The title reuses sbag.pdf.title.trail, which also opens the footer summary.
      getDocument().add(new Phrase(props.getTrimmedProperty("sbag.pdf.title.start") + " - " + props.getTrimmedProperty("sbag.pdf.title.trail")));
      crlf();
   } // addTitle()


   /**
    * Constructs a string reminding the search criteria provided by the user that
    * result in the data displayed in the document.
    * Only actually filled in criteria are displayed.
    *
    * @param formData             criteria
    *
    * @return criteria as built
    */
   private String buildRequestParametersSummary(HashMap formData)
   {
      // A failure here only costs the footer text. It is logged and an empty summary is returned,
      // so the PDF is still produced.
      try
      {
         StringBuffer outputStr = new StringBuffer(64);

         /* First term of the document title */
         outputStr.append("- " + props.getTrimmedProperty("sbag.pdf.title.trail") + " - ");

         /* Request criteria on the report title (applicable to all output options) */

         /* Criteria 1: Proposal range? */
         String finalProposalRefFrom = MISStringUtils.nvl((String)formData.get("finalProposalRefFrom"));
         String finalProposalRefTo   = MISStringUtils.nvl((String)formData.get("finalProposalRefTo"));
         // A range is printed only when both ends are given. A lone lower or upper bound is left
         // out of the footer without notice.
         boolean proposalRefsAreDefined = (finalProposalRefFrom.length()>0 && finalProposalRefTo.length()>0);

         if (proposalRefsAreDefined)
         {
            outputStr.append(props.getTrimmedProperty("sbag.pdf.input.criterion.3") +
                             " MX-" + finalProposalRefFrom +
                             " to MX-" + finalProposalRefTo);
         }

         /* Criteria 2: Proposal Date range? */
         String submissionDateFrom   = MISStringUtils.nvl((String)formData.get("submissionDateFrom"));
         String submissionDateFromTo = MISStringUtils.nvl((String)formData.get("submissionDateTo"));
         boolean proposalDatesAreDefined = (submissionDateFrom.length()>0 && submissionDateFromTo.length()>0);

         if (proposalDatesAreDefined)
         {
            if (proposalRefsAreDefined)
            {
               // A separator is written only after a criterion that was actually printed, so the
               // summary never holds a leading or doubled " | ".
               outputStr.append(" | ");
            }

            outputStr.append(props.getTrimmedProperty("sbag.pdf.input.criterion.4") + " " + submissionDateFrom + " to " + submissionDateFromTo);
         }

         /* Criteria 3: Round list defined? */
         String requestedRounds = MISStringUtils.nvl((String)formData.get("requestedRounds"));

         if (requestedRounds.length() > 0)
         {
            if (proposalRefsAreDefined || proposalDatesAreDefined)
            {
               outputStr.append(" | ");
            }

            outputStr.append(props.getTrimmedProperty("sbag.pdf.input.criterion.2") + " " + requestedRounds);
         }

         return outputStr.toString();
      }
      catch (Exception e)
      {
         LOG.warn("buildRequestParametersSummary: " + e.getMessage());
         return "";
      }
   } // buildRequestParametersSummary()


   /**
    * Add the list(s) of datasets/shifts to the document body
    * @param outputId  type of output to generate (datasets, shifts or both)
    * @param proposals the proposal/samplesheet
    */
   private void addDataTables(String            outputId,
                              ProposalVO[] proposals)
   throws Exception
   {
      /* Displays a grid per proposal only in case of sample(s) for this proposal */
      for (int i=0; i<proposals.length; i++)
      {
         // Null entries are tolerated here. They, and proposals without samples, produce neither a
         // table nor the blank line that follows it.
         ProposalVO    proposalVO = proposals[i];
         SampleSheetVO samples[]  = proposalVO != null ? proposalVO.getSamplesheets() : null;

         if (proposalVO != null &&
             samples    != null && samples.length != 0)
         {
            /* Add the datasets/shifts table to the document */
            addDatasetsShiftsTable(outputId, proposalVO, samples);

            /* Add an empty line between tables */
            addEmptyLine();
         }
      }
   } // addDataTables()


   /**
    * Add columns header values to the table
    * @param table PDF table
    * @param captionStart First row caption to display
    * @param proposalVO current proposal to process
    */
   private void addColumnHeaders(PdfPTable   table,
                                 String      captionStart,
                                 ProposalVO proposalVO)
   throws Exception
   {
      /* Top line --------------------------------------------------------------- */

      /* Caption is centred */
      table.addCell(cell(captionStart + " Distribution For Proposal " +
                         proposalVO.getCategoryCode()+"-"+proposalVO.getCategoryCounter() +
                         " (round: "+proposalVO.getProposalMonth()+"/"+proposalVO.getProposalYear()+")",
                         FONTBOLD, Element.ALIGN_CENTER, 5, NUMBER_OF_COLUMNS, GREY_FILL));

      /* Bottom line (columns headers) ------------------------------------------- */

      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.1"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      // With column.1 and column.4bis these make 11 header cells, matching NUMBER_OF_COLUMNS.
      // PdfPTable fills cells row by row, so a cell too many or too few shifts every following
      // row.
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.2"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.3"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.4"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.4bis"),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.5"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.6"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.7"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.8"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.9"),  FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
      table.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.header.column.10"), FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));

      /* The two first lines of any PDF output page are output header lines */
      table.setHeaderRows(2);
   } // addColumnHeaders()


   /**
    * Add the datasets/shifts table (input samplesheet + proposal data) to the document
    * @param outputId   type of output to generate (datasets, shifts or both)
    * @param proposalVO the proposal to process
    * @param samples    the proposal/samplesheet to aggregate
    */
   private void addDatasetsShiftsTable(String            outputId,
                                       ProposalVO    proposalVO,
                                       SampleSheetVO[] samples)
   throws Exception
   {
      /* Table with the number of columns previously defined */
      PdfPTable tableDSSH = new PdfPTable(NUMBER_OF_COLUMNS);

      /* Table spans the full page width */
      tableDSSH.setWidthPercentage(100);

      /*--------------------------------------------------------------------------------------
       * Add the datasets columns if required
      --------------------------------------------------------------------------------------*/
      int outputCode = MISStringUtils.toInt(outputId);

      // In OUTPOUT_DSSH both sections go into the same table, datasets first. Each section gets
      // its own caption, header row and totals line.
      if (outputCode == OUTPOUT_DS || outputCode == OUTPOUT_DSSH)
      {
          addColumnHeaders(tableDSSH, "Datasets", proposalVO);

          /* Totals for each column [0]: Native, [1]: Micro-Focus, [2]: MAD, ... */
          double[]      datasetsTotals = new double[] { 0d, -1d, 0d, 0d, 0d, 0d, 0d, 0d };

          /* One table (tableDSSH) displays data for all samples of the proposal */
           for (int j=0; j<samples.length; j++)
           {
               /* Just to call it by a nicer name */
               boolean isID29ID23Shift = samples[j].getBAGShiftType().equals(ID29ID23_SHIFT_TYPE);
               // A sample counts as sulfur SAD if any of its four anomalous scatterer fields
               // equals exactly "S". The comparison is case-sensitive.
               boolean isSAnomScat     = samples[j].getAnomScat1().equals(ANOMALOUS_SCATTERER_S) ||
                                         samples[j].getAnomScat2().equals(ANOMALOUS_SCATTERER_S) ||
                                         samples[j].getAnomScat3().equals(ANOMALOUS_SCATTERER_S) ||
                                         samples[j].getAnomScat4().equals(ANOMALOUS_SCATTERER_S) ;

               // The same strings feed both the printed cells and the totals, so a row and its
               // total line use identical inputs.
               String nativeDatasetsStr  = MISNumberUtils.toStringOrEmpty(samples[j].getNativeDatasets());
               String MADDatasetsStr     = MISNumberUtils.toStringOrEmpty(samples[j].getMADDatasets());
               String SADDatasetsStr     = MISNumberUtils.toStringOrEmpty(samples[j].getSADDatasets());
               String bioSaxsDatasetsStr = MISNumberUtils.toStringOrEmpty(samples[j].getBioSaxsDatasets());

               /* Row -----------------------------------------------------------------------*/
               /* Sample Acronym */                   tableDSSH.addCell(cell(samples[j].getAcronym(), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* Sample Description */                tableDSSH.addCell(cell(samples[j].getDescription(), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* Comments */                          tableDSSH.addCell(cell(samples[j].getAdditionalComment(), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* Native datasets */                   tableDSSH.addCell(cell(nativeDatasetsStr, FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* Micro Focus datasets */              tableDSSH.addCell(cell("-", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
               /* MAD datasets */                      tableDSSH.addCell(cell(! isID29ID23Shift ?  MADDatasetsStr : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* MAD ID29ID23 datasets */             tableDSSH.addCell(cell(isID29ID23Shift?  MADDatasetsStr : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* SAD datasets */                      tableDSSH.addCell(cell(! isID29ID23Shift ? SADDatasetsStr   : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* SAD ID29ID23 and no Sulfur datasets*/tableDSSH.addCell(cell((isID29ID23Shift && ! isSAnomScat) ?  SADDatasetsStr  : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* SAD anomalous S datasets */          tableDSSH.addCell(cell(isSAnomScat ?  SADDatasetsStr  : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));
               /* BioSaxs datasets */                  tableDSSH.addCell(cell(bioSaxsDatasetsStr, FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1));

               /* Update totals --------------------------------------------------------------*/
                datasetsTotals[0] = datasetsTotals[0] + MISStringUtils.toDouble(nativeDatasetsStr);
                // Index 1 (micro-focus) starts at -1 and is never added to here. addLineOfTotals
                // therefore prints "-" under the greyed micro-focus column.
                datasetsTotals[2] = datasetsTotals[2] + (!isID29ID23Shift ? MISStringUtils.toDouble(MADDatasetsStr) : 0);
                // MAD datasets land in exactly one of the two MAD columns, chosen by the shift
                // type. The other column shows 0.
                datasetsTotals[3] = datasetsTotals[3] + (isID29ID23Shift ? MISStringUtils.toDouble(MADDatasetsStr) : 0);
                datasetsTotals[4] = datasetsTotals[4] + (!isID29ID23Shift ? MISStringUtils.toDouble(SADDatasetsStr) : 0);
                // This column takes only ID29ID23 SAD without S. SAD with S goes to index 6
                // whatever the shift type.
                datasetsTotals[5] = datasetsTotals[5] + ((isID29ID23Shift && ! isSAnomScat) ? MISStringUtils.toDouble(SADDatasetsStr) : 0);
                datasetsTotals[6] = datasetsTotals[6] + (isSAnomScat ? MISStringUtils.toDouble(SADDatasetsStr) : 0);
                datasetsTotals[7] = datasetsTotals[7] + MISStringUtils.toDouble(bioSaxsDatasetsStr);

               /* Add the totals line after last sample */
               if (j == samples.length-1)
               {
                  // The totals line is written inside the loop on the last sample. addDataTables
                  // only calls this with at least one sample, so every section ends with totals.
                  addLineOfTotals(tableDSSH, datasetsTotals);
               }
            }
        }

      /*--------------------------------------------------------------------------------------
       * Add the shifts columns if required
      --------------------------------------------------------------------------------------*/
      if (outputCode == OUTPOUT_SH || outputCode == OUTPOUT_DSSH)
      {
         addColumnHeaders(tableDSSH, "Shifts", proposalVO);

         /* Totals for each column [0]: Native, [1]: Micro-Focus, [2]: MAD, ... */
         double[]      shiftsTotals = new double[] { 0d, 0d, 0d, 0d, 0d, 0d, -1d, 0d };

         /* One table (tableDSSH) displays data for all samples of the proposal */
         for (int j=0; j<samples.length; j++)
         {
            /* Just to call it by a nicer name */
            boolean isID29ID23Shift = samples[j].getBAGShiftType().equals(ID29ID23_SHIFT_TYPE);
            boolean isSAnomScat     = samples[j].getAnomScat1().equals(ANOMALOUS_SCATTERER_S) ||
                                      samples[j].getAnomScat2().equals(ANOMALOUS_SCATTERER_S) ||
                                      samples[j].getAnomScat3().equals(ANOMALOUS_SCATTERER_S) ||
                                      samples[j].getAnomScat4().equals(ANOMALOUS_SCATTERER_S) ;
            boolean isMicrofocus    = MISBooleanUtils.booleanVal(samples[j].getMicrofocus());

            String nativeDatasetsStr    = MISNumberUtils.toStringOrEmpty(samples[j].getNativeDatasets());
            String MADDatasetsStr       = MISNumberUtils.toStringOrEmpty(samples[j].getMADDatasets());
            String SADDatasetsStr       = MISNumberUtils.toStringOrEmpty(samples[j].getSADDatasets());
            String bioSaxsDatasetsStr   = MISNumberUtils.toStringOrEmpty(samples[j].getBioSaxsDatasets());

            /* Row -----------------------------------------------------------------------*/
            /* Sample Acronym */                         tableDSSH.addCell(cell(samples[j].getAcronym(), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
            /* Sample Description */                      tableDSSH.addCell(cell(samples[j].getDescription(), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
            /* Comments */                                tableDSSH.addCell(cell(samples[j].getAdditionalComment(), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
            /* Micro_focus shifts    */                   if (isMicrofocus){
                                                            // The first cell is the native column and the second
                                                            // the micro-focus column. A micro-focus sample moves
                                                            // its native shifts to the second one, so only one
                                                            // of the two ever holds a value.
                                                            tableDSSH.addCell(cell("0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
                                                            tableDSSH.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(nativeDatasetsStr) * COEFF_NATIVE)), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));

                                                          } else { /* Native shifts (coeff) */
                                                            // For example, 4 native datasets print 1.0 here and
                                                            // 0 in the micro-focus column.
                                                            tableDSSH.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(nativeDatasetsStr) * COEFF_NATIVE)), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
                                                            tableDSSH.addCell(cell("0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
                                                          }
            /* MAD shifts */                              tableDSSH.addCell(cell(!isID29ID23Shift ? MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(MADDatasetsStr) * COEFF_MAD)) : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
            /* MAD_ID29ID23 shifts */                     tableDSSH.addCell(cell(isID29ID23Shift  ? MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(MADDatasetsStr) * COEFF_MAD)) : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
            /* SAD shifts (coeff) */                      tableDSSH.addCell(cell(!isID29ID23Shift ? MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(SADDatasetsStr) * COEFF_SAD_NO_S)) : "0", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));
            /* SAD_S shifts */                            tableDSSH.addCell(cell(isSAnomScat ? MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(SADDatasetsStr) * COEFF_SAD_S)) : isID29ID23Shift && !isSAnomScat? MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(SADDatasetsStr) * COEFF_SAD_NO_S)): "0", FONTDEFAULT, Element.ALIGN_CENTER, 1, -1, -1f));
            /* SAD others shifts */                       tableDSSH.addCell(cell("-", FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
            /* BioSaxs shifts (coeff)*/                   tableDSSH.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(MISStringUtils.toFloat(bioSaxsDatasetsStr) * COEFF_BIOSAXS)), FONTDEFAULT, Element.ALIGN_CENTER, 5, -1, -1f));


             /* Update totals -------------------------------------------------------------*/
             if (isMicrofocus){
                shiftsTotals[0] = shiftsTotals[0] + 0;
                shiftsTotals[1] = shiftsTotals[1] + MISStringUtils.toDouble(nativeDatasetsStr) * COEFF_NATIVE;
             }
             else
             {
                shiftsTotals[0] = shiftsTotals[0] + MISStringUtils.toDouble(nativeDatasetsStr) * COEFF_NATIVE;
                shiftsTotals[1] = shiftsTotals[1] + 0;
             }
             shiftsTotals[2] = shiftsTotals[2] + (!isID29ID23Shift ? MISStringUtils.toDouble(MADDatasetsStr) * COEFF_MAD : 0);
             shiftsTotals[3] = shiftsTotals[3] + (isID29ID23Shift ?  MISStringUtils.toDouble(MADDatasetsStr) * COEFF_MAD : 0);
             shiftsTotals[4] = shiftsTotals[4] + (!isID29ID23Shift ? MISStringUtils.toDouble(SADDatasetsStr) * COEFF_SAD_NO_S : 0);
             // This mirrors the SAD_S cell. An S scatterer uses COEFF_SAD_S (3 datasets give 3.0).
             // Otherwise ID29ID23 uses COEFF_SAD_NO_S (3 datasets give 1.5). Anything else adds 0.
             shiftsTotals[5] = shiftsTotals[5] + (isSAnomScat ? MISStringUtils.toDouble(SADDatasetsStr) * COEFF_SAD_S : (isID29ID23Shift && !isSAnomScat ? MISStringUtils.toDouble(SADDatasetsStr) * COEFF_SAD_NO_S : 0));
             // Index 6 is never updated, so it keeps its initial -1 and the totals line prints "-"
             // under the greyed SAD-others column.
             shiftsTotals[7] = shiftsTotals[7] + MISStringUtils.toDouble(bioSaxsDatasetsStr) * COEFF_BIOSAXS;

             /* Add the totals line after last sample */
             if (j == samples.length-1)
             {
                addLineOfTotals(tableDSSH, shiftsTotals);
             }

         }

      }

      /* Add the complete table to the PDF document -------------------------------------- */
      /* Center table on the page */
      addTable(tableDSSH, true);
   } // addDatasetsShiftsTable()


   /**
    * Add totals line at bottom of the table
    *
    * @param dataTable PDF dataTable
    * @param totals    per-type of datasets/shifts totals
    */
   private void addLineOfTotals(PdfPTable dataTable,
                                double[] totals)
   throws Exception
   {
         /* Total Caption */                            dataTable.addCell(cell(props.getTrimmedProperty("sbag.pdf.table.totals.line.caption"), FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* Sample Description (empty) */               dataTable.addCell(cell("", FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* Comments (empty) */                         dataTable.addCell(cell("", FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* Native datasets total */                    dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[0])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* Micro Focus datasets */                     if (totals[1]<0){
                                                           // A negative total marks a column with no figures in
                                                           // this section and prints "-". Only indices 1 and 6
                                                           // are tested this way. Every other total is printed
                                                           // even if negative.
                                                           dataTable.addCell(cell("-",FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
                                                        }else{
                                                           dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[1])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
                                                        }
         /* MAD datasets total */                       dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[2])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* MAD ID29 datasets total */                  dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[3])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* SAD datasets total */                       dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[4])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* SAD ID29/ID23 datasets */                   dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[5])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
         /* SAD anomalous S datasets'total */           if (totals[6]>=0){
                                                           // The test is >= 0, so a genuine zero total still
                                                           // prints as a number.
                                                           dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[6])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
                                                        }else{
                                                           dataTable.addCell(cell("-",FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
                                                        }
         /* BioSaxs datasets' total */                  dataTable.addCell(cell(MISStringUtils.formatDecimal(MISNumberUtils.toString(totals[7])),FONTBOLD, Element.ALIGN_CENTER, 5, -1, GREY_FILL));
   } // addLineOfTotals()


} // class BAGDatasetsShiftsPDFBean
