/*
 * In-container view of the same five SafetyStatusChanged operations as the remote interface, with
 * the same parameters and checked exceptions except RemoteException, because local calls do not
 * cross a remote boundary.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.SafetyStatusChangedVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local interface for Enterprise Bean: SafetyStatusChangedService
 */
public interface SafetyStatusChangedServiceLocal extends EJBLocalObject 
{

	public SafetyStatusChangedVO createSafetyStatusChanged(SafetyStatusChangedVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * As in the remote view, a record that is not found during update arrives as CreateException.
	 */
	public SafetyStatusChangedVO updateSafetyStatusChanged(SafetyStatusChangedVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException;

	public void removeSafetyStatusChanged(Long pk) 
		throws RemoveException, AccessDeniedException;

	public SafetyStatusChangedVO findSafetyStatusChangedByPk(Long pk) 
		throws FinderException;

	public SafetyStatusChangedVO[] findAllSafetyStatusChangeds()
 		throws FinderException;

}
