/*
 * Local component interface of the proposal submission entity: clients read it through getData,
 * change it through setData, which the bean checks and marks dirty, and read its key with getPk.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ProposalSubmissionEntityLocal extends EJBLocalObject {

    /**
     * @return data
     */
    public ProposalSubmissionVO getData();
    /**
     * @param data
     * @throws VOValidateException 
     */
    public void setData(ProposalSubmissionVO data) throws VOValidateException;

    /**
     * @return Long pk
     */
    public Long getPk();
}
