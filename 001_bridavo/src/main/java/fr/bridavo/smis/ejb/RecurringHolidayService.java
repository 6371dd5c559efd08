package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.RecurringHolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 *
 * @ejb.interface
 * @jboss.method-attributes read-only = "true"
 */
public interface RecurringHolidayService extends EJBObject {

    /**
     *
     *
     * @param vo
     * @return
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public RecurringHolidayVO createHoliday(RecurringHolidayVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     *
     * @param vo
     * @return
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     *
     */
    public RecurringHolidayVO updateHoliday(RecurringHolidayVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     *
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public void removeHoliday(Long pk) throws RemoveException, AccessDeniedException, RemoteException;

    /**
     *
     * @param pk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public RecurringHolidayVO findHolidayByPk(Long pk) throws FinderException, RemoteException;

    /**
     *
     * @param description
     * @return
     * @throws FinderException
     * @throws CreateException
     * @ejb.interface-method
     */
    public RecurringHolidayVO[] findHolidaysByDescription(String description) throws FinderException, CreateException, RemoteException;


    /**
     *
     * @return
     * @throws FinderException
     * @throws CreateException
     * @ejb.interface-method
     */
    public RecurringHolidayVO[] findAll() throws FinderException, CreateException, RemoteException;

    /**
     * 
     * @return
     * @throws FinderException
     * @throws CreateException
     * @ejb.interface-method
     */
    public RecurringHolidayVO findHolidayByDate(Integer day, Integer month) throws FinderException, CreateException, RemoteException;


        /**
     * get the number of recurring days in database.
     * @return
     * @see fr.bridavo.smis.ejb.entities.RecurringHolidayEntity
     * @throws FinderException
     * @throws RemoveException
     *
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public int getNumberOfRecurringDays() throws FinderException, RemoveException, RemoteException;
}
