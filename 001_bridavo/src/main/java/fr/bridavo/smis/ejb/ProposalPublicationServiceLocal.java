package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The local interface of the service to handle publications report.
 * 
 * </p>
 * For each server side method in the bean we have one method in the public
 * interface.
 * 
 * @see fr.bridavo.smis.ejb.ProposalPublicationServiceBean
 */

public interface ProposalPublicationServiceLocal extends EJBLocalObject {

    ProposalPublicationVO createProposalPublication(ProposalPublicationVO VO)
            throws Exception, CreateException, VOValidateException;

    ProposalPublicationVO updateProposalPublication(ProposalPublicationVO VO)
            throws Exception, CreateException, VOValidateException;

    void removeProposalPublication(Long pk) throws Exception, NamingException,
            RemoveException;

    ProposalPublicationVO[] findPublicationsByProposal(Long proposalPK)
            throws Exception;

    ProposalPublicationVO findPublicationsByPublicationAndProposal(
            Long publicationPK, Long proposalPK) throws Exception;
    
     void removeProposalPublicationsForProposalSubmission(
            Long proposalPK) throws Exception, RemoveException;
}
