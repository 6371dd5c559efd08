package fr.bridavo.smis.ejb;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.ever.LibrarySearchRecord;
import fr.bridavo.utils.ever.LibrarySearchXAPIResponse;
import fr.bridavo.utils.ever.LibrarySearchXAPISession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean that turns form criteria into bracketed XAPI query strings and runs each one over a
 * new connection. The last table and query stay in fields between calls.
 */
public class LibrarySearchServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(LibrarySearchServiceBean.class);

    private static final String TABLE_PUB_ESRF = "PUB_ESRF";

    private static final String TABLE_AUTHORS = "AUTEUR";

    private static final String TABLE_JOURNALS = "NOTICES";

    private static final String INDEX_BASIC = "DESRO_BASIC";

    private static final String INDEX_PUB_AUTHORS = "DESRO_MOTAUT";

    private static final String INDEX_PUB_JOURNAL = "DESRO_JOURN";

    private static final String INDEX_PUB_BEAMLINE = "DESRO_BEAMLINE";

    private static final String INDEX_PUB_TITLE_AND_ABSTRACT = "DESRO_MOTAT";

    private static final String INDEX_PUB_TITLE = "DESRO_MOTTIT";

    private static final String INDEX_AUTHORS = "DAUT_NOM";

    private static final String INDEX_JOURNAL = "NOT_MOT_TITRE";

    private static final String INDEX_BEAMLINE = "DESR_BL";

    private static final String INDEX_CREATION_DATE = "DESR_CREAT_DATE";

    private static final String INDEX_PUBLICATION_DATE = "DESR_DATE";

    private static final String INDEX_CREATOR = "DESR_UTIL_CREAT";

    private static final String INDEX_DOCFLOW_STATUS = "DESR_FL_ETAT";

    private static final String QUERY_BLOCK_START = "[";

    private static final String QUERY_BLOCK_END = "]";

    private static final String RESERVED_WORD_AGGREGATE_AND = "bool_and";

    private static final String RESERVED_WORD_AGGREGATE_OR = "bool_or";

    private static final String RESERVED_WORD_AND = "and";

    private static final String RESERVED_WORD_OR = "or";

    private static final String RESERVED_WORD_NOT = "not";

    private static final String RESERVED_WORD_EQUALS = "equal";

    private static final String RESERVED_WORD_GREATER = "greater";

    private static final String RESERVED_WORD_LESS = "less";

    private static final String RESERVED_WORD_GREATER_EQUAL = "greaterequal";

    private static final String RESERVED_WORD_LESS_EQUAL = "lessequal";

    private static final String UTF8_PERCENT = "%25";

    private static final String UTF8_SPACE = "%20";

    private static final String UTF8_URL_PARAM_SEPARATOR = "+";

    private static final String UTF8_MINUS = "%2D";

    private static final String RESERVED_WORD_KW_SEPARATOR = ";";

    private static final String RESERVED_WORD_AGGREGATE_SEPARATOR = "|";

    public static final int CREATION_DATE_COMPARE = 0;

    public static final int PUBLICATION_DATE_COMPARE = 1;

    public static final int NO_DATE_COMPARE = -1;

    /**
     * {0}|{1}|{2}
     * INDEX_NAME|LOGIC|KEYWORD
     */
    private static final String ELEMENTARY_QUERY = "{0}" + RESERVED_WORD_AGGREGATE_SEPARATOR + "{1}" + RESERVED_WORD_AGGREGATE_SEPARATOR + "{2}";

    /**
     * {0}|{1}|{2}
     * INDEX_NAME|LOGIC|PERCENTED_KEYWORD
     */
    private static final String ELEMENTARY_QUERY_PERCENT = "{0}" + RESERVED_WORD_AGGREGATE_SEPARATOR + "{1}" + RESERVED_WORD_AGGREGATE_SEPARATOR + "\"{2}" + UTF8_PERCENT + "\"";

    /**
     * Filter on the document-flow status index that matches any of the listed values, joined by
     * or. It starts with bool_and, so it must be appended after another block.
     */
    private static final String QUERY_DOCFLOW_STATUS = QUERY_BLOCK_START + RESERVED_WORD_AGGREGATE_AND
            + RESERVED_WORD_AGGREGATE_SEPARATOR + INDEX_DOCFLOW_STATUS + RESERVED_WORD_AGGREGATE_SEPARATOR + RESERVED_WORD_OR
            + RESERVED_WORD_AGGREGATE_SEPARATOR + "0;10;20;40;50" + QUERY_BLOCK_END;

    /**
     * [bool_and|DESR_CREAT_DATE|greaterequal|{0}]
     * [bool_and|DESR_CREAT_DATE|lessequal|{1}]
     * start and end ISO creation date
     */
    private static final String QUERY_BY_CREATION_DATES = MISStringUtils.format(ELEMENTARY_QUERY, new String[] {
            INDEX_CREATION_DATE, RESERVED_WORD_GREATER_EQUAL, "{0}" }) + QUERY_BLOCK_END
            + QUERY_BLOCK_START + RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR + MISStringUtils.format(
                    ELEMENTARY_QUERY, new String[] { INDEX_CREATION_DATE, RESERVED_WORD_LESS_EQUAL, "{1}" });

    /**
     * DESR_CREAT_DATE|equal|{0}
     * creation date
     */
    private static final String QUERY_FOR_CREATION_DATES = MISStringUtils.format(ELEMENTARY_QUERY, new String[] { INDEX_CREATION_DATE,
            RESERVED_WORD_EQUALS, "{0}" });

    /**
     * [DESR_UTIL_CREAT|and|creation user]
     * [bool_and|DESR_CREAT_DATE|and|current ISO date]
     */
    private static final String QUERY_PUBLICATIONS_OF_THE_DAY = QUERY_BLOCK_START + MISStringUtils.format(ELEMENTARY_QUERY,
            new String[] { INDEX_CREATOR, RESERVED_WORD_AND,
                    MISApplicationProperties.getInstance().getTrimmedProperty("libsch.pub.creation.user") })
            + QUERY_BLOCK_END + QUERY_BLOCK_START + RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR
            + MISStringUtils.format(ELEMENTARY_QUERY, new String[] { INDEX_CREATION_DATE, RESERVED_WORD_AND,
                    "{0}" }) + QUERY_BLOCK_END;

    /**
     * DESR_DATE|or|{0}
     * years separated by ;
     * publication date
     */
    private static final String QUERY_BY_PUBLICATION_DATES = MISStringUtils.format(ELEMENTARY_QUERY, new String[] {
            INDEX_PUBLICATION_DATE, RESERVED_WORD_OR, "{0}" });

    // EJB context
    private SessionContext context = null;

    // XAPI connection
    private LibrarySearchXAPISession session;

    // Connection specific variables
    private String userId = MISApplicationProperties.getInstance().getTrimmedProperty("libsch.user.id");

    private String pwd = MISApplicationProperties.getInstance().getTrimmedProperty("libsch.user.password");

    private String source = MISApplicationProperties.getInstance().getTrimmedProperty("libsch.source.name");

    /**
     * Last table queried. getRecords keeps it when it is given a null or empty table name.
     */
    private String table;

    /**
     * Last query sent. getRecords keeps it when it is given a null or empty query string.
     */
    private String query;

    /**
     * Passed unchanged to every query. It is empty when the property is not set.
     */
    private String options = MISApplicationProperties.getInstance().getTrimmedProperty("libsch.query.options", "");

    /**
     * The context is kept so access failures can later mark the transaction rollback-only.
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        context = ctx;
    }

    public void ejbRemove() throws EJBException, RemoteException {

    }

    public void ejbActivate() throws EJBException, RemoteException {

    }

    public void ejbPassivate() throws EJBException, RemoteException {

    }

    public void ejbCreate() throws CreateException {

    }

    /**
     * Opens this bean's own XAPI session with the configured user. A missing session id after open
     * counts as a failed login, so no query runs without one.
     */
    private void connect() throws Exception {

        session = LibrarySearchXAPISession.getInstance();
        session.open(this.userId, this.pwd);

        if (MISStringUtils.isNull(session.getSessionID())) {
            throw new Exception(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.not.connected"));
        }

    }

    /**
     * Any Throwable raised while closing, errors included, becomes a checked Exception. This lets
     * the finders' finally blocks catch and log it.
     */
    private void disconnect() throws Exception {

        try {

            if (null != this.session) {

                this.session.finalize();

            }

        }
        catch (Throwable e) {

            throw new Exception("disconnect: " + e.getMessage());

        }

    }

    /**
     * Queries the library search database and returns all RECORD elements.
     * @param tableName the related table
     * @param queryStr The QUERY string
     * @return An array of RECORDs
     * @throws FinderException When database is not reached, error response or bad response
     */
    private LibrarySearchXAPIResponse.Record[] getRecords(String tableName, String queryStr) throws FinderException {

        // Every failure below is rewrapped by the catch at the end, including the FinderExceptions
        // thrown here. Only the message is kept.
        try {

            if (this.session == null || !this.session.getIsConnected()) {
                throw new FinderException(MISApplicationProperties.getInstance().getFormattedProperty("libsch.error.invalid.connection",
                        this.userId));
            }

            // A null or empty argument reuses the value from an earlier call on this instance.
            if (!MISStringUtils.isNull(tableName)) {
                this.table = tableName;
            }

            if (!MISStringUtils.isNull(queryStr)) {
                this.query = queryStr;
            }

            LOG.info("TABLE: " + this.table + ", QUERY: " + this.query);

            LibrarySearchXAPIResponse lsXAPIResponse = this.session.query(this.source, this.table, this.query, this.options);

            if (lsXAPIResponse == null) {
                throw new FinderException(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.empty.response"));
            }

            // A null error message counts as no error.
            String errorMessage = MISStringUtils.nvl(lsXAPIResponse.getErrorMessage());

            if (errorMessage.length() > 0) {
                throw new FinderException(errorMessage);
            }

            LibrarySearchXAPIResponse.Record[] records = lsXAPIResponse.getRecords();

            // An empty result is reported as an error, so callers never receive an empty array.
            if (MISArrayUtils.isNullOrEmpty(records)) {
                throw new FinderException(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.no.data"));
            }

            return records;

        }
        catch (Exception e) {

            throw new FinderException(e.getMessage());

        }

    }

    /**
     * Connects, queries and always disconnects, even on failure. Null records are skipped, and if
     * every record is null the no-data error is thrown. Never returns null or an empty array.
     */
    private LibrarySearchRecord[] findRecords(String tableName, String queryStr) throws FinderException {
        LOG.info("TABLE: " + tableName + ", QUERY: " + queryStr);
        LibrarySearchRecord[] librarySearchRecord = null;
        try {

            connect();
            LibrarySearchXAPIResponse.Record[] records = getRecords(tableName, queryStr);
            for (int i = 0; i < records.length; i++) {
                if (records[i] == null) {
                    continue;
                }
                if (librarySearchRecord == null) {
                    librarySearchRecord = new LibrarySearchRecord[1];
                }
                else {
                    librarySearchRecord = (LibrarySearchRecord[]) MISArrayUtils.expandArray(librarySearchRecord, 1);
                }
                librarySearchRecord[librarySearchRecord.length - 1] = new LibrarySearchRecord();
                librarySearchRecord[librarySearchRecord.length - 1].setSummary(records[i].getSummaryInfo());
                librarySearchRecord[librarySearchRecord.length - 1].setStatus(records[i].getStatus());
            }
            if (MISArrayUtils.isNullOrEmpty(librarySearchRecord)) {
                throw new FinderException(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.no.data"));
            }

        }
        catch (Exception e) {

            throw new FinderException(e.getMessage());

        }
        finally {

            // A disconnect failure is only logged, so it cannot replace the result or the original
            // exception.
            try {

                disconnect();

            }
            catch (Exception ex) {

                LOG.error(ex.getMessage());

            }

        }

        return librarySearchRecord;
    }

    /**
     * Same connect, query and disconnect cycle as findRecords, but returns the display value of
     * each non-null record. It throws rather than return an empty list.
     */
    private List findListOfValues(String tableName, String queryStr) throws FinderException {

        LOG.info("TABLE: " + tableName + ", QUERY: " + queryStr);

        List values = new ArrayList();

        try {

            connect();

            LibrarySearchXAPIResponse.Record[] records = getRecords(tableName, queryStr);
            for (int i = 0; i < records.length; i++) {
                if (records[i] == null) {
                    continue;
                }
                values.add(records[i].getDisplay());
            }

            if (values == null || values.isEmpty()) {
                throw new FinderException(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.no.data"));
            }

        }
        catch (Exception e) {

            throw new FinderException(e.getMessage());

        }
        finally {

            try {

                disconnect();

            }
            catch (Exception ex) {

                LOG.error(ex.getMessage());

            }

        }

        return values;

    }

    /**
     * Finds all publications whose publication date is between startDate and endRate, for any of those criterias: author name, journal
     * name,
     * beamline, keywords from title or from abstract.
     * 
     * @param searchCriteria the criteria array:
     * <ul>
     * <li>criteria[0] = author name
     * <li>criteria[1] = journal name
     * <li>criteria[2] = beamline
     * <li>criteria[3] = keywords or sentence
     * </ul>
     * @param dateRange the range of dates of publications
     * @param dateCompareCode the date compare code (CREATION_DATE_COMPARE | PUBLICATION_DATE_COMPARE | NO_DATE_COMPARE)
     * @return The library records
     * @throws FinderException
     */
    public LibrarySearchRecord[] findPublicationsForProposalOrReport(String[] searchCriteria, String[] dateRange, int dateCompareCode)
            throws FinderException {

        // A null or empty criteria array is rejected before any connection is made.
        if (MISArrayUtils.isNullOrEmpty(searchCriteria)) {
            throw new FinderException(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.criteria"));
        }

        // Order matters. Criteria blocks come first because the dates block and the status filter
        // both start with bool_and and join onto what precedes them.
        String mainQuery = buildMutliCriteriaQuery(searchCriteria);
        String datesQuery = buildDatesQuery(dateRange, dateCompareCode);
        if (mainQuery.length() == 0 && datesQuery.length() > 0) {
            // With no criteria block, the dates block comes first and has no bool_and prefix.
            datesQuery = QUERY_BLOCK_START + datesQuery.substring(QUERY_BLOCK_START.length()
                    + RESERVED_WORD_AGGREGATE_AND.length() + RESERVED_WORD_AGGREGATE_SEPARATOR.length());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(mainQuery + datesQuery + QUERY_DOCFLOW_STATUS);
        }
        return findRecords(TABLE_PUB_ESRF, mainQuery + datesQuery + QUERY_DOCFLOW_STATUS);

    }

    /**
     * Finds all publications whose publication date is between startDate and endRate, for any of those criterias: author name, journal
     * name,
     * beamline, keywords from title or from abstract.
     * 
     * @param searchCriteria the criteria array:
     * <ul>
     * <li>criteria[0] = author name
     * <li>criteria[1] = journal name
     * <li>criteria[2] = beamline
     * <li>criteria[3] = keywords or sentence
     * </ul>
     * @param dateRange the range of dates of publications
     * @return The library records
     * @throws FinderException
     */
    public LibrarySearchRecord[] findPublicationsForProposalOrReport(String[] searchCriteria, String[] dateRange) throws FinderException {

        // The two-argument form compares on publication date.
        return findPublicationsForProposalOrReport(searchCriteria, dateRange, PUBLICATION_DATE_COMPARE);

    }

    /**
     * Finds all publications whose any of the criterias: author name, journal name, beamline, keywords from title or from abstract.
     * 
     * @param searchCriteria the criteria array:
     * <ul>
     * <li>criteria[0] = author name
     * <li>criteria[1] = journal name
     * <li>criteria[2] = beamline
     * <li>criteria[3] = keywords or sentence
     * </ul>
     * @return The library records
     * @throws FinderException
     */
    public LibrarySearchRecord[] findPublicationsForProposalOrReport(String[] searchCriteria) throws FinderException {
        // A null date range produces no date block, so only the criteria and the status filter are
        // sent.
        return findPublicationsForProposalOrReport(searchCriteria, null, NO_DATE_COMPARE);
    }

    /**
     * Finds all publications whose any of the criterias: author name, journal name, beamline, keywords from title or from abstract.
     * <strong>for the day</strong>.
     * 
     * @param searchCriteria the criteria array:
     * <ul>
     * <li>criteria[0] = author name
     * <li>criteria[1] = journal name
     * <li>criteria[2] = beamline
     * <li>criteria[3] = keywords or sentence
     * </ul>
     * @return The library records
     * @throws FinderException
     */
    public LibrarySearchRecord[] findPublicationsForProposalOrReport_2(String[] searchCriteria) throws FinderException {

        // The day prefix comes first, then the criteria blocks, then the status filter.
        String criteriaQuery = buildMutliCriteriaQuery(searchCriteria);
        if (criteriaQuery.length() > 0) {
            criteriaQuery = QUERY_BLOCK_START + RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR
                    + criteriaQuery.substring(QUERY_BLOCK_START.length());
        }
        String quertStr = MISStringUtils.format(QUERY_PUBLICATIONS_OF_THE_DAY, MISStringUtils.getCurrentDateISO()) + criteriaQuery
                + QUERY_DOCFLOW_STATUS;
        if (LOG.isDebugEnabled()) {
            LOG.debug(quertStr);
        }
        return findRecords(TABLE_PUB_ESRF, quertStr);

    }

    /**
     * Finds all publications whose publication date is between startDate and endRate with any of the criterias: keywords from title or
     * from
     * abstract.
     * 
     * @param searchCriteriaString the search terms with logical separator (and of or)
     * @param dateRange the range of dates of publications
     * @param dateCompareCode the date compare code (CREATION_DATE_COMPARE | PUBLICATION_DATE_COMPARE | NO_DATE_COMPARE)
     * @param keywordsAggregationOperator the aggregation operator (and or or)
     * @return The library records
     * @throws FinderException
     */
    public LibrarySearchRecord[] findPublicationsOnBasicIndex(String searchCriteriaString, String[] dateRange, int dateCompareCode,
            String keywordsAggregationOperator) throws FinderException {

        // A missing search string is rejected before any connection is made.
        if (MISStringUtils.isNull(searchCriteriaString)) {
            throw new FinderException(MISApplicationProperties.getInstance().getTrimmedProperty("libsch.error.criteria"));
        }

        StringBuffer queryStr = new StringBuffer(512);
        queryStr.append(QUERY_BLOCK_START);
        // Blocks are joined by bool_or, and the caller's operator becomes the keyword operator
        // (and when null or empty). Example: "a, b" gives
        // [DESRO_BASIC|and|"a%25"][bool_or|DESRO_BASIC|and|"b%25"].
        queryStr.append(buildMultiQueryForIndex(searchCriteriaString, INDEX_BASIC, RESERVED_WORD_AGGREGATE_OR,
                keywordsAggregationOperator));
        queryStr.append(QUERY_BLOCK_END);
        // No status filter is added here, unlike the proposal or report search.
        queryStr.append(buildDatesQuery(dateRange, dateCompareCode));

        return findRecords(TABLE_PUB_ESRF, queryStr.toString());

    }

    /**
     * Finds all publications whose publication date is between startDate and endRate with any of the criterias: keywords from title or
     * from
     * abstract.
     * 
     * @param searchCriteriaString the search terms with logical separator (and of or)
     * @param keywordsAggregationOperator the aggregation operator (and or or)
     * @return The library records
     * @throws FinderException
     */
    public LibrarySearchRecord[] findPublicationsOnBasicIndex(String searchCriteriaString, String keywordsAggregationOperator)
            throws FinderException {
        return findPublicationsOnBasicIndex(searchCriteriaString, null, NO_DATE_COMPARE, keywordsAggregationOperator);
    }

    /**
     * Finds all authors whose name starts with authorName.
     * @param authorName The author name
     * @return All authors with their code
     * @throws FinderException When database error
     * @throws UnsupportedEncodingException When UTF-8 encoding is not supported
     */
    public List findAuthors(String authorName) throws FinderException, UnsupportedEncodingException {
        // The URL-encoded name gets a trailing encoded percent, which makes it a prefix match.
        // Example: "ab c" becomes [DAUT_NOM|and|"ab+c%25"]. A null name makes URLEncoder throw
        // before any connection is made.
        return findListOfValues(TABLE_AUTHORS, QUERY_BLOCK_START
                + MISStringUtils.format(ELEMENTARY_QUERY_PERCENT, new String[] { INDEX_AUTHORS, RESERVED_WORD_AND,
                        URLEncoder.encode(authorName, "UTF-8") }) + QUERY_BLOCK_END);

    }

    /**
     * Finds all journals whose name starts with journalName.
     * @param journalName The journal name
     * @return All journals with their code
     * @throws FinderException When database error
     * @throws UnsupportedEncodingException When UTF-8 encoding is not supported
     */
    public List findJournals(String journalName) throws FinderException, UnsupportedEncodingException {
        // Same prefix match as findAuthors, but on the journal title index of the NOTICES table.
        return findListOfValues(TABLE_JOURNALS, QUERY_BLOCK_START
                + MISStringUtils.format(ELEMENTARY_QUERY_PERCENT, new String[] { INDEX_JOURNAL, RESERVED_WORD_AND,
                        URLEncoder.encode(journalName, "UTF-8") }) + QUERY_BLOCK_END);

    }

    /**
     * <strong>Multi-criteria</strong><br>
     * Constructs a QUERY string like this:
     * <br>
     * [list of tokens from authors, empty if not present]<br>
     * [optional bool_and+journal name, empty if not present]<br>
     * [optional bool_and+beamline, empty if not present]<br>
     * [optional bool_and+list of tokens from title, empty if not present]<br>
     * @param searchCriteria The fields of the search form, all optional in the form order
     * @return The formatted criteria, empty if no criteria at all
     */
    private String buildMutliCriteriaQuery(String[] searchCriteria) {

        // Any exception while building is logged and leaves the criteria part empty.
        try {

            if (MISArrayUtils.isNullOrEmpty(searchCriteria)) {

                return "";

            }

            StringBuffer queryStr = new StringBuffer();
            boolean isFirstNonEmpty = true;

            // encoded spaces in author names are kept as %20
            String queryAuthors = MISStringUtils.replaceInString(buildMultiQueryForIndex(searchCriteria[0], INDEX_PUB_AUTHORS,
                    RESERVED_WORD_AGGREGATE_OR, RESERVED_WORD_AND), UTF8_URL_PARAM_SEPARATOR, UTF8_SPACE);

            // The author part is empty when criteria[0] is blank. Encoded spaces in it are
            // rewritten from + to %20.
            if (!MISStringUtils.isNull(queryAuthors)) {

                queryStr.append(QUERY_BLOCK_START + queryAuthors + QUERY_BLOCK_END);
                isFirstNonEmpty = false;

            }

            // Blank fields add nothing. Only a block that follows another one gets the bool_and
            // prefix, so the first block present never has it.
            if (searchCriteria[1] != null && searchCriteria[1].trim().length() > 0) {

                queryStr.append(QUERY_BLOCK_START);
                if (!isFirstNonEmpty) {
                    queryStr.append(RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR);
                }
                queryStr.append(MISStringUtils.format(ELEMENTARY_QUERY_PERCENT, new String[] { INDEX_PUB_JOURNAL, RESERVED_WORD_AND,
                        URLEncoder.encode(searchCriteria[1], "UTF-8") }));
                queryStr.append(QUERY_BLOCK_END);

                isFirstNonEmpty = false;

            }

            if (searchCriteria[2] != null && searchCriteria[2].trim().length() > 0) {

                queryStr.append(QUERY_BLOCK_START);
                if (!isFirstNonEmpty) {
                    queryStr.append(RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR);
                }
                // In the beamline, spaces become encoded minus signs. Example: "ID 01" is encoded
                // as "ID+01" and sent as "ID%2D01%25".
                queryStr.append(MISStringUtils.format(ELEMENTARY_QUERY_PERCENT, new String[] { INDEX_PUB_BEAMLINE, RESERVED_WORD_AND,
                        // replace encoded spaces with minus sign
                        MISStringUtils.replaceInString(URLEncoder.encode(searchCriteria[2], "UTF-8"), UTF8_URL_PARAM_SEPARATOR, UTF8_MINUS) }));
                queryStr.append(QUERY_BLOCK_END);

                isFirstNonEmpty = false;

            }

            // Title keywords are joined by bool_and. After encoding, each + becomes a quote,
            // semicolon, quote and the percent wildcard is removed, so words match exactly.
            // Example: "x ray" becomes "x+ray%25" and then "x";"ray".
            if (searchCriteria[3] != null && searchCriteria[3].trim().length() > 0) {

                queryStr.append(QUERY_BLOCK_START);
                if (!isFirstNonEmpty) {
                    queryStr.append(RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR);
                }
                // encoded spaces split the title into separate keywords, the percent wildcard is dropped
                queryStr.append(MISStringUtils.replaceInString(MISStringUtils.replaceInString(
                        buildMultiQueryForIndex(searchCriteria[3], INDEX_PUB_TITLE, RESERVED_WORD_AGGREGATE_AND, RESERVED_WORD_AND),
                        UTF8_URL_PARAM_SEPARATOR, "\";\""), UTF8_PERCENT, ""));
                queryStr.append(QUERY_BLOCK_END);

            }

            return MISStringUtils.nvl(queryStr.toString());

        }
        catch (Exception e) {

            LOG.error("buildMutliCriteriaQuery: " + e.getMessage());
            return "";

        }

    }

    /**
     * <strong>Multi-criteria</strong><br>
     * Constructs a QUERY string like this:
     * <br>
     * [indexName and word] blocks delimited by ][queriesAggregationOperator| blocks. Note that logical terms are tokens delimited with comma.
     * @param searchCriteriaString The index search terms, delimited with comma
     * @param indexName The name of an existing index
     * @param queriesAggregationOperator The operator between queries
     * @param keywordsAggregationOperator The operator between keywords
     * @return The formatted query, empty otherwise
     */
    private String buildMultiQueryForIndex(String searchCriteriaString, String indexName, String queriesAggregationOperator,
            String keywordsAggregationOperator) {

        // Checked outside the try, so a missing index name is not turned into a returned string.
        MISCheckUtils.assertStringParam(indexName, "index name");

        try {

            // Blank input yields an empty string, which callers treat as no criterion.
            if (searchCriteriaString == null || searchCriteriaString.trim().length() == 0) {

                return "";

            }

            if (MISStringUtils.isNull(queriesAggregationOperator)) {
                queriesAggregationOperator = RESERVED_WORD_AGGREGATE_OR;
            }

            if (MISStringUtils.isNull(keywordsAggregationOperator)) {
                keywordsAggregationOperator = RESERVED_WORD_AND;
            }
            String queryStr = "";
            // Terms are separated by commas. Each non-blank term is trimmed, loses trailing dots,
            // is URL-encoded and becomes INDEX|keyword operator|"term%25". Example: "gold., thin foil" gives
            // "gold%25" and "thin+foil%25".
            String[] tokens = MISStringUtils.getTokens(searchCriteriaString.trim(), ",");
            String[] newTokens = null;
            for (int i = 0; i < tokens.length; i++) {

                if (MISStringUtils.isNull(tokens[i].trim())) {
                    continue;
                }
                if (newTokens == null) {
                    newTokens = new String[1];
                    newTokens[0] = MISStringUtils.format(ELEMENTARY_QUERY_PERCENT, new String[] { indexName, keywordsAggregationOperator,
                            URLEncoder.encode(MISStringUtils.rTrim(tokens[i].trim(), "."), "UTF-8") });
                }
                else {
                    newTokens = (String[]) MISArrayUtils.expandArray(newTokens, 1);
                    newTokens[newTokens.length - 1] = MISStringUtils.format(ELEMENTARY_QUERY_PERCENT, new String[] { indexName,
                            keywordsAggregationOperator, URLEncoder.encode(MISStringUtils.rTrim(tokens[i].trim(), "."), "UTF-8") });

                }

            }

            if (newTokens == null) {
                return "";
            }

            // gather everything in output buffer
            StringBuffer out = new StringBuffer(124);
            for (int i = 0; i < newTokens.length; i++) {

                if (MISStringUtils.isNull(newTokens[i].trim())) {
                    continue;
                }
                // For tokens A, B and C the output is A][op|B][op|C. The outer brackets are left
                // to the caller.
                if (i > 0) {
                    out.append(QUERY_BLOCK_START + queriesAggregationOperator + RESERVED_WORD_AGGREGATE_SEPARATOR);
                }
                out.append(newTokens[i].trim());
                if (i >= 0 && i < newTokens.length - 1) {
                    out.append(QUERY_BLOCK_END);
                }

            }

            return MISStringUtils.nvl(out.toString());

        }
        catch (Exception e) {

            LOG.error("buildMultiQueryForIndex: " + e.getMessage());
            // On failure the raw, unencoded input is returned instead of a formatted query.
            return searchCriteriaString;

        }

    }

    /**
     * Converts selected dates into its ISO format usable in XAPI query.
     * @param dateRange The two dates, startDate, endDate
     * @param dateCompareCode The code of field used to compare the dates, see CREATION_DATE_COMPARE,
     *            PUBLICATION_DATE_COMPARE, NO_DATE_COMPARE values
     * @return The formatted criteria, empty otherwise
     */
    private String buildDatesQuery(String[] dateRange, int dateCompareCode) {

        // A null or empty range means no date filter.
        if (MISArrayUtils.isNullOrEmpty(dateRange)) {

            return "";

        }
        String datesQueryStr = "";
        try {

            // An invalid range, or one with fewer than two entries, ends in the catch below and
            // drops the date filter.
            MISDateUtils.assertRange(dateRange[0], dateRange[1]);

            // Codes outside the known range fall back to NO_DATE_COMPARE.
            if (dateCompareCode < NO_DATE_COMPARE || dateCompareCode > PUBLICATION_DATE_COMPARE) {

                dateCompareCode = NO_DATE_COMPARE;

            }

            if (dateCompareCode == PUBLICATION_DATE_COMPARE) {

                // Element 2 of the split date is used as the year and matched against the
                // publication date index.
                String[] splitStartDate = MISStringUtils.splitDateString(dateRange[0]);
                if (MISStringUtils.nvl(dateRange[0]).equals(MISStringUtils.nvl(dateRange[1]))) {
                    datesQueryStr = MISStringUtils.format(QUERY_BY_PUBLICATION_DATES, splitStartDate[2]);
                }
                else {

                    String[] splitEndDate = MISStringUtils.splitDateString(dateRange[1]);
                    int start = MISStringUtils.toInt(splitStartDate[2]);
                    // The loop end is exclusive, so one is added to include the last year.
                    // Example: 2001 to 2003 gives DESR_DATE|or|2001;2002;2003.
                    int end = MISStringUtils.toInt(splitEndDate[2]) + 1;
                    StringBuffer years = new StringBuffer(32);
                    for (int i = start; i < end; i++) {
                        years.append(Integer.toString(i));
                        if (i < end - 1) {
                            years.append(RESERVED_WORD_KW_SEPARATOR);
                        }
                    }
                    datesQueryStr = MISStringUtils.format(QUERY_BY_PUBLICATION_DATES, years.toString());

                }

            }
            else if (dateCompareCode == CREATION_DATE_COMPARE) {

                // Equal dates use a single equality test. Otherwise the start uses greaterequal
                // and the end lessequal, which after wrapping gives
                // [bool_and|DESR_CREAT_DATE|greaterequal|start][bool_and|DESR_CREAT_DATE|lessequal|end].
                String[] ISODates = new String[] { MISStringUtils.toISODateStr(dateRange[0]),
                        MISStringUtils.toISODateStr(dateRange[1]) };
                if (MISStringUtils.nvl(dateRange[0]).equals(MISStringUtils.nvl(dateRange[1]))) {
                    datesQueryStr = MISStringUtils.format(QUERY_FOR_CREATION_DATES, ISODates);
                }
                else {
                    datesQueryStr = MISStringUtils.format(QUERY_BY_CREATION_DATES, ISODates);
                }

            }
            if (datesQueryStr.length() == 0) {
                return "";
            }
            // The leading bool_and joins this block to the blocks before it.
            datesQueryStr = QUERY_BLOCK_START + RESERVED_WORD_AGGREGATE_AND + RESERVED_WORD_AGGREGATE_SEPARATOR + datesQueryStr
                    + QUERY_BLOCK_END;

        }
        catch (Exception e) {

            // Any parsing failure drops the date filter rather than failing the search.
            LOG.error("buildCreationDatesQuery: " + e.getMessage());
            return "";

        }

        return datesQueryStr;

    }

    /**
     * The administrative operation can only be done by people with administrative rights.
     * @throws AccessDeniedException When the user has no administrative rights or the check cannot be done
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {

        // Every failure path marks the transaction rollback-only and surfaces as
        // AccessDeniedException. A failed lookup or bean creation is reported the same way as a
        // denial.
        try {

            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(
                    AuthorizationServiceLocal.class);

            autService.checkUserRightToChangeAdminData();

        }
        catch (AccessDeniedException e) {

            LOG.warn("Access denied for user", e);

            context.setRollbackOnly();

            throw e;

        }
        catch (CreateException e) {

            LOG.error("Could not create one of the needed beans", e);

            context.setRollbackOnly();

            throw new AccessDeniedException("Could not create one of the needed beans");

        }
        catch (NamingException e) {

            LOG.error("Could not look up one of the needed beans", e);

            context.setRollbackOnly();

            throw new AccessDeniedException("Could not look up one of the needed beans");

        }

    }

}
