package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.HashMap;
import java.util.HashSet;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local interface for Enterprise Bean: SampleSheetService
 */
public interface SampleSheetServiceLocal
	extends EJBLocalObject 
{
	/**
	 * This method creates a new Sample sheet with values of passed value object.
	 * 
	 * @param sample, the value object of SampleSheet that should be persisted after creation of the entity object. 
	 * 
	 * @return SampleSheetVO, the created SampleSheet value object
	 * @throws CreateException, thrown if the method could not create a new entity bean
	 * @throws VOValidateException, thrown if the value object validation eventually fails
	 */
	public SampleSheetVO createSample (final SampleSheetVO sample)
		throws CreateException, VOValidateException, AccessDeniedException;

	/**
	 * This method duplicates and stores a new Sample sheet with values of passed sample vo. It has also a proposal primary key and a temporary flag.
	 * 
	 * @param sample, <code>SampleSheetVO</code> the SampleSheet value object to store (primary key included)
	 * @param propid, <code>Long</code> the primary key of the proposal for the Sample to be associated with
	 * @param temporary, the boolean temporary information for the ExpSession
	 * 
	 * @return <code>SampleSheetVO</code>, the replicated SampleSheet value object, stored in the database, with its new primary key
	 *         
	 * @throws CreateException, thrown if the method could not create a new entity bean
	 * @throws VOValidateException, thrown if the value object validation eventually fails
	 * @throws AccessDeniedException, thrown if the user does not have access to the method 
	 * @throws FinderException, thrown if there has been a problem with local home bean
	 */
	public SampleSheetVO duplicateSample (final SampleSheetVO sample, final Long propid, final boolean temporary) 
	   throws CreateException, VOValidateException, AccessDeniedException, FinderException;
	
	/**
	 * This method duplicates and stores a new Sample sheet with values of passed sample vo. It has also a proposal primary key.
	 * 
	 * @param sample, <code>SampleSheetVO</code> the SampleSheet value object to store (primary key included)
	 * @param propid, <code>Long</code> the primary key of the proposal for the Sample to be associated with
	 * 
	 * @return <code>SampleSheetVO</code>, the replicated SampleSheet value object, stored in the database, 
	 *         with its new primary key
	 *         
	 * @throws CreateException, thrown if the method could not create a new entity bean
	 * @throws VOValidateException, thrown if the value object validation eventually fails
	 * @throws AccessDeniedException, thrown if the user does not have access to the method 
	 * @throws FinderException, thrown if there has been a problem with local home bean
	 */
	public SampleSheetVO duplicateSample (final SampleSheetVO sample, final Long propid) 
	   throws CreateException, VOValidateException, AccessDeniedException, FinderException;

	/**
	 * This method finds a Sample sheet by primary key, duplicates a SampleSheet with found values and stores
	 * the new SampleSheet in the database. It has a proposal primary key and a temporary flag.
	 * 
	 * @param samplepk, <code>Long</code> the SampleSheet primary key
	 * @param propid, <code>Long</code> the primary key of the proposal for the Sample to be associated with
	 * @param temporary, the boolean temporary information for the ExpSession
	 * 
	 * @return <code>SampleSheetVO</code>, the replicated SampleSheet value object, stored in the database, 
	 *         with its new primary key
	 *         
	 * @throws CreateException, thrown if the method could not create a new entity bean
	 * @throws VOValidateException, thrown if the value object validation eventually fails
	 * @throws AccessDeniedException, thrown if the user does not have access to the method 
	 * @throws FinderException, thrown if there has been a problem with local home bean
	 */
	public SampleSheetVO duplicateSample (final Long samplepk, final Long propid, final boolean temporary)
		throws CreateException, VOValidateException, AccessDeniedException, FinderException;

	/**
	 * This method receive a HashSet of PK's for samples to be duplicated. The PK are not really the SmaplePK, rather a concatenation of the PK and the
	 * corresponding Temporary flag. The current ProposalPK number of the sample is also provided, and the samples are stored at the proposal pointed
	 * in the provided propid.
	 * 
	 * @param samplepks, PKs of samples to be duplicated
	 * @param propid, PK of the proposal number to which the samples should be stored
	 * 
	 * @return samplePktoPktProposal, a map where the original PK of samples from samplepks have been switched with the respective new PK of the duplicated
	 *         samples for proposal propid
	 */
	public HashMap duplicateMultipleSamples( final HashSet samplepks, final Long propid)
		throws Exception;
	
	/**
	 * This method allows the duplication of Samples from an original proposal number to a target proposal, given its proposal number also.
	 * 
	 * @param propOriginal, pk of the original proposal from which the samples are to be retrieved
	 * @param propTarget, pk of the target proposal in which the samples are to be duplicated
	 * 
	 * @return samplePktoPktProposal, a map where the original PK of samples from samplepks have been switched with the respective new PK of the duplicated
	 *         samples for proposal propid
	 */
	public HashMap duplicateAllSamples(final Long propOriginal, final Long propTarget)
	   throws Exception;
	
	/**
	 * This method adds an ExpSession to a SampleSheet. The queried SampleSheet has to be set with an own 
	 * proposal, otherwise the method throws a new CreateException.
	 *
	 * @param sample, the samplesheet to be added to the experiment session
	 * @param expsession, the experiment session to be added
	 * @param temporary, to be used for ExpSession, flags if it is temporary
	 * @throws CreateException, thrown if the sample sheet is not set with an own proposal or because of local home create
	 */
	public void addExpSession (final SampleSheetVO sample, final ExpSessionVO expsession, final boolean temporary)
		throws CreateException;

	/**
	 * Method to update an the data of a sample sheet in the database: It uses the PK of the handed sample sheet
	 * to find the correct entity bean to update and the hands the rest of the data to the find the selected bean.
	 *
	 * @param sample, value object with all new data except the association with the proposal
	 * @throws FinderException, thrown if the bean could not be found.
	 * @throws CreateException, thrown if the sample sheet could not be updated.
	 * @throws VOValidateException, throws by bean validation method
	 * @return SampleSheetVO, value object with the new data stored in the database for the updates sample sheet.
	 */
	public SampleSheetVO updateSample (final SampleSheetVO sample)
		throws FinderException, CreateException, VOValidateException;

	/**
	 * Method to remove a sample sheet from the database.
	 *
	 * Please have the food chain in mind. Samplesheets might have a lot of dependencies.
	 *
	 * @param samplepk, primary key of SampleSheet to be removed: will be used by home's find method.
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 * @throws FinderException, throws if the bean could not be found.
	 * @throws RemoveException, throws if the method could not remove the home remote.
	 */
	public void removeSample (final Long samplepk, final boolean withDetails)
		throws FinderException, RemoveException;

	/**
	 * Method to remove all the samplesheet od a proposal (of course not the sample but the link between the proposal
	 * and the sample) from the database.
	 *
	 * Please have the food chain in mind. Samplesheets might have a lot of dependencies.
	 *
	 */
	public void removeSamplesForProposal (final Long propid)
		throws RemoveException;

	/**
	 * Method to find a sample sheet by its primary key, handed by the home's
	 * findByPrimaryKey Method.
	 *
	 * @param samplepk, primary key of Sample to retrieve
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 * @return SampleSheetVO, normally filled with a found sample sheet.
	 * @throws FinderException, thrown if the method could not find the bean
	 */
	public SampleSheetVO findSampleByPk (final Long samplepk, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/**
	 * Method used in the subsription page. Be carefull: this method does not returns the temporary samples which are
	 * hidden for the user.
	 *
	 * @param propid, the proposal id
	 * @param withDetails, boolean, keeps the details of the samples?
	 * @param withSessions, boolean, keeps the list of sessions or not ?
	 * @return SampleSheetVO[], a list of samples to be returned
	 * @throws FinderException, thrown if an exception occurs
	 */
	public SampleSheetVO[] findSamplesForProposalSubmission (final Long propid, final boolean withDetails, boolean withSessions)
		throws FinderException;

	/**
	 * Find List of duplicable samples for the scientist.
	 *
	 * @param firstProposalid, <code>Long</code>, First proposal id for retrieval of samples
	 * @param lastProposalid, <code>Long</code>, Second proposal id for retrieval of samples
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 *
	 * @return List of sample sheet value objects, duplicable samples
	 *
	 * @throws FinderException, if there have been problems with the entity
	 */
	public SampleSheetVO[] findDuplicablesSamples (final Long firstProposalid, final Long lastProposalid, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/**
	 * This method searches all samples that are associated to proposal in a careain interval.
	 *
	 * @param proposalid, <code>Long</code>, proposal id for retrieval of samples
	 * @param startDate, start of the interval
	 * @param endDate, end of the interval
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 *
	 * @return SampleSheetVO, array of samplesheet
	 *
	 * @throws FinderException, thrown if the method could not find the bean
	 */
	public SampleSheetVO[] findSamplesForProposalByDates (final Long proposalid, final String startDate, final String endDate, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/**
	 * Method to find all the available samplesheets, connected to to specified proposalID. If no Id is supplied,
	 * returns nothing, and if connected Sample are temporary, they are returned also.
	 *
	 * @param propid, id of proposal
	 * @param withDetails, keeps details or not
	 * @param withSessions, keeps or not the sessions.
	 *
	 * @return SampleSheetVO, the search results.
	 *
	 * @throws FinderException, thrown if the proposalID is not supplied, or if there is a mistake in method levels
	 */
	public SampleSheetVO[] findSamplesForProposal (final Long propid, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/**
	 * This method returns samples for a proposal, but not related to any session.
	 * It doesn't return the temporaries too.
	 *
	 * @param propid, id of the proposal concerned
	 *
	 * @return SampleSheetVO[], an array of samplesheet value objects, which are not associated with sessions
	 *
	 * @throws FinderException, thrown if there have been a rollback in any level.
	 */
	public SampleSheetVO[] findSamplesForProposalAndNotInASession (final Long propid)
		throws FinderException;

	/**
	 * Method to find all the available samplesheets, connected to to specified proposalID. If no Id is supplied,
	 * returns nothing, and if connected Sample are temporary, they are returned also. This methods lists the
	 * samples order by acronym key
	 *
	 * @param propid, id of proposal
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 *
	 * @return SampleSheetVO, the search results.
	 *
	 * @throws FinderException, thrown if the proposalID is not supplied, or if there is a mistake in method levels
	 */
	public SampleSheetVO[] findSamplesForProposalOrderByAcronym(final Long propid, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/**
	 * Method to find all the available samplesheets for a given ExpSession.
	 *
	 * @param expsessionpk, Primary key of session
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 *
	 * @return SampleSheetVO[], the search results.
	 *
	 * @throws FinderException, thrown if the propid is not supplied, or if there is a mistake in method levels
	 */
	public SampleSheetVO[] findSamplesForExpSession (final Long expsessionpk, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/** Method to find all the available temporary samplesheets for a given ExpSession.
	 *
	 * @param expsessionpk, Primary key of session
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 *
	 * @return SampleSheetVO[], the search results.
	 *
	 * @throws FinderException, thrown if the expsessionid is not supplied, or if there is a mistake in method levels
	 */
	public SampleSheetVO[] findTempSamplesForExpSession (final Long expsessionpk, final boolean withDetails, final boolean withSessions)
		throws FinderException;

	/**
	 * Method to find all the available samplesheets, temporary and not, for a given scientist, given as a primary key.
	 * SampleSheet might contain details if boolean withdetail is set to true and sessions if withSessions is set to true,
	 * and some other intersting information for grouping the samples blocks, concerning the proposal.
	 *
	 * @param scientistpk, id of the scientist
	 * @param withDetails, used to give if the sample sheet be used with is detailed descriptions.
	 * @param withProposal, boolean to use with proposal information
	 *
	 * @return SampleSheetVO, the search results.
	 *
	 * @throws FinderException, thrown if there is a mistake in method levels
	 */
	public SampleSheetVO[] findByScientistPk (final Long scientistpk, final boolean withDetails, final boolean withSessions, final boolean withProposal)
		throws FinderException;

	/**
	 * Method to remove the sample sheets of a proposal submission from the database.
	 *
	 * Please have the food chain in mind. Samplesheets might have a lot of dependencies.
	 *
	 * @param propid, primary key of the proposal whose sample sheets are to be removed.
	 * @throws RemoveException, throws if the method could not remove the home remote.
	 */
	public void removeSamplesForProposalSubmission (final Long propid)
		throws RemoveException;
}
