package fr.bridavo.smis.dao;

/**
 * Collection of constants related to the dao package.
 */
public final class DAOConstants {

    /** The JNDI name of the data source to use */
    static final String JNDI_DATASOURCE_NAME = "jdbc/SMIS-DS";
    /** Exception message */
    static final String SQLSTATEMENT_FAILED = "Failed to execute the sql statement.";
    /** Exception message */
    static final String RESULTSET_FAILED = "Failed to get the result of the query.";
    /** Exception message */
    static final String CONNECTION_FAILED = "Connection to the database failed.";
    /** Exception message */
    static final String MSG_INSERT_FAILED = "No row inserted.";
    /** Exception message */
    static final String MSG_UPDATE_FAILED = "No row updated.";
    /** Exception message */
    static final String MSG_NO_DATA_FOUND = "No data found.";
}
