package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionVO;

import javax.ejb.EJBLocalObject;

/**
 * Local view with the same contract as the remote one, without RemoteException. It returns null on
 * failure.
 */
public interface SafetyAirportFormServiceLocal extends EJBLocalObject {
	
	/**
	 * Generate a PDF document for safety airport form
	 * @param expSessionVO
	 * @param language
	 * @return PDF document ready to export (i.e. attach to an email)
	 */
	public byte[] generateAirportPDF(ExpSessionVO expSessionVO, String language);

}
