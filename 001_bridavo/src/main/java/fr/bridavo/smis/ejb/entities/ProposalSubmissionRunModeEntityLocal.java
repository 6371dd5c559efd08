/*
 * Local view of the run mode entity, offering reads, validated writes and key access to callers.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ProposalSubmissionRunModeEntityLocal extends EJBLocalObject {

	public ProposalSubmissionRunModeVO getData();

	public void setData(ProposalSubmissionRunModeVO so)
			throws VOValidateException;

	public Long getPk();

}
