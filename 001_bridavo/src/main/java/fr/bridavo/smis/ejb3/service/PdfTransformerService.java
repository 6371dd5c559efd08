package fr.bridavo.smis.ejb3.service;

import javax.ejb.Local;

/**
 * Turns filled (X)HTML letters into PDF files.
 */
@Local
public interface PdfTransformerService {

	/**
	 * Writes html as the PDF file fileName in the folder named by the setting directoryKey.
	 * styleName names the layout: the letterhead one (name containing "letterHead") prints the
	 * office heading on every page; its CSS is read from ejb3/&lt;styleName without .xsl&gt;.css.
	 * A PDF forEmail is written fully compressed to keep mails small.
	 */
	void html2Pdf(byte[] html, String styleName, String fileName, String directoryKey, boolean forEmail);
}
