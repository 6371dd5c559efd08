package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the BAGGroup service.
 */
public interface BAGGroupServiceLocalHome extends EJBLocalHome {

    /**
     * The relative name of this service.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/BAGGroupServiceLocal";

    /**
     * The jndi name of this service.
     */
    public static final String JNDI_NAME = "BAGGroupServiceLocal";

    /**
     * Returns a stateless BAGGroup session bean.
     * 
     * @return a stateless BAGGroup session bean
     * @throws CreateException
     */
    public BAGGroupServiceLocal create() throws CreateException;
}
