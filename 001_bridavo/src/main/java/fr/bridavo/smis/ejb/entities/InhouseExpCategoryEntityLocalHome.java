package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.InhouseExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for in-house experiment category entities. COMP_NAME is the java:comp/env name and
 * JNDI_NAME the local binding. Both are plain strings checked against the deployment descriptors,
 * so a rename still compiles and only fails at lookup time. Choose between findByPrimaryKey and
 * findAlsoObsoleteByPrimaryKey by whether obsolete categories may come back.
 */
public interface InhouseExpCategoryEntityLocalHome extends EJBLocalHome {

	/**
	 * The COMP_NAME to bind to in the deployment descriptor (part of ejb-jar.xml)
	 * If it is used by other Beans in the application this has to match with the JNDI_NAME specified
	 * in the jboss file and jbsoss.xml in the ejb client application
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/InhouseExpCategoryEntityLocal";
	/**
	 * The JNDI_NAME to bind to in jboss.xml. It should match the specified local-jndi-name in jboss.xml of the application
	 * which wants to use this Bean
	 */
	public final static String JNDI_NAME = "InhouseExpCategory";
	
	/**
	 * Creates a new inhouseExpCategory with data
	 * 
	 * @param data value object which is used to initialize the entity
	 * @return the new created inhouseExpCategory
	 */
	public InhouseExpCategoryEntityLocal create(InhouseExpCategoryVO data) throws CreateException, VOValidateException;

	/**
	 * Finds an inhouseExpCategory proxy with the given primary key. Only non obsolete categories
	 * are found.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param pk primary key to look for
	 * @return the found inhouseExpCategory proxy for the primary key
	 */
	public InhouseExpCategoryEntityLocal findByPrimaryKey(Long pk) throws FinderException;
	/**
	 * Finds an inhouseExpCategory proxy with the given primary key. This function includes obsolete categories.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param pk primary key to look for
	 * @return the found inhouseExpCategory proxy for the primary key
	 */
	public InhouseExpCategoryEntityLocal findAlsoObsoleteByPrimaryKey(Long pk) throws FinderException;
	/**
	 * Finds an inhouseExpCategory proxy with a given code
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed. 
	 * Obsolete categories are also returned
	 * 
	 * @param code code to look for
	 * @return the found inhouseExpCategory proxy for the primary key
	 */
	
	public InhouseExpCategoryEntityLocal findByCode(String code) throws FinderException;
	
	/**
	 * Finds all inhouseExpCategory proxys which are returned within a Collection.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param onlyActive true if only active inhouse experment categories should be returned
	 * @return list of all found inhouseExpCategory proxies
	 */
	public Collection findAll(boolean onlyActive) throws FinderException;
}
