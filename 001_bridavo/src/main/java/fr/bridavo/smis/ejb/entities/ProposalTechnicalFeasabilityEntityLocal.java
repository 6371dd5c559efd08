/*
 * Local client view of the technical-feasibility entity, exposing the bean's getData, setData and
 * getPk as business methods.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ProposalTechnicalFeasabilityEntityLocal
        extends EJBLocalObject {

    public ProposalTechnicalFeasabilityVO getData();

    public void setData(ProposalTechnicalFeasabilityVO data)
            throws VOValidateException;

    public Long getPk();

}
