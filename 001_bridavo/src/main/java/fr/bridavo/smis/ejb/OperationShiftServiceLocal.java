/*
 * Declares the local view of the operation-shift service, obtained from
 * OperationShiftServiceLocalHome.create(), with the same methods and parameters as
 * OperationShiftService minus RemoteException. Shifts, lost-shift counts, shift comments and the
 * yearly file bytes are all reached through it.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.OperationShiftCommentVO;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.io.IOException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface OperationShiftServiceLocal extends EJBLocalObject {

    public OperationShiftVO createOperationShift(OperationShiftVO voToCreate)
            throws CreateException, AccessDeniedException, VOValidateException;

    public OperationShiftVO updateOperationShift(OperationShiftVO voToUpdate)
            throws CreateException, AccessDeniedException, VOValidateException;

    public void removeOperationShift(Long pkToRemove) throws RemoveException,
            AccessDeniedException;

    /**
     * Keeps the parameter spelling lokcRecord, as in the remote view.
     */
    public OperationShiftVO findOperationShiftByPk(Long pk, boolean lokcRecord)
            throws FinderException;

    /**
     * The finders by date range and by year declare CreateException as well as FinderException.
     */
    public OperationShiftVO[] findOperationShiftsByDate(Date from, Date to,
            boolean lockRecord) throws FinderException, CreateException;

    public Integer getLostShifts(Date latestSessionEndDate,
            Integer minShiftsDelay, Integer beamlineId)
            throws FinderException;

    public Integer getLostShiftsBackwards(Date latestSessionStartDate,
            Integer minShiftsDelay, Integer beamlineId)
            throws FinderException;

    /**
     * The third getLostShifts form counts between pastestSessionEndDate and latestSessionEndDate;
     * the beamline id is an Integer, unlike the Long ids used for comments.
     */
    public Integer getLostShifts(Date pastestSessionEndDate,
            Integer minShiftsDelay, Date latestSessionEndDate,
            Integer beamlineId) throws FinderException;

    public OperationShiftCommentVO[] getCommentsForBeamlineAndShifts(
            Long[] beamlineIds, Long[] operationShiftIds) throws FinderException;

    public OperationShiftCommentVO getCommentByPk(Long pk)
            throws FinderException;

    /**
     * addComment returns an OperationShiftCommentVO, while modifyComment returns nothing, so
     * callers wanting the updated state must fetch it with getCommentByPk.
     */
    public OperationShiftCommentVO addComment(OperationShiftCommentVO vo)
            throws CreateException, AccessDeniedException, VOValidateException;

    public void modifyComment(OperationShiftCommentVO vo)
            throws CreateException, AccessDeniedException, VOValidateException;

    public void removeComment(Long voId) throws RemoveException,
            AccessDeniedException;

    public OperationShiftVO[] findOperationShiftsByYear(Integer year,
            boolean lockRecord) throws FinderException, CreateException;

    /**
     * Declares IOException besides the finder and create exceptions.
     */
    public byte[] generateXlsFileForYear(Integer year) throws FinderException,
            CreateException, IOException;

    public OperationShiftVO[] findShiftsStartDateRange(Date from, Date to,
            boolean lockRecord) throws FinderException, CreateException;

}
