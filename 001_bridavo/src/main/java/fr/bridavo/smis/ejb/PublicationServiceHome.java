/*
 * Remote home of the publication service: create() hands back the remote PublicationService, and
 * every call may throw RemoteException.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 *
 * @ejb.bean name="service/PublicationService"
 * display-name="publicationService"
 * type="Stateless" view-type="remote"
 */
public interface PublicationServiceHome extends EJBHome {

    /**
     * Name inside the component's own environment naming context; it resolves only where an EJB
     * reference with this name is declared.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/PublicationService";
    /**
     * Plain JNDI name under which the remote home is bound for lookup outside a component
     * environment.
     */
    public static final String JNDI_NAME = "publicationService";

    /**
     *
     * @return
     * @throws CreateException
     * @throws RemoteException
     */
    PublicationService create() throws CreateException, RemoteException;
}
