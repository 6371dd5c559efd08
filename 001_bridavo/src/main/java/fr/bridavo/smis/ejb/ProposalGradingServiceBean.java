package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalGradingEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalGradingEntityLocalHome;
import fr.bridavo.smis.vos.ProposalGradingVO;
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
 * Implementation of the EJB API for accessing the entity
 * objects ProposalGradingEntity. Intended for clients 
 * that want to use it locally. The EJB is the FACADE of a number of local EJBs.
 */
public class ProposalGradingServiceBean implements SessionBean {

    /**
     * This one logger is shared by all instances. Each failure is logged here before it is
     * rethrown, because the rethrown exception does not carry the original cause.
     */
    private static final Logger LOG = Logger.getLogger(ProposalGradingServiceBean.class);
     
    /**
     * The EJB container set context.
     */
   private SessionContext context = null;
   
    
    /**
     * Empty default-constructor
     */
    public ProposalGradingServiceBean() {
    }

    /**
     * Set the EJB context to the Bean instance
     * @param ctx the EJB context
     * @throws javax.ejb.EJBException in case of a system error 
     * @throws java.rmi.RemoteException
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // The context is kept so that failure paths can call setRollbackOnly on the caller's
        // transaction.
        this.context = ctx;
    }

    /**
     *
     * @throws javax.ejb.EJBException in case of a system error
     * @throws java.rmi.RemoteException
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     *
     * @throws javax.ejb.EJBException in case of a system error
     * @throws java.rmi.RemoteException
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     *
     * @throws javax.ejb.EJBException in case of a system error
     * @throws java.rmi.RemoteException
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Initialization of the bean.
     * @throws javax.ejb.CreateException in case the creation did not succeed
     */
    public void ejbCreate() throws CreateException {
    }
    
    /**
     * Create a ProposalGrading object
     * @param proposalGradingVO Value Object representing the ProposalGrading
     * @throws javax.ejb.CreateException if object could no be created
     * @throws AccessDeniedException if creation  is not allowed
     * @throws VOValidateException if vo passed as capability is not valid (id by the validate() method of ValueObject)     
     * @return the proposalGrading given in parameter with primary key as result of creation
     */
    public ProposalGradingVO createProposalGrading(ProposalGradingVO proposalGradingVO) throws CreateException, AccessDeniedException, VOValidateException {
        // Checks run in a fixed order: argument check, then access check, then entity lookup. No
        // entity work starts for a bad argument or a denied user.
        MISCheckUtils.assertParam(proposalGradingVO, "vo");
        
        //Check access
        checkCreateChangeRemoveAccess();
        
        // Every failure below marks the transaction rollback-only before it is thrown. A
        // half-finished create cannot commit. A NamingException is rethrown as CreateException so
        // that only declared exceptions leave the method.
        try {
            // Get home and create the new ProposalGrading
            ProposalGradingEntityLocal local = getHome().create(proposalGradingVO);
              
            // Return the VO with new primary key
            return  local.getData();
            
        }   catch (NamingException e) {
            // The new exception carries only a message. The stack trace of the lookup failure
            // survives only in this log line.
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
     * Update a ProposalGrading object
     * @param proposalGradingVO Value Object representing the ProposalGrading
     * @throws javax.ejb.CreateException if object could no be found
     * @throws AccessDeniedException if update is not allowed
     * @throws VOValidateException if vo passed as capability is not valid (id by the validate() method of ValueObject)     
     * @return the proposalGrading given in parameter with new state
     */
    public ProposalGradingVO updateProposalGrading(ProposalGradingVO proposalGradingVO) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(proposalGradingVO, "vo");
        // Unlike create, update needs the primary key, because the existing row is found by it.
        MISCheckUtils.assertParam(proposalGradingVO.getPk(), "vo.getPk");
        
        //Check access
        checkCreateChangeRemoveAccess();
        
        // The finder failure, including "no grading with this pk", is reported as CreateException,
        // not FinderException. That matches the throws clause of the interfaces.
        try {
            // Get home and find the ProposalGrading
            ProposalGradingEntityLocal local = getHome().findByPrimaryKey(proposalGradingVO.getPk());
              
            //Update
            local.setData(proposalGradingVO);
            
            // Return the VO
            return  local.getData();
            
        }   catch (NamingException e) {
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
     * Removes a ProposalGrading.
     * @param pk the primary key of the ProposalGrading
     * @throws javax.ejb.RemoveException if no ProposalGrading with the given primary key exists or if it could no be removed
     */
    public void removeProposalGrading(Long pk) throws RemoveException, AccessDeniedException {
        // The entity is found by key and then removed. An unknown key ends as RemoveException, not
        // FinderException.
        MISCheckUtils.assertParam(pk, "pk");
        
        //Check access
        checkCreateChangeRemoveAccess();
        
        try {
            //Get bean
            ProposalGradingEntityLocal local = this.getHome().findByPrimaryKey(pk);
            
            //Remove proposalGrading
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
     * Removes all proposalgradings for a given proposal.
     * @param proposalPk the primary key of the Proposal
     * @throws javax.ejb.RemoveException if all the grading could not be removed
     */
    public void removeProposalGradingsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException {
        // The argument check and access check run once here, and again for every grading removed
        // below.
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        
        //Check access
        checkCreateChangeRemoveAccess();
        
        // If any single removal fails, the whole transaction is marked rollback-only. Gradings
        // already removed in this loop are then undone with it.
        try {
            //Get beans
            Collection locals = this.getHome().findByProposal(proposalPk);
            
            //Remove proposalGrading
            if (locals != null && !locals.isEmpty() ){
                for (Iterator it = locals.iterator(); it.hasNext();){
                    ProposalGradingEntityLocal aGrading = (ProposalGradingEntityLocal)it.next();
                    // This is a direct call on this, not through the EJB interface. It runs in the
                    // same transaction and security context as the outer call.
                    removeProposalGrading(aGrading.getPk());
                }
            }
            
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            // A RemoveException from the inner call is already logged and already marked
            // rollback-only there. It is logged a second time here.
            LOG.error("Could not remove the bean", e);
            this.context.setRollbackOnly();
            throw e;
        }
        
    }
    
  
    /**
     * Retrieves the ProposalGrading with the given primary key.
     * @param pk the primary key of the ProposalGrading to find
     * @param withProposal if true proposal is put in ProposalGradingVO 
     * @param withReports if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO 
     * @throws javax.ejb.FinderException if an error occurs
     * @return a Value Object representing the found ProposalGrading
     */
    public ProposalGradingVO findProposalGradingByPk(Long pk, boolean withProposal, boolean withReports, boolean withReviewer) throws FinderException {
        MISCheckUtils.assertParam(pk, "pk");
        
        // Read paths never call setRollbackOnly. A FinderException from the finder, such as an
        // unknown pk, is not caught and reaches the caller unchanged.
        try {
            ProposalGradingEntityLocal bean = getHome().findByPrimaryKey(pk);
            ProposalGradingVO vo = bean.getData();
            // Linked VOs are attached only after the entity's data has been copied into the VO.
            setLinkedVOs(vo, withProposal, withReports, withReviewer);
            return vo;
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    
    /**
     * Retrieves the ProposalGrading with the given proposal and reviewer pk.
     * @param proposalPk the primary key of the proposal
     * @param reviewerPk the primary key of the reviewer
     * @param withProposal if true proposal is put in ProposalGradingVO 
     * @param withReports if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO   
     * @throws javax.ejb.FinderException if an error occurs
     * @return a Value Object representing the found ProposalGrading
     */
    public ProposalGradingVO findByProposalAndReviwer(Long proposalPk, Long reviewerPk, boolean withProposal, boolean withReports, boolean withReviewer) throws FinderException {
        // Both keys are required; neither may be left out to widen the search.
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        MISCheckUtils.assertParam(reviewerPk, "reviewerPk");
        
        try {
            ProposalGradingEntityLocal bean = getHome().findByProposalAndReviwer(proposalPk, reviewerPk);
            ProposalGradingVO vo = bean.getData();
            setLinkedVOs(vo, withProposal, withReports, withReviewer);
            return vo;
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Retrieves the ProposalGradings for the given proposal
     * @param proposalPk  the primary key of the proposal
     * @param withProposal  if true proposal is put in ProposalGradingVO 
     * @param withReports  if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO 
     * @return an array of ProposalGradingVOs
     * @throws javax.ejb.FinderException if an error occurs
     */
    public ProposalGradingVO[] findProposalGradingByProposal(Long proposalPk, boolean withProposal, boolean withReports, boolean withReviewer) throws FinderException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        
        ProposalGradingVO[] vos = null;
        
        try {
            // A null collection from the finder yields a null result. An empty one yields an empty
            // array. setLinkedVOs accepts both.
            vos  =  getProposalGradingVOs( getHome().findByProposal(proposalPk));
            setLinkedVOs(vos, withProposal, withReports, withReviewer);
            return  vos;
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    
    /**
     * Gets a reference to the local home for accessing ProposalGrading entities.
     * @return the local home for accessing ProposalGrading entities
     * @throws javax.naming.NamingException if the home can not be found
     */
    private ProposalGradingEntityLocalHome getHome() throws NamingException{
        // The home is fetched through the locator on every call. The bean holds no reference
        // between calls.
        ServiceLocator locator = ServiceLocator.getInstance();
        return (ProposalGradingEntityLocalHome) locator.getHome(ProposalGradingEntityLocalHome.class);
    }
    
    /**
     * Check if the user is allowed to create a change and remove data in Proposal
     * @throws fr.bridavo.smis.ejb.AccessDeniedException if the user is not allowed to create objects of the given kind
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException{
        // Every failure here is reported as AccessDeniedException, including lookup and creation
        // failures. Callers can tell a real denial from a missing service only through the log.
        // Every path marks the transaction rollback-only.
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) locator.getService(AuthorizationServiceLocalHome.class);
            
            //Check if access is allowed
            autService.checkUserRightToChangeAdminData();                  
        } catch (AccessDeniedException e) {
            // A denial is logged as a warning; infrastructure failures below are logged as errors.
            LOG.warn("Access denied for user", e);
            //TODO do we need to set rollback only?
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
     * Gets cmrs, then extraxt value object associated
     * @param localEntities CMR to map into value object
     * @return VO
     */
    private ProposalGradingVO[] getProposalGradingVOs (Collection localEntities) {
 
        // cmrs NOT mapped ... 
        if (localEntities == null) return null;
        
        // Result
        ArrayList results = new ArrayList(localEntities.size());
        
        // extract VO for each CMR
        Iterator it = localEntities.iterator();
        // The cast assumes every element is a ProposalGradingEntityLocal. Any other element type
        // throws ClassCastException.
        while (it.hasNext()) {
            ProposalGradingEntityLocal local = (ProposalGradingEntityLocal) it.next();
            results.add(local.getData());
        }
        
        // model from array
        ProposalGradingVO[] tmpResults = new ProposalGradingVO[results.size()];
        // The target array is sized exactly, so toArray fills it and returns it. For example, 3
        // entities give an array of length 3.
        return (ProposalGradingVO[])results.toArray(tmpResults);  
    }
    
    
   /**
     * Set linked VOs in ProposalGradingVOs
     * @param vos to complete with linked VOs
     * @param withProposals  if true set proposal in ProposalGradingVO
     * @param withReports  if true set report in ProposalGradingVO 
     * @param withReviewer  if true set reviewer in ProposalGradingVO
     * @throws javax.ejb.FinderException if an error occurs
     */
    private void setLinkedVOs(ProposalGradingVO[] vos, boolean withProposals, boolean withReports, boolean withReviewer) throws FinderException {
        // set VOs
        if (vos != null && vos.length > 0) {
            // Each VO does its own service lookups. With both withProposals and withReviewer set,
            // 4 gradings cost 8 lookups and 8 finder calls.
            for (int i=0; i<vos.length; i++) {
                setLinkedVOs(vos[i], withProposals, withReports, withReviewer);
            }
        }
    }
    
    /**
     * Set linked VOs in a ProposalGradingVO
     * @param vo to complete with linked VOs
     * @param withProposals  if true set proposal in ProposalGradingVO
     * @param withReports  if true set report in ProposalGradingVO 
     * @param withReviewer  if true set reviewer in ProposalGradingVO
     * @throws javax.ejb.FinderException if an error occurs
     */
    private void setLinkedVOs(ProposalGradingVO vo, boolean withProposals, boolean withReports, boolean withReviewer) throws FinderException {
        try {
            // set Proposal
            if (withProposals) {      
                // withReports has an effect only when withProposals is true. It is passed on as
                // the thirteenth of the sixteen flags after the key, never used alone.
                ProposalServiceLocal proposalService  = (ProposalServiceLocal) ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
                // The proposal is found by the key stored on the grading. A FinderException from
                // that lookup reaches the caller unchanged.
                vo.setProposalVO(proposalService.findProposalByPk(vo.getProposalPk(), false, false, false, false, false, false, true, false, false, false, false, false, withReports, false, false, false));
            }
            // set Reviewer
            if (withReviewer) {
                ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
                vo.setReviewerVO(scientistService.findScientistByPk(vo.getReviewerPk(), false, false));
            }
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }
}
