package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local, in-process view of the run service, obtained through RunServiceLocalHome; no method
 * declares RemoteException. Most finders take a flag: includeNoRun or noRun decides whether the
 * "no run" entry may appear in the result, and the lookupHasComment... flags decide whether the
 * comment and validity association of each returned run is filled in, as the comments on each
 * method describe. beamlinePk is a Long everywhere except updateRunSchedule, which takes an
 * Integer. Run validity rules (overlap, the -1 and -2 beamline codes) live behind validateRun.
 */
public interface RunServiceLocal extends EJBLocalObject {
    /**
     * Validates a run for a specific beamline. You may use -1 to validate for all beamlines
     * or -2 to invalidate a run for all beamlines. The run may not overlap another run for the same beamline!
     */
    public void validateRun(Long runPk, Long beamlinePk, String comment) throws CreateException, AccessDeniedException;

    /**
     * Adds the current ISPyB runs to the validity table. If this information is already in the database then nothing
     * will be done. The current runs are searched for the dates specified as from and to in the MDM properties.
     *
     * @param year Add runs from ISPyB for the specified year
     * @param validSince Mark runs as valid since
     * @return Returns the number of lines that were affected/added (should be 1 per run!)
     */
    public String validateCurrentRuns(int year, Date validSince) throws CreateException, AccessDeniedException;

    /**
     * Checks if two dates are within the same run
     */
    public Boolean areDatesInSameRun(Date from, Date to) throws FinderException;

    /**
     * Checks if the specified runs are valid at the specified beamline. The returned runs are sorted according to the
     * date in which they were validated.
     * @return The matching runs. Null if not all runs are valid. Entries of the run pk array have the corresponding runs on the same index.
     */
    public RunVO[] checkValidRuns(Long runPks[], Long beamlinePk, boolean noRun) throws FinderException;

    /**
     * Finds a run by its pk.
     */
    public RunVO findRunByPk(Long runPk, boolean includeNoRun) throws FinderException;

    /**
     * Finds all values in a certain ISPyB year.
     */
    public RunVO[] findRunsByYear(int year, boolean includeNoRun) throws FinderException;

    /**
     * Finds all runs that are marked as valid for a given beamline.
     */
    public RunVO[] findValidRunsByBeamline(Long beamlinePk, boolean includeNoRun) throws FinderException;

    /**
     * Returns the "no run" code, if found. Throws an exception if it could not be found.
     */
    public RunVO findRunByNoRunCode() throws FinderException;

    /**
     * Returns the run for a given date. Checks if the run is valid for any beamline. Is a comment associated with a run.
     */
    public RunVO findRunForDate(Date date, boolean returnNoRunIfNotFound, boolean lookupHasCommentAndValidityPksNeededForLookup) throws FinderException;

    /**
     * Returns the runs for a given date interval. If the dates overlap more than one run, the list of runs is returned. Is a comment and
     * validity association set for every run. Does not consider the no-run.
     */
    public RunVO[] findRunsForDates(Date startDate, Date endDate, boolean lookupHasCommentAndValityAssocionSet) throws FinderException;

    /**
     * Returns valid runs for a given date interval & beamline. If the dates overlap more than one run, the list of runs is returned. Is a comment and
     * validity association set for every run. Does not consider the no-run.
     */
    public RunVO[] findValidRunsForDatesAndBeamline(Date startDate, Date endDate, Long beamlinePk, boolean lookupHasCommentAndValityAssocionSet) throws FinderException;

    /**
     * Finds the current or next run. Returns null if there is none.
     */
    public RunVO findCurrentOrNext(boolean lookupHasCommentAndValityAssocionSet) throws FinderException;

    /**
     * Finds the current or last run. Returns null if there is none.
     */
    public RunVO findCurrentOrLast(boolean lookupHasCommentAndValityAssocionSet) throws FinderException;

    /**
     * Finds the current run and the last n runs. Returns the newest run first.
     */
    public RunVO[] findCurrentAndLast(int n, boolean lookupHasCommentAndValityAssocionSet) throws FinderException;
    /**
     * Checks whether the given run is valid for the given beamline
     */
    public boolean isRunValidForBeamline(Long runPk, Long beamlinePk) throws FinderException;
    /**
     * Checks whether the given run is valid for the given beamline
     */
    public boolean isRunValidForBeamline(Date date, boolean lookupHasCommentAndValityAssocionSet, Long beamlinePk) throws FinderException;

    /**
     * Returns an array of booleans similar to {false, false, false, false, false, false} depending on which proposal types are scheduled for the next run. The values in the position correspond to what
     * is stored in the proposal type table
     */
    public boolean[] getScheduledProposalTypes(Long runPk, Long beamlinePk) throws FinderException;

    /**
     * Returns an array of emails of office users that are interested in the scheduled proposal types.
     */
    public String[] getOfficeEmailsForScheduledProposalTypes(Long runPk, Long beamlinePk) throws FinderException;

    /**
     * Updates the scheduling for one or several runs. You may schedule several types of the same run. Warning:
     * the collections need to be in pk desc order!
     */
    public void updateRunSchedule(Collection pksRuns, Collection pksProposalTypes, Integer beamlinePk) throws FinderException, VOValidateException, RemoveException;
}
