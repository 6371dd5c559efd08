/*
 * Stateless session bean that creates, updates, removes and finds publication entities and returns
 * them as value objects. Each business call resolves the publication entity's local home through
 * ServiceLocator. Create, update and remove first check their arguments, then ask the
 * authorization service for the admin-data right, and only then touch the entity. Any failure on
 * those paths marks the transaction rollback-only before rethrowing one of the method's declared
 * exceptions. The finders skip the access check and turn entity collections into value-object
 * arrays with getPublicationVOs; the container must call setSessionContext before any business
 * method, because the catch blocks use the stored context.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.PublicationEntityLocal;
import fr.bridavo.smis.ejb.entities.PublicationEntityLocalHome;
import fr.bridavo.smis.vos.PublicationVO;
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
 *
 * @ejb.bean name="PublicationServiceBean"
 * display-name="publicationService"
 * jndi-name="ejb/publicationService"
 * type="Stateless" view-type="remote"
 * @ejb.transaction type="Required"
 *
 */
public class PublicationServiceBean
        implements SessionBean {

    /**
     * Shared by every method in this bean, so each failure is logged with the same messages.
     */
    private static final Logger LOG = Logger.getLogger(PublicationServiceBean.class);
    /**
     * Used both for logging and as the text of the rethrown exception when a JNDI lookup fails.
     */
    private static final String MSG_LOOKUP_BEAN = "Could not look up one of the needed beans";
    private static final String MSG_FIND_BEAN = "Could not find one of the needed beans";
    private static final String MSG_VALIDATE_VO = "Could not validate the value object";
    private static final String MSG_CREATE = "Could not create one of the needed beans";
    /** The session context we need to set rollback only if something bad happens. */
    private SessionContext context = null;


    /**
     * Called by the container after this bean is instantiated and reaches
     * the SessionContext.
     * @param ctx the session context to set
     * @throws EJBException should not occur
     * @throws RemoteException subclass of RemoteException
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // Kept so that catch blocks can call setRollbackOnly, since application exceptions do not
        // roll the transaction back by themselves.
        context = ctx;
    }

    /**
     * @ejb.interface-method
     * @throws EJBException should not occur, is here to implement SessionBean interface
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * @ejb.interface-method
     * @throws EJBException should not occur, is here to implement SessionBean interface
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * @ejb.interface-method
     * @throws EJBException should not occur, is here to implement SessionBean interface
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * @ejb.create-method
     * @throws javax.ejb.CreateException
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     *
     * @param vo
     * @return
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     */
    public PublicationVO createPublication(PublicationVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        // The order is argument check, then authorization, then entity creation, so no entity is
        // created unless the access check returns normally.
        MISCheckUtils.assertParam(vo, "vo");
        checkCreateChangeRemoveAccess();
        PublicationEntityLocal local;
        try {
            // The returned VO is read back from the new entity, not taken from the caller's vo, so
            // it reflects whatever the entity holds after creation.
            local = getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            // CreateException is an application exception, so without this call the container
            // would still commit the transaction.
            context.setRollbackOnly();
            // The method does not declare NamingException, so the lookup failure is rethrown as
            // CreateException; the cause goes only to the log.
            throw new CreateException(MSG_LOOKUP_BEAN);
        } catch (CreateException e) {
            LOG.error(MSG_CREATE, e);
            context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            // A validation failure from the entity is passed on unchanged, after the transaction
            // is marked for rollback.
            LOG.error(MSG_VALIDATE_VO, e);
            context.setRollbackOnly();
            throw e;
        }

    }

    /**
     *
     * @param vo
     * @return
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     */
    public PublicationVO updatePublication(PublicationVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // Update locates the row by its key, so a VO without a pk is checked here, before any
        // access check or lookup.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        checkCreateChangeRemoveAccess();
        PublicationEntityLocal local;
        try {
            // The entity is found and then overwritten with the whole VO; the result is read back
            // after setData so the caller sees the stored state.
            local = getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            throw new CreateException(MSG_LOOKUP_BEAN);
        } catch (FinderException e) {
            LOG.error(MSG_FIND_BEAN, e);
            context.setRollbackOnly();
            throw new CreateException(MSG_FIND_BEAN);
        } catch (VOValidateException e) {
            LOG.error(MSG_VALIDATE_VO, e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     *
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     * @ejb.interface-method
     */
    public void removePublication(Long pk) throws RemoveException, AccessDeniedException {
        // Same order as create: check pk, check access, then find and remove.
        MISCheckUtils.assertParam(pk, "pk");
        checkCreateChangeRemoveAccess();
        PublicationEntityLocal local;
        try {
            local = getHome().findByPrimaryKey(pk);
            // The entity removal runs inside the current transaction; a RemoveException from it is
            // caught below and marks rollback.
            local.remove();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            // Lookup and finder failures are both turned into RemoveException so callers handle a
            // single failure type for removal.
            throw new RemoveException(MSG_LOOKUP_BEAN);
        } catch (FinderException e) {
            LOG.error(MSG_FIND_BEAN, e);
            context.setRollbackOnly();
            throw new RemoveException(MSG_FIND_BEAN);
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     *
     * @param pk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO findPublicationByPk(Long pk) throws FinderException {
        // Reads need no access check, and the catch blocks here do not mark rollback; a
        // FinderException from findByPrimaryKey, such as an unknown pk, reaches the caller
        // unchanged.
        MISCheckUtils.assertParam(pk, "pk");
        //everybody can find a publication
        PublicationVO vo = null;
        PublicationEntityLocal bean;
        try {
            bean = getHome().findByPrimaryKey(pk);
            vo = bean.getData();
            return vo;
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     *
     * @param description
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsByDescription(String description, boolean includeDeleted) throws FinderException {
        //everybody can find a publication
        PublicationEntityLocalHome localHome;
        // description is not checked, so a null is passed straight to the entity finder, together
        // with the includeDeleted flag.
        Collection locals;
        try {
            localHome = getHome();
            locals = localHome.findByDescription(description, includeDeleted);
            return getPublicationVOs(locals);

        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     *
     * @param userPk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsForUser(Long userPk) throws FinderException {
        // userPk is not checked; what a null key does depends on the entity finder.
        PublicationEntityLocalHome localHome;
        Collection locals;
        try {
            localHome = getHome();
            locals = localHome.findByUser(userPk);
            return getPublicationVOs(locals);

        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     *
     * @param pks
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsByPks(Long[] pks) throws FinderException {
        // The array check runs before the lookup; the finder itself decides how pks that match no
        // row are treated.
        MISCheckUtils.assertArrayParam(pks, "pks");
        //everybody can find a publication
        PublicationEntityLocalHome localHome;
        Collection locals;
        try {
            localHome = getHome();
            locals = localHome.findByPks(pks);
            // Result order follows the finder's collection, not the order of pks.
            return getPublicationVOs(locals);

        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * The home is fetched through ServiceLocator on every call instead of being kept in a field.
     */
    private PublicationEntityLocalHome getHome() throws NamingException {
        return (PublicationEntityLocalHome) ServiceLocator.getInstance().getHome(PublicationEntityLocalHome.class);
    }

    /**
     * Create, update and remove all require the same right to change admin data; read methods
     * never call this.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        try {
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator.getInstance().getHome(AuthorizationServiceLocalHome.class);
            // A fresh authorization service is created from its local home for each check.
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) autServiceHome.create();
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error(MSG_CREATE, e);
            context.setRollbackOnly();
            throw new AccessDeniedException(MSG_CREATE);
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            throw new AccessDeniedException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * A null collection gives null, not an empty array, so callers must handle both null and a
     * zero-length result.
     */
    private PublicationVO[] getPublicationVOs(Collection localEntities) {
        PublicationVO[] results = null;
        if (localEntities == null) {
            return null;
        }

        // Pre-sized to the collection size; for example, 3 entities give a list and an array of
        // length 3, in iterator order.
        ArrayList resultList = new ArrayList(localEntities.size());
        PublicationEntityLocal entityLocal;
        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            entityLocal = (PublicationEntityLocal) it.next();
            resultList.add(entityLocal.getData());
        }
        // Passing a typed array makes toArray return PublicationVO[] instead of Object[]; because
        // its size matches exactly, toArray fills and returns this same array.
        PublicationVO[] tmpResults = new PublicationVO[resultList.size()];
        results = (PublicationVO[]) resultList.toArray(tmpResults);
        return results;
    }
}
