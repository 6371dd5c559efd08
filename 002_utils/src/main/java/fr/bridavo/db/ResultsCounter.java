package fr.bridavo.db;

import java.io.Serializable;

/**
 * Result of a count statement built by PstUtils.createCountResultsStatement: the number of records
 * and, when a page size was given, the number of pages.
 */
public class ResultsCounter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long recordCount;
    private Integer pageSize;
    private Integer pageCount;

    public ResultsCounter() {
    }

    public Long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Long recordCount) {
        this.recordCount = recordCount;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public String toString() {
        return "ResultsCounter[records=" + recordCount + ", pageSize=" + pageSize + ", pages=" + pageCount + "]";
    }
}
