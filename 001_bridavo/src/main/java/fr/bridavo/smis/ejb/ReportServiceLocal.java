/*
 * Declares the in-container view of the report service, with the same operations as ReportService
 * but without RemoteException, for callers in the same application. Instances come from
 * ReportServiceLocalHome.create(). ReportServiceBean provides the behaviour: writes check access
 * and mark rollback on failure, and finders can fill in the linked proposal, submitter and session
 * objects.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ReportServiceLocal extends EJBLocalObject
{
	/**
	 * Creates a report without session links; the overload at the end also links experimental
	 * sessions.
	 */
	public ReportVO createReport(ReportVO aVO)
		throws CreateException, AccessDeniedException, VOValidateException;

	public ReportVO updateReport(ReportVO aVo)
		throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * @param reportPk
     * @param proposalPk
     * @return true if there is an other report linked to the proposal ( false if no attached report in database)
     * @throws RemoveException
     * @throws AccessDeniedException
     */
	public boolean removeReport(Long reportPk, Long proposalPk)
		throws RemoveException, AccessDeniedException;

	/**
	 * Removes each of the proposal's reports through removeReport, so each file is copied to the
	 * deleted-reports directory and the proposal's report data is cleared after the last one.
	 */
	public void removeReportsForProposal(Long proposalPk)
		throws RemoveException, AccessDeniedException;

    public ReportVO findReportByPk(Long aPK,
                                  boolean withProposal,
                                  boolean withSubmitter,
                                  boolean withExpSession)
            throws FinderException;

	public ReportVO[] findReportsForProposal(Long proposalPk,
                                             boolean withProposal,
                                             boolean withSubmitter,
                                             boolean withExpSession)
		throws FinderException;

	public ReportVO[] findReportsForExpSession(Long expSessionPk,
                                               boolean withProposal,
                                               boolean withSubmitter,
                                               boolean withExpSession)
		throws FinderException;

	/**
	 * Returns the single-character label that follows the proposal's last version, or the initial
	 * label when there is none; fails with an Exception once the maximum is reached.
	 */
	public String getNextReportVersionForProposal(Long proposalPK)
    throws Exception;

    /**
     * @param aVO
     * @param expSessionPks
     * @return the report
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws FinderException
     * @throws VOValidateException
     */
    public ReportVO createReport(ReportVO aVO, List expSessionPks)
            throws CreateException, AccessDeniedException, FinderException,
            VOValidateException;
}
