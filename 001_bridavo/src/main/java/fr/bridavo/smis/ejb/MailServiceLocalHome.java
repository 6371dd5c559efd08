/*
 * Local home whose create() yields a MailServiceLocal; COMP_NAME and JNDI_NAME are its lookup
 * names.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface MailServiceLocalHome extends EJBLocalHome {
    public final static String COMP_NAME = "java:comp/env/ejb/MailServiceLocal";

    public final static String JNDI_NAME = "MailServiceLocal";

    MailServiceLocal create() throws CreateException;
}
