package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view. generateAirportPDF returns null instead of throwing when generation fails.
 */
public interface SafetyAirportFormService extends EJBObject {
	
	/**
	 * Generate the airport safety form document into byte array
	 * @param expSessionVO
	 * @param language
	 * @return PDF files ready to export (i.e. attach to an email)
	 * @throws RemoteException
	 */
	public byte[] generateAirportPDF(ExpSessionVO expSessionVO, String language) throws RemoteException;

}
