package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProposalCommentServiceHome extends EJBHome {
    
	/**
     * Name of the bean in the Application Server. Looked using the java:comp/env/... standard
     */
	static final String COMP_NAME = "java:comp/env/ejb/ProposalCommentService";
	
	/**
	 * Name of the bean in the Application Server. Looked using the jndi api
	 */
	static final String JNDI_NAME = "ProposalCommentService";

    /**
     * Takes no arguments because the bean's ejbCreate sets nothing up; its only state is the
     * session context.
     */
    public ProposalCommentService create() throws CreateException, RemoteException;

}
