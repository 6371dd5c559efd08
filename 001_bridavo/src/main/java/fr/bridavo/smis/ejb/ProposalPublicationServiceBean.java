package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalPublicationEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalPublicationEntityLocalHome;
import fr.bridavo.smis.vos.ProposalPublicationVO;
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
 * This is the server side representation of the stateless session bean which 
 * handles the publication report.
 * <p>
 * For each client interface we have to also provide a call-back method here in 
 * the bean. Normally this is the same method as in the public interface of the
 * service with no declarations of exceptions. Exceptions not declared here can
 * not be thrown by, and don't have to be handled.
 * <p>
 * If your module depends on other modules and wants to use them with a 
 * business-interface you can get a reference to those home interfaces using 
 * jndi: <br>
 * {@code  
 * Object objRef;
 * PublicationServiceLocalHome home;
 * Context jndi = new InitialContext();
 * objRef = jndi.lookup(PublicationServiceLocalHome.JNDI_NAME);
 * home = (PublicationServiceLocalHome) PortableRemoteObject.narrow(objRef,
 *     PublicationServiceLocalHome.class);
 * PublicationServiceLocal service = home.create(); }
 * <br>
 * But this is so common that we provide the ServiceLocator to get business  
 * interfaces for your convenience.
 * <p> 
 * This bean does not need any EJB call back methods, but they have to be there 
 * for implementing the interface.
 * <p>
 * Check the session beans of the service to handle the publication reports for
 * more details on each method
 * 
 * @see fr.bridavo.smis.ejb.ProposalPublicationService
 */
public class ProposalPublicationServiceBean implements SessionBean {

    private static final Logger LOG = Logger
            .getLogger(ProposalPublicationServiceBean.class);

    public static final String MSG_LOOKUP_BEAN =
            "Could not look up one of the needed beans";

    public static final String MSG_FIND_BEAN =
            "Could not find one of the needed beans";

    public static final String MSG_VALIDATE_VO =
            "Could not validate the value object";

    public static final String MSG_CREATE =
            "Could not create one of the needed beans";

    private SessionContext context = null;

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) throws EJBException,
            RemoteException {
        this.context = ctx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Creates a new publication report object.
     * 
     * @param vo The value object containing the data for the publication report.
     *            
     * @return The same value object as the input with the primary key set.
     * 
     * @throws CreateException If the bean can't be created.
     * @throws VOValidateException If the validation of the value object failed.
     */
    public ProposalPublicationVO createProposalPublication(
            ProposalPublicationVO vo) throws Exception, CreateException,
            VOValidateException {
        
        // Check that no parameter is null
        MISCheckUtils.assertParam(vo, "vo");

        try {
            ProposalPublicationEntityLocal local = getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    ProposalPublicationServiceBean.MSG_LOOKUP_BEAN);
        } catch (CreateException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_CREATE, e);
            this.context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_VALIDATE_VO, e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Updates an existing publication report with the data from the value 
     * object.
     * <p>
     * The value object has to have the primary key set.
     * 
     * @param vo The value object containing the data for the update.
     * 
     * @return The same value object as the input
     * 
     * @throws CreateException If the bean can't be created.
     * @throws VOValidateException If the validation of the value object failed.
     */
    public ProposalPublicationVO updateProposalPublication(
            ProposalPublicationVO vo) throws Exception, CreateException,
            VOValidateException {
        
        // Check that no parameter is null
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

        try {
            ProposalPublicationEntityLocal local = getHome().findByPrimaryKey(
                    vo.getPk());
            local.setData(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    ProposalPublicationServiceBean.MSG_LOOKUP_BEAN);
        } catch (VOValidateException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_VALIDATE_VO, e);
            this.context.setRollbackOnly();
            throw e;
        } catch (Exception e) {
            LOG.error(ProposalPublicationServiceBean.MSG_CREATE, e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Removes a publication report by its primary key.
     * 
     * @param pk The primary key of the publication report to remove.
     * 
     * @throws Exception If the publication report can't be found or removed.
     * @throws NamingException If the bean can't be found.
     * @throws RemoveException If the publication report can't be removed.
     */
    public void removeProposalPublication(Long pk) throws Exception, 
            NamingException, RemoveException {
        
        // Check that no parameter is null
        MISCheckUtils.assertParam(pk, "pk");

        try {
            ProposalPublicationEntityLocal local = this.getHome()
                    .findByPrimaryKey(pk);
            local.remove();
        } catch (NamingException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    ProposalPublicationServiceBean.MSG_LOOKUP_BEAN);
        } catch (RemoveException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_CREATE, e);
            this.context.setRollbackOnly();
            throw e;
        } catch (Exception e) {
            LOG.error(ProposalPublicationServiceBean.MSG_CREATE, e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Finds the publication reports for a proposal
     * 
     * @param ProposalPK The proposal's pk
     * 
     * @return Proposals Publications
     * 
     * @throws FinderException If no data found
     */
    public ProposalPublicationVO[] findPublicationsByProposal(
            Long ProposalPK) throws Exception {
        try {
            ProposalPublicationEntityLocalHome home = this.getHome();
            Collection res = home.findByProposalPK(ProposalPK);
            ProposalPublicationVO[] vos = this
                    .getProposalPublicationVOs(res);
            return vos;
        } catch (FinderException e) {
            LOG.warn(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            throw e;
        }

    }

    /**
     * Finds the publication reports for a proposal and a publication
     * 
     * @param publicationPK The publication's pk
     * @param proposalPK The proposal's pk
     * 
     * @return Proposal's Publication
     * 
     * @throws FinderException If no data found
     */
    public ProposalPublicationVO findPublicationsByPublicationAndProposal(
            Long publicationPK, Long proposalPK) throws Exception {
        try {
            ProposalPublicationEntityLocalHome home = this.getHome();
            ProposalPublicationVO vo = home.findByPublicationAndProposalPK(
                    publicationPK, proposalPK).getData();
            return vo;
        } catch (FinderException e) {
            LOG.warn(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            throw e;
        }

    }

    /**
     * Looks up the home interface to the local entity bean.
     * 
     * @return The local home to the entity.
     * 
     * @throws NamingException If the bean can't be found.
     */
    private ProposalPublicationEntityLocalHome getHome() throws NamingException {
        return (ProposalPublicationEntityLocalHome) ServiceLocator
                .getInstance().getHome(ProposalPublicationEntityLocalHome.class);
    }

    /**
     * Checks if the user has the right to create, change or remove a Proposal
     * Submission Publication report.
     * <p>
     * <b>This method is not used yet!</b>
     * 
     * @throws AccessDeniedException If the user is not allowed to do so.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        try {
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(AuthorizationServiceLocalHome.class);
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_CREATE, e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    ProposalPublicationServiceBean.MSG_CREATE);
        } catch (NamingException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    ProposalPublicationServiceBean.MSG_LOOKUP_BEAN);
        }
    }
    
    /**
     * Returns an array of publication report value objects from the search
     * result.
     * 
     * @param localEntities The collection of local entities from the search.
     * 
     * @return The array of publication report value objects.
     */
    private ProposalPublicationVO[] getProposalPublicationVOs(Collection localEntities) {
        if (localEntities == null)
            return null;
        ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext())
            results.add(((ProposalPublicationEntityLocal) it.next()).getData());
        ProposalPublicationVO[] tmpResults = new ProposalPublicationVO[results.size()];
        return (ProposalPublicationVO[]) results.toArray(tmpResults);
    }

    /**
     * Sets all related value objects in an array of value objects.
     * 
     * @param vos The value objects to fill with the related value objects.
     * 
     * @throws Exception If the linked VOs cannot be set.
     */
    private void setLinkedVOs(ProposalPublicationVO[] vos) throws Exception {
        if (vos != null && vos.length > 0)
            for (int i = 0; i < vos.length; i++)
                this.setLinkedVOs(vos[i]);
    }

    /**
     * Sets all related value objects in one value object.
     * 
     * @param vo The value object to fill with the related value objects.
     *            
     * @throws FinderException If the linked VOs cannot be set.
     */
    private void setLinkedVOs(ProposalPublicationVO vo) throws Exception {
        try {
            PublicationServiceLocal publicationService = (PublicationServiceLocal) ServiceLocator
                    .getInstance().getService(PublicationServiceLocalHome.class);
            publicationService
                    .findPublicationByPk(vo.getPublicationPk());
        } catch (FinderException e) {
            LOG.warn(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            throw e;
        }
    }

    /**
     * Removes all publication reports of a proposal submission.
     * 
     * @param proposalSubmissionPk The primary key of the proposal submission whose publication reports to remove.
     * 
     * @throws Exception If the access is denied.
     * @throws RemoveException If the proposal publications can't be removed.
     */
    public void removeProposalPublicationsForProposalSubmission(Long proposalSubmissionPk)
            throws Exception, RemoveException {

        // Check that no parameter is null
        MISCheckUtils.assertParam(proposalSubmissionPk, 
                "proposalSubmissionPk");
        
        // check authorization here
        checkRemoveAccess(proposalSubmissionPk);

        try {
            Collection locals = this.getHome().findByProposalPK(
                    proposalSubmissionPk);

            if (locals != null && !locals.isEmpty()) {
                Iterator it = locals.iterator();
                while (it.hasNext()) {
                    this
                            .removeProposalPublication(((ProposalPublicationEntityLocal) it
                                    .next()).getPk());
                }
            }
            
        }catch (FinderException e){
            LOG.error(ProposalPublicationServiceBean.MSG_FIND_BEAN, e);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    ProposalPublicationServiceBean.MSG_FIND_BEAN);
        }catch (NamingException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    ProposalPublicationServiceBean.MSG_LOOKUP_BEAN);
        }catch (RemoveException e){
            LOG.error("Could not remove the bean", e);
            this.context.setRollbackOnly();
            throw e;
        }catch (Exception e){
            LOG.error("Could not remove the bean", e);
            this.context.setRollbackOnly();
            throw e;
        }
        
    }
    
    /**
     * Checks if the user is allowed to removed a proposal submission, depending
     * on the state of the submission.
     * 
     * @param proposalSubmissionPK the proposal submission for which remove access should be checked
     * 
     * @throws AccessDeniedException If the user is not allowed to do so.
     */
    private void checkRemoveAccess(Long proposalSubmissionPK)
            throws AccessDeniedException {
        try {
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(
                            AuthorizationServiceLocalHome.class);
            autService.checkUserRightToModifyProposalSubmission(proposalSubmissionPK, null, null);
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_CREATE, e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    ProposalPublicationServiceBean.MSG_CREATE);
        } catch (NamingException e) {
            LOG.error(ProposalPublicationServiceBean.MSG_LOOKUP_BEAN, e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    ProposalPublicationServiceBean.MSG_LOOKUP_BEAN);
        }
    }

    
}
