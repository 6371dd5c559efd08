/*
 * Manages the temporary participants of an experiment session and promotes them to real session
 * participants. Writes go through the entity's local home, and each write is gated by an
 * authorization check on the linked proposal participant. Any failure marks the container
 * transaction rollback-only and is rethrown as an EJB checked exception. The finders turn entities
 * into value objects and can attach the linked proposal participant and experiment session value
 * objects. submitTempParticipantsForAForm checks each temp participant's safety training and
 * certificate, creates or updates the matching session participants, and removes every other
 * participant of the session.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionTempParticipantEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionTempParticipantEntityLocalHome;
import fr.bridavo.smis.ejb3.service.trainings.SafetyTrainingConstants;
import fr.bridavo.smis.ejb3.service.trainings.TrainingScientistService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ExpSessionTempParticipantServiceBean implements SessionBean {

	/**
	 * Shared by all instances and used for every failure path, with debug output guarded by
	 * isDebugEnabled so the bean-to-string conversion only runs when debug logging is on.
	 */
	private static final Logger LOG = Logger.getLogger(ExpSessionTempParticipantServiceBean.class);
	/**
	 * The only instance state, set by the container before any business call; every write path
	 * calls setRollbackOnly on it so partial changes made earlier in the same transaction are
	 * discarded.
	 */
	private SessionContext context = null;

	@Override
	public void setSessionContext(final SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * No-arg create hook that the container calls when a client invokes the home's create();
	 * nothing is initialised here because the bean keeps no per-call state.
	 */
	public void ejbCreate() throws CreateException {
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#createExpSessionTempParticipant(fr.bridavo.smis.vos.ExpSessionTempParticipantVO)
	 */
	public ExpSessionTempParticipantVO createExpSessionTempParticipant(final ExpSessionTempParticipantVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		// The access check happens before the entity is created, so a denied user never reaches
		// the entity home; AccessDeniedException is not caught here because the check has already
		// logged it and set rollback.
		MISCheckUtils.assertParam(vo, "vo");
		checkCreateChangeRemoveAccess(vo.getProposalParticipantPk());
		try {
			// The entity's create takes the whole value object and getData returns its stored
			// state, so the returned VO reflects what the entity holds rather than the caller's
			// instance.
			final ExpSessionTempParticipantEntityLocal local = getHome().create(vo);
			return local.getData();
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (final CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (final VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#createOrUpdate(fr.bridavo.smis.vos.ExpSessionTempParticipantVO)
	 */
	public ExpSessionTempParticipantVO createOrUpdate(final ExpSessionTempParticipantVO participantVO) throws CreateException, AccessDeniedException, VOValidateException {
		// A pk of null or 0 is treated as a new record. For example, pk 42 goes to the update
		// path, while pk 0 creates a temp participant, first creating or updating its proposal
		// participant.
		MISCheckUtils.assertParam(participantVO, "vo");
		try {
			// A new remote service reference is created on every call, even on the update path
			// where it is not used, so lookup or RemoteException failures surface as
			// CreateException for updates too.
			final ProposalParticipantService ppService = getProposalParticipantService();
			if (participantVO.getPk() != null && participantVO.getPk().longValue() != 0L) {
				if (LOG.isDebugEnabled())
					LOG.debug("createOrUpdate: updating the proposal participan = "
							+ MISBeanUtils.beanToString(participantVO.getProposalParticipantVO()));
				// A plain call on this instance, so it runs in the current transaction; the update
				// method performs its own access checks.
				return updateExpSessionTempParticipant(participantVO);

			} else if (participantVO.getPk() != null && participantVO.getPk().longValue() != 0L) {
				return updateExpSessionTempParticipant(participantVO);

			} else {
				// With no proposal participant pk yet, the proposal participant is created first
				// and its pk is copied onto the VO, because the access check inside
				// createExpSessionTempParticipant is made against that pk.
				if (participantVO.getProposalParticipantPk() == null) {
					final ProposalParticipantVO createdProposalParticipant = ppService.createProposalParticipant(participantVO
							.getProposalParticipantVO());
					participantVO.setProposalParticipantVO(createdProposalParticipant);
					participantVO.setProposalParticipantPk(createdProposalParticipant.getPk());
				} else {
					// An existing proposal participant is updated from the VO before the temp
					// participant is created, so both writes share the transaction and roll back
					// together on failure.
					ppService.updateProposalParticipant(participantVO.getProposalParticipantVO());
				}
				return createExpSessionTempParticipant(participantVO);
			}
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (final CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (final VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (final RemoteException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#updateExpSessionTempParticipant(fr.bridavo.smis.vos.ExpSessionTempParticipantVO)
	 */
	public ExpSessionTempParticipantVO updateExpSessionTempParticipant(final ExpSessionTempParticipantVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		// Access is checked against the proposal participant pk carried by the incoming VO and
		// against the one stored on the entity.
		checkCreateChangeRemoveAccess(vo.getProposalParticipantPk());
		try {
			// An unknown pk raises FinderException, which is turned into CreateException below, so
			// callers of update see a create failure for a missing record.
			final ExpSessionTempParticipantEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
			checkCreateChangeRemoveAccess(local.getData().getProposalParticipantPk());
			local.setData(vo);
			return local.getData();
		} catch (final AccessDeniedException e) {
			throw e;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (final FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (final VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#removeExpSessionTempParticipant(java.lang.Long)
	 */
	public void removeExpSessionTempParticipant(final Long pk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(pk, "pk");
		try {
			// The entity is loaded before the check because the proposal participant pk that
			// governs access is read from the stored data, not supplied by the caller.
			final ExpSessionTempParticipantEntityLocal local = getHome().findByPrimaryKey(pk);
			final ExpSessionTempParticipantVO vo = local.getData();
			checkCreateChangeRemoveAccess(vo.getProposalParticipantPk());
			local.remove();
		} catch (final AccessDeniedException e) {
			throw e;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (final FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (final RemoveException e) {
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#removeAllTempParticipantsForExpSession(java.lang.Long)
	 */
	public void removeAllTempParticipantsForExpSession(final Long expSessionPk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		try {
			// Each temp participant is checked and removed one at a time; a denial on a later
			// entry sets rollback, so removals already made in the loop are undone too.
			final Collection tempParticipants = getHome().findByExpSession(expSessionPk);
			if (tempParticipants != null) {
				for (final Iterator it = tempParticipants.iterator(); it.hasNext();) {
					final ExpSessionTempParticipantEntityLocal tempParticipant = (ExpSessionTempParticipantEntityLocal) it
							.next();
					checkCreateChangeRemoveAccess(tempParticipant.getData().getProposalParticipantPk());
					tempParticipant.remove();
				}
			}
		} catch (final AccessDeniedException e) {
			throw e;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (final FinderException e) {
			LOG.warn("Could not find one of the needed beans", e);
		} catch (final RemoveException e) {
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#findExpSessionTempParticipantByPk(java.lang.Long, boolean, boolean)
	 */
	public ExpSessionTempParticipantVO findExpSessionTempParticipantByPk(final Long pk, final boolean withProposalParticipant,
			final boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(pk, "pk");
		try {
			// Read-only path: lookup failures become FinderException and no rollback is requested.
			final ExpSessionTempParticipantEntityLocal bean = getHome().findByPrimaryKey(pk);
			final ExpSessionTempParticipantVO vo = bean.getData();
			setLinkedVOs(vo, withProposalParticipant, withExpSession);
			return vo;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#findExpSessionTempParticipantByExpSession(java.lang.Long, boolean,
	 *      boolean)
	 */
	public ExpSessionTempParticipantVO[] findExpSessionTempParticipantByExpSession(final Long expSessionPk,
			final boolean withProposalParticipant, final boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		try {
			final Collection participants = getHome().findByExpSession(expSessionPk);
			// Conversion returns null for a null collection; setLinkedVOs then does nothing, so
			// the caller may receive null rather than an empty array.
			final ExpSessionTempParticipantVO[] results = getExpSessionTempParticipantVOs(participants);
			setLinkedVOs(results, withProposalParticipant, withExpSession);
			return results;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#findExpSessionTempParticipantByExpSessionsAndUser(java.lang.Long[],
	 *      java.lang.Long, boolean, boolean)
	 */
	public ExpSessionTempParticipantVO[] findExpSessionTempParticipantByExpSessionsAndUser(final Long[] expSessionPks,
			final Long userPk, final boolean withProposalParticipant, final boolean withExpSession)
			throws FinderException {
		// Only the session array is asserted; userPk is passed to the finder as given, including
		// null.
		MISCheckUtils.assertParam(expSessionPks, "expSessionPks");
		try {
			final Collection participants = getHome().findByExpSessionsAndUser(expSessionPks, userPk);
			final ExpSessionTempParticipantVO[] results = getExpSessionTempParticipantVOs(participants);
			setLinkedVOs(results, withProposalParticipant, withExpSession);
			return results;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * @see ExpSessionTempParticipantServiceLocal#submitTempParticipantsForAForm(fr.bridavo.smis.vos.ExpSessionVO)
	 */
	public void submitTempParticipantsForAForm(final ExpSessionVO expSessionVO) throws CreateException,
			VOValidateException, AccessDeniedException {
		try {
			// Get all temp participants, check the training safety status of each
			// one of them
			// and update, create, and remove the exp session participants
			final Long expSessionPk = expSessionVO.getPk();
			// Proposal participants are loaded with the temp participants because the training
			// check below needs each one's scientist pk.
			final ExpSessionTempParticipantVO[] newParticipants = findExpSessionTempParticipantByExpSession(
					expSessionPk, true, false);
			final ExpSessionParticipantServiceLocal participantService = (ExpSessionParticipantServiceLocal) ServiceLocator
					.getInstance().getService(ExpSessionParticipantServiceLocalHome.class);
			// Pks of temp participants that already have a session participant; entries are
			// removed as they are matched, so the list is modified in place.
			final List tempParticipantPks = participantService.findTempParticipantPksByExpSession(expSessionPk);
			if (LOG.isDebugEnabled())
				LOG.debug("submitTempParticipantsForAForm: tempParticipantPks size=" + tempParticipantPks.size());
			final List createdOrUpdatedParticipants = new ArrayList();
			final TrainingScientistService trainingScientistService = (TrainingScientistService) Ejb3ServiceLocator
					.getInstance().getRemoteService(TrainingScientistService.class);
			for (int index = 0; index < newParticipants.length; index++) {
				final ExpSessionTempParticipantVO tempParticipantVO = newParticipants[index];
				boolean trainingOk = false;
				final ProposalParticipantVO proposalParticipantVO = tempParticipantVO.getProposalParticipantVO();
				// Remote users and regular users are checked against different training sets, with
				// the same numeric argument and the temp participant's departure date.
				if (tempParticipantVO.getRemoteUser()) {
					trainingOk = trainingScientistService.checkValidity(SafetyTrainingConstants.getTrainingsForRemoteUser(),
							proposalParticipantVO.getScientistPk(), 12,
							tempParticipantVO.getDeparture());
				} else {
					trainingOk = trainingScientistService.checkValidity(SafetyTrainingConstants.getTrainingsForUser(),
							proposalParticipantVO.getScientistPk(), 12,
							tempParticipantVO.getDeparture());
				}
				// Only temp participants with valid training and a validated certificate are kept;
				// those that fail are not added to createdOrUpdatedParticipants, so their existing
				// session participant is removed in the second loop.
				if (trainingOk && tempParticipantVO.isCertificateValidated()) {
					final Long pk = tempParticipantVO.getPk();
					// If the temp participant's pk is in the list, its session participant already
					// exists and is updated; otherwise a new one is created from the temp
					// participant pk.
					if (tempParticipantPks.contains(pk)) {
						ExpSessionParticipantVO participantVO = participantService
								.updateExpSessionParticipantFromTempParticipant(tempParticipantVO, false);
						tempParticipantPks.remove(pk);
						createdOrUpdatedParticipants.add(participantVO.getPk());
					} else {
						final ExpSessionParticipantVO participantVO = participantService
								.createExpSessionParticipantFromTempParticipant(tempParticipantVO.getPk(), true);
						createdOrUpdatedParticipants.add(participantVO.getPk());
					}
				}
			}
			// Remove the remaining participants for this exp session
			final ExpSessionParticipantVO[] participantVOs = participantService.findExpSessionParticipantByExpSession(
					expSessionPk, false, false, false);
			for (int i = 0; i < participantVOs.length; i++) {
				final ExpSessionParticipantVO participantVO = participantVOs[i];
				final Long pk = participantVO.getPk();
				if (!createdOrUpdatedParticipants.contains(pk)) {
					participantService.removeExpSessionParticipant(pk);
				}
			}
		} catch (final AccessDeniedException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch (final VOValidateException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (final FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (final RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not remove one of the needed beans");
		} catch (final CreateException e) {
			LOG.error("Could not create on of the beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Looked up on each call through the service locator; any caching depends on that locator.
	 */
	private ExpSessionTempParticipantEntityLocalHome getHome() throws NamingException {
		return (ExpSessionTempParticipantEntityLocalHome) ServiceLocator.getInstance().getHome(
				ExpSessionTempParticipantEntityLocalHome.class);
	}

	/**
	 * Check if the current user has rights to add, remove or change an exp. session participant of the given
	 * proposal participant
	 * 
	 * @param proposalParticipantPk
	 *            The pk of the ProposalParticipant to work with
	 * @throws AccessDeniedException
	 *             If the current user does not have rights to work with the given PP
	 */
	private void checkCreateChangeRemoveAccess(final Long proposalParticipantPk) throws AccessDeniedException {
		// Every write method relies on this being called before or after loading the entity; on
		// denial it marks rollback itself, so callers can rethrow the exception as is.
		try {
			final AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance()
					.getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToAddOrModifyExpSessionParticipant(proposalParticipantPk);
		} catch (final AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (final CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			// Failures to obtain the authorization service are reported as access denied, so a
			// caller cannot proceed when the check could not be made.
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Get the value objects for a collection of local entities
	 * 
	 * @param localEntities
	 *            The local entities to get the data from
	 * @return The value objects
	 */
	private ExpSessionTempParticipantVO[] getExpSessionTempParticipantVOs(final Collection localEntities) {
		// Returns null, not an empty array, for a null collection; an empty collection yields a
		// zero-length array.
		if (localEntities == null)
			return null;
		final ArrayList results = new ArrayList(localEntities.size());
		for (final Iterator it = localEntities.iterator(); it.hasNext();) {
			final ExpSessionTempParticipantEntityLocal entity = (ExpSessionTempParticipantEntityLocal) it.next();
			results.add(entity.getData());
		}
		// A correctly sized array is passed to toArray so the result has the value-object element
		// type and can be cast.
		final ExpSessionTempParticipantVO[] tmpResults = new ExpSessionTempParticipantVO[results.size()];
		return (ExpSessionTempParticipantVO[]) results.toArray(tmpResults);
	}

	/**
	 * Set the linked value objects for the vos
	 * 
	 * @param vos
	 *            The vos
	 * @param withProposalParticipant
	 *            Whether to load the proposal participant
	 * @param withExpSession
	 *            Whether to load the experiment session
	 * @throws FinderException
	 *             Can't find all needed beans
	 */
	private void setLinkedVOs(final ExpSessionTempParticipantVO[] vos, final boolean withProposalParticipant,
			final boolean withExpSession) throws FinderException {
		// Null and empty arrays are left as they are, so list finders may pass their result
		// straight through.
		if (vos != null && vos.length > 0) {
			for (int i = 0; i < vos.length; i++) {
				final ExpSessionTempParticipantVO vo = vos[i];
				setLinkedVOs(vo, withProposalParticipant, withExpSession);
			}
		}
	}

	/**
	 * Set the linked value objects for the vo
	 * 
	 * @param vo
	 *            The vo
	 * @param withProposalParticipant
	 *            Whether to load the proposal participant
	 * @param withExpSession
	 *            Whether to load the experiment session
	 * @throws FinderException
	 *             Can't find all needed beans
	 */
	private void setLinkedVOs(final ExpSessionTempParticipantVO vo, final boolean withProposalParticipant,
			final boolean withExpSession) throws FinderException {
		try {
			// Nothing is loaded unless at least one flag is true. Each linked VO is loaded when
			// its own flag is true.
			if (withProposalParticipant || withExpSession) {
				// A null proposal participant pk is skipped, leaving the linked VO unset rather
				// than failing the lookup.
				if (withProposalParticipant && vo.getProposalParticipantPk() != null) {
					final ProposalParticipantServiceLocal propParticipantService = (ProposalParticipantServiceLocal) ServiceLocator
							.getInstance().getService(ProposalParticipantServiceLocalHome.class);
					vo.setProposalParticipantVO(propParticipantService.findProposalParticipantByPk(vo
							.getProposalParticipantPk(), false, false, true, true, true));
				}
				if (withExpSession) {
					final ExpSessionServiceLocal sessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance()
							.getService(ExpSessionServiceLocalHome.class);
					// Unlike the proposal participant branch, the session pk is not checked for
					// null before the lookup.
					vo.setExpSessionVO(sessionService.findSessionByPk(vo.getExpSessionPk(), false, false, false, false,
							true, false, false));
				}
			}
		} catch (final NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (final CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	private ProposalParticipantService getProposalParticipantService() throws NamingException, CreateException,
			RemoteException {
		// Uses the remote home obtained through the locator's MIS properties rather than a local
		// home, which is why callers must handle RemoteException.
		final ProposalParticipantServiceHome home = (ProposalParticipantServiceHome) ServiceLocator.getInstance()
				.getHomeUsingMISProperties(ProposalParticipantServiceHome.class);
		final ProposalParticipantService service = home.create();
		return service;
	}

}
