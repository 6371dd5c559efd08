package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for RecurringHoliday.
 *
 */
public interface RecurringHolidayServiceLocalHome extends EJBLocalHome {
    /**
     * JNDI COMP name of the RecurringHoliday Service
     */
    static final String COMP_NAME = "java:comp/env/ejb/RecurringHolidayServiceLocal";

    /**
     * JNDI name of the RecurringHoliday Service
     */
    static final String JNDI_NAME = "RecurringHolidayServiceLocal";

    /**
     * Creates a RecurringHoliday service.
     *
     * @return a RecurringHoliday service
     * @throws CreateException
     */
    RecurringHolidayServiceLocal create() throws CreateException;
}
