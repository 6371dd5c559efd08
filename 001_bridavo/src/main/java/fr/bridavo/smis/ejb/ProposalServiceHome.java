package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home interface for the proposal service.
 */
public interface ProposalServiceHome extends EJBHome {
    
    /**
     * The name of the bean in the java:comp context.
     */
    String COMP_NAME = "java:comp/env/ejb/ProposalService";

    /**
     * The global JNDI name for this bean.
     */
    String JNDI_NAME = "proposalService";

    /**
     * Creates an instance of the ProposalService bean.
     * 
     * @return The instance of the entity created.
     * 
     * @throws CreateException If the bean can't be created.
     * @throws RemoteException If there is a communication problem.
     */
    ProposalService create() throws CreateException, RemoteException;
}
