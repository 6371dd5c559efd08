package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * This is the local interface for the SampleSheet entity
 * 
 * 
 */
public interface SampleSheetEntityLocal extends EJBLocalObject {

	/**
	 * Returns the primary key of the referenced entity
	 * 
	 * @return the pk of the entity
	 */
	public Long getPk();

	/**
	 * Acesses the data of the bean
	 * 
	 * @return the data of the bean
	 */
	public SampleSheetVO getData();

	/**
	 * Sets the information of the bean
	 * 
	 * @param data
	 *            the new data
	 * @throws VOValidateException
	 *             any exception thrown by the validation of the new data
	 */
	public void setData(SampleSheetVO data) throws VOValidateException;

	/**
	 * Adds a relationship to an expsession
	 *  
	 * @param expsessionPK the pk of the experimental session to bind to
	 * @param isOneManyRelation tells if we need to searchfor old correspondent mappings of that kind and remove them otherwise
	 */
	public void addExpSession(Long expsessionPK, boolean isOneManyRelation) throws FinderException;
	
}
