package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local view of an in-house experiment entity. Data goes in and out as InhouseExpVO, and setData
 * may reject it with VOValidateException.
 */
public interface InhouseExpEntityLocal extends EJBLocalObject {

	/**
	 * gets the data of the entity
	 * 
	 * @return the inhouseExpVO
	 */
	public InhouseExpVO getData();

	/**
	 * sets the inhouseExpVO of the entity
	 * 
	 * @param data
	 *            inhouseExpVO which should imported to the entity
	 */
	public void setData(InhouseExpVO data) throws VOValidateException;


	/**
	 * gets the primary key of the entity
	 * 
	 * @return the primary key
	 */
	public Long getPk();
}
