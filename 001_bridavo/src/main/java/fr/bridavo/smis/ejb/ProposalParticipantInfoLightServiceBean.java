package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalParticipantInfoLightEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalParticipantInfoLightEntityLocalHome;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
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
 * Implementation of the EJB API for accessing the entity
 * objects ProposalParticipantInfoLightEntity. Intended for clients
 * that want to use it locally. The EJB is the FACADE of a number of local EJBs.
 * It allow to find proposal participants only
 * @see fr.bridavo.smis.vos.ProposalParticipantInfoLightVO
 */
public class ProposalParticipantInfoLightServiceBean implements SessionBean {
    
    private static final Logger LOG = Logger.getLogger(ProposalParticipantInfoLightServiceBean.class);
    
    
    /**
     * The EJB container set context.
     */
    private SessionContext context = null;
    
    
    /**
     * Empty default-constructor
     */
    public ProposalParticipantInfoLightServiceBean() {
    }
    
    /**
     * Set the EJB context to the Bean instance
     * @param ctx the EJB context
     * @throws javax.ejb.EJBException in case of a system error
     * @throws java.rmi.RemoteException 
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // The context is stored but never used. Every method of this bean only reads, and none
        // marks the transaction rollback-only.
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
     * Retrieves value object of ProposalParticipantInfoLight with the given pk
     * @param pk object primary key
     * @throws javax.ejb.FinderException if Entity could not be found
     * @return value object of the found participant
     */
    public ProposalParticipantInfoLightVO findProposalParticipantByPk(Long pk) throws FinderException {
        
        // Only a NamingException is translated. A FinderException from findByPrimaryKey, for
        // example for an unknown pk, reaches the caller unchanged.
        MISCheckUtils.assertParam(pk, "pk");
        try {
            ProposalParticipantInfoLightEntityLocal bean = getHome().findByPrimaryKey(pk);
            ProposalParticipantInfoLightVO vo = bean.getData();
            return vo;
            
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Retrieves value object of ProposalParticipantInfoLight for a given proposalPk
     * @param proposalPk object primary key for the requested proposal
     * @throws javax.ejb.FinderException if Entity could not be found
     * @return value object of the found participants
     */
    public ProposalParticipantInfoLightVO[] findProposalParticipantsForProposal(Long proposalPk) throws FinderException {
        
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        try {
            // A null collection gives a null result and an empty one gives an empty array. Callers
            // must handle both.
            Collection locals = getHome().findByProposal(proposalPk);
            //extract value object
            ProposalParticipantInfoLightVO[] results = getProposalParticipantInfoLightVOs(locals);
            return results;
            
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Retrieves value object of the main proposers for a given proposalPk
     * @param proposalPk object primary key for the requested proposal
     * @throws javax.ejb.FinderException if Entity could not be found
     * @return value object of the found participants
     */
    public ProposalParticipantInfoLightVO[] findMainProposersForProposal(Long proposalPk) throws FinderException{
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        try {
            // Which participants count as main proposers is decided by the home's finder, not
            // here.
            Collection locals = getHome().findMainProposersByProposal(proposalPk);
            //extract value object
            ProposalParticipantInfoLightVO[] results = getProposalParticipantInfoLightVOs(locals);
            return results;
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Get all ProposalParticipant for a given proposalPk and a given name/or first letters
     * @param proposalPk object primary key for the requested proposal
     * @param name name of scientist or null
     * @param firstName firstName of scientist name or null
     * @throws javax.ejb.FinderException if Entity could not be found
     * @return an  array of ProposalParticipantInfoLightVOs or null
     */
    public ProposalParticipantInfoLightVO[] findByProposalAndScientistName(Long proposalPk, String name, String firstName)  throws FinderException{
        // Only proposalPk is checked. name and firstName may be null and reach the finder as
        // given.
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        try {
            Collection locals = getHome().findByProposalAndScientistName(proposalPk, name, firstName);
            //extract value object
            ProposalParticipantInfoLightVO[] results = getProposalParticipantInfoLightVOs(locals);
            return results;
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Get all ProposalParticipant for scientist name or name or first letters or or firstName first letters.
     *
     * @param lastName final name
     * @param firstName firstName or null
     * @throws javax.ejb.FinderException if Entity could not be found
     * @return an  array of ProposalParticipantInfoLightVOs or null
     */
    public ProposalParticipantInfoLightVO[] findByScientistName (String lastName, String firstName) throws FinderException{
        // There is no argument check at all here. Both names, null or not, go to the finder
        // unchanged.
        try {
            Collection locals = getHome().findByScientistName(lastName, firstName);
            //extract value object
            ProposalParticipantInfoLightVO[] results = getProposalParticipantInfoLightVOs(locals);
            return results;
        }  catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Gets a reference to the local home for accessing ProposalParticipantInfoLight entities.
     * @return the local home for accessing ProposalParticipantInfoLight entities
     * @throws javax.naming.NamingException if the home can not be found
     */
    private ProposalParticipantInfoLightEntityLocalHome getHome() throws NamingException{
        ServiceLocator locator = ServiceLocator.getInstance();
        // The home is fetched through the locator on every call; nothing is cached in the bean.
        return (ProposalParticipantInfoLightEntityLocalHome) locator.getHome(ProposalParticipantInfoLightEntityLocalHome.class);
        
    }
    
    
    /**
     * Gets entities, then extraxt value object associated
     * @param localEntities entities to map into value object
     * @return VO
     */
    private ProposalParticipantInfoLightVO[] getProposalParticipantInfoLightVOs(Collection localEntities) throws FinderException {
        
        // entities results NOT mapped ...
        if (localEntities == null) return null;
        
        // Result
        ArrayList results = new ArrayList(localEntities.size());
        
        // extract VO for each entity
        for (Iterator it = localEntities.iterator(); it.hasNext();) {
            // The cast assumes every element is a ProposalParticipantInfoLightEntityLocal. Any
            // other type throws ClassCastException.
            ProposalParticipantInfoLightVO item = ((ProposalParticipantInfoLightEntityLocal)it.next()).getData();
            results.add(item);
        }
        
        // model from array
        ProposalParticipantInfoLightVO[] tmpResults = new ProposalParticipantInfoLightVO[results.size()];
        // The array is sized exactly, so toArray fills it and returns it. For example, 5
        // participants give an array of length 5.
        return (ProposalParticipantInfoLightVO[])results.toArray(tmpResults);
    }
}
