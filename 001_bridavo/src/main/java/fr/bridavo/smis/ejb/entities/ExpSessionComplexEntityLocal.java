package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * setData changes made through this view are never written to the DB, because
 * ExpSessionComplexEntity.ejbStore stores nothing.
 */
public interface ExpSessionComplexEntityLocal extends EJBLocalObject {

	/**
	 * This is the set method for the attribute data. It copies all attributes
	 * of the passed value object to the bean data value object.
	 * @param data
	 *            this value object will be copied to the bean data value object
	 */
	public void setData(ExpSessionVO data) throws VOValidateException;

	/** This is the get method for the attribute data. Gives back a copy of the data value object. */
	public ExpSessionVO getData();

	/** This is the get method for the attribute pk. */
	public Long getPk();
}
