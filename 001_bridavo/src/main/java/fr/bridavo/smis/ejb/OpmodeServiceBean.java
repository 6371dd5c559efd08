/*
 * Session bean carrying the opmode business methods declared by OpmodeService and
 * OpmodeServiceLocal, turning OpmodeEntityLocal entities into OpmodeVO value objects. Every method
 * looks up the entity home anew through ServiceLocator, calls a finder or create, and returns what
 * getData() gives. Writes first check the caller's right to change admin data through the
 * authorization service; on a failure they log, mark the container transaction for rollback
 * through the stored SessionContext, and throw a checked exception. A naming failure is rethrown
 * as the method's declared type: FinderException for reads, CreateException for writes,
 * AccessDeniedException in the access check.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.OpmodeEntityLocal;
import fr.bridavo.smis.ejb.entities.OpmodeEntityLocalHome;
import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class OpmodeServiceBean implements SessionBean {

    private static final Logger LOG = Logger
            .getLogger(OpmodeServiceBean.class);

    /**
     * Set by the container in setSessionContext; create, update and the access check use it to
     * mark the transaction rollback-only before throwing.
     */
    private SessionContext context = null;

    public void setSessionContext(SessionContext ctx) throws EJBException,
            RemoteException {
        this.context = ctx;
    }

    /**
     * The lifecycle callbacks do nothing because the bean keeps no state besides the session
     * context.
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbCreate() throws CreateException {

    }

    /**
     * @see fr.bridavo.smis.ejb.OpmodeService#findOpmodeByPk(java.lang.Long)
     */
    public OpmodeVO findOpmodeByPk(Long pk) throws FinderException {
        // A FinderException from findByPrimaryKey, such as for a key with no entity, passes
        // through unchanged; only a failed home lookup is converted, and no rollback is requested
        // here.
        OpmodeVO vo = null;
        try {
            OpmodeEntityLocal bean = getHome().findByPrimaryKey(pk);
            vo = bean.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
        return vo;
    }

    /**
     * @see fr.bridavo.smis.ejb.OpmodeService#findOpmodeByCode(java.lang.String)
     */
    public OpmodeVO findOpmodeByCode(String code) throws FinderException {
        OpmodeVO vo = null;
        try {
            OpmodeEntityLocal bean = getHome().findByCode(code);
            vo = bean.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
        return vo;
    }

    /**
     * @see fr.bridavo.smis.ejb.OpmodeService#findAllOpmodes()
     */
    public OpmodeVO[] findAllOpmodes() throws FinderException {
        try {
            // The finder's collection is turned into an array by getOpmodeVOs, so an empty result
            // gives an empty array.
            Collection beans = getHome().findAll();
            return getOpmodeVOs(beans);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * @see fr.bridavo.smis.ejb.OpmodeService#findBySafetyLetterRequested()
     */
    public OpmodeVO[] findBySafetyLetterRequested() throws FinderException {
        try {
            Collection beans = getHome().findBySafetyLetterRequested();
            return getOpmodeVOs(beans);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Resolves the entity home through ServiceLocator on each call; a naming failure surfaces as
     * NamingException for the caller to convert.
     */
    private OpmodeEntityLocalHome getHome() throws NamingException {
        OpmodeEntityLocalHome home = (OpmodeEntityLocalHome) ServiceLocator
                .getInstance().getHome(OpmodeEntityLocalHome.class);
        return home;
    }

    /**
     * Converts a collection of entity locals to value objects in iteration order; a null
     * collection gives null, an empty one an array of length 0, and an element that is not an
     * OpmodeEntityLocal fails with ClassCastException.
     */
    private OpmodeVO[] getOpmodeVOs(Collection localEntities) {
        if (localEntities == null) {
            return null;
        }
        ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            results.add(((OpmodeEntityLocal) it.next()).getData());
        }
        OpmodeVO[] tmpResults = new OpmodeVO[results.size()];
        return (OpmodeVO[]) (OpmodeVO[]) results.toArray(tmpResults);
    }

    /**
     * @see fr.bridavo.smis.ejb.OpmodeService#create(fr.bridavo.smis.vos.OpmodeVO)
     */
    public OpmodeVO create(OpmodeVO vo) throws CreateException,
            AccessDeniedException, VOValidateException {
        // The parameter check and the access check both run before the home lookup, so a refused
        // caller never reaches create.
        MISCheckUtils.assertParam(vo, "vo");
        checkCreateChangeRemoveAccess();
        try {
            OpmodeEntityLocal local = getHome().create(vo);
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
     * @see fr.bridavo.smis.ejb.OpmodeService#update(fr.bridavo.smis.vos.OpmodeVO)
     */
    public OpmodeVO update(OpmodeVO vo) throws CreateException,
            AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // The primary key is required because the entity is found by it, not created.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        checkCreateChangeRemoveAccess();
        try {
            OpmodeEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
            // getData is read back after setData, so the returned object reflects the entity's
            // state after the update.
            local.setData(vo);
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
     * Asks the authorization service whether the current user may change admin data; a refusal is
     * rethrown unchanged, while failure to create or look up the service is also reported as
     * AccessDeniedException, so the write is refused rather than allowed. Every path that throws
     * first marks the transaction rollback-only.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        AuthorizationServiceLocal autService;
        try {
            autService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(
                            AuthorizationServiceLocalHome.class);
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
}
