package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for ProposalGradingService.  Remote clients use the
 * Home interface to manage life cycle of the ProposalGradingService  objects.
 * Creates and finders for removing ProposalGradingService EJB all go through
 * the Home interface.
 */
public interface ProposalGradingServiceHome extends EJBHome {

    /**
     * COMP_NAME is looked up inside the referencing component's java:comp/env context. JNDI_NAME
     * is the global binding name. Remote clients get a ProposalGradingService through create().
     */
    public static final String COMP_NAME="java:comp/env/ejb/ProposalGradingService";
    public static final String JNDI_NAME="ProposalGradingService";
    
    /**
     * Creates a new remote ProposalGradingService EJB. 
     * @return a proxy to the created remote ProposalGradingService EJB
     * @throws javax.ejb.CreateException if the EJB could not be created
     * @throws java.rmi.RemoteException
     */
    public ProposalGradingService create() throws CreateException, RemoteException;
    
}
