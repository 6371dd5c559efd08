package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for the SMIS EJB ProposalParticipantInfoLightServiceLocal.
 */
public interface ProposalParticipantInfoLightServiceLocalHome extends EJBLocalHome{
    
    /**
     * COMP_NAME is resolved in the referencing bean's java:comp/env context. JNDI_NAME is the
     * global binding name of this local view.
     */
    public static final String COMP_NAME="java:comp/env/ejb/ProposalParticipantInfoLightServiceLocal";
    public static final String JNDI_NAME="ProposalParticipantInfoLightServiceLocal";
    
    /**
     * Creates a new local ProposalParticipantInfoLightServiceLocal EJB.
     * @return the created local ProposalParticipantInfoLightServiceLocal EJB
     * @throws javax.ejb.CreateException if the EJB could not be created
     */
    public ProposalParticipantInfoLightServiceLocal create() throws CreateException;
    
}
