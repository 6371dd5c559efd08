/*
 * Remote home of the recurring-holiday service; create() yields the remote interface, and the
 * constants name the home for lookup.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 *
 * @ejb.bean name="service/RecurringHolidayService"
 * display-name="recurringHolidayService"
 * type="Stateless" view-type="remote"
 */
public interface RecurringHolidayServiceHome extends EJBHome {

    /**
     * Environment-scoped name under java:comp/env; it needs a matching EJB reference in the
     * caller's component.
     */
    static final String COMP_NAME = "java:comp/env/ejb/RecurringHolidayService";
    /**
     * Plain JNDI name used to look up the remote home directly.
     */
    static final String JNDI_NAME = "recurringHolidayService";

    /**
     * As a remote home, creation can also fail with RemoteException on top of CreateException.
     */
    RecurringHolidayService create() throws CreateException, RemoteException;
}
