package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view of the temp participant service. Create, update and remove check the current user's
 * right on the proposal participant pk. A denial throws AccessDeniedException and marks the
 * transaction for rollback. Remove checks against the stored pk, while create and update check
 * against the pk in the given VO. createOrUpdate treats a pk of 0 like null, so such a VO is
 * created, not updated. The finders never mark rollback. removeAllTempParticipantsForExpSession
 * returns quietly if its finder fails. submitTempParticipantsForAForm drops temp participants
 * whose training check fails or whose certificate is not validated. It then removes every other
 * session participant of the exp session not touched in that call.
 */
public interface ExpSessionTempParticipantServiceLocal extends EJBLocalObject {

	/**
	 * Create a new ExpSessionTempParticipant
	 * 
	 * @param vo
	 *            The ExpSessionTempParticipant to create
	 * @return The created ExpSessionTempParticipant
	 * @throws CreateException
	 *             Not possible to create the object
	 */
	ExpSessionTempParticipantVO createExpSessionTempParticipant(ExpSessionTempParticipantVO vo) throws CreateException,
			AccessDeniedException, VOValidateException;

	/**
	 * This method takes the participantVO and do the following:
	 * <ul>
	 * <li>If the ExpSessionTempParticipantVO has a pk call
	 * {@link ExpSessionTempParticipantService#updateExpSessionTempParticipant(ExpSessionTempParticipantVO)}
	 * <li>Else if there is a proposal participant pk call
	 * {@link ProposalParticipantService#updateProposalParticipant(ProposalParticipantVO)} followed by
	 * {@link ExpSessionTempParticipantService#createExpSessionTempParticipant(ExpSessionTempParticipantVO)}
	 * <li>Else follow {@link ProposalParticipantService#createProposalParticipant(ProposalParticipantVO)} by
	 * {@link ExpSessionTempParticipantService#createExpSessionTempParticipant(ExpSessionTempParticipantVO)}
	 * </ul>
	 * 
	 * @param participantVO
	 * @return
	 * @throws CreateException
	 * @throws AccessDeniedException
	 * @throws VOValidateException
	 */
	public ExpSessionTempParticipantVO createOrUpdate(final ExpSessionTempParticipantVO participantVO)
			throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * Update the given ExpSessionTempParticipant
	 * 
	 * @param vo
	 *            The ExpSessionTempParticipant to update
	 * @return The updated ExpSessionTempParticipant
	 * @throws CreateException
	 *             Not possible to update the object
	 */
	ExpSessionTempParticipantVO updateExpSessionTempParticipant(ExpSessionTempParticipantVO vo) throws CreateException,
			AccessDeniedException, VOValidateException;

	/**
	 * Remove the ExpSessionTempParticipant with given primary key
	 * 
	 * @param pk
	 *            The primary key of the object to remove
	 * @throws RemoveException
	 *             If object can't be removed
	 * @throws AccessDeniedException
	 */
	void removeExpSessionTempParticipant(Long pk) throws RemoveException, AccessDeniedException;

	/**
	 * Remove all ExpSessionTempParticipant for the given ExpSession
	 * 
	 * @param expSessionPk
	 *            The primary key of the ExpSession
	 * @throws RemoveException
	 * @throws AccessDeniedException
	 */
	void removeAllTempParticipantsForExpSession(Long expSessionPk) throws RemoveException, AccessDeniedException;

	/**
	 * Find the ExpSessionTempParticipant with the given pk
	 * 
	 * @param pk
	 *            The pk to find for
	 * @param withProposalParticipant
	 *            If the proposal participant VO should be loaded
	 * @param withExpSession
	 *            If the exp session VO should be loaded
	 */
	ExpSessionTempParticipantVO findExpSessionTempParticipantByPk(Long pk, boolean withProposalParticipant,
			boolean withExpSession) throws FinderException;

	/**
	 * Find the ExpSessionTempParticipants with the given ExpSession pk
	 * 
	 * @param expSessionPk
	 *            The ExpSession pk to find for
	 * @param withProposalParticipant
	 *            If the proposal participant VOs should be loaded
	 * @param withExpSession
	 *            If the exp session VOs should be loaded
	 * @return The ExpSessionTempParticipants we found
	 */
	ExpSessionTempParticipantVO[] findExpSessionTempParticipantByExpSession(Long expSessionPk,
			boolean withProposalParticipant, boolean withExpSession) throws FinderException;

	/**
	 * Find the ExpSessionTempParticipants with the given ExpSessions, filtering for a given user
	 * 
	 * @param expSessionPks
	 *            The ExpSessions pk to find for
	 * @param userPk
	 *            The user pk to find for
	 * @param withProposalParticipant
	 *            If the proposal participant VOs should be loaded
	 * @param withExpSession
	 *            If the exp session VOs should be loaded
	 * @return The ExpSessionTempParticipants we found
	 */
	ExpSessionTempParticipantVO[] findExpSessionTempParticipantByExpSessionsAndUser(Long[] expSessionPks,
			Long userPk, boolean withProposalParticipant, boolean withExpSession) throws FinderException;

	/**
	 * This method goes over each of the {@link ExpSessionTempParticipantVO} of the given exp session and creates or
	 * updates a corresponding {@link ExpSessionParticipantVO}. At the end, all the rest of the
	 * <code>ExpSessionParticipantVO</code> of the exp session are removed.
	 * 
	 * @param expSessionVO
	 * @throws CreateException
	 * @throws VOValidateException
	 * @throws AccessDeniedException
	 */
	void submitTempParticipantsForAForm(final ExpSessionVO expSessionVO) throws CreateException, VOValidateException,
			AccessDeniedException;

}
