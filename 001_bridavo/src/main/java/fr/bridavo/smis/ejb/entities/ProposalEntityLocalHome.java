/*
 * Local home through which callers create proposal entities and look them up by many criteria;
 * under the EJB 2 local-home conventions the container routes create to the bean's ejbCreate and
 * each findX to a matching ejbFindX with the same parameter list, while other methods map to
 * ejbHome-prefixed bean methods. Finders that return ProposalEntityLocal yield one entity, and
 * those that return Collection yield a collection of local objects, possibly empty. COMP_NAME and
 * JNDI_NAME are the names under which clients look this home up.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * The local home interface gives the local create, finder and
 * remove operation
 */
public interface ProposalEntityLocalHome extends javax.ejb.EJBLocalHome {

	/**
	 * Name in the calling component's java:comp/env environment, so a client resolves the home
	 * through its own ejb reference rather than the global name.
	 */
	public static final String COMP_NAME="java:comp/env/ejb/ProposalEntityLocal";
	/**
	 * Global JNDI name of this home, used where no component-local reference is set up.
	 */
	public static final String JNDI_NAME="proposal";

    /**
     * The container passes the value object to the bean's ejbCreate, and the returned local object
     * is bound to the primary key that ejbCreate returns; VOValidateException reaches the caller
     * when the value object fails checking.
     */
    public ProposalEntityLocal create(ProposalVO data)
        throws CreateException, VOValidateException;

    /**
     * Single-object finder keyed by the Long primary key; a FinderException is raised when the
     * lookup fails.
     */
    public ProposalEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    /**
     * Returns one entity, so the bean's matching finder must yield at most one primary key for a
     * given submission key.
     */
    public ProposalEntityLocal findByProposalSubmissionPK(Long proposalSubmissionPK)
    	throws FinderException;

    /**
     * Lookup by category code plus counter; it returns a single entity, so that pair must identify
     * one proposal.
     */
    public ProposalEntityLocal findByCategoryCodeAndCounter(String categoryCode, Integer counter)
        throws FinderException;

    /**
     * Multi-object finder; when nothing matches the caller gets a collection rather than an
     * exception.
     */
    public Collection findByReviewerAndCategoryAndRound(Long reviewerPK, String category, String round)
        throws FinderException;

    /**
     * The array parameters let one call match several values at once; the int parameter is passed
     * through to the bean's finder unchanged.
     */
    public Collection findByRefsBlsRdsDates(
        String     refs[],
        String     bls,
        String     rds[],
        int        dates)
    throws FinderException;

    /**
     * Both dates go unchanged to the bean finder, which applies them as cutoffs.
     */
    public Collection findNewOrModifiedMXProposals(Date modifiedAfter, Date createdAfter)
    throws FinderException;

    public Collection findProposalsForExperiments(Integer lastYear, Integer roundFrom, Long mxCategoryPK, boolean weekCountRequired)
    throws FinderException;

    /**
     * One of several overloads sharing this name; the container tells them apart only by parameter
     * types, so each must have an ejbFind method with exactly the same signature in the bean.
     */
    public Collection findProposalsByComplexParams(
        Long[]      dbNames,
        boolean     partialName,
        Long[]      NOT_USED_regionPKs,
        String[]    counterCodesAsString,
        Integer[]   counters,
        Integer[]   priorities,
        Integer[]   fromYears,
        Integer[]   fromRounds,
        Integer[]   toYears,
        Integer[]   toRounds,
        String[]    statuses,
        Boolean     isTutorial,
        Boolean     isCategDAR,
        boolean     maxCount
        )
    throws FinderException;

    /**
     * A second overload with a different parameter list from the one above; adding or reordering a
     * parameter here breaks the match with its bean method.
     */
    public Collection findProposalsByComplexParams(
        Long[]      dbNames,
        Long[]      collaboratorPKs,
        Long[]      regionPKs,
        boolean     partialAcronym,
        Long[]      categoryPKs,
        String[]    counterAsStrings,
        Integer[]   counterFrom,
        Integer[]   counterTo,
        Integer[]   yearFrom,
        Integer[]   yearTo,
        Integer[]   prioFrom,
        Integer[]   prioTo,
        String[]    statuses,
        Boolean     isTutorial,
        Boolean     isCategoryDAR
        )
    throws FinderException;

    /**
     * Multi-object finder keyed by one proposal key plus an int passed through unchanged.
     */
    public Collection findContinuationProposals(Long  proposalPK, int home)
    throws FinderException;

    public Collection findProposalsByBAGGroup(boolean first)
    throws FinderException;

    public Collection findProposalsByBmfsgfNeeded(Integer currentYear, Integer nextYear)
        throws FinderException;

    public Collection findProposalsByBmfsgfAuthorized(Integer currentYear, Integer nextYear)
        throws FinderException;

    public Collection findProposalsByBmfsgfAuthorizedByCounterRange(String categoryCode, Integer minCounter, Integer maxCounter)
        throws FinderException;

    public Collection findProposalsByBmfsgfAuthorizedByCategCodeAndCounter(String[] categoriesCode)
        throws FinderException;

    /**
     * Mixes a user key, a flag, year strings, a proposal number range and a date range; all are
     * handed to the bean finder as given.
     */
    public Collection findProposalsForCRGUtils(Long userPK, boolean multipleSet, String[] year,
        Integer proposalFrom, Integer proposalTo, Date dateFrom, Date dateTo)
        throws FinderException;

    public Collection findProposalsForRCByCategAndRound(Long userPK, Long roundPK, Integer lastYear, Integer maxPrio)
        throws FinderException;

    public Collection findProposalsForRCCByRound(Long userPK, String onlyThisStatus, Integer lastYear, Integer maxPrio)
        throws FinderException;

    public Collection findProposalsByCategAndAltCategAndRound(String category, Integer minCounterVal, Integer maxCounterVal)
        throws FinderException;

    /**
     * Third overload of the complex finder, taking counts, beamline keys and year arrays.
     */
    public Collection findProposalsByComplexParams(
        Integer nbProposals,
        Integer nbMxMonths,
        Long[]  beamlinePKs,
        String[]terms,
        Integer[]currentYears,
        Integer[]prevYears,
        Long    regionPK
        )
    throws FinderException;

    /**
     * Fourth overload, taking single values instead of arrays.
     */
    public Collection findProposalsByComplexParams(
        Long    roundPK,
        boolean partial,
        String  term,
        Long    beamlinePK,
        String  cat0,
        String  cat1,
        String  altTerm,
        String  category1,
        String  category2,
        boolean strictOrder
        )
    throws FinderException;

    public Collection findProposalsForSafetyLetter(
        Integer nbProposal,
        Integer prioMin,
        String[]    terms,
        Long[]  BeamlinePKs,
        boolean partialTerms,
        Long[]  statusPKs
        )
    throws FinderException;

    /**
     * Fifth overload; a flag selects whether category data is fetched, and a BAG group key is one
     * of the filters.
     */
    public Collection findProposalsByComplexParams(
        Long[]   categoryPKs,
        boolean  fetchCategory,
        Long[]   experimentPKs,
        String[] counters,
        String[] years,
        String[] roundFrom,
        String[] roundTo,
        Long[]   BeamlinePKs,
        Integer[]priorityFrom,
        Integer[]priorityTo,
        Long[]   statusPKs,
        boolean  strictOrder,
        Long     BAG_Group_PK
        )
    throws FinderException;

    public Collection        findProposalsForSafetyComments(Long[] beamlinePKs,Boolean safetyCommentMandatory)
                                                                                            throws FinderException;

    /**
     * Variant of the complex search that also takes beamtime limits.
     */
    public Collection        findProposalsByComplexParamsAndAllocatedBeamtime(Integer mxSessMonNb,
                                                                         Integer maxBTnH,
                                                                         String[] categs,
                                                                         Integer[] currYears,
                                                                         Integer[] prevYears,
                                                                         Long[] beamlinePKs) throws FinderException;

    /**
     * Although it returns a Collection and throws FinderException, its name does not start with
     * find, so under the EJB 2 rules it is a home method served by a bean method named with the
     * ejbHome prefix, not a finder.
     */
    public Collection        getMinAndMaxCounterValueForACategAndRound(String categCode, String lastYear, String numOfRound)
                                                                                    throws FinderException;

} // ProposalEntityLocalHome
