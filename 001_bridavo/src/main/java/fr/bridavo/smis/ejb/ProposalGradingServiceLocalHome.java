package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for the SMIS EJB ProposalGradingServiceLocal.
 */
public interface ProposalGradingServiceLocalHome  extends EJBLocalHome{

    /**
     * COMP_NAME is resolved in the referencing bean's java:comp/env context. JNDI_NAME is the
     * global binding name of the local view.
     */
    public static final String COMP_NAME="java:comp/env/ejb/ProposalGradingServiceLocal";
    public static final String JNDI_NAME="ProposalGradingServiceLocal";
    
    /**
     * Creates a new local ProposalGradingServiceLocal EJB.
     * @return a proxy to the created local ProposalGradingServiceLocal EJB
     * @throws javax.ejb.CreateException if the EJB could not be created
     */
    public ProposalGradingServiceLocal create() throws CreateException;
}
