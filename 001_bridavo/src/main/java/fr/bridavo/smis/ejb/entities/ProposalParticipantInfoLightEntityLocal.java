/*
 * Local business view of the participant entity: callers read or submit its value object and read
 * its key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ProposalParticipantInfoLightEntityLocal extends EJBLocalObject {

	public ProposalParticipantInfoLightVO getData();

	public void setData(ProposalParticipantInfoLightVO data)
			throws VOValidateException;

	public Long getPk();
	
}
