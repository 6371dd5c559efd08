package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface TravelServiceLocal extends EJBLocalObject
{
    ///////////////////////////////////////////////////////////////////////////
    // Travel

    /**
     * Creates a Travel using the given vo.
     */
    public TravelVO createNewTravelHeader (TravelVO vo)
        throws
            CreateException,
            VOValidateException,
            AccessDeniedException;

    /** 
     * Updates a given Travel in the database.
     */
    public void updateTravel (TravelVO vo)
        throws
            CreateException,
            AccessDeniedException,
            VOValidateException;

    /** 
     * Removes a given Travel from the database.
     */
    public void removeTravel (Long pk)
        throws 
            RemoveException, 
            AccessDeniedException, 
            CreateException;

    /**
     * Returns a Travel for the given pk.
     */
    public TravelVO findTravelByPk (Long pk, boolean withSteps)
        throws FinderException;

    /**
     * Returns all Travels for an ExperimentSession(pk)
     */
    public TravelVO[] findTravelByExpSession (Long pkExpSession, boolean withSteps)
        throws FinderException;

    /**
     * Creates or updates a Travel together with its steps.
     */
    public Long createOrUpdateTravelWithSteps (TravelVO vo)
        throws
            CreateException,
            VOValidateException,
            FinderException,
            AccessDeniedException;

    //	find travel by pk and in folow the step vos are order by journey and display order
    public TravelVO findTravelByPkWithStepsOrderedByDisplayOrder(Long pk)
        throws FinderException;

    ///////////////////////////////////////////////////////////////////////////
    // TravelStep

    /**
     * Creates a TravelStep.
     */
    public TravelStepVO createNewTravelStep (TravelStepVO vo) 
        throws
            CreateException, 
            VOValidateException, 
            AccessDeniedException;

    /** 
     * Updates a given TravelStep in the database.
     */
    public void updateTravelStep (TravelStepVO vo) 
        throws
            CreateException, 
            AccessDeniedException, 
            VOValidateException;

    /** 
     * Removes a given TravelStep from the database.
     */
    public void removeTravelStep (Long pk) 
        throws 
            RemoveException, 
            AccessDeniedException;

    /** 
     * Finds a given TravelStep in the database.
     */
    public TravelStepVO findTravelStepByPk(Long pk) 
        throws FinderException;

    /** 
     * Returns all available transportTypes
     */
    public Collection findTransportTypes() 
        throws FinderException;

    /** 
     * Returns TravelSteps in JourneyType and TransportType and TransportName
     */
    public TravelStepVO[] findTravelStepByTravelJourneyTransport(
        Long    pkTravel, 
        String  journeyType,
        String  transportName)
        throws FinderException;

    //	get travel step by pk travel , journey type and transport type
    public TravelStepVO[] findTravelStepByTravelJourneyTypeAndTransportType(
        Long    pkTravel,
        String  journeyType,
        Long transportTypePK)
        throws FinderException;

    public Collection findAllTransportType()
        throws FinderException;

    /**
     * - find only numbers of travels for a transportName
     * - find only numbers of travels for a local contact
     */
    public int countByTransportType(Long transportType, String[] ExpSessionIds) 
        throws FinderException;
    public int countByPlace(String localContactId, String[] ExpSessionIds) 
        throws FinderException;

    //	get travel by origin
    public TravelVO[] findTravelByOrigin(String origin, boolean withSteps)
        throws FinderException;

    public TravelVO[] findByComplexParams(
        String title, 
        String origin, 
        String lastName, 
        Date fromDate, 
        Date toDate, 
        String passportOrIdCard, 
        String transportType, 
        boolean withSteps, 
        boolean withComments, 
        boolean withFiles)
        throws FinderException;

    /**
     * Sends notifications to several users, according to the 
     * notification flags. The process may involve:
     *  - sending notifications to participants (+ local contact)
     *  - sending notifications to proposers (+ local contact)
     *  - sending notifications to local contact
     *  - sending notifications to adminstrator
     */
    public void notifications(
        TravelVO vo,
        TravelVO oldTravelVO,
        String[] localContactEmails,
        String subject,
        String attachedFilesName,
        boolean notifyProposers,
        boolean notifyLocalContact,
        boolean notifyParticipants,
        boolean notifyAdmin);

    public ScientistVO findParticipantByPk(Long pk)
        throws FinderException;
    
}
