package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home interface of the BAGReportPublicationService bean.
 */
public interface BAGReportPublicationServiceHome extends EJBHome {

//	 constants

    final static String COMP_NAME = "java:comp/env/ejb/BAGReportPublicationService";
    final static String JNDI_NAME = "BAGReportPublicationService";

    //  methods

    public BAGReportPublicationService create() throws CreateException, RemoteException;
}
