/*
 * Session bean that creates, updates, removes and reads technical feasibility records, exchanging
 * ProposalTechnicalFeasabilityVO with callers and ProposalTechnicalFeasabilityEntityLocal with the
 * container. Write methods check their arguments, then call checkCreateChangeRemoveAccess, then
 * touch the entity. Every catch in those write paths calls setRollbackOnly on the container-set
 * SessionContext before rethrowing. Read methods copy entity data into VOs and, on request, attach
 * the related experiment fetched from ExperimentServiceLocal.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalTechnicalFeasabilityEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalTechnicalFeasabilityEntityLocalHome;
import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ProposalTechnicalFeasabilityServiceBean implements SessionBean {

  private static final Logger LOG = 
    Logger.getLogger(ProposalTechnicalFeasabilityServiceBean.class);
  /**
   * Set by the container and used only to mark the transaction rollback-only on failure paths of
   * writes and the authorization check.
   */
  private SessionContext context = null;
  
  public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException { this.context = ctx; }
  public void ejbRemove() throws EJBException, RemoteException { }
  public void ejbActivate() throws EJBException, RemoteException { }
  public void ejbPassivate() throws EJBException, RemoteException { }
  public void ejbCreate() throws CreateException { }

  /**
   * Creates the entity from the VO through the home's create and returns getData() of the new
   * entity rather than the argument. CreateException and VOValidateException from create mark
   * rollback and propagate unchanged, and only NamingException is translated.
   */
  public ProposalTechnicalFeasabilityVO createProposalTechnicalFeasability(
      ProposalTechnicalFeasabilityVO vo) 
      throws CreateException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    checkCreateChangeRemoveAccess();
    try {
      ProposalTechnicalFeasabilityEntityLocal local = getHome().create(vo);
      return local.getData();        
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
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
   * Uses the same write-then-reread pattern as create, against the entity found by vo.getPk(). An
   * unknown pk surfaces as CreateException after rollback is marked.
   */
  public ProposalTechnicalFeasabilityVO updateProposalTechnicalFeasability(
      ProposalTechnicalFeasabilityVO vo) 
      throws CreateException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
    checkCreateChangeRemoveAccess();
    try {
      ProposalTechnicalFeasabilityEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
      local.setData(vo);
      return local.getData();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (FinderException e) {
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
   * Deletes the entity through local.remove(). Unlike the find methods, an unknown pk here is
   * reported as RemoveException and marks the transaction rollback-only.
   */
  public void removeProposalTechnicalFeasability(Long pk) 
      throws RemoveException, AccessDeniedException {
    MISCheckUtils.assertParam(pk, "pk");
    checkCreateChangeRemoveAccess();
    try {
      ProposalTechnicalFeasabilityEntityLocal local = getHome().findByPrimaryKey(pk);
      local.remove();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans",e);
      context.setRollbackOnly();
      throw new RemoveException("Could not find one of the needed beans");
    } catch (RemoveException e) {
      LOG.error("Could not remove the bean", e);
      context.setRollbackOnly();
      throw e;
    }    
  }    
    
  /**
   * Reads one record and attaches its experiment only when withExperiment is true. A
   * FinderException from findByPrimaryKey passes through untouched and marks no rollback.
   */
  public ProposalTechnicalFeasabilityVO findProposalTechnicalFeasabilityByPk(
      Long pk, boolean withExperiment) throws FinderException {      
    MISCheckUtils.assertParam(pk, "pk");
    try {
      ProposalTechnicalFeasabilityEntityLocal bean = getHome().findByPrimaryKey(pk);
      ProposalTechnicalFeasabilityVO vo = bean.getData();
      setLinkedVOs(vo, withExperiment);
      return vo;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    }
  }
      
  /**
   * Collects the records for experimentPk in the order the entity finder returns them, then
   * decorates each one separately. With withExperiment true, 4 records mean 4 experiment lookups.
   */
  public ProposalTechnicalFeasabilityVO[] findProposalTechnicalFeasabilitysByExperiment(
      Long experimentPk, boolean withExperiment) throws FinderException {  
    try {
      Collection locals = getHome().findByExperimentPk(experimentPk);
      ProposalTechnicalFeasabilityVO[] vos = getProposalTechnicalFeasabilityVOs(locals);
      setLinkedVOs(vos, withExperiment);
      return vos;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    }
  }
  
  /**
   * Resolves the entity's local home through ServiceLocator on every call. Callers translate the
   * NamingException raised here.
   */
  private ProposalTechnicalFeasabilityEntityLocalHome getHome() throws NamingException {
    return (ProposalTechnicalFeasabilityEntityLocalHome) 
      ServiceLocator.getInstance().getHome(ProposalTechnicalFeasabilityEntityLocalHome.class);    
  }
  
  /**
   * Marks rollback and reports AccessDeniedException both when the user lacks the right and when
   * the authorization service cannot be obtained.
   */
  private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
    try {
      AuthorizationServiceLocal autService = (AuthorizationServiceLocal)  
        ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);        
      autService.checkUserRightToChangeAdminData();
    } catch (AccessDeniedException e) {
      LOG.warn("Access denied for user", e);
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
   * A null collection gives null and an empty one gives a zero-length array. Otherwise each entity
   * becomes one VO through getData(), in iterator order.
   */
  private ProposalTechnicalFeasabilityVO[] getProposalTechnicalFeasabilityVOs(
      Collection localEntities) {
    if (localEntities == null) {
      return null;
    }
    ArrayList<ProposalTechnicalFeasabilityVO> results = new ArrayList<ProposalTechnicalFeasabilityVO>(
        localEntities.size());
    for (Iterator it = localEntities.iterator(); it.hasNext();) {
      ProposalTechnicalFeasabilityEntityLocal local = 
        (ProposalTechnicalFeasabilityEntityLocal) it.next();
      results.add(local.getData());
    }
    ProposalTechnicalFeasabilityVO[] tmpResults = 
      new ProposalTechnicalFeasabilityVO[results.size()];
    return results.toArray(tmpResults);    
  }
  
  /**
   * Leaves a null or empty array untouched, so the finder can pass the converter's output straight
   * through.
   */
  private void setLinkedVOs(
      ProposalTechnicalFeasabilityVO[] vos, 
      boolean withExperiment) 
      throws FinderException {
    if (vos != null && vos.length > 0) {
      for (int i=0; i<vos.length; i++) {
        setLinkedVOs(vos[i], withExperiment);
      }
    }    
  }
  
  /**
   * Does nothing unless withExperiment is true. It then hands vo.getExperimentPk() to
   * findExperimentByPk with the fixed flag values below, so every caller gets the experiment with
   * the same set of linked data.
   */
  private void setLinkedVOs(
      ProposalTechnicalFeasabilityVO vo, 
      boolean withExperiment) 
      throws FinderException {
    try {
      if (withExperiment) {
        ExperimentServiceLocal expService = (ExperimentServiceLocal)
          ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class);
        vo.setExperimentVO(expService.findExperimentByPk(vo.getExperimentPk(), 
            true,
            false,
            true,
            false,
            false,
            false,
            false));
      }      
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);      
      throw new FinderException("Could not create one of the needed beans");
    }
  }
  
}
