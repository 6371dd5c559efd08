/*
 * Remote client view of the SafetyStatusChanged session bean, obtained through
 * SafetyStatusChangedServiceHome.create(). It creates, updates, removes and reads records,
 * exchanged as SafetyStatusChangedVO objects, and each method also declares RemoteException as the
 * remote contract requires.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.SafetyStatusChangedVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Component interface for Enterprise Bean: SafetyStatusChangedService
 */
public interface SafetyStatusChangedService extends EJBObject 
{

	public SafetyStatusChangedVO createSafetyStatusChanged(SafetyStatusChangedVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

	/**
	 * A record that is not found during update reaches the caller as CreateException, because the
	 * bean wraps its FinderException.
	 */
	public SafetyStatusChangedVO updateSafetyStatusChanged(SafetyStatusChangedVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

	public void removeSafetyStatusChanged(Long pk) 
		throws RemoveException, AccessDeniedException, RemoteException;

	public SafetyStatusChangedVO findSafetyStatusChangedByPk(Long pk) 
		throws FinderException, RemoteException;

	public SafetyStatusChangedVO[] findAllSafetyStatusChangeds()
 		throws FinderException, RemoteException;

}
