/*
 * Session bean that creates, updates, removes and lists the publication entries of a BAG report
 * through the publication entity home, passing data as BAGReportPublicationVO objects. Write
 * methods resolve the home through ServiceLocator on each call, act on the entity and, on any
 * caught failure, log it, mark the container transaction rollback-only through the stored
 * SessionContext and rethrow. The finder returns plain copies of entity data, and its failures do
 * not mark rollback.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.BAGReportPublicationEntityLocal;
import fr.bridavo.smis.ejb.entities.BAGReportPublicationEntityLocalHome;
import fr.bridavo.smis.vos.BAGReportPublicationVO;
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
 * This BAGReportPublicationService bean have to be used to create new instances or
 * change existing ones of BAGReportPublication.
 */
public class BAGReportPublicationServiceBean implements SessionBean {

//    static variables

    private static final Logger LOG = Logger.getLogger(BAGReportPublicationServiceBean.class);

//    instance variables

    private SessionContext context = null;

//    lifecycle methods

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // Needed by the error paths, which call setRollbackOnly on this context.
        this.context = ctx;
    }

    public void ejbRemove() throws EJBException, RemoteException {}

    public void ejbActivate() throws EJBException, RemoteException {}

    public void ejbPassivate() throws EJBException, RemoteException {}

    public void ejbCreate() throws CreateException {}

//    methods

    public BAGReportPublicationVO createBAGReportPublication(BAGReportPublicationVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException {
        // Checked outside the try, so a rejection here is not logged and does not mark rollback.
        MISCheckUtils.assertParam(vo, "vo");
        try {
            // The entity is built from the value object and its data read back, so the result
            // reflects the entity after creation.
            BAGReportPublicationEntityLocal local = this.getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            // The naming failure becomes a CreateException with only the message; the cause is
            // logged but not chained.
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

    public BAGReportPublicationVO updateBAGReportPublication(BAGReportPublicationVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // Update needs the key to find the existing entity.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        try {
            // An unmatched key gives a FinderException, caught by the generic handler below, which
            // marks rollback and rethrows it.
            BAGReportPublicationEntityLocal local = this.getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo);
            // Returns data read back from the entity after setData, not the caller's object.
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (Exception e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
    }

    public void removeBAGReportPublication(Long pk) throws Exception, NamingException, RemoveException {
        MISCheckUtils.assertParam(pk, "pk");
        try {
            // A failed lookup here is also reported as a CreateException, so callers of remove may
            // see that type.
            BAGReportPublicationEntityLocal local = this.getHome().findByPrimaryKey(pk);
            local.remove();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (Exception e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
    }

    /**
     * Unlike the write methods, the key is not checked first; it is passed straight to the finder.
     */
    public BAGReportPublicationVO[] findPublicationsByBAGReport(Long BAGReportPK) throws Exception {
        try {
            // A NamingException from getHome is not caught here and propagates unchanged; only
            // finder failures are logged.
            Collection res = this.getHome().findByBAGReportPK(BAGReportPK);
            BAGReportPublicationVO[] vos = this.getBAGReportPublicationVOs(res);
            return vos;
        } catch (FinderException e) {
			LOG.warn("Could not look up one of the needed beans", e);
			throw e;
		}
    }

//    private methods
    
    private BAGReportPublicationEntityLocalHome getHome() throws NamingException {
        // Looked up on every call; no home reference is kept between calls.
        return (BAGReportPublicationEntityLocalHome)ServiceLocator.getInstance().getHome(BAGReportPublicationEntityLocalHome.class);
    }

    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        try {
            fr.bridavo.smis.ejb.AuthorizationServiceLocal autService = (fr.bridavo.smis.ejb.AuthorizationServiceLocal)ServiceLocator.getInstance().getService(fr.bridavo.smis.ejb.AuthorizationServiceLocal.class);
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
    
    private BAGReportPublicationVO[] getBAGReportPublicationVOs(Collection localEntities) {
    	// Null input gives null, an empty collection an empty array; otherwise entity data is
    	// copied in iteration order.
    	if(localEntities == null)
    		return null;
    	
    	ArrayList results = new ArrayList(localEntities.size());
    	for(Iterator it = localEntities.iterator(); it.hasNext(); )
    		results.add(((BAGReportPublicationEntityLocal)it.next()).getData());
    	
    	BAGReportPublicationVO[] tmpResults = new BAGReportPublicationVO[results.size()];
    	return (BAGReportPublicationVO[])(BAGReportPublicationVO[])results.toArray(tmpResults);
    }

    private void setLinkedVOs(BAGReportPublicationVO[] vos) throws Exception {
    	if(vos == null || vos.length <= 0)
    		return;

    	for(int i=0; i<vos.length; i++)
    		this.setLinkedVOs(vos[i]);
    }

    private void setLinkedVOs(BAGReportPublicationVO vo) throws Exception {
    	try {
	    	PublicationServiceLocal publicationService = (PublicationServiceLocal)ServiceLocator
	    			.getInstance().getService(PublicationServiceLocalHome.class);
	    	publicationService.findPublicationByPk(vo.getPublicationPk());
    	} catch (FinderException e) {
			LOG.warn("Could not look up one of the needed beans", e);
			throw e;
		}
    }
}
