package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface for the ProposalSubmissionRunMode service.
 */
public interface ProposalSubmissionRunModeServiceLocalHome extends EJBLocalHome {
    
    /**
     * The name of the bean in the java:comp context.
     */
    String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionRunModeServiceLocal";

    /**
     * The global JNDI name for this bean.
     */
    String JNDI_NAME = "ProposalSubmissionRunModeServiceLocal";

    /**
     * Creates an instance of the ProposalSubmissionRunMode service.
     * 
     * @return The instance of the service created.
     * 
     * @throws CreateException If the bean can't be created.
     */
    ProposalSubmissionRunModeServiceLocal create() throws CreateException;
}
