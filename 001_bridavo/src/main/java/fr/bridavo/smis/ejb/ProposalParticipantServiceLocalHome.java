/*
 * Local home whose create() returns the ProposalParticipantServiceLocal view.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * @ejb.home extends="javax.ejb.EJBLocalHome"
 */
public interface ProposalParticipantServiceLocalHome extends EJBLocalHome {

    /**
     * Name under the component's java:comp/env context.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ProposalParticipantServiceLocal";
    
    /**
     * Global name of the local view.
     */
    public static final String JNDI_NAME = "ProposalParticipantServiceLocal";
    
    /**
     * 
     * @return the service
     */
    public ProposalParticipantServiceLocal create() throws CreateException;
    
}
