/*
 * Remote interface of the BAG report service, covering creation, update and removal of reports,
 * locking and finalizing them, many finders, an admin check and PDF output. Each method declares
 * RemoteException as EJB remote calls require. Most finders take the same three trailing booleans,
 * which choose what linked data is attached to the returned reports.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The BAGReportService remote interface have to be used to create new instances or
 * change existing ones.
 */
public interface BAGReportService extends EJBObject {

//    methods

    public BAGReportVO createBAGReport(BAGReportVO vo, boolean withLinkedVOs, int mode) throws Exception, CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * Takes the same extra arguments as createBAGReport: a flag for linked value objects and an
     * integer mode.
     */
    public BAGReportVO updateBAGReport(BAGReportVO vo, boolean withLinkedVOs, int mode) throws Exception, CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    public void removeBAGReport(Long pk) throws Exception, RemoveException, AccessDeniedException, NamingException, RemoteException;
    
    /**
     * Locking is tied to a report key and a user session string.
     */
    public void lockBAGReportForUserSession(Long pk, String userSession) throws Exception, SQLException, RemoteException;

    public void finalizeBAGReport(Long pk) throws Exception, SQLException, RemoteException;
    
    /**
     * Takes only the session string, so unlocking is keyed by session rather than by report.
     */
    public void unlockBAGReportForUserSession(String userSession) throws Exception, NamingException, RemoteException;
    
    /**
     * Returns the report's value object after the change.
     */
    public BAGReportVO setBagReportAsEditable(Long pk) throws Exception, RemoteException;
    
    public BAGReportVO findBAGReport(BAGReportVO vo, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;

    /**
     * The three flags have the same meaning as in findBAGReport.
     */
    public BAGReportVO findBAGReportByPk(Long pk, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    public BAGReportVO findBAGReportByParent(Long parentPk, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    public BAGReportVO findBAGReportByPropsbmPk(Long propsbmPk, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    public BAGReportVO findBAGReportBySbmAndContProposals(Long sbmPk, Long contProposalPk, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    /**
     * Unlike the single-result finders, this one returns an array and also takes a main proposal
     * reference.
     */
    public BAGReportVO[] findBAGReportByPropsbmPks(Long sbmPk, Long contProposalPk, String mainProposalReference, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    /**
     * Takes keys as strings in an array instead of the two separate keys above.
     */
    public BAGReportVO[] findBAGReportByPropsbmPksArray(String[] propsbmPks, String mainProposalReference, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    public BAGReportVO findBAGReportByProposalReference(String proposalType, Integer proposalNumber, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    public BAGReportVO[] findBAGReportByProposalReferences(String proposalType, Integer yearFrom, Integer yearTo, String proposalIdList, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, FinderException, RemoteException;
    
    public BAGReportVO[] findBAGReportByProposalReferencesArray(String proposalType, String[] proposalPks, String mainProposalReference, boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, RemoteException;
    
    /**
     * Takes no user argument, so the user comes from the call's context.
     */
    public BAGReportVO[] findBAGReportsByUserPk(boolean withParticipants, boolean withPublications, boolean withExportedUsers) throws Exception, RemoteException;

    public Boolean isBAGReportAdminUser() throws Exception, RemoteException;

    /**
     * Declares only RemoteException, so callers handle no checked application exception; the
     * result is a String.
     */
    public String generateReportPDF(Long bagrPk, int rights) throws RemoteException;
    
    /**
     * Takes several reports and returns a single String for the combined file.
     */
    public String createCommonPDFFile(BAGReportVO[] bagrVOs) throws RemoteException;
}
