package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local view of a holiday entity. getData returns a new instance each time. setData always checks
 * uniqueness and rejects a VO with a different pk.
 */
public interface HolidayEntityLocal extends EJBLocalObject {

	/**
	 * Returns the VO bean
	 * 
	 * @return this enteties VO bean
	 */
	public HolidayVO getData();

	/**
	 * Sets the VO bean
	 * 
	 * @param data
	 *            The data to set (includes already the primary key)
	 * @throws VOValidateException
	 *             Thrown if any parameter is null or not valid
	 */
	public void setData(HolidayVO data) throws VOValidateException;

	/**
	 * Returns the primary key of the ObjectVO bean
	 * 
	 * @return the bean primary key
	 */
	public Long getPk();
}
