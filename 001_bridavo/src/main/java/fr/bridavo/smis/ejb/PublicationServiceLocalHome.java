/*
 * Local home of the publication service: create() returns the local interface, which takes
 * in-process calls that declare no RemoteException.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * 
 * @ejb.bean name="service/PublicationServiceLocal"
 * display-name="PublicationServiceLocalLocal"
 * type="Stateless" view-type="local"
 */
public interface PublicationServiceLocalHome extends EJBLocalHome {

    /**
     * Component-scoped name, looked up under java:comp/env from a bean that declares this
     * reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/PublicationServiceLocal";
    /**
     * Plain JNDI name of the local home, distinct from the remote home's name.
     */
    static final String JNDI_NAME = "PublicationServiceLocal";

    /**
     *
     * @return
     * @throws CreateException 
     */
    PublicationServiceLocal create() throws CreateException;
}
