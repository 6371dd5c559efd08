/*
 * Local home whose create() yields an OpmodeServiceLocal; COMP_NAME and JNDI_NAME are its lookup
 * names.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface OpmodeServiceLocalHome extends EJBLocalHome {
    public final static String COMP_NAME = "java:comp/env/ejb/OpmodeServiceLocal";
    
    public final static  String JNDI_NAME = "OpmodeServiceLocal";
    
    OpmodeServiceLocal create() throws CreateException;

}
