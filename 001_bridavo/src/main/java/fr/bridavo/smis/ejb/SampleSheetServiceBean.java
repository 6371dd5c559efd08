/*
 * Session bean that creates, updates, duplicates, links, removes and finds sample sheets, turning
 * sample sheet entities into SampleSheetVO objects and optionally filling in each VO's proposal
 * and proposal submission through other services. Entities are reached through getHome(), and
 * other services through ServiceLocator, anew on every call. Most finders follow one path: a home
 * finder returns a collection, getSampleSheetVOs copies each entity's data, then setLinkedVOs
 * attaches linked VOs as requested by two flags. Writing methods mark the container transaction
 * rollback-only before rethrowing, while finders only log and convert lookup failures into
 * FinderException. Updates and rights-checked removals first pass
 * checkAccessAccordingToExperiment, which blocks changes shortly before a linked experimental
 * session.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.SampleSheetEntityLocal;
import fr.bridavo.smis.ejb.entities.SampleSheetEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISProfilingUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/*
 * This bean serves as a home for the SampleSheetEntityBean
*/
public class SampleSheetServiceBean implements SessionBean {

	private static final long serialVersionUID = -3192167735602187572L;
	private static final Logger LOG = Logger.getLogger(SampleSheetServiceBean.class);
	/**
	 * Container-supplied context; its only use here is setRollbackOnly, so a failing write undoes
	 * the whole transaction rather than leaving partial changes.
	 */
	private SessionContext context;

	public SampleSheetServiceBean() {
	}

	public void  setSessionContext(SessionContext context) throws EJBException {
		this.context = context;
	}

	/**
	 * Lifecycle callbacks are empty: the bean holds no resources of its own, since homes and
	 * services are looked up again on each call.
	 */
	public void ejbCreate() throws CreateException {
	}
	
	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}
	
	public void ejbRemove() throws EJBException, RemoteException {
	}

	/**
	 * Persists a new sample sheet from the VO, then returns a copy read back from the entity with
	 * both the proposal and proposal submission VOs attached. Every failure marks the transaction
	 * rollback-only; lookup and finder failures, including those raised while linking VOs, are
	 * rethrown as CreateException, while creation and validation errors keep their own type.
	 */
	public SampleSheetVO createSample(SampleSheetVO newSample) throws CreateException, VOValidateException, AccessDeniedException {
		SampleSheetEntityLocal sampleSheetLocal = null;
		try {
			sampleSheetLocal = getHome().create(newSample);
			// Reading back through getData gives the caller the entity's view of the record rather
			// than its own input object.
			SampleSheetVO sampleSheetVO = sampleSheetLocal.getData();
			setLinkedVOs(sampleSheetVO, true, true);
			return sampleSheetVO;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		} catch(VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * In a newTransaction to insure duplication in a new Transaction and thus
	 * a statement execution finalization by a commit at the end of duplication
	 * The new session should be insured by the caller
	 */
	public SampleSheetVO duplicateSample(SampleSheetVO sample2duplicate, Long proposalSubmissionPk,
			boolean dummyRequiresNewTransaction) throws CreateException, VOValidateException,
			AccessDeniedException, FinderException {
		// The flag is never read; the duplication itself is done entirely by the two-argument
		// overload.
		return duplicateSample(sample2duplicate, proposalSubmissionPk);
	}

	/**
	 * Copies a sample into another proposal submission: loads that submission, passes its pk,
	 * proposal pk and bag to reset4duplication on the given VO, then stores that VO through
	 * createSample, so the result is a new sample sheet.
	 */
	public SampleSheetVO duplicateSample(SampleSheetVO sample2duplicate, Long proposalSubmissionPk) throws CreateException, VOValidateException, AccessDeniedException, FinderException {
        ProposalSubmissionServiceLocal propSubmissionService = null;
        try {
            // A lookup failure here marks rollback and becomes CreateException; a FinderException
            // from the submission lookup below is not caught and reaches the caller unchanged.
            propSubmissionService = (ProposalSubmissionServiceLocal)ServiceLocator.getInstance().getService(ProposalSubmissionServiceLocalHome.class);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        }

        // All eighteen flags are false; of the result only the proposal pk and bag are read.
        ProposalSubmissionVO propSubmissionVO = propSubmissionService.findProposalSubmissionByPk(proposalSubmissionPk,
                false, false, false, false, false, false, false,
                false, false, false, false, false, false,
				false, false, false, false, false);

        sample2duplicate.reset4duplication(proposalSubmissionPk, propSubmissionVO.getProposalPk(), propSubmissionVO.getBag());

		return createSample(sample2duplicate);
	}

	/**
	 * Loads the sample by pk without linked VOs, since duplication uses only the sample's own
	 * data, then picks an overload by the flag; both branches end in the two-argument overload, so
	 * the result is the new sample from createSample.
	 */
	public SampleSheetVO duplicateSample(Long samplePk2duplicate, Long proposalSubmissionPk, boolean requiresNewTransaction) throws CreateException, VOValidateException, AccessDeniedException, FinderException {
		SampleSheetVO sample2duplicate = findSampleByPk(samplePk2duplicate, false, false);
		if(requiresNewTransaction) {
			return duplicateSample(sample2duplicate, proposalSubmissionPk, true);
		} else {
			return duplicateSample(sample2duplicate, proposalSubmissionPk);
		}
	}
	
	/**
	 * Duplicates each listed sample into one proposal submission and returns the pks that failed,
	 * each mapped to itself; an empty map means every sample was copied. A failure on one sample
	 * is logged and recorded but does not stop the loop; exceptions from the service lookup itself
	 * are not caught and propagate.
	 */
	public HashMap<Long, Long> duplicateMultipleSamples(HashSet<Long> samplePks, Long proposalSubmissionPk) throws Exception {
		HashMap<Long, Long> errorSamplePks = new HashMap<Long, Long>();
		// Calls go through this service's own local interface rather than through this, so each
		// duplication passes through the container, which the transaction note on the flagged
		// duplicateSample overload relies on.
		SampleSheetServiceLocal sampleSheetService = (SampleSheetServiceLocal) ServiceLocator.getInstance().getService(SampleSheetServiceLocalHome.class);
		Iterator<Long> samplePkIterator = samplePks.iterator();
		while (samplePkIterator.hasNext()) {
			// HashSet iteration order is unspecified, so samples are duplicated in no particular
			// order.
			Long samplePk = (Long) samplePkIterator.next();
			try {
				sampleSheetService.duplicateSample(samplePk, proposalSubmissionPk, true);
				if(LOG.isDebugEnabled()) LOG.debug("duplicateMultiple: duplicated samplePk=" + samplePk + " for propsbmPk=" + proposalSubmissionPk);
			} catch (Exception e) {
				errorSamplePks.put(samplePk, samplePk);
				LOG.error("duplicateMultiple: could not duplicate samplePk=" + samplePk + " for propsbmPk=" + proposalSubmissionPk, e);
			}
		}
		return errorSamplePks;
	}
	
	/**
	 * Copies every sample of the source submission into the destination submission, with the same
	 * error map as duplicateMultipleSamples: keys and values are the pks of source samples that
	 * could not be copied. Samples are loaded without linked VOs and passed on as VOs, so the VO
	 * overload is used and each sample is not read again by pk.
	 */
	public HashMap<Long, Long> duplicateAllSamples(Long sourceProposalSubmissionPk, Long destProposalSubmissionPk) throws Exception {
		HashMap<Long, Long> errorSamplePks = new HashMap<Long, Long>();
		SampleSheetServiceLocal sampleSheetService = (SampleSheetServiceLocal) ServiceLocator.getInstance().getService(SampleSheetServiceLocalHome.class);
		SampleSheetVO[] sampleSheetVOs = findSamplesForProposalSubmission(sourceProposalSubmissionPk, false, false);
	
		for (int ii = 0; ii < sampleSheetVOs.length; ii++) {
			try {
				sampleSheetService.duplicateSample(sampleSheetVOs[ii], destProposalSubmissionPk, true);
			} catch (Exception e) {
				errorSamplePks.put(sampleSheetVOs[ii].getPk(), sampleSheetVOs[ii].getPk());
				LOG.error("duplicateAll: could not duplicate samplePk=" + sampleSheetVOs[ii].getPk() + " for propsbmPk=" + destProposalSubmissionPk, e);
			}
		}
		return errorSamplePks;
	}

	/**
	 * Links an existing sample sheet to an experimental session by pk; only the pks of the two VOs
	 * are used, and submit is passed on to the entity unchanged. A missing sample or a failed
	 * lookup marks rollback and is rethrown as CreateException.
	 */
	public void addExpSession(SampleSheetVO sampleSheetVO, ExpSessionVO expSessionVO, boolean submit) throws CreateException {
		try {
			// Guarded so the two beanToString conversions are skipped when debug logging is off.
			if(LOG.isDebugEnabled()) {
				LOG.debug("addExpSession: sampleSheetVo=" + MISBeanUtils.beanToString(sampleSheetVO));
				LOG.debug("addExpSession: expSessionVO=" + MISBeanUtils.beanToString(expSessionVO));
			}

			SampleSheetEntityLocal sampleSheetLocal = getHome().findByPrimaryKey(sampleSheetVO.getPk());
			sampleSheetLocal.addExpSession(expSessionVO.getPk(), submit);
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Writes the client's VO over the stored sample sheet and returns the sample as read back,
	 * with both proposal and submission VOs attached.
	 */
	public SampleSheetVO updateSample(SampleSheetVO sampleFromClient) throws FinderException, CreateException, VOValidateException {

		// The experiment-date check runs before any lookup or write, so a denied update changes
		// nothing; its FinderException is thrown outside the try below and so reaches the caller
		// unwrapped, without rollback being marked here.
		checkAccessAccordingToExperiment(sampleFromClient);

		try {
			// From here on, a missing sample, a lookup failure or a linking failure becomes
			// CreateException after marking rollback, even though FinderException is also
			// declared.
			SampleSheetEntityLocal sampleSheetLocal = getHome().findByPrimaryKey(sampleFromClient.getPk());
			sampleSheetLocal.setData(sampleFromClient);
			if(LOG.isDebugEnabled()) LOG.debug("updateSample: updated SampleVO=" + MISBeanUtils.beanToString(sampleFromClient));

			SampleSheetVO sampleSheetVO = sampleSheetLocal.getData();
			setLinkedVOs(sampleSheetVO, true, true);
			return sampleSheetVO;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch(VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Deletes one sample sheet by pk. With isCheckRights the experiment-date check runs first on a
	 * VO holding only the pk, which is all that check reads; the bulk removers below pass false to
	 * skip it.
	 */
	public void removeSample(Long pk, boolean isCheckRights) throws FinderException, RemoveException {

		if (isCheckRights){
			checkAccessAccordingToExperiment(new SampleSheetVO(pk));
		}

		try {
			SampleSheetEntityLocal sampleSheetLocal = getHome().findByPrimaryKey(pk);
			// Any failure in this block marks rollback; finder and lookup failures are rethrown as
			// RemoveException.
			sampleSheetLocal.remove();
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch(RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Removes every sample the findOnlyProposalLinked finder returns for the proposal, one at a
	 * time through removeSample without the rights check. If one removal fails, the rest are not
	 * attempted and the transaction is marked rollback-only, so removals already done are rolled
	 * back with it.
	 */
	public void removeSamplesForProposal(Long proposalPk) throws RemoveException {
		try {
			Collection locals = getHome().findOnlyProposalLinked(proposalPk);
			// A null or empty result means there is nothing to remove.
			if(locals != null && !locals.isEmpty()) {
				Iterator it = locals.iterator();
				while(it.hasNext()) {
					SampleSheetEntityLocal local = (SampleSheetEntityLocal)it.next();
					removeSample(local.getPk(), false);
				}
			}
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch(RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Reads one sample with the requested linked VOs; an unknown pk raises FinderException from
	 * the entity finder. Unlike the writing methods, failures here do not mark the transaction
	 * rollback-only.
	 */
	public SampleSheetVO findSampleByPk(Long pk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		//We don't check access here
		try {
			SampleSheetEntityLocal sampleSheet = getHome().findByPrimaryKey(pk);
			SampleSheetVO vo = sampleSheet.getData();
			setLinkedVOs(vo, withProposal, withProposalSubmission);
			return vo;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Same finder-to-VO path as the other finders, keyed here by proposal submission; no access
	 * check is made.
	 */
	public SampleSheetVO[] findSamplesForProposalSubmission(Long propsbmPk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		//We ignore access checking
		try {
			Collection samplesheets = getHome().findByProposalSubmissionPK(propsbmPk);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Builds the list of samples a scientist may copy into a submission: the scientist's own
	 * samples with hidden proposals excluded, plus samples of the proposal named as continued by
	 * the submission, minus any sample already in that submission. Example: scientist samples with
	 * pks 1, 2, 3, continued-proposal samples 3 and 4, and submission sample 2 give 1, 2, 3, 4
	 * after merging and 1, 3, 4 after cleaning. Each step's duration is logged through
	 * MISProfilingUtils.
	 */
	public SampleSheetVO[] findDuplicablesSamples(Long propsbmPk, Long scientistPk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		Date startTime = new Date();

		try {
			//Get from current ProposalSubmission
			List<SampleSheetVO> samplesFromPropsbmVOs = new ArrayList<SampleSheetVO>();
			// Without a submission pk there is nothing to clean out and no continued proposal to
			// find, so both submission-based steps are skipped.
			if(propsbmPk != null) {
				Collection<SampleSheetEntityLocal> samplesFromPropsbmEntities = getHome().findByProposalSubmissionPK(propsbmPk);
				if(samplesFromPropsbmEntities != null) {
					samplesFromPropsbmVOs.addAll(Arrays.asList(getSampleSheetVOs(samplesFromPropsbmEntities)));
				}
			}
			// The value returned by logDelayInfo becomes the start time for the next measured
			// step.
			startTime = MISProfilingUtils.logDelayInfo(startTime, "findDuplicablesSamples: findByProposalSubmissionPK");

			//Get every one from current user
			List<SampleSheetVO> duplicablesSampleVOs = new ArrayList<SampleSheetVO>();
			Collection<SampleSheetEntityLocal> duplicableSampleEntities = getHome().findByScientistPk(scientistPk, false);
			if(duplicableSampleEntities != null) {
				duplicablesSampleVOs.addAll(Arrays.asList(getSampleSheetVOs(duplicableSampleEntities)));
			}
			startTime = MISProfilingUtils.logDelayInfo(startTime, "findDuplicablesSamples: findByScientistPk");
			
			//Get samples from an eventual previous proposal (= proposal.continuesProposalPk)
			ProposalSubmissionServiceLocalHome proposalSubmissionServiceLocalHome;
			proposalSubmissionServiceLocalHome = (ProposalSubmissionServiceLocalHome) ServiceLocator.getInstance().getHome(ProposalSubmissionServiceLocalHome.class);
			Long contProposalPk = null;
			ProposalSubmissionServiceLocal proposalSubmissionService;
			// Failing to create the submission service only logs a warning and leaves
			// contProposalPk null, so the continuation step is skipped instead of failing the
			// whole search.
			try {
				if(propsbmPk != null) {
					proposalSubmissionService = proposalSubmissionServiceLocalHome.create();
					ProposalSubmissionVO proposalSubmissionVO = proposalSubmissionService.findProposalSubmissionByPk(propsbmPk, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
					contProposalPk = proposalSubmissionVO.getContinuationOfProposalPk();
				}
			} catch (CreateException e) {
				LOG.warn("could not create proposalSubmissionService bean", e);
			}
			startTime = MISProfilingUtils.logDelayInfo(startTime, "findDuplicablesSamples: getContinuationOf");
			// Only a positive pk counts as a continued proposal; null or zero means none.
			if(contProposalPk != null && contProposalPk.compareTo(new Long(0)) > 0) {
				Collection<SampleSheetEntityLocal> samplesFromProposalEntities = getHome().findByProposal(contProposalPk);
				if(samplesFromProposalEntities != null && !samplesFromProposalEntities.isEmpty()) {
					List<SampleSheetVO> samplesFromProposalVOs = new ArrayList<SampleSheetVO>();
					samplesFromProposalVOs.addAll(Arrays.asList(getSampleSheetVOs(samplesFromProposalEntities)));

					// Adds each continued-proposal sample whose pk is not already in the
					// scientist's list, so a sample reachable both ways appears once; each check
					// is a linear scan of that list.
					Iterator<SampleSheetVO> iter = samplesFromProposalVOs.iterator();
					while (iter.hasNext()) {
						SampleSheetVO element = iter.next();
						boolean found = false;
						if(duplicablesSampleVOs != null && !duplicablesSampleVOs.isEmpty()) {
							Iterator<SampleSheetVO> iterator = duplicablesSampleVOs.iterator();
							while(!found && iterator.hasNext()) {
								SampleSheetVO duplicableSample = iterator.next();
								if(element.getPk().compareTo(duplicableSample.getPk()) == 0) {
									found = true;
								}
							}
						}
						if(!found) {
							duplicablesSampleVOs.add(element);
						}
					}
				}
			}
			startTime = MISProfilingUtils.logDelayInfo(startTime, "findDuplicablesSamples: findContinuatonOfSamples");

			//Now clean propsbmVOs
			if(samplesFromPropsbmVOs != null && !samplesFromPropsbmVOs.isEmpty()) {
				// Removes from the result each sample already in the current submission; the inner
				// scan stops at the first pk match, so one entry per submission sample is removed,
				// and samplesFromPropsbmVOs itself is left unchanged.
				Iterator<SampleSheetVO> iter = samplesFromPropsbmVOs.iterator();
				while(iter.hasNext()) {
					SampleSheetVO sample = iter.next();
					boolean found = false;
					if(duplicablesSampleVOs != null && !duplicablesSampleVOs.isEmpty()) {
						Iterator<SampleSheetVO> iterator = duplicablesSampleVOs.iterator();
						while(!found && iterator.hasNext()) {
							SampleSheetVO duplicableSample = iterator.next();
							if(sample.getPk().compareTo(duplicableSample.getPk()) == 0) {
								found = true;
								iterator.remove();
							}
						}
					}
				}
			}
			startTime = MISProfilingUtils.logDelayInfo(startTime, "findDuplicablesSamples: cleanPropsbmSamples");

			// Linked VOs are attached only to the final list, so samples dropped above cost no
			// extra service calls.
			SampleSheetVO[] vos = (SampleSheetVO[])duplicablesSampleVOs.toArray(new SampleSheetVO[duplicablesSampleVOs.size()]);

			setLinkedVOs(vos, withProposal, withProposalSubmission);
			startTime = MISProfilingUtils.logDelayInfo(startTime, "findDuplicablesSamples: setLinkedVOs");
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Proposal samples within a date range; the two dates are passed to the finder as strings, and
	 * their format is whatever the finder expects, not checked here.
	 */
	public SampleSheetVO[] findSamplesForProposalByDates(Long proposalPk, String dateStart, String dateEnd, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			Collection samplesheets = getHome().findByProposalAndDates(proposalPk, dateStart, dateEnd);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	public SampleSheetVO[] findSamplesForProposal(Long proposalPk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			Collection samplesheets = getHome().findByProposal(proposalPk);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Always returns samples without linked VOs, since both flags passed to setLinkedVOs are
	 * false.
	 */
	public SampleSheetVO[] findSamplesForProposalAndNotInASession(Long proposalPk) throws FinderException {
		try {
			Collection samplesheets = getHome().findByProposalAndNotInASession(proposalPk);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, false, false);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * The acronym order comes from the finder and is kept, because getSampleSheetVOs copies in
	 * iteration order.
	 */
	public SampleSheetVO[] findSamplesForProposalOrderByAcronym(Long proposalPk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			Collection samplesheets = getHome().findByProposalOrderByAcronym(proposalPk);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	public SampleSheetVO[] findSamplesForExpSession(Long expSessionPk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			Collection samplesheets = getHome().findByExpSession(expSessionPk);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Same path as findSamplesForExpSession but through the findTempByExpSession finder.
	 */
	public SampleSheetVO[] findTempSamplesForExpSession(Long expSessionPk, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			Collection samplesheets = getHome().findTempByExpSession(expSessionPk);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * showHiddenProposals is passed straight to the finder; findDuplicablesSamples calls the same
	 * finder with false.
	 */
	public SampleSheetVO[] findByScientistPk(Long scientistPk, boolean showHiddenProposals, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			Collection samplesheets = getHome().findByScientistPk(scientistPk, showHiddenProposals);
			SampleSheetVO[] vos = getSampleSheetVOs(samplesheets);
			setLinkedVOs(vos, withProposal, withProposalSubmission);
			return vos;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * A NamingException from this lookup is what each public method converts into its own declared
	 * exception type.
	 */
	private SampleSheetEntityLocalHome getHome() throws NamingException {
		Object ob = ServiceLocator.getInstance().getHome(SampleSheetEntityLocalHome.class);
		return (SampleSheetEntityLocalHome)ob;
	}

	private void checkCreateChangeRemoveAccess(SampleSheetVO vo) throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToCreateOrModifySampleSheet(vo.getProposalPk(), vo.getProposalSubmissionPk());
		} catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Copies each entity's data into a VO array in the collection's iteration order; a null
	 * collection yields null and an empty one an empty array, and setLinkedVOs accepts both.
	 */
	private SampleSheetVO[] getSampleSheetVOs(Collection localEntities) {
		if(localEntities == null) return null;

		ArrayList results = new ArrayList( localEntities.size() );
		Iterator it = localEntities.iterator();
		while( it.hasNext() ) {
			SampleSheetEntityLocal sampleSheetLocal = (SampleSheetEntityLocal)it.next();
			results.add( sampleSheetLocal.getData() );
		}
		SampleSheetVO[] tmpResults = new SampleSheetVO[results.size()];
		SampleSheetVO[] vos = (SampleSheetVO [])results.toArray(tmpResults);
		return vos;
	}

	/**
	 * Applies the single-VO version to each element; a null or empty array is returned from at
	 * once.
	 */
	private void setLinkedVOs(SampleSheetVO[] vos, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		if(vos == null || vos.length <= 0) return;

		for(int i=0; i<vos.length; i++) {
			setLinkedVOs(vos[i], withProposal, withProposalSubmission);
		}
	}

	/**
	 * Attaches linked VOs in place. With withProposalSubmission the submission VO is loaded when
	 * the sample has a submission pk. With withProposal the proposal is found by the sample's
	 * proposal pk, or otherwise through its submission pk, and is set only when it comes back with
	 * a pk, which also overwrites the sample's proposal pk with the found one. A sample with
	 * neither pk is left unlinked.
	 */
	private void setLinkedVOs(SampleSheetVO vo, boolean withProposal, boolean withProposalSubmission) throws FinderException {
		try {
			if(withProposalSubmission) {
				if(vo.getProposalSubmissionPk() != null) {
					ProposalSubmissionServiceLocal proposalSubmissionService = (ProposalSubmissionServiceLocal)ServiceLocator.getInstance().getService(ProposalSubmissionServiceLocalHome.class);
					vo.setProposalSubmissionVO(proposalSubmissionService.findProposalSubmissionByPk(vo.getProposalSubmissionPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false));
				}
			}
			if(withProposal) {
				ProposalServiceLocal proposalService = (ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
				if(vo.getProposalPk() != null) {
					ProposalVO pVO = proposalService.findProposalByPk(vo.getProposalPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
					if(pVO != null && pVO.getPk() != null) {
						vo.setProposalVO(pVO);
						vo.setProposalPk(pVO.getPk());
					}
				} else if(vo.getProposalSubmissionPk() != null) {
					try {
						ProposalVO pVO = proposalService.findProposalByProposalSubmissionPk(vo.getProposalSubmissionPk(), false, false, false, false, false, false, false, false, false, false);
						if(pVO != null && pVO.getPk() != null) {
							vo.setProposalVO(pVO);
							vo.setProposalPk(pVO.getPk());
						}
					} catch(ObjectNotFoundException e) {
                        //No proposal found for this proposal submission: leave the sample unlinked
                        if(LOG.isDebugEnabled()) LOG.debug("setLinkedVOs: could not find proposal for proposalSubmissionPk=" + vo.getProposalSubmissionPk(), e);
					}
				}
			}
		} catch(NamingException e) {
			// Lookup and service-creation failures become FinderException, so every finder that
			// links VOs reports one exception type; no rollback is marked here, and createSample
			// and updateSample mark it when they catch that FinderException.
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	/**
	 * Same as removeSamplesForProposal, but for every sample of one submission, found through
	 * findByProposalSubmissionPK.
	 */
	public void removeSamplesForProposalSubmission(Long proposalSubmissionPk) throws RemoveException {
		try {
			Collection locals = getHome().findByProposalSubmissionPK(proposalSubmissionPk);
			if(locals != null && !locals.isEmpty()) {
				Iterator it = locals.iterator();
				while(it.hasNext()) {
					SampleSheetEntityLocal local = (SampleSheetEntityLocal)it.next();
					removeSample(local.getPk(), false);
				}
			}
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch(RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Refuses a change to a sample when a linked experimental session is near. The threshold in
	 * days comes from the samplesheet.noeditdelete.threshold property, is 3 when the converted
	 * value is null, and 0 disables the check. For each linked session ending in the current year
	 * or later that is running or not yet ended, AccessDeniedException with the formatted
	 * samplesheet.errors.nochange message is thrown when the day count from today to the session
	 * start is below the threshold.
	 */
	private void checkAccessAccordingToExperiment(SampleSheetVO sample) throws FinderException, AccessDeniedException {

		Integer daysThreshold = MISNumberUtils.toInteger(MISApplicationProperties.getInstance().getTrimmedProperty("samplesheet.noeditdelete.threshold"));

		// With the default of 3, a session whose start gives a day count of 2 from today blocks
		// the change, while one giving 3 does not.
		if (daysThreshold == null) daysThreshold = new Integer(3);

		if (daysThreshold == 0) return;

   		try { // get if any exp session associated with sample is in experiment or running

			ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal)ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);

			ExpSessionVO[] expSessions = null;
			Date today = new Date();

			// expSessions stays null when the sample has no pk; the loop below is reached only
			// when getSize reports a non-zero size.
			if (sample.getPk() != null) {
				expSessions = expSessionService.findSessionWithProposalsBySampleSheet(sample.getPk(), false, false, false, true, false, false, false, false);
			}
			if (MISArrayUtils.getSize(expSessions) == 0) return;

			for (int i=0; i<expSessions.length; i++) {
				if (expSessions[i] != null && expSessions[i].getPk() != null) {

					// Sessions whose end year is before the current year are skipped without any
					// date comparison.
					if (MISDateUtils.getYearOfDate(today) <= MISDateUtils.getYearOfDate(expSessions[i].getEndDate())) {

						boolean isConflict = false;

						// The session qualifies when today lies in its date range or is not after
						// its end date; a session that has already ended never blocks the change.
						if (MISDateUtils.isDateInRange(today, expSessions[i].getStartDate(), expSessions[i].getEndDate()) || !today.after(expSessions[i].getEndDate())) { // session in experiment or not yet finished

							if (MISDateUtils.getDaysBetweenDates(today, expSessions[i].getStartDate()) < daysThreshold) {
								String message = "";
								String[] args = {expSessions[i].getName(), daysThreshold.toString() };
								// The message is the configured text filled with the session name
								// and the threshold.
								message = MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.nochange", args);
								throw new AccessDeniedException(message);
							}
						}
					}
				}
			}
		} catch(NamingException e) {
			// Lookup failures become FinderException, which updateSample and removeSample, the
			// callers of this method, both declare.
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}
}
