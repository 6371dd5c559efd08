package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local view of a laboratory. getData returns a new bean each call, and setData refuses a value
 * object whose pk differs from this entity's.
 */
public interface LaboratoryEntityLocal extends EJBLocalObject {

	/**
	 * gets the data of the entity
	 * 
	 * @return the LaboratoryVO
	 */
	public LaboratoryVO getData();

	/**
	 * sets the data of the entity
	 * 
	 * @param data
	 *            LaboratoryVO which should imported to the entity
	 */
	public void setData(LaboratoryVO data) throws VOValidateException;

	/**
	 * gets the primary key of the entity
	 * 
	 * @return the primary key
	 */
	public Long getPk();
}
