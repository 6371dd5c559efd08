package fr.bridavo.smis.ejb.entities;

import fr.bridavo.db.ResultsCounter;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * 
 * Local home interface for the Enterprise Bean: Scientist Entity
 *
 */
public interface ScientistEntityLocalHome extends EJBLocalHome {
    
    /** the JNDI reference name of this bean */
    public static final String COMP_NAME="java:comp/env/ejb/ScientistEntityLocal";
    
    /** the JNDI reference name of this home */
    public static final String JNDI_NAME="scientist";
    
    /**
     * Creates a scientist with a new pk
     * @param value the value object as input
     * @return the created scientist
     * @throws CreateException
     * @throws VOValidateException
     */
    public ScientistEntityLocal create(ScientistVO value, boolean ignoreChecks) 
        throws CreateException, VOValidateException;
    
    /**
     * Creates a scientist with a given pk
     * @param value the value object as input
     * @param pk the pk of the new scientist
     * @return the created scientist
     * @throws CreateException
     * @throws VOValidateException
     */
    public ScientistEntityLocal create(ScientistVO value, Long pk, boolean ignoreChecks) 
        throws CreateException, VOValidateException;
    
    /**
     * Finds the Scientist with the given pk
     * @param scientistPk the pk
     * @return the Scientist
     * @throws FinderException
     */
    public ScientistEntityLocal findByPrimaryKey(Long scientistPk) throws FinderException;
    
    /**
     * Finds the Scientists who logged for the given session
     * @param expSessionPk the pk of the session
     * @return the Scientists logged for the session
     * @throws FinderException
     */
    public Collection findLocalContactsForSession(Long expSessionPk) throws FinderException;
    
    /**
     * Finds the beamline staff by the given staffFunction
     * @param staffFunction the staffFunction
     * @return the beamline staff
     * @throws FinderException
     */
    public Collection findCompleteBeamlineStaff(String staffFunction) throws FinderException;
    
    /**
     * Finds the beamline staff for the given beamline
     * @param beamlinePk the pk of the beamline
     * @return the beamline staff
     * @throws FinderException
     */
    public Collection findCompleteBeamlineStaff(Long beamlinePk) throws FinderException;
    
    /**
     * Finds the beamline responsibles for the given beamline
     * @param beamlinePk the beamline pk
     * @return a collection of responsibles
     * @throws FinderException
     */
    public Collection findBeamlineResponsibles(Long beamlinePk) throws FinderException;
    
    /**
     * Finds the beamline schedulers for the given beamline
     * @param beamlinePk the beamline pk
     * @return the beamliens schedulers
     * @throws FinderException
     */
    public Collection findBeamlineSchedulers(Long beamlinePk) throws FinderException;
    
    /**
     * Like the other multi-object finders here, this returns a Collection of local entity objects.
     * An empty collection means no match and is not an error.
     */
    public Collection findBeamlineResponsiblesForShiftwork(Long beamlinePk) throws FinderException;
    
    /**
     * Finds the scientists with the given lastName
     * @param lastName the last name of the scientists
     * @return the scientists with the given lastName
     * @throws FinderException
     */
    public Collection findByName(String lastName) throws FinderException;
    
    /**
     * Takes a last name like findByName, but it is a separate finder, so its results need not
     * match findByName for the same input.
     */
    public Collection findMPByName(String lastName) throws FinderException;
    
    /**
     * Finds the scientists with the given staffName
     * @param staffName
     * @return the scientists with the given staffName
     * @throws FinderException
     */
    public Collection findByStaffName(String staffName) throws FinderException;
    
    /**
     * Finds the scientists with the given lastname and ANDed with firstname
     * if firstnameNull is true.
     * 
     * @return the scientists with the given last name and first name
     * 
     * @param lastName the last name of the scientists
     * @param firstName the firstname of the scientists
     * @param firstnameNull set to 'true' if lastName parameter should be 
     * 		  searched as AND with firstname parameter, otherwise parameter
     * 		  is ignored
     * @throws FinderException
     */
    public Collection findByNameAndFirstname(String lastName, String firstName, boolean firstnameNull) throws FinderException;
    
    /**
     * Finds the scientists with the given last name and first name and birth date
     * @param lastName the last name of the scientists
     * @param firstName the firstname of the scientists
     * @param birthdate the birthdate
     * @return the scientists with the given last name and first name
     * @throws FinderException
     */
    public Collection findByNameAndFirstnameAndBirth(String lastName, String firstName, Date birthdate) throws FinderException;
    
    /**
     * Finds the scientists that are in the given form
     * @param formId the id of the form
     * @param aScientistIds the ids in the form
     * @return the scientists that have the given ids in the given form
     * @throws FinderException
     */
    public Collection findByList(Long formId, Integer[] aScientistIds) throws FinderException;
    
    /**
     * Finds the scientists from the given list of ids 
     * @param listPk
     * @return
     * @throws FinderException
     */
	public Collection findByList(String listPk) throws FinderException;
    
    /**
     * Finds the scientists with the given email address
     * @param eMail the email address
     * @return the scientists with the given email address
     * @throws FinderException
     */
    public Collection findByEMail(String eMail) throws FinderException;
    
    /**
     * Finds the scientists with the given laboratory
     * @param laboPk the pk of the laboratory
     * @return the scientists that work in the given laboratory
     * @throws FinderException
     */
    public Collection findByLaboratory(Long laboPk) throws FinderException;
    
    /**
     * Finds the Scientists for the given last name and first name and ANDed with the winter campaign
     * proposal number and the role acronym
     * 
     * @param lastname the last name of the scientist
     * @param firstname the first name of the scientist
     * @param winterProposalNumber the proposal number of the winter campaign
     * @param roleAcronym the role acronym
     * 
     * @return the scientists that fullfill the search criteria
     * 
     * @throws FinderException
     */
    public Collection findScientistsForProposalByNameAndFirstName(String lastname,
        String firstname, String winterProposalNumber, String roleAcronym)
        throws FinderException;
	
	/**
	 * Takes a single Long site id. An empty collection means no scientist matched that id.
	 */
	Collection findScientistsBySiteId(Long harvestOrInstitutionId) throws FinderException;
	
	/**
	 * Phone and fax are Long values, so a leading zero or a plus sign cannot be represented in
	 * them. getPksByNameAndFirstnameAndEmailAndNumbers takes the same arguments but returns keys
	 * instead of entities.
	 */
	public Collection findByNameAndFirstnameAndEmailAndNumbers(String name, String firstName,
			String email, Long phone, Long fax, boolean matchOnNames, boolean fromValuesVersion) throws FinderException;
    
	/**
	 * The boolean switches between two search modes on the same laboratory key. Both return entity
	 * objects.
	 */
	public Collection findByLabo(Long laboSearch, boolean advancedResearch) throws FinderException;
	/**
     * Finds the Scientists for a user meeting report and the number of a winter 
     * campaign proposal. Returns only active scientists, meaning they are not retired.
     * 
     * @param reportPk the report pk
     * @param winterProposalNumber the existing winter campaign proposal number
     * 
     * @return the active scientists that fullfill the search criteria
     * 
     * @throws FinderException
     */
    public Collection findByBAGReportAndProposalCompare(Long reportPk, Long winterProposalNumber)
        throws FinderException;
    
    

	/**
	 * 
	 * Find scientists that have same firstname, lastname with
	 * same email and the same pk.
	 * 
	 * @param scientistPk
	 * @return
	 * @throws FinderException
	 */
	public Collection findDoublesForNameAndPwd(Long scientistPk) 
		throws FinderException;

	
	/**
	 * Finds the scientists list members for which the last name starts with the 
	 * 	given substring 
	 * 
	 * @param listPk the pk of the scientist list
	 * @param lastNameStart the substring of the scientist last name
	 * @return the scientists list members for which the last name starts with the 
	 * 	given substring
	 * @throws FinderException
	 */
	public Collection findByListPrefixAndMember(Long listPk, String lastNameStart)
			throws FinderException;
	
	/**
	 * 
	 * Finds the users who are graders for GA 
	 * 
	 * @param roundNumber
	 * @param numRC
	 * @param year
	 * @return Scientists those are graders for GA
	 * @throws FinderException
	 */
	public Collection findGradersByRoundAndRC(Integer roundNumber,Integer numRC, Long year)
	throws FinderException ;
	
	
	/**
	 * Changes the Laboratories of all Scientists having the given pk
	 * 
	 * @param previousLabPk
	 * @param newLabPk
	 * 
	 * @throws CreateException
	 */
	public void changeLabo(Long previousLabPk, Long newLabPk) throws CreateException;
	
	/**
	 * Find entities by name, firstname, email
     * Exact match: Do not use wildcard operators like 'like  %...%'
	 * 
	 * @param name
	 * @param firstName
	 * @param email
	 * @param phone
	 * @param fax
	 * @return
	 * @throws FinderException
	 */
	public Collection getPksByNameAndFirstnameAndEmailAndNumbers(String name, String firstName,
			String  email,Long phone, Long fax, boolean matchOnNames, boolean fromValuesVersion) throws FinderException;
	
	/**
	 * 
	 * Returns a set of primary keys of scientists in a given scientist list, 
	 * with the last name starting by a specific substring   
	 * 
	 * @param listPk
	 * @param lastNameStart
	 * @return
	 * @throws FinderException
	 */
	public Set getPksByListPrefixAndMember(Long listPk, String lastNameStart) throws FinderException;
	
	/**
	 * 
	 * Counts the number of elements in the collection findByList(Long formId, Integer[] aScientistIds)
	 *  
	 * @param formPk the form pk
	 * @param ids the list of ids
	 * @return the number of elements
	 * @throws FinderException
	 */
	public ResultsCounter countFindByList(Long formPk, Integer[] ids) throws FinderException;
}
