/*
 * Remote home whose create() returns a ProposalParticipantService stub.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * @ejb.home extends="javax.ejb.EJBHome"
 */
public interface ProposalParticipantServiceHome extends EJBHome {

    /**
     * Name under the component's java:comp/env context.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ProposalParticipantService";
    
    /**
     * Matches the bean's jndi-name.
     */
    public static final String JNDI_NAME = "ProposalParticipantService";
    
    /**
     * 
     * @return the service
     */
    public ProposalParticipantService create() throws CreateException, RemoteException;
    
}
