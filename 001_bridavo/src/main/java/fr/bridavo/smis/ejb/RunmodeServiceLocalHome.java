/*
 * Local home for getting the runmode service in-process, bound under the component and global
 * names below.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RunmodeServiceLocalHome extends EJBLocalHome {
   	public String COMP_NAME="java:comp/env/ejb/RunmodeServiceLocal";
	public String JNDI_NAME="RunmodeServiceLocal";

    RunmodeServiceLocal create() throws CreateException;
}
