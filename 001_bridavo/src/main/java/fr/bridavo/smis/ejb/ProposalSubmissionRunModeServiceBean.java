package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalSubmissionRunModeEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionRunModeEntityLocalHome;
import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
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

/**
 * The bean for the ProposalSubmissionRunMode service.
 */
public class ProposalSubmissionRunModeServiceBean implements SessionBean {

    /**
     * The logger for this class.
     */
    private final static Logger LOG = Logger.getLogger(
            ProposalSubmissionRunModeServiceBean.class);

    /**
     * The session context of this session bean instance.
     */
    private SessionContext context = null;


    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx)
            throws EJBException, RemoteException {
        this.context = ctx;
    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Updates an existing proposal Submission RunMode.
     * 
     * @param vo The proposal Submission RunMode to update.
     *            
     * @return The new proposal Submission RunMode.
     * 
     * @throws CreateException If the bean can't be created.
     * @throws AccessDeniedException If the user has no rights to change the proposal Submission RunMode.
     * @throws VOValidateException If the proposal Submission RunMode value object is not valid.
     */
    public ProposalSubmissionRunModeVO updateProposalSubmissionRunMode(ProposalSubmissionRunModeVO vo)
            throws CreateException, AccessDeniedException,
            VOValidateException {

        // Check that no parameter is null
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

        // Check if the logged in user has the right to change admin data
        this.checkCreateChangeRemoveAccess();

        try {
            ProposalSubmissionRunModeEntityLocal local =
            this.getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not find one of the needed beans");
        }  catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }


    /**
     * Find a proposal Submission RunMode by its primary key.
     * 
     * @param pk The primary key to find the proposal Submission RunMode by.
     *            
     * @return The proposal Submission RunMode value object found.
     * 
     * @throws FinderException If the proposal Submission RunMode can't be found.
     */
    public ProposalSubmissionRunModeVO findProposalSubmissionRunModeByPk(
            Long pk) throws FinderException {
        
        // Check that no parameter is null
        MISCheckUtils.assertParam(pk, "pk");

        try {
            ProposalSubmissionRunModeEntityLocal bean = this.getHome()
                    .findByPrimaryKey(pk);
            ProposalSubmissionRunModeVO vo = bean.getData();
            return vo;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Finds all proposal Submission RunModes.
     * 
     * @return An array of all proposal Submission RunModes.
     *
     * @throws FinderException If the proposal Submission RunModes cannot be found.
     */
    public ProposalSubmissionRunModeVO[] findAllProposalSubmissionRunModes() throws FinderException {

        try {
            ProposalSubmissionRunModeEntityLocalHome home = this.getHome();
            Collection locals = home.findAll();
            ProposalSubmissionRunModeVO[] vos = 
                    this.getProposalSubmissionRunModeVOs(locals);
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Looks up the home interface to the local proposal Submission RunMode entity bean.
     *
     * @return The home interface to the local proposal Submission RunMode entity bean.
     * 
     * @throws NamingException If the bean can't be found.
     */
    private ProposalSubmissionRunModeEntityLocalHome getHome() throws NamingException {
        return (ProposalSubmissionRunModeEntityLocalHome) ServiceLocator.getInstance()
                .getHome(ProposalSubmissionRunModeEntityLocalHome.class);
    }

    /**
     * Checks if the user has the right to create, change or remove a proposal
     * Submission RunMode.
     * 
     * @throws AccessDeniedException If user has no right to change admin data
     */
    private void checkCreateChangeRemoveAccess()
            throws AccessDeniedException {
        try {
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal)
                    ServiceLocator.getInstance().getService(
                            AuthorizationServiceLocalHome.class);
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    "Could not create one of the needed beans");
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Returns an array of proposal Submission RunMode value objects from the
     * search result.
     * 
     * @param localEntities The collection of local entities from the search.
     * 
     * @return The array of value objects.
     */
    private ProposalSubmissionRunModeVO[] getProposalSubmissionRunModeVOs(Collection localEntities) {
        if (localEntities == null)
            return null;
        ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext())
            results.add(((ProposalSubmissionRunModeEntityLocal)it.next()).getData());
        ProposalSubmissionRunModeVO[] tmpResults = new ProposalSubmissionRunModeVO[results.size()];
        return (ProposalSubmissionRunModeVO[])results.toArray(tmpResults);
    }

}
