package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.SafetyInstructionVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * This is the local interface for the SafetyInstruction entity
 * 
 * 
 */
public interface SafetyInstructionEntityLocal extends EJBLocalObject {

	/**
	 * Acesses the data of the bean
	 * 
	 * @return the data of the bean
	 */
	public SafetyInstructionVO getData();

	/**
	 * Sets the information of the bean
	 * 
	 * @param data
	 *            the new data
	 * @throws VOValidateException
	 *             any exception thrown by the validation of the new data
	 */
	public void setData(SafetyInstructionVO data) throws VOValidateException;

	/**
	 * Gets the primary key of the bean
	 * 
	 * @return Long the pk
	 */
	public Long getPk();

}
