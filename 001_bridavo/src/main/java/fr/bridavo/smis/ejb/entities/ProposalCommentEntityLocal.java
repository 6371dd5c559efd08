package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalCommentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 *        Local Interface: ProposalCommentEntityLocal
 *   Description:  local interface for the Entity Bean of the proposal comments
 */

public interface ProposalCommentEntityLocal
	extends EJBLocalObject {    
	
	//gets the data of this entity bean as a value object
	public ProposalCommentVO getData();
	
	/**
	 * sets the data of the entity bean
	 * marks the entity bean as modified. It will be stored at the next call to ejbStore
	 * @param data the value object
	 * @throws VOValidateException  if the values of the value object are not valid
	 */
	public void setData(ProposalCommentVO data) throws VOValidateException;
	
	//gets the primary key of the entity bean
	public Long getPk();
	
}
