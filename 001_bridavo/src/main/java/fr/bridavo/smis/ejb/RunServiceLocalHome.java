/*
 * Local home for getting the run service in-process, bound under the component and global JNDI
 * names below.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RunServiceLocalHome extends EJBLocalHome {
    public String COMP_NAME="java:comp/env/ejb/RunServiceLocal";
    public String JNDI_NAME="RunServiceLocal";

    RunServiceLocal create() throws CreateException;
}
