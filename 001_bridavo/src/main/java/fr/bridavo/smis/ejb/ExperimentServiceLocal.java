package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local business interface of the experiment bean. It has the same methods as ExperimentService
 * without RemoteException.
 */
public interface ExperimentServiceLocal extends EJBLocalObject {

	/**
	 * Access is checked before creation. A VO without a key needs the planning right on its
	 * beamline for its proposal; a VO with a key needs the change right.
	 */
	ExperimentVO createExperiment(ExperimentVO vo) throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * The VO must carry a primary key. A lookup failure or a missing experiment arrives as
	 * CreateException.
	 */
	ExperimentVO updateExperiment(ExperimentVO vo) throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * Sessions are removed before the experiment. Any failure, including a denial, marks the
	 * transaction for rollback.
	 */
	void removeExperiment(Long pk) throws RemoveException, AccessDeniedException;

	/**
	 * Each experiment is removed, and access-checked, one by one. The first failure marks the
	 * transaction for rollback. No experiments means nothing happens.
	 */
	void removeExperimentsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException;

	/**
	 * @param pk the experiment's primary key
	 * @return the sum of the shifts of all the experiment's sessions.
	 * @throws FinderException on internal technical error.
	 */
	Integer getPlannedShiftsForExperiment(Long pk) throws FinderException;

	/**
	 * Same as the eight-flag overload with both extra proposal flags false.
	 */
	ExperimentVO findExperimentByPk(Long pk, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants) throws FinderException;

	/**
	 * The extra flags are third and last, and reach only the proposal lookup, so they matter only
	 * when withProposal is true.
	 */
	ExperimentVO findExperimentByPk(Long pk, boolean withProposal, boolean loadParticipantsOnlyIfScientistsNotObsolete,
			boolean withBeamline, boolean withSessions, boolean withSamples, boolean withParticipants,
			boolean withProposalComments) throws FinderException;

	/**
	 * Returns an array of all experiments
	 * planned for the round defined via month and year.
	 * 
	 * @param roundMonth [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12].
	 * @param roundYear [the round year].
	 * @param beamlinePk the beamline's primary key.
	 * 
	 * @return All experiments
	 * planned for the round defined via month and year.
	 * @throws FinderException on internal technical error.
	 */
	ExperimentVO[] findExperimentsForRoundAndBeamline(Integer roundMonth, Integer roundYear, Long beamlinePk,
			boolean onlyAllocated, boolean withProposal, boolean withBeamline, boolean withSessions, boolean withSamples,
			boolean withParticipants) throws FinderException;

	/**
	 * @param proposalPk the primary key of the requested proposal.
	 * @param runYear [the round year].
	 * @param runMonth [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12].
	 * @param beamlinePk the beamline's primary key.
	 * @param withProposal whether the experiment should be linked to its
	 * {@link fr.bridavo.smis.vos.ProposalVO} or not.
	 * @param withBeamline whether the experiment should be linked to its
	 * {@link fr.bridavo.smis.vos.BeamlineLightVO} or not.
	 * @param withSessions whether the experiment should be linked to its array of
	 * {@link fr.bridavo.smis.vos.ExpSessionVO} or not.
	 * @param withSamples whether the proposal's samples information shall also be fetched or not.
	 * @param withParticipants whether the experiment's sessions' all participants should be fetched or not.
	 * Ignored if session is not fetched.
	 * @return the {@link fr.bridavo.smis.vos.ExperimentVO} found for these parameters.
	 * @throws FinderException if the object could not be found or on internal technical error.
	 */
	ExperimentVO findExperimentForProposal(Long proposalPk, Integer runMonth, Integer runYear, Long beamlinePk,
			boolean withProposal, boolean withBeamline, boolean withSessions, boolean withSamples, boolean withParticipants)
					throws FinderException;

	/**
	 * Finds the proposal by category code and counter, then delegates with its key to the
	 * key-based overload.
	 */
	ExperimentVO findExperimentForProposal(String proposalCategCode, Integer proposalCategNum, Integer runMonth, Integer runYear,
			Long beamlinePk, boolean withProposal, boolean withBeamline, boolean withSessions, boolean withSamples,
			boolean withParticipants) throws FinderException;

	/**
	 * @param proposalPk the primary key of the requested proposal.
	 * @param withProposal whether the experiment should be linked to its
	 * {@link fr.bridavo.smis.vos.ProposalVO} or not.
	 * @param withBeamline whether the experiment should be linked to its
	 * {@link fr.bridavo.smis.vos.BeamlineLightVO} or not.
	 * @param withSessions whether the experiment should be linked to its array of
	 * {@link fr.bridavo.smis.vos.ExpSessionVO} or not.
	 * @param withSamples whether the proposal's samples information shall also be fetched or not.
	 * @param withParticipants whether the experiment's sessions' all participants should be fetched or not.
	 * Ignored if session is not fetched.
	 * @return an array of {@link fr.bridavo.smis.vos.ExperimentVO} for the requested proposal, or an array of length 0
	 * if it did not find any object for this parameter.
	 * @throws FinderException on internal technical error.
	 */
	ExperimentVO[] findExperimentsForProposal(Long proposalPk, boolean withProposal, boolean withBeamline, boolean withSessions,
			boolean withSamples, boolean withParticipants) throws FinderException;

	/**
	 * @param proposalPk the proposal's primary key
	 * @param beamlinePk the beamline's primary key
	 * @param withProposal whether the experiment should be linked to its
	 * {@link fr.bridavo.smis.vos.ProposalVO} or not.
	 * @param withBeamline whether the experiment should be linked to its
	 * {@link fr.bridavo.smis.vos.BeamlineLightVO} or not.
	 * @param withSessions whether the experiment should be linked to its array of
	 * {@link fr.bridavo.smis.vos.ExpSessionVO} or not.
	 * @param withSamples whether the proposal's samples information shall also be fetched or not.
	 * @param withParticipants whether the experiment's sessions' all participants should be fetched or not.
	 * Ignored if session is not fetched.
	 * @return an array of {@link fr.bridavo.smis.vos.ExperimentVO} for the requested proposal and beamline, or an array of length 0
	 * if it did not find any object for this combination.
	 * @throws FinderException on internal technical error.
	 */
	ExperimentVO[] findExperimentsForProposalAndBeamline(Long proposalPk, Long beamlinePk, boolean withProposal,
			boolean withBeamline, boolean withSessions, boolean withSamples, boolean withParticipants) throws FinderException;

}
