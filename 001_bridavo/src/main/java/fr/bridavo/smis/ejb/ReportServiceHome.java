/*
 * Remote home for the report service; create() hands out ReportService instances, found under the
 * COMP_NAME or JNDI_NAME below.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ReportServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/ReportService";
    static final String JNDI_NAME = "ReportService";
	public ReportService create()
    throws CreateException, RemoteException;
}
