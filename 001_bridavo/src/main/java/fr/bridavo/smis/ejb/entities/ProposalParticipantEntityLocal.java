package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * 
 * Local interface for the proposal participant Entity bean
 */
public interface ProposalParticipantEntityLocal extends EJBLocalObject
{

	/**
	 * @return the proposal participant data
	 * @ejb:interface-method view-type="local"
	 */
	public ProposalParticipantVO getData();

	/**
	 * @param data the proposal participant data
	 * @throws VOValidateException 
	 * @ejb:interface-method view-type="local"
	 */
	public void setData(ProposalParticipantVO data) throws VOValidateException;

	/**
	 * @return the proposal participant pk
	 * @ejb:interface-method view-type="local"
	 */
	public Long getPk();

}
