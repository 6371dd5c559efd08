package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The BAGReportPublicationService session bean can be used to manage the data corresponding
 * to the publications of a BAG report.
 */
public interface BAGReportPublicationServiceLocal extends EJBLocalObject {

//    methods

	public BAGReportPublicationVO createBAGReportPublication(BAGReportPublicationVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException;

	public BAGReportPublicationVO updateBAGReportPublication(BAGReportPublicationVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException;

	public void removeBAGReportPublication(Long pk) throws Exception, NamingException, RemoveException;
    
	public BAGReportPublicationVO[] findPublicationsByBAGReport(Long BAGReportPK) throws Exception;
}
