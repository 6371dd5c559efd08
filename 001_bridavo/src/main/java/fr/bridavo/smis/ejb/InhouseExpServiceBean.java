/*
 * Session-bean service that creates, updates, removes and looks up inhouse experiments through the
 * InhouseExpEntityLocalHome obtained from ServiceLocator, and hands value objects, not entities,
 * back to callers. Each write method follows the same order: it asserts its argument, checks the
 * caller's right through the authorization service, optionally runs
 * checkNewInhouseExpForConflicts, and only then touches the entity. On each checked exception it
 * catches, it marks the container transaction rollback-only before rethrowing. Finders turn entity
 * collections into VO arrays with getInhouseExpVOs, then setLinkedVOs fills in the run, beamline,
 * local contact, participant and safety objects selected by five boolean flags.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.InhouseExpEntityLocal;
import fr.bridavo.smis.ejb.entities.InhouseExpEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The service bean for Inhouse experiments (type of experiment session).
 * <br>
 * Implements callbacks of EJB bean.
 *
 */
public class InhouseExpServiceBean implements SessionBean {

	/**
	 * Logger.
	 */
	private static final Logger LOG = Logger.getLogger(InhouseExpServiceBean.class);
	
	public InhouseExpServiceBean() {}
	
	/**
	 * Context
	 */
	private SessionContext context = null;
	
	/**
	 * Sets the session context.
	 */
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		// Kept so the write methods can call setRollbackOnly; the container sets it before any
		// business method runs.
		this.context = ctx;
	}
	
	/**
	 * EJB Callback method.
	 */
	public void ejbRemove() throws EJBException, RemoteException {}
	
	/**
	 * EJB Callback method.
	 */
	public void ejbActivate() throws EJBException, RemoteException {}
	
	/**
	 * EJB Callback method.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {}
	
	/**
	 * EJB Callback method.
	 */
	public void ejbCreate() throws CreateException {}
	
	/**
	 * The right is checked against the beamline, because a new experiment has no pk yet. The
	 * conflict check also covers experiment sessions, and it runs before the entity exists, so a
	 * ConflictException means nothing was created. The VO is re-read from the entity so the caller
	 * gets what was stored, not its own input, and all five linked objects are loaded.
	 */
	public InhouseExpVO createInhouseExp(InhouseExpVO expVO, boolean checkForConflicts)
		throws CreateException, ConflictException, AccessDeniedException, VOValidateException  {
		try {
			MISCheckUtils.assertParam(expVO, "expVO");
			// A lookup failure here surfaces as NamingException and is converted to
			// CreateException below.
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			authorizationService.checkUserRightToPlanInhouseExperimentOnBeamline(expVO.getBeamlinePk());
			if (checkForConflicts)
				this.checkNewInhouseExpForConflicts(expVO, true);
			InhouseExpEntityLocal exp = this.getHome().create(expVO);
			expVO = exp.getData();
			setLinkedVOs(expVO, true, true, true, true, true);
			return expVO;
		}
		catch (AccessDeniedException e) {
			LOG.warn("updateInhouseExpSession: Access denied for user", e);
			// In EJB 2 an application exception does not roll the transaction back by itself, so
			// each branch forces it before rethrowing.
			this.context.setRollbackOnly();
			throw e;
		}
		catch (ConflictException e) {
			LOG.warn("updateInhouseExpSession: Detected conflict for experiment", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (VOValidateException e) {
			LOG.error("updateInhouseExpSession: Could not validate value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (NamingException e) {
			LOG.error("updateInhouseExpSession: Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("updateInhouseExpSession: Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
		catch (CreateException e) {
			LOG.error("updateInhouseExpSession: Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * Unlike create, the right is checked against the existing experiment's pk, and the VO,
	 * including its pk, is passed into the conflict finder. An unknown pk makes findByPrimaryKey
	 * throw FinderException, which reaches the caller as CreateException. setData writes the
	 * changes and getData re-reads them.
	 */
	public InhouseExpVO updateInhouseExp(InhouseExpVO expVO, boolean checkForConflicts)
		throws CreateException, ConflictException, AccessDeniedException, VOValidateException  {
		try {
			MISCheckUtils.assertParam(expVO, "expVO");
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			authorizationService.checkUserRightToChangeInhouseExperiment(expVO.getPk());
			if (checkForConflicts)
				this.checkNewInhouseExpForConflicts(expVO, true);
			InhouseExpEntityLocal exp = this.getHome().findByPrimaryKey(expVO.getPk());
			exp.setData(expVO);
			expVO = exp.getData();
			setLinkedVOs(expVO, true, true, true, true, true);
			return expVO;
		}
		catch (AccessDeniedException e) {
			LOG.warn("updateInhouseExpSession: Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (ConflictException e) {
			LOG.warn("updateInhouseExpSession: Detected conflict for experiment", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (VOValidateException e) {
			LOG.error("updateInhouseExpSession: Could validate value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (NamingException e) {
			LOG.error("updateInhouseExpSession: Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("updateInhouseExpSession: Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
		catch (CreateException e) {
			LOG.error("updateInhouseExpSession: Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * An unknown pk gives FinderException, which becomes RemoveException. A CreateException raised
	 * while obtaining the authorization service is also mapped to RemoveException, so callers see
	 * only RemoveException or AccessDeniedException.
	 */
	public void removeInhouseExperiment(Long inhouseExpPk) throws RemoveException, AccessDeniedException {
		try {
			MISCheckUtils.assertParam(inhouseExpPk, "inhouseExpPk");
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			authorizationService.checkUserRightToChangeInhouseExperiment(inhouseExpPk);
			InhouseExpEntityLocal exp = this.getHome().findByPrimaryKey(inhouseExpPk);
			exp.remove();
		}
		catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch (RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not create one of the needed beans");
		}
	}
	
	/**
	 * No authorization check and no rollback marking: read-only lookups leave the transaction
	 * untouched. The pk is not asserted, so a null goes straight to the finder.
	 */
	public InhouseExpVO findInhouseExpByPk(Long pk, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		try {
			InhouseExpEntityLocal bean = this.getHome().findByPrimaryKey(pk);
			InhouseExpVO vo = bean.getData();
			setLinkedVOs(vo, withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
			return vo;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Passes the VO's pk, beamline pk and both dates to the entity finder findConflicts; no other
	 * field of the VO is used.
	 */
	public InhouseExpVO[] findConflictingExperiments(InhouseExpVO inhouseExpVO, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		MISCheckUtils.assertParam(inhouseExpVO, "expSessionVO");
		try {
			if (LOG.isDebugEnabled())
				LOG.debug("findConflictingExperiments: checking for inhouse conflicts with pk=" + inhouseExpVO.getPk() + ", beamlinePk=" + inhouseExpVO.getBeamlinePk() +
					", startDate=" + MISDateUtils.dateAndTimeToString(inhouseExpVO.getStartDate()) +
					", endDate=" + MISDateUtils.dateAndTimeToString(inhouseExpVO.getEndDate()));
			// Create collection of conflicting inhouse experiments
			Collection experiments = this.getHome().findConflicts(inhouseExpVO.getPk(), inhouseExpVO.getBeamlinePk(), inhouseExpVO.getStartDate(), inhouseExpVO.getEndDate());
			// A null collection yields null here; the array form of setLinkedVOs skips null, so
			// null is returned as is.
			InhouseExpVO[] results = this.getInhouseExpVOs(experiments);
			setLinkedVOs(results, withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
			return results;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Builds a throwaway VO with no pk, so the finder receives a null pk along with the three
	 * checked values.
	 */
	public InhouseExpVO[] findConflictingExperiments(Long beamlinePk, Date startDate, Date endDate, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		InhouseExpVO vo = new InhouseExpVO();
		vo.setBeamlinePk(beamlinePk);
		vo.setStartDate(startDate);
		vo.setEndDate(endDate);
		return this.findConflictingExperiments(vo, withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
	}
	
	/**
	 * Every filter is passed through unchecked to findByComplexParams; how null or empty arrays
	 * narrow the search is left to that finder.
	 */
	public InhouseExpVO[] findInhouseExpByComplexParams(Long[] mainProposerPks, Long[] participantPks, Long[] beamlinePks, String[] categories,
			Integer[] counterStarts, Integer[] counterEnds, Date startDate, Date endDate, Long[] runPks, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		try {
			Collection sessions = this.getHome().findByComplexParams(mainProposerPks, participantPks, beamlinePks, categories, counterStarts, counterEnds, startDate, endDate, runPks);
			InhouseExpVO[] results = this.getInhouseExpVOs(sessions);
			setLinkedVOs(results, withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
			return results;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public InhouseExpVO[] findInhouseExpForBeamlines(Date startDate, Date endDate, Long[] beamlinePks,
		boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		if (LOG.isDebugEnabled())
			LOG.debug("findInhouseExpForBeamlines: startDate=" + MISDateUtils.dateAndTimeToString(startDate) + ", endDate=" + MISDateUtils.dateAndTimeToString(endDate) + ", beamlinePks=" + MISStringUtils.arrayToString(beamlinePks));
		try {
			Collection beans = this.getHome().findByDatesAndBeamlines(startDate, endDate, beamlinePks);
			InhouseExpVO[] vos = this.getInhouseExpVOs(beans);
			setLinkedVOs(vos, withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
			return vos;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Wraps the single pk in a one-element array, so the result matches the multi-beamline finder
	 * with that one beamline.
	 */
	public InhouseExpVO[] findInhouseExpForBeamline(Date startDate, Date endDate, Long beamlinePk,
			boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		if (LOG.isDebugEnabled())
			LOG.debug("findInhouseExpForBeamline: startDate=" + MISDateUtils.dateAndTimeToString(startDate) + ", endDate=" + MISDateUtils.dateAndTimeToString(endDate) + ", beamlinePk=" + beamlinePk);
		return findInhouseExpForBeamlines(startDate, endDate, new Long[]{beamlinePk}, withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
	}
	
	/**
	 * Collects every problem into one message rather than stopping at the first. Example: two
	 * clashing inhouse experiments with code A and counters 5 and 7 give "…inhouse experiment(s):
	 * A-5, A-7."
	 */
	public void checkNewInhouseExpForConflicts(InhouseExpVO inhouseExpVO, boolean checkAlsoExperimentSessions) throws ConflictException, FinderException {
		MISCheckUtils.assertParam(inhouseExpVO, "inhouseExpVO");
		StringBuffer msg = new StringBuffer();
		try {
			// Check for conflicts with other inhouse experiments
			InhouseExpVO[] conflicts = this.findConflictingExperiments(inhouseExpVO, false, false, false, false, false);
			if (conflicts != null && conflicts.length > 0) {
				msg.append("The experiment dates conflict with the following inhouse experiment(s): ");
				for (int i = 0; i < conflicts.length; i++) {
					msg.append(conflicts[i].getCategoryCode());
					msg.append("-");
					msg.append(conflicts[i].getCategoryCounter());
					// Commas go between items and a full stop after the last one.
					if (i + 1 < conflicts.length)
						msg.append(", ");
					else
						msg.append(".");
				}
			}
			if (checkAlsoExperimentSessions) {
				ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
				// The loop below reads getExperimentVO().getProposalVO() on each session, so the
				// lookup has to return sessions with those populated.
				ExpSessionVO[] expSessionVOs = expSessionService.findConflictingSessions(inhouseExpVO.getBeamlinePk(),
					inhouseExpVO.getStartDate(), inhouseExpVO.getEndDate(), false, false, true, false, false, false, false);
				if (expSessionVOs != null && expSessionVOs.length > 0) {
					// The wording depends on whether inhouse conflicts were already reported, so
					// the sentences join correctly.
					if (msg.length() > 0)
						msg.append(" The experiment dates conflict also with the following experiment session(s): ");
					else
						msg.append("The experiment dates conflict with the following experiment session(s): ");
					for (int i = 0; i < expSessionVOs.length; i++) {
						msg.append(expSessionVOs[i].getExperimentVO().getProposalVO().getCategoryCode());
						msg.append("-");
						msg.append(expSessionVOs[i].getExperimentVO().getProposalVO().getCategoryCounter());
						if (i + 1 < expSessionVOs.length)
							msg.append(", ");
						else
							msg.append(".");
					}
				}
			}
			// Always checked, whatever checkAlsoExperimentSessions says: start and end must fall
			// in the same run.
			RunServiceLocal run = (RunServiceLocal) ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
			if (!run.areDatesInSameRun(inhouseExpVO.getStartDate(), inhouseExpVO.getEndDate())) {
				if (msg.length() > 0)
					msg.append(" Additionally the inhouse experiment exceeds the run date(s).");
				else
					msg.append("The inhouse experiment exceeds the run date(s).");
			}
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
		// Thrown only after all three checks, so a single ConflictException reports every problem
		// found.
		if (msg.length() > 0)
			throw new ConflictException(msg.toString());
	}
	
	/**
	 * Returns the home interface.
	 * @return The home interface.
	 * @throws NamingException
	 */
	private InhouseExpEntityLocalHome getHome() throws NamingException {
		// Looked up through ServiceLocator on each call, so every public method pays for this
		// lookup.
		return (InhouseExpEntityLocalHome) ServiceLocator.getInstance().getHome(InhouseExpEntityLocalHome.class);
	}
	
	/**
	 * Returns an array of the value objects based on local entities.
	 * @param localEntities The collection of local entities.
	 */
	private InhouseExpVO[] getInhouseExpVOs(Collection localEntities) throws FinderException {
		// Null input gives null, not an empty array; callers pass that null straight on to their
		// own callers.
		if (localEntities == null)
			return null;
		ArrayList<InhouseExpVO> results = new ArrayList<InhouseExpVO>(localEntities.size());
		Iterator it = localEntities.iterator();
		while (it.hasNext()) {
			InhouseExpVO vo = ((InhouseExpEntityLocal) it.next()).getData();
			results.add(vo);
		}
		InhouseExpVO[] tmpResults = new InhouseExpVO[results.size()];
		// The pre-sized array is filled and returned, keeping the collection's iteration order.
		return (InhouseExpVO[]) results.toArray(tmpResults);
	}
	
	/**
	 * Sets the value objects that are linked to the given value objects.
	 * @param vos The value objects to set the linked value objects.
	 * @param withRun Flag whether to set run value object.
	 * @param withBeamline Flag whether to set beamline value object.
	 * @param withLC Flag whether to set local contact scientist value object.
	 * @param withParticipants Flag whether to set participants value objects.
	 * @param withSafetyInfo Flag whether to set opmode, safety instruction, and safety status changed value objects.
	 */
	private void setLinkedVOs(InhouseExpVO[] vos, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		// A null or empty array is a no-op.
		if (vos != null && vos.length > 0)
			for (int i = 0; i < vos.length; i++)
				this.setLinkedVOs(vos[i], withRun, withBeamline, withLC, withParticipants, withSafetyInfo);
	}
	
	/**
	 * Sets the value objects that are linked to the given value object.
	 * @param vo The value object to set the linked value objects.
	 * @param withRun Flag whether to set run value object.
	 * @param withBeamline Flag whether to set beamline value object.
	 * @param withLC Flag whether to set local contact scientist value object.
	 * @param withParticipants Flag whether to set participants value objects.
	 * @param withSafetyInfo Flag whether to set opmode, safety instruction, and safety status changed value objects.
	 */
	private void setLinkedVOs(InhouseExpVO vo, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException {
		// Run, opmode, safety instruction and safety status are fetched only when their pk is
		// non-null. The beamline and local contact are looked up whenever their flag is set, even
		// if the pk is null.
		try {
			if (withRun && vo.getRunPk() != null) {
				RunServiceLocal runService = (RunServiceLocal) ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
				vo.setRunVO(runService.findRunByPk(vo.getRunPk(), false));
			}
			if (withBeamline) {
				BeamlineServiceLocal beamlineService = (BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
				vo.setBeamlineVO(beamlineService.findByPk(vo.getBeamlinePk(), false, false, false, false, false));
			}
			if (withLC) {
				ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				vo.setLocalContactVO(scientistService.findScientistByPk(vo.getLocalContactPk(), false, false));
			}
			if (withParticipants && !MISArrayUtils.isNull(vo.getParticipantsPks())) {
				ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				// The VO array keeps the full input length, so slots for null pks stay null at the
				// end. For example, two real pks and one null give three slots, the last one null.
				Long[] participantPks = (Long[]) MISArrayUtils.sortNullElements(vo.getParticipantsPks());
				ScientistVO[] participantVOs = new ScientistVO[participantPks.length];
				// null elements are sorted to the end, so stop at the first one
				for (int i = 0; i < participantPks.length && participantPks[i] != null; i++)
					participantVOs[i] =	scientistService.findScientistByPk(participantPks[i], false, false);
				vo.setParticipantsVOs(participantVOs);
			}
			if (withSafetyInfo) {
				if (vo.getOpmodePk() != null) {
					OpmodeServiceLocal opmodeService = (OpmodeServiceLocal) ServiceLocator.getInstance().getService(OpmodeServiceLocalHome.class);
					vo.setOpmodeVO(opmodeService.findOpmodeByPk(vo.getOpmodePk()));
				}
				if (vo.getSafetyInstructionPk() != null) {
					// A pk of 0 is treated as no link: it is logged, and the safety instruction VO
					// stays unset.
					if (vo.getSafetyInstructionPk().longValue() == 0)
						LOG.warn("setLinkedVOs: safetyInstructionPk" +
								"is '0' !!!! cannot load value object!");
					else {
						SafetyInstructionServiceLocal safInstructionService = (SafetyInstructionServiceLocal) ServiceLocator.getInstance().getService(SafetyInstructionServiceLocalHome.class);
						vo.setSafetyInstructionVO(safInstructionService.findSafetyInstructionByPk(vo.getSafetyInstructionPk()));
					}
				}
				if (vo.getSafetyStatusChangedPk() != null) {
					SafetyStatusChangedServiceLocal safStatusChangedService = (SafetyStatusChangedServiceLocal) ServiceLocator.getInstance().getService(SafetyStatusChangedServiceLocalHome.class);
					vo.setSafetyStatusChangedVO(safStatusChangedService.findSafetyStatusChangedByPk(vo.getSafetyStatusChangedPk()));
				}
			}
		}
		catch (NamingException e) {
			// Lookup and creation failures of the helper services both surface as FinderException,
			// matching the finders' throws clause.
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}
	
}
