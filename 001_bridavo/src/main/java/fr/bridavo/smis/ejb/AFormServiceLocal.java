/*
 * Local, in-process view of the A-Form service bean, obtained through
 * AFormServiceLocalHome.create(). It declares the same fourteen operations as the remote
 * AFormService but without RemoteException. Callers typically read with the finders, persist
 * unvalidated input with save, then run checkAllRules or the single is* checks before submit.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.SampleSheetVO;

import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for service EJB for "A Form" screen.
 *
 */
public interface AFormServiceLocal extends EJBLocalObject {


  /*---------------------------------------- PUBLIC ------------------------------------------*/


  public ExpSessionTempParticipantVO[] findAFormUsers(Long sessionPk) throws Exception;

  /**
   * The first two Long parameters are in a different order from the remote AFormService (there the
   * session pk comes before the user pk). Both are Long, so a swapped call still compiles.
   */
  public ExpSessionVO[] findAFormOtherSessions(Long userPk, Long sessionPk, Integer forLCA) throws Exception;

  /**
   * Overload distinguished from the three-argument findAForms by its Integer and Date parameters,
   * so each argument's position decides which search runs.
   */
  public ExpSessionVO[] findAForms(Long scientistPk, Integer status, Date startsFrom, Date startsTo, Date endsFrom, Date endsTo, Long instrumentPk, Long beamlinePk) throws Exception;

  public ExpSessionVO[] findAForms(Long scientistPk, boolean forEquipment, boolean forAll) throws Exception;

  public ExpSessionVO[] findLCAForms(Long scientistPk) throws Exception;

  public ExpSessionVO[] findBLRAForms(Long sessionPk, Long scientistPk, Long beamlinePk) throws Exception;

  /**
   * deletedParticipants is passed apart from participants so the bean can tell removed rows from
   * kept ones within one save.
   */
  public void save(ExpSessionVO session, ExpSessionTempParticipantVO[] participants, ExpSessionTempParticipantVO[] deletedParticipants, ExpSessionEnvironmentVO env, SampleSheetVO[] samples) throws Exception;

  public void submit(ExpSessionVO session) throws Exception;

  /**
   * Takes the same kind of data as save plus the environment, and checks it against the A-Form
   * rules without writing to the database.
   */
  public void checkAllRules(ExpSessionVO session, ExpSessionTempParticipantVO[] participants, SampleSheetVO[] samples, ExpSessionEnvironmentVO enviro) throws Exception;

  public boolean isUsersDefined(ExpSessionVO session, ExpSessionTempParticipantVO[] participants) throws Exception;

  public boolean isAllUsersHaveDates(ExpSessionVO session, ExpSessionTempParticipantVO[] participants) throws Exception;

  public boolean isSamplesValid(ExpSessionVO session) throws Exception;
  
  /**
   * Needs the participants array as well as the session, because the count of reimbursed users
   * comes from the participants.
   */
  public boolean isMaxUserReimbursedValid(ExpSessionVO session, ExpSessionTempParticipantVO[] participants) throws Exception;

  public boolean isEnvironmentOk(ExpSessionVO session, ExpSessionEnvironmentVO enviro) throws Exception;


}
