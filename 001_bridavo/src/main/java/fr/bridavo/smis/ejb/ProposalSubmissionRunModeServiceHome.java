package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface for the ProposalSubmissionRunMode service.
 */
public interface ProposalSubmissionRunModeServiceHome extends EJBHome {
    
    /**
     * The name of the bean in the java:comp context.
     */
    String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionRunModeService";

    /**
     * The global JNDI name for this bean.
     */
    String JNDI_NAME = "ProposalSubmissionRunModeService";

    /**
     * Creates an instance of the ProposalSubmissionRunMode service.
     * 
     * @return The instance of the service created.
     * 
     * @throws CreateException If the bean can't be created.
     * @throws RemoteException If there is a communication problem.
     */
    ProposalSubmissionRunModeService create() throws CreateException, RemoteException;
}
