/*
 * Local home for SampleSheetService, whose create() returns the local interface and declares only
 * CreateException. Both names carry a Local suffix, and JNDI_NAME has no ejb/ prefix.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local Home interface for Enterprise Bean: SampleSheetService
 */
public interface SampleSheetServiceLocalHome
	extends EJBLocalHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/SampleSheetServiceLocal";
	public static final String JNDI_NAME = "SampleSheetServiceLocal";

	public SampleSheetServiceLocal create () throws CreateException;
}
