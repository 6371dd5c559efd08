/*
 * Local home that callers look up by the names below and use to create TravelServiceLocal
 * instances.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface TravelServiceLocalHome extends EJBLocalHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/TravelServiceLocal";
	public final static String JNDI_NAME = "TravelServiceLocal";

	TravelServiceLocal create() throws CreateException;
}
