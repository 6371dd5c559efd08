package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.SafetyInstructionVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Remote view of safety instruction maintenance. Create, update and remove require the right to
 * change admin data and throw AccessDeniedException otherwise. The find methods make no access
 * check. An update whose pk is not found fails with CreateException. A failed lookup on a change
 * is reported with the method's own exception type.
 */
public interface SafetyInstructionService extends EJBObject {
	
	/**
	 * Creates a new safety instruction with the specified data.
	 * 
	 * @param vo The data of the safety instruction to create. All non null fields of the value object are used for the create method.
	 * @return The created safety instruction with the newly assigned pk.
	 * @throws CreateException 
	 */
	public SafetyInstructionVO createSafetyInstruction(SafetyInstructionVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	
	/**
	 * Updates a previously stored safety instruction with the specified data. 
	 * The safety instruction to change is determined by the pk field of the instruction value object.
	 * 
	 * @param vo The data of the safety instruction to update. All non null fields of the value object are used for the update method.
	 * @return The updated safety instruction.
	 * @throws CreateException 
	 */
	public SafetyInstructionVO updateSafetyInstruction(SafetyInstructionVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

	/**
	 * Removes the safety instruction determined by the pk.
	 * 
	 * @param pk The pk of the safety instruction to remove.
	 * @throws RemoveException 
	 */
	public void removeSafetyInstruction(Long pk) throws RemoveException, AccessDeniedException, RemoteException;
	
	/**
	 * Returns the safety instruction determined by the pk.
	 * 
	 * @param pk The pk of the instruction to retrieve.
	 * @return The safety instruction with the specified primary key.
	 * @throws FinderException 
	 */
	public SafetyInstructionVO findSafetyInstructionByPk(Long pk) throws FinderException, RemoteException;
	
	/**
	 * Returns all safety instructions.
	 * 
	 * @return An array with all the safety instructions. 
	 * @throws FinderException 
	 */
	public SafetyInstructionVO[] findAllSafetyInstructions() throws FinderException, RemoteException;

}
