package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
* Local home interface for ScientistService bean.
*/
public interface ScientistServiceLocalHome extends EJBLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ScientistServiceLocal";
	/**
	 * ServiceLocator reads JNDI_NAME by reflection, so renaming this constant breaks lookup of
	 * this home.
	 */
	public static final String JNDI_NAME = "ScientistServiceLocal";
	
	/**
	* Local factory.
	* @return	Local interface
	* @exception javax.ejb.CreateException
	*/
	public ScientistServiceLocal create()
					throws CreateException;
}
