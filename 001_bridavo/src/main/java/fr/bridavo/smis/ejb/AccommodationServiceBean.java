package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.AccommodationEntityLocal;
import fr.bridavo.smis.ejb.entities.AccommodationEntityLocalHome;
import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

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
 * Service EJB for accommodation management.
 *
 */
public class AccommodationServiceBean implements SessionBean {


  /*---------------------------------------- CONSTANTES ------------------------------------------*/


  private static final Logger LOG = Logger.getLogger(AccommodationServiceBean.class);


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
      // Kept so that failure paths can call setRollbackOnly on the current transaction.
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
   * Creates and saves new AccommodationEntity.
   * @param vo The value object used to set state of entity being created.
   */
  public AccommodationVO createNewAccommodation(AccommodationVO vo)
    throws CreateException, VOValidateException, AccessDeniedException {

    // The argument check runs before the authorization check.
    MISCheckUtils.assertParam(vo,"vo");

    // checks authorization
    checkAccommodationAccess();
        
    // Every failure below marks the transaction rollback-only before throwing, so a partly created
    // entity is not committed.
    try {
      AccommodationEntityLocal accommodation = getHome().create(vo);
      return accommodation.getData();

    } catch (NamingException e) {
      // The NamingException is turned into a CreateException to fit the declared exceptions; it is
      // only logged, not set as the cause.
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");

    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans",e);
      context.setRollbackOnly();
      throw e;

    } catch (VOValidateException e) {
      LOG.error("Could not validate value object",e);
      context.setRollbackOnly();
      throw e;
    }
  }


  /**
   * Updates and saves AccommodationEntity.
   * @param vo The value object used to set state of entity being updated.
   */
  public void updateAccommodation(AccommodationVO vo)
    throws CreateException, AccessDeniedException, VOValidateException {

    // checks authorization
    checkAccommodationAccess();

    // vo must be non-null: getPk() is called with no earlier argument check.
    try {
      AccommodationEntityLocal accommodation = getHome().findByPrimaryKey(vo.getPk());
      accommodation.setData(vo);

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");

    } catch (FinderException e) {
      // A missing entity is reported as CreateException, because this method declares no
      // FinderException.
      LOG.error("Could not find one of the needed beans",e);
      context.setRollbackOnly();
      throw new CreateException("Could not find one of the needed beans");

    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object",e);
      context.setRollbackOnly();
      throw e;
    }
  }


  /**
   * Gets one AccommodationEntity. Returns AccommodationVO.
   * @param accomPk The Accommodation pk.
   */
  public AccommodationVO findAccommodationByPk(Long accomPk)
    throws FinderException {

    MISCheckUtils.assertParam(accomPk, "pk");

    // Read path: no authorization check and no rollback marking.
    try {
      AccommodationEntityLocal bean = getHome().findByPrimaryKey(accomPk);
      AccommodationVO accommodationVO = bean.getData();

      return accommodationVO;

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }


  /**
   * Finds all AccommodationEntities except GuestHouse accommodations.
   * Returns AccommodationVO[]
   */
  public AccommodationVO[] findAllExceptGH() throws FinderException {
    try {
      // The guest house exclusion is done by the entity home's finder, not here.
      AccommodationVO[] result = getAccommodationVOs(getHome().findAllExceptGH());
      return result;

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }


  /*---------------------------------------- PRIVATE ------------------------------------------*/


  /**
   * Checks if user has the right to change RT data.
   */
  private void checkAccommodationAccess()
    throws AccessDeniedException {

    // Denial, bean creation failure and lookup failure all reach the caller as
    // AccessDeniedException with rollback marked; only the log tells them apart.
    try {
      AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
      autService.checkUserRightToChangeRTData();

    } catch (AccessDeniedException e) {
      LOG.warn("Access denied for user",e);
      context.setRollbackOnly();
      throw e;

    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans",e);
      context.setRollbackOnly();
      throw new AccessDeniedException("Could not create one of the needed beans");

    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new AccessDeniedException("Could not look up one of the needed beans");
    }
  }


  /**
   * Gets Local home of AccommodationEntity bean.
   */
  private AccommodationEntityLocalHome getHome()
    throws NamingException {

    // The home is fetched from ServiceLocator on every call rather than held in a field.
    return (AccommodationEntityLocalHome) ServiceLocator.getInstance().getHome(AccommodationEntityLocalHome.class);
  }


  /**
   * Gets AccommodationVOs from local entities.
   * @param accommodations the local entities
   */
  private AccommodationVO[] getAccommodationVOs(Collection accommodations) 
    throws FinderException {
    
    ArrayList results = new ArrayList();
    AccommodationVO[] resultVOs;

    // An empty collection gives a zero-length array, never null; a null collection is not
    // accepted.
    if (accommodations.size() > 0) {
      Iterator it = accommodations.iterator();
      while (it.hasNext()) {
        results.add(((AccommodationEntityLocal)it.next()).getData());
      }
    }

    // The guard skips building the string of every VO when debug logging is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("getAccommodationVOs: added following accommodationVOs=" + MISBeanUtils.beansToString(results));
    }

    // The typed array has exactly the list's size, so toArray fills and returns that same array.
    AccommodationVO[] tmpResults = new AccommodationVO[results.size()];
    resultVOs = (AccommodationVO[]) results.toArray(tmpResults);

    return resultVOs;
  }


  
  
}
