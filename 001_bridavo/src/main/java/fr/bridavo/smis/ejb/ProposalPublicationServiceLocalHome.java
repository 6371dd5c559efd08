package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface of the service to handle publications report.
 * 
 * @see fr.bridavo.smis.ejb.ProposalPublicationServiceLocal
 */
public interface ProposalPublicationServiceLocalHome extends EJBLocalHome {
    
    /**
     * The name of the bean in the java:comp context.
     */
    String COMP_NAME = "java:comp/env/ejb/ProposalPublicationServiceLocal";

    /**
     * The global JNDI name for this bean.
     */
    String JNDI_NAME = "ProposalPublicationServiceLocal";

    /**
     * Creates an instance of this bean.
     * <p>
     * Every home interface has to have such a method
     * 
     * @return the instance created
     * 
     * @throws CreateException if instance cannot be created with specified
     *             parameters.
     */
    ProposalPublicationServiceLocal create() throws CreateException;
}
