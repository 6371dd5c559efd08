package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 *        Local Interface: OpmodeEntityLocal
 *   Description:  local interface for the Entity Bean of the operation modes
 */

public interface OpmodeEntityLocal
	extends EJBLocalObject {    
	
	//gets the data of this entity bean as a value object
	public OpmodeVO getData();
	
	/**
	 * sets the data of the entity bean
	 * marks the entity bean as modified. It will be stored at the next call to ejbStore
	 * @param data the value object
	 * @throws VOValidateException  if the values of the value object are not valid
	 */
	public void setData(OpmodeVO data) throws VOValidateException;
	
	//gets the primary key of the entity bean
	public Long getPk();
	
}
