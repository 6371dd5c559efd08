package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.SafetyInstructionVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view with the same contract as the remote one, without RemoteException. Create, update and
 * remove need the right to change admin data, while finds are unchecked. When a change fails, the
 * transaction is marked for rollback before the exception reaches the caller. An update of an
 * unknown pk fails with CreateException.
 */
public interface SafetyInstructionServiceLocal extends EJBLocalObject {
	
	/**
	 * Creates a new safety instruction with the specified data.
	 * 
	 * @param vo The data of the safety instruction to create. All non null fields of the value object are used for the create method.
	 * @return The created safety instruction with the newly assigned pk.
	 * @throws CreateException 
	 */
	public SafetyInstructionVO createSafetyInstruction(SafetyInstructionVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException;
	
	/**
	 * Updates a previously stored safety instruction with the specified data. 
	 * The safety instruction to change is determined by the pk field of the instruction value object.
	 * 
	 * @param vo The data of the safety instruction to update. All non null fields of the value object are used for the update method.
	 * @return The updated safety instruction.
	 * @throws CreateException 
	 */
	public SafetyInstructionVO updateSafetyInstruction(SafetyInstructionVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException;

	/**
	 * Removes the safety instruction determined by the pk.
	 * 
	 * @param pk The pk of the safety instruction to remove.
	 * @throws RemoveException 
	 */
	public void removeSafetyInstruction(Long pk) throws RemoveException, AccessDeniedException;
	
	/**
	 * Returns the safety instruction determined by the pk.
	 * 
	 * @param pk The pk of the instruction to retrieve.
	 * @return The safety instruction with the specified primary key.
	 * @throws FinderException 
	 */
	public SafetyInstructionVO findSafetyInstructionByPk(Long pk) throws FinderException;
	
	/**
	 * Returns all safety instructions.
	 * 
	 * @return An array with all the safety instructions. 
	 * @throws FinderException 
	 */
	public SafetyInstructionVO[] findAllSafetyInstructions() throws FinderException;

}
