package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.RecurringHolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local interface for the RecurringHoliday service
 *
 */
public interface RecurringHolidayServiceLocal extends EJBLocalObject {
    /**
     * Create a holiday
     *
     * @param holiday the recurring holiday
     * @return the created holiday
     * @throws javax.ejb.CreateException
     * @throws fr.bridavo.smis.ejb.AccessDeniedException
     */
    RecurringHolidayVO createHoliday(RecurringHolidayVO holiday)
            throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * Update a holiday
     *
     * @param holiday the recurring holiday
     * @return the updated holiday
     * @throws javax.ejb.CreateException
     * @throws fr.bridavo.smis.ejb.AccessDeniedException
     */
    RecurringHolidayVO updateHoliday(RecurringHolidayVO holiday)
            throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * Remove a recurring holiday
     *
     * @param pk the recurring holiday's pk
     * @throws javax.ejb.RemoveException
     * @throws fr.bridavo.smis.ejb.AccessDeniedException
     */
    void removeHoliday(Long pk)
            throws RemoveException, AccessDeniedException;

    /**
     * Find a recurring holiday
     * @param aPK the recurring holiday's pk
     * @return the recurring holiday in a vo
     * @throws javax.ejb.FinderException
     */
    RecurringHolidayVO findHolidayByPk(Long aPK) throws FinderException;

    /**
     * find all holidays that match the given description
     *
     * @param description substring to match for description
     * @return all matching RecurringHoliday.
     * @throws FinderException
     * @throws CreateException
     */
    RecurringHolidayVO[] findHolidaysByDescription(String description) throws FinderException, CreateException;

    /**
     * find all holidays
     *
     * @return all RecurringHoliday.
     * @throws FinderException
     * @throws CreateException
     */
    RecurringHolidayVO[] findAll() throws FinderException, CreateException;

     /**
     * find a date 
     *
     * @param month
     * @param day
     * @return a RecurringHoliday.
     * @throws FinderException
     * @throws CreateException
     */
    RecurringHolidayVO findHolidayByDate(Integer month, Integer day) throws FinderException, CreateException;

    /**
     * Get the number of the recurring days
     *
     * @return int the number of recurring days
     * @throws javax.ejb.FinderException
     * @throws javax.ejb.RemoveException
     */
    int getNumberOfRecurringDays() throws FinderException, RemoveException;
}
