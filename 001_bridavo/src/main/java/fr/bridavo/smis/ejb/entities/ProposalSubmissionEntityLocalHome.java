/*
 * Local home of the proposal submission entity, tied by EJB 2 naming to the bean's ejbCreate,
 * ejbFind and ejbHome methods. create and findByPrimaryKey each return one local object. Every
 * other finder returns a Collection that the container builds from the keys the bean returns, and
 * the last two methods are home methods bound to no single entity.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProposalSubmissionEntityLocalHome extends EJBLocalHome {
	
	/**
	 * Name for looking up this home through an ejb reference in the caller's component
	 * environment.
	 */
	static final String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionEntityLocal";

	/**
	 * The plain JNDI name of this home, without the java:comp/env prefix.
	 */
	static final String JNDI_NAME = "proposalSubmission";

	/**
	 * The container calls ejbCreate and then ejbPostCreate. A VOValidateException reaches the
	 * caller unchanged, while SQL failures arrive as CreateException.
	 */
	public ProposalSubmissionEntityLocal create(ProposalSubmissionVO vo) throws CreateException, VOValidateException;
	
	/**
	 * A null key, or one the DAO does not find, fails with ObjectNotFoundException.
	 */
	public ProposalSubmissionEntityLocal findByPrimaryKey(Long pk) throws FinderException;
	/**
	 * Declared with a raw List, while the bean method takes a List of Long.
	 */
	public Collection findByPrimaryKeys(List pks) throws FinderException;
	
	public Collection findByComplexParams(Long[] mainProposerPks, Long[] proposerPks, boolean showHiddenProposals, Long[] requestedBeamlinePks, String[] proposedCategories, String[] labCountryCodes, Date startCreationDate, Date endCreationDate, Boolean isValid, Boolean hasAllocatedShifts, Boolean oldScmats ) throws FinderException;
	
	/**
	 * The two findByComplexParams overloads share a name and differ in arity, eleven against eight
	 * parameters; each maps to the bean method with the same signature.
	 */
	public Collection findByComplexParams(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Date startDate, Date endDate) throws FinderException;

	public Collection findByComplexParamsForReports(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Date startDate, Date endDate, Long submissionFrom, Long submissionTo, String beamLineTreatedAs, boolean withOutFinalNumberOnly) throws FinderException;
	
	public Collection findByScientist(Long scientistPk, boolean showHiddenProposals, boolean withOldScmat) throws FinderException;
	public Collection findByBeamlineScientist(Long scientistPk, Long beamlinePk) throws FinderException;
	public Collection findByProposalPks(Collection proposalPks) throws FinderException;
	
	public Collection findProposalSubmissionsForSafety(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonths, Integer[] roundYears, Date startDate, Date endDate, boolean blFromProposal, boolean withOutColourOnly) throws FinderException;
	
	public Collection findByResubmissionOrContinuationProposalPk(Long proposalPk) throws FinderException ;
	
	public Collection  findAllForOngoingLTP() throws FinderException;
	
	/**
	 * Implemented by ejbHomeChangeSubmitter; database errors come back as CreateException.
	 */
	public void changeSubmitter(Long oldScMat, Long newScMat) throws CreateException;
	/**
	 * Implemented by ejbHomeLastProposalSubmissionNumber, which returns the DAO value unchecked.
	 */
	public Long lastProposalSubmissionNumber() throws FinderException;
}
