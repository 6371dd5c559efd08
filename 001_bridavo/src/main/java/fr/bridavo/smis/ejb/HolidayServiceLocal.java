package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view of the holiday service. It carries the same business methods as the bean, without
 * RemoteException. Create, update and remove check the admin-data right first and roll back on
 * failure. The finders have no access check. A missing holiday on update is reported as
 * CreateException, and on remove as RemoveException. The array finders return null when the entity
 * finder yields no collection.
 */
public interface HolidayServiceLocal extends EJBLocalObject {

    /**
     * @param vo A HolidayVO
     * @return A HolidayVO
     * @throws CreateException If something goes wrong during the creation
     * @throws AccessDeniedException If the current user is not allowed
     * to create a HolidayVO
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public HolidayVO createHoliday(HolidayVO vo)
        throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * @param vo A HolidayVO
     * @return A HolidayVO
     * @throws CreateException If something goes wrong during the update
     * @throws AccessDeniedException If the current user is not allowed
     * to change a HolidayVO
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public HolidayVO updateHoliday(HolidayVO vo)
        throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * @param pk A HolidayVO pk
     * @throws RemoveException Thrown if something goes wrong during
     * the removal of the data
     * @throws AccessDeniedException If the current user is not allowed
     * to remove a HolidayVO
     */
    public void removeHoliday(Long pk)
	throws RemoveException, AccessDeniedException;

    /**
     * @param pk A HolidayVO primary key
     * @return A HolidayVO
     * @throws FinderException If something goes wrong during the search
     */
    public HolidayVO findHolidayByPk(Long pk) throws FinderException;

    /**
     * @param startDate A starting Date
     * @param endDate An ending Date
     * @return A HolidayVO array
     * @throws FinderException If something goes wrong during the search
     * @throws CreateException Shouldn't be thrown. Used to conform
     * with the local entity bean method
     */
    public HolidayVO[] findHolidaysByDateRange(Date startDate, Date endDate)
	throws FinderException, CreateException;


    /**
     * @param date A Date
     * @return A HolidayVO
     * @throws FinderException If something goes wrong during the search
     * @throws CreateException Shouldn't be raised, but must be declared to be
     * able to call the same code on the local interface
     */
    public HolidayVO findHolidayByDate(Date date)
	throws FinderException, CreateException;

    /**
     * @param year An Integer
     * @return A HolidayVO array
     * @throws FinderException If something goes wrong during the search
     * @throws CreateException Shouldn't be raised, but must be declared to be
     * able to call the same code on the local interface
     */
    public HolidayVO[] findHolidaysByYear(Integer year)
	throws FinderException, CreateException;

}
