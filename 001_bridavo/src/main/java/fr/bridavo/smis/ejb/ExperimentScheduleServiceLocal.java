package fr.bridavo.smis.ejb;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;

/**
 * The local interface for ExperimentScheduleService.
 *
 */
public interface ExperimentScheduleServiceLocal extends EJBLocalObject {
    /**
     * Returns the Schedules as a byte array.
     *
     * @param beamlinePks The PKs of the beamlines to use for the Schedules.
     * @param startDate   Start date indicating the first Shift that the Schedule includes
     * @param endDate     End date indicating the last Week that the Schedule includes
     * @param withCancelled All the ExperimentSessions indicate if the Session is cancelled or not. Include or not cancelled experiment Session into the schedule
     * @param withIHR Include the IHR, ...
     *
     * @return Returns the Schedules as a byte array.
     * @ejb.interface-method view-type="local"
     * @throws javax.ejb.CreateException in case of internal error.
     */
    public byte[] getPdfSchedule(Long[] beamlinePks, Date startDate, Date endDate, boolean withCancelled, boolean withIHR) throws CreateException;

    /**
     * Returns the Schedules as a byte array.
     *
     * @param beamlinePks The PKs of the beamlines to use for the Schedules.
     * @param runPks      The PKs of the runs to include into the the Schedules.
     * @param withCancelled All the ExperimentSessions indicate if the Session is cancelled or not. Include or not cancelled experiment Session into the schedule
     * @param withIHR Include the IHR, ...
     *
     * @return Returns the Schedules as a byte array.
     * @ejb.interface-method view-type="local"
     * @throws javax.ejb.CreateException in case of internal error.
     */
    public byte[] getPdfSchedule(Long[] beamlinePks, Long[] runPks, boolean withCancelled, boolean withIHR) throws CreateException;
}
