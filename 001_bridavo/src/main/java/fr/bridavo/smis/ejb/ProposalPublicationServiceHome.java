package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home interface of the service to handle publications report.
 * 
 * @see fr.bridavo.smis.ejb.ProposalPublicationServiceBean
 */
public interface ProposalPublicationServiceHome extends EJBHome {
    
    /**
     * The name of the bean in the java:comp context.
     */
    String COMP_NAME = "java:comp/env/ejb/ProposalPublicationService";

    /**
     * The global JNDI name for this bean.
     */
    String JNDI_NAME = "ProposalPublicationService";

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
    ProposalPublicationService create() throws CreateException, RemoteException;
}
