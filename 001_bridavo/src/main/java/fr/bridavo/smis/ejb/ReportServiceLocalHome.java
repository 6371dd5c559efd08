/*
 * Local home that creates ReportServiceLocal instances, looked up by the names defined here.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ReportServiceLocalHome extends EJBLocalHome
{
	static final String COMP_NAME = "java:comp/env/ejb/ReportServiceLocal";
    static final String JNDI_NAME = "ReportServiceLocal";
	public ReportServiceLocal create() throws CreateException;
}
