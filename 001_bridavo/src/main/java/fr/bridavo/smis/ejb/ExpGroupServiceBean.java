package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpGroupEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpGroupEntityLocalHome;
import fr.bridavo.smis.vos.ExpGroupVO;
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
 * Implements business layer for Experiment Groups.
 *
 */
public class ExpGroupServiceBean implements SessionBean {
	/**
	 * Every method that changes data checks the caller's right to change admin data before
	 * touching an entity. On failure it marks the transaction for rollback before throwing. Read
	 * methods perform no access check.
	 */
	private static final Logger LOG = Logger.getLogger(ExpGroupServiceBean.class);
	/**
	 * Set by the container in setSessionContext. Every rollback path below depends on it.
	 */
	private SessionContext context = null;

	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	public void ejbRemove() throws EJBException, RemoteException {}

	public void ejbActivate() throws EJBException, RemoteException {}

	public void ejbPassivate() throws EJBException, RemoteException {}

	public void ejbCreate() throws CreateException {	}

	/**
	 * Create an ExpGroup.
	 * @param vo not null
	 * @return ExpGroupVO complete
	 * @throws CreateException unexpected error
	 * @throws VOValidateException if some of the VO field are invalid
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	public ExpGroupVO createExpGroup(ExpGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// Access is checked before the home lookup, so a refused caller never reaches the entity
		// layer.
		checkCreateChangeRemoveAccess();

		try {
			// The result is read back from the new entity rather than returning the argument.
			ExpGroupEntityLocal local = getHome().create(vo);
			return (local.getData());
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			// Needed because these checked exceptions do not roll back the container transaction
			// on their own.
			context.setRollbackOnly();
			// The lookup failure is reported as the declared CreateException. Its cause survives
			// only in the log.
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
		catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Update an ExpGroup.
	 * @param vo not null, must have a valid PK
	 * @return ExpGroupVO complete
	 * @throws CreateException unexpected error
	 * @throws VOValidateException if some of the VO field are invalid
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	public ExpGroupVO updateExpGroup(ExpGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
			// The second argument is false here. changeObsoleteStatus passes true only when taking
			// a group out of obsolete.
			local.setData(vo, false);
			return (local.getData());
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			// An unknown pk is reported as CreateException, since FinderException is not declared
			// by this method.
			throw new CreateException("Could not find one of the needed beans");
		}
		catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Remove an ExpGroup.
	 * @param pk not null
	 * @throws RemoveException unexpected error
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	public void removeExpGroup(Long pk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(pk, "pk");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal local = getHome().findByPrimaryKey(pk);
			local.remove();
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch (RemoveException e) {
			LOG.error("Could not remove the bean", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Remove all occurences of a Beamline inside all the corresonding links with exp groups.
	 * @param beamlinePk not null
	 * @throws RemoveException unexpected error
	 * @throws AccessDeniedException if the user is not allowed to create a change data
	 */
	public void removeBeamlineLinks(Long beamlinePk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		checkCreateChangeRemoveAccess();

		try {
			// Each group linked to the beamline loses that link. A RemoveException on any one
			// marks the whole transaction for rollback, which also undoes links already removed in
			// this call.
			Collection expGroupLinksToRemove = getHome().findByBeamline(beamlinePk);
			if (!expGroupLinksToRemove.isEmpty()) {
				//remove the beamline from all the expGroups
				for (Iterator it = expGroupLinksToRemove.iterator(); it.hasNext(); ) {
					((ExpGroupEntityLocal)it.next()).removeBeamline(beamlinePk);
				}
			}
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			// Finding no linked groups counts as nothing to do: it is logged as a warning, with no
			// rollback and a normal return.
			LOG.warn("Could not find one of the needed beans for beamlinePk="+beamlinePk, e);
		}
		catch (RemoveException e) {
			LOG.error("Could not remove the bean", e);
			context.setRollbackOnly();
			throw e;
		}
	}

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
	public ExpGroupVO findExpGroupByPk(Long pk,
						 boolean withGenericGroup, boolean withBeamlines,
						 boolean withPublicExpCategories, boolean withAllExpCategories)
	throws FinderException {
		// Read-only, with no access check and no rollback. A FinderException for an unknown pk
		// passes straight to the caller.
		try {
			ExpGroupEntityLocal bean = getHome().findByPrimaryKey(pk);
			ExpGroupVO vo = bean.getData();
			setLinkedVOs(vo, withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			return vo;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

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
	public ExpGroupVO[] findExpGroupsByGenericGroup(Long genericGroupPk,
						 		boolean withGenericGroup, boolean withBeamlines,
						 		boolean withPublicExpCategories, boolean withAllExpCategories)
	throws FinderException {
		try {
			Collection expGroups = getHome().findByGenericGroup(genericGroupPk);
			ExpGroupVO[] vos = getExpGroupVOs(expGroups);
			// If the finder returns null, vos is null and is returned as such.
			setLinkedVOs(vos, withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			return vos;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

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
	public ExpGroupVO[] findExpGroupsByBeamline(Long beamlinePk,
						 		boolean withGenericGroup, boolean withBeamlines,
						 		boolean withPublicExpCategories, boolean withAllExpCategories)
	throws FinderException {
		try {
			Collection expGroups = getHome().findByBeamline(beamlinePk);
			ExpGroupVO[] vos = getExpGroupVOs(expGroups);
			setLinkedVOs(vos, withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			return vos;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Finds all the Experiment Groups attached to a certain propsbmType.
	 * @param propsbmTypePk not null
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @param enableAccessList if true, groups with a restricted access list are only returned to members of that list
	 * @return ExpGroupVO[] if found - could be an empty array
	 * @throws FinderException unexpected error
	 */
	public ExpGroupVO[] findExpGroupsByPropsbmType(Long propsbmTypePk,
							boolean withGenericGroup, boolean withBeamlines,
							boolean withPublicExpCategories, boolean withAllExpCategories, boolean enableAccessList)
	throws FinderException, CreateException {
		try {
			Collection expGroups = getHome().findByPropsbmType(propsbmTypePk);
			// A null collection yields null, not an empty array. An empty collection yields an
			// empty array.
			if (expGroups == null) {
				//assume that no public exp group is available
				return null;
			}

			// Looked up even when enableAccessList is false. A CreateException from this lookup is
			// not caught and reaches the caller as declared.
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(
					AuthorizationServiceLocalHome.class);

			//verify restricted access
			ArrayList<ExpGroupVO> results = new ArrayList<ExpGroupVO>();
			for (Iterator it = expGroups.iterator(); it.hasNext(); ) {
				ExpGroupVO expGroupVO = ((ExpGroupEntityLocal)it.next()).getData();
				// Groups without a restricted list name are returned unconditionally, and so is
				// every group when enableAccessList is false. The others need the current user's
				// membership in the named list, checked once per group.
				if (enableAccessList && expGroupVO.getRestrictedAccessListName() != null) {
					if (authorizationService.isUserMember(expGroupVO.getRestrictedAccessListName())) {
						results.add(expGroupVO);
					}
				}
				else {
					results.add(expGroupVO);
				}
			}

			// Sized to the result, so toArray fills and returns this same array.
			ExpGroupVO[] tmpResults = new ExpGroupVO[results.size()];
			ExpGroupVO[] vos = (ExpGroupVO[])results.toArray(tmpResults);
			setLinkedVOs(vos, withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			return vos;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * @param includeObsolete if true includes also obsolete groups
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO[] if found, could be an empty array
	 * @throws FinderException unexpected error
	 */
	public ExpGroupVO[] findAllExpGroups(boolean includeObsolete, boolean withGenericGroup, boolean withBeamlines,
			boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException
	{
		try {
			Collection locals = getHome().findAll(includeObsolete);
			ExpGroupVO[] vos = getExpGroupVOs(locals);
			setLinkedVOs(vos, withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			return vos;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Any failure to reach the authorization service is reported as AccessDeniedException, so
	 * callers treat an unavailable service like a refusal; only the log tells them apart. Rollback
	 * is marked on every path before throwing.
	 */
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
		//only users allowed to change admin data can create or change an expgroup
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)
			ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToChangeAdminData();
		}
		catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}

	private ExpGroupEntityLocalHome getHome() throws NamingException {
		return (ExpGroupEntityLocalHome)ServiceLocator.getInstance().getHome(
				ExpGroupEntityLocalHome.class);
	}

	/**
	 * Returns null for a null collection. Order follows the collection's iteration order, keeping
	 * any ordering the finder applied.
	 */
	private ExpGroupVO[] getExpGroupVOs(Collection expGroups) {
		if (expGroups == null)
			return null;

		ArrayList results = new ArrayList(expGroups.size());
		for (Iterator it = expGroups.iterator(); it.hasNext(); ) {
			results.add(((ExpGroupEntityLocal)it.next()).getData());
		}

		ExpGroupVO[] tmpResults = new ExpGroupVO[results.size()];
		return (ExpGroupVO[])results.toArray(tmpResults);
	}

	/**
	 * Null or empty arrays are accepted and left unchanged.
	 */
	private void setLinkedVOs(ExpGroupVO[] vos,
			 		boolean withGenericGroup, boolean withBeamlines,
			 		boolean withPublicExpCategories, boolean withAllExpCategories)
	throws FinderException {
		if (vos != null && vos.length > 0) {
			for (int i=0; i<vos.length; i++) {
				setLinkedVOs(vos[i], withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			}
		}
	}

	/**
	 * Both category flags write the same field, and the all-categories query runs last, so
	 * withAllExpCategories wins when both are set. Each VO costs its own service lookups and
	 * queries: 20 groups with all four flags make up to 80 calls. The generic group is loaded only
	 * when its pk is set; otherwise that field is left as it was.
	 */
	private void setLinkedVOs(ExpGroupVO vo,
			 		boolean withGenericGroup, boolean withBeamlines,
			 		boolean withPublicExpCategories, boolean withAllExpCategories)
	throws FinderException {
		try {
			//GenericGroup
			if (withGenericGroup) {
				if (vo.getGenericGroupPk() != null) {
					GenericGroupServiceLocal genGrpService = (GenericGroupServiceLocal)
						ServiceLocator.getInstance().getService(GenericGroupServiceLocalHome.class);
					vo.setGenericGroupVO(genGrpService.findGenericGroupByPk(vo.getGenericGroupPk(), false, false, false));
				}
			}

			//BeamlineVOs
			if (withBeamlines) {
				BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(
						BeamlineServiceLocalHome.class);
				vo.setBeamlineVOs(
						beamlineService.findByExpGroupOrderByName(vo.getPk(), false, false, false, false, false));
			}

			//public ExpCategoryVOs
			if (withPublicExpCategories) {
				ExpCategoryServiceLocal expCategoryService = (ExpCategoryServiceLocal)ServiceLocator.getInstance().getService(
						ExpCategoryServiceLocalHome.class);
				vo.setExpCategeryVOs(
						expCategoryService.findByExpGroupOrderByDisplayOrder(vo.getPk()));
			}

			//all ExpCategoryVOs
			if (withAllExpCategories) {
				ExpCategoryServiceLocal expCategoryService = (ExpCategoryServiceLocal)ServiceLocator.getInstance().getService(
						ExpCategoryServiceLocalHome.class);
				vo.setExpCategeryVOs(
						expCategoryService.findAllByExpGroup(vo.getPk()));
			}

		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	/**
	 * @param code like format
	 * @param withGenericGroup if true, set the GenericGroup VO in the ExpGroup VO
	 * @param withBeamlines if true, set also the beamlines associated to this ExpGroup
	 * @param withPublicExpCategories if true, set only the public ExpCategories (see method documentation)
	 * @param withAllExpCategories if true, set all the ExpCategories (see method documentation)
	 * @return ExpGroupVO[] if found, could be an empty array
	 * @throws FinderException unexpected error
	 */
	public ExpGroupVO[] findAllGroupsLike(String code, boolean withGenericGroup, boolean withBeamlines,
			boolean withPublicExpCategories, boolean withAllExpCategories)
		throws FinderException
	{
		try {
			// code is passed unchanged, so the caller supplies any wildcards of the like pattern.
			Collection locals = getHome().findByCodeLike(code);
			ExpGroupVO[] vos = getExpGroupVOs(locals);
			setLinkedVOs(vos, withGenericGroup, withBeamlines, withPublicExpCategories, withAllExpCategories);
			return vos;
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Add one Beamline to an ExpGroup.
	 * @param expGroupPk not null
	 * @param beamlinePk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error
	 */
	public void addBeamlineToExpGroup(Long expGroupPk, Long beamlinePk) throws AccessDeniedException, CreateException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal bean = getHome().findByPrimaryKey(expGroupPk);
			bean.addBeamline(beamlinePk);
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			// An unknown expGroupPk is reported as CreateException.
			throw new CreateException("Could not find one of the needed beans");
		}
	}

	/**
	 * Remove one Beamline from an ExpGroup.
	 * @param expGroupPk not null
	 * @param beamlinePk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error or if the link was not found
	 */
	public void removeBeamlineFromExpGroup(Long expGroupPk, Long beamlinePk) throws AccessDeniedException, CreateException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal bean = getHome().findByPrimaryKey(expGroupPk);
			bean.removeBeamline(beamlinePk);
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			throw new CreateException("Could not find one of the needed beans");
		}
		catch (RemoveException e) {
			// A missing link is reported as CreateException, matching the documented contract.
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		}
	}

	/**
	 * Sets an ExpGroup as obsolete
	 */
	public void obsoleteExpGroup(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
		// Sets the flag rather than removing the entity; see changeObsoleteStatus.
		changeObsoleteStatus(pk, Boolean.TRUE);
	}
	
	/**
	 * Sets back an ExpGroup from obsolete
	 */	
	public void unobsoleteExpGroup(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
		changeObsoleteStatus(pk, Boolean.FALSE);
	}
	
	
	/**
	 * Read-modify-write of the whole VO, changing only the obsolete flag.
	 */
	private void changeObsoleteStatus(Long pk, Boolean obsolete) throws RemoveException, AccessDeniedException, VOValidateException
	{
		MISCheckUtils.assertParam(pk, "pk");
		// Must not be null, since !obsolete below unboxes it and would throw NullPointerException.
		MISCheckUtils.assertParam(obsolete, "obsolete");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal local = getHome().findByPrimaryKey(pk);
			ExpGroupVO vo = local.getData();
			vo.setObsolete(obsolete);
			// The second argument is true only when clearing the obsolete flag. A
			// VOValidateException from setData marks rollback and propagates.
			local.setData(vo, !obsolete);
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}

	}
	
	
	/**
	 * Add one Category to an ExpGroup.
	 * @param expGroupPk not null
	 * @param categoryPk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error
	 */
	public void addCategoryToExpGroup(Long expGroupPk, Long categoryPk) throws AccessDeniedException, CreateException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		MISCheckUtils.assertParam(categoryPk, "categoryPk");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal bean = getHome().findByPrimaryKey(expGroupPk);
			bean.addCategory(categoryPk);
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			throw new CreateException("Could not find one of the needed beans");
		}
	}

	/**
	 * Remove one Category from an ExpGroup.
	 * @param expGroupPk not null
	 * @param categoryPk not null
	 * @throws AccessDeniedException
	 * @throws CreateException if save error or if the link was not found
	 */
	public void removeCategoryFromExpGroup(Long expGroupPk, Long categoryPk) throws AccessDeniedException, RemoveException, CreateException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		MISCheckUtils.assertParam(categoryPk, "categoryPk");
		checkCreateChangeRemoveAccess();

		try {
			ExpGroupEntityLocal bean = getHome().findByPrimaryKey(expGroupPk);
			bean.removeCategory(categoryPk);
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			throw new CreateException("Could not find one of the needed beans");
		}
		catch (RemoveException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			// Rethrown as a fresh RemoveException, so the caller loses the original message; it is
			// kept in the log.
			throw new RemoveException("Could not find one of the needed beans");
		}
	}
	
	/**
	 * No access check; delegates to the entity home. A lookup failure becomes FinderException.
	 */
	public int countMaxPrincipalsNumber() throws FinderException
	{
		try {
			return getHome().countMaxPrincipalsNumber();
		}
		catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}	
}
