package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for in-house experiment entities. COMP_NAME and JNDI_NAME are plain strings checked
 * against the deployment descriptors, so a rename still compiles and only fails at lookup time.
 * The collection finders hand back primary keys. An empty collection, not an exception, means
 * nothing matched; for findConflicts that means the requested beam and local contact are free for
 * the period. Errors from the lookups surface as FinderException. changeLocalContact is a
 * home-level method, so it acts on the experiment named by expPk, not on a loaded instance.
 */
public interface InhouseExpEntityLocalHome extends EJBLocalHome {

	/**
	 * The COMP_NAME to bind to in the deployment descriptor (part of ejb-jar.xml)
	 * If it is used by other Beans in the application this has to match with the JNDI_NAME specified
	 * in the jboss file and jbsoss.xml in the ejb client application
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/InhouseExpEntityLocal";
	/**
	 * The JNDI_NAME to bind to in jboss.xml. It should match the specified local-jndi-name in jboss.xml of the application
	 * which wants to use this Bean
	 */
	public final static String JNDI_NAME = "inhouseExp";
	
	/**
	 * Creates a new inhouse experiment with data
	 * 
	 * @param data
	 *            value object which is used to initialize the entity
	 * @return the new created inhouse experiment entity
	 */
	public InhouseExpEntityLocal create(InhouseExpVO data) throws CreateException, VOValidateException;

	/**
	 * Finds an inhouse experiment proxy with the given primary key. This function is
	 * only usefull when clients wants to get proxys for multiple pks because no
	 * database call will be performed.
	 * 
	 * @param pk
	 *            primary key to look for
	 * @return the found inhouse experiment proxy for the primary key
	 */
	public InhouseExpEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	/**
	 * This method checks whether the proposed experiment does not conflict with
	 * any existing one on the same beam, or with the same local contact, in an
	 * overlapping period.
	 * 
	 * @param beamPk
	 *            : Beam
	 * @param localContactPk
	 *            : Local contact
	 * @param startSched
	 *            Start date of the experiment session
	 * @param endSched
	 *            End date of the experiment session
	 * @return a Collection of the primary keys of the experiments in conflict
	 *         with the requested experiment; empty if no conflict is detected
	 */
	public Collection findConflicts(Long beamPk,
			Long localContactPk, Date startSched, Date endSched)
			throws FinderException;
	/**
	 * Find by multiple parameters
	 * 
	 * @param beamlinePks
	 *            optional array of beamline pk values
	 * @param categoryPks
	 *            optional array of category pk values
	 * @param laboratoryPks
	 *            optional array of laboratory pk values
	 * @param statusKeys
	 *            optional array of status key values
	 * @param years
	 *            optional array of years the experiment take place (dont need to be the same)
	 * @param months
	 *            optional array of months the experiment take place
	 * @param startDate
	 *            startDate for searching an overlapping experiment
	 * @param endDate
	 *            endDate for searching an overlapping experiment
	 * @param contactPks
	 *            optional array of contact pk values
	 * @return a Collection of the primary keys of the found inhouse
	 *         experiments 
	 */
	public Collection findByComplexParams(Long[] beamlinePks,
			Long[] categoryPks, Long[] laboratoryPks, String[] statusKeys,
			Integer[] years, Integer[] months, Date startDate, Date endDate,Long[] contactPks)
			throws FinderException;
		
	/**
	 * Returns all inhouse experiment that occured between 2 dates and involved a list of beamlines
	 * @param begin		          : The begin date
	 * @param end			    : The end date
	 * @param beamlinesPk : List of beamlines to query
	 * @return  A collection of the selected experiments Primary keys
	 * @throws FinderException 
	 */
	public Collection findByDatesAndBeamlines(Date begin, Date end,Long[] beamlinesPk) throws FinderException;
	/**
	 * Change the local contact
	 * @param expPk		: experiment Id
	 * @param pcntPk	: new contact Id
	 * @throws CreateException 
	 */
	public void changeLocalContact(Long expPk, Long pcntPk) throws CreateException ;

}
