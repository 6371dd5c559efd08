/*
 * Remote home for the in-house experiment category service: clients look it up by either constant
 * name, then call create, which may fail remotely.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface InhouseExpCategoryServiceHome extends EJBHome {

    /** The component name */
    public final static String COMP_NAME =
		"java:comp/env/ejb/InhouseExpCategoryService";

    /** The name of InhouseExpCategoryService */
    public final static String JNDI_NAME = "InhouseExpCategoryService";

    public InhouseExpCategoryService create() throws CreateException, RemoteException;
}
