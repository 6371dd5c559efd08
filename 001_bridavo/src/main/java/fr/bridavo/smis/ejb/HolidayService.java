package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Interface for SessionBean HolidayService.
 *
 * @see HolidayServiceBean
 */
public interface HolidayService extends EJBObject {

  /**
   * If successful, this method creates and persists a new
   * holiday in the database.
   *
   * @param vo the value object of the holiday we want
   * to create (the PK should not be set!!)
   * @return HolidayVO the value object of the holiday
   * we have created.
   * @throws CreateException if an unexpected error has occured.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws VOValidateException if the given value object is not
   * correctly filled.
   * @throws RemoteException if an unexpected error has occured.
   * @see HolidayVO
   * @see AccessDeniedException
   * @see VOValidateException
   */
  public HolidayVO createHoliday(HolidayVO vo)
    throws CreateException, AccessDeniedException,
            VOValidateException, RemoteException;

  /**
   * If successful, this methods updates the database with the
   * given value object.
   *
   * @param vo the value object of the holiday we want to
   * update.
   * @return HolidayVO the value object that represents the
   * holiday after it has been updated.
   * @throws CreateException if an unexpected error has occured.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws VOValidateException if the given value object is not
   * correctly filled.
   * @throws RemoteException if an unexpected error has occured.
   * @see HolidayVO
   * @see VOValidateException
   * @see AccessDeniedException
   */
  public HolidayVO updateHoliday(HolidayVO vo)
    throws CreateException, AccessDeniedException,
            VOValidateException, RemoteException;

  /**
   * If successful, this methods will remove the holiday
   * with the specified primary key from the database.
   *
   * @param pk the primary key of the holiday we want to
   * remove.
   * @throws AccessDeniedException if the user is not allowed to
   * call this method.
   * @throws RemoteException if an unexpected error has occured.
   * @throws RemoveException if an unexpected error has occured
   */
  public void removeHoliday(Long pk)
    throws RemoveException, AccessDeniedException, RemoteException;

  /**
   * Returns the holiday that is identified by the specified
   * primary key.
   *
   * @param pk the primary key of the holiday we are looking
   * for.
   * @return the holiday that is identified by the specified
   * primary key or null if no such holiday exists.
   * @throws RemoteException if an unexpected error has occured.
   * @throws FinderException if an unexpected error has occured
   */
  public HolidayVO findHolidayByPk(Long pk)
    throws FinderException, RemoteException;

  /**
   * Finds all holidays within the given date range.
   * Dates are compared up to day accuracy. If you
   * supply some date with a given time, only the DATE
   * part will be used.
   *
   * @param startDate the first date we want to check
   * holidays for. If you supply NULL all holidays
   * with a date before endDate will be returned
   * @param endDate the last date we want to check
   * holidays for. if you supply NULL all holidays
   * with a date after (or equal) startDate will be
   * returned.
   * @return all holidays within the given date range
   * or null if no matching holidays exist in the database.
   * @throws RemoteException if an unexpected error has occured.
   * @throws CreateException if an unexpected error has occured
   * @throws FinderException if an unexpected error has occured
   */
  public HolidayVO[] findHolidaysByDateRange(Date startDate, Date endDate)
    throws FinderException, CreateException, RemoteException;

  /**
   * Finds the holiday for the given date. Note that
   * only the date parts (year, month, day will be used,
   * both the hours, minutes, ... are ignored). This means
   * that the given date can be any date with the necessary
   * year, month and day values.
   *
   * @param date the date we want to find the holiday for.
   * @return the holiday for the given date.
   * @throws RemoteException if an unexpected error has occured.
   * @throws CreateException if an unexpected error has occured
   * @throws FinderException if an unexpected error has occured
   */
  public HolidayVO findHolidayByDate(Date date)
    throws FinderException, CreateException, RemoteException;

  /**
   * Finds all holidays for the given year.
   *
   * @param year the year we want to find holidays for.
   * @return all holidays within the given year
   * or null if no matching holidays exist in the database.
   * @throws RemoteException if an unexpected error has occured.
   * @throws CreateException if an unexpected error has occured
   * @throws FinderException if an unexpected error has occured
   */
  public HolidayVO[] findHolidaysByYear(Integer year)
    throws FinderException, CreateException, RemoteException;
}
