/*
 * Declares the remote view of the operation-shift service, obtained from
 * OperationShiftServiceHome.create(). It creates, updates, removes and finds OperationShiftVO
 * records by key, date range or year, counts lost shifts for a beamline, manages
 * OperationShiftCommentVO comments, and builds a file for a year as bytes. Every method also
 * declares RemoteException, and several finders declare CreateException besides FinderException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.OperationShiftCommentVO;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface OperationShiftService extends EJBObject {

    public OperationShiftVO createOperationShift(OperationShiftVO voToCreate)
            throws CreateException, AccessDeniedException, VOValidateException,
            RemoteException;

    public OperationShiftVO updateOperationShift(OperationShiftVO voToUpdate)
            throws CreateException, AccessDeniedException, VOValidateException,
            RemoteException;

    public void removeOperationShift(Long pkToRemove) throws RemoveException,
            AccessDeniedException, RemoteException;

    /**
     * The boolean keeps the spelling lokcRecord; the date and year finders name the same kind of
     * flag lockRecord.
     */
    public OperationShiftVO findOperationShiftByPk(Long pk, boolean lokcRecord)
            throws FinderException, RemoteException;

    public OperationShiftVO[] findOperationShiftsByDate(Date from, Date to,
            boolean lockRecord) throws FinderException, CreateException,
            RemoteException;

    /**
     * Three lost-shift counts exist: from an end date, backwards from a start date in
     * getLostShiftsBackwards, and between two end dates; each takes the beamline id as an Integer.
     */
    public Integer getLostShifts(Date latestSessionEndDate,
            Integer minShiftsDelay, Integer beamlineId)
            throws FinderException, RemoteException;

    public Integer getLostShiftsBackwards(Date latestSessionStartDate,
            Integer minShiftsDelay, Integer beamlineId)
            throws FinderException, RemoteException;

    public Integer getLostShifts(Date pastestSessionEndDate,
            Integer minShiftsDelay, Date latestSessionEndDate,
            Integer beamlineId) throws FinderException, RemoteException;

    /**
     * Comments are selected by Long beamline ids, whereas the lost-shift counts take an Integer
     * beamline id.
     */
    public OperationShiftCommentVO[] getCommentsForBeamlineAndShifts(
            Long[] beamlineIds, Long[] operationShiftIds) throws FinderException,
            RemoteException;

    public OperationShiftCommentVO getCommentByPk(Long pk)
            throws FinderException, RemoteException;

    public OperationShiftCommentVO addComment(OperationShiftCommentVO vo)
            throws CreateException, AccessDeniedException, VOValidateException,
            RemoteException;

    public void modifyComment(OperationShiftCommentVO vo)
            throws CreateException, AccessDeniedException, VOValidateException,
            RemoteException;

    public void removeComment(Long voId) throws RemoveException,
            AccessDeniedException, RemoteException;

    public OperationShiftVO[] findOperationShiftsByYear(Integer year,
            boolean lockRecord) throws FinderException, CreateException,
            RemoteException;

    /**
     * Returns the year's file as raw bytes and adds IOException to the declared failures.
     */
    public byte[] generateXlsFileForYear(Integer year) throws FinderException,
            CreateException, IOException, RemoteException;

    /**
     * Shares the parameters and exceptions of findOperationShiftsByDate; the name ties the range
     * to shift start dates.
     */
    public OperationShiftVO[] findShiftsStartDateRange(Date from, Date to,
            boolean lockRecord) throws FinderException, CreateException,
            RemoteException;

}
