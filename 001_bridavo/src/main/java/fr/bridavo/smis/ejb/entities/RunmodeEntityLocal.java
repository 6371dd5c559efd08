package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.RunmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * This is the local interface for the Runmode entity
 * 
 * 
 */
public interface RunmodeEntityLocal extends EJBLocalObject {

	/**
	 * Acesses the data of the bean
	 * 
	 * @return the data of the bean
	 */
	public RunmodeVO getData();

	/**
	 * Sets the information of the bean
	 * 
	 * @param data
	 *            the new data
	 * @throws VOValidateException
	 *             any exception thrown by the validation of the new data
	 */
	public void setData(RunmodeVO data) throws VOValidateException;

	/**
	 * Gets the primary key of the bean
	 * 
	 * @return Long the pk
	 */
	public Long getPk();

}
