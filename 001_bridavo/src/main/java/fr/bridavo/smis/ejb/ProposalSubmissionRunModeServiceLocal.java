package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * The local interface for the ProposalSubmissionRunMode service.
 */
public interface ProposalSubmissionRunModeServiceLocal extends EJBLocalObject {

    /**
     * Updates an existing proposal Submission RunMode.
     * 
     * @param vo The proposal Submission RunMode to update.
     *            
     * @return The new value object of the proposal Submission RunMode.
     * 
     * @throws CreateException If the bean can't be created.
     * @throws AccessDeniedException If the user has no rights to change the proposal Submission RunMode.
     * @throws VOValidateException If the proposal Submission RunMode value object is not valid.
     */
    ProposalSubmissionRunModeVO updateProposalSubmissionRunMode(ProposalSubmissionRunModeVO vo)
            throws CreateException, AccessDeniedException,
            VOValidateException;

    /**
     * Find a proposal Submission RunMode by its primary key.
     * 
     * @param pk The primary key to find the proposal Submission RunMode by.
     *            
     * @return The proposal Submission RunMode value object found.
     * 
     * @throws FinderException If the proposal Submission RunMode can't be found.
     */
    ProposalSubmissionRunModeVO findProposalSubmissionRunModeByPk(Long pk)
            throws FinderException;
    
    ProposalSubmissionRunModeVO[] findAllProposalSubmissionRunModes()
            throws FinderException;
    
}
