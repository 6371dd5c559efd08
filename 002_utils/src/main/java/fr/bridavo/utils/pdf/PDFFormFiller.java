package fr.bridavo.utils.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Fills the fields of a PDF form (AcroForm) and writes the filled document, flattened, to a
 * stream. Use: init, setFields, render.
 */
public class PDFFormFiller {

    private static final Logger LOG = Logger.getLogger(PDFFormFiller.class);

    private String templatePath;
    private OutputStream outputStream;
    private Map fields = new HashMap();

    public PDFFormFiller() {
    }

    /**
     * @param templatePath path of the PDF form to fill
     * @param outputStream receives the filled document on render()
     */
    public void init(String templatePath, OutputStream outputStream) {
        this.templatePath = templatePath;
        this.outputStream = outputStream;
        this.fields = new HashMap();
    }

    /**
     * Field name to value (both String). A null value clears the field; a name the form does not
     * hold is ignored.
     */
    public void setFields(Map fieldNamesAndValues) {
        this.fields = (fieldNamesAndValues == null) ? new HashMap() : fieldNamesAndValues;
    }

    /**
     * Reads the form, fills the fields, flattens them into page content and writes the result to
     * the stream given to init.
     */
    public void render() throws IOException, DocumentException {
        if (templatePath == null || outputStream == null) throw new IllegalStateException("PDFFormFiller.init was not called");
        PdfReader reader = new PdfReader(templatePath);
        try {
            PdfStamper stamper = new PdfStamper(reader, outputStream);
            AcroFields form = stamper.getAcroFields();
            for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() == null) continue;
                String name = entry.getKey().toString();
                String value = (entry.getValue() == null) ? "" : entry.getValue().toString();
                if (!form.setField(name, value) && LOG.isDebugEnabled()) {
                    LOG.debug("render: field " + name + " is not in " + templatePath);
                }
            }
            stamper.setFormFlattening(true);
            stamper.close();
        } finally {
            reader.close();
        }
    }

}
