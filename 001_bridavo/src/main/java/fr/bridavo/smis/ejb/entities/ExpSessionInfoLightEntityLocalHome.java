package fr.bridavo.smis.ejb.entities;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local Home for Entity  ExpSessionInfoLightEntityLocal
 */
public interface ExpSessionInfoLightEntityLocalHome extends EJBLocalHome {

	/**
	 * JNDI name for enterprise beans deployment
	 */
	public static String JNDI_NAME = "expSessionInfoLight";

	/**
	 * Name for lookup in the component environment. JNDI_NAME is the deployment name. This home
	 * has no create method, so these entities are only obtained through the finders.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionInfoLightEntityLocal";

	/**
	 * Home method for finding one object identified by its' pk.
	 *
	 * @param pk the pk of the object to be looked for
	 */
	public ExpSessionInfoLightEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	/**
	 * Home method for finding list of beans linked with one proposal.
	 *
	 * @param propPk the pk of the proposal which bean list is looked for
	 * @return list of beans found
	 */
	public Collection findByProposalPk(Long propPk) throws FinderException;

	/**
	 * Finds the list of beans linked with one proposal,
	 * only for recent experiment sessions (less than given number of days).
	 *
	 * @param propPk   the pk of the proposal which bean list is looked for. 
	 * @param nbDays   the maximum age for start date of experiment session
	 * @return list of beans found
	 */
	public Collection findByProposalRecentPk(Long propPk, Integer nbDays) throws FinderException;

}
