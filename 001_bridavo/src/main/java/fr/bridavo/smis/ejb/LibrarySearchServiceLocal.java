package fr.bridavo.smis.ejb;

import fr.bridavo.utils.ever.LibrarySearchRecord;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local interface for LibrarySearchService.
 */
public interface LibrarySearchServiceLocal extends EJBLocalObject {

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
            throws FinderException;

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
    public LibrarySearchRecord[] findPublicationsForProposalOrReport(String[] searchCriteria, String[] dateRange) throws FinderException;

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
    public LibrarySearchRecord[] findPublicationsForProposalOrReport(String[] searchCriteria) throws FinderException;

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
    public LibrarySearchRecord[] findPublicationsForProposalOrReport_2(String[] searchCriteria) throws FinderException;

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
            String keywordsAggregationOperator) throws FinderException;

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
            throws FinderException;

    /**
     * Finds all authors whose name starts with nameToSearch.
     * @param nameToSearch The author name
     * @return All authors with their code
     * @throws FinderException When database error
     * @throws UnsupportedEncodingException When UTF-8 encoding is not supported
     */
    public List findAuthors(String nameToSearch) throws FinderException, UnsupportedEncodingException;

    /**
     * Finds all journals whose name starts with nameToSearch.
     * @param nameToSearch The journal name
     * @return All journals with their code
     * @throws FinderException When database error
     * @throws UnsupportedEncodingException When UTF-8 encoding is not supported
     */
    public List findJournals(String nameToSearch) throws FinderException, UnsupportedEncodingException;

}
