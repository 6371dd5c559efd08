package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.SiteEntranceVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * 
 * Local interface for a site arrival form 
 *
 */
public interface SiteEntranceEntityLocal extends EJBLocalObject {
    
	/**
	 * @return the <code>data</code> of this bean. Returns a copy of
	 * 		the internal value object.
	 */
	AccommodationVO getData();
    
	/**
	 * Sets the <code>data</code> of this bean. Copies the value object that is passed into
	 * the internal value object.
	 * @param data the value object to be copied to the internal one
	 * @throws VOValidateException 
	 */
	void setData(SiteEntranceVO data) throws VOValidateException;
    
	/**
	 * @return the primary Key of this bean
	 */
	Long getPk();
}
