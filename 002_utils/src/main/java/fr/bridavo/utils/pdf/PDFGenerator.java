package fr.bridavo.utils.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Builds a PDF document with iText: page set-up, footer, text, tables and cells. Used directly
 * (new PDFGenerator()) or as the superclass of the document beans.
 * <p>
 * Conventions of the cell helpers: hAlign and vAlign are iText Element.ALIGN_* values; a colspan
 * of 0 or less means one column; a grey fill of 0 or less means no background (otherwise iText
 * grey level, 1 = white); a border flag draws all four sides or none, an int border is an iText
 * Rectangle side mask (TOP 1, BOTTOM 2, LEFT 4, RIGHT 8).
 */
public class PDFGenerator {

    private static final Logger LOG = Logger.getLogger(PDFGenerator.class);

    /** Orientation values of openDocument. */
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;

    public static final Font FONT_NORMAL = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, BaseColor.BLACK);
    public static final Font FONT_BOLD = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK);
    public static final Font FONT_BOLD_UNDERLINED = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD | Font.UNDERLINE, BaseColor.BLACK);

    private static final Font FONT_FOOTER = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);

    private Document document;
    private PdfWriter writer;

    private String footerText;
    private boolean footerPageNumbers;
    private Font footerFont = FONT_FOOTER;

    public PDFGenerator() {
    }

    //////////////////////////////////////////////
    // Document
    //////////////////////////////////////////////

    /**
     * Opens an A4 document writing to the stream, with iText's default margins.
     * @param orientation PORTRAIT (0) or LANDSCAPE (1)
     */
    public void openDocument(OutputStream outputStream, int orientation) throws DocumentException {
        openDocument(outputStream, orientation, null);
    }

    /**
     * Opens a portrait A4 document with the given margins (left, right, top, bottom, in points).
     */
    public void openDocument(OutputStream outputStream, int[] margins) throws DocumentException {
        openDocument(outputStream, PORTRAIT, margins);
    }

    /**
     * Opens an A4 document writing to the stream. Margins are left, right, top, bottom in points;
     * null or fewer than four values keep iText's defaults.
     */
    public void openDocument(OutputStream outputStream, int orientation, int[] margins) throws DocumentException {
        Rectangle pageSize = (orientation == LANDSCAPE) ? PageSize.A4.rotate() : PageSize.A4;
        if (margins != null && margins.length >= 4) {
            document = new Document(pageSize, margins[0], margins[1], margins[2], margins[3]);
        } else {
            document = new Document(pageSize);
        }
        writer = PdfWriter.getInstance(document, outputStream);
        writer.setPageEvent(new FooterEvent());
        document.open();
    }

    /**
     * Sets the document information and clears any footer left from an earlier document.
     */
    public void initDocument() {
        footerText = null;
        footerPageNumbers = false;
        footerFont = FONT_FOOTER;
        document.addCreator("SMIS");
        document.addCreationDate();
    }

    /**
     * Footer printed at the bottom of every page from the current one on.
     */
    public void setFooter(String text) {
        setFooter(text, false, null, 0);
    }

    /**
     * Footer printed at the bottom of every page, optionally followed by the page number. An empty
     * font name or a size of 0 or less keeps Helvetica 8.
     */
    public void setFooter(String text, boolean withPageNumbers, String fontName, int fontSize) {
        footerText = text;
        footerPageNumbers = withPageNumbers;
        if (fontName != null && fontName.trim().length() > 0 && fontSize > 0) {
            footerFont = FontFactory.getFont(fontName.trim(), fontSize, Font.NORMAL, BaseColor.BLACK);
        } else {
            footerFont = FONT_FOOTER;
        }
    }

    public Document getDocument() {
        return document;
    }

    public void newPage() {
        document.newPage();
    }

    public void closeDocument() {
        document.close();
    }

    //////////////////////////////////////////////
    // Content
    //////////////////////////////////////////////

    /**
     * Adds the text in the normal font, inline: it continues the current line.
     */
    public void addText(String text) throws DocumentException {
        addText(text, FONT_NORMAL);
    }

    public void addText(String text, Font font) throws DocumentException {
        document.add(new Phrase(nvl(text), font));
    }

    public void addText(Paragraph paragraph) throws DocumentException {
        document.add(paragraph);
    }

    /**
     * @param alignment Element.ALIGN_* value
     */
    public void addText(Paragraph paragraph, int alignment) throws DocumentException {
        paragraph.setAlignment(alignment);
        document.add(paragraph);
    }

    /**
     * Ends the current line.
     */
    public void crlf() throws DocumentException {
        document.add(Chunk.NEWLINE);
    }

    public void crlf(int count) throws DocumentException {
        for (int i = 0; i < count; i++) {
            crlf();
        }
    }

    /**
     * Adds a paragraph holding one blank line.
     */
    public void addEmptyLine() throws DocumentException {
        document.add(new Paragraph(" ", FONT_NORMAL));
    }

    public void addEmptyLines(int count) throws DocumentException {
        for (int i = 0; i < count; i++) {
            addEmptyLine();
        }
    }

    /**
     * @param centered true centres the table on the page, false aligns it left
     */
    public void addTable(PdfPTable table, boolean centered) throws DocumentException {
        table.setHorizontalAlignment(centered ? Element.ALIGN_CENTER : Element.ALIGN_LEFT);
        document.add(table);
    }

    /**
     * Table spanning the full text width.
     */
    public PdfPTable table(int columns) {
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(100);
        return table;
    }

    /**
     * Table spanning the full text width with the given relative column widths.
     */
    public PdfPTable table(int columns, int[] widths) throws DocumentException {
        PdfPTable table = table(columns);
        table.setWidths(widths);
        return table;
    }

    /**
     * Loads an image from a file path or, when no such file exists, from the classpath. Returns
     * null (and logs a warning) when it cannot be found or read.
     * @param border iText Rectangle border mask of the image (0 for none)
     * @param alignment iText Image alignment (Image.LEFT 0, Image.MIDDLE 1, Image.RIGHT 2)
     */
    public Image image(String path, int border, int alignment) {
        if (path == null || path.trim().length() == 0) {
            LOG.warn("image: no image path given");
            return null;
        }
        try {
            Image img;
            File file = new File(path.trim());
            if (file.isFile()) {
                img = Image.getInstance(file.getAbsolutePath());
            } else {
                String name = path.trim().startsWith("/") ? path.trim().substring(1) : path.trim();
                URL url = Thread.currentThread().getContextClassLoader() != null
                        ? Thread.currentThread().getContextClassLoader().getResource(name) : null;
                if (url == null) url = PDFGenerator.class.getClassLoader().getResource(name);
                if (url == null) {
                    LOG.warn("image: image not found: " + path);
                    return null;
                }
                img = Image.getInstance(url);
            }
            img.setBorder(border);
            img.setAlignment(alignment);
            return img;
        } catch (Exception e) {
            LOG.warn("image: cannot read image " + path + ": " + e.getMessage());
            return null;
        }
    }

    //////////////////////////////////////////////
    // Cells
    //////////////////////////////////////////////

    /**
     * Left-aligned, vertically centred cell.
     */
    public PdfPCell cell(String text, Font font, boolean border) {
        return cell(text, font, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, -1f, border);
    }

    public PdfPCell cell(Phrase phrase, boolean border) {
        PdfPCell cell = new PdfPCell(phrase);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        setBorder(cell, border);
        return cell;
    }

    /**
     * Bordered cell.
     */
    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colspan, float grayFill) {
        return cell(text, font, hAlign, vAlign, colspan, grayFill, true);
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colspan, boolean border) {
        return cell(text, font, hAlign, vAlign, colspan, -1f, border);
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colspan, float grayFill, boolean border) {
        PdfPCell cell = new PdfPCell(new Phrase(nvl(text), font));
        layout(cell, hAlign, vAlign, colspan, grayFill);
        setBorder(cell, border);
        return cell;
    }

    /**
     * @param borderSides iText Rectangle side mask, e.g. 13 = TOP | LEFT | RIGHT
     */
    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colspan, float grayFill, int borderSides) {
        PdfPCell cell = new PdfPCell(new Phrase(nvl(text), font));
        layout(cell, hAlign, vAlign, colspan, grayFill);
        cell.setBorder(borderSides);
        return cell;
    }

    /**
     * @param padding padding on the four sides, in points
     */
    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colspan, float grayFill, boolean border, float padding) {
        PdfPCell cell = cell(text, font, hAlign, vAlign, colspan, grayFill, border);
        cell.setPadding(padding);
        return cell;
    }

    /**
     * Cell holding the image scaled to fit; a null image gives an empty cell.
     */
    public PdfPCell cell(Image image, Font font, int hAlign, int vAlign, int colspan, boolean border) {
        PdfPCell cell = (image != null) ? new PdfPCell(image, true) : new PdfPCell(new Phrase("", font));
        layout(cell, hAlign, vAlign, colspan, -1f);
        setBorder(cell, border);
        return cell;
    }

    /**
     * Bordered cell holding a blank, to fill a table row.
     */
    public PdfPCell emptyCell() {
        return cell(" ", FONT_NORMAL, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, -1f, true);
    }

    /**
     * The facility's name as a title, in blue bold; with both set, the French name follows the
     * English one on a second line.
     */
    public Phrase ESRFHeaderPhrase(boolean withFrenchName) {
        Font font = FontFactory.getFont(FontFactory.HELVETICA, 14, Font.BOLD, BaseColor.BLUE);
        Phrase phrase = new Phrase("European Synchrotron Radiation Facility", font);
        if (withFrenchName) {
            phrase.add(new Chunk("\nInstallation Europeenne de Rayonnement Synchrotron",
                    FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, BaseColor.BLUE)));
        }
        return phrase;
    }

    /**
     * @return count line feeds, to leave blank lines inside a cell
     */
    public String antN(int count) {
        return repeat("\n", count);
    }

    /**
     * @return count carriage returns
     */
    public String antR(int count) {
        return repeat("\r", count);
    }

    //////////////////////////////////////////////
    // Internals
    //////////////////////////////////////////////

    private static void layout(PdfPCell cell, int hAlign, int vAlign, int colspan, float grayFill) {
        cell.setHorizontalAlignment(hAlign);
        cell.setVerticalAlignment(vAlign);
        if (colspan > 1) cell.setColspan(colspan);
        if (grayFill > 0f) cell.setGrayFill(grayFill);
    }

    private static void setBorder(PdfPCell cell, boolean border) {
        cell.setBorder(border ? Rectangle.BOX : Rectangle.NO_BORDER);
    }

    private static String nvl(String text) {
        return (text == null) ? "" : text;
    }

    private static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(s);
        return sb.toString();
    }

    /**
     * Writes the footer, centred under the text area of each page.
     */
    private class FooterEvent extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter pdfWriter, Document doc) {
            if (footerText == null && !footerPageNumbers) return;
            String text = (footerText == null) ? "" : footerText;
            if (footerPageNumbers) text += (text.length() > 0 ? "   " : "") + "page " + pdfWriter.getPageNumber();
            float x = (doc.left() + doc.right()) / 2;
            float y = doc.bottom() / 2;
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER, new Phrase(text, footerFont), x, y, 0);
        }
    }

}
