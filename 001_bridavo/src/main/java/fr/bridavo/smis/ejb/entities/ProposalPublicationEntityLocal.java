package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local view. getData returns a copy, and setData rejects a value object carrying another entity's
 * pk.
 */
public interface ProposalPublicationEntityLocal extends EJBLocalObject {

		public ProposalPublicationVO getData();
	public void setData(ProposalPublicationVO data) throws VOValidateException;

	/**
	 * The business method for the getter of the field pk.
	 */
	public Long getPk();

}
