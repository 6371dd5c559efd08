package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for the Exp Session ENvironment Service bean.
 * 
 */
public interface ExpSessionTempEnvironmentServiceLocalHome extends EJBLocalHome 
{
   String COMP_NAME="java:comp/env/ejb/ExpSessionTempEnvironmentServiceLocal";
   String JNDI_NAME = "ExpSessionTempEnvironmentServiceLocal";

   ExpSessionTempEnvironmentServiceLocal create() throws CreateException;

}
