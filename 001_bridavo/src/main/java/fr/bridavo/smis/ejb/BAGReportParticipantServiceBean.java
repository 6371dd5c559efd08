/*
 * Session bean that creates, updates, removes and finds BAGReportParticipant records through the
 * participant entity home, exchanging data as BAGReportParticipantVO objects. Write methods
 * resolve the home through ServiceLocator, act on the entity, and on failure log it, mark the
 * container transaction rollback-only through the stored SessionContext, and rethrow. Finders copy
 * entity data into value objects, then on request attach the scientist, BAG report and laboratory
 * value objects fetched from their own services.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.BAGReportParticipantEntityLocal;
import fr.bridavo.smis.ejb.entities.BAGReportParticipantEntityLocalHome;
import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.BAGReportVO;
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
 * The BAGReportParticipantService bean have to be used to create new instances or
 * change existing ones of BAGReportParticipant.
 */
public class BAGReportParticipantServiceBean implements SessionBean {

//    static variables

    private static final Logger LOG = Logger.getLogger(BAGReportParticipantServiceBean.class);

//    instance variables

    private SessionContext context = null;

//    lifecycle methods

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // Kept for the error paths below, which call setRollbackOnly on it; the EJB container
        // supplies it before any business method runs.
        this.context = ctx;
    }

    /**
     * No resources are held beyond the context, so the lifecycle callbacks have nothing to release
     * or restore.
     */
    public void ejbRemove() throws EJBException, RemoteException {}

    public void ejbActivate() throws EJBException, RemoteException {}

    public void ejbPassivate() throws EJBException, RemoteException {}

    public void ejbCreate() throws CreateException {}

//    methods

    public BAGReportParticipantVO createBAGReportParticipant(BAGReportParticipantVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException {
        // The check runs outside the try, so a failure here is neither logged by this method nor
        // marks the transaction for rollback.
        MISCheckUtils.assertParam(vo, "vo");
        try {
            // The result is read back from the new entity rather than being the passed object, so
            // it reflects the entity's state after creation.
            BAGReportParticipantEntityLocal local = this.getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            // A failed lookup is reported as a CreateException carrying only the message; the
            // NamingException is logged but not chained.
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

    public BAGReportParticipantVO updateBAGReportParticipant(BAGReportParticipantVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // The key is checked too, because the existing entity is found by it.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        try {
            // A FinderException for an unmatched key falls into the generic catch below, which
            // marks rollback and rethrows it unchanged.
            BAGReportParticipantEntityLocal local = this.getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo);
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

    public void removeBAGReportParticipant(Long pk) throws Exception {
        MISCheckUtils.assertParam(pk, "pk");
        try {
            // The entity is located first and then removed through its local interface; an
            // unmatched key surfaces through the generic catch.
            BAGReportParticipantEntityLocal local = this.getHome().findByPrimaryKey(pk);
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
    
    public BAGReportParticipantVO findBAGReportParticipantByPk(Long pk, boolean withScientist, boolean withBAGReport, boolean withLaboratory) throws Exception {
    	MISCheckUtils.assertParam(pk, "pk");
        try {
            BAGReportParticipantEntityLocal local = this.getHome().findByPrimaryKey(pk);
            BAGReportParticipantVO vo = local.getData();
            // With all three flags false, the value object is returned as copied from the entity.
            this.setLinkedVOs(vo, withScientist, withBAGReport, withLaboratory);
            return vo;
        } catch (FinderException e) {
			LOG.warn("Could not look up one of the needed beans", e);
			throw e;
		}
    }
    
    public BAGReportParticipantVO[] findBAGReportParticipantsByBAGReportPk(Long BAGReportPk, boolean withScientist, boolean withBAGReport, boolean withLaboratory) throws Exception {
    	MISCheckUtils.assertParam(BAGReportPk, "BAGReportPk");
        try {
            // An empty collection gives an empty array, and the linking step then returns at once.
            Collection res = this.getHome().findByBAGReportPK(BAGReportPk);
            BAGReportParticipantVO[] bagrPVOs = this.getBAGReportParticipantVOs(res);
            this.setLinkedVOs(bagrPVOs, withScientist, withBAGReport, withLaboratory);
            return bagrPVOs;
        } catch (FinderException e) {
			LOG.warn("Could not look up one of the needed beans: " + e.getMessage());
			throw e;
		}
    }

//    private methods
    
    private BAGReportParticipantEntityLocalHome getHome() throws NamingException {
        return (BAGReportParticipantEntityLocalHome)ServiceLocator.getInstance().getHome(BAGReportParticipantEntityLocalHome.class);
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
    
    private BAGReportParticipantVO[] getBAGReportParticipantVOs(Collection localEntities) {
    	// A null collection yields null rather than an empty array.
    	if(localEntities == null)
    		return null;
    	
    	// Entities are copied in iteration order, so for three entities the array has length three
    	// in the finder's order.
    	ArrayList results = new ArrayList(localEntities.size());
    	for(Iterator it = localEntities.iterator(); it.hasNext(); )
    		results.add(((BAGReportParticipantEntityLocal)it.next()).getData());
    	
    	BAGReportParticipantVO[] tmpResults = new BAGReportParticipantVO[results.size()];
    	return (BAGReportParticipantVO[])(BAGReportParticipantVO[])results.toArray(tmpResults);
    }
    
    private void setLinkedVOs(BAGReportParticipantVO[] vos, boolean withScientist, boolean withBAGReport, boolean withLaboratory) throws Exception {
    	// Each element is enriched in place by the single-object overload below.
    	if(vos == null || vos.length <= 0)
    		return;

    	for(int i=0; i<vos.length; i++)
    		this.setLinkedVOs(vos[i], withScientist, withBAGReport, withLaboratory);
    }
    
    private void setLinkedVOs(BAGReportParticipantVO vo, boolean withScientist, boolean withBAGReport, boolean withLaboratory) throws Exception {
    	try {
	    	// Each flag triggers one service call per value object, so four participants with all
	    	// flags on make up to twelve calls.
	    	if(withScientist) {
	    		ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator
	    				.getInstance().getService(ScientistServiceLocalHome.class);
	    		// withLaboratory is passed on, so the scientist's laboratory data follows the same
	    		// flag; the third argument is always false.
	    		vo.setScientistVO(scientistService.findScientistByPk(vo.getScientistPk(), withLaboratory, false));
	    	}
	    	
	    	if(withBAGReport) {
	    		BAGReportServiceLocal bagReportService = (BAGReportServiceLocal)ServiceLocator
	    				.getInstance().getService(BAGReportServiceLocalHome.class);
	    		// The report is loaded with flags true, false, false, and the participant's report
	    		// key is then set from the loaded report.
	    		BAGReportVO bagrVO = bagReportService.findBAGReportByPk(vo.getBAGReportPk(),
	    				true, false, false);
	    		vo.setBAGReportPk(bagrVO.getPk());
	    		vo.setBagReportVO(bagrVO);
	    	}

	    	// A participant with no laboratory key keeps a null laboratory object even when the
	    	// flag is on.
	    	if(withLaboratory && vo.getLabPk() != null) {
	    		LaboratoryServiceLocal labService = (LaboratoryServiceLocal)ServiceLocator
	    				.getInstance().getService(LaboratoryServiceLocalHome.class);
	    		vo.setLabVO(labService.findLaboratoryByPk(vo.getLabPk(), false, false));
	    		if(vo.getLabPk() != vo.getLabVO().getPk())
	    			vo.setLabPk(vo.getLabVO().getPk());
	    	}
    	} catch (FinderException e) {
			LOG.warn("Could not look up one of the needed beans", e);
			throw e;
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			// Creation failures of linked services are rethrown as a FinderException, so finder
			// callers see one checked failure type; the original is logged but not chained.
			throw new FinderException("Could not create one of the needed beans");
		}
    }
}
