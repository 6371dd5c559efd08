package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for laboratory entities. COMP_NAME and JNDI_NAME are plain strings checked against
 * the deployment descriptors, so a rename still compiles and only fails at lookup time. The
 * finders map to the ejbFind methods of LaboratoryAbstractEntityBean and the get methods to its
 * ejbHome methods. findByPrimaryKey, findByGenericGroup, findByNamePattern and
 * findByCountryCodeAndCity raise ObjectNotFoundException for a null argument; the other finders
 * pass nulls on to the DAO. Finders that return collections give an empty collection, not an
 * exception, when nothing matches. Database errors surface as FinderException.
 */
public interface LaboratoryEntityLocalHome extends EJBLocalHome {

	/**
	 * The COMP_NAME to bind to in the deployment descriptor (part of ejb-jar.xml)
	 * If it is used by other Beans in the application this has to match with the JNDI_NAME specified
	 * in the jboss file and jbsoss.xml in the ejb client application
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/LaboratoryEntityLocal";
	/**
	 * The JNDI_NAME to bind to in jboss.xml. It should match the specified local-jndi-name in jboss.xml of the application
	 * which wants to use this Bean
	 */
	public final static String JNDI_NAME = "Laboratory";
	
	/**
	 * Creates a new laboratory with data
	 * 
	 * @param data value object which is used to initialize the entity
	 * @return the new created laboratory entity
	 */
	public LaboratoryEntityLocal create(LaboratoryVO data) throws CreateException, VOValidateException;

	/**
	 * Finds an laboratory proxy with the given primary key.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param pk primary key to look for
	 * @return the found laboratory proxy for the primary key
	 */
	public LaboratoryEntityLocal findByPrimaryKey(Long pk) throws FinderException;
	
	/**
	 * Finds all laboratory proxys of a given generic group.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param genericGroupPk the generic group primary key for which the laboratories must be loaded
	 * @return list of all found laboratory proxys
	 */
	public Collection findByGenericGroup(Long genericGroupPk) throws FinderException;
	
	/**
	 * Returns all laboratory objects whose name matches the name pattern.
	 * 
	 * @param namePattern the pattern to match against the laboratory name
	 * @return collection of all laboratories which name matches the given pattern
	 */
	public Collection findByNamePattern(String namePattern) throws FinderException;
	
	/**
	 * Returns all laboratory objects
	 * 
	 * @param includeObsoletes For returning also obsolete laboratories or not
	 * @return collection of all laboratories
	 */
	public Collection findAll(boolean includeObsoletes) throws FinderException;

	/**
	 * Returns all laboratory objects with country code and city
	 * 
	 * @param countryCode
	 * @param city
	 * @return returns collection of found laboraotry objects
	 */
	public Collection findByCountryCodeAndCity(String countryCode, String city) throws FinderException;
	
	/**
	 * Finds all laboratory objects whose address has been transfered
	 * 
	 * @param includeObsoletes For returning also obsolete laboratories or not
	 * @return returns collection of found laboraotry objects
	 */
	public Collection findAllWithAddressTransfered(boolean includeObsoletes) throws FinderException;

	/**
	 * Finds all laboratory objects which should be validated
	 * 
	 * @return returns collection of found laboraotry objects
	 */
	public Collection findLaboratoriesToBeValidated() throws FinderException;

	/**
	 * Finds all valid laboratory objects with country code and city
	 * 
	 * @param countryCode
	 * @param city
	 * @return returns collection of found laboraotry objects
	 */
	public Collection findValidLaboratoriesByCountryCodeAndCity(String countryCode, String city) throws FinderException;
	
	/**
	 * Finds laboratories matching the given keywords
	 * @param name : the string for searching laboratories in the names
	 * @param country : laboratories' country
	 * @param city : laboratories' city
	 * @param status : laboratories' status
	 * @return collection of selected objects
	 * @throws FinderException 
	 */
	public Collection findLaboratoriesByKeywords(String name,String country,String city,String status) throws FinderException;
	
	/**
	 * Finds laboratories matching the given parameters
	 * @param name  : laboratory name
	 * @param address : laboratory address
	 * @param countryCode : laboratory's country
	 * @param city : laboratory' city
	 * @param status : status
	 * @param laboStatus : laboratory' status
	 * @return collection of selected objects
	 * @throws FinderException
	 */
	public Collection findByComplexParams(String name,String address,String countryCode,String city,String status,String laboStatus) throws FinderException;
	
	/**
	 * Finds laboratories matching the given parameters
	 * @param name : the string for searching laboratories in the names
	 * @param address : laboratories' address
	 * @param countryCode : laboratories' country code
	 * @param city : laboratories' city
	 * @param laboStatus : laboratories' status
	 * @param withObsolete : if true obsolete laboratories are included
	 * @return collection of selected objects
	 * @throws FinderException 
	 */
	public Collection findLaboratoriesByComplexParams(String name,String address,String countryCode,String city,String laboStatus,boolean withObsolete) throws FinderException;
	
	/**
	 * Finds laboratories matching the given parameters
	 * @param name : the string for searching laboratories in the names
	 * @param address : laboratories' address
	 * @param countryCode : laboratories' country code
	 * @param city : laboratories' city
	 * @param laboStatus : laboratories' status
	 * @param dpt : only laboratories linked to dpt
	 * @param withObsolete : if true obsolete laboratories are included
	 * @return collection of selected objects
	 * @throws FinderException 
	 */
	public Collection findLaboratoriesByComplexParams(String name,String address,String countryCode,String city,String laboStatus,String dpt,boolean withObsolete) throws FinderException;
	
	/**
	 * Returns the cities of the given country code.
	 * @return Returns a collection of strings.
	 */
	public Collection getCitiesForCountryCode(String countryCode) throws FinderException;
	
	/**
	 * Returns a collection of laboratory sites in the country code (obsolete ones are included)
	 * @return A collection of String
	 */
	public Collection getCitiesForCountryCodeFromLabs(String countryCode) throws FinderException;
	
	/**
	 * Home method backed by ejbHomeGetAllCities. It takes no country filter and returns whatever
	 * collection the DAO yields.
	 */
	public Collection getAllCities() throws FinderException; 

}
