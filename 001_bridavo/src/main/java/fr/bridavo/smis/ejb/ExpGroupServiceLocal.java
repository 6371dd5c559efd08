package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Interface for ExpGroupServiceBean
 * Implements business layer for Experiment Groups.
 *
 */
public interface ExpGroupServiceLocal extends EJBLocalObject {
	
	/**
	 * Create an ExpGroup.
	 * @param vo not null
	 * @return ExpGroupVO complete
	 * @throws CreateException unexpected error
	 * @throws VOValidateException if some of the VO field are invalid
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	ExpGroupVO createExpGroup(ExpGroupVO vo) throws CreateException,  AccessDeniedException, VOValidateException;

	/**
	 * Update an ExpGroup.
	 * @param vo not null
	 * @return ExpGroupVO complete
	 * @throws CreateException unexpected error
	 * @throws VOValidateException if some of the VO field are invalid
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	ExpGroupVO updateExpGroup(ExpGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * Remove an ExpGroup.
	 * @param pk not null
	 * @throws RemoveException unexpected error
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	void removeExpGroup(Long pk) throws RemoveException, AccessDeniedException;

	/**
	 * Remove all occurences of a Beamline inside all the corresonding links with exp groups.
	 * @param beamlinePk not null
	 * @throws RemoveException unexpected error
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	void removeBeamlineLinks(Long beamlinePk) throws RemoveException, AccessDeniedException;

	/**
	 * Finds an Experiment Group from its pk.
	 * @param pk
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO if found
	 * @throws FinderException if not found or unexpected error
	 */
	ExpGroupVO findExpGroupByPk(Long pk,
						 boolean withGenericGroup, boolean withBeamlines,
						 boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException;

	/**
	 * Finds all the Experiment Groups attached to a certain GenericGroup.
	 * @param genericGroupPk could be null
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO[] if found - could be an empty array
	 * @throws FinderException unexpected error
	 */
	ExpGroupVO[] findExpGroupsByGenericGroup(Long genericGroupPk,
						 		boolean withGenericGroup, boolean withBeamlines,
						 		boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException;

	/**
	 * Finds all the Experiment Groups attached to a certain Beamline.
	 * @param beamlinePk could be null
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO[] if found - could be an empty array
	 * @throws FinderException unexpected error
	 */
	ExpGroupVO[] findExpGroupsByBeamline(Long beamlinePk,
						 		boolean withGenericGroup, boolean withBeamlines,
						 		boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException;

	/**
	 * Finds all the available Experiment Groups attached to a certain propsbmType.
	 * @param propsbmTypePk not null
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @param enableAccessList if true, groups with a restricted access list are only returned to members of that list
	 * @return ExpGroupVO[] if found - could be an empty array
	 * @throws FinderException unexpected error
	 */
	ExpGroupVO[] findExpGroupsByPropsbmType(Long propsbmTypePk,
							boolean withGenericGroup, boolean withBeamlines,
							boolean withPublicExpCategories, boolean withAllExpCategories, boolean enableAccessList)
		throws FinderException, CreateException;

	/**
	 * @param includeObsolete if true includes also obsolete groups
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO[] if found, could be an empty array
	 * @throws FinderException unexpected error
	 */
	ExpGroupVO[] findAllExpGroups(boolean includeObsolete,
						boolean withGenericGroup, boolean withBeamlines,
						boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException;
	
	/**
	 * @param code like format
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO[] if found, could be an empty array
	 * @throws FinderException unexpected error
	 */
	ExpGroupVO[] findAllGroupsLike(String code,
						boolean withGenericGroup, boolean withBeamlines,
						boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException;			


	/**
	 * Add one Beamline to an ExpGroup.
	 * @param expGroupPk not null
	 * @param beamlinePk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error
	 */
	void addBeamlineToExpGroup(Long expGroupPk, Long beamlinePk) throws AccessDeniedException, CreateException;
	
	/**
	 * Remove one Beamline from an ExpGroup.
	 * @param expGroupPk not null
	 * @param beamlinePk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error or if the link was not found
	 */
	void removeBeamlineFromExpGroup(Long expGroupPk, Long beamlinePk) throws AccessDeniedException, CreateException;

	/**
	 * @param pk cannot be null
	 * @throws RemoveException
 	 * @throws AccessDeniedException
 	 * @throws VOValidateException
	 */
	void obsoleteExpGroup(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;
	
	/**
	 * @param pk cannot be null
	 * @throws RemoveException
 	 * @throws AccessDeniedException
 	 * @throws VOValidateException
	 */	
	void unobsoleteExpGroup(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;
	
	/**
	 * Add one Category to an ExpGroup.
	 * @param expGroupPk not null
	 * @param categoryPk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error
	 */
	void addCategoryToExpGroup(Long expGroupPk, Long categoryPk) throws AccessDeniedException, CreateException;
	
	/**
	 * Remove one Category from an ExpGroup.
	 * @param expGroupPk not null
	 * @param categoryPk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error or if the link was not found
	 */
	void removeCategoryFromExpGroup(Long expGroupPk, Long categoryPk) throws AccessDeniedException, RemoveException, CreateException;
	
	
	/**
	 * No access check here, and a lookup failure surfaces as FinderException. Being a local
	 * interface, none of these methods declares RemoteException. obsoleteExpGroup and
	 * unobsoleteExpGroup require the same admin right as the other changes, and report a failed
	 * lookup or missing group as RemoveException. findExpGroupsByPropsbmType returns null, not an
	 * empty array, when the finder returns null.
	 */
	int countMaxPrincipalsNumber() throws FinderException;	
	
}
