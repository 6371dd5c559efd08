/*
 * In-process interface to the same beamline operations as BeamlineService. All 27 methods match it
 * in name, parameters and return type, differing only in omitting RemoteException. Callers obtain
 * it from BeamlineServiceLocalHome.create(). A signature change in one interface needs the same
 * change in the other for the two to stay interchangeable.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface BeamlineServiceLocal extends EJBLocalObject {
	/**
	 * createBeamline and updateBeamline share one signature, so the method name alone picks the
	 * operation.
	 */
	BeamlineVO createBeamline(BeamlineVO beamlineVO) throws CreateException, AccessDeniedException, VOValidateException;

	BeamlineVO updateBeamline(BeamlineVO beamlineVO) throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * Removal declares no VOValidateException, while obsolete and unobsolete do.
	 */
	void removeBeamline(Long beamlinePk) throws RemoveException, AccessDeniedException;

	/**
	 * The five flags follow the key in fixed order. In findByPk(pk, true, false, false, false,
	 * false) only withResponsible is true, and shifting any value by one position still compiles.
	 */
	BeamlineVO findByPk(Long beamlinePk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns)
			throws FinderException;

	BeamlineVO findByName(String name, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns)
			throws FinderException;

	BeamlineVO findFirst(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns)
			throws FinderException;

	/**
	 * This finder and the next three add withReviewCommittee as a seventh flag.
	 */
	BeamlineVO[] findByResponsible(Long responsiblePk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns, boolean withReviewCommittee) throws FinderException;

	BeamlineVO[] findByResponsibleAndScheduler(Long responsiblePk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns, boolean withReviewCommittee) throws FinderException;

	/**
	 * Takes no responsiblePk argument, unlike the three finders around it.
	 */
	BeamlineVO[] findByResponsibleAndGroupHead(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns, boolean withReviewCommittee) throws FinderException;

	BeamlineVO[] findByResponsibleSchedulerAndStaff(Long responsiblePk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns, boolean withReviewCommittee) throws FinderException;

	BeamlineVO[] findByListPrefix(Long listPk, String userPrefix, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns) throws FinderException;

	/**
	 * Drops listPk compared with findByListPrefix; only the prefix and flags are passed.
	 */
	BeamlineVO[] findByListPrefixAndCurrentUser(String userPrefix, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException;

	BeamlineVO[] findByExpGroup(Long experimentGroupPk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns) throws FinderException;

	BeamlineVO[] findByExpGroupOrderByName(Long experimentGroupPk, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead, boolean withValidRuns) throws FinderException;

	/**
	 * The eighth boolean is withNullBeamlines here but withReviewCommittee in findAllWithRC, which
	 * otherwise has the same leading seven flags.
	 */
	BeamlineVO[] findAll(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns, boolean orderByName,
			boolean withObsolete, boolean withNullBeamlines) throws FinderException;

	BeamlineVO[] findByPks(Long[] beamlinePks, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns)
			throws FinderException;

	BeamlineVO[] findByValidRun(Long validRunPk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns) throws FinderException;

	/**
	 * Two key arrays and four flags, with no withValidRuns flag, unlike findByPks.
	 */
	BeamlineVO[] findByPksWithSelectedValidRuns(Long[] beamlinePks, Long[] validRunPks, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead) throws FinderException;

	/**
	 * No key argument; the seven flags end with withObsolete and withReviewCommittee.
	 */
	BeamlineVO[] findByCurrentUser(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns,
			boolean withObsolete, boolean withReviewCommittee) throws FinderException;

	BeamlineVO[] findAllLikeName(String beamlineName, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead,
			boolean withValidRuns, boolean withReviewCommittee) throws FinderException;

	/**
	 * Both take only the key and declare RemoveException and VOValidateException as well as
	 * AccessDeniedException.
	 */
	void obsolete(Long beamlinePk) throws RemoveException, AccessDeniedException, VOValidateException;

	void unobsolete(Long beamlinePk) throws RemoveException, AccessDeniedException, VOValidateException;

	/**
	 * Years arrive as boxed Integer values, and like the review-committee finders this one takes
	 * only four flags.
	 */
	BeamlineVO[] findMissingAvailableShifts(Integer year1, Integer year2, boolean withResponsible, boolean withScheduler, boolean withStaff,
			boolean withGroupHead) throws FinderException;

	BeamlineVO[] findByReviewCommittee(Long rcPk, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead)
			throws FinderException;

	BeamlineVO[] findByReviewCommitteeCode(String rcCode, boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead)
			throws FinderException;

	/**
	 * No key argument, only the four flags.
	 */
	BeamlineVO[] findByReviewCommitteeMember(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead)
			throws FinderException;

	BeamlineVO[] findAllWithRC(boolean withResponsible, boolean withScheduler, boolean withStaff, boolean withGroupHead, boolean withValidRuns,
			boolean orderByName, boolean withObsolete, boolean withReviewCommittee) throws FinderException;
}
