package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for the SMIS EJB ProposalCommentService.
 */
public interface ProposalCommentServiceLocalHome extends EJBLocalHome {

    /**
     * COMP_NAME is the name looked up inside the referencing bean's own java:comp/env context.
     * JNDI_NAME is the bean's global binding name.
     */
    public static final String COMP_NAME="java:comp/env/ejb/ProposalCommentServiceLocal";
    public static final String JNDI_NAME="ProposalCommentServiceLocal";
    
    /**
     * Creates a new local ProposalCommentServiceLocal EJB.
     * @return a proxy to the created local ProposalCommentServiceLocal EJB
     * @throws javax.ejb.CreateException if the EJB could not be created
     */
    public ProposalCommentServiceLocal create() throws CreateException;
    
}
