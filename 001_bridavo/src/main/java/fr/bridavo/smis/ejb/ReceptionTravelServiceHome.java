package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 *
 * @ejb.bean name="service/ReceptionTravelService"
 * display-name="receptionTravelService"
 * jndi-name="ejb/receptionTravelService"
 * type="Stateless" view-type="remote"
 * @ejb.transaction type="Required"
 */
public interface ReceptionTravelServiceHome extends EJBHome {

    /**
     * Reference name in the java:comp/env environment; JNDI_NAME below is the bare global name for
     * the remote home.
     */
    static final String COMP_NAME = "java:comp/env/ejb/ReceptionTravelService";
    static final String JNDI_NAME = "ReceptionTravelService";
    /**
     *
     * @return @throws CreateException
     * @throws RemoteException
     */
    ReceptionTravelService create() throws CreateException, RemoteException;
}
