/*
 * Local home for recurring holidays: it creates an entity from a value object and finds entities
 * by key, by description, by date, or all at once. Single-result finders return one local object
 * and fail with ObjectNotFoundException when nothing matches. The collection finders return an
 * empty result instead.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.RecurringHolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RecurringHolidayEntityLocalHome extends EJBLocalHome {
  
  // holiday location in the JNDI tree
  public final static String COMP_NAME = "java:comp/env/ejb/RecurringHolidayEntityLocal";
  public final static String JNDI_NAME = "recurringHoliday";
  
  // ----------------------------------------------------------------------------
  // CREATE METHODS
  // ----------------------------------------------------------------------------
  
  public RecurringHolidayEntityLocal create(RecurringHolidayVO data) throws CreateException, VOValidateException;

  // ----------------------------------------------------------------------------
  // FINDERS
  // ----------------------------------------------------------------------------
  
  public RecurringHolidayEntityLocal findByPrimaryKey(Long pk) throws FinderException;
  public Collection findByDescription(String comment) throws FinderException;
  public Collection findAll() throws FinderException;
  /**
   * Day and month must both be non-null; the bean rejects either missing value before querying.
   */
  public RecurringHolidayEntityLocal findByDate(Integer day, Integer month) throws FinderException;

}
