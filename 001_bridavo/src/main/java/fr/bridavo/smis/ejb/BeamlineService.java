/*
 * Remote interface through which clients in other tiers create, change, retire and query
 * beamlines, each call returning BeamlineVO data. Clients obtain it from
 * BeamlineServiceHome.create() after a JNDI lookup. Writes declare AccessDeniedException and
 * VOValidateException alongside the EJB exception types, and finders declare FinderException. Most
 * finders share one run of positional boolean flags: withResponsible, withScheduler, withStaff,
 * withGroupHead and withValidRuns, with some adding withReviewCommittee.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface BeamlineService extends EJBObject {
	/************************************************************************************************/
	/* Entities methods */
	/************************************************************************************************/

	abstract public BeamlineVO createBeamline(BeamlineVO beamlineVO) throws CreateException, AccessDeniedException, VOValidateException,
			RemoteException;

	abstract public BeamlineVO updateBeamline(BeamlineVO beamlineVO) throws CreateException, AccessDeniedException, VOValidateException,
			RemoteException;

	/**
	 * Declares RemoveException and AccessDeniedException but not VOValidateException, unlike
	 * obsolete and unobsolete below.
	 */
	abstract public void removeBeamline(Long beamlinePk) throws RemoveException, AccessDeniedException, RemoteException;

	/************************************************************************************************/
	/* Attributes methods */
	/************************************************************************************************/

	abstract public BeamlineVO findByPk(Long beamlinePk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns) throws FinderException, RemoteException;

	abstract public BeamlineVO findByName(String name, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns) throws FinderException, RemoteException;

	/**
	 * Takes no key at all, only the five flags.
	 */
	abstract public BeamlineVO findFirst(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns)
			throws FinderException, RemoteException;

	/**
	 * A seventh flag, withReviewCommittee, follows the usual five here and in the three finders
	 * after it.
	 */
	abstract public BeamlineVO[] findByResponsible(Long responsiblePk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns, boolean withReviewCommittee) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByResponsibleAndScheduler(Long responsiblePk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns, boolean withReviewCommittee) throws FinderException, RemoteException;

	/**
	 * Unlike its neighbours, this finder takes no responsiblePk, only the six flags.
	 */
	abstract public BeamlineVO[] findByResponsibleAndGroupHead(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns, boolean withReviewCommittee) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByResponsibleSchedulerAndStaff(Long responsiblePk, boolean withResponsible, boolean withScheduler,
			boolean withStaff, boolean withGroupHead, boolean withValidRuns, boolean withReviewCommittee) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByListPrefix(Long listPk, String userPrefix, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException, RemoteException;

	/**
	 * Same as findByListPrefix minus the listPk argument; only the prefix and five flags are
	 * passed.
	 */
	abstract public BeamlineVO[] findByListPrefixAndCurrentUser(String userPrefix, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByExpGroup(Long experimentGroupPk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByExpGroupOrderByName(Long experimentGroupPk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException, RemoteException;

	/**
	 * Eight booleans in a row: the usual five, then orderByName, withObsolete and
	 * withNullBeamlines. findAllWithRC swaps the last for withReviewCommittee, so a call copied
	 * between the two compiles but sends its eighth value to a different flag.
	 */
	abstract public BeamlineVO[] findAll(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns,
			boolean orderByName, boolean withObsolete, boolean withNullBeamlines) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByPks(Long[] beamlinePks, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByValidRun(Long validRunPk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException, RemoteException;

	/**
	 * Takes a beamline key array and a valid-run key array but, unlike findByPks, no withValidRuns
	 * flag, so only four flags follow.
	 */
	abstract public BeamlineVO[] findByPksWithSelectedValidRuns(Long[] beamlinePks, Long[] validRunPks, boolean withResponsible, boolean withScheduler,
			boolean withStaff, boolean withGroupHead) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByCurrentUser(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns, boolean withObsolete, boolean withReviewCommittee) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findAllLikeName(String beamlineName, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns, boolean withReviewCommittee) throws FinderException, RemoteException;

	/**
	 * obsolete and unobsolete take only the key, and callers must handle VOValidateException here
	 * as well as on create and update.
	 */
	abstract public void obsolete(Long beamlinePk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;

	abstract public void unobsolete(Long beamlinePk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;

	/**
	 * The two years are boxed Integer values. As in the review-committee finders below, only four
	 * flags follow, with no withValidRuns.
	 */
	abstract public BeamlineVO[] findMissingAvailableShifts(Integer year1, Integer year2, boolean withResponsible, boolean withScheduler,
			boolean withStaff, boolean withGroupHead) throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByReviewCommittee(Long rcPk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead)
			throws FinderException, RemoteException;

	abstract public BeamlineVO[] findByReviewCommitteeCode(String rcCode, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead) throws FinderException, RemoteException;

	/**
	 * No key argument: only the four flags are passed.
	 */
	abstract public BeamlineVO[] findByReviewCommitteeMember(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead)
			throws FinderException, RemoteException;

	abstract public BeamlineVO[] findAllWithRC(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns, boolean orderByName, boolean withObsolete, boolean withReviewCommittee) throws FinderException, RemoteException;
}
