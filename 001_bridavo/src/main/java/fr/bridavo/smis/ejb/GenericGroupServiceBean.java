package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.GenericGroupEntityLocal;
import fr.bridavo.smis.ejb.entities.GenericGroupEntityLocalHome;
import fr.bridavo.smis.vos.GenericGroupVO;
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

/**
 * Implementation of the SessionBean GenericGroupService.
 *
 * @see GenericGroupService
 */
public class GenericGroupServiceBean implements SessionBean {

  // the logger
  private static final Logger LOG = Logger.getLogger(GenericGroupServiceBean.class);
  // The EJB SessionContext
  private SessionContext context = null;

  /**
   * Sets the session context.
   *
   * @param ctx The EJB SessionContext.
   * @throws RemoteException if an unexpected exception has occured
   * @throws EJBException is an unexpected exception has occured.
   */
  public void setSessionContext(SessionContext ctx)
    throws EJBException, RemoteException {
    context = ctx;
  }

  /**
   * This bean doesn't need ejbRemove.
   *
   * @throws EJBException is an unexpected exception has occured.
   * @throws RemoteException if an unexpected exception has occured
   */
  public void ejbRemove()
    throws EJBException, RemoteException {
  }

  /**
   * This bean doesn't need ejbActivate.
   *
   * @throws EJBException is an unexpected exception has occured.
   * @throws RemoteException if an unexpected exception has occured
   */
  public void ejbActivate()
    throws EJBException, RemoteException {
  }

  /**
   * This bean doesn't need ejbPassivate.
   *
   * @throws EJBException is an unexpected exception has occured.
   * @throws RemoteException if an unexpected exception has occured
   */
  public void ejbPassivate()
    throws EJBException, RemoteException {
  }

  /**
   * This bean needs no initialization on creation.
   *
   * @throws CreateException if the bean could not be created.
   */
  public void ejbCreate()
    throws CreateException {
  }

  /**
   * If successful, this method creates and persists a new
   * generic group in the database.<br>
   * The calling user needs the right to change admin data.
   *
   * @param vo the value object of the generic group we want
   * to create (the PK should not be set!!)
   * @return GenericGroupVO the value object of the generic group
   * we have created.
   * @throws CreateException if the creation of the generic group
   * has failed (duplicated key for example)
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws VOValidateException if the given value object is not
   * correctly filled.
   * @see GenericGroupVO
   * @see AccessDeniedException
   * @see VOValidateException
   */
  public GenericGroupVO createGenericGroup(GenericGroupVO vo)
    throws CreateException, AccessDeniedException,
            VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    // do the access check
    this.checkCreateChangeRemoveAccess();
    try {
      GenericGroupEntityLocal local = this.getHome().create(vo);
      return local.getData();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      this.context.setRollbackOnly();
      throw e;
    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object", e);
      this.context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * If successful, this methods updates the database with the
   * given value object.<br>
   * The calling user needs the right to change admin data.
   *
   * @param vo the value object of the generic group we want to
   * update.
   * @return GenericGroupVO the value object that represents the
   * generic group after it has been updated.
   * @throws CreateException if the generic group could not be
   * looked up or found.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws VOValidateException if the given value object is not
   * correctly filled.
   * @see GenericGroupVO
   * @see VOValidateException
   * @see AccessDeniedException
   */
  public GenericGroupVO updateGenericGroup(GenericGroupVO vo)
    throws CreateException, AccessDeniedException,
            VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
    // do the access check
    this.checkCreateChangeRemoveAccess();
    try {
      GenericGroupEntityLocal local = this.getHome().findByPrimaryKey(vo.getPk(), false);
      local.setData(vo, false);
      return local.getData();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new CreateException("Could not find one of the needed beans");
    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object", e);
      this.context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * If successful, this methods will remove the generic group
   * with the specified primary key from the database.<br>
   * The calling user needs the right to change admin data.
   *
   * @param pk the primary key of the generic group we want to
   * remove.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws RemoveException if an unexpected error has occured.
   */
  public void removeGenericGroup(Long pk)
    throws RemoveException, AccessDeniedException {
    MISCheckUtils.assertParam(pk, "pk");
    // do the access check
    this.checkCreateChangeRemoveAccess();
    try {
      GenericGroupEntityLocal local = this.getHome().findByPrimaryKey(pk, false);
      local.remove();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new RemoveException("Could not find one of the needed beans");
    } catch (RemoveException e) {
      LOG.error("Could not remove the bean", e);
      this.context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * Returns the generic group that is identified by the specified
   * primary key.
   *
   * @param pk the primary key of the generic group we are looking
   * for.
   * @param withLaboratories flag that indicates whether or not the
   * laboraotries that are linked to the generic group must be
   * initialized.
   * @param withExpGroups flag that inidcates whether or not the
   * experimental groups that are linked to the generic group must
   * be initialized.
  * @param withObsolete flag tha indicates whether or not we also
   * want to find a matching value object that has been flagged as
   * 'obsolete'
   * @return the generic group that is identified by the specified
   * primarky key.
   * @throws FinderException if an unexpected error has occured.
   * @see LaboratoryVO
   * @see ExpGroupVO
   */
  public GenericGroupVO findGenericGroupByPk(Long pk, boolean withLaboratories, boolean withExpGroups, boolean withObsolete)
    throws FinderException {
    try {
      GenericGroupEntityLocal grp = this.getHome().findByPrimaryKey(pk, withObsolete);
      GenericGroupVO vo = grp.getData();
      // set linked value objects
      this.setLinkedVOs(vo, withLaboratories, withExpGroups);
      return vo;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Returns the generic group that is identified by the specified
   * unique code.
   *
   * @param code the unique code of the generic group we are looking
   * for.
   * @param withLaboratories flag that indicates whether or not the
   * laboraotries that are linked to the generic group must be
   * initialized.
   * @param withExpGroups flag that inidcates whether or not the
   * experimental groups that are linked to the generic group must
   * be initialized.
  * @param withObsolete flag tha indicates whether or not we also
   * want to find a matching value object that has been flagged as
   * 'obsolete'
   * @return the generic group that is identified by the specified
   * unique code.
   * @throws FinderException if an unexpected error has occured.
   * @see LaboratoryVO
   * @see ExpGroupVO
   */
  public GenericGroupVO findGenericGroupByCode(String code, boolean withLaboratories,
          boolean withExpGroups, boolean withObsolete)
    throws FinderException {
    try {
      GenericGroupEntityLocal grp = this.getHome().findByCode(code, withObsolete);
      GenericGroupVO vo = grp.getData();
      // set linked value objects
      this.setLinkedVOs(vo, withLaboratories, withExpGroups);
      return vo;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Finds all generic groups for the given laboratory.
   *
   * @param laboratoryPk the primary key of the laboratory we want to
   * find the generic groups for.
   * @param withLaboratories flag that indicates whether or not the
   * laboraotries that are linked to the generic group must be
   * initialized.
   * @param withExpGroups flag that inidcates whether or not the
   * experimental groups that are linked to the generic group must
   * be initialized.
   * @return all generic groups for the given laboratory.
   * @throws FinderException if an unexpected error has occured.
   * @see LaboratoryVO
   * @see ExpGroupVO
   */
  public GenericGroupVO[] findGenericGroupsForLaboratory(Long laboratoryPk,
          boolean withLaboratories, boolean withExpGroups)
    throws FinderException {
    try {
      Collection groups = this.getHome().findByLaboratory(laboratoryPk);
      GenericGroupVO[] vos = this.getGenericGroupVOs(groups);
      // set linked value objects
      this.setLinkedVOs(vos, withLaboratories, withExpGroups);
      return vos;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Returns all generic group.
   *
   * @param includeObsolete flag tha indicates whether or not we also
   * want to find value objects that have been flagged as
   * 'obsolete'
   * @param withLaboratories flag that indicates whether or not the
   * laboraotries that are linked to the generic group must be
   * initialized.
   * @param withExpGroups flag that inidcates whether or not the
   * experimental groups that are linked to the generic group must
   * be initialized.
   * @return all generic groups.
   * @throws FinderException if an unexpected error has occured.
   * @see LaboratoryVO
   * @see ExpGroupVO
   */
  public GenericGroupVO[] findAllGenericGroups(boolean includeObsolete,
          boolean withLaboratories, boolean withExpGroups)
    throws FinderException {
    try {
      Collection locals = this.getHome().findAll(includeObsolete);
      GenericGroupVO[] vos = this.getGenericGroupVOs(locals);
      // set linked value objects
      this.setLinkedVOs(vos, withLaboratories, withExpGroups);
      return vos;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Attaches the given laboratory to the given generic group.
   *
   * @param genericGroupPk the primary key of the generic goup we
   * want to attach the laboratory to.
   * @param laboratoryPk the primary key of the laboratory we want
   * to attach to the generic group.
   * @throws CreateException if an unexpected error has occured.
   */
  public void addLaboratory(Long genericGroupPk, Long laboratoryPk)
    throws CreateException {
    MISCheckUtils.assertParam(genericGroupPk, "genericGroupPk");
    MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");
    try {
      GenericGroupEntityLocal grp = this.getHome().findByPrimaryKey(genericGroupPk, false);
      grp.addLaboratory(laboratoryPk);
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new CreateException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      throw new CreateException("Could not find one of the needed beans");
    }
  }

  /**
   * Removes the given laboratory from the given generic group.
   *
   * @param genericGroupPk the primary key of the generic goup we
   * want to remove the laboratory from.
   * @param laboratoryPk the primary key of the laboratory we want
   * to remove from the generic group.
   * @throws RemoveException if an unexpected error has occured.
   */
  public void removeLaboratory(Long genericGroupPk, Long laboratoryPk)
    throws RemoveException {
    MISCheckUtils.assertParam(genericGroupPk, "genericGroupPk");
    MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");
    try {
      GenericGroupEntityLocal grp = this.getHome().findByPrimaryKey(genericGroupPk, false);
      grp.removeLaboratory(laboratoryPk);
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      throw new RemoveException("Could not find one of the needed beans");
    }
  }

  /**
   * Removes the given laboratory from all generic groups.
   *
   * @param laboratoryPk the primary key of the laboratory we want
    * to remove from all generic groups.
   * @throws RemoveException if an unexpected error has occured.
   */
  public void removeLaboratory(Long laboratoryPk)
    throws RemoveException {
    MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");
    try {
      Collection locals = this.getHome().findByLaboratory(laboratoryPk);
      if (locals != null && !locals.isEmpty()) {
        Iterator it = locals.iterator();
        GenericGroupEntityLocal grpLocal;
        while (it.hasNext()) {
          grpLocal = (GenericGroupEntityLocal) it.next();
          grpLocal.removeLaboratory(laboratoryPk);
        }
      }
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      throw new RemoveException("Could not find one of the needed beans");
    }
  }

  /**
   * Gets the local home of the GenericGroupEntity.
   *
   * @return the GenericGroupEntityLocalHome.
   * @throws NamingException if the home could not be found
   */
  private GenericGroupEntityLocalHome getHome()
    throws NamingException {
    return (GenericGroupEntityLocalHome) ServiceLocator.getInstance().
            getHome(GenericGroupEntityLocalHome.class);
  }

  /**
   * This method runs a check to see if the calling
   * user has enough rights to change admin data.
   *
   * @throws AccessDeniedException if the user doesn't have the
   * needed accessright.
   */
  private void checkCreateChangeRemoveAccess()
    throws AccessDeniedException {
    try {
      AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().
              getService(AuthorizationServiceLocalHome.class);
      autService.checkUserRightToChangeAdminData();
    } catch (AccessDeniedException e) {
      LOG.warn("Access denied for user", e);
      this.context.setRollbackOnly();
      throw e;
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new AccessDeniedException("Could not create one of the needed beans");
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new AccessDeniedException("Could not look up one of the needed beans");
    }
  }

  /**
   * Converts the given collection with
   * GenericGroupEntityLocal objects to an array with
   * GenericGroupVO objects.
   *
   * @param localEntities the collection with
   * GenericGroupEntityLocal objects we want to convert.
   * @return an array with a value object for each local
   * entity.
   * @see GenericGroupEntityLocal
   * @see GenericGroupVO
   */
  private GenericGroupVO[] getGenericGroupVOs(Collection localEntities) {
    if (localEntities == null) {
      return null;
    }
    ArrayList results = new ArrayList(localEntities.size());
    Iterator it = localEntities.iterator();
    while (it.hasNext()) {
      results.add(((GenericGroupEntityLocal) it.next()).getData());
    }
    // return as VO
    GenericGroupVO[] tmpResults = new GenericGroupVO[results.size()];
    return ((GenericGroupVO[]) results.toArray(tmpResults));
  }

  /**
   * Sets all linked value objects for the given generic
   * groups.
   *
   * @param vos the array with generic groups we want to
   * set the linked value objects for.
   * @param withLaboratories flag that indicates whether or not the
   * laboraotries that are linked to the generic group must be
   * initialized.
   * @param withExpGroups flag that inidcates whether or not the
   * experimental groups that are linked to the generic group must
   * be initialized.
   * @throws FinderException if the linked value objects could not
   * be initialized.
   */
  private void setLinkedVOs(GenericGroupVO[] vos, boolean withLaboratories,
          boolean withExpGroups)
    throws FinderException {
    if (vos != null && vos.length > 0) {
      for (int i = 0; i < vos.length; i++) {
        this.setLinkedVOs(vos[i], withLaboratories, withExpGroups);
      }
    }
  }

  /**
   * Sets all linked value objects for the given generic
   * group.
   *
   * @param vo the generic groups we want to set the linked value
   * objects for.
   * @param withLaboratories flag that indicates whether or not the
   * laboraotries that are linked to the generic group must be
   * initialized.
   * @param withExpGroups flag that inidcates whether or not the
   * experimental groups that are linked to the generic group must
   * be initialized.
   * @throws FinderException if the linked value objects could not
   * be initialized.
   */
  private void setLinkedVOs(GenericGroupVO vo, boolean withLaboratories,
          boolean withExpGroups)
    throws FinderException {
    try {
      if (withLaboratories) {
        LaboratoryServiceLocal labService = (LaboratoryServiceLocal) ServiceLocator.getInstance().
                getService(LaboratoryServiceLocalHome.class);
        vo.setLaboratoryVOs(labService.findLaboratoriesByGenericGroup(vo.getPk(),
                false, false));
      }
      if (withExpGroups) {
        ExpGroupServiceLocal expGroupService = (ExpGroupServiceLocal) ServiceLocator.getInstance().
                getService(ExpGroupServiceLocalHome.class);
        vo.setExpGroupVOs(expGroupService.findExpGroupsByGenericGroup(vo.getPk(),
                false, false, false, false));
      }
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      throw new FinderException("Could not create one of the needed beans");
    }
  }

  /**
   * Sets the obsolete flag of the bean with the specified primary
   * key to TRUE. If the specified bean is already flagged 'obsolete'
   * it won't be flagged twice.
   *
   * @param pk The primary key of the bean we want to make 'obsolete'.
   * @throws VOValidateException if the VO could not be validated
   * @throws RemoveException if the bean could not be found.
   * @throws AccessDeniedException if the user doesn't have enough access
   * rights to perform this method.
   */
  public void obsolete(Long pk)
    throws RemoveException, AccessDeniedException, VOValidateException {
    this.changeObsolete(pk, Boolean.TRUE);
  }

  /**
   * Sets the obsolete flag of the bean with the specified primary
   * key to FALSE. If the specified bean is already marked as not
   * 'obsolete' it won't be modified.
   *
   * @param pk The primary key of the bean we want to make 'not obsolete'.
   * @throws VOValidateException if the VO could not be validated
   * @throws RemoveException if the bean could not be found.
   * @throws AccessDeniedException if the user doesn't have enough access
   * rights to perform this method.
   */
  public void unobsolete(Long pk)
    throws RemoveException, AccessDeniedException, VOValidateException {
    this.changeObsolete(pk, Boolean.FALSE);
  }

  /**
   * Sets the obsolete flag of the bean with the specified primary
   * key to the specified boolean value.
   *
   * @param pk The primary key of the bean we want to modify.
   * @param obsolete the new value of the obsolete flag.
   * @throws VOValidateException if the VO could not be validated
   * @throws RemoveException if the bean could not be found.
   * @throws AccessDeniedException if the user doesn't have enough access
   * rights to perform this method.
   */
  private void changeObsolete(Long pk, Boolean obsolete)
    throws RemoveException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(pk, "pk");
    MISCheckUtils.assertParam(obsolete, "obsolete");
    this.checkCreateChangeRemoveAccess();
    GenericGroupEntityLocal bean;
    try {
      bean = this.getHome().findByPrimaryKey(pk, true);
      // set the new flag
      GenericGroupVO vo = bean.getData();
      vo.setObsolete(obsolete);
      bean.setData(vo, !obsolete.booleanValue());
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      this.context.setRollbackOnly();
      throw new RemoveException("Could not find one of the needed beans");
    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object", e);
      this.context.setRollbackOnly();
      throw e;
    }
  }
}
