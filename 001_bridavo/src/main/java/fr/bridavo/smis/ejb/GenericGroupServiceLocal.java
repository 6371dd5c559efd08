package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.GenericGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Interface for SessionBean GenericGroupServiceLocal.
 *
 * @see GenericGroupServiceBean
 */
public interface GenericGroupServiceLocal extends EJBLocalObject {

  /**
   * If successful, this method creates and persists a new
   * generic group in the database.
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
            VOValidateException;

  /**
   * If successful, this methods updates the database with the
   * given value object.
   *
   * @param vo the value object of the generic group we want to
   * update.
   * @return GenericGroupVO the value object that represents the
   * generic group after it has been updated.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws VOValidateException if the given value object is not
   * correctly filled.
   * @see GenericGroupVO
   * @see VOValidateException
   * @see AccessDeniedException
   * @throws CreateException if the generic group could not be
   * looked up or found.
   */
  public GenericGroupVO updateGenericGroup(GenericGroupVO vo)
    throws CreateException, AccessDeniedException,
            VOValidateException;

  /**
   * If successful, this methods will remove the generic group
   * with the specified primary key from the database.
   *
   * @param pk the primary key of the generic group we want to
   * remove.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws RemoveException if an unexpected error has occured.
   */
  public void removeGenericGroup(Long pk)
    throws RemoveException, AccessDeniedException;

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
    throws FinderException;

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
  public GenericGroupVO findGenericGroupByCode(String code,
          boolean withLaboratories, boolean withExpGroups, boolean withObsolete)
    throws FinderException;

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
    throws FinderException;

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
    throws FinderException;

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
    throws CreateException;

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
    throws RemoveException;

  /**
   * Removes the given laboratory link from all generic groups.
   *
   * @param laboratoryPk the primary key of the laboratory link we want
    * to remove from all generic groups.
   * @throws RemoveException if an unexpected error has occured.
   */
  public void removeLaboratory(Long laboratoryPk)
    throws RemoveException;

/**
 * Sets the obsolete flag of the bean with the specified primary
 * key to TRUE. If the specified bean is already flagged 'obsolete'
 * it won't be flagged twice.
 *
 * @param pk The primary key of the bean we want to make 'obsolete'.
 * @throws VOValidateException if the VO could not be validated
 * @throws RemoveException if the bean could not be found.
 * @throws AccessDeniedException if the user doesn't have enough access
 *         rights to perform this method.
 */
public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;

/**
 * Sets the obsolete flag of the bean with the specified primary
 * key to FALSE. If the specified bean is already marked as not
 * 'obsolete' it won't be modified.
 *
 * @param pk The primary key of the bean we want to make 'not obsolete'.
 * @throws VOValidateException if the VO could not be validated
 * @throws RemoveException if the bean could not be found.
 * @throws AccessDeniedException if the user doesn't have enough access
 *         rights to perform this method.
 */
public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;  
}
