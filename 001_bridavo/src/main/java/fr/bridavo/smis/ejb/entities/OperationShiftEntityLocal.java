package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.VOValidateException;

/**
 * Local interface for Enterprise Bean : OperationShift
 * 
 */
public interface OperationShiftEntityLocal extends javax.ejb.EJBLocalObject
{

	/**
	 * Get the persistent data of the bean.
	 */
    public OperationShiftVO getData();

	/**
	 * Set the persistent data of the bean.
	 */
    public void setData(OperationShiftVO data) throws VOValidateException;
    
	
	/**
	 * Returns the entity's key, which is null once the entity has been removed.
	 */
	public Long getPk();

			
}
