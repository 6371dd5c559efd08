/*
 * Local home interface for callers in the same container; its create returns a HolidayServiceLocal
 * whose methods declare no RemoteException.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface HolidayServiceLocalHome extends EJBLocalHome {

    /** The component name */
    public final static String COMP_NAME =
	"java:comp/env/ejb/HolidayServiceLocal";

    /** The name of HolidayServiceLocal */
    public final static String JNDI_NAME = "HolidayServiceLocal";

    public HolidayServiceLocal create() throws CreateException;
}
