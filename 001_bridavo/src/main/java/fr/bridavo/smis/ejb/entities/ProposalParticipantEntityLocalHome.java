package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * 
 * Local home interface for the proposal participant Entity bean
 */
public interface ProposalParticipantEntityLocalHome extends EJBLocalHome
{
    /**
     * Finders return local objects built from the keys given by the bean's ejbFind methods. A null
     * key fails with ObjectNotFoundException, and collection finders give an empty collection when
     * nothing matches. changeLabo, changeUser and updateUserExp are home methods served by the
     * bean's ejbHome methods. They change all matching rows at once, need no entity instance, and
     * report database errors as CreateException. This constant is the name used to look the home
     * up through the component environment.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ProposalParticipantEntityLocal";
    /**
     * Bare binding name, without the java:comp/env prefix used by COMP_NAME.
     */
    public static final String JNDI_NAME = "proposalParticipant";
    
    /**
     * @return the created ProposalParticipantEntity
     *
     * @throws CreateException
     * @throws VOValidateException 
     * 
     * @ejb:interface-method view-type="local-home"
     */
    public ProposalParticipantEntityLocal create(ProposalParticipantVO data)
            throws CreateException, VOValidateException;
    

    /**
     * @param proposalParticipantPk
     * @return the proposal participant object
     * @throws FinderException
     *
     * @ejb:interface-method view-type="local-home"
     */
    public ProposalParticipantEntityLocal findByPrimaryKey(java.lang.Long proposalParticipantPk)
            throws FinderException;
    
    /**
     * Finds all proposal participants of a proposal
     * 
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more entity instances
     * @ejb:interface-method view-type="local-home"
     */
    public Collection findByProposal(Long proposalPk, boolean loadIfScientistNotObsolete) throws FinderException;
    

    /**
     * Finds the proposal participant corresponding to the scientist in the proposal.
     * 
     * @param proposalPk the proposal primary key
     * @param scientistPk the scientist primary key
     * @return the Local entity instance; an ObjectNotFoundException is thrown if none exists
     * @ejb:interface-method view-type="local-home"
     */
    public ProposalParticipantEntityLocal findByProposalAndScientist(Long proposalPk, Long scientistPk) throws FinderException;
    
    /**
     * Finds all proposal participants of a proposal submission
     * 
     * @param proposalSubmissionPk the proposal submission primary key
     * @return a Collection of 0 or more Local entity instances
     * @ejb:interface-method view-type="local-home"
     */
    public Collection findByProposalSubmission(Long proposalSubmissionPk) throws FinderException;

    /**
     * Finds all main proposers of a proposal
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more local entity instances of main proposers
     * @ejb:interface-method view-type="local-home"
     */
    public Collection findMainProposers(Long proposalPk) throws FinderException;
    
    /**
     * Finds all proposers of a proposal
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more local for entity instances of proposers
     * @ejb:interface-method view-type="local-home"
     */
    public Collection findProposers(Long proposalPk) throws FinderException;

    /**
     * Finds all users of a proposal
     * 
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more entity instances
     * @ejb:interface-method view-type="local-home"
     */
    public Collection findUsers(Long proposalPk) throws FinderException;
    
    /**
     * Finds all main proposers of a proposal submission
     * @param proposalSubmissionPk the proposal submission primary key
     * @return a Collection of 0 or more local entity instances of main proposers
     * @ejb:interface-method view-type="local-home"
     */
    public Collection findProposalSubmissionMainProposers(Long proposalSubmissionPk) throws FinderException;

    
    /**
     * change all faitful to oldlab replace by newlab
     * @param oldLaboratoryPk 
     * @param newLaboratoryPk
     * @ejb:interface-method view-type="local-home"
     */
    public void changeLabo(Long oldLaboratoryPk, Long newLaboratoryPk) throws CreateException;

    
    /**
     * change all faitful to oldscMat replace by newscMat
     * @param oldScMat 
     * @param newScMat
     * @ejb:interface-method view-type="local-home"
     */
	public void changeUser(Long oldScMat, Long newScMat) throws CreateException;
    
    
    
    /**
     * change the data related to the usual lab contact (study and user experience) replace by newscMat
     * @param oldScMat 
     * @param newScMat
     * @ejb:interface-method view-type="local-home"
     */
	public int updateUserExp(Long oldScMat, Long newScMat) throws CreateException;

}
