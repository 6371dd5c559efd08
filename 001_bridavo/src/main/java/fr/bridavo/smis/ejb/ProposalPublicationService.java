package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The remote interface of the service to handle publications report. It is
 * optional to have your remote interfaces extend EJBObject but this class
 * contains remote related methods so it makes sense to let it extend it.
 * 
 * </p>
 * For each server side method in the bean we have one method in the public
 * interface.
 * 
 * @see fr.bridavo.smis.ejb.ProposalPublicationServiceBean
 */

public interface ProposalPublicationService extends EJBObject {

    ProposalPublicationVO createProposalPublication(ProposalPublicationVO VO)
            throws Exception, CreateException, VOValidateException,
            RemoteException;

    ProposalPublicationVO updateProposalPublication(ProposalPublicationVO VO)
            throws Exception, CreateException, VOValidateException,
            RemoteException;

    void removeProposalPublication(Long pk) throws Exception, NamingException,
            RemoveException, RemoteException;

    ProposalPublicationVO[] findPublicationsByProposal(Long proposalPK)
            throws Exception, RemoteException;

    ProposalPublicationVO findPublicationsByPublicationAndProposal(
            Long publicationPK, Long proposalPK) throws Exception,
            RemoteException;
    
    void removeProposalPublicationsForProposalSubmission(
            Long proposalPK) throws Exception, RemoveException, 
                RemoteException;
}
