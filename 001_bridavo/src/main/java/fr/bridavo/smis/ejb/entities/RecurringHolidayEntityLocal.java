/*
 * Local client view of a recurring holiday: read or replace its value object, read its key, and
 * get the recurring day total.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.RecurringHolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface RecurringHolidayEntityLocal extends EJBLocalObject {
 
  public RecurringHolidayVO getData();
  public void setData(RecurringHolidayVO data) throws VOValidateException;
  public Long getPk();
  
  /**
   * Returns the sum of day of each holiday
   */
  public int ejbGetNumberOfRecurringDays()  throws FinderException;

}
