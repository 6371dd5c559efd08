package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The remote home interface of the BAGReportParticipantService bean.
 */
public interface BAGReportParticipantServiceHome extends EJBHome {

//	 constants

    final static String COMP_NAME = "java:comp/env/ejb/BAGReportParticipantService";
    final static String JNDI_NAME = "BAGReportParticipantService";

    //  methods

    public BAGReportParticipantService create() throws CreateException, RemoteException;
}
