/*
 * Implements the experiment service as a session bean that creates, updates and removes experiment
 * entities after an authorization check, and returns experiments as value objects with optional
 * linked proposal, beamline and session data. Create and update check the argument with
 * MISCheckUtils.assertParam, call checkCreateChangeRemoveAccess, then work on the entity reached
 * through getHome. Removal loads the entity first and checks access on its stored data, and bulk
 * removal delegates to single removal for each experiment. When a write fails, it marks the
 * container transaction rollback-only through the stored SessionContext, then rethrows the error
 * or wraps it as a declared EJB exception. The finders convert lookup errors to FinderException
 * without touching the transaction; they copy entity data into VOs with getExperimentVOs and fill
 * linked objects through the two setLinkedVOs overloads, which fetch from other local services
 * found by ServiceLocator.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExperimentEntityLocal;
import fr.bridavo.smis.ejb.entities.ExperimentEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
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
 * This is the bean class for the ExperimentServiceBean enterprise bean.
 */
public class ExperimentServiceBean implements SessionBean {

	/**
	 * Shared logger: caught technical failures are logged at error level, access denials at warn,
	 * and the debug messages are built only when isDebugEnabled returns true.
	 */
	private static final Logger LOG = Logger.getLogger(ExperimentServiceBean.class);

	/**
	 * Set by the container through setSessionContext before any business method runs; the write
	 * methods and the access check call setRollbackOnly on it.
	 */
	private SessionContext context = null;

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		// Keep the context, because every failure branch of the write paths needs it to mark the
		// transaction rollback-only.
		this.context = ctx;
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * Nothing to initialise: the bean's only instance state is the context, so any pooled instance
	 * can serve any call.
	 */
	public void ejbCreate() throws CreateException {
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#createExperiment(ExperimentVO)
	 */
	public ExperimentVO createExperiment(ExperimentVO vo) throws CreateException, AccessDeniedException, VOValidateException {

		// The argument check runs before the access check and any lookup, so a rejected argument
		// causes no work at all.
		MISCheckUtils.assertParam(vo, "vo");

		// For a new VO without a primary key, this checks the right to plan an experiment on the
		// VO's beamline for its proposal; if the caller passes a VO that already has a key, the
		// change-right check on that key is used instead.
		checkCreateChangeRemoveAccess(vo);

		try {

			// The entity home builds the experiment from the VO, and the result is read back from
			// the entity rather than returned from the argument, so the caller sees the state that
			// was actually stored.
			ExperimentEntityLocal local = getHome().create(vo);
			return local.getData();

		} catch (NamingException e) {
			// ExperimentService declares no NamingException, so a failed lookup is reported as
			// CreateException after the transaction is marked rollback-only.
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			// The original CreateException is rethrown unchanged, but only after rollback has been
			// requested.
			throw e;
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#updateExperiment(ExperimentVO)
	 */
	public ExperimentVO updateExperiment(ExperimentVO vo) throws CreateException, AccessDeniedException, VOValidateException {

		MISCheckUtils.assertParam(vo, "vo");
		// The key is required because it picks the change-right access check and also locates the
		// entity to update.
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

		checkCreateChangeRemoveAccess(vo);

		try {

			ExperimentEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
			// The VO's values are copied onto the found entity; getData then returns the stored
			// state, including anything the entity itself derives.
			local.setData(vo);
			return local.getData();

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			// A missing experiment is reported as CreateException, not FinderException, because
			// update declares only CreateException among the EJB failures.
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#removeExperiment(Long)
	 */
	public void removeExperiment(Long pk) throws RemoveException, AccessDeniedException {

		MISCheckUtils.assertParam(pk, "pk");

		try {

			// The entity is loaded before the access check, so the check uses the stored
			// experiment and not caller-supplied data; an unknown key fails here as
			// FinderException.
			ExperimentEntityLocal local = getHome().findByPrimaryKey(pk);

			// The loaded VO always has a key, so this is always the change-right check on that
			// experiment.
			checkCreateChangeRemoveAccess(local.getData());

			// The experiment's sessions are deleted before the experiment itself; if a later step
			// fails, the catch blocks below mark the transaction rollback-only so the session
			// deletions are discarded with it.
			ExpSessionServiceLocal service = (ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);

			// deletes all related sessions
			service.removeExpSessionsForExperiment(pk);

			// deletes the experiment
			local.remove();

		} catch (AccessDeniedException e) {
			// Rethrown unchanged; checkCreateChangeRemoveAccess has already logged the denial and
			// requested rollback.
			this.context.setRollbackOnly();
			throw e;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			// A CreateException can only come from obtaining or calling the session service, and
			// it is reported as RemoveException, the removal failure the method declares.
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not create one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (RemoveException e) {
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}

	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#removeExperimentsForProposal(Long)
	 */
	public void removeExperimentsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException {

		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		try {
			// Each experiment of the proposal goes through removeExperiment, so each one gets its
			// own access check and session cleanup, and the first failure stops the loop.
			Collection locals = getHome().findByProposal(proposalPk);
			// A null or empty result removes nothing and returns normally.
			if (locals != null && locals.isEmpty() == false) {
				Iterator it = locals.iterator();
				while (it.hasNext()) {
					// The call goes through this, not through the container, so it runs in the
					// same transaction; failures inside it have already been logged, marked
					// rollback-only and converted to RemoveException or AccessDeniedException
					// before they reach the catches below.
					this.removeExperiment(((ExperimentEntityLocal) it.next()).getPk());
				}
			}
		} catch (AccessDeniedException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (RemoveException e) {
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}

	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#getPlannedShiftsForExperiment(Long)
	 */
	public Integer getPlannedShiftsForExperiment(Long pk) throws FinderException {

		MISCheckUtils.assertParam(pk, "pk");

		try {

			// Shifts are not stored on the experiment; they are summed from its sessions as
			// fetched by the session service.
			ExpSessionServiceLocal sessionService =
				(ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);

			// Every boolean option of the session finder is off, because only each session's own
			// shift count is read.
			ExpSessionVO[] sessions = sessionService.findSessionsForExperiment(pk, false, false, false, false, false, false, false, false);

			// No sessions gives 0 rather than null.
			if (sessions == null || sessions.length == 0) {
				return new Integer(0);
			}

			int plannedShifts = 0;
			for (int k = 0; k < sessions.length; k++) {
				// A session without a shift count adds nothing; for example, sessions with 3, null
				// and 2 shifts give 5.
				if (sessions[k].getShifts() != null) {
					plannedShifts += sessions[k].getShifts().intValue();
				}
			}

			return new Integer(plannedShifts);

		} catch (NamingException e) {
			// Read path: lookup and creation failures become FinderException and the transaction
			// is not marked rollback-only.
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}

	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentByPk(Long,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO findExperimentByPk(Long pk, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants) throws FinderException {

		MISCheckUtils.assertParam(pk, "pk");

		try {

			// An unknown key makes findByPrimaryKey throw FinderException, which the method passes
			// straight to the caller.
			ExperimentEntityLocal bean = getHome().findByPrimaryKey(pk);
			// The VO is copied from the entity and then has its linked objects attached; this
			// overload always passes false for the two options that only the longer overload
			// exposes.
			ExperimentVO vo = bean.getData();

			// sets linked objects
			this.setLinkedVOs(vo, withProposal, withBeamline, withSessions, withSamples, withParticipants, false, false);

			return vo;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}

	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentByPk(Long,boolean,boolean,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO findExperimentByPk(Long pk, boolean withProposal, boolean loadParticipantsOnlyIfScientistsNotObsolete,
			boolean withBeamline, boolean withSessions, boolean withSamples, boolean withParticipants, boolean withProposalComments)
					throws FinderException {

		MISCheckUtils.assertParam(pk, "pk");

		try {

			// The parameter order differs from setLinkedVOs:
			// loadParticipantsOnlyIfScientistsNotObsolete is the third parameter here but the
			// seventh argument below, so keep this mapping when editing either signature.
			ExperimentEntityLocal bean = getHome().findByPrimaryKey(pk);
			ExperimentVO vo = bean.getData();

			// sets linked objects
			this.setLinkedVOs(vo, withProposal, withBeamline, withSessions, withSamples, withParticipants,
				loadParticipantsOnlyIfScientistsNotObsolete, withProposalComments);

			return vo;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}

	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentsForRoundAndBeamline(Integer,Integer,Long,boolean,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO[] findExperimentsForRoundAndBeamline(Integer roundMonth, Integer roundYear, Long beamlinePk,
			boolean onlyAllocated, boolean withProposal, boolean withBeamline, boolean withSessions, boolean withSamples,
			boolean withParticipants) throws FinderException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("findExperimentsForRoundAndBeamline: roundMonth=" + roundMonth + ", roundYear=" + roundYear + ", beamlinePk="
					+ beamlinePk.toString());
		}

		try {

			// onlyAllocated is handed unchanged to the entity finder, which applies the round,
			// beamline and allocation filter.
			Collection experiments = getHome().findByRoundAndBeamline(roundMonth, roundYear, beamlinePk, onlyAllocated);
			// An empty collection gives an empty array, and a null collection gives null;
			// setLinkedVOs skips both.
			ExperimentVO[] results = this.getExperimentVOs(experiments);

			this.setLinkedVOs(results, withProposal, withBeamline, withSessions, withSamples, withParticipants, false, false);

			if (LOG.isDebugEnabled()) {
				// beansToString is called only when debug is on, so the formatting cost is avoided
				// otherwise.
				LOG.debug("findExperimentsForRoundAndBeamline: found following experimentVOs=" + MISBeanUtils.beansToString(results));
			}

			return results;

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentForProposal(java.lang.Long,java.lang.Integer,java.lang.Integer,java.lang.Long,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO findExperimentForProposal(Long proposalPk, Integer runMonth, Integer runYear, Long beamlinePk,
			boolean withProposal, boolean withBeamline, boolean withSessions, boolean withSamples, boolean withParticipants)
					throws FinderException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("findExperimentForProposal: proposalPk=" + proposalPk + ", runMonth=" + runMonth + ", runYear=" + runYear
					+ ", beamlinePk=" + beamlinePk.toString());
		}

		try {
			// This single-entity finder throws FinderException when no experiment matches, and
			// that exception reaches the caller unchanged.
			ExperimentEntityLocal experiment = getHome().findByProposal(proposalPk, runMonth, runYear, beamlinePk);

			ExperimentVO experimentVO = experiment.getData();
			// withSamples and withParticipants take effect only through the lookups inside
			// setLinkedVOs.
			this.setLinkedVOs(experimentVO, withProposal, withBeamline, withSessions, withSamples, withParticipants, false, false);

			if (LOG.isDebugEnabled()) {
				LOG.debug("findExperimentForProposal: found following experimentVO=" + MISBeanUtils.beanToString(experimentVO));
			}

			return experimentVO;

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentForProposal(String,Integer,Integer,Integer,Long,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO findExperimentForProposal(String proposalCategCode, Integer proposalCategNum, Integer runMonth,
			Integer runYear, Long beamlinePk, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants) throws FinderException {

		try {
			ProposalServiceLocal proposalService =
				(ProposalServiceLocal) ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);

			// Only the found proposal's key is used here; if withProposal is set, the delegated
			// call loads the proposal a second time with its own options.
			ProposalVO proposalVO = proposalService.findProposalByCategAndCounter(proposalCategCode, proposalCategNum, withSamples,
				false, false, false, false, false, true, false, false, false, false, false);

			return this.findExperimentForProposal(proposalVO.getPk(), runMonth, runYear, beamlinePk, withProposal, withBeamline,
				withSessions, withSamples, withParticipants);

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentsForProposal(java.lang.Long,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO[] findExperimentsForProposal(Long proposalPk, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants) throws FinderException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("findExperimentsForProposal: proposalPk=" + proposalPk);
		}

		try {
			// Same flow as the round and beamline finder, selected only by proposal key; an empty
			// result yields an empty array.
			Collection experiments = getHome().findByProposal(proposalPk);
			ExperimentVO[] results = this.getExperimentVOs(experiments);

			this.setLinkedVOs(results, withProposal, withBeamline, withSessions, withSamples, withParticipants, false, false);

			if (LOG.isDebugEnabled()) {
				LOG.debug("findExperimentsForProposal: found following experimentVOs=" + MISBeanUtils.beansToString(results));
			}

			return results;

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/* (non-Javadoc)
	 * @see fr.bridavo.smis.ejb.ExperimentService#findExperimentsForProposalAndBeamline(Long,Long,boolean,boolean,boolean,boolean,boolean)
	 */
	public ExperimentVO[] findExperimentsForProposalAndBeamline(Long proposalPk, Long beamlinePk, boolean withProposal,
			boolean withBeamline, boolean withSessions, boolean withSamples, boolean withParticipants) throws FinderException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("findExperimentsForProposalAndBeamline: proposalPk=" + proposalPk + ", beamlinePk=" + beamlinePk);
		}

		try {
			// Selected by both proposal and beamline keys; the conversion and linking steps match
			// the other list finders.
			Collection experiments = getHome().findByProposalAndBeamline(proposalPk, beamlinePk);
			ExperimentVO[] results = this.getExperimentVOs(experiments);

			this.setLinkedVOs(results, withProposal, withBeamline, withSessions, withSamples, withParticipants, false, false);

			if (LOG.isDebugEnabled()) {
				LOG.debug("findExperimentsForProposalAndBeamline: found following experimentVOs=" + MISBeanUtils.beansToString(results));
			}

			return results;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	private ExperimentEntityLocalHome getHome() throws NamingException {
		// The home is looked up through ServiceLocator on each call; its NamingException is what
		// every caller catches and converts to a declared exception.
		return (ExperimentEntityLocalHome) ServiceLocator.getInstance().getHome(ExperimentEntityLocalHome.class);
	}

	/**
	 * Checks whether the user has access to create, change or remove ExperimentVOs.
	 * 
	 * @param vo the experiment to check; a VO without primary key is treated as a new experiment
	 * @throws AccessDeniedException
	 */
	private void checkCreateChangeRemoveAccess(ExperimentVO vo) throws AccessDeniedException {
		// The VO's primary key chooses the rule: without a key, the user needs the right to plan
		// an experiment on the VO's beamline for its proposal; with a key such as 42, the user
		// needs the right to change experiment 42.
		try {

			AuthorizationServiceLocal autService =
				(AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

			if (vo.getPk() == null) {
				autService.checkUserRightToPlanExperimentOnBeamline(vo.getBeamlinePk(), vo.getProposalPk());
			} else {
				autService.checkUserRightToChangeExperiment(vo.getPk());
			}

		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			// Failures to reach the authorization service are reported as AccessDeniedException,
			// so callers see them like a denial and can only tell them apart by the message;
			// rollback is requested in all three branches.
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Retrieves all {@link fr.bridavo.smis.vos.ExperimentVO} from a collection of
	 * {@link fr.bridavo.smis.ejb.entities.ExperimentEntityLocal}.
	 * 
	 * @param localEntities the collection of {@link fr.bridavo.smis.ejb.entities.ExperimentEntityLocal}
	 * @return an array of {@link fr.bridavo.smis.vos.ExperimentVO}, or NULL if the parameter was NULL as well.
	 */
	private ExperimentVO[] getExperimentVOs(Collection localEntities) {

		// A null collection gives null, not an empty array, and the finders then return that null.
		if (localEntities == null) {
			return null;
		}

		// Results keep the collection's iteration order, and each entity contributes the VO
		// returned by getData.
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while (it.hasNext()) {
			results.add(((ExperimentEntityLocal) it.next()).getData());
		}

		// A typed array is passed to toArray so that the cast to ExperimentVO[] is valid.
		ExperimentVO[] tmpResults = new ExperimentVO[results.size()];
		return (ExperimentVO[]) results.toArray(tmpResults);
	}

	private void setLinkedVOs(ExperimentVO[] vos, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants, boolean loadParticipantsOnlyIfScientistsNotObsolete,
			boolean withProposalComments) throws FinderException {

		// A null or empty array is left as it is, with no service lookups.
		if (vos == null || vos.length <= 0) {
			return;
		}

		for (int i = 0; i < vos.length; i++) {
			this.setLinkedVOs(vos[i], withProposal, withBeamline, withSessions, withSamples, withParticipants,
				loadParticipantsOnlyIfScientistsNotObsolete, withProposalComments);
		}
	}

	/**
	 * Each flag triggers its own service lookup and fetch; when a flag is off, the matching VO
	 * field is left as getData produced it.
	 */
	private void setLinkedVOs(ExperimentVO vo, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants, boolean loadParticipantsOnlyIfScientistsNotObsolete,
			boolean withProposalComments) throws FinderException {

		try {

			if (withProposal) {
				ProposalServiceLocal proposalService =
					(ProposalServiceLocal) ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);

				// withParticipants, withProposalComments and
				// loadParticipantsOnlyIfScientistsNotObsolete are forwarded to the proposal fetch,
				// and every other option is fixed, so withParticipants affects the proposal even
				// when sessions are not fetched.
				vo.setProposalVO(proposalService.findProposalByPk(vo.getProposalPk(), false, false, withParticipants, true, true, true,
					true, true, true, withProposalComments, loadParticipantsOnlyIfScientistsNotObsolete, false, false, false, false,
					false));
			}

			if (withBeamline) {
				BeamlineServiceLocal beamlineService =
					(BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
				// The beamline is fetched by the VO's beamline key with fixed options that do not
				// depend on the caller's flags.
				vo.setBeamlineVO(beamlineService.findByPk(vo.getBeamlinePk(), true, false, true, false, false));
			}

			if (withSessions) {
				ExpSessionServiceLocal expSessionService =
					(ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
				// The sessions are fetched by the experiment's own key; withSamples and
				// withParticipants are forwarded here, so withSamples has effect only when
				// withSessions is set.
				vo.setSessions(expSessionService.findSessionsForExperiment(vo.getPk(), false, withSamples, withParticipants, false, true,
					true, true, false));
			}
		} catch (NamingException e) {
			// Failures here become FinderException without a rollback request, matching the
			// read-only callers.
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}
}
