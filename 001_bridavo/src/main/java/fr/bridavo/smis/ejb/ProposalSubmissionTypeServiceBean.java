/*
 * Session bean that serves proposal submission types as value objects copied from
 * ProposalSubmissionTypeEntityLocal, and lets callers with admin rights change them. Each finder
 * gets the entity home through ServiceLocator and copies entity data into VOs. setLinkedVOs then
 * attaches experiment groups from ExpGroupServiceLocal when asked. Each mutating method checks its
 * arguments, then calls checkCreateChangeRemoveAccess, then looks up and writes the entity, in
 * that order. Most failures in these write paths mark the container transaction rollback-only
 * through the shared SessionContext, and naming or finder errors are translated into the exception
 * type the method declares.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalSubmissionTypeEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionTypeEntityLocalHome;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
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

public class ProposalSubmissionTypeServiceBean implements SessionBean {

  private static final Logger LOG = Logger.getLogger(ProposalSubmissionTypeServiceBean.class);
  /**
   * Set by the container in setSessionContext and used only to call setRollbackOnly on failure
   * paths of mutating operations and the authorization check.
   */
  private SessionContext context = null;
  
  public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException { this.context = ctx; }
  /**
   * The lifecycle callbacks have nothing to release or restore, because the only instance state is
   * the context set above.
   */
  public void ejbRemove() throws EJBException, RemoteException { }
  public void ejbActivate() throws EJBException, RemoteException { }
  public void ejbPassivate() throws EJBException, RemoteException { }
  public void ejbCreate() throws CreateException { }

  /**
   * Loads one type by primary key and decorates it according to the flags. A FinderException from
   * findByPrimaryKey, such as for a key with no match, passes through unchanged. A JNDI failure is
   * logged and rethrown as FinderException, and neither case marks rollback.
   */
  public ProposalSubmissionTypeVO findProposalSubmissionTypeByPk(Long pk, 
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories,
      boolean enableAccessList) throws FinderException {
    MISCheckUtils.assertParam(pk, "pk");
    
    try {
      ProposalSubmissionTypeEntityLocal bean = getHome().findByPrimaryKey(pk);
      ProposalSubmissionTypeVO vo = bean.getData();
      setLinkedVOs(vo, withExpGroups, withBeamlines, withExpCategories, enableAccessList);
      return vo;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Same flow as the pk finder but looks the type up by code. It always passes false for
   * enableAccessList, so the access-list option never reaches the expgroup service from this path.
   */
  public ProposalSubmissionTypeVO findProposalSubmissionTypeByCode(String code, 
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories) throws FinderException {    
    MISCheckUtils.assertParam(code, "code");

    try {
      ProposalSubmissionTypeEntityLocal bean = getHome().findByCode(code);
      ProposalSubmissionTypeVO vo = bean.getData();
      setLinkedVOs(vo, withExpGroups, withBeamlines, withExpCategories, false);
      return vo;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    }    
  }

  /**
   * Converts every entity returned by findAll into a VO, then decorates each VO separately. With
   * withExpGroups true this makes one expgroup service call per type, so 5 types cost 5 extra
   * calls.
   */
  public ProposalSubmissionTypeVO[] findAllProposalSubmissionTypes(
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories,
      boolean enableAccessList) throws FinderException {    
    try {
      Collection locals = getHome().findAll();
      ProposalSubmissionTypeVO[] vos = getProposalSubmissionTypeVOs(locals);
      setLinkedVOs(vos, withExpGroups, withBeamlines, withExpCategories, enableAccessList);
      return vos;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    }                                        
  }
  
  /**
   * Same flow restricted to findAllPublic. includeAutoFinalized is passed straight to the entity
   * finder and enableAccessList is fixed to false.
   */
  public ProposalSubmissionTypeVO[] findAllPublicProposalSubmissionTypes(
      boolean includeAutoFinalized,
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories) throws FinderException {
    try {
      Collection locals = getHome().findAllPublic(includeAutoFinalized);
      ProposalSubmissionTypeVO[] vos = getProposalSubmissionTypeVOs(locals);
      setLinkedVOs(vos, withExpGroups, withBeamlines, withExpCategories, false);
      return vos;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    }
  } 
    
  /**
   * Resolves the entity's local home through ServiceLocator on every call. Each caller maps the
   * NamingException raised here to its own declared exception.
   */
  private ProposalSubmissionTypeEntityLocalHome getHome() throws NamingException {
    return (ProposalSubmissionTypeEntityLocalHome) 
      ServiceLocator.getInstance().getHome(ProposalSubmissionTypeEntityLocalHome.class);    
  }
  
  /**
   * Leaves the permission decision to AuthorizationServiceLocal.checkUserRightToChangeAdminData. A
   * real denial and a failure to obtain the authorization service both mark rollback and surface
   * as AccessDeniedException, so callers cannot tell them apart by exception type.
   */
  private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
    try {
      AuthorizationServiceLocal autService = (AuthorizationServiceLocal)  
        ServiceLocator.getInstance().getService (AuthorizationServiceLocalHome.class);        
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
   * Returns null for a null collection and a zero-length array for an empty one. Otherwise it
   * builds one VO per entity in iterator order, so three entities give a three-element array.
   */
  private ProposalSubmissionTypeVO[] getProposalSubmissionTypeVOs(Collection localEntities) {
    if (localEntities == null) {
      return null;
    }
    ArrayList<ProposalSubmissionTypeVO> results = new ArrayList<ProposalSubmissionTypeVO>(localEntities.size());
    for (Iterator it = localEntities.iterator(); it.hasNext();) {
      ProposalSubmissionTypeEntityLocal local = 
        (ProposalSubmissionTypeEntityLocal) it.next();
      results.add(local.getData());
    }
    ProposalSubmissionTypeVO[] tmpResults = 
      new ProposalSubmissionTypeVO[results.size()];
    return results.toArray(tmpResults);    
  }
  
  /**
   * Leaves a null or empty array untouched, so finders can pass the possibly null output of
   * getProposalSubmissionTypeVOs straight in.
   */
  private void setLinkedVOs(ProposalSubmissionTypeVO[] vos, 
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories,
      boolean enableAccessList) throws FinderException {
    if (vos != null && vos.length > 0) {
      for (int i=0; i<vos.length; i++) {
        setLinkedVOs(vos[i], withExpGroups, withBeamlines, withExpCategories,
            enableAccessList);
      }
    }    
  }
  
  /**
   * Only withExpGroups causes any work. withBeamlines and withPublicExpCategories do nothing on
   * their own and are just forwarded to findExpGroupsByPropsbmType, together with the type's pk
   * and false in the second and fifth positions. vo is dereferenced only when withExpGroups is
   * true.
   */
  private void setLinkedVOs(ProposalSubmissionTypeVO vo, 
      boolean withExpGroups, boolean withBeamlines, boolean withPublicExpCategories, 
      boolean enableAccessList) throws FinderException {
    try {
      if (withExpGroups) {
        ExpGroupServiceLocal expgroupService = 
          (ExpGroupServiceLocal) ServiceLocator.getInstance().getService(
              ExpGroupServiceLocalHome.class);
        vo.setExpGroupVOs(expgroupService.findExpGroupsByPropsbmType(
            vo.getPk(), false, withBeamlines, withPublicExpCategories, false,
            enableAccessList));
      }
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);      
      throw new FinderException("Could not look up one of the needed beans");
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);      
      throw new FinderException("Could not create one of the needed beans");    
    }
  }
  
  /**
   * Writes the caller's VO onto the entity found by vo.getPk() and returns a fresh getData() read,
   * so the result reflects what the entity stored rather than the argument object. Lookup and
   * finder failures become CreateException, while a VOValidateException from setData is rethrown
   * as is. All three cases mark the transaction rollback-only.
   */
  public ProposalSubmissionTypeVO updateProposalSubmissionType(ProposalSubmissionTypeVO vo) 
      throws CreateException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
    checkCreateChangeRemoveAccess();
    try {
      ProposalSubmissionTypeEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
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
   * Marks the type obsolete instead of deleting it: the entity is kept and only its flag changes.
   */
  public void obsolete(Long pk) 
      throws RemoveException, AccessDeniedException, VOValidateException {
    changeObsolete(pk, Boolean.TRUE);    
  }
  
  /**
   * Clears the obsolete mark by writing Boolean.FALSE through the same read-modify-write path.
   */
  public void unobsolete(Long pk) 
      throws RemoveException, AccessDeniedException, VOValidateException {
    changeObsolete(pk, Boolean.FALSE);
  }
  
  /**
   * Reads the full value object, changes only the obsolete flag and writes the whole object back.
   * A VOValidateException from setData marks rollback and propagates unchanged.
   */
  private void changeObsolete(Long pk, Boolean obsolete) 
      throws RemoveException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(pk, "pk");
    MISCheckUtils.assertParam(obsolete, "obsolete");
    checkCreateChangeRemoveAccess();
    try {
      ProposalSubmissionTypeEntityLocal bean = getHome().findByPrimaryKey(pk);
      ProposalSubmissionTypeVO vo = bean.getData();
      // All other fields keep the entity's current values, so a caller needs to supply only the
      // pk.
      vo.setObsolete(obsolete);
      bean.setData(vo);
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      // Lookup and finder failures are reported as RemoveException, the type this method declares,
      // even though nothing is deleted.
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans",e);
      context.setRollbackOnly();
      throw new RemoveException("Could not find one of the needed beans");
    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object",e);
      context.setRollbackOnly();
      throw e;
    }
  }
    
  /**
   * Links an expgroup to the type through the entity's addExpGroup. A JNDI failure marks rollback
   * and becomes CreateException, and an unknown proposalTypePk also surfaces as CreateException.
   */
  public void addExpGroupToProposalType(Long proposalTypePk, Long expGroupPk) 
    throws AccessDeniedException, CreateException  {
    MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
    checkCreateChangeRemoveAccess();
    try {
      ProposalSubmissionTypeEntityLocal bean = getHome().findByPrimaryKey(proposalTypePk);
      bean.addExpGroup(expGroupPk);
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans",e);
      throw new CreateException("Could not find one of the needed beans");
    }    
  }
  
  /**
   * Unlinks an expgroup through the entity's removeExpGroup. Lookup failures become
   * CreateException. A RemoveException from the entity is logged and replaced by a new
   * RemoveException with a generic message.
   */
  public void removeExpGroupFromProposalType(Long proposalTypePk, Long expGroupPk)
    throws AccessDeniedException, CreateException, RemoveException {
    MISCheckUtils.assertParam(proposalTypePk, "proposalTypePk");    
    MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
    checkCreateChangeRemoveAccess();
    try {
      ProposalSubmissionTypeEntityLocal bean = getHome().findByPrimaryKey(proposalTypePk);
      bean.removeExpGroup(expGroupPk);
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans",e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans",e);
      throw new CreateException("Could not find one of the needed beans");
    } catch (RemoveException e) {
      LOG.error("Could not find one of the needed beans",e);
      throw new RemoveException("Could not find one of the needed beans");
    }
  }
  
}
