package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalCommentTextVO;
import fr.bridavo.smis.vos.ProposalCommentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * local interface for proposal comment service
 */
public interface ProposalCommentServiceLocal extends EJBLocalObject {

    /**
     * finds the proposal comment with the given pk and returns it; 
     */
    public ProposalCommentVO findProposalCommentByPk(Long proposalCommentPk) throws FinderException;
    
    /**
     * finds the comment text with the given pk
     */
    public ProposalCommentTextVO findCommentTextByPk(Long commentTextPk) throws FinderException;
    
    /**
     * finds the comment texts for the given text code
     */
    public ProposalCommentTextVO[] findCommentTextByCode(String code) throws FinderException;
    
    /**
     * creates a standard comment text entry
     */
    public ProposalCommentTextVO createStandardComment(ProposalCommentTextVO vo) throws CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * adds the standard comment to the proposal and returns the created comment
     */
    public ProposalCommentVO addStandardCommentToProposal(Long standardCommentTextPk, Long proposalPk) throws CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * creates a new standard comment and adds it to the given proposal;
     * calls {@link #createStandardComment(ProposalCommentTextVO) createStandardComment} and {@link #addStandardCommentToProposal(Long, Long) addStandardCommentToProposal}
     */
    public ProposalCommentVO createStandardProposalComment(ProposalCommentTextVO textVO, Long proposalPk) throws CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * creates a new user comment for the given proposal and the given order of the comment;
     * comment code will be set to PART
     */
    public ProposalCommentVO createProposalComment(ProposalCommentTextVO textVO, Long proposalPk, int order) throws CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * removes the proposal comment
     */
    public void removeProposalComment(Long proposalCommentPk) throws RemoveException, AccessDeniedException;
    
    /**
     * removes all proposal comments for the given proposal;
     */
    public void removeProposalCommentsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException;
    
    /**
     * changes the text and returns the new proposal comment text;
     * @throws VOValidateException
     * @throws CreateException if the comment text with the given pk could not be found
     */
    public ProposalCommentTextVO changeCommentText(ProposalCommentTextVO newTextVO) 
            throws CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * obsoletes the standard comment with the given pk;
     * @throws IllegalArgumentException if the comment is not a standard comment
     * @throws RemoveException if could not remove the comment
     */
    public void obsoleteStandardComment(Long commentTextPk) 
            throws RemoveException, AccessDeniedException;

    /**
     * finds all standard comments
     * 
     * @param includeObsolete if true, also returns obsolete comments
     */
    public ProposalCommentTextVO[] findAllStandardComments(boolean includeObsolete) 
            throws FinderException;

    /**
     * finds all proposal comments for the given proposal; 
     * 
     * also sets the corresponding comment texts
     */
    public ProposalCommentVO[] findAllProposalCommentsForProposal(Long proposalPk) 
            throws FinderException;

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
            throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * updates the comment text;
     */
    public void updateCommentText(ProposalCommentTextVO newTextVO) 
            throws CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * returns all comments
     */
    public ProposalCommentTextVO[] findAllComments() 
            throws FinderException;

    
}
