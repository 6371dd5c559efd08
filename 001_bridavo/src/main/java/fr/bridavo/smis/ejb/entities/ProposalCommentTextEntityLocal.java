package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalCommentTextVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 *        Local Interface: ProposalCommentTextEntityLocal
 *   Description:  local interface for the Entity Bean of the proposal comment texts
 */

public interface ProposalCommentTextEntityLocal
	extends EJBLocalObject {    
	
	//gets the data of this entity bean as a value object
	public ProposalCommentTextVO getData();
	
	/**
	 * sets the data of the entity bean
	 * marks the entity bean as modified. It will be stored at the next call to ejbStore
	 * @param data the value object
	 * @param checkUniqueness passed on to the data check of the DAO
	 * @throws VOValidateException  if the values of the value object are not valid
	 */
	public void setData(ProposalCommentTextVO data, boolean checkUniqueness) throws VOValidateException;
	
	//gets the primary key of the entity bean
	public Long getPk();
	
}
