package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Participants Service interface.
 *
 */
public interface ExpSessionTempParticipantService extends EJBObject
{
   /**
    * Create a new participant, in temp user
    * 
    * @param expParticipant            the participant VO
    * @return the exp participant created
    **/
   public ExpSessionTempParticipantVO createExpSessionTempParticipant(final ExpSessionTempParticipantVO expParticipant) 
            throws CreateException,
                   AccessDeniedException, 
                   VOValidateException, 
                   RemoteException  ;
   
   /**
    * Create or update a participant
    * 
    * @param expParticipant            the participant VO
    * @return the exp participant created or updated
    **/   
   public ExpSessionTempParticipantVO createOrUpdate(final ExpSessionTempParticipantVO expParticipant) 
            throws CreateException,
                   AccessDeniedException, 
                   VOValidateException, 
                   RemoteException  ;
   
   /**
    * Update an existing participant, in temp user
    * 
    * @param expParticipant            the participant VO
    * @return the exp participant updated
    **/
   public ExpSessionTempParticipantVO updateExpSessionTempParticipant(final ExpSessionTempParticipantVO expParticipant) 
            throws CreateException,
                   AccessDeniedException, 
                   VOValidateException, 
                   RemoteException  ;

   /**
    * Remove an existing participant, in temp user
    * 
    * @param pk                        the participant pk
    **/
   public void removeExpSessionTempParticipant(final Long pk) 
         throws RemoveException,
                AccessDeniedException,
                RemoteException;
   
   /**
    * Remove all participants for an exp session pk, in temp user
    * 
    * @param expSessionPk              the exp session pk
    **/
   public void removeAllTempParticipantsForExpSession(final Long expSessionPk) 
         throws RemoveException,
                AccessDeniedException,
                RemoteException;


   /**
    * Get the participant by pk
    * 
    * @param pk                        the participant pk
    * @param withExpSession            true if we want the attached exp session
    * @param withUser                  true if we want the attached user
    * @return the participant VO
    * @throws FinderException
    **/
   public ExpSessionTempParticipantVO findExpSessionTempParticipantByPk(final Long pk,
                                                                    final boolean withExpSession,
                                                                    final boolean withUser) 
         throws FinderException,
                RemoteException ;
   
   /**
    * Get the participants by exp session pk
    * 
    * @param expSessionPk              the exp session pk
    * @param withExpSession            true if we want the attached exp session
    * @param withUser                  true if we want the attached user
    * @return the participant VOs
    * @throws FinderException
    **/
   public ExpSessionTempParticipantVO[] findExpSessionTempParticipantByExpSession(final Long expSessionPk,
                                                                              final boolean withExpSession,
                                                                              final boolean withUser) 
         throws FinderException,
                RemoteException ;

   /**
    * Get the participants by exp session pks and user
    * 
    * @param expSessionPks             the exp session pks
    * @param userPk                    the user pk
    * @param withExpSession            true if we want the attached exp session
    * @param withUser                  true if we want the attached user
    * @return the participant VOs
    * @throws FinderException
    **/
   public ExpSessionTempParticipantVO[] findExpSessionTempParticipantByExpSessionsAndUser(final Long[] expSessionPks,
                                                                                      final Long userPk, 
                                                                                      final boolean withExpSession,
                                                                                      final boolean withUser) 
         throws FinderException,
                RemoteException ;

   /**
    * Submit a temp exp session form : create the temp participants and the temp
    * exp session environment
    * 
    * @param expSessionVO              the exp session VO
    **/
   public void submitTempParticipantsForAForm(final ExpSessionVO expSessionVO) 
         throws CreateException,
                VOValidateException ,
                AccessDeniedException,
                RemoteException ;
}
