/*
 * Local home: create returns CountryServiceLocal, and the constants give its environment name and
 * global name.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface CountryServiceLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/CountryServiceLocal";
    public static final String JNDI_NAME = "CountryServiceLocal";

    CountryServiceLocal create() throws CreateException;
}
