package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.SafetyStatusChangedVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This is the local home interface for the SafetyStatusChanged entity
 * 
 */
public interface SafetyStatusChangedEntityLocalHome extends EJBLocalHome {
	
	/**
	 * The JNDI name of the bean in the container
	 */
	public static final String JNDI_NAME = "SafetyStatusChanged";
	
	/**
	 * The JNDI name of the bean in the container when used from other component
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyStatusChangedEntityLocal";

	/**
	 * Creates a new DB record and its correspondant EJB
	 * 
	 * 
	 * @param data
	 *            the VO with the data with which the new record will be created
	 * @return the newly created EJB
	 * @throws VOValidateException
	 * @throws CreateException
	 */
    public SafetyStatusChangedEntityLocal create(SafetyStatusChangedVO data) throws CreateException, VOValidateException;
    
    /**
     * Retrieves an object by the primary key
     * 
     * @param pk the primary key
     * @return the object
     * @throws FinderException if the record with this pk does not exist
     */
    public SafetyStatusChangedEntityLocal findByPrimaryKey(Long pk) throws FinderException;
    
	/**
	 * Returns all EJBs
	 * 
	 * @return the found references
	 * @throws FinderException
	 *             if the search failed
	 */
	public Collection findAll() throws FinderException;
}
