package fr.bridavo.smis.ejb.entities;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This home has no create method, so clients reach sessions only through the finders, and only
 * sessions that already exist.
 */
public interface ExpSessionComplexEntityLocalHome extends EJBLocalHome {

	/**
	 * String which can be used to lookup this interfaces JNDI name independent
	 * of the server.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionComplexEntityLocal";
	
	/**
	 * String which has to be looked up if this local home interface is to be
	 * used by a client.
	 */
	public static final String JNDI_NAME = "expSessionComplex";

	/**
	 * Finds an experiment session by its primary key.
	 * @param expSessionPk primary key (Long).
	 * @throws ObjectNotFoundException no such experiment session
	 * @throws FinderException finderror
	 */
	public ExpSessionComplexEntityLocal findByPrimaryKey(Long expSessionPk) throws FinderException;

	/**
	 * This finder searches for experiment sessions of a given run.
	 * @param runPk the run it belongs to
	 * @param onlyInvited find only invited users
	 * @param onlySubmitted find only submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRun(Long runPk, boolean onlyInvited, boolean onlySubmitted) throws FinderException;

	/**
	 * This finder searches for experiment sessions of a given run. It searches only for canceled experiment sessions.
	 * @param runPk the run it belongs to
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndCancel(Long runPk) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a date range.
	 * @param startDate start date
	 * @param endDate end date
	 * @param onlyInvited search only for invited users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByDates(Date startDate, Date endDate, boolean onlyInvited) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a run and a given proposal
	 * @param runPk run primary key
	 * @param proposalCode proposal code
	 * @param proposalCounter proposal counter
	 * @param onlyInvited search only for invited users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndProposal(Long runPk, String proposalCode, Integer proposalCounter, boolean onlyInvited) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a run and a given travel code
	 * @param runPk run primary key
	 * @param travelCode travel code
	 * @param onlyInvited search only for invited users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndTravelCode(Long runPk, String travelCode, boolean onlyInvited) throws FinderException;

}
