package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;

public interface ExpCategoryEntityLocal extends EJBLocalObject {

	/**
	 * @return
	 */
	public ExpCategoryVO getData();

	/**
	 * @param data
	 * @param checkUniqueness
	 * @throws VOValidateException
	 */
	public void setData(ExpCategoryVO data, boolean checkUniqueness)
			throws VOValidateException;
	

	/**
	 * @return
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	public ExpCategoryVO increaseCounter() throws CreateException,
			VOValidateException;

	/**
	 * @return the primary key
	 */
	public Long getPk() ;
}
