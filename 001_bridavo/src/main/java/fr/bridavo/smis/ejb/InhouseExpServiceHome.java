package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * InhouseExpServiceBean home interface.
 * 
 */
public interface InhouseExpServiceHome extends EJBHome {

	/**
	 * The component name of this bean.
	 */
	public String COMP_NAME = "java:comp/env/ejb/InhouseExpService";
	
	/**
	 * The JNDI name of this bean.
	 */
	public String JNDI_NAME = "InhouseExpService";
	
	/**
	 * Create method.
	 * @return The remote interface.
	 * @throws CreateException
	 * @throws RemoteException
	 */
	public InhouseExpService create() throws CreateException, RemoteException;
	
}
