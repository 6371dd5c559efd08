package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface of the BAGReportPublicationService bean.
 */
public interface BAGReportPublicationServiceLocalHome  extends EJBLocalHome {

//	 constants

    final static String COMP_NAME = "java:comp/env/ejb/BAGReportPublicationServiceLocal";
    final static String JNDI_NAME = "BAGReportPublicationServiceLocal";

    //  methods

    public BAGReportPublicationServiceLocal create() throws CreateException;
}
