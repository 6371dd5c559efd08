package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.RunEntityLocal;
import fr.bridavo.smis.ejb.entities.RunEntityLocalHome;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.mail.MessagingException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean to manage the runs for the Management Information System.
 */
public class RunServiceBean implements SessionBean {
	// ---------------------------------------------------------------------
	// --- private members
	// ---------------------------------------------------------------------

	private static final Logger LOG = Logger.getLogger(RunServiceBean.class);

	/**
	 * The container sets this through setSessionContext. It supplies the caller principal and the
	 * rollback flag used by the writing methods.
	 */
	private SessionContext context = null;

	// ---------------------------------------------------------------------
	// --- PUBLIC METHODS
	// ---------------------------------------------------------------------

	/**
	 * Validates the run for the given beamline.
	 * 
	 * @param runPk
	 *            the run primary key
	 * @param beamlinePk
	 *            the beamline primary key
	 * @param comments
	 *            the comments to be sent by e-mail
	 * @exception CreateException
	 *                the exception thrown when the home could not create the
	 *                bean
	 * @exception AccessDeniedException
	 *                the exception thrown if access is denied for the action
	 */
	public void validateRun(Long runPk, Long beamlinePk, String comments) throws CreateException, AccessDeniedException {
		MISCheckUtils.assertParam(runPk, "runPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		try {
			// check rights for beamline
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator
					.getInstance().getService(AuthorizationServiceLocalHome.class);

			// Batch callers skip the beamline rights check here, and the mail further down is
			// skipped for them too. For interactive callers the rights check runs before anything
			// is read or changed.
			boolean isBatch = autService.isUserBatch();
			if (!isBatch) {
				autService.checkUserRightToModifyBeamlineSchedule(beamlinePk);
			}

			// get logged in user pk
			Long userPk = MISNumberUtils.toLong(context.getCallerPrincipal().getName());

			// look up beamline
			BeamlineServiceLocal beamlineService = (BeamlineServiceLocal) ServiceLocator
					.getInstance().getService(BeamlineServiceLocalHome.class);
			// Only the name is needed, so none of the linked data is loaded.
			String beamlineName = beamlineService.findByPk(beamlinePk, false, false, false, false,
					false).getName();

			// find run
			RunEntityLocal run = getHome().findByPrimaryKey(runPk);
			// The code is read before validate, so the log and the mail show the run as it was
			// found.
			String runName = run.getData().getCode();

			// validate the run
			run.validate(beamlinePk);
			LOG.info("validateRun: run " + runName + " on beamline " + beamlineName
					+ " has been validated");

			// The return comes after run.validate, so a batch validation is still persisted. Only
			// the notification is skipped.
			if (isBatch) {
				// don't send a mail since this was run automatically
				return;
			}

			// now send an e-mail to inform
			ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator
					.getInstance().getService(ScientistServiceLocalHome.class);
			ScientistVO user = scientistService.findScientistByPk(userPk, false, false);
			String userName = user.getFirstName() + " " + user.getName();

			// get the receivers of the message
			String[] to = getOfficeEmailsForScheduledProposalTypes(runPk, beamlinePk);

			// get e-mail information
			String subject = MISApplicationProperties.getInstance().getProperty(
					"run.validation.email.subject");
			String text = MISApplicationProperties.getInstance().getProperty(
					"run.validation.email.text");
			// The sender address is trimmed, but the subject and text templates are used as
			// stored.
			String from = MISApplicationProperties.getInstance().getTrimmedProperty(
					"run.validation.email.from");

			// The positions must line up with paramsToReplace. For example, the comment goes into
			// the "comment" placeholder.
			String[] msgParams = { userName, runName, beamlineName, comments };
			String[] paramsToReplace = { "validator", "run", "beamline", "comment" };
			subject = MISStringUtils.format(subject, msgParams, paramsToReplace);
			text = MISStringUtils.format(text, msgParams, paramsToReplace);

			LOG.info("validateRun: sending e-mail from=" + from + " to="
					+ MISStringUtils.arrayToString(to) + " with subject=" + subject + " and text="
					+ text);

			// send email
			MISMailUtils.sendMail(from, null, to, null, subject, text, false);

		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (NamingException e) {
			LOG.error("validateRun: Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("validateRun: Could not find the run with pk=" + runPk, e);
			context.setRollbackOnly();
			throw new CreateException("Could not find the run");
		} catch (MessagingException e) {
			// The run is validated before the mail is sent. If the mail fails, the transaction is
			// marked rollback-only, so the validation is undone as well. Moving the mail before
			// run.validate would change that coupling.
			LOG.error("validateRun: Could not send message to user offices", e);
			context.setRollbackOnly();
			throw new CreateException("Could not send message to user offices");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}

	}

	/**
	 * Validates for all beamlines the runs starting within "startRunDelta"
	 * days. This means it needs to be done daily. The result is returned also
	 * in text format.
	 * 
	 * @param startRunDelta
	 *            the delta for the start of a run to look into the future
	 * @param adminStartDate
	 *            if set, the runs from this date on are validated and only the
	 *            developers are informed
	 * @return the text with what happend
	 * @exception CreateException
	 *                the exception thrown when the home could not create the
	 *                bean
	 * @exception AccessDeniedException
	 *                the exception thrown if access is denied for the action
	 */
	public String validateCurrentRuns(int startRunDelta, Date adminStartDate)
			throws CreateException, AccessDeniedException {
		StringBuffer result = new StringBuffer();
		StringBuffer mailText = new StringBuffer();

		// calculate run start date: increase the delta by one day as we want to
		// validate also the runs that are starting on this date
		Date startDate = MISDateUtils.rollDateByDay(
				MISDateUtils.removeTimeFromDate(new Date()), startRunDelta + 1);
		// The year comes from the current date, not from startDate. When adminStartDate is null,
		// only runs of the current calendar year are checked, even when startDate has already
		// rolled into the next year.
		int year = MISDateUtils.getYearOfDate(new Date());

		if (LOG.isDebugEnabled()) {
			LOG.debug("validateCurrentRuns: using startRunDelta=" + startRunDelta + ", startDate="
					+ MISDateUtils.dateAndTimeToString(startDate) + ", year=" + year);
		}

		try {

			// look up beamline
			BeamlineServiceLocal beamlineService = (BeamlineServiceLocal) ServiceLocator
					.getInstance().getService(BeamlineServiceLocalHome.class);

			// look up needed data
			RunVO[] runs;
			if (adminStartDate == null) {
				runs = this.findRunsByYear(year, true);
			} else {
				runs = this.findRunsForDates(adminStartDate, startDate, true);
			}
			BeamlineVO[] beamlines = beamlineService.findAll(true, false, false, false, false,
					false, false, false);

			// now loop through the runs and validate them
			for (int i = 0; runs != null && i < runs.length; i++) {
				// check if run starts before the calculated start date
				if (runs[i].getStartDate().before(startDate)) {
					// run must be validated

					// first get already valid beamlines
					HashSet validBeamlines = new HashSet();
					// The valid beamlines are filled only because both lookups above pass
					// withValidBeamlines=true. If that flag were false, this set would be empty
					// and every beamline would be validated again.
					for (int k = 0; runs[i].getValidOnBeamlines() != null
							&& k < runs[i].getValidOnBeamlines().length; k++) {
						validBeamlines.add(runs[i].getValidOnBeamlines()[k].getPk());
					}

					// don't validate a run twice for a beamline
					for (int k = 0; beamlines != null && k < beamlines.length; k++) {
						if (!validBeamlines.contains(beamlines[k].getPk())) {

							// This is a plain call inside this bean, so validateRun's own rights
							// check and batch test run for every pair. If any pair throws, the
							// loop stops and the exception propagates, and setRollbackOnly marks
							// the whole transaction, including the pairs already validated.
							validateRun(runs[i].getPk(), beamlines[k].getPk(),
									"Automatic validation through the SMIS since the run start is too close!");

							if (LOG.isDebugEnabled()) {
								LOG.debug("validateCurrentRuns: validate run=" + runs[i].getCode()
										+ " for beamline " + beamlines[k].getName());
							}
							if (result.length() > 0) {
								result.append(", ");
							}
							result.append(runs[i].getCode() + " validated for "
									+ beamlines[k].getName());

							// Each entry starts with a line break, so the list in the mail begins
							// on a new line.
							mailText.append("\n" + runs[i].getCode() + " - "
									+ beamlines[k].getName());
						}
					}
				}
			}

			// No mail is sent when no run was validated in this pass.
			if (mailText.length() > 0) {
				String[] to;
				if (adminStartDate == null) {
					// get the receivers of the message
					to = new String[3];
					to[0] = MISApplicationProperties.getInstance().getTrimmedProperty(
							"email.user.office");
					to[1] = MISApplicationProperties.getInstance().getTrimmedProperty(
							"email.crg.office");
					to[2] = MISApplicationProperties.getInstance().getTrimmedProperty(
							"email.industry.office");
				} else {
					// only send mail to developer
					to = MISApplicationProperties.getInstance().getPropertyArray("email.developper",
							",");
				}

				// get e-mail information
				String subject = MISApplicationProperties.getInstance().getProperty(
						"run.automaticValidation.email.subject");
				String text = MISApplicationProperties.getInstance().getProperty(
						"run.automaticValidation.email.text");
				String from = MISApplicationProperties.getInstance().getTrimmedProperty(
						"run.automaticValidation.email.from");

				// The list replaces the runBeamlineList placeholder in both subject and text.
				String[] msgParams = { mailText.toString() };
				String[] paramsToReplace = { "runBeamlineList" };
				subject = MISStringUtils.format(subject, msgParams, paramsToReplace);
				text = MISStringUtils.format(text, msgParams, paramsToReplace);

				LOG.info("validateCurrentRuns: sending e-mail from=" + from + " to="
						+ MISStringUtils.arrayToString(to) + " with subject=" + subject
						+ " and text=" + text);

				// send email
				MISMailUtils.sendMail(from, null, to, null, subject, text, false);
			}

			return result.toString();

		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find a needed bean", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find a bean");
		} catch (MessagingException e) {
			LOG.error("validateRun: Could not send message to user offices", e);
			context.setRollbackOnly();
			throw new CreateException("Could not send message to user offices");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}

	}

	// ---------------------------------------------------------------------
	// --- FINDER METHODS
	// ---------------------------------------------------------------------

	/**
	 * Checks if the two dates are in the same run or if they'd be in two runs.
	 * 
	 * @param startDate
	 *            the start date in question
	 * @param endDate
	 *            the end date in question
	 * @return is there only one run or more than one
	 * 
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 */
	public Boolean areDatesInSameRun(Date startDate, Date endDate) throws FinderException {
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");

		try {
			// look up runs
			RunEntityLocal run1 = getHome().findByDate(startDate, true);
			RunEntityLocal run2 = getHome().findByDate(endDate, true);

			// compare pks, they must be the same
			if (run1.getPk().longValue() == run2.getPk().longValue()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;

		} catch (NamingException e) {
			LOG.error("areDatesInSameRun: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Looks up and checks the run PKs if they are valid on the beamline.
	 * 
	 * @param runPks
	 *            the primary keys of the runs in question
	 * @param beamlinePk
	 *            the beamline filter
	 * @param withValidBeamlines
	 *            should the valid beamlines be filled
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the runs that are valid
	 */
	public RunVO[] checkValidRuns(Long[] runPks, Long beamlinePk, boolean withValidBeamlines)
			throws FinderException {
		// Every finder here checks its arguments before any lookup, so bad input fails without
		// touching the home.
		MISCheckUtils.assertArrayParam(runPks, "runPks");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		try {
			// look up runs
			Collection runs = getHome().findValidByPrimaryKeyAndBeamline(runPks, beamlinePk);

			// convert to VOs
			RunVO[] vos = getRunVOs(runs);

			// set valid beamlines
			setLinkedVOs(vos, withValidBeamlines);

			// return value object
			return vos;

		} catch (NamingException e) {
			LOG.error("checkValidRuns: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Finds a run by primary key
	 * 
	 * @param pk
	 *            the primary key of the bean to be found
	 * @param withValidBeamlines
	 *            should the valid beamlines be filled
	 * @return the value object for the found bean
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 */

	public RunVO findRunByPk(Long pk, boolean withValidBeamlines) throws FinderException {
		try {
			// look up the bean
			RunEntityLocal bean = getHome().findByPrimaryKey(pk);

			// create and populate the vo ...
			RunVO vo = bean.getData();

			// set valid beamlines
			setLinkedVOs(vo, withValidBeamlines);

			// return value object
			return vo;

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Finds runs by year
	 * 
	 * @param year
	 *            the year of the runs to be found
	 * @param withValidBeamlines
	 *            should the valid beamlines be filled
	 * @return the value objects for the found beans
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 */
	public RunVO[] findRunsByYear(int year, boolean withValidBeamlines) throws FinderException {
		try {
			// look up the run(s)
			Collection runs = getHome().findByYear(year);

			// convert to VOs
			RunVO[] vos = getRunVOs(runs);

			// set valid beamlines
			setLinkedVOs(vos, withValidBeamlines);

			// return value object
			return vos;

		} catch (NamingException e) {
			LOG.error("findRunsByYear: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Finds runs that are valid on beamline
	 * 
	 * @param beamlinePk
	 *            the beamline primary key in question
	 * @param withValidBeamlines
	 *            should the valid beamlines be filled
	 * @return the value objects for the found beans
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 */
	public RunVO[] findValidRunsByBeamline(Long beamlinePk, boolean withValidBeamlines)
			throws FinderException {
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		try {
			// look up runs
			Collection runs = getHome().findValidByBeamline(beamlinePk);

			// convert to VOs
			RunVO[] vos = getRunVOs(runs);

			// set valid beamlines
			setLinkedVOs(vos, withValidBeamlines);

			return vos;

		} catch (NamingException e) {
			LOG.error("findValidRunsByBeamline: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Returns the no run defined run bean
	 * 
	 * @return the value object for the found bean
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 */
	public RunVO findRunByNoRunCode() throws FinderException {
		try {
			// look up the bean
			RunEntityLocal run = getHome().findByNoRunCode();

			// create and populate the vo ...
			RunVO vo = run.getData();

			// return value object
			return vo;

		} catch (NamingException e) {
			LOG.error("findRunByNoRunCode: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Returns the run that corresponds to that date.
	 * 
	 * @param date
	 *            the date of interest
	 * @param shiftAdaption
	 *            does shift adaption
	 * @param withValidBeamlines
	 *            as the name says
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the value object for the found bean
	 */
	public RunVO findRunForDate(Date date, boolean shiftAdaption, boolean withValidBeamlines)
			throws FinderException {
		MISCheckUtils.assertParam(date, "date");

		try {
			// look up run
			RunEntityLocal run = getHome().findByDate(date, shiftAdaption);

			// convert to VOs
			RunVO vo = run.getData();

			// set valid beamlines
			setLinkedVOs(vo, withValidBeamlines);

			return vo;

		} catch (NamingException e) {
			LOG.error("findRunForDate: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Returns the runs in the interval
	 * 
	 * @param startDate
	 *            the start date of interest
	 * @param endDate
	 *            the end date of interest
	 * @param withValidBeamlines
	 *            as the name says
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the list of runs
	 */
	public RunVO[] findRunsForDates(Date startDate, Date endDate, boolean withValidBeamlines)
			throws FinderException {
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		// A start date after the end date is rejected before the query runs.
		MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");

		try {
			// look up runs
			Collection runs = getHome().findByDates(startDate, endDate);

			// convert to VOs
			RunVO[] vos = getRunVOs(runs);

			// set valid beamlines
			setLinkedVOs(vos, withValidBeamlines);

			return vos;

		} catch (NamingException e) {
			LOG.error("findRunsForDates: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Returns the valid runs in the interval on the beamline
	 * 
	 * @param startDate
	 *            the start date of interest
	 * @param endDate
	 *            the end date of interest
	 * @param beamlinePk
	 *            the beamline pk that needs to be valid
	 * @param withValidBeamlines
	 *            as the name says
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the list of runs
	 */
	public RunVO[] findValidRunsForDatesAndBeamline(Date startDate, Date endDate, Long beamlinePk,
			boolean withValidBeamlines) throws FinderException {
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		try {
			// look up runs
			Collection runs = getHome().findValidByDatesAndBeamline(startDate, endDate, beamlinePk);

			// convert to VOs
			RunVO[] vos = getRunVOs(runs);

			// set valid beamlines
			setLinkedVOs(vos, withValidBeamlines);

			return vos;

		} catch (NamingException e) {
			LOG.error("findValidRunsForDatesAndBeamline: Could not look up one of the needed beans",
					e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Looks up the run for the current date or the next coming up.
	 * 
	 * @param withValidBeamlines
	 *            as the name says
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the value object for the found bean
	 */
	public RunVO findCurrentOrNext(boolean withValidBeamlines) throws FinderException {
		try {
			// look up run
			RunEntityLocal run = getHome().findCurrentOrNext(true);

			// convert to VOs
			RunVO vo = run.getData();

			// set valid beamlines
			setLinkedVOs(vo, withValidBeamlines);

			return vo;

		} catch (NamingException e) {
			LOG.error("findCurrentOrNext: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Looks up the run for the current date or the last one.
	 * 
	 * @param withValidBeamlines
	 *            as the name says
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the value object for the found bean
	 */
	public RunVO findCurrentOrLast(boolean withValidBeamlines) throws FinderException {
		try {
			// look up run
			RunEntityLocal run = getHome().findCurrentOrLast(true);

			// convert to VOs
			RunVO vo = run.getData();

			// set valid beamlines
			setLinkedVOs(vo, withValidBeamlines);

			return vo;

		} catch (NamingException e) {
			LOG.error("findCurrentOrLast: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Looks up runs for the current date and numOfRuns runs that finished
	 * before.
	 * 
	 * @param numOfRuns
	 *            the number of runs before the current date/afetr the current
	 *            date, should be bigger than 0
	 * @param withValidBeamlines
	 *            as the name says
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return the list of runs
	 */
	public RunVO[] findCurrentAndLast(int numOfRuns, boolean withValidBeamlines)
			throws FinderException {
		// Values below 1 are rejected.
		MISCheckUtils.checkNumMin(numOfRuns, 1, "numOfRuns");

		try {
			// look up runs
			Collection runs = getHome().findCurrentAndLast(numOfRuns, true);

			// convert to VOs
			RunVO[] vos = getRunVOs(runs);

			// set valid beamlines
			setLinkedVOs(vos, withValidBeamlines);

			return vos;

		} catch (NamingException e) {
			LOG.error("findCurrentAndLast: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Checks if the run is valid for the beamline. If it is valid true is
	 * returned, otherwise false.
	 * 
	 * @param runPk
	 *            the pk of the run in question
	 * @param beamlinePk
	 *            the beamline filter
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return true if the run is valid
	 */
	public boolean isRunValidForBeamline(Long runPk, Long beamlinePk) throws FinderException {
		MISCheckUtils.assertParam(runPk, "runPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		try {
			// look up runs
			Collection locals = getHome().findValidByPrimaryKeyAndBeamline(new Long[] { runPk },
					beamlinePk);

			// No result means the run is not valid on the beamline.
			if (locals == null || locals.size() < 1) {
				return false;
			}

			// get the first and only element of the list
			Iterator it = locals.iterator();
			RunEntityLocal local = (RunEntityLocal) it.next();
			// compare the keys
			if (!runPk.equals(local.getPk())) {
				return false;
			}

			return true;

		} catch (NamingException e) {
			LOG.error("isRunValidForBeamline: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Finds the run that includes the date. If it is valid for the beamline
	 * true is returned, otherwise false.
	 * 
	 * @param date
	 *            the date in question
	 * @param shiftAdaption
	 *            does shift adaption
	 * @param beamlinePk
	 *            the beamline filter
	 * @exception FinderException
	 *                the exception thrown when the home could not find the bean
	 * @return true if the run is valid
	 */
	public boolean isRunValidForBeamline(Date date, boolean shiftAdaption, Long beamlinePk)
			throws FinderException {
		MISCheckUtils.assertParam(date, "date");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		try {
			// look up runs
			return this.isRunValidForBeamline(getHome().findByDate(date, shiftAdaption).getPk(),
					beamlinePk);

		} catch (NamingException e) {
			LOG.error("isRunValidForBeamline: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Returns the types of proposals scheduled on a beamline for a run (as a
	 * result there will be 3 boolean values).
	 * 
	 * @param runPk
	 *            the run primary key
	 * @param beamlinePk
	 *            the beamline in question
	 * @exception FinderException
	 *                the exception thrown when the home could not find a bean
	 * @return 3 boolean values: for UO, CRG and ICU
	 */
	public boolean[] getScheduledProposalTypes(Long runPk, Long beamlinePk) throws FinderException {
		MISCheckUtils.assertParam(runPk, "runPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		final int UO = 0;
		final int CRG = 1;
		final int ICU = 2;

		// The indexes are UO=0, CRG=1 and ICU=2. getOfficeEmailsForScheduledProposalTypes depends
		// on the same positions.
		boolean[] result = { false, false, false };

		try {
			// look up the run
			RunVO run = this.findRunByPk(runPk, false);

			// the beamline type decides which office is always concerned
			BeamlineServiceLocal beamlineService = (BeamlineServiceLocal) ServiceLocator
					.getInstance().getService(BeamlineServiceLocalHome.class);
			BeamlineVO beamline = beamlineService.findByPk(beamlinePk, true, false, false, false,
					false);
			// The beamline type alone guarantees that at least one entry is true: CRG for a CRG
			// beamline, otherwise UO.
			if (beamline.getTypeVO().getIsCRG()) {
				result[CRG] = true;
			} else {
				result[UO] = true;
			}

			// find all exp sessions for the run and note the proposal type
			// scheduled on the
			// beamline - exit when you get all three types
			ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator
					.getInstance().getService(ExpSessionServiceLocalHome.class);
			Long[] beamlines = new Long[] { beamlinePk };
			// Sessions are searched from the run's start to end date on this single beamline only.
			ExpSessionVO[] expSessions = expSessionService.findSessionsForBeamlines(run
					.getStartDate(), run.getEndDate(), beamlines, false, false, false, false, true,
					false, false, false, false);

			// find which proposal types are scheduled on the beamline for that
			// run
			for (int i = 0; expSessions != null && i < expSessions.length; i++) {
				ProposalVO proposal = expSessions[i].getExperimentVO().getProposalVO();
				// A proposal that is both CRG and industrial counts only as CRG.
				if (proposal.isCRG()) {
					result[CRG] = true;
				} else if (proposal.isIndustrial()) {
					result[ICU] = true;
				} else {
					result[UO] = true;
				}

				// Once all three types are set, the remaining sessions cannot change the result.
				if (result[UO] && result[CRG] && result[ICU]) {
					// no need to continue - everything has already been
					// scheduled for the run
					return result;
				}
			}

			// return result array
			return result;

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	/**
	 * Returns the emails of the offices that need to be sent a notice for the
	 * specified run on the beamline, depending on the scheduled proposal types
	 * for the run.
	 * 
	 * @param runPk
	 *            the run pk
	 * @param beamlinePk
	 *            the beamline pk
	 * @exception FinderException
	 *                the exception thrown when the home could not find a bean
	 * @return the email addresses of the offices
	 */
	public String[] getOfficeEmailsForScheduledProposalTypes(Long runPk, Long beamlinePk)
			throws FinderException {
		// These indexes must match the ones in getScheduledProposalTypes.
		final int UO = 0;
		final int CRG = 1;
		final int ICU = 2;

		// get the scheduled proposal types on beamline for run
		boolean[] offices = this.getScheduledProposalTypes(runPk, beamlinePk);

		// now get the emails
		ArrayList receivers = new ArrayList();
		// Receivers are added in the order user office, CRG office, industry office. At least one
		// is always added, because getScheduledProposalTypes always sets UO or CRG.
		if (offices[UO]) {
			receivers.add(MISApplicationProperties.getInstance().getTrimmedProperty(
					"email.user.office"));
		}
		if (offices[CRG]) {
			receivers.add(MISApplicationProperties.getInstance().getTrimmedProperty(
					"email.crg.office"));
		}
		if (offices[ICU]) {
			receivers.add(MISApplicationProperties.getInstance().getTrimmedProperty(
					"email.industry.office"));
		}

		// return array
		String[] to = new String[receivers.size()];
		return (String[]) receivers.toArray(to);
	}

	// ---------------------------------------------------------------------
	// --- PRIVATE METHODS
	// ---------------------------------------------------------------------

	private RunEntityLocalHome getHome() throws NamingException {
		// The home is fetched through the service locator on every call instead of being kept in a
		// field.
		return (RunEntityLocalHome) ServiceLocator.getInstance().getHome(RunEntityLocalHome.class);
	}

	private RunVO[] getRunVOs(Collection runs) throws FinderException {
		ArrayList results = new ArrayList();
		// if the runs collection has any values
		if (runs.size() > 0) {
			Iterator it = runs.iterator();
			// go through all of the items in the collection and put them in an
			// array list
			while (it.hasNext()) {
				results.add(((RunEntityLocal) it.next()).getData());
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("getRunVOs: added following runVOs=" + MISBeanUtils.beansToString(results));
		}

		RunVO[] tmpResults = new RunVO[results.size()];
		return (RunVO[]) results.toArray(tmpResults); // if no runs are found,
		// this will
		// return a zero-size
		// array
	}

	/**
	 * Set lists of linked objects to supported by this object
	 * 
	 * @param vos
	 *            the value objects (will be modified)
	 * @param withValidBeamlines
	 *            should the valid beamlines be filled
	 * @exception FinderException
	 *                Could not find needed bean
	 */
	private void setLinkedVOs(RunVO[] vos, boolean withValidBeamlines) throws FinderException {
		// A null or empty array is left as it is.
		if (vos != null && vos.length > 0) {
			for (int i = 0; i < vos.length; i++) {
				this.setLinkedVOs(vos[i], withValidBeamlines);
			}
		}
	}

	/**
	 * Set lists of linked objects to supported by this object
	 * 
	 * @param vo
	 *            the value object (will be modified)
	 * @param withValidBeamlines
	 *            should the valid beamlines be filled
	 * @exception FinderException
	 *                Could not find needed bean
	 */
	private void setLinkedVOs(RunVO vo, boolean withValidBeamlines) throws FinderException {

		try {
			// With false, whatever valid-beamline list the VO already holds is left untouched.
			if (withValidBeamlines) {
				BeamlineServiceLocal beamlineService = (BeamlineServiceLocal) ServiceLocator
						.getInstance().getService(BeamlineServiceLocalHome.class);
				vo
						.setValidOnBeamlines(beamlineService.findByValidRun(vo.getPk(), false,
								false, false, false, false));
			}

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}

	}

	/**
	 * Persist new run schedule for a list of runs
	 * 
	 * @param oldRuns
	 *            the old runs, updated or removed by the new schedule (will be
	 *            modified)
	 * @param newRuns
	 *            the runs containing the new data
	 * @param year
	 *            the year for which the schedule should be persisted
	 * 
	 * @exception FinderException
	 *                Could not find needed bean
	 * @exception RemoveException
	 *                Could not remove a needed bean
	 * @exception VOValidateException
	 *                Values object cannot be validated
	 */
	public void updateRunSchedule(Collection<RunVO> oldRuns, Collection<RunVO> newRuns,
			Integer year)
			throws FinderException, VOValidateException, RemoveException {
		try {

			Iterator<RunVO> iterNew = newRuns.iterator();
			while (iterNew.hasNext()) {
				RunVO newRunVO = iterNew.next();
				boolean found = false;
				Iterator<RunVO> iterOld = oldRuns.iterator();
				while (iterOld.hasNext() && !found) {
					RunVO runVO = iterOld.next();

					// Old and new runs are matched only by trimmed code. A match consumes that old
					// run, so two new runs with the same code match two different old runs. If
					// there are not enough old runs with that code, the extra new runs are
					// created.
					if (runVO.getCode().trim().equals(newRunVO.getCode().trim())) {
						found = true;
						// The entity is reloaded and only the start and end dates are copied from
						// the new VO. All other stored fields of the existing run are kept.
						RunEntityLocal local = getHome().findByPrimaryKey(runVO.getPk());
						RunVO voToUpdate = local.getData();
						voToUpdate.setStartDate(newRunVO.getStartDate());
						voToUpdate.setEndDate(newRunVO.getEndDate());
						local.setData(voToUpdate);
						// Removing the matched entry from oldRuns is what keeps it from being
						// deleted below. At the end of the method, the caller's oldRuns collection
						// holds nothing.
						iterOld.remove();
					}
				}

				if (!found) {
					// The value object of the created entity is not used.
					getHome().create(newRunVO).getData();
				}
			}

			if (oldRuns != null && !oldRuns.isEmpty()) {
				Iterator<RunVO> iterOld = oldRuns.iterator();
				while (iterOld.hasNext()) {
					RunVO runVO = (RunVO) iterOld.next();

					// Every old run that no new run matched by code is deleted as an entity.
					RunEntityLocal local = getHome().findByPrimaryKey(runVO.getPk());
					local.remove();
					iterOld.remove();
				}
			}

			// The runs are read again after the updates, creates and removals, so the shift
			// reassignment sees the new schedule. Only runs of the given year get their shifts
			// reassigned.
			RunVO[] newRunVOs = this.findRunsByYear(year, false);

			for (int i = 0; i < newRunVOs.length; i++) {
				RunVO runVO = newRunVOs[i];

				// look up the operation shift service
				OperationShiftServiceLocal operationShiftService = (OperationShiftServiceLocal) ServiceLocator
						.getInstance().getService(OperationShiftServiceLocalHome.class);

				// set the start and end of the run to the first shift start hour
				Calendar startCal = Calendar.getInstance();
				startCal.setTime(runVO.getStartDate());
				// Only the hour part of the first shift start time is used. It replaces the hour
				// in both run dates, and their minutes and seconds stay unchanged. Example: a
				// first start time of "08:00" gives hour 8. A run from day X 00:00 to day Y 00:00
				// then gives a range of day X 08:00 to day Y 08:00.
				String strHour = OperationShiftVO.getOpShiftStartTimes()[0];
				String[] spiltStrHour = strHour.split(":");
				int hour = MISStringUtils.toInt(spiltStrHour[0]);
				startCal.set(Calendar.HOUR_OF_DAY, hour);
				Calendar endCal = Calendar.getInstance();
				endCal.setTime(runVO.getEndDate());
				// The end date uses the same first-shift hour as the start date.
				hour = MISStringUtils.toInt(spiltStrHour[0]);
				endCal.set(Calendar.HOUR_OF_DAY, hour);

				OperationShiftVO[] operationShiftVos = operationShiftService.findShiftsStartDateRange(
						startCal.getTime(), endCal.getTime(), false);
				for (int j = 0; j < operationShiftVos.length; j++) {
					OperationShiftVO operationShiftVO = operationShiftVos[j];
					// Only shifts whose run pk differs are written, so a rerun with an unchanged
					// schedule causes no updates.
					if (operationShiftVO.getRunPk().compareTo(runVO.getPk()) != 0) {
						operationShiftVO.setRunPk(runVO.getPk());
						operationShiftService.updateOperationShift(operationShiftVO);

						if (LOG.isInfoEnabled()) {
							LOG.info("OperationShift pk "
									+ operationShiftVO.getPk()
									+ " startdate = "
									+ MISDateUtils.dateAndTimeToString(operationShiftVO
											.getStartDate()) + " updated with run pk = "
									+ runVO.getPk() + " ( " + runVO.getCode() + " ) ");
						}
					}

				}
			}

		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			// Marking rollback undoes the run updates, creations and removals already made in this
			// call.
			context.setRollbackOnly();
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new FinderException("Could not create one of the needed beans");
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		} catch (RemoveException e) {
			LOG.error("Could not remove this object ", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	// -----------------------------------------------------------
	// -----------------------------------------------------------
	// Beans necessary methods
	// -----------------------------------------------------------
	// -----------------------------------------------------------

	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	/**
	 * No resources are held by this bean, so the lifecycle callbacks have nothing to release or
	 * restore.
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

}
