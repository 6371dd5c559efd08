package fr.bridavo.smis.ejb;

import fr.bridavo.smis.dao.AuthorizationDAO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISNumberUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashSet;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AuthorizationServiceBean implements SessionBean {
	private static final Logger LOG = Logger.getLogger(AuthorizationServiceBean.class);

	private SessionContext context = null;

	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * Check if a user (caller) has the privilege to change the data for an experiment with the given primary
	 * key.
	 * 
	 * @param experimentPk
	 *            The primary key of the experiment for which we want to check the right of the user to change
	 *            data of.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the data for an experiment with the
	 *             given primary key.
	 */
	public void checkUserRightToChangeExperiment(Long experimentPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToChangeExperiment(userPk, experimentPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToChangeExperiment: access refused for userPk=" + userPk.toString()
					+ ", experimentPk=" + experimentPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to change experiment data for experiment with id=" + experimentPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the data for an experiment session with the given
	 * primary key.
	 * 
	 * @param expSessionPk
	 *            The primary key of the experiment session for which we want to check the right of the user
	 *            to change data of.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the data for an experiment session
	 *             with the given primary key.
	 */
	public void checkUserRightToChangeExpSession(Long expSessionPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToChangeExpSession(userPk, expSessionPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToChangeExpSession: access refused for userPk=" + userPk.toString()
					+ ", expSessionPk=" + expSessionPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to change experiment data for experiment session with id="
					+ expSessionPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}

	}

	/**
	 * Check if a user (caller) has the privilege to manage A-forms (both creation and modification) for an
	 * experiment session with the given value object.
	 * 
	 * @param expSessionVO
	 *            The value object for the experiment for which we want to check the right of the user to
	 *            change/create A-form of.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the data for the experiment session.
	 */
	public void checkUserRightToManageAForm(ExpSessionVO expSessionVO) throws AccessDeniedException {
		Long userPk = getUserPk();
		boolean access = expSessionVO.checkUserMainProposer(userPk);
		boolean adminAccess = false;
		try {
			checkUserRightToChangeAdminData();
			adminAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToManageAForm: user is not admin.");
			}
		}

		// Either user has special rights, or he is the main proposer
		if (access || adminAccess) {
			return;
		}

		LOG.warn("checkUserRightToChangeExpSession: access refused for userPk=" + userPk.toString()
				+ ", expSessionPk=" + expSessionVO.getPk());
		throw new AccessDeniedException("User with id=" + userPk.toString()
				+ " has no right to change experiment data for experiment session with id=" + expSessionVO.getPk());
	}

	/**
	 * Check if a user (caller) has the privilege to manage trainings.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change trainings.
	 */
	public void checkUserRightToManageSafetyTrainings() throws AccessDeniedException {
		Long userPk = getUserPk();
		boolean adminAccess = false;
		try {
			checkUserRightToChangeAdminData();
			adminAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToManageSafetyTrainings: user is not admin.");
			}
		}
		boolean safAccess = false;
		try {
			checkUserRightThroughList("SAF_ADM");
			adminAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToManageSafetyTrainings: user is not admin and not a safety group manager.");
			}
		}

		// Either user is an admin or a safety group manager
		if (safAccess || adminAccess) {
			return;
		}

		LOG.warn("checkUserRightToManageSafetyTrainings: access refused for userPk=" + userPk.toString());
		throw new AccessDeniedException("User with id=" + userPk.toString()
				+ " has no right to change trainings data");
	}

	/**
	 * Check if a user (caller) has the privilege to manage work permits. Currently no restriction applies.
	 * 
	 * @throws AccessDeniedException
	 */
	public void checkUserRightToManageWorkPermits() throws AccessDeniedException {
	}

	/**
	 * Check if a user (caller) has the privilege to manage prevention plans.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change prevention plans.
	 */
	public void checkUserRightToManagePreventionPlans() throws AccessDeniedException {
		boolean staffAccess = false;
		try {
			checkUserIsWPPPManager();
			staffAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToManagePreventionPlans: user has not the right to change prevention plan data.");
			}
		}

		if (!staffAccess) {
			Long userPk = getUserPk();
			LOG.warn("checkUserRightToManagePreventionPlans: access refused for userPk=" + userPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to change prevention plans");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to approve work permits.
	 * 
	 * @return rights
	 */

	public boolean hasUserRightToApproveWorkPermits() {
		
		Long userPk = getUserPk();
		boolean adminAccess = false;
		try {
			checkUserRightToChangeAdminData();
			adminAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToManageSafetyTrainings: user is not admin.");
			}
		}

		boolean safAccess = false;
		try {
			checkUserIsSafetyManager();
			safAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToValidateWorkPermits: user has not the right to validate work permits.");
			}
		}

		boolean safWPPPAccess = false;
		try {
			checkUserIsWPPPManager();
			safWPPPAccess = true;
		} catch (AccessDeniedException ade) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightToValidateWorkPermits: user has not the right to validate work permits.");
			}
		}
		
		// Either user is an admin or a safety manager
		if (safAccess || adminAccess) {
			return true;
		}

		LOG.warn("checkUserRightToManageWorkPermits: access refused for userPk=" + userPk.toString());
		return false;
	}
	/**
	 * Check if a user (caller) has the privilege of safety manager.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right privileges.
	 */
	public void checkUserIsSafetyManager() throws AccessDeniedException {
		String[] codesList = { "SAF_ADM", "AL_ABS", "SAFETY_MANAGER" };
		checkUserRightThroughLists(codesList);
	}

	public void checkUserIsWPPPManager() throws AccessDeniedException {
		String[] codesList = { "SAF_ADM", "AL_ABS", "WPPP_ADM" };
		checkUserRightThroughLists(codesList);
	}

	/**
	 * Check if a user (caller) has the privilege to color safety measures.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right privileges.
	 */
	public void checkUserIsSafetySessionColorManager() throws AccessDeniedException {
		String[] codesList = { "SAF_OPMODE", "AL_ABS" };
		checkUserRightThroughLists(codesList);
	}

	/**
	 * Check if a user (caller) has the privilege to plan the experiment for a beamline and proposal.
	 * 
	 * @param beamlinePk
	 *            The primary key of the beamline on which we want to check the right of the user to plan
	 *            experiments on.
	 * @param proposalPk
	 *            The primary key of the proposal.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to plan the experiment for
	 *             the beamline and proposal.
	 */
	public void checkUserRightToPlanExperimentOnBeamline(Long beamlinePk, Long proposalPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance()
					.hasUserRightToPlanExperimentOnBeamline(userPk, beamlinePk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToPlanExperimentOnBeamline: access refused for userPk=" + userPk.toString()
					+ ", beamlinePk=" + beamlinePk.toString() + ", proposalPk=" + proposalPk);
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to plan an experiment on beamline with id=" + beamlinePk.toString()
					+ " for proposalPk=" + proposalPk);
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}

	}

	/**
	 * Check if a user (caller) has the privilege to modify schedule for the given beamline.
	 * 
	 * @param beamlinePk
	 *            The primary key of the beamline on which we want to check the right of the user to modify
	 *            schedule for.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to modify schedule for the beamline.
	 */
	public void checkUserRightToModifyBeamlineSchedule(Long beamlinePk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyBeamlineSchedule(userPk, beamlinePk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyBeamlineSchedule: access refused for userPk=" + userPk.toString()
					+ ", beamlinePk=" + beamlinePk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify beamline schedule with id=" + beamlinePk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if the user who is logged in (caller) is a beamline scheduler, so he is allowed to do scheduling
	 * for a beamline.
	 * 
	 * @param beamlinePk
	 *            The primary key of the beamline on which we want to check the scheduling rights of the user.
	 * @return Boolean indicating if the user who is logged in (caller) is a beamline scheduler.
	 */
	public boolean isUserSchedulerOnBeamline(Long beamlinePk) throws FinderException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().isUserSchedulerOnBeamline(userPk, beamlinePk);
			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	public void checkUserRightToChangeInhouseExperiment(Long inhouseExpPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToChangeInhouseExp(userPk, inhouseExpPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToChangeInhouseExperiment: access refused for userPk=" + userPk.toString()
					+ ", inhouseExpPk=" + inhouseExpPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to change inhouse experiment data for inhouse experiment with id="
					+ inhouseExpPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to plan the inhouse experiment for a beamline.
	 * 
	 * @param beamlinePk
	 *            The primary key of the beamline on which we want to check the right of the user to plan
	 *            inhouse experiments on.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to plan inhouse experiment for the beamline.
	 */
	public void checkUserRightToPlanInhouseExperimentOnBeamline(Long beamlinePk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance()
					.hasUserRightToPlanInhouseExperimentOnBeamline(userPk, beamlinePk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToPlanInhouseExperimentOnBeamline: access refused for userPk="
					+ userPk.toString() + ", beamlinePk=" + beamlinePk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to plan an inhouse experiment on beamline with id=" + beamlinePk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the given proposal.
	 * 
	 * @param proposalPk
	 *            The primary key of the proposal.
	 * @param userPk The primary key of the user. If null, the getUserPk logic applies.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the proposal.
	 */
	public void checkUserRightToModifyProposal(Long proposalPk, Long userPk) throws AccessDeniedException {
		try {
			if (userPk == null) {
				userPk = getUserPk();
			}
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyProposal(userPk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyProposal: access refused for userPk=" + userPk.toString()
					+ ", proposalPk=" + proposalPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify proposal with id=" + proposalPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	public void checkUserRightToModifyProposalSubmission(Long proposalSubmissionPk, Long proposalPk, Long userPk)
			throws AccessDeniedException {
		try {
			if (userPk == null) {
				userPk = getUserPk();
			}
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyProposalSubmission(userPk, proposalSubmissionPk,
					proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyProposalSubmission: access refused for userPk=" + userPk.toString()
					+ ", proposalSubmissionPk=" + (proposalSubmissionPk == null ? "null" : proposalSubmissionPk.toString())
					+ ", proposalPk=" + (proposalPk == null ? "null" : proposalPk.toString()));
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify proposal submission with proposalSubmissionPk=" + (proposalSubmissionPk == null ? "null" : proposalSubmissionPk.toString())
					+ " and proposalPk="+ (proposalPk == null ? "null" : proposalPk.toString()));
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the given proposal participant.
	 * 
	 * @param proposalParticipantPk
	 *            The primary key of the proposal participant.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the proposal participant.
	 */
	public void checkUserRightToModifyProposalParticipant(Long proposalParticipantPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyProposalParticipant(userPk,
					proposalParticipantPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyProposalParticipant: access refused for userPk=" + userPk.toString()
					+ ", proposalParticipantPk=" + proposalParticipantPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify proposal participant with id=" + proposalParticipantPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the user publication of the given proposal
	 * submission.
	 * 
	 * @param proposalSubmissionPk
	 *            The primary key of the proposal submission.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the user publication.
	 */
	public void checkUserRightToModifyUserPublication(Long proposalSubmissionPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyProposalSubmission(userPk,
					proposalSubmissionPk, null);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyUserPublication: access refused for userPk=" + userPk.toString()
					+ ", proposalSubmissionPk=" + proposalSubmissionPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify user publication for proposal submission with id=" + proposalSubmissionPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to create or change the sample sheet for the given proposal
	 * and proposal submission.
	 * 
	 * @param proposalPk
	 *            The primary key of the proposal.
	 * @param proposalSubmissionPk
	 *            The primary key of the proposal submission.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to create or change the sample sheet.
	 */
	public void checkUserRightToCreateOrModifySampleSheet(Long proposalPk, Long proposalSubmissionPk)
			throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToCreateOrModifySampleSheet(userPk, proposalPk,
					proposalSubmissionPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToCreateOrModifySampleSheet: access refused for userPk=" + userPk.toString()
					+ ", proposalSubmissionPk="+ MISNumberUtils.toString(proposalSubmissionPk)
					+ ", proposalPk=" + MISNumberUtils.toString(proposalPk));
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to create or modify sample sheet for proposal submission with id=" + MISNumberUtils.toString(proposalSubmissionPk) 
					+ " and proposal id=" + MISNumberUtils.toString(proposalPk));
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to create a proposal comment.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to create a proposal comment.
	 */
	public void checkUserRightToCreateProposalComment() throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToCreateProposalComment(userPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToCreateProposalComment: access refused for userPk=" + userPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to create a proposal comment");
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the given scientist.
	 * 
	 * @param scientistPk  The primary key of the scientist.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to change the scientist.
	 */
	public void checkUserRightToModifyScientist(Long scientistPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyScientist(userPk, scientistPk);
			Boolean accessMP = AuthorizationDAO.getInstance().isUserMainProposer(userPk);
			if (access || accessMP) {
				return;
			}

			LOG.warn("checkUserRightToModifyScientist: access refused for userPk=" + userPk.toString()
					+ ", scientistPk=" + scientistPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify scientist with id=" + scientistPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}


	/**
	 * Check if a user (caller) has the privilege to change the given temp scientist.
	 * 
	 * @param tempScientistPk  The primary key of the temp scientist.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to change the temp scientist.
	 */
	public void checkUserRightToModifyTempScientist(Long tempScientistPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyTempScientist(userPk, tempScientistPk);
			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyTempScientist: access refused for userPk=" + userPk.toString()
					+ ", tempScientistPk=" + tempScientistPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify temporary scientist with id=" + tempScientistPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}


	/**
	 * Check if a user (caller) has the privilege to create a report for the given proposal.
	 * 
	 * @param proposalPk  The primary key of the proposal.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to create a report for the given proposal.
	 */
	public void checkUserRightToCreateReport(Long proposalPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToCreateReport(userPk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToCreateReport: access refused for userPk=" + userPk.toString()
					+ ", proposalPk=" + proposalPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify proposal with id=" + proposalPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the report.
	 * 
	 * @param reportPk  The primary key of the report.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to change the report.
	 */
	public void checkUserRightToModifyReport(Long reportPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToModifyReport(userPk, reportPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyReport: access refused for userPk=" + userPk.toString()
					+ ", reportPk=" + reportPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify report with id=" + reportPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}


	/**
	 * Check if a user (caller) has the privilege to create a BAG report for the given submitted proposal.
	 * 
	 * @param propsbmPk  The primary key of the submitted proposal.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to create a BAG report for the given proposal.
	 */
	public void checkUserRightToCreateBAGReport(Long propsbmPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToCreateBAGReport(userPk, propsbmPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToCreateBAGReport: access refused for userPk=" + userPk.toString()
					+ ", propsbmPk=" + propsbmPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify submitted proposal with id=" + propsbmPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}


	/**
	 * Check if a user (caller) has the privilege to change the given BAG report.
	 * 
	 * @param bagReportPk  The primary key of the BAG report.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to change the BAG report.
	 */
	public void checkUserRightToUpdateBAGReport(Long bagReportPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToUpdateBAGReport(userPk, bagReportPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToUpdateBAGReport: access refused for userPk=" + userPk.toString()
					+ ", bagReportPk=" + bagReportPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify BAG report with id=" + bagReportPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}


	/**
	 * Check if a user (caller) has the privilege to remove the given BAG report.
	 * 
	 * @param bagReportPk  The primary key of the BAG report.
	 * @throws AccessDeniedException Thrown when a user (caller) has not the right to remove the BAG report.
	 */
	public void checkUserRightToRemoveBAGReport(Long bagReportPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToRemoveBAGReport(userPk, bagReportPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToRemoveBAGReport: access refused for userPk=" + userPk.toString()
					+ ", bagReportPk=" + bagReportPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify BAG report with id=" + bagReportPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	
	/**
	 * Check if a user (caller) has the privilege to add or modify e.g. proposal participant and
	 * experiment session participant for the given proposal participant.
	 * 
	 * @param proposalParticipantPk
	 *            The primary key of the proposal participant.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to add or modify experiment session participant
	 *             for the given proposal participant.
	 */
	public void checkUserRightToAddOrModifyExpSessionParticipant(Long proposalParticipantPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToAddOrModifyProposalAndExpSessionParticipant(
					userPk, proposalParticipantPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToAddOrModifyExpSessionParticipant: access refused for userPk=" + userPk.toString()
					+ ", proposalParticipantPk=" + proposalParticipantPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to add or modify experiment session participant for proposal participant with id="
					+ proposalParticipantPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the administration data, i.e. is a member of the
	 * admin list.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change the the administration data.
	 */
	public void checkUserRightToChangeAdminData() throws AccessDeniedException {
		checkUserRightThroughList("AL_ADM");
	}

	/**
	 * Check if a user (caller) is an admin or a super admin.
	 * 
	 * @return boolean indicating if the caller is an admin.
	 */
	public boolean isUserAdmin() throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserAdmin: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		try {
			Long userPk = getUserPk();
			// check additionaly if we have super admin right, because this right should include all other
			// rights
			Boolean access = isUserSuperAdmin();

			if (!access) {
				access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, "AL_ADM");
			}

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user is batch.
	 * 
	 * @return boolean indicating if the user is batch.
	 */
	public boolean isUserBatch() throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserBatch: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		try {
			Long userPk = getUserPk();

			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, "BATCH");

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) is allowed to see statistics, i.e. is an admin or a member of one of the
	 * statistics lists.
	 * 
	 * @return boolean indicating if the caller is allowed to see statistics.
	 */
	public boolean isUserAllowedStatistics() throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserAllowedStatistics: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		// admins (including super admins) are always allowed
		if (isUserAdmin()) {
			return true;
		}

		try {
			Long userPk = getUserPk();
			String[] codesList = { "AL_CNS", "AL_SFT" };
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughLists(userPk, codesList);

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to change the data in the user administration (persons,
	 * institutes, countries, roles...).
	 * 
	 * @return boolean indicating if the caller has the right to change the user administration data.
	 */
	public boolean isUserPersonnelAdmin() throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserPersonnelAdmin: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		// check additionaly if we have super admin right, because this right should include the persnonel admin
		// right as well (but this check should be performed inside the isUserAdmin method)
		if (isUserAdmin()) {
			return true;
		}
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, "PERSONNEL");

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if the user who is logged in (caller) is a beamline scheduler, so he is allowed to do scheduling
	 * for a beamline.
	 * 
	 * @param beamlinePk
	 *            The primary key of the beamline on which we want to check the scheduling rights of the user.
	 * @param proposalPk
	 *            The primary key of the proposal.
	 * @return boolean indicating if the logged in user (caller) is a scheduler for the beamline with the
	 *         given primary key.
	 */
	public boolean isUserScheduler(Long beamlinePk, Long proposalPk) throws FinderException {
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserScheduler: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		try {
			Long userPk = getUserPk();

			Boolean access = AuthorizationDAO.getInstance().hasUserRightToPlanExperimentOnBeamline(userPk, beamlinePk,
					proposalPk);

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	public boolean isUserParticipant(Long proposalSubmissionPk, Long proposalPk) throws FinderException {
		MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserParticipant: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		try {
			Long userPk = getUserPk();

			Boolean access = AuthorizationDAO.getInstance().isUserParticipant(userPk, proposalSubmissionPk, proposalPk);

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if the user who is logged in (caller) is a WPPP admin or a super admin.
	 * 
	 * @return boolean indicating if the logged in user (caller) is a WPPP admin.
	 */
	public boolean isUserWPPPAdmin() throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserWPPPAdmin: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		// check additionaly if we have super admin right, because this right should include all other rights
		try {
			Long userPk = getUserPk();
			Boolean access = isUserSuperAdmin();

			if (!access) {
				access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, "WPPP_ADM");
			}

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege through the list with the given code.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) is not a member of the list with the given code.
	 */
	public void checkUserRightThroughList(String listCode) throws AccessDeniedException {
		checkUserRightThroughList(getUserPk(), listCode);
	}

	/**
	 * Check if a user with given primary key has the privilege through the list with the given code.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user with given primary key is not a member of the list with the given code.
	 */
	public void checkUserRightThroughList(Long userPk, String listCode) throws AccessDeniedException {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightThroughList: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
			}
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, listCode);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightThroughList: access refused for userPk=" + userPk.toString() + ", listCode="
					+ listCode);
			throw new AccessDeniedException("User with id=" + userPk.toString() + " has no right through list with code="
					+ listCode);
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege through the list with the given primary key.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right through the list with the given primary key.
	 */
	public void checkUserRightThroughList(Long listPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, listPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightThroughList: access refused for userPk=" + userPk.toString() + ", listPk="
					+ listPk);
			throw new AccessDeniedException("User with id=" + userPk.toString() + " has no right through list with pk="
					+ listPk);
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}

	}

	/**
	 * Check if a user (caller) has the privilege through the lists with the given codes (codesList).
	 * 
	 * @param codesList
	 *            List of codes of the lists.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right through the lists with the given codes.
	 */
	public void checkUserRightThroughLists(String[] codesList) throws AccessDeniedException {
		checkUserRightThroughLists(getUserPk(), codesList);
	}

	/**
	 * Check if a user with given primary key has the privilege through the lists with the given codes
	 * (codesList).
	 * 
	 * @param codesList
	 *            List of codes of the lists.
	 * @throws AccessDeniedException
	 *             Thrown when a user with given primary key has not the right through the lists with the
	 *             given codes.
	 */
	public void checkUserRightThroughLists(Long userPk, String[] codesList) throws AccessDeniedException {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("checkUserRightThroughLists: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
			}
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughLists(userPk, codesList);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightThroughLists: access refused for userPk=" + userPk.toString() + ", codesList="
					+ MISArrayUtils.toString(codesList));
			throw new AccessDeniedException("User with id=" + userPk.toString() + " has no right through lists "
					+ MISArrayUtils.toString(codesList));
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has at least one of the given roles (case insensitive).
	 * 
	 * @param roles
	 *            The accepted roles.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has none of the given roles.
	 */
	public void checkUserRightThroughRoles(String[] roles) throws AccessDeniedException {
		try {
			MISCheckUtils.assertArrayParam(roles, "roles");
			String[] userRoles = getRolesForUser();
			HashSet<String> set = new HashSet<>();
			for (String role : userRoles) {
				set.add(role.toUpperCase());
			}
			for (String role : roles) {
				if (set.contains(role.toUpperCase())) {
					return;
				}
			}

			Long userPk = getUserPk();
			LOG.warn("checkUserRightThroughRoles: access refused for userPk=" + userPk + ", requiredRoles=" + MISArrayUtils.toString(roles) + ", userRoles=" +  MISArrayUtils.toString(userRoles));
			throw new AccessDeniedException("User with id=" + userPk.toString() + "and roles=" +   MISArrayUtils.toString(userRoles)+ " has no right through roles "
					+  MISArrayUtils.toString(roles));
		} catch (FinderException e) {
			LOG.error("Could not check roles", e);
			throw new AccessDeniedException("Error during roles checking");
		}
	}

	/**
	 * Check if a user (caller) has the privilege through role.
	 * 
	 * @param role
	 * @throws AccessDeniedException
	 */
	public void checkUserRightThroughRole(String role) throws AccessDeniedException {
		MISCheckUtils.assertParam(role, "role");
		checkUserRightThroughRoles(new String[] { role });
	}

	/**
	 * Check if a user (caller) has the privilege to change RT data.
	 * 
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to change RT data.
	 */
	public void checkUserRightToChangeRTData() throws AccessDeniedException {
		String[] codesList = { "AL_ADM", "RT_ADM" };
		checkUserRightThroughLists(codesList);
	}

	/**
	 * Check if a user (caller) has the privilege to read the BMSG Form data for the proposal with the given
	 * input parameter proposalPk.
	 * 
	 * @param proposalPk
	 *            The proposalPk for which the BMSG Form data are needed.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to read the BMSG Form data for the proposal
	 *             with the given input parameter proposalPk.
	 */
	public void checkUserRightToReadBmfsgForm(Long proposalPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToReadBmsgForm(userPk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToReadBmfsgForm: access refused for userPk=" + userPk.toString() + ", proposalPk="
					+ proposalPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to read the BmfsgForm data for the proposal with id=" + proposalPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}

	}

	/**
	 * Check if a user (caller) has the privilege to create a new BMSG Form data for the proposal with the
	 * given input parameter proposalPk.
	 * 
	 * @param proposalPk
	 *            The proposalPk for which the BMSG Form data should be added.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to create a new BMSG Form data for the
	 *             proposal with the given input parameter proposalPk.
	 */
	public void checkUserRightToCreateBmfsgForm(Long proposalPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToCreateBmsgForm(userPk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToCreateBmfsgForm: access refused for userPk=" + userPk.toString()
					+ ", proposalPk=" + proposalPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to create the BmfsgForm data for the proposal with id=" + proposalPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to modify the BMSG Form data for the proposal with the given
	 * input parameter proposalPk.
	 * 
	 * @param proposalPk
	 *            The proposalPk for which the BMSG Form data should be modified.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to modify the BMSG Form data for the proposal
	 *             with the given input parameter proposalPk.
	 */
	public void checkUserRightToModifyBmfsgForm(Long proposalPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToChangeBmsgForm(userPk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToModifyBmfsgForm: access refused for userPk=" + userPk.toString()
					+ ", proposalPk=" + proposalPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to modify the BmfsgForm data for the proposal with id=" + proposalPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to remove the BMSG Form data for the proposal with the given
	 * input parameter proposalPk.
	 * 
	 * @param proposalPk
	 *            The proposalPk for which the BMSG Form data should be removed.
	 * @throws AccessDeniedException
	 *             Thrown when a user (caller) has not the right to remove the BMSG Form data for the proposal
	 *             with the given input parameter proposalPk.
	 */
	public void checkUserRightToRemoveBmfsgForm(Long proposalPk) throws AccessDeniedException {
		try {
			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightToRemoveBmsgForm(userPk, proposalPk);

			if (access) {
				return;
			}

			LOG.warn("checkUserRightToRemoveBmfsgForm: access refused for userPk=" + userPk.toString()
					+ ", proposalPk=" + proposalPk.toString());
			throw new AccessDeniedException("User with id=" + userPk.toString()
					+ " has no right to remove the BmfsgForm data for the proposal with id=" + proposalPk.toString());
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
	}

	/**
	 * Get roles accordingly to current user.
	 * 
	 * @return role list array.
	 */
	public String[] getRolesForUser() throws FinderException {
		try {

			if (LOG.isDebugEnabled()) {
				LOG.debug("getRolesForUser: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
			}

			Long userPk = getUserPk();
			ListServiceLocal listService = (ListServiceLocal) ServiceLocator.getInstance()
					.getService(ListServiceLocalHome.class);
			return listService.getRolesForMember(userPk);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	/*
	 * ====================================================================================================
	 * UTILITY METHODS
	 * ====================================================================================================
	 */

	/**
	 * Get the primary key of the user who is currently logging in (caller).
	 * 
	 * @return Get the primary key of the user who is currently logging in (caller).
	 */
	public Long getUserPk() {
		Long userPk = ScientistVO.ANONYMOUS_USER;
		try {
			userPk = Long.valueOf(context.getCallerPrincipal().getName());
		} catch (NumberFormatException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("getUserPk: context.getCallerPrincipal="
						+ context.getCallerPrincipal().getName()
						+ " can NOT be parsed as primary key!");
			}
		}

		return userPk;
	}

	/**
	 * Check if a user (caller) has the privilege of super admin.
	 * 
	 * @return boolean indicating if the caller is a super admin.
	 */
	public boolean isUserSuperAdmin() throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserSuperAdmin: context.getCallerPrincipal=" + context.getCallerPrincipal().getName());
		}
		try {

			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, "AL_ABS");

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) is a member of a given list.
	 * 
	 * @return boolean indicating if the caller is a member of the list.
	 */
	public boolean isUserMember(String listName) throws FinderException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isUserTester: context.getCallerPrincipal=" + context.getCallerPrincipal().getName()
					+ " for list " + listName);
		}
		try {

			Long userPk = getUserPk();
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, listName);

			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if the user with given pk is a super admin.
	 * 
	 * @param userPk
	 *            the pk of the user to look up.
	 * @return boolean indicating if the user with given pk is a super admin.
	 */
	public boolean checkUserIsSuperAdmin(Long userPk) throws FinderException {
		try {
			Boolean access = AuthorizationDAO.getInstance().hasUserRightThroughList(userPk, "AL_ABS");
			return access.booleanValue();
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	public void checkUserRightToGradeProposal() throws AccessDeniedException {
		checkUserRightThroughRoles(new String[] { "AL_ADM", "reviewCommittee" });
	}

	public void checkUserRightToPrelimCommentProposal() throws AccessDeniedException {
		checkUserRightThroughRole("blScientist");
	}

	public void checkUserRightsToAssignGrader() throws AccessDeniedException {
		checkUserRightThroughRoles(new String[] { "AL_ADM", "rcChairman" });
	}

	public void checkUserRightsToSeeRCdecision(Long proposalSubmissionPk) throws AccessDeniedException, FinderException {
		try {
			try {
				// Check if user belong to group
				checkUserRightsToSeeRCdecision();
			} catch (AccessDeniedException e) {
				// Check if it is a paricipant 
				Boolean hasRights = AuthorizationDAO.getInstance().isUserParticipant(getUserPk(), proposalSubmissionPk, null);
				if (!hasRights) {
					throw e;
				}
			}
		}catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
		
	}
	public void checkUserRightsToSeeRCdecision() throws AccessDeniedException {
		checkUserRightThroughRoles(new String[] { "AL_ADM", "reviewCommittee", "blScientist" });
	}

	public void checkUserRightsToTakeRCdecision(Long rcPk) throws AccessDeniedException, FinderException {
		if (!hasUserRightsToTakeRCdecision(rcPk)) {
			throw new AccessDeniedException("User with id=" + getUserPk()+ " has no right to enter decisions for the review committee with id=" + rcPk);
		}
	}

	public Boolean hasUserRightsToTakeRCdecision(Long rcPk) throws FinderException {
		try {
			return AuthorizationDAO.getInstance().hasUserRightToTakeRCDecision(getUserPk(), rcPk);
		} catch (SQLException e) {
			LOG.error("Could not look up the needed data", e);
			throw new FinderException("Could not look up the needed data");
		}
	}

	/**
	 * Check if a user (caller) has the privilege to obtain user list statistics.
	 * 
	 * @throws AccessDeniedException
	 */
	public void checkUserRightsForUserListStat() throws AccessDeniedException {
		checkUserRightThroughRoles(new String[] { "AL_ADM", "blResponsible", "groupHead" });
	}

	public void checkUserRightsToFindGradings() throws AccessDeniedException {
		checkUserRightThroughRoles(new String[] { "AL_ADM", "reviewCommittee", "blScientist" });
	}

	public void checkUserRightsToSelectBeamlineForProposal() throws AccessDeniedException {
		if (!isRoleUser()) {
			checkUserRightThroughRole("user");
		}
	}

	public boolean hasUserRightToConnectAs(Long newUser) throws AccessDeniedException {

		boolean adminAccess = false;
		try {
			if (isUserSuperAdmin()) {
				adminAccess = true;
			} else if (isUserAdmin()) {
				adminAccess = !checkUserIsSuperAdmin(newUser);
			}
		} catch (FinderException e) {
			LOG.error("Could not look up the needed data", e);
			throw new AccessDeniedException("Could not look up the needed data");
		}
		return adminAccess;
	}
	
	public void checkUserRightToStoreAfsriData() throws AccessDeniedException {
		if (!isRoleUser()) {
			checkUserRightToChangeAdminData();
		}		
	}
	
	private boolean isRoleUser() {
		boolean isUser = false;
		if (context.isCallerInRole("USER") || context.isCallerInRole("user")) {
			isUser = true;
		}
		return isUser;
	}
}
