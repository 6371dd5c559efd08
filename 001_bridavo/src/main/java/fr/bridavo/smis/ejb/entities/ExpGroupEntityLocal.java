package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local Interface for the Experiment Group
 * 
 *
 */
public interface ExpGroupEntityLocal extends EJBLocalObject {

	/**
	* Accessor method for the entity data.
	* 
	*/
	public ExpGroupVO getData();

	/**
	* Sets the value of the value object.
	* The pk of the value object is set to the pk of the EJB if null, otherwise it must match it.
	* Note that the admin password of data is ignored; the current one is kept.
	* 
	* @param data the value object with the new values
	* @param checkUniqueness true if uniqueness should be checked
	* @thows VOValidateException if validation of data failed
	 */
	public void setData(ExpGroupVO data,boolean checkUniqueness) throws VOValidateException;
	
	/**
    	* Accessor method for the entity data.
     	*/
	public ExpGroupVO getDataWithPwd();

	/**
	* Sets the value of the value object, including the admin password.
	* The pk of the value object is set to the pk of the EJB if null, otherwise it must match it.
	* 
	* @param data the value object with the new values
	* @param checkUniqueness true if uniqueness should be checked
	* @thows VOValidateException if validation of data failed
	 */
	public void setDataWithPwd(ExpGroupVO data,boolean checkUniqueness) throws VOValidateException;
	
	/**
	 * Associates a beamline to the group
	 * 
	 * @param beamlinePk the pk of the beamline
	 */
	public void addBeamline(Long beamlinePk) throws FinderException;

	/**
	 * Removes a beamline from the group
	 * 
	 * @param beamlinePk the pk of the beamline
	 */
	public void removeBeamline(Long beamlinePk) throws FinderException, RemoveException;
	
	/**
	 * Remove all beamlines associated to the group
	 * 
	 */
	public void removeAllBeamlines() throws RemoveException;
	
	/**
     *  @return the primary key
     */
    public Long getPk();
    
    
    /**
     * Links this group to an expertise category by its key; a database error is reported as
     * CreateException.
     */
    public void addCategory(Long categoryPk) throws CreateException;
    
    /**
     * Unlinks this group from an expertise category by its key; a database error is reported as
     * RemoveException.
     */
    public void removeCategory(Long categoryPk) throws RemoveException;
}
