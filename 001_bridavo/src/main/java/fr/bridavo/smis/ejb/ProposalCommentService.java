package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalCommentTextVO;
import fr.bridavo.smis.vos.ProposalCommentVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * remote interface for proposal comment service
 */
public interface ProposalCommentService extends EJBObject {

    /**
     * finds the proposal comment with the given pk and returns it; 
     */
    public ProposalCommentVO findProposalCommentByPk(Long proposalCommentPk) throws FinderException, 
            RemoteException;
    
    /**
     * finds the comment text with the given pk
     */
    public ProposalCommentTextVO findCommentTextByPk(Long commentTextPk) throws FinderException, 
            RemoteException;
    
    /**
     * finds the comment texts for the given text code
     */
    public ProposalCommentTextVO[] findCommentTextByCode(String code) 
            throws FinderException, RemoteException;
    
    /**
     * creates a standard comment text entry
     */
    public ProposalCommentTextVO createStandardComment(ProposalCommentTextVO vo) throws CreateException, 
        AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * adds the standard comment to the proposal and returns the created comment
     */
    public ProposalCommentVO addStandardCommentToProposal(Long standardCommentTextPk, Long proposalPk) 
            throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * creates a new standard comment and adds it to the given proposal;
     * calls {@link #createStandardComment(ProposalCommentTextVO) createStandardComment} and {@link #addStandardCommentToProposal(Long, Long) addStandardCommentToProposal}
     */
    public ProposalCommentVO createStandardProposalComment(ProposalCommentTextVO textVO, Long proposalPk) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * creates a new user comment for the given proposal and the given order of the comment;
     * comment code will be set to PART
     */
    public ProposalCommentVO createProposalComment(ProposalCommentTextVO textVO, Long proposalPk, int order) 
            throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * removes the proposal comment
     */
    public void removeProposalComment(Long proposalCommentPk) throws RemoveException, AccessDeniedException, RemoteException;
    
    /**
     * removes all proposal comments for the given proposal;
     */
    public void removeProposalCommentsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException, RemoteException;
    
    /**
     * changes the text and returns the new proposal comment text;
     * @throws VOValidateException
     * @throws CreateException if the comment text with the given pk could not be found
     */
    public ProposalCommentTextVO changeCommentText(ProposalCommentTextVO newTextVO) 
            throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * obsoletes the standard comment with the given pk;
     * @throws IllegalArgumentException if the comment is not a standard comment
     * @throws RemoveException if could not remove the comment
     */
    public void obsoleteStandardComment(Long commentTextPk) 
            throws RemoveException, AccessDeniedException, RemoteException;

    /**
     * finds all standard comments
     * 
     * @param includeObsolete if true, also returns obsolete comments
     */
    public ProposalCommentTextVO[] findAllStandardComments(boolean includeObsolete) 
            throws FinderException, RemoteException;

    /**
     * finds all proposal comments for the given proposal; 
     * 
     * also sets the corresponding comment texts
     */
    public ProposalCommentVO[] findAllProposalCommentsForProposal(Long proposalPk) 
            throws FinderException, RemoteException;

    /**
     * updates the order property for the passed proposal comments;
     * 
     * @param proposalCommentVOs the comments in the desired ordering; must not contain null elements
     * @return the proposal comments as returned by findAllProposalCommentsForProposal(Long)
     * @throws AccessDeniedException if access denied
     * @see #findAllProposalCommentsForProposal(Long)
     * @see ProposalCommentVO#getOrder()
     */
    public ProposalCommentVO[] orderProposalComments(ProposalCommentVO[] proposalCommentVOs) 
            throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * updates the comment text;
     */
    public void updateCommentText(ProposalCommentTextVO newTextVO) 
            throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * returns all comments
     */
    public ProposalCommentTextVO[] findAllComments() 
            throws FinderException, RemoteException;
}
