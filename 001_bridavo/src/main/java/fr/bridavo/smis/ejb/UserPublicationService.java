package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.UserPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * This EJB is responsible for managing UserPublications.
 * <br>
 * Higher level logic should use this object to push in/out db model 
 * objects from/to the database. Note BTW, that this bean delegates many
 * tasks to the UserPublicationEntity EJB which is made reponsible for 
 * persisting calls. See the according EJB in the persistance layer for
 * the needed implementation details.
 */
public interface UserPublicationService extends EJBObject 
{
    /**
     * Creates a given UserPublication in the database.
     */
    public UserPublicationVO createUserPublication (
        UserPublicationVO vo,
        Long proposalSubmissionPk)
        throws 
            CreateException, 
            AccessDeniedException, 
            VOValidateException, 
            RemoteException;


    /** 
     * Updates a given UserPublication in the database.
     */
    public UserPublicationVO updateUserPublication (
        UserPublicationVO vo,
        Long proposalSubmissionPk)
        throws 
            CreateException, 
            AccessDeniedException, 
            VOValidateException, 
            RemoteException;

    /** 
     * Removes a given UserPublication from the database.
     */
    public void removeUserPublication (
        Long pk,
        Long proposalSubmissionPk)
        throws
            RemoveException, 
            AccessDeniedException, 
            RemoteException;

    /** 
     * Finds a given UserPublication in the database and returns it.
     */
    public UserPublicationVO findUserPublicationByPk (
        Long pk,
        boolean loadPublications)
        throws 
            FinderException,
            RemoteException;

    /** 
     * Finds Publications for an proposer, store in
     * UserPublicationVOs and returns those.
     */
    public UserPublicationVO[] findPublicationsByProposer (Long pk)
        throws
            Exception, 
            RemoteException;

}
