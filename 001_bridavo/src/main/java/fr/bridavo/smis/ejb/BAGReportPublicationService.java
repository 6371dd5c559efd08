/*
 * Remote view of the publication service bean, declaring its four business methods with
 * RemoteException as EJB remote calls require.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The BAGReportPublicationService session bean can be used to manage the data corresponding
 * to the publications of a BAG report.
 */
public interface BAGReportPublicationService extends EJBObject {

//    methods

	public BAGReportPublicationVO createBAGReportPublication(BAGReportPublicationVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException, RemoteException;

	public BAGReportPublicationVO updateBAGReportPublication(BAGReportPublicationVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException, RemoteException;

	/**
	 * Besides generic Exception, callers may see the naming and removal failures named here.
	 */
	public void removeBAGReportPublication(Long pk) throws Exception, NamingException, RemoveException, RemoteException;
    
	/**
	 * Returns the publication value objects of one report, copied from the entities without
	 * fetching linked publication data.
	 */
	public BAGReportPublicationVO[] findPublicationsByBAGReport(Long BAGReportPK) throws Exception, RemoteException;
}
