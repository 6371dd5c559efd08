package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public interface ProposalSubmissionTypeEntityLocal extends EJBLocalObject {

	/**
	 * Returns a copy; changes take effect only through setData.
	 */
	public ProposalSubmissionTypeVO getData();

	/**
	 * The value object's pk must be null or equal to this entity's pk. A null pk is filled in on
	 * the passed object itself.
	 */
	public void setData(ProposalSubmissionTypeVO so)
			throws VOValidateException;

	public Long getPk();

	/**
	 * add the group to the expGroup list of the proposal type
	 * 
	 * @param expGroupPk
	 * @throws CreateException
	 *             if something went wrong while adding the group
	 */
	public void addExpGroup(Long expGroupPk) throws CreateException;

	/**
	 * remove the group from the expGroup list of the proposal type
	 * 
	 * @param expGroupPk
	 * @throws RemoveException
	 *             if something went wrong while removing the group
	 */
	public void removeExpGroup(Long expGroupPk) throws RemoveException;

}
