/*
 * Writes an HTML letter as a PDF file on disk. html2Pdf takes the folder from an application
 * setting, creating it if needed, and picks margins and an optional heading from the style name.
 * It then passes the text through toXhtml and iText's XML worker with the style's CSS. LetterHead,
 * registered as a page event, draws the office heading as each page ends. Failures are logged and
 * rethrown as EJBException.
 */
package fr.bridavo.smis.ejb3.service;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.ejb.EJBException;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.utils.MISApplicationProperties;

@Stateless
public class PdfTransformerServiceBean implements PdfTransformerService {

	private static final Logger LOG = Logger.getLogger(PdfTransformerServiceBean.class);

	public void html2Pdf(byte[] html, String styleName, String fileName, String directoryKey, boolean forEmail) {
		String directory = MISApplicationProperties.getInstance().getTrimmedProperty(directoryKey);
		// A missing or blank setting stops the call before any file is opened.
		if (directory == null || directory.length() == 0) {
			throw new EJBException("Setting " + directoryKey + " (PDF folder) is not set");
		}
		File dir = new File(directory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new EJBException("Could not create folder " + dir);
		}
		File file = new File(dir, fileName);
		// The match ignores case, so "letterHead.xsl" and "LETTERHEAD" both turn the heading on.
		boolean letterHead = styleName != null && styleName.toLowerCase().contains("letterhead");
		// A4 is 842 points high and the heading is drawn at 802 and 788 points, so the 90-point
		// top margin starts the body at 752, under the heading.
		Document document = new Document(PageSize.A4, 50, 50, letterHead ? 90 : 50, 50);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			PdfWriter writer = PdfWriter.getInstance(document, out);
			if (forEmail) {
				writer.setFullCompression();
			}
			// The event is registered before document.open(), so the first page gets its heading
			// too.
			if (letterHead) {
				writer.setPageEvent(new LetterHead(FlexTextContext.userOffice));
			}
			document.open();
			// A trailing ".xsl" is dropped, so "letterHead.xsl" loads "ejb3/letterHead.css"; a
			// null styleName loads no CSS.
			InputStream css = styleName == null ? null : getClass().getClassLoader().getResourceAsStream("ejb3/" + styleName.replaceAll("\\.xsl$", "") + ".css");
			// The bytes are read with the platform charset, rewritten by toXhtml and re-encoded as
			// UTF-8, which is the charset given to the parser and declared by the wrapper page.
			XMLWorkerHelper.getInstance().parseXHtml(writer, document,
					new ByteArrayInputStream(toXhtml(new String(html, Charset.defaultCharset())).getBytes("UTF-8")), css,
					Charset.forName("UTF-8"));
			document.close();
			if (LOG.isInfoEnabled()) LOG.info("PDF written: " + file);
		} catch (IOException e) {
			LOG.error("Could not write PDF " + file, e);
			throw new EJBException("Could not write PDF " + file + ": " + e.getMessage(), e);
		} catch (DocumentException e) {
			LOG.error("Could not build PDF " + file, e);
			throw new EJBException("Could not build PDF " + file + ": " + e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.warn("Could not close " + file, e);
				}
			}
		}
	}

	/**
	 * The texts are HTML fragments: they are put in a page, with the empty elements closed and the
	 * HTML-only entities written as characters, so that the XML parser reads them.
	 */
	static String toXhtml(String html) {
		// Only bare tags such as "<BR>" or "<br >" are closed; "<br/>" and tags with attributes
		// stay as they are. So "a<br>b&nbsp;c" becomes "a<br/>b&#160;c".
		String body = html.replaceAll("(?i)<br\\s*>", "<br/>").replaceAll("(?i)<hr\\s*>", "<hr/>")
				.replace("&nbsp;", "&#160;").replace("&eacute;", "&#233;").replace("&egrave;", "&#232;");
		// Text that already holds an html element, in any case, keeps its own page.
		if (body.toLowerCase().contains("<html")) {
			return body;
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body>" + body + "</body></html>";
	}

	/** Prints the office name and contact line at the top of every page. */
	private static class LetterHead extends PdfPageEventHelper {

		private final OfficeVO office;

		LetterHead(OfficeVO office) {
			this.office = office;
		}

		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			// With no office in the context, the pages get no heading.
			if (office == null) {
				return;
			}
			float top = document.getPageSize().getTop() - 40;
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
					new Phrase(nvl(office.getOfficeName()), new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)), document.left(), top, 0);
			String contact = "Tel: " + nvl(office.getOfficeTel()) + "   Fax: " + nvl(office.getOfficeFax()) + "   Email: " + nvl(office.getOfficeEmail());
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
					new Phrase(contact, new Font(Font.FontFamily.HELVETICA, 8)), document.left(), top - 14, 0);
		}

		private static String nvl(String s) {
			return s == null ? "" : s;
		}
	}
}
