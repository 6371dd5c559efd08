/*
 * Declares the in-process business operations of the BAG report session bean. It covers writing,
 * removing and finalizing reports, locking them per user session, the many finders, and building
 * PDF output. Callers get an instance from BAGReportServiceLocalHome.create() and call these
 * methods directly. As an EJBLocalObject it declares no RemoteException, but most methods declare
 * plain Exception, so callers must handle that broad type.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public interface BAGReportServiceLocal extends EJBLocalObject {
	/**
	 * createBAGReport and updateBAGReport share the same parameter list, so swapping the two calls
	 * still compiles. Because Exception is declared, the narrower exception types listed after it
	 * add nothing the compiler enforces, and any checked exception may reach the caller.
	 */
	public BAGReportVO createBAGReport(BAGReportVO newBAGReportVO, boolean generateDetails, int AdditionalInfoOption) throws Exception, CreateException, AccessDeniedException, VOValidateException;

	public BAGReportVO updateBAGReport(BAGReportVO newBAGReportVO, boolean generateDetails, int AdditionalInfoOption) throws Exception, CreateException, AccessDeniedException, VOValidateException;

	public void removeBAGReport(Long BAGReportPk) throws Exception, RemoveException, AccessDeniedException, NamingException;

	public void lockBAGReportForUserSession(Long userPk, String sessionID) throws Exception, SQLException;
	
	public void finalizeBAGReport(Long bagReportPK) throws Exception, SQLException;
	
	/**
	 * Unlocking is keyed by the session ID alone, while lockBAGReportForUserSession also takes a
	 * user key, so releasing a lock needs only the session ID it was taken with.
	 */
	public void unlockBAGReportForUserSession(String sessionID) throws Exception, NamingException;
	
	/**
	 * Takes no key argument, only the three flags shared with the single-report finders, in the
	 * same withDetails, withChildren, withParent order, so a swapped pair of booleans compiles
	 * unnoticed.
	 */
	public BAGReportVO[] findBAGReportsByUserPk(boolean withDetails, boolean withChildren, boolean withParent) throws Exception;

	public BAGReportVO setBagReportAsEditable(Long pk) throws Exception;

	public BAGReportVO findBAGReport(BAGReportVO bagReportExample, boolean withDetails, boolean withChildren, boolean withParent)
			throws Exception, FinderException;

	public BAGReportVO findBAGReportByPk(Long pk, boolean withDetails, boolean withChildren, boolean withParent) throws Exception,
			FinderException;
	
	public BAGReportVO findBAGReportByParent(Long parentBAGReportPk, boolean withDetails, boolean withChildren, boolean withParent)
			throws Exception, FinderException;

	public BAGReportVO findBAGReportByPropsbmPk(Long propsbmPk, boolean withDetails, boolean withChildren, boolean withParent) throws Exception, FinderException;

    public BAGReportVO findBAGReportBySbmAndContProposals(Long contractProposalsPk, Long sbmPk, boolean withDetails, boolean withChildren, boolean withParent) throws Exception, FinderException;
   
	public BAGReportVO[] findBAGReportByPropsbmPks(Long proposalVersionPk, Long sbmPk, String excludedType, boolean withDetails, boolean withChildren, boolean withParent) throws Exception, FinderException;
	
	public BAGReportVO[] findBAGReportByPropsbmPksArray(String[] proposalVersionPks, String excludedType, boolean withDetails, boolean withChildren, boolean withParent) throws Exception, FinderException;

	public BAGReportVO findBAGReportByProposalReference(String proposalType, Integer proposalNumber, boolean withDetails, boolean withChildren, boolean withParent) throws Exception, FinderException;

	public BAGReportVO[] findBAGReportByProposalReferences(String proposalType, Integer proposalNumber, Integer partitionNb, String excludedType, boolean withDetails, boolean withChildren, boolean withParent)
			throws Exception, FinderException;
	
	/**
	 * Unlike findBAGReportByProposalReference, the proposal numbers arrive here as strings rather
	 * than Integer, and only Exception is declared, not FinderException.
	 */
	public BAGReportVO[] findBAGReportByProposalReferencesArray(String proposalType, String[] proposalNumbers, String excludedType, boolean withDetails, boolean withChildren, boolean withParent) throws Exception;

	/**
	 * Declares no checked exceptions, unlike most methods here, so callers are not forced to catch
	 * anything, and the result comes back as a String.
	 */
	public String generateReportPDF(Long bagReportPK, int numMedicalServiceChoice);
	
	public Boolean isBAGReportAdminUser() throws Exception;
	
	public String createCommonPDFFile(BAGReportVO[] bagReportVOList);
}
