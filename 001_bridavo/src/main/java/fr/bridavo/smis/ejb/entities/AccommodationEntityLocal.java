package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * EJB CMP 2 implementation of accommodation
 */
public interface AccommodationEntityLocal extends EJBLocalObject {
	/**
	 * Get the data value object. Use this method only for
	 * non EJB clients (e.g. web components)
	 * @return the value object
	 */
	public AccommodationVO getData();

	/**
	 * Assign the passed value object to the current value object. Use this method
	 * only for non EJB clients (e.g. web components)
	 * @param data the new values
	 * @throws VOValidateException if problem occurs with values
	 */
	public void setData(AccommodationVO data) throws VOValidateException;

	/**
	 * Assuming that PK is immutable, it must not be set again
	 * @return this.pk
	 */
	public Long getPk();
}
