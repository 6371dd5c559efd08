/*
 * Session bean that creates, updates, removes, finds and obsoletes or unobsoletes administrative
 * groups by delegating to the administrative group entity home obtained from ServiceLocator. Every
 * write method follows the same order: assert its arguments, check admin-data rights through the
 * local authorization service, then act on the entity. On failure, each write path logs, marks the
 * container transaction rollback-only through the stored SessionContext, and rethrows as one of
 * its declared checked exceptions. The two find methods skip the rights check and do not mark
 * rollback.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.AdministrativeGroupEntityLocal;
import fr.bridavo.smis.ejb.entities.AdministrativeGroupEntityLocalHome;
import fr.bridavo.smis.vos.AdministrativeGroupVO;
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

public class AdministrativeGroupServiceBean implements SessionBean {
	private static final Logger LOG = Logger.getLogger(AdministrativeGroupServiceBean.class);

	/**
	 * Set by the container in setSessionContext; every write failure path calls setRollbackOnly on
	 * it, so business methods rely on it being set first.
	 */
	private SessionContext context = null;

	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * Create an adminstrative group
	 */
	public AdministrativeGroupVO createAdministrativeGroup(AdministrativeGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// The rights check runs after argument checks but before any entity lookup, so a denied
		// user never reaches the entity home.
		this.checkCreateChangeRemoveAccess();
		try {
			AdministrativeGroupEntityLocal local = this.getHome().create(vo);
			// Returns the data read back from the new entity rather than the caller's vo, so
			// values the entity sets on creation are included.
			return local.getData();
		} catch (NamingException e) {
			// Lookup failures become a CreateException, so callers only ever see the exceptions
			// this method declares.
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (VOValidateException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Update an administrative group
	 */
	public AdministrativeGroupVO updateAdministrativeGroup(AdministrativeGroupVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		this.checkCreateChangeRemoveAccess();
		try {
			// Passes false as the withObsolete flag that findAdministrativeGroupByPk instead takes
			// from its caller.
			AdministrativeGroupEntityLocal local = this.getHome().findByPrimaryKey(vo.getPk(), false);
			local.setData(vo, false);
			return local.getData();
		} catch (NamingException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			// Finder failures are also reported as CreateException, because that is the only
			// lookup-related exception this method declares.
			AdministrativeGroupServiceBean.LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Remove an administrative group given its primary key
	 */
	public void removeAdministrativeGroup(Long pk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(pk, "pk");
		this.checkCreateChangeRemoveAccess();
		try {
			AdministrativeGroupEntityLocal local = this.getHome().findByPrimaryKey(pk, false);
			local.remove();
		} catch (NamingException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			// Lookup and finder failures are mapped to RemoveException to fit the declared
			// exceptions; the entity's own RemoveException is rethrown unchanged.
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (RemoveException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Find an administrative group given its primary key
	 */
	public AdministrativeGroupVO findAdministrativeGroupByPk(Long pk, boolean withObsolete) throws FinderException {
		MISCheckUtils.assertParam(pk, "pk");

		// A finder failure, such as an unknown pk, propagates as a FinderException without marking
		// rollback, unlike the write methods.
		AdministrativeGroupVO vo = null;
		try {
			AdministrativeGroupEntityLocal bean = this.getHome().findByPrimaryKey(pk, withObsolete);
			vo = bean.getData();
		} catch (NamingException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		return vo;
	}

	/**
	 * Find all administrative groups
	 */
	public AdministrativeGroupVO[] findAllAdministrativeGroups(boolean includeObsolete) throws FinderException {
		try {
			Collection locals = this.getHome().findAll(includeObsolete);
			// The conversion turns each entity returned by findAll into its value object, keeping
			// the collection's iteration order.
			return this.getAdministrativeGroupVOs(locals);
		} catch (NamingException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}

	}

	/**
	 * Get the administrative group home
	 */
	private AdministrativeGroupEntityLocalHome getHome() throws NamingException {
		// The home is fetched from the ServiceLocator singleton on every call rather than kept in
		// a field.
		return (AdministrativeGroupEntityLocalHome) ServiceLocator.getInstance().getHome(AdministrativeGroupEntityLocalHome.class);
	}

	/**
	 * Assert user has right to change administrative data
	 */
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
		try {
			// A new local authorization service is created on each check, and
			// checkUserRightToChangeAdminData throws AccessDeniedException if the caller lacks the
			// right.
			AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator.getInstance().getHome(
					AuthorizationServiceLocalHome.class);
			AuthorizationServiceLocal autService = autServiceHome.create();
			autService.checkUserRightToChangeAdminData();
		} catch (AccessDeniedException e) {
			AdministrativeGroupServiceBean.LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch (NamingException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Convert a list of local entity beans into value objects
	 */
	private AdministrativeGroupVO[] getAdministrativeGroupVOs(Collection localEntities) {
		// A null collection yields null rather than an empty array, while an empty collection
		// yields a zero-length array.
		if (localEntities == null) {
			return null;
		}
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while (it.hasNext()) {
			results.add(((AdministrativeGroupEntityLocal) it.next()).getData());
		}
		// Passing a correctly sized typed array makes toArray fill and return an
		// AdministrativeGroupVO[] instead of an Object[].
		AdministrativeGroupVO[] tmpResults = new AdministrativeGroupVO[results.size()];
		return (AdministrativeGroupVO[]) results.toArray(tmpResults);
	}

	/**
	 * Obsolete the adminstrative group given its primary key
	 */
	public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
		this.changeObsolete(pk, Boolean.TRUE);
	}

	/**
	 * Unobsolete the adminstrative group given its primary key
	 */
	public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
		this.changeObsolete(pk, Boolean.FALSE);
	}

	/**
	 * Change obsolete status of adminstrative group
	 */
	private void changeObsolete(Long pk, Boolean obsolete) throws RemoveException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(pk, "pk");
		MISCheckUtils.assertParam(obsolete, "obsolete");

		this.checkCreateChangeRemoveAccess();
		try {
			// Uses true for withObsolete so a group that is already obsolete can still be found
			// and unobsoleted.
			AdministrativeGroupEntityLocal bean = this.getHome().findByPrimaryKey(pk, true);
			// some administrative groups may be already obsolete so do not check
			// then when changing their obsolete status
			AdministrativeGroupVO vo = bean.getData();
			vo.setObsolete(obsolete);
			// The second argument is the inverse of the new status: obsolete(pk) passes false and
			// unobsolete(pk) passes true. Lookup and finder failures surface as RemoveException
			// even when unobsoleting.
			bean.setData(vo, !obsolete.booleanValue());
		} catch (NamingException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			AdministrativeGroupServiceBean.LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}
}
