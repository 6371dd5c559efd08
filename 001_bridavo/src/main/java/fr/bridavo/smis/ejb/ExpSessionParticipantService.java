/*
 * Declares the remote business operations for participants of an experiment session: creating them
 * directly or from temporary participants, updating, removing one or all of a session's, and a
 * range of finders. Every method throws RemoteException, so any call may fail at the transport
 * level. Arguments and results travel by value, so edits to a returned ExpSessionParticipantVO
 * reach storage only when it is passed back to an update method.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ParticipantAndScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * The remote interface for the ExpSessionParticipantService EJB.
 *
 * This class extends the standard EJBObject, and defines the business
 * method that can be called on the  ExpSessionParticipantService component.
 * 
 */

public interface ExpSessionParticipantService extends EJBObject {

	public ExpSessionParticipantVO createExpSessionParticipant(ExpSessionParticipantVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	/**
	 * Takes only a primary key, while the update counterpart below takes the whole
	 * ExpSessionTempParticipantVO.
	 */
	public ExpSessionParticipantVO createExpSessionParticipantFromTempParticipant(Long pk, boolean withExpSession) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	
	public ExpSessionParticipantVO updateExpSessionParticipantFromTempParticipant(ExpSessionTempParticipantVO tempParticipantVO, boolean withExpSession) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	public ExpSessionParticipantVO updateExpSessionParticipant(ExpSessionParticipantVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	
	public void removeExpSessionParticipant(Long pk) throws RemoveException, AccessDeniedException, RemoteException;
	/**
	 * Declares the same exceptions as the single removal but works from the session key, not a
	 * participant key.
	 */
	public void removeAllParticipantsForExpSession(Long expSessionPk) throws RemoveException, AccessDeniedException, RemoteException;
	
	public ExpSessionParticipantVO findExpSessionParticipantByPk(Long pk, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	
	/**
	 * Both return an untyped java.util.List, so callers cast each element themselves.
	 */
	public List findTempParticipantPksByExpSession(Long expSessionPk) throws FinderException, RemoteException;
	public List findTempParticipantByExpSession(Long expSessionPk) throws FinderException, RemoteException;
	
	public ExpSessionParticipantVO[] findExpSessionParticipantByExpSession(Long expSessionPk, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	/**
	 * Returns one VO rather than an array, for a single session and scientist pair.
	 */
	public ExpSessionParticipantVO findByExpSessionAndScientist(Long expSessionPk, Long scientistPk, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	
	/**
	 * Filters on a single start date and adds withBankAccount as a fourth flag.
	 */
	public ExpSessionParticipantVO[] findExpSessionParticipantByArrival(Date arrivalDateStart, boolean withExpSession, boolean withScientist, boolean withTravel, boolean withBankAccount) throws FinderException, RemoteException;
	/**
	 * Argument order is scientistPk, dateFrom, dateTo; the BankChecked variant below takes the
	 * dates first, so switching between the two calls needs care.
	 */
	public ExpSessionParticipantVO[] findExpSessionParticipantByPeriodAndScientist(Long scientistPk, Date dateFrom, Date dateTo, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	public ExpSessionParticipantVO[] findExpSessionParticipantByPeriodAndScientistBankChecked(Date dateFrom, Date dateTo, Long scientistPk, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	public ExpSessionParticipantVO[] findExpSessionParticipantOverlap(ExpSessionParticipantVO participantVO, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	/**
	 * Here withBankAccount stands in the third flag position, where the other finders have
	 * withTravel.
	 */
	public ExpSessionParticipantVO[] findExpSessionParticipantByTravel(Long travelPk, boolean withExpSession, boolean withScientist, boolean withBankAccount) throws FinderException, RemoteException;
	public ExpSessionParticipantVO[] findExpSessionParticipantBySafetyBadge(String safetyBadge, boolean withExpSession, boolean withScientist, boolean withTravel) throws FinderException, RemoteException;
	/**
	 * Both card finders take no argument and return ParticipantAndScientistVO arrays rather than
	 * ExpSessionParticipantVO.
	 */
	public ParticipantAndScientistVO[] findAllCcards() throws FinderException, RemoteException;
	public ParticipantAndScientistVO[] findAllCcardsByDate() throws FinderException, RemoteException;

	
	/***
	 * 
	 * Inserts data for a participant into the ILL database.
	 * 
	 * @param userPk
	 *            Participant Pk
	 * 
	 * @return the id resulting from the insert
	 */
	public Long insertIllDb(Long userPk) throws RemoteException;

}
