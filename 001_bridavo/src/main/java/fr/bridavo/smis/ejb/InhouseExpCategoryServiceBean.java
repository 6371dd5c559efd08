package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.InhouseExpCategoryEntityLocal;
import fr.bridavo.smis.ejb.entities.InhouseExpCategoryEntityLocalHome;
import fr.bridavo.smis.vos.InhouseExpCategoryVO;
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
 * Session bean for in-house experiment categories. Writes need the admin-data right and roll back
 * on any failure, while the finders need neither.
 */
public class InhouseExpCategoryServiceBean implements SessionBean {

    private static final Logger LOG =
	Logger.getLogger(InhouseExpCategoryServiceBean.class);

    /**
     * Set by the container before any business method. Used only on failure paths, to mark the
     * transaction rollback-only.
     */
    private SessionContext context = null;

    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     * @param ctx A SessionContext
     */
    public void setSessionContext(SessionContext ctx) throws EJBException,
        RemoteException {

        this.context = ctx;
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {

    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {

    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {

    }

    /**
     * Empty, but it must exist to match the no-argument create() of the home interfaces.
     */
    public void ejbCreate() throws CreateException {

    }

    /**
     * @param vo An InhouseExpCategoryVO
     * @return An InhouseExpCategoryVO
     * @throws CreateException If something goes wrong during the creation
     * @throws AccessDeniedException If the current user is not allowed
     * to create an InhouseExpCategory
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public InhouseExpCategoryVO createInhouseExpCategory(InhouseExpCategoryVO vo)
        throws CreateException, AccessDeniedException, VOValidateException {

	// Rejected before the access check, so even a user without rights gets the parameter error
	// first.
	MISCheckUtils.assertParam(vo, "vo");

	checkCreateChangeRemoveAccess();
	try {
	    InhouseExpCategoryEntityLocal local = this.getHome().create(vo);
	    // Returns the entity's stored view, not the supplied object.
	    return local.getData();
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    // Rollback-only so no part of the failed create is committed.
	    this.context.setRollbackOnly();
	    throw new CreateException(
		    "Could not look up one of the needed beans");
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
     * @param vo An InhouseExpCategoryVO
     * @return An InhouseExpCategoryVO
     * @throws CreateException If something goes wrong during the update
     * @throws AccessDeniedException If the current user is not allowed
     * to change an InhouseExpCategory
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public InhouseExpCategoryVO updateInhouseExpCategory(InhouseExpCategoryVO vo)
        throws CreateException, AccessDeniedException, VOValidateException {

	MISCheckUtils.assertParam(vo, "vo");
	// The primary key picks the category to overwrite and must be set before the lookup.
	MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

	checkCreateChangeRemoveAccess();
	try {
	    InhouseExpCategoryEntityLocal local =
		this.getHome().findByPrimaryKey(vo.getPk());
	    local.setData(vo);
	    // Read back after setData so the caller gets the stored state.
	    return local.getData();
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    this.context.setRollbackOnly();
	    throw new CreateException(
		    "Could not look up one of the needed beans");
	} catch (FinderException e) {
	    LOG.error("Could not find one of the needed beans", e);
	    this.context.setRollbackOnly();
	    // A missing category reaches the caller as CreateException, since update declares no
	    // FinderException.
	    throw new CreateException(
		    "Could not find one of the needed beans");
	} catch (VOValidateException e) {
	    LOG.error("Could not validate the value object", e);
	    this.context.setRollbackOnly();
	    throw e;
	}
    }

    /**
     * @param pk An InhouseExpCategoryVO primary key
     * @throws RemoveException Thrown if something goes wrong during
     * the removal of the data
     * @throws AccessDeniedException If the current user is not allowed
     * to remove an InhouseExpCategoryVO
     */
    public void removeInhouseExpCategory(Long pk)
	throws RemoveException, AccessDeniedException  {

	MISCheckUtils.assertParam(pk, "pk");

	checkCreateChangeRemoveAccess();
	try {
	    InhouseExpCategoryEntityLocal local =
		this.getHome().findByPrimaryKey(pk);
	    // Reached only when the finder located the category. An unknown key fails before anything
	    // is removed.
	    local.remove();
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    this.context.setRollbackOnly();
	    throw new RemoveException(
		    "Could not look up one of the needed beans");
	} catch (FinderException e) {
	    LOG.error("Could not find one of the needed beans", e);
	    this.context.setRollbackOnly();
	    // A missing category is reported as RemoveException.
	    throw new RemoveException(
		    "Could not find one of the needed beans");
	} catch (RemoveException e) {
	    LOG.error("Could not remove the bean", e);
	    this.context.setRollbackOnly();
	    throw e;
	}
    }

    /**
     * @param pk An InhouseExpCategoryVO primary key
     * @return An InhouseExpCategoryVO
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO findInhouseExpCategoryByPk(Long pk)
	throws FinderException {

	// No access check here. A FinderException for an unknown key propagates unchanged.
	MISCheckUtils.assertParam(pk, "pk");

	InhouseExpCategoryVO vo = null;
	try {
	    InhouseExpCategoryEntityLocal bean =
		this.getHome().findByPrimaryKey(pk);
	    vo = bean.getData();
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    throw new FinderException(
		    "Could not look up one of the needed beans");
	}

	return vo;
    }

    public InhouseExpCategoryVO findInhouseExpCategoryByCode(String code)
	throws FinderException  {

	// The code is checked with assertStringParam rather than the plain null check used for keys.
	MISCheckUtils.assertStringParam(code, "code");

	InhouseExpCategoryVO vo = null;
	try {
	    InhouseExpCategoryEntityLocal bean =
		this.getHome().findByCode(code);
	    vo = bean.getData();
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    throw new FinderException(
		    "Could not look up one of the needed beans");
	}

	return vo;
    }

    /**
     * @param includeObsolete Whether obsolete categories are included
     * @return An InhouseExpCategoryVO array
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO[] findAllInhouseExpCategories(boolean includeObsolete)
	throws FinderException {
	try {
	    // includeObsolete is passed straight to findAll. Which categories count as obsolete is
	    // decided there.
	    Collection locals = this.getHome().findAll(includeObsolete);
	    // A null collection from findAll gives a null result, not an empty array.
	    return this.getInhouseExpCategoryVOs(locals);
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    throw new FinderException(
		"Could not look up one of the needed beans");
	}
    }

    /***************************************************************
     *                                                             *
     *                     Private Section                         *
     *                                                             *
     **************************************************************/

    /**
     * @return An InhouseExpCategoryEntityLocalHome
     * @throws NamingException Thrown if something goes wrong in the naming look up
     */
    private InhouseExpCategoryEntityLocalHome getHome() throws NamingException {

	// A fresh ServiceLocator lookup on each call.
	return (InhouseExpCategoryEntityLocalHome) ServiceLocator.getInstance().
	    getHome(InhouseExpCategoryEntityLocalHome.class);
    }

    /**
     * Checks if the current user is allowed to create, change
     * or remove value objects.
     * @throws AccessDeniedException If the current user is not allowed
     * to access value objects
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {

	try {
	AuthorizationServiceLocal autService =
		(AuthorizationServiceLocal) ServiceLocator.getInstance().
		getService(AuthorizationServiceLocalHome.class);
	autService.checkUserRightToChangeAdminData();
	} catch (AccessDeniedException e) {
	    LOG.warn("Access denied for user", e);
	    this.context.setRollbackOnly();
	    // Rethrown as is after marking rollback-only.
	    throw e;
	} catch (CreateException e) {
	    LOG.error("Could not create one of the needed beans", e);
	    this.context.setRollbackOnly();
	    // An authorization service that cannot be created counts as a denial, so no write proceeds
	    // unchecked.
	    throw new AccessDeniedException("Could not create one of the needed beans");
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    this.context.setRollbackOnly();
	    // An authorization service that cannot be found also counts as a denial.
	    throw new AccessDeniedException("Could not look up one of the needed beans");
	}
    }

    /**
     * Gets an InhouseExpCategoryVO array from a Collection
     * of InhouseExpCategoryEntityLocal beans.
     * @param localEntities A Collection of InhouseExpCategoryEntityLocal beans
     * @return An InhouseExpCategoryVO array
     */
    private InhouseExpCategoryVO[] getInhouseExpCategoryVOs(Collection localEntities) {

	// A null collection gives null. An empty collection gives an empty array.
	if (localEntities == null) {
	    return null;
	}

	ArrayList results = new ArrayList(localEntities.size());
	Iterator it = localEntities.iterator();
	while (it.hasNext()) {
	    results.add(((InhouseExpCategoryEntityLocal) it.next()).getData());
	}

	InhouseExpCategoryVO[] tmpResults = new InhouseExpCategoryVO[results.size()];
	// tmpResults has exactly the right size, so toArray fills it. The cast holds because its
	// runtime type is InhouseExpCategoryVO[].
	return (InhouseExpCategoryVO[]) results.toArray(tmpResults);
    }
}
