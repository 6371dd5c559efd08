package fr.bridavo.utils.ever;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the library catalogue to a query: an error message, or the records found.
 * <p>
 * Wire form (UTF-8 text, one item a line, fields separated by tabs and URL-encoded):
 * <code>error&lt;TAB&gt;message</code> or <code>record&lt;TAB&gt;status&lt;TAB&gt;display&lt;TAB&gt;summary</code>.
 */
public class LibrarySearchXAPIResponse {

    private String errorMessage;

    private final List<Record> records = new ArrayList<Record>();

    LibrarySearchXAPIResponse() {
    }

    /**
     * Reads the answer text of the catalogue.
     */
    static LibrarySearchXAPIResponse parse(String text) throws UnsupportedEncodingException {
        LibrarySearchXAPIResponse response = new LibrarySearchXAPIResponse();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String[] fields = lines[i].split("\t", -1);
            if ("error".equals(fields[0]) && fields.length > 1) {
                response.errorMessage = decode(fields[1]);
            } else if ("record".equals(fields[0]) && fields.length > 3) {
                response.records.add(new Record(decode(fields[1]), decode(fields[2]), decode(fields[3])));
            }
        }
        return response;
    }

    private static String decode(String field) throws UnsupportedEncodingException {
        return URLDecoder.decode(field, "UTF-8");
    }

    /**
     * @return the error given by the catalogue, null if none
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return the records found, an empty array if none
     */
    public Record[] getRecords() {
        return records.toArray(new Record[records.size()]);
    }

    /**
     * One record of the answer.
     */
    public static class Record {

        private final String status;

        private final String display;

        private final String summaryInfo;

        Record(String status, String display, String summaryInfo) {
            this.status = status;
            this.display = display;
            this.summaryInfo = summaryInfo;
        }

        /**
         * @return the document-flow status of the record
         */
        public String getStatus() {
            return status;
        }

        /**
         * @return the short form of the record (e.g. an author or journal name with its code)
         */
        public String getDisplay() {
            return display;
        }

        /**
         * @return the full description of the record
         */
        public String getSummaryInfo() {
            return summaryInfo;
        }
    }
}
