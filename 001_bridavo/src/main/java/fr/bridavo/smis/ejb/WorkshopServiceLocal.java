/*
 * Local, read-only view of workshops: fetch one by primary key or all of them as value objects.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.WorkshopVO;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * The local interface to observe Workshops.
 */

public interface WorkshopServiceLocal extends EJBLocalObject
{
	WorkshopVO findWorkshopByPk (Long workshopPk) throws FinderException;	
	
	WorkshopVO[] findAllWorkshops() throws FinderException;
	
	

}
