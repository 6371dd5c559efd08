package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.WorkshopVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * The remote interface to observe Workshops
 * stored in the data of the application
 * server
 */

public interface WorkshopService extends EJBObject
{
	/**
	 * Read the workshop specified by its primary key
	 */
	WorkshopVO findWorkshopByPk(Long workshopPk)	throws FinderException, RemoteException;	

	/**
	 * Returns all workshops.
	 */
	WorkshopVO[] findAllWorkshops() throws FinderException, RemoteException;
	
	
}
