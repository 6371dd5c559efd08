package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface for ExperimentScheduleService.
 *
 */
public interface ExperimentScheduleServiceHome extends EJBHome {

    /**
     * The name of this EJB in the java component naming context.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ExperimentScheduleService";

    /**
     * The JNDI Name for this EJB
     */
    public static final String JNDI_NAME = "ExperimentScheduleService";

    /**
     * Creates ExperimentScheduleService.
     *
     * @return interface to newly created remote interface to ExperimentScheduleService.
     * @throws javax.ejb.CreateException failure to create remote interface to ExperimentScheduleService.
     * @throws java.rmi.RemoteException  communications error inside EJB call.
     */
    public ExperimentScheduleService create() throws CreateException, RemoteException;
}
