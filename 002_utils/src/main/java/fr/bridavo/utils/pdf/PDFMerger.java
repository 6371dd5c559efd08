package fr.bridavo.utils.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Merges PDF documents (files and streams) into one, in the given order, with iText's PdfCopy.
 * Null or empty file names and files that do not exist are left out with a warning; a merge that
 * ends with no page at all fails with an IOException.
 * <p>
 * Separation: when a document's separate flag is TRUE, blank pages are appended after it until
 * the page count of the result is a multiple of the given number, so that the next document
 * starts on a new sheet when printed several pages per sheet. A blank page is the first page of
 * the given empty PDF, or an A4 blank page when none is given.
 */
public class PDFMerger {

    private static final Logger LOG = Logger.getLogger(PDFMerger.class);

    private PDFMerger() {
    }

    public static PDFMerger getInstance() {
        return new PDFMerger();
    }

    /**
     * Merges the files into the result file.
     */
    public void toFile(String[] filePaths, File result) throws IOException, DocumentException {
        write(merge(readersOf(null, filePaths), 0, null, null, false), result);
    }

    /**
     * Merges the stream (first) and then the files into the result file.
     */
    public void toFile(InputStream first, String[] filePaths, File result) throws IOException, DocumentException {
        write(merge(readersOf(new InputStream[] { first }, filePaths), 0, null, null, false), result);
    }

    /**
     * Merges the files into the result file, padding with blank pages after each file flagged in
     * separateFile (same index as filePaths) up to a multiple of mustBeMultipleOf pages.
     * @param addBlankPage true adds one blank page after every file before any padding
     */
    public void toFile(String[] filePaths, int mustBeMultipleOf, byte[] emptyPdf, Boolean[] separateFile,
            boolean addBlankPage, File result) throws IOException, DocumentException {
        write(merge(readersOf(null, filePaths), mustBeMultipleOf, emptyPdf, separateFile, addBlankPage), result);
    }

    /**
     * Merges the files; the result is written to the file when one is given and returned as a
     * stream in every case.
     */
    public InputStream toStream(String[] filePaths, File result) throws IOException, DocumentException {
        byte[] merged = merge(readersOf(null, filePaths), 0, null, null, false);
        if (result != null) write(merged, result);
        return new ByteArrayInputStream(merged);
    }

    /**
     * Merges the streams; the result is written to the file when one is given and returned as a
     * stream in every case.
     */
    public InputStream toStream(InputStream[] streams, File result) throws IOException, DocumentException {
        return toStream(streams, null, null, 0, result);
    }

    /**
     * Merges the streams with the separation of toFile(String[], int, byte[], Boolean[], boolean, File).
     */
    public InputStream toStream(InputStream[] streams, byte[] emptyPdf, Boolean[] separateFile, int mustBeMultipleOf,
            File result) throws IOException, DocumentException {
        byte[] merged = merge(readersOf(streams, null), mustBeMultipleOf, emptyPdf, separateFile, false);
        if (result != null) write(merged, result);
        return new ByteArrayInputStream(merged);
    }

    /**
     * Readers for the streams then the files, keeping the index of each input (null for an input
     * left out) so the separate flags still match.
     */
    private List<PdfReader> readersOf(InputStream[] streams, String[] filePaths) throws IOException {
        List<PdfReader> readers = new ArrayList<PdfReader>();
        if (streams != null) {
            for (int i = 0; i < streams.length; i++) {
                if (streams[i] == null) {
                    readers.add(null);
                    continue;
                }
                try {
                    readers.add(new PdfReader(streams[i]));
                } finally {
                    streams[i].close();
                }
            }
        }
        if (filePaths != null) {
            for (int i = 0; i < filePaths.length; i++) {
                String path = filePaths[i];
                if (path == null || path.trim().length() == 0) {
                    readers.add(null);
                    continue;
                }
                if (!new File(path).isFile()) {
                    LOG.warn("PDF file to merge not found: " + path);
                    readers.add(null);
                    continue;
                }
                readers.add(new PdfReader(path));
            }
        }
        return readers;
    }

    private byte[] merge(List<PdfReader> readers, int mustBeMultipleOf, byte[] emptyPdf, Boolean[] separateFile,
            boolean addBlankPage) throws IOException, DocumentException {
        int total = 0;
        for (PdfReader reader : readers) {
            if (reader != null) total += reader.getNumberOfPages();
        }
        if (total == 0) throw new IOException("No PDF page to merge");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfCopy copy = new PdfCopy(document, out);
        document.open();
        int pages = 0;
        try {
            for (int i = 0; i < readers.size(); i++) {
                PdfReader reader = readers.get(i);
                if (reader != null) {
                    for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                        copy.addPage(copy.getImportedPage(reader, p));
                        pages++;
                    }
                    copy.freeReader(reader);
                    reader.close();
                    readers.set(i, null);
                    if (addBlankPage) {
                        addBlank(copy, emptyPdf);
                        pages++;
                    }
                }
                boolean separate = separateFile != null && i < separateFile.length && Boolean.TRUE.equals(separateFile[i]);
                if (separate && mustBeMultipleOf > 1) {
                    while (pages % mustBeMultipleOf != 0) {
                        addBlank(copy, emptyPdf);
                        pages++;
                    }
                }
            }
        } finally {
            for (PdfReader remaining : readers) {
                if (remaining != null) remaining.close();
            }
        }
        document.close();
        return out.toByteArray();
    }

    private void addBlank(PdfCopy copy, byte[] emptyPdf) throws IOException, DocumentException {
        if (emptyPdf != null && emptyPdf.length > 0) {
            // A new reader each time, so every blank page is a distinct page object.
            PdfReader blank = new PdfReader(emptyPdf);
            copy.addPage(copy.getImportedPage(blank, 1));
            copy.freeReader(blank);
            blank.close();
        } else {
            copy.addPage(PageSize.A4, 0);
        }
    }

    private void write(byte[] data, File result) throws IOException {
        if (result.getParentFile() != null) result.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(result);
        try {
            os.write(data);
        } finally {
            os.close();
        }
    }

}
