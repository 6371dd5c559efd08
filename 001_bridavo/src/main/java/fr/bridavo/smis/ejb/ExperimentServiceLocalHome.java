/*
 * Local home for the experiment service: create returns an ExperimentServiceLocal; both constants
 * are its lookup names.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExperimentServiceLocalHome extends EJBLocalHome {

	String COMP_NAME = "java:comp/env/ejb/ExperimentServiceLocal";
	String JNDI_NAME = "ExperimentServiceLocal";

	ExperimentServiceLocal create() throws CreateException;

}
