package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.SampleSheetVO;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBObject;

/**
 * Remote interface for service EJB for "AForm" screen.
 *
 */
 
public interface AFormService extends EJBObject {
  
  
  
  /*---------------------------------------- PUBLIC ------------------------------------------*/
  

  /**
   * Gets all participants associated to a given session.
   */
  public ExpSessionTempParticipantVO[] findAFormUsers(Long sessionPk) throws Exception, RemoteException;
  
  
  /**
   * Gets all A form then LCA or LCA not BLRA form (depending of given status) of current user on other sessions.
   */
  public ExpSessionVO[] findAFormOtherSessions(
    Long aFormSessionPk,
    Long userPk,
    Integer forLCA) throws Exception, RemoteException;
  
  
  /**
   * Gets all A forms matching given params.
   */
  public ExpSessionVO[] findAForms(
    Long scientistPk,
    Integer status,
    Date startsFrom,
    Date startsTo,
    Date endsFrom,
    Date endsTo,
    Long instrumentPk,
    Long beamlinePk) throws Exception, RemoteException;

  
  /**
   * Gets A forms for given scientist.
   */
  public ExpSessionVO[] findAForms(Long scientistPk, boolean forEquipment, boolean forAll) throws Exception, RemoteException;
  
  
  /**
   * Gets all A forms involving the given user with no LCA form (and not obsolete), or only A forms with LCA if user isn't LCA of site.
   * Only expSession and start/end date are meaningful
   */
  public ExpSessionVO[] findLCAForms(Long scientistPk) throws Exception, RemoteException;
  
  
  /**
   * Finds all A-Forms where user is BLRA and his BLRA approve is pending,
   * or (if scientistPk and beamlinePk are null) all pending BLRA approves 
   */
  public ExpSessionVO[] findBLRAForms(Long sessionPk, Long scientistPk, Long beamlinePk) throws Exception, RemoteException;
  
  
  /**
   * Saves given session. Session data, participants, envs and samples have been entered by user but not validated.
   */
  public void save(
    ExpSessionVO session,
    ExpSessionTempParticipantVO[] participants,
    ExpSessionTempParticipantVO[] deletedParticipants,
    ExpSessionEnvironmentVO env,
    SampleSheetVO[] samples) throws Exception, RemoteException;
  
  
  /**
   * Submits given session.
   */
  public void submit(ExpSessionVO session) throws Exception, RemoteException;
  

  /**
   * Checks saved data against A-Form rules. No modif in DB.
   */
  public void checkAllRules(
    ExpSessionVO session,
    ExpSessionTempParticipantVO[] participants,
    SampleSheetVO[] samples,
    ExpSessionEnvironmentVO enviro) throws Exception, RemoteException;
  
  
  /**
   * Is all scientists are defined ?
   */
  public boolean isUsersDefined(ExpSessionVO session, ExpSessionTempParticipantVO[] participants) throws Exception, RemoteException;
  
  
  /**
   * Do all scientists have start and end dates
   */
  public boolean isAllUsersHaveDates(ExpSessionVO session, ExpSessionTempParticipantVO[] participants) throws Exception, RemoteException;
  
  
  /**
   * Is all samples defined
   */
  public boolean isSamplesValid(ExpSessionVO session) throws Exception, RemoteException;
  
  
  /**
   * Is total users to be reimbursed is less than max allowed on instrument.
   */
  public boolean isMaxUserReimbursedValid(ExpSessionVO session, ExpSessionTempParticipantVO[] participants) throws Exception, RemoteException;
  
  
  /**
   * Is environments declared correctly.
   */
  public boolean isEnvironmentOk(ExpSessionVO session, ExpSessionEnvironmentVO enviro) throws Exception, RemoteException;
  
  
}
