package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface of the BAGReportParticipantService bean.
 */
public interface BAGReportParticipantServiceLocalHome  extends EJBLocalHome {

//	 constants

    final static String COMP_NAME = "java:comp/env/ejb/BAGReportParticipantServiceLocal";
    final static String JNDI_NAME = "BAGReportParticipantServiceLocal";

    //  methods

    public BAGReportParticipantServiceLocal create() throws CreateException;
}
