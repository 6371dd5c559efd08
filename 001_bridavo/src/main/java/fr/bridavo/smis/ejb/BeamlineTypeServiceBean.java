/*
 * Session bean that creates, updates, removes, looks up and lists beamline type records, and sets
 * or clears their obsolete flag. It hands out BeamlineTypeVO values built with getData, never
 * entity references. Each call fetches the entity local home through ServiceLocator. Each write
 * first passes checkCreateChangeRemoveAccess, then works on the entity, and marks the transaction
 * rollback-only on any failure before it rethrows. Reads skip the access check and never mark
 * rollback.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.BeamlineTypeEntityLocal;
import fr.bridavo.smis.ejb.entities.BeamlineTypeEntityLocalHome;
import fr.bridavo.smis.vos.BeamlineTypeVO;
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

public class BeamlineTypeServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(BeamlineTypeServiceBean.class);
    /**
     * The container sets this through setSessionContext before any business method runs. Write
     * paths use it to mark the current transaction rollback-only, so it must not be null when they
     * fail.
     */
    private SessionContext context = null;

    @Override
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.context = ctx;
    }

    @Override
    public void ejbRemove() throws EJBException, RemoteException {
    }

    @Override
    public void ejbActivate() throws EJBException, RemoteException {
    }

    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Nothing to initialise: the bean keeps no state besides the context, and it looks up every
     * home again on each call.
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Checks the argument and the caller's rights, creates the entity from vo, and returns what
     * the new entity reports through getData rather than the vo that was passed in.
     */
    public BeamlineTypeVO createBeamlineType(BeamlineTypeVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        // The access check comes before any entity work, so a refused caller never reaches create.
        // When the check throws, it has already marked rollback itself.
        checkCreateChangeRemoveAccess();
        try {
            BeamlineTypeEntityLocal local = getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // A naming failure becomes a CreateException so the method keeps its declared
            // exception types. The original cause goes only to the log, not into the new
            // exception.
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
     * Needs both vo and its primary key. It loads the existing entity by that key, copies vo onto
     * it with false as the second setData argument, and returns the entity's data as it stands
     * after the write.
     */
    public BeamlineTypeVO updateBeamlineType(BeamlineTypeVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

        checkCreateChangeRemoveAccess();
        try {
            BeamlineTypeEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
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
     * Finds the entity by pk and removes it. Lookup, not-found and remove failures all mark
     * rollback. The first two are rewrapped as RemoveException without their cause.
     */
    public void removeBeamlineType(Long pk) throws RemoveException, AccessDeniedException {
        MISCheckUtils.assertParam(pk, "pk");

        checkCreateChangeRemoveAccess();
        try {
            BeamlineTypeEntityLocal local = getHome().findByPrimaryKey(pk);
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
     * Read-only, so there is no access check and no rollback marking. A FinderException from
     * findByPrimaryKey, such as for an unknown pk, propagates unchanged; only a naming failure is
     * converted.
     */
    public BeamlineTypeVO findBeamlineTypeByPk(Long pk) throws FinderException {
        MISCheckUtils.assertParam(pk, "pk");

        BeamlineTypeVO vo = null;
        BeamlineTypeEntityLocal bean = null;
        try {
            bean = getHome().findByPrimaryKey(pk);
            vo = bean.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }

        return vo;
    }

    /**
     * includeObsolete is passed straight to the entity finder. The array holds one VO per entity,
     * in the order the finder's collection iterates.
     */
    public BeamlineTypeVO[] findAllBeamlineTypes(boolean includeObsolete) throws FinderException {
        try {
            Collection locals = getHome().findAll(includeObsolete);
            return getBeamlineTypeVOs(locals);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * The home is fetched again on each call and not stored in a field.
     */
    private BeamlineTypeEntityLocalHome getHome() throws NamingException {
        return (BeamlineTypeEntityLocalHome) ServiceLocator.getInstance().getHome(BeamlineTypeEntityLocalHome.class);
    }

    /**
     * Creates an authorization service instance and asks it to check the caller's right to change
     * admin data. Every failure marks rollback and ends as AccessDeniedException, including
     * failure to reach that service. Only the log level, warn or error, tells a refused user apart
     * from an unavailable service.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        try {
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator.getInstance().getHome(AuthorizationServiceLocalHome.class);
            AuthorizationServiceLocal autService = autServiceHome.create();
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
     * Returns null for a null collection and an empty array for an empty one. Each element must be
     * a BeamlineTypeEntityLocal, or the cast throws ClassCastException. For example, three
     * entities give a three-element array in iteration order.
     */
    private BeamlineTypeVO[] getBeamlineTypeVOs(Collection localEntities) {
        if (localEntities == null) {
            return null;
        }
        ArrayList<BeamlineTypeVO> results = new ArrayList<BeamlineTypeVO>(localEntities.size());
        for (Iterator it = localEntities.iterator(); it.hasNext();) {
            BeamlineTypeEntityLocal local = (BeamlineTypeEntityLocal) it.next();
            results.add(local.getData());
        }
        // Because the array is sized to results.size(), toArray fills and returns this same array
        // instead of allocating another.
        BeamlineTypeVO[] tmpResults = new BeamlineTypeVO[results.size()];
        return results.toArray(tmpResults);
    }

    /**
     * Sets the obsolete flag to true through changeObsolete. The record itself stays in place.
     */
    public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
        changeObsolete(pk, Boolean.TRUE);
    }

    /**
     * Sets the obsolete flag back to false through changeObsolete.
     */
    public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
        changeObsolete(pk, Boolean.FALSE);
    }

    /**
     * Loads the entity, changes only the obsolete field of its current data, and writes that data
     * back. The second setData argument is the negation of obsolete: false when obsoleting, true
     * when unobsoleting. Lookup and not-found failures are reported as RemoveException.
     */
    private void changeObsolete(Long pk, Boolean obsolete) throws RemoveException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(pk, "pk");
        MISCheckUtils.assertParam(obsolete, "obsolete");

        checkCreateChangeRemoveAccess();
        try {
            BeamlineTypeEntityLocal bean = getHome().findByPrimaryKey(pk);
            BeamlineTypeVO vo = bean.getData();
            vo.setObsolete(obsolete);
            bean.setData(vo, !obsolete);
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
