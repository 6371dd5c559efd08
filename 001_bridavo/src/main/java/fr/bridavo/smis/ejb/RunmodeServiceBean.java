/*
 * Manages runmode records through the runmode entity home. Each write operation first runs a
 * rights check through the authorization service. It then acts on the entity and returns a value
 * object read back from it; each caught failure marks the container transaction for rollback and
 * is thrown on as an EJB exception. Read operations skip the rights check and never mark rollback.
 * The session context set by the container is kept only so that failures can call setRollbackOnly.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.RunmodeEntityLocal;
import fr.bridavo.smis.ejb.entities.RunmodeEntityLocalHome;
import fr.bridavo.smis.vos.RunmodeVO;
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

public class RunmodeServiceBean implements SessionBean {
    private static final Logger LOG=Logger.getLogger(RunmodeServiceBean.class);

    /**
     * Set by the container in setSessionContext before any business method runs; used only to mark
     * the transaction for rollback.
     */
    private SessionContext context = null;

    public RunmodeServiceBean() {}

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.context = ctx;
    }

    public void ejbRemove() throws EJBException, RemoteException {}

    public void ejbActivate() throws EJBException, RemoteException {}

    public void ejbPassivate() throws EJBException, RemoteException {}

    public void ejbCreate() throws CreateException {}

    /**
     * Access is checked before the create, so a denied caller never reaches the entity home. A
     * naming failure is reported as a CreateException; create and validation failures are rethrown
     * as they are, each after a rollback mark. The value object returned comes from the new
     * entity, not from the argument.
     */
    public RunmodeVO createRunmode(RunmodeVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        
        checkCreateChangeRemoveAccess();

        try {
            RunmodeEntityLocal bean = getHome().create(vo);
            return bean.getData();
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * A pk is required because findByPrimaryKey locates the entity before setData copies the value
     * object into it. An entity that cannot be found, or a lookup that fails, is turned into a
     * CreateException. Validation failures keep their own type.
     */
    public RunmodeVO updateRunmode(RunmodeVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        
        checkCreateChangeRemoveAccess();

        try {
            RunmodeEntityLocal bean = getHome().findByPrimaryKey(vo.getPk());
            bean.setData(vo);
            return bean.getData();
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }
    
    /**
     * Finds and then removes the entity. A pk with no row ends in a RemoveException after the
     * transaction is marked for rollback.
     */
    public void removeRunmode(Long pk) throws RemoveException, AccessDeniedException {
        MISCheckUtils.assertParam(pk, "pk");
        
        checkCreateChangeRemoveAccess();

        try {
            RunmodeEntityLocal bean = getHome().findByPrimaryKey(pk);
            bean.remove();
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }
    
    
    /**
     * A read-only lookup, with no rights check and no rollback mark. A FinderException from
     * findByPrimaryKey, such as for an unknown pk, propagates unchanged; only naming failures are
     * wrapped.
     */
    public RunmodeVO findRunmodeByPk(Long pk) throws FinderException {
        MISCheckUtils.assertParam(pk, "pk");
        
        RunmodeVO vo = null;
        try {
            RunmodeEntityLocal bean = getHome().findByPrimaryKey(pk);
            vo = bean.getData();
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
        return vo;
    }
    
    /**
     * Results keep the order of pks, so results[i] belongs to pks[i]. One unknown pk aborts the
     * whole call and no partial array is returned. Example: pks {7, 3} gives {vo7, vo3}.
     */
    public RunmodeVO[] findRunmodesByPks(Long[] pks) throws FinderException {
        MISCheckUtils.assertArrayParam(pks, "pks");
        
        RunmodeVO[] results = new RunmodeVO[pks.length];
        for(int i = 0; i < pks.length; i++) {
            results[i] = findRunmodeByPk(pks[i]);
        }
        return results;
    }
    
    /**
     * The returned array keeps whatever order findAll yields.
     */
    public RunmodeVO[] findAllRunmodes() throws FinderException {
        try {
            Collection locals = getHome().findAll();
            return getRunmodeVOs(locals);
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    

    private RunmodeEntityLocalHome getHome()  throws NamingException {
        return (RunmodeEntityLocalHome)ServiceLocator.getInstance().getHome(RunmodeEntityLocalHome.class);
    }

    /**
     * Shared guard for the three write methods. Any outcome other than success marks rollback and
     * ends as an AccessDeniedException, so failing to create or find the authorization service is
     * treated as a denial.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        try {
            AuthorizationServiceLocal autService=((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class));
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not create one of the needed beans");
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }
    
    
    /**
     * Copies the data of each entity into an array of the same size. A null collection returns
     * null and an empty one returns a zero-length array.
     */
    private RunmodeVO[] getRunmodeVOs(Collection localEntities) {
        if(localEntities == null) {
            return null;
        }
        ArrayList results = new ArrayList(localEntities.size());
        for(Iterator it = localEntities.iterator(); it.hasNext();) {
            RunmodeEntityLocal entity = (RunmodeEntityLocal) it.next();
            results.add(entity.getData());
        }
        RunmodeVO[] tmpResults = new RunmodeVO[results.size()];
        return (RunmodeVO[])results.toArray(tmpResults);
    }
}
