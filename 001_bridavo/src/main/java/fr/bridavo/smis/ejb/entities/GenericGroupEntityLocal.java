package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.GenericGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view of a generic group entity. getData returns a new instance each time, so edits to it
 * take effect only once passed back through setData. setData fills in a missing pk, rejects a VO
 * whose pk differs from the entity's, and checks uniqueness only when asked.
 */
public interface GenericGroupEntityLocal extends EJBLocalObject {

	/**
	 * Returns the VO bean
	 * 
	 * @return this enteties VO bean
	 */
	public GenericGroupVO getData();

	/**
	 * Sets the VO bean
	 * 
	 * @param data
	 *            The data to set (includes already the primary key)
	 * @param checkUniqueness
	 *            Checks that the data is not already present in the database and
	 *            if yes, throws an exception.
	 * @throws VOValidateException
	 *             Thrown if any parameter is null or not valid
	 */
	public void setData(GenericGroupVO data, boolean checkUniqueness) throws VOValidateException;

	/**
	 * Function used to add a laboratory link.
	 * 
	 * @param laboratoryPk
	 * @throws FinderException
	 */
	public void addLaboratory(Long laboratoryPk) throws FinderException;
	
	/**
	 * Function used to remove a laboratory link.
	 * 
	 * @param laboratoryPk
	 * @throws FinderException
	 */
	public void removeLaboratory(Long laboratoryPk) throws FinderException;
	
	/**
	 * Remove all associations with laboratories.
	 * 
	 * @throws RemoveException
	 */
	public void removeAllLaboratories() throws RemoveException;

	/**
	 * Returns the primary key of the ObjectVO bean
	 * 
	 * @return the bean primary key
	 */
	public Long getPk();
}
