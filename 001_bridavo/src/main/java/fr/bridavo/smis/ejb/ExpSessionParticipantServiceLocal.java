/*
 * Declares the in-JVM business view of the session bean that holds experiment session
 * participants. It creates participants from a value object or from a temporary participant,
 * updates and removes them, and finds them by key, session, scientist, dates, travel, badge or
 * overlap. Callers get it from ExpSessionParticipantServiceLocalHome.create(), so calls stay
 * local: no RemoteException is declared, and arguments and results pass by reference. Most finders
 * end with the same run of boolean flags, so the flag order must match each declaration exactly.
 */
package fr.bridavo.smis.ejb;

import java.util.List;

import javax.ejb.EJBLocalObject;

public interface ExpSessionParticipantServiceLocal extends EJBLocalObject {
	/**
	 * The returned VO is the record to keep after creation. Failures come back as CreateException,
	 * AccessDeniedException or VOValidateException.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO createExpSessionParticipant(fr.bridavo.smis.vos.ExpSessionParticipantVO expSessionParticpantLvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Takes only the temporary participant's key and an accessRight flag. The update method below
	 * takes the temporary participant VO itself and an isCountryRequired flag.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO createExpSessionParticipantFromTempParticipant(java.lang.Long expSessionTempparticipantPK,boolean accessRight) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO updateExpSessionParticipantFromTempParticipant(fr.bridavo.smis.vos.ExpSessionTempParticipantVO participantTempLocalVo,boolean isCountryRequired) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO updateExpSessionParticipant(fr.bridavo.smis.vos.ExpSessionParticipantVO expSessionParticipantLvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	/**
	 * One method removes by a single participant key and the next by a session key; both declare
	 * RemoveException and AccessDeniedException.
	 */
	public abstract void removeExpSessionParticipant(java.lang.Long expSessionParticipantPK) throws javax.ejb.RemoveException,AccessDeniedException;
	public abstract void removeAllParticipantsForExpSession(java.lang.Long expSessionPK) throws javax.ejb.RemoveException,AccessDeniedException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO findExpSessionParticipantByPk(java.lang.Long expSessionParticipantPK,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalInfo) throws javax.ejb.FinderException;
	/**
	 * This finder and the next return raw Lists, so callers cast the elements themselves; the
	 * declaration does not fix the element type.
	 */
	public abstract List findTempParticipantPksByExpSession(java.lang.Long expSessionPK) throws javax.ejb.FinderException;
	public abstract List findTempParticipantByExpSession(java.lang.Long expSessionPK) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantByExpSession(java.lang.Long expSessionPK,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalInfo) throws javax.ejb.FinderException;
	/**
	 * Returns a single VO for a session and scientist pair, not an array, and its last flag is
	 * LVOonly where other finders have hasSessionProposalInfo.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO findByExpSessionAndScientist(java.lang.Long expSessionPK,java.lang.Long scientistPK,boolean hasAllInfo,boolean hasProposalInfo,boolean LVOonly) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantByArrival(java.util.Date sessionStartDate,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalinfo,boolean LVOonly) throws javax.ejb.FinderException;
	/**
	 * This finder and the BankChecked one after it take the scientist key and the two dates in
	 * opposite orders. A Long swapped with a Date is rejected by the compiler, but two swapped
	 * dates compile silently.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantByPeriodAndScientist(java.lang.Long scientistPK,java.util.Date sessionStartDate1,java.util.Date sessionStartDate2,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantByPeriodAndScientistBankChecked(java.util.Date sessionStartDate1,java.util.Date sessionStartDate2,java.lang.Long scientistPK,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantOverlap(fr.bridavo.smis.vos.ExpSessionParticipantVO expSessionParticpantLvo,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalinfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantByTravel(java.lang.Long expSessionTravelPK,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionParticipantVO[] findExpSessionParticipantBySafetyBadge(java.lang.String badgeNumber,boolean hasAllInfo,boolean hasProposalInfo,boolean hasSessionProposalInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ParticipantAndScientistVO[] findAllCcards() throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ParticipantAndScientistVO[] findAllCcardsByDate() throws javax.ejb.FinderException;
	/**
	 * insertIllDb is the only method here with no checked exceptions, so any failure reaches the
	 * caller unchecked, as an EJBException or runtime exception.
	 */
	public abstract Long insertIllDb (Long id);
}
