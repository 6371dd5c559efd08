package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
* TravelService EJB home interface<BR>
* Being a EJB, administrator must do:
* <UL><LI>EJB creation and 'bean' directory management;</LI>
* <LI>deployment descriptor definition: <I>ejb-jar.xml</I></LI>
* <LI>adding EJB to <I>application.xml</I> of EAR;</LI>
* <LI>adding EJB TMIS mapping to JBoss deployment descriptor: <I>jboss.xml</I></LI></UL>
*/
public interface TravelServiceHome extends EJBHome {

	/**
	* TravelService EJB remote home factory block.<BR>
	* <I><B>Constant to be used in TravelService Proxy.</B></I><BR>
	* TMIS resource reference <B>'ejb/TravelService'</B>, defined in 
	* descriptor <I>web.xml</I> for the client TMIS application tier, is used.
	*/
	public static final String COMP_NAME = "java:comp/env/ejb/TravelService";

	/**
	* Deployment name in descriptor for EJBHome address.<BR>
	* Looked up by <I>ServiceLocator</I>.
	*/
	public static final String JNDI_NAME = "travelService";
	

	/**
	* Remote factory.
	* @return	Remote interface
	* @exception java.rmi.RemoteException
	* @exception javax.ejb.CreateException
	*/
	public TravelService create()
					throws CreateException, java.rmi.RemoteException;
}
