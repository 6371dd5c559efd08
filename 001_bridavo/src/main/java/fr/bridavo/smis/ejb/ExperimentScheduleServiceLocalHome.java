package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface for ExperimentScheduleService.
 *
 */
public interface ExperimentScheduleServiceLocalHome extends EJBLocalHome {

    /**
     * The name of this local EJB in the java component naming context.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ExperimentScheduleServiceLocal";

    /**
     * The JNDI Name for this EJB
     */
    public static final String JNDI_NAME = "ExperimentScheduleServiceLocal";

    /**
     * Creates ExperimentScheduleService.
     *
     * @return interface to newly created local interface to ExperimentScheduleService.
     * @throws javax.ejb.CreateException failure to create local interface to ExperimentScheduleService.
     */
    public ExperimentScheduleServiceLocal create() throws CreateException;
}
