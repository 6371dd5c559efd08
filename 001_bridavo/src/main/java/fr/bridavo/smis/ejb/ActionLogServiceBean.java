package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ActionLogEntityLocal;
import fr.bridavo.smis.ejb.entities.ActionLogEntityLocalHome;
import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Service EJB for action logs management.
 *
 */
public class ActionLogServiceBean implements SessionBean {


  /*---------------------------------------- CONSTANTES ------------------------------------------*/


  private static final Logger LOG = Logger.getLogger(ActionLogServiceBean.class);


  /*---------------------------------------- PRIVATE ------------------------------------------*/


  private SessionContext context = null;


  /*---------------------------------------- PUBLIC ------------------------------------------*/
  
  
  
  /* -- SessionBean implementation ---------------------- */


  /**
   * Sets session context.
   * @param ctx The session context.
   */
  public void setSessionContext(SessionContext ctx)
    throws EJBException, RemoteException {
      context = ctx;
  }


  /**
   * Implementation of {@link SessionBean#ejbRemove()} callback method.
   * Does nothing.
   */
  public void ejbRemove() throws EJBException, RemoteException {
    /* do nothing here */
  }


  /**
   * Implementation of {@link SessionBean#ejbActivate()} callback method.
   * Does nothing.
   */
  public void ejbActivate() throws EJBException, RemoteException {
    /* do nothing here */
  }


  /**
   * Implementation of {@link SessionBean#ejbPassivate()} callback method.
   * Does nothing.
   */
  public void ejbPassivate() throws EJBException, RemoteException {
    /* do nothing here */
  }


  /**
   * Implementation of {@link SessionBean#ejbCreate()} callback method.
   * Does nothing.
   */
  public void ejbCreate() throws CreateException {
    /* do nothing here */
  }


  /* -- Bean's Methods implementation --------------------- */


  /**
   * Adds new log to database.
   * Returns saved log.
   */
  public ActionLogVO createActionLog(ActionLogVO vo)
    throws CreateException, AccessDeniedException, VOValidateException {

    // No authorization check is made here, although AccessDeniedException is declared.
    MISCheckUtils.assertParam(vo, "vo");
    
    try {
      // Each failure marks rollback-only, so a log row is never committed after an error.
      ActionLogEntityLocal local = getHome().create(vo);
      return local.getData();

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");

    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      context.setRollbackOnly();
      throw e;

    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object", e);
      context.setRollbackOnly();
      throw e;
    }
  }


  /**
   * Gets log associated to given pk. Returns ActionLogVO.
   * @param pk The pk of action log to get.
   * @param withUser Gets user details.
   */
  public ActionLogVO findActionLogByPk(Long pk, boolean withUser)
    throws FinderException {

    MISCheckUtils.assertParam(pk, "pk");

    try {
      ActionLogEntityLocal bean = getHome().findByPrimaryKey(pk);
      ActionLogVO vo = bean.getData();
      // withUser adds one scientist lookup; without it userVO is left unset.
      setLinkedVOs(vo, withUser);
      return vo;

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }


  /**
   * Gets all logs for given ID object type and id pk.
   */
  public ActionLogVO[] findActionLogsByTypeAndVoPk(String type, Long voPk, boolean withUser)
    throws FinderException {

    // type is checked as a string parameter, voPk as an object parameter.
    MISCheckUtils.assertStringParam(type, "type");
    MISCheckUtils.assertParam(voPk, "voPk");

    try {
      // One scientist lookup is made per returned log when withUser is true, so n logs cost n
      // extra calls.
      Collection beans = getHome().findByTypeAndVoPk(type, voPk);
      ActionLogVO[] vos = getActionLogVOs(beans);
      setLinkedVOs(vos, withUser);
      return vos;

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }


  /**
   * Are there logs for given ID object type and id pk.
   */
  public boolean hasLogs(String type, Long voPk)
    throws FinderException {

    MISCheckUtils.assertStringParam(type, "type");
    MISCheckUtils.assertParam(voPk, "voPk");

    try {
      // Existence is answered by the home, so no log entities are loaded or converted.
      return getHome().hasLogs(type, voPk);

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }


  /*---------------------------------------- PRIVATE ------------------------------------------*/


  /**
   * Gets local home of ActionLogEntity bean.
   */
  private ActionLogEntityLocalHome getHome()
    throws NamingException {

    return (ActionLogEntityLocalHome) ServiceLocator.getInstance().getHome(ActionLogEntityLocalHome.class);
  }


  /**
   * Gets ActionLogVOs from local entities.
   * @param localEntities The local entities.
   */
  private ActionLogVO[] getActionLogVOs(Collection localEntities) {
    // A null collection gives null, not an empty array; an empty collection gives a zero-length
    // array.
    if (localEntities == null) {
      return null;
    }
   
    ArrayList results = new ArrayList(localEntities.size());
    Iterator it = localEntities.iterator();
    while (it.hasNext()) {
      results.add(((ActionLogEntityLocal) it.next()).getData());
    }
    ActionLogVO[] tmpResults = new ActionLogVO[results.size()];
    return (ActionLogVO[]) results.toArray(tmpResults);
  }


  /**
   * Sets linked VOs on each of the given logs.
   * @param vos The array of VOs being modified.
   * @param withUser Gets user details.
   */
  private void setLinkedVOs(ActionLogVO[] vos, boolean withUser)
    throws FinderException {

    // A null or empty array is a no-op.
    if ((vos != null) && (vos.length > 0)) {
      for (int i = 0; i < vos.length; i++) {
        setLinkedVOs(vos[i], withUser);
      }
    }
  }


  /**
   * Sets linked VOs on the given log.
   * @param vo The VOs being modified.
   * @param withUser Gets user details.
   */
  private void setLinkedVOs(ActionLogVO vo, boolean withUser)
    throws FinderException {

    // Read path: lookup and creation failures become FinderException and the transaction is not
    // marked for rollback.
    try {
      if (withUser) {
        ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
        // The scientist is found by the log's userPk, with both extra flags false.
        vo.setUserVO(scientistService.findScientistByPk(vo.getUserPk(), false, false));
      }

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");

    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      throw new FinderException("Could not create one of the needed beans");
    }
  }

  
}
