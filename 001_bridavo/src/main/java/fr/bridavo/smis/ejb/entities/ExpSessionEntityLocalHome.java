package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ExpSessionEntityLocalHome extends EJBLocalHome {

	/**
	 * String which can be used to lookup this interfaces JNDI name independent
	 * of the server.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionEntityLocal";

	/**
	 * String which has to be looked up if this local home interface is to be
	 * used by a client.
	 */
	public static final String JNDI_NAME = "expSession";

	/**
	 * Creates (inserts) an experiment session.
	 * @param data data of the experiment session to be created, pk is not needed
	 * @exception CreateException problems during insertion
	 * @exception VOValidateException some of the data are wrong
	 */
	public ExpSessionEntityLocal create(ExpSessionVO data) throws CreateException, VOValidateException;

	/**
	 * Finds an experiment session by its primary key.
	 * @param expSessionPk primary key (Long).
	 * @throws ObjectNotFoundException
	 *             no such experiment session
	 * @throws FinderException
	 *             finderror
	 */
	public ExpSessionEntityLocal findByPrimaryKey(Long expSessionPk) throws FinderException;

	/**
	 * This finds all experiment sessions for a given experiment.
	 * @param experimentPk the experiment
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByExperiment(Long experimentPk, boolean onlySubmitted)
			throws FinderException;

	/**
	 * This finds experiment sessions for a given experiment which are within a
	 * certain daterange.
	 * @param experimentPk the experiment
	 * @param startDate start of the range
	 * @param endDate end of the range
	 * @param onlySubmitted search only for submitted users
	 * @return the collection of experiment session pks
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByExperimentAndDates(Long experimentPk,
			String startDate, String endDate, boolean onlySubmitted)
			throws FinderException;

	/**
	 * This finds experiment session for a given sample.
	 * @param samplePk the sample
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findBySample(Long samplePk, boolean onlySubmitted)
			throws FinderException;

	/**
	 * This finds experiment session for a given run.
	 * @param runPk the run
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRun(Long runPk, boolean onlySubmitted,
			boolean onlyCancelled) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a date range.
	 * @param startDate start date
	 * @param endDate end date
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByDates(Date startDate, Date endDate,
			boolean onlySubmitted) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a date range and a given category.
	 * @param startDate start date
	 * @param endDate end date
	 * @param category proposal category
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByDatesAndCateg(Date startDate, Date endDate,
			String category, boolean onlySubmitted) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a run and a given proposal
	 * @param runPk run primary key
	 * @param proposalCode proposal code
	 * @param proposalCounter proposal counter
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndProposal(Long runPk, String proposalCode,
			Integer proposalCounter, boolean onlySubmitted)
			throws FinderException;

	/**
	 * This finder searches for experiment sessions within a run and a given travel code
	 * @param runPk run primary key
	 * @param travelCode travel code
	 * @param onlySubmitted search only for submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndTravelCode(Long runPk, String travelCode,
			boolean onlySubmitted) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a joint session
	 * @param runPk joint Pk for example run primary key
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndJoint(Long runPk) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a date and an array of beamlines
	 * @param startDate start date
	 * @param endDate end date
	 * @param beamlinePks array of beamline pks
	 * @param onlySubmitted search only for submitted users
	 * @param considerEndTimesOnly this param set to true considers only end times, set to false considers start and end times.
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByDatesAndBeamlines(Date startDate, Date endDate,
			Long[] beamlinePks, boolean onlySubmitted,
			boolean considerEndTimesOnly) throws FinderException;

	/**
	 * This finder searches for conflict sessions within a run, a beamline and a session
	 * @param runPk run primary key
	 * @param beamlinePk beamline primary key
	 * @param date session date
	 * @param startHour session start hour
	 * @param endHour session end hour
	 * @param duration session duration
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findConflicts(Long runPk, Long beamlinePk, Date date,
			Integer startHour, Integer endHour, Integer duration)
			throws FinderException;

	/**
	 * This is the core finder method to search for finished sessions.
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findFinishedForNotification(int daysBefore,
			String[] userCategories, boolean filterOnEmailProvided,
			String notificationType) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a report (report Pk)
	 * @param reportPk report primary key (Long).
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByReport(Long reportPk) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a proposal
	 * @param propPk proposal primary key (Long).
	 * @param onlySubmitted search for experiment sessions of a submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByProposal(Long propPk, Integer propCounter,
			boolean onlySubmitted) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a proposal
	 * @param propPk proposal primary key (Long).
	 * @param onlySubmitted search for experiment sessions of a submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByProposalPk(Long propPk, boolean onlySubmitted)
			throws FinderException;

	/**
	 * This finder searches for experiment sessions within a local contact
	 * @param pk local contact primary key (Long).
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByLocalContact(Long pk, boolean onlySubmitted)
			throws FinderException;

	/**
	 * This finder searches for experiment sessions within a main proposer
	 * @param mainProposer scientist vo that wants to search for its experiment sessions.
	 * @param onlySubmitted search for experiment sessions of a submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByMainProposer(ScientistVO mainProposer,
			boolean onlySubmitted, boolean onlyCancelled)
			throws FinderException;

	/**
	 * This finder searches for experiment sessions within a user
	 * @param user scientist vo that wants to search for its experiment sessions.
	 * @param onlySubmitted search for experiment sessions of a submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByUser(ScientistVO user, boolean onlySubmitted,
			boolean onlyCancelled) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a participant and a date
	 * @param userPk scientist pk
	 * @param startDate start date
	 * @param endDate end date
	 * @param onlySubmitted search for experiment sessions of submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByParticipantAndDates(Long userPk, Date startDate,
			Date endDate, boolean onlySubmitted, boolean onlyCanceled)
			throws FinderException;

	/**
	 * This finder searches for experiment sessions matching arrays of search values
	 * and a date range.
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByComplexParams(Long[] experimentPks,
			Long[] beamlinePks, boolean onlySubmitted, Long[] localContactPks,
			String[] proposalCodes, Integer[] proposalCounters,
			Integer[] sessionStates, Date startDate, Date endDate,
			String[] categories, Boolean cancelled) throws FinderException;

	/**
	 * This finder searches for experiment sessions within a experiment, proposal, beamruns, and users and within a range date
	 * (empty params are "don't care" values!)
	 * @param experimentPk experiment pk
	 * @param onlySubmitted search submitted users only
	 * @param proposalCode proposal code
	 * @param beamrunPk beamrun pk
	 * @param lastname lastname of the main proposer (Empty String = JOKER!)
	 * @param localContact local contact
	 * @param modeName modeName
	 * @param sessionState session state
	 * @param category category
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByComplexParams(Long experimentPk,
			boolean onlySubmitted, String proposalCode, Long beamrunPk,
			String lastname, String localContact, String modeName,
			String sessionState, String category, boolean cancelled)
			throws FinderException;

	/**
	 * This finds all experiment sessions for a given experiment
	 * @param experimentPk the experiment
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findAllByExperiment(Long experimentPk)
			throws FinderException;

	/**
	 * Changes the local contact of the experiment session and all related SampleSheets. The new local contact has to be in the same experiment.
	 * @param expSessionPk the experiment session
	 * @param newLocalContactPk the new local contact
	 * @throws CreateException the new local contact is not related to the same experiment as the experiment session.
	 */
	public void changeLocalContact(Long expSessionPk, Long newLocalContactPk)
			throws CreateException;

	/**
	 * This finds all experiment sessions for a given run and an array of proposal colors
	 * @param runPk run primary key
	 * @param colorPks array of color pks primary key
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection findByRunAndProposalColor(Long runPk, Long[] colorPks)
			throws FinderException;

}
