package fr.bridavo.utils.ever;

import java.io.Serializable;

/**
 * One publication found in the library catalogue, as given to the clients: its summary (authors,
 * title, journal, year) and its document-flow status.
 */
public class LibrarySearchRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String summary;

    private String status;

    public LibrarySearchRecord() {
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String toString() {
        return summary;
    }
}
