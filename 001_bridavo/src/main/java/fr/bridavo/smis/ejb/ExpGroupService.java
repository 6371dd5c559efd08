package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Remote view of the experimental-group service, so every method also declares RemoteException.
 * Most lookups take the same run of booleans: withBeamlines, withCategories, withPrincipals,
 * includeObsolete. findExpGroupsByPropsbmType and findAllExpGroups add withRelated at the end.
 * These flags are positional, so swapping two still compiles and silently loads the wrong parts.
 * Adding or removing a beamline reports failures as CreateException even on removal.
 * removeCategoryFromExpGroup declares both RemoveException and CreateException.
 * countMaxPrincipalsNumber declares FinderException alongside RemoteException.
 */
public interface ExpGroupService extends EJBObject
{
    /**
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed beans 
     *                                                                             has problems or has a duplicate name
     * @exception AccessDeniedException if the current user doesn't have rights to create this category
     * @exception VOValidateException if the display order is not a numerical value
     */
    public ExpGroupVO createExpGroup(ExpGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * @return the updated exp-group
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed beans 
     *                                                                           has problems or has a duplicate name
     * @exception AccessDeniedException if the current user doesn't have rights to change the vo
     * @exception VOValidateException it the changes assign different paid and FTE values
     */
    public ExpGroupVO updateExpGroup(ExpGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * @exception RemoveException if one of the needed beans couldn't be found or if the state of one the needed beans 
     *                                                                                                has problems
     * @exception AccessDeniedException if the current user doesn't have rights to remove this category
     */
    public void removeExpGroup(Long pk) throws RemoveException, AccessDeniedException, RemoteException;
    
    /**
     * @exception RemoveException if one of the needed beans couldn't be found or if 
     *                                                                           the state of one the needed beans has problems
     * @exception AccessDeniedException if the current user doesn't have rights to remove this category
     */
    public void removeBeamlineLinks(Long pk) throws RemoveException, AccessDeniedException, RemoteException;
    
    /**
     * @throws FinderException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                                      beans has problems
     */
    public ExpGroupVO findExpGroupByPk(Long pk, boolean withBeamlines, 
            boolean withCategories, boolean withPrincipals, boolean includeObsolete) throws FinderException, RemoteException;
    
    /**
     * @param genericGroupPk the primary key of the generic group, can identify only one group
     * @param withBeamlines if beamlines should be loaded or not
     * @param withCategories if categories should be loaded or not
     * @param withPrincipals if principals should be loaded or not
     * @param includeObsolete if obsolete groups should be included or not
     * @return all experimental groups that involve this genrec group but only one since this is not a many to many relation
     */
    public ExpGroupVO[] findExpGroupsByGenericGroup(Long genericGroupPk, boolean withBeamlines, 
            boolean withCategories, boolean withPrincipals, boolean includeObsolete) throws FinderException, RemoteException;
    
    /**
     * @param beamlinePk the primary key of the beamline who exp-data should be loaed
     * @param withBeamlines if beamlines should be loaded or not
     * @param withCategories if categories should be loaded or not
     * @param withPrincipals if principals should be loaded or not
     * @param includeObsolete if obsolete groups should be included or not
     * @return an array of ExpGroupVOs that are associated whithit this beamline
     */
    public ExpGroupVO[] findExpGroupsByBeamline(Long beamlinePk, boolean withBeamlines, 
            boolean withCategories, boolean withPrincipals, boolean includeObsolete) throws FinderException, RemoteException;
    
    /**
     * @param propsbmTypePk a proposal type id 
     * @param withBeamlines whether the beamlines associated with the exp group will be loaded or not
     * @param withCategories whether the categories associated with the exp group will be loaded or not
     * @param withPrincipals whether the principals associated with the exp group will be loaded or not
     * @param includeObsolete true for loading the obsoleted exp-groups to
     * @param withRelated if the related though inclusive objects will be loaded or not
     * @return an array of ExpGroupVOs, from unobsoleted or obsoleted groups, associated with the calling user's institute
     */
    public ExpGroupVO[] findExpGroupsByPropsbmType(Long propsbmTypePk, boolean withBeamlines, 
            boolean withCategories, boolean withPrincipals, boolean includeObsolete, boolean withRelated) throws FinderException, CreateException, RemoteException;
    
    /**
     * @param withBeamlines whether the beamlines associated with the exp group will be loaded or not
     * @param withCategories whether the categories associated with the exp group will be loaded or not
     * @param withPrincipals whether the principals associated with the exp group will be loaded or not
     * @param includeObsolete whether obsoleted groups will be returned or not
     * @param withRelated if the related though inclusive objects will be loaded or not
     * @return an array of ExpGroupVOs, from unobsoleted or obsoleted groups, associated with the calling user's institute
     */
    public ExpGroupVO[] findAllExpGroups(boolean withBeamlines, boolean withCategories, 
            boolean withPrincipals, boolean includeObsolete, boolean withRelated) throws FinderException, RemoteException;

    /**
     * @param name a String representing all or the first bnunch of letter for the name, (cannot be null) 
     * @param withBeamlines if beamlines should be loaded or not
     * @param withCategories if categories should be loaded or not
     * @param withPrincipals if principals should be loaded or not
     * @param includeObsolete if obsolete groups should be included or not
     */
    public ExpGroupVO[] findAllGroupsLike(String name, boolean withBeamlines, 
            boolean withCategories, boolean withPrincipals, boolean includeObsolete) throws FinderException, RemoteException;
    
    /**
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                             has problems or has a duplicate name
     * @exception AccessDeniedException if the current user doesn't have rights to add a beamline to the group
     */
    public void addBeamlineToExpGroup(Long expGroupPk, Long beamlinePk) throws AccessDeniedException, CreateException, RemoteException;
    
    /**
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                             has problems or has a duplicate name
     * @exception AccessDeniedException if the current user doesn't have rights to remove a beamline to the group
     */
    public void removeBeamlineFromExpGroup(Long expGroupPk, Long beamlinePk) throws AccessDeniedException, 
                                                                                                 CreateException, RemoteException;
    
    /**
     * Takes only the group's primary key. Like obsolete in the category service, it declares
     * RemoveException and VOValidateException rather than FinderException.
     */
    public void obsoleteExpGroup(Long pk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * Counterpart of obsoleteExpGroup with the same key argument and the same declared exceptions.
     */
    public void unobsoleteExpGroup(Long pk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed beans 
     *                                                                             has problems or has a duplicate name
     * @exception AccessDeniedException if the current user doesn't have rights to add a beamline to the group
     */
    public void addCategoryToExpGroup(Long expGroupPk, Long categoryPk) throws AccessDeniedException, CreateException, RemoteException;
    
    /**
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed beans 
     *                                                                             has problems or has a duplicate name
     * @exception AccessDeniedException if the current user doesn't have rights to remove a beamline to the group
     */
    public void removeCategoryFromExpGroup(Long expGroupPk, Long categoryPk) throws AccessDeniedException, RemoveException, 
                                                                                                CreateException, RemoteException;

    /**
     * @return the maximal numbers of principals for a group
     * @throws FinderException let your code ignore it!
     */
    public int countMaxPrincipalsNumber() throws FinderException, RemoteException;

}
