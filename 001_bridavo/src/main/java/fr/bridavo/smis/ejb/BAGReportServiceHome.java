package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home interface of the BAGReportService bean.
 */
public interface BAGReportServiceHome extends EJBHome {

//	 constants

    final static String COMP_NAME = "java:comp/env/ejb/BAGReportService";
    final static String JNDI_NAME = "bagReportService";

    //  methods

    public BAGReportService create() throws CreateException, RemoteException;
}
