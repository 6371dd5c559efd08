/*
 * Remote home interface that clients look up by one of its two names, then call create on to get a
 * HolidayService.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HolidayServiceHome extends EJBHome {

    /** The component name */
    public final static String COMP_NAME =
	"java:comp/env/ejb/HolidayService";

    /** The name of HolidayService */
    public final static String JNDI_NAME = "holidayService";

    public HolidayService create() throws CreateException, RemoteException;
}
