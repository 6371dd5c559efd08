package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * The remote interface for the ProposalSubmissionRunMode service.
 */
public interface ProposalSubmissionRunModeService extends EJBObject {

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
     * @throws RemoteException If there is a communication problem.
     */
    ProposalSubmissionRunModeVO updateProposalSubmissionRunMode(ProposalSubmissionRunModeVO vo)
            throws CreateException, AccessDeniedException,
            VOValidateException, RemoteException;
    

    /**
     * Find a proposal Submission RunMode by its primary key.
     * 
     * @param pk The primary key to find the proposal Submission RunMode by.
     *            
     * @return The proposal Submission RunMode value object found.
     * 
     * @throws FinderException If the proposal Submission RunMode can't be found.
     * @throws RemoteException If there is a communication problem.
     */
    ProposalSubmissionRunModeVO findProposalSubmissionRunModeByPk(Long pk)
            throws FinderException, RemoteException;
    
    ProposalSubmissionRunModeVO[] findAllProposalSubmissionRunModes()
            throws FinderException, RemoteException;
}
