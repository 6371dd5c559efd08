/*
 * Declares the remote client view of the run service, obtained through RunServiceHome.create();
 * every method can also fail with RemoteException. Its operations validate runs, find runs by key,
 * year, date or date range, and answer questions such as whether a run is valid for a beamline or
 * which proposal types are scheduled in it. Many finders take boolean flags that decide whether
 * linked beamline or schedule data are filled into the returned RunVO objects. updateRunSchedule
 * takes collections of runs and schedules.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface RunService extends EJBObject
{
	public void validateRun(Long runPk, Long beamlinePk, String email)
		throws CreateException, AccessDeniedException, RemoteException;
	public String validateCurrentRuns(int year, Date date)
		throws CreateException, AccessDeniedException, RemoteException;
	public Boolean areDatesInSameRun(Date start, Date end)
    throws FinderException, RemoteException;
	public RunVO[] checkValidRuns(Long[] runPks, Long beamlinePk, boolean withSCs)
		throws FinderException, RemoteException;
	public RunVO  findRunByPk(Long aPK,
               boolean withSChedules)
                 throws FinderException, RemoteException;
	public RunVO[]  findRunsByYear(int year, boolean  withSchedules)
	             throws FinderException, RemoteException;
	public RunVO[]  findValidRunsByBeamline(Long beamlinePk, boolean  withSChedules)
	             throws FinderException, RemoteException;
/**
	 * find the run with no txt_run_code
	 */
	public RunVO findRunByNoRunCode() 
		throws FinderException, RemoteException;
	
	public RunVO  findRunForDate(Date aDate,
             boolean withBeamline,
             boolean withSchedules)
	throws FinderException, RemoteException;
	public RunVO[] findRunsForDates(Date startDate,
                                    Date endDate,
                                    boolean withSchedules)
        throws FinderException, RemoteException;

	/**
	 * Like findRunsForDates, but restricted to one beamline through beamlinePk.
	 */
	public RunVO[] findValidRunsForDatesAndBeamline(Date startDate, Date endDate,
													Long beamlinePk, boolean withSchedule)
		throws FinderException, RemoteException;
	public RunVO  findCurrentOrNext(boolean withBeamline)
	             throws FinderException, RemoteException;
	public RunVO  findCurrentOrLast(boolean withBeamline)
 					throws FinderException, RemoteException;

	public RunVO[]  findCurrentAndLast(int nbLastRuns, boolean withBeamline)
 					throws FinderException, RemoteException;
	public boolean isRunValidForBeamline(Long runPk,
                                         Long beamlinePk)
        throws FinderException, RemoteException;
 	/**
 	 * Overload that identifies the run by date instead of by key and takes an extra allRuns flag.
 	 */
 	public boolean isRunValidForBeamline(Date aDate, boolean allRuns, Long beamlinePk)
 		throws FinderException, RemoteException;
	public boolean[] getScheduledProposalTypes(Long runPk, Long beamlinePk)
		throws FinderException, RemoteException;
	    /**
     * @param runPk
     * @param beamlinePK (null for all beamlines)
     * @return the CC (can be *not* an cc) emails for the scheduled types
    */
	public String[] getOfficeEmailsForScheduledProposalTypes(Long runPk, Long beamlinePk)
	throws FinderException, RemoteException;


	/**
	 * Takes untyped collections and an Integer beamline key, unlike the Long keys the other
	 * methods use, so callers must pass the matching type.
	 */
	public void updateRunSchedule(Collection runs, Collection schedules, Integer beamlinePk)
		throws FinderException, VOValidateException,
		 	   RemoveException, RemoteException;
}
