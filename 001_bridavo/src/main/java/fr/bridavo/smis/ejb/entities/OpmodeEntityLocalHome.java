package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 *Title:        OpmodeEntityLocalHome
 *Description:  local home interface for the Entity Bean of the operation modes
 */

public interface OpmodeEntityLocalHome
	extends EJBLocalHome {
	
	// JNDI logical name of this ejb is "java:comp/env/ejb/OpmodeEntityLocal"	
	public static final String COMP_NAME="java:comp/env/ejb/OpmodeEntityLocal"; 
	/**
	 * Bare name without the java:comp/env/ejb prefix that COMP_NAME carries. The two strings are
	 * separate constants and are not the same name.
	 */
	public static final String JNDI_NAME="Opmode";
	
	/**
	 * creates a new entity bean in the database and returns a proxy to the ejb bean
	 * @param data the value object containing the data to create the new record
	 * @return the entity bean just created
	 * @throws CreateException  if an exception (see SQLException) is raised when inserting the new record
	 * @throws VOValidateException if some of the values specified in the data value object are not valid
	 */
	public OpmodeEntityLocal create(OpmodeVO data) throws CreateException,VOValidateException;
	
	/**
	 * Find entity bean by primary key 
	 * @param pk the primary key
	 * @return the entity bean
	 * @throws FinderException  if an exception is raised in the database driver. Default exception.
	 */
	public OpmodeEntityLocal findByPrimaryKey(Long pk) throws FinderException;
	
	/**
	 * Find entity bean by code
	 * @param code The code value
	 * @return the entity bean
	 * @throws FinderException  if an exception is raised in the database driver or if more than one result.
	 */
	public OpmodeEntityLocal findByCode(String code) throws FinderException;
	
	/**
	 * Find all the items in this table
	 * @return the collection of entity beans or an empty collection if no record found
	 * @throws FinderException  if an exception is raised in the database driver.
	 */
	public Collection findAll() throws FinderException;
	
	/**
	 * Find all operation modes for which a safety letter to generate is required
	 * @return the collection of entity beans or an empty collection if no record found
	 * @throws FinderException  if an exception is raised in the database driver.
	 */
	public Collection findBySafetyLetterRequested() throws FinderException;
	
	
}
