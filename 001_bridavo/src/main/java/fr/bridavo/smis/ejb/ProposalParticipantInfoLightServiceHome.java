package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for ProposalParticipantInfoLightService.  Remote clients use the
 * Home interface to manage life cycle of the ProposalParticipantInfoLightService  objects.
 * Creates and finders for removing ProposalParticipantInfoLightService EJB all go through
 * the Home interface.
 */
public interface ProposalParticipantInfoLightServiceHome extends EJBHome {
    
    /**
     * COMP_NAME is resolved inside the referencing component's java:comp/env context. JNDI_NAME is
     * the global binding name. Remote clients obtain a ProposalParticipantInfoLightService only
     * through create() on this home.
     */
    public static final String COMP_NAME="java:comp/env/ejb/ProposalParticipantInfoLightService";
    public static final String JNDI_NAME="ProposalParticipantInfoLightService";
    
    /**
     * Creates a new remote ProposalParticipantInfoLightService EJB.
     * @return a proxy to the created ProposalParticipantInfoLightService EJB
     * @throws javax.ejb.CreateException if the EJB could not be created
     * @throws java.rmi.RemoteException 
     */
    public ProposalParticipantInfoLightService create() throws CreateException, RemoteException;
    
}
