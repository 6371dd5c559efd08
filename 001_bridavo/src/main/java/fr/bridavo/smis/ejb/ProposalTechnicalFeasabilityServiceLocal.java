package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 *
 * @ejb.interface
 * @jboss.method-attributes read-only = "true"
 */
public interface ProposalTechnicalFeasabilityServiceLocal extends EJBLocalObject {

    /**
     *
     * @param vo
     * @return
     * @throws javax.ejb.CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public ProposalTechnicalFeasabilityVO createProposalTechnicalFeasability(ProposalTechnicalFeasabilityVO vo) throws CreateException, AccessDeniedException, VOValidateException;
    /**
     *
     * @param vo
     * @return
     * @throws javax.ejb.CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public ProposalTechnicalFeasabilityVO updateProposalTechnicalFeasability(ProposalTechnicalFeasabilityVO vo) throws CreateException, AccessDeniedException, VOValidateException;
    /**
     *
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public void removeProposalTechnicalFeasability(Long pk) throws RemoveException, AccessDeniedException;
    /**
     *
     * @param pk
     * @return
     * @throws FinderException
     * @ ejb.interface-method
     */
    public ProposalTechnicalFeasabilityVO findProposalTechnicalFeasabilityByPk(Long pk, boolean includeDeleted) throws FinderException;
    /**
     *
     * @param experimentPk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalTechnicalFeasabilityVO[] findProposalTechnicalFeasabilitysByExperiment(Long experimentPk, boolean includeDeleted) throws FinderException;

}
