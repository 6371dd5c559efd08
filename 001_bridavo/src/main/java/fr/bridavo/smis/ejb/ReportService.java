/*
 * Declares the remote client view of the report service. Clients get an instance from
 * ReportServiceHome.create(). Every operation creates, updates, removes or finds report value
 * objects, and each can also fail with RemoteException because the call crosses the remote
 * boundary. ReportServiceBean has methods with the same names and parameters. Writes can fail with
 * AccessDeniedException or VOValidateException. The finders take three flags that decide which
 * linked objects are filled into each returned ReportVO.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ReportService extends EJBObject
{
	/**
	 * Creates a report that is not linked to any experimental session; the two-argument overload
	 * further down also attaches the new report to sessions.
	 */
	public ReportVO createReport(ReportVO aVO)
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

	public ReportVO updateReport(ReportVO aVo)
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    /**
     * @param reportPk
     * @param proposalPk
     * @return true if there is an other report linked to the proposal ( false if no attached report in database)
     * @throws RemoveException
     * @throws AccessDeniedException
     * @throws RemoteException
     */
	public boolean removeReport(Long reportPk, Long proposalPk)
		throws RemoveException, AccessDeniedException, RemoteException;

	public void removeReportsForProposal(Long proposalPk)
		throws RemoveException, AccessDeniedException, RemoteException;

    /**
     * The three flags choose whether the proposal, the submitting scientist and the experimental
     * sessions are loaded into the returned report; false leaves them unset and saves the extra
     * lookups.
     */
    public ReportVO findReportByPk(Long aPK,
                                  boolean withProposal,
                                  boolean withSubmitter,
                                  boolean withExpSession)
            throws FinderException, RemoteException;

	public ReportVO[] findReportsForProposal(Long proposalPk,
                                             boolean withProposal,
                                             boolean withSubmitter,
                                             boolean withExpSession)
		throws FinderException, RemoteException;

	public ReportVO[] findReportsForExpSession(Long expSessionPk,
                                               boolean withProposal,
                                               boolean withSubmitter,
                                               boolean withExpSession)
		throws FinderException, RemoteException;

	/**
	 * Returns the version label for the proposal's next report, derived from its last one; it is
	 * declared with plain Exception, so callers must handle any failure generically.
	 */
	public String getNextReportVersionForProposal(Long proposalPK)
    throws Exception, RemoteException;

    /**
     * @param aVO
     * @param expSessionPks
     * @return the report
     * @throws javax.ejb.CreateException
     * @throws fr.bridavo.smis.ejb.AccessDeniedException
     * @throws javax.ejb.FinderException
     * @throws fr.bridavo.smis.vos.VOValidateException
     * @throws java.rmi.RemoteException
     */
    public ReportVO createReport(ReportVO aVO, List expSessionPks)
            throws CreateException, AccessDeniedException, FinderException,
            VOValidateException, RemoteException;
}
