/*
 * Local home of the reception and travel document service; create() returns the local interface
 * whose methods return PDF content as byte arrays.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 *
 * @ejb.bean name="service/ReceptionTravelServiceLocal"
 * display-name="ReceptionTravelServiceLocalLocal"
 * type="Stateless" view-type="local"
 */
public interface ReceptionTravelServiceLocalHome extends EJBLocalHome {

    /**
     * Component-scoped name; it resolves only in a component that declares this EJB reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/ReceptionTravelServiceLocal";
    /**
     * Plain JNDI name of this local home.
     */
    static final String JNDI_NAME = "ReceptionTravelServiceLocal";

    /**
     *
     * @return
     * @throws CreateException
     */
    ReceptionTravelServiceLocal create() throws CreateException;
}
