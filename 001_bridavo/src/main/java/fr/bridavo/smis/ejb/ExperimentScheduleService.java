package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;

/**
 * The experiment schedule generator
 *
 */
public interface ExperimentScheduleService extends EJBObject {
	/**
	 * Generate a PDF file with the experiment schedule for the given ExpSessions
	 * 
	 * @param expSessionPks
	 *            The ExpSessions to show
	 * @param gridStartDate
	 *            The UI grid start date
	 * @param gridEndDate
	 *            The UI grid end date
	 * @param withParticipants
	 *            If the participants should be shown
	 * @param withRestrictions
	 *            If the restrictions should be shown
	 * @return The PDF byte[]
	 * @throws RemoteException
	 * @throws CreateException
	 */
	byte[] getPdfSchedule(Long[] expSessionPks, Date gridStartDate, Date gridEndDate, boolean withParticipants, boolean withRestrictions)
			throws CreateException, RemoteException;

	/**
	 * Generate a PDF file with the experiment schedule for the given beamlines and users
	 * 
	 * @param beamlinePks
	 *            The beamlines to show
	 * @param userPks
	 *            The users to show
	 * @param withParticipants
	 *            If the participants should be shown
	 * @param withRestrictions
	 *            If the restrictions should be shown
	 * @return The PDF byte[]
	 * @throws RemoteException
	 * @throws CreateException
	 */
	byte[] getPdfSchedule(Long[] beamlinePks, Long[] userPks, boolean withParticipants, boolean withRestrictions)
			throws CreateException, RemoteException;

}
