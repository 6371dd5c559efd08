package fr.bridavo.smis.dao;

import java.sql.SQLException;

/**
 * Thrown when a search would return more rows than allowed.
 */
public class TooManyResultsFoundException extends SQLException {

    private static final long serialVersionUID = 1L;

    /** the maximum number of results allowed */
    private final long limit;
    /** the number of results the search would return */
    private final long found;

    public TooManyResultsFoundException(String message, long limit, long found) {
        super(message);
        this.limit = limit;
        this.found = found;
    }

    public long getLimit() {
        return limit;
    }

    public long getFound() {
        return found;
    }
}
