package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;

/**
 *
 * @ejb.interface
 * @jboss.method-attributes read-only = "true"
 */
public interface ReceptionTravelService extends EJBObject  {


    /**
     *
     * @param ghHotelResaPk
     * @param guestIndex = 0 is all guest's hotel within GhResa, guestIndex=1 is applicant's hotel
     * @return
     * @throws CreateException
     * @throws RemoteException
     * @ejb.interface-method
     */
    public byte[] getPdfGhHotelResa(Long ghHotelResaPk, int guestIndex) throws CreateException, RemoteException;
    /**
     *
     * @param ghResaPk
     * @param staffPk if null the applicant is included
     * @return
     * @throws CreateException
     * @throws RemoteException
     * @ejb.interface-method
     */
    public byte[] getPdfGhResa(Long ghResaPk, Long staffPk) throws CreateException, RemoteException;
    /**
     *
     * @param travelPk
     * @param travelerId
     * @param reimbId
     * @param startDate
     * @param endDate
     * @return
     * @throws CreateException
     * @throws RemoteException
     *
     * @ejb.interface-method
     */
    public byte[] getPdfTravel(
            Long travelPk,
            String travelerId,
            int reimbId,
            String startDate,
            String endDate) throws CreateException, RemoteException;
    /**
     *
     * @param checkInOutPk
     * @return
     * @throws CreateException
     * @throws RemoteException
     *
     * @ejb.interface-method
     */
    public byte[] getPdfCheckInOut(Long checkInOutPk) throws CreateException, RemoteException;
    /**
     *
     * @param date
     * @return
     * @throws CreateException
     * @throws RemoteException
     *
     * @ejb.interface-method
     */
    public byte[] getPdfReimbUsers(Date date) throws CreateException, RemoteException;
}
