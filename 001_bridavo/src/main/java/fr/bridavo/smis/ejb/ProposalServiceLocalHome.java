package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface for the proposal service.
 */
public interface ProposalServiceLocalHome extends EJBLocalHome {
    
    /**
     * The name of the bean in the java:comp context.
     */
    String COMP_NAME = "java:comp/env/ejb/ProposalServiceLocal";

    /**
     * The global JNDI name for this bean.
     */
    String JNDI_NAME = "ProposalServiceLocal";

    /**
     * Creates an instance of the ProposalService bean.
     * 
     * @return The instance of the entity created.
     * 
     * @throws CreateException If the bean can't be created.
     */
    ProposalServiceLocal create() throws CreateException;
}
