package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Entity local home interface for ExpSessionParticipant
 */
public interface ExpSessionParticipantEntityLocalHome
	extends EJBLocalHome
{
    // the name for binding into the environment of other beans
    public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionParticipantEntityLocal";
    /**
     * In the finders below, a null argument throws ObjectNotFoundException. Single-object finders
     * also throw it on no match, while collection finders return an empty collection. A database
     * error surfaces as FinderException.
     */
    public static final String JNDI_NAME = "ExpSessionParticipant";    
    
    /**
    * create a new bean
    */
	public ExpSessionParticipantEntityLocal create( ExpSessionParticipantVO data )
			throws CreateException, VOValidateException;

    /**
    * Finds a certain bean by primary key
    */
	public ExpSessionParticipantEntityLocal findByPrimaryKey( Long pk ) throws FinderException;

    /**
     * Finds participant of experiment session
     */
	public Collection findByExpSession(Long expSessionPk)
			throws FinderException;	
	
    /**
     * Finds participant of experiment session for scientist
     */
	public ExpSessionParticipantEntityLocal findByExpSessionAndScientist(Long expSessionPk, Long scientistPk)
			throws FinderException;	

	/**
     * Finds participants by arrival date
     */
    public Collection findByArrival( Date arrival, boolean onlyReimb )
            throws FinderException;
    
	/**
     * Finds participants of a scientist for a period
     */
    public Collection findByPeriodAndScientist( Long scientistPk, Date arrival, Date departure )
            throws FinderException;

    /**
     * Finds participant of experiment session for persDataChecked scientist
     */
    public Collection findByPeriodAndScientistBankChecked( Date arrivalStart, Date arrivalEnd, Long persDataChecked)
            throws FinderException;
    
	/**
     * Finds  temp participant primary key
     */
	public ExpSessionParticipantEntityLocal findByTempParticipantKey(Long expSessionTempParticipantPk)
			throws FinderException;

	/**
     * Finds participant for travel
     */
	public Collection findByTravel(Long travelPk)
			throws FinderException;	

	/**
     * Finds participant with safety badge
     */
	public Collection findBySafetyBadge(String badgeNumber)
			throws FinderException;	

}
