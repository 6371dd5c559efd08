package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The home interface of the inhouse experiment (a special type of experiment session) service.
 * <br>
 *
 */
public interface InhouseExpServiceLocalHome extends EJBLocalHome {

	/**
	 * The component name of this bean.
	 */
	public String COMP_NAME = "java:comp/env/ejb/InhouseExpServiceLocal";
	
	/**
	 * The JNDI name of this bean.
	 */
	public String JNDI_NAME = "InhouseExpServiceLocal";
	
	/**
	 * Create method.
	 * @return The local interface.
	 * @throws CreateException
	 */
	public InhouseExpServiceLocal create() throws CreateException;
	
}
