/*
 * Manages scientist records as a container-managed session bean: it creates, updates, obsoletes,
 * removes and merges them through ScientistEntityLocalHome, runs many finder queries, and mails
 * account passwords. Write operations first ask the authorization service whether the caller may
 * modify the scientist. On any failure they mark the transaction rollback-only through the
 * SessionContext kept by setSessionContext, then rethrow, usually as the exception type the method
 * declares. When an update changes the employer, the old record is obsoleted and a new one is
 * created. moveLinks then re-points list memberships, proposals, sessions, trainings and, for
 * TEST_PRP members, review-process data to the new pk. Finders turn entity locals into
 * ScientistVOs through getScientistVOs and can attach laboratory and country VOs through
 * setLinkedVOs.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.db.ResultsCounter;
import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocalHome;
import fr.bridavo.smis.ejb.entities.InhouseExpEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ListEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ProposalParticipantEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ScientistEntityLocal;
import fr.bridavo.smis.ejb.entities.ScientistEntityLocalHome;
import fr.bridavo.smis.ejb3.service.bmfsgf.BmfsgfScientistService;
import fr.bridavo.smis.ejb3.service.reviewProcess.GradingService;
import fr.bridavo.smis.ejb3.service.reviewProcess.PropSubmissionPrelimCommentService;
import fr.bridavo.smis.ejb3.service.reviewProcess.ProposalGraderService;
import fr.bridavo.smis.ejb3.service.reviewProcess.SelectedBeamlineService;
import fr.bridavo.smis.ejb3.service.trainings.TrainingScientistService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.trainings.TrainingScientistVO;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
* Bean implementation for Enterprise Bean: ScientistService
* 
 */
public class ScientistServiceBean implements SessionBean {
	/**
	 * One logger for the whole class; several methods check isDebugEnabled first so that
	 * beanToString runs only when debug output is on.
	 */
	private static final Logger LOG = Logger.getLogger(ScientistServiceBean.class);
	
	/**
	* The session context
	*/
	private SessionContext context = null;

	/**
	 * The container calls this before any business method. Every setRollbackOnly call and every
	 * caller-principal lookup in this bean uses the stored context.
	 */
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	/**
	 * There is nothing to release; the context field is the only instance state.
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * There is nothing to initialise here. All services and homes are looked up on demand in each
	 * method.
	 */
	public void ejbCreate() throws CreateException {
	}

	/**
	 * Create a scientist in the system.
	 * No links to the new scientist are moved! Use changeScientistLinks
	 * for this purpose.
	 * 
	 * @param user.
	 * @param generatePwd
	 * @param formerPk If not null the bean marks this user as formerly
	 * scientist with the given user id.
	 * @param ignoreChecks
	 * @return
	 * @throws AccessDeniedException
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	public ScientistVO createScientist(ScientistVO user, boolean generatePwd,
			Long formerPk, boolean ignoreChecks)
			throws CreateException, AccessDeniedException, VOValidateException {
		// The employer pk is required because the laboratory is loaded from it below and its
		// values are copied onto the VO before the entity is created.
		MISCheckUtils.assertParam(user, "vo");
		MISCheckUtils.assertParam(user.getEmployerPk(), "vo.employerPk");
		if(generatePwd) {
			// Replaces any password the caller supplied with an 8-character random one,
			// upper-cased. The plain value stays on the input VO so it can be copied back at the
			// end.
			user.setPassword(MISStringUtils.generateRandomPwd(8).toUpperCase());
		}
		try {
			// The laboratory service is looked up fresh for each call. A lookup failure lands in
			// the NamingException handler and becomes a CreateException.
			LaboratoryServiceLocal labService = (LaboratoryServiceLocal)
				ServiceLocator.getInstance().getService(
						LaboratoryServiceLocalHome.class);
			// Loads the employer laboratory by the VO's employerPk. The record must exist; a
			// finder failure aborts the creation with a rollback.
			LaboratoryVO lab = labService.findLaboratoryByPk(
					user.getEmployerPk(), false, false);
			user.initEmployerValuesFromLaboratory(lab);
			if(LOG.isDebugEnabled()) {
				LOG.debug("createScientist: initilalized employer values on scientistVO=" + 
						MISBeanUtils.beanToString(user));
			}
			// formerPk is passed straight to the entity create so that a replacement record can
			// point back at the scientist it supersedes. updateScientist uses this after an
			// employer change. ignoreChecks is passed through unchanged.
			ScientistEntityLocal userEntity = getHome().create(user,
					formerPk, ignoreChecks);
			// Reads the stored data back including the password, so the caller gets the values
			// exactly as persisted.
			ScientistVO returnUser = (ScientistVO)userEntity.getDataWithPwd();
			// If the entity returns no password, the one from the input VO is restored. That can
			// be a freshly generated one, so the caller still gets a usable password.
			if(MISStringUtils.isEmpty(returnUser.getPassword())) {
				returnUser.setPassword(user.getPassword());
			}
			return returnUser;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		} catch(VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;	
		}
	}

	/**
	 * Updates the given scientist. If employerPk of scientistVO differs
	 * from employerPk of user in db, the original scientist is marked
	 * obsolete, a new user is added to the db and all links of the
	 * original scientist are moved to the new one.
	 * 
	 * @param user.
	 * @param includePwd
	 * @param ignoreChecks
	 * @return The updated scientist.
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	public ScientistVO updateScientist(ScientistVO user, boolean includePwd,
			boolean ignoreChecks)
			throws CreateException, AccessDeniedException, VOValidateException {
		// The pk selects the record to update and the employerPk is compared with the stored one.
		// The access check runs before any read, so a denied caller causes a rollback without
		// touching the entity.
		MISCheckUtils.assertParam(user, "vo");
		MISCheckUtils.assertParam(user.getPk(), "vo.pk");
		MISCheckUtils.assertParam(user.getEmployerPk(), "vo.employerPk");
		checkChangeRemoveAccess(user.getPk());
		try {
			// Loads the current stored state including the password. The old password may have to
			// be carried over to a replacement record.
			ScientistEntityLocal userEntity = getHome().findByPrimaryKey(user.getPk());
			ScientistVO oldUser = (ScientistVO) userEntity.getDataWithPwd();
			// An employer change is treated as a new identity rather than an in-place edit.
			// Example: stored employer 10 and VO employer 12 mean the stored row is obsoleted, a
			// new row is created with formerPk set to the old pk, and all links move to the new
			// pk.
			if(!oldUser.getEmployerPk().equals(user.getEmployerPk())) {
				oldUser.setObsolete(Boolean.TRUE);
				// The old record is saved as obsolete before the replacement exists. Both writes
				// share one transaction, so a later failure rolls back this flag too.
				userEntity.setData(oldUser, ignoreChecks);
				// Clearing the pk makes createScientist insert a fresh row instead of colliding
				// with the existing primary key.
				user.setPk(null);
				// Without includePwd the replacement keeps the old password, so the scientist's
				// login password does not change because of the employer switch.
				if(!includePwd) {
					user.setPassword(oldUser.getPassword());
				}
				// generatePwd is false because the password is either the caller's or the
				// carried-over one.
				ScientistVO newUser = createScientist(user, false,
						oldUser.getPk(), ignoreChecks);
				// Links can only move after creation, because the new pk is needed.
				// changeScientistLinks checks access on the old pk again.
				changeScientistLinks(oldUser.getPk(), newUser.getPk());
				return newUser;
			} else {
				// With the same employer, the row is updated in place. includePwd decides whether
				// the password is written and returned, or neither.
				if(includePwd) {
					userEntity.setDataWithPwd(user, ignoreChecks);
					return (ScientistVO) userEntity.getDataWithPwd();
				} else {
					userEntity.setData(user, ignoreChecks);
					return (ScientistVO) userEntity.getData();
				}
			}
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch(VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;	
		}
	}

	/**
	* Removes the scientist with the given primary key.
	* 
	* @param pk
	* @throws RemoveException
	*/
	public void removeScientist(Long pk)
			throws RemoveException, AccessDeniedException {
		// The pk is checked and access verified before the entity is looked up, so a denial never
		// reaches remove().
		MISCheckUtils.assertParam(pk, "pk");
		checkChangeRemoveAccess(pk);
		try {
			// A missing scientist surfaces as RemoveException after a rollback, not as
			// FinderException.
			ScientistEntityLocal scientistEntity = getHome().findByPrimaryKey(pk);
			scientistEntity.remove();
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch(RemoveException e) {
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	* Obsoletes the scientist with the given primary key.
	* 
	* @param pk
	* @throws RemoveException
	*/
	public void obsoleteScientist(Long pk)
			throws RemoveException, AccessDeniedException, VOValidateException {
		// This is only a thin wrapper; the access check and the write happen in
		// changeScientistObsolete.
		changeScientistObsolete(pk, Boolean.TRUE);
	}
	
	/**
	* Obsoletes the scientists with the given primary keys.
	* 
	* @param pks
	* @throws RemoveException
	*/
	public void obsoleteScientists(Long[] pks)
			throws RemoveException, AccessDeniedException, VOValidateException {
		// A null or empty array does nothing and raises no error.
		if(pks == null || pks.length == 0) {
			return;
		}
		// Each pk gets its own access check and write. The first failure stops the loop, and the
		// rollback marking in the helpers also undoes the earlier flags in the same transaction.
		for (int i = 0; i < pks.length; i++) {
			changeScientistObsolete(pks[i], Boolean.TRUE);
		}
	}
	
	/**
	 * Sets the obsolete flag to false for the scientist with given pk.
	 * If there are double scientists with same first and last name and
	 * with same password, a new password will be generated.
	 * @param pk
	 * @return True if a new password was generated, false else.
	 * @throws RemoveException
	 * @throws FinderException
	 * @throws AccessDeniedException
	 * @throws VOValidateException
	 */
	public boolean unobsoleteScientist(Long pk)
			throws RemoveException, FinderException, AccessDeniedException,
			VOValidateException, MailServiceException {
		// The flag is cleared first, so the duplicate search below already sees this scientist as
		// active.
		changeScientistObsolete(pk, Boolean.FALSE);
		// If there is another user with same pwd and name (other than the one 
		// just unobsoleted) we generate a new pwd for this user so that
		// they are distinct!
		try {
			// Any match with the same name and password as this pk causes a new password for this
			// pk. generateNewPassword also mails it to the scientist, so the two accounts no
			// longer share a login.
			Collection doubles = getHome().findDoublesForNameAndPwd(pk);
			if(doubles != null && doubles.size() > 0) { 
				if(LOG.isDebugEnabled()) {
					LOG.debug("unobsoleteScientist: generating new password for pk=" + pk);
				}
				generateNewPassword(pk);
				return true;
			}	
		} catch (NamingException e) {
			LOG.error("unobsoleteScientist: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (MailServiceException e) {
		    this.context.setRollbackOnly();
		    throw e;
		}
		// Reached when no duplicates were found; the existing password is kept.
		return false;
	}
	
	/**
	 * Shared by the obsolete and unobsolete paths. It reads with getData and writes with setData,
	 * so the stored password is never read or rewritten, and it always passes true as the
	 * ignoreChecks flag.
	 */
	private void changeScientistObsolete(Long pk, Boolean obsolete)
			throws RemoveException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(pk, "pk");
		MISCheckUtils.assertParam(obsolete, "obsolete");
		checkChangeRemoveAccess(pk);
		try {
			ScientistEntityLocal scientistEntity = getHome().findByPrimaryKey(pk);
			ScientistVO scientistVO = (ScientistVO) scientistEntity.getData();
			scientistVO.setObsolete(obsolete);
			scientistEntity.setData(scientistVO, true);
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
	}
	
	/**
	 * Only the old scientist's pk is access-checked; the target pk is not. Failures from
	 * moveLinks, whatever their type, end in a rollback.
	 */
	public void changeScientistLinks(Long oldScientistPk, Long newScientistPk)
			throws CreateException, AccessDeniedException  {
		MISCheckUtils.assertParam(oldScientistPk, "oldScientistPk");
		MISCheckUtils.assertParam(newScientistPk, "newScientistPk");
		checkChangeRemoveAccess(oldScientistPk);
		try {
			moveLinks(oldScientistPk, newScientistPk);
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch(CreateException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch (Exception e) {
			this.context.setRollbackOnly();
			throw new EJBException(e);
		}
	}
	
	/**
	 * The re-pointing order is: lists, proposal participants, proposal submissions, session and
	 * in-house local contacts, the bmfsgf data, trainings, and finally the review-process data.
	 * Each step is a separate call inside the caller's transaction.
	 */
	private void moveLinks(Long oldScientistPk, Long newScientistPk) 
			throws NamingException, CreateException, Exception {
		// This checks the TEST_PRP membership of the current caller, not of either scientist. The
		// result decides at the end whether review-process links are moved.
		boolean isTestPrp = ((AuthorizationServiceLocal) 
				ServiceLocator.getInstance().getService(
						AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP");
		// lists of scientists
		ListEntityLocalHome listEntityHome = (ListEntityLocalHome)
			ServiceLocator.getInstance().getHome(ListEntityLocalHome.class);
		// List memberships of the old pk are switched to the new pk in one home-level call.
		listEntityHome.changeMember(oldScientistPk, newScientistPk);
		//Proposal participants
		ProposalParticipantEntityLocalHome proposalParticipantHome = (ProposalParticipantEntityLocalHome)
			ServiceLocator.getInstance().getHome(ProposalParticipantEntityLocalHome.class);
		// Proposal participants are switched here, and in the following calls the submitter, the
		// session local contact and the in-house experiment local contact.
		proposalParticipantHome.changeUser(oldScientistPk, newScientistPk);
		// Proposal submissions
		ProposalSubmissionEntityLocalHome proposalSubmissionHome = (ProposalSubmissionEntityLocalHome)
			ServiceLocator.getInstance().getHome(ProposalSubmissionEntityLocalHome.class);
		proposalSubmissionHome.changeSubmitter(oldScientistPk, newScientistPk);
		// Exp sessions
		ExpSessionEntityLocalHome expSessionServiceHome = (ExpSessionEntityLocalHome)
			ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
		expSessionServiceHome.changeLocalContact(oldScientistPk, newScientistPk);
		// inhouse exps
		InhouseExpEntityLocalHome inhouseExpEntityHome = (InhouseExpEntityLocalHome)
			ServiceLocator.getInstance().getHome(InhouseExpEntityLocalHome.class);
		inhouseExpEntityHome.changeLocalContact(oldScientistPk, newScientistPk);
		// bmfsgf entities
		BmfsgfScientistService bmfsgfScientistService = (BmfsgfScientistService)
			Ejb3ServiceLocator.getInstance().getLocalService(
					BmfsgfScientistService.class);
		// The EJB3 services are obtained through Ejb3ServiceLocator, while the entity homes above
		// come from ServiceLocator.
		bmfsgfScientistService.changeScientistLinks(oldScientistPk, newScientistPk);
		// trainings
		TrainingScientistService trainingScientistService = (TrainingScientistService)
			Ejb3ServiceLocator.getInstance().getLocalService(
					TrainingScientistService.class);
		// Trainings are not moved in bulk. Each training record of the old scientist is compared
		// with the new scientist's record for the same training name.
		List<TrainingScientistVO> found = trainingScientistService.findByScientist(oldScientistPk);
		if(found != null) {
			for (Iterator iterator = found.iterator(); iterator.hasNext();) {
				TrainingScientistVO nextoldScTrainingVO = (TrainingScientistVO) iterator.next();
				TrainingScientistVO newScTrainingVO = trainingScientistService.findByScientistAndTraining(newScientistPk, nextoldScTrainingVO.getTrainingVO().getName());
				// The old record moves when the new scientist has none for that training, or when
				// the old one was performed later. Example: old performed in March and new in
				// January means the March record moves and the January one is marked as history.
				// If the old record is the earlier one, it stays with the old scientist.
				if(newScTrainingVO == null || nextoldScTrainingVO.getPerformedDate().after(newScTrainingVO.getPerformedDate())) {
					nextoldScTrainingVO.setUserId(newScientistPk);
					trainingScientistService.update(nextoldScTrainingVO);
					// The date test is repeated because in the no-record case there is nothing to
					// mark as history.
					if(newScTrainingVO != null && nextoldScTrainingVO.getPerformedDate().after(newScTrainingVO.getPerformedDate())) {
						// the target's older training becomes history
						newScTrainingVO.setHistory(true);
						trainingScientistService.update(newScTrainingVO);
					}
				}
			}
		}
		// The four review-process services (selected beamlines, gradings, graders, preliminary
		// comments) are only re-pointed when the caller was a TEST_PRP member. Otherwise those
		// links stay on the old pk.
		if(isTestPrp == true) {
			// user's preferences for selected beamlines
			SelectedBeamlineService selBlService = (SelectedBeamlineService)
				Ejb3ServiceLocator.getInstance().getLocalService(
						SelectedBeamlineService.class);
			selBlService.moveScientistLinks(oldScientistPk, newScientistPk);
			// proposal gradings
			GradingService gradService = (GradingService)
				Ejb3ServiceLocator.getInstance().getLocalService(
						GradingService.class);
			gradService.moveScientistLinks(oldScientistPk, newScientistPk);
			// proposal graders
			ProposalGraderService graderService = (ProposalGraderService)
				Ejb3ServiceLocator.getInstance().getLocalService(
						ProposalGraderService.class);
			graderService.moveScientistLinks(oldScientistPk, newScientistPk);
			// prelim comments
			PropSubmissionPrelimCommentService prelimCommentService = (PropSubmissionPrelimCommentService)
				Ejb3ServiceLocator.getInstance().getLocalService(
						PropSubmissionPrelimCommentService.class);
			prelimCommentService.moveScientistLinks(oldScientistPk, newScientistPk);	
		}
	}
	
	public void mergeScientists(Long[] sourceScientistPks,
			Long targetScientistPk)
			throws CreateException, FinderException {
		// Access is checked on the target and on every source before anything changes. A denial on
		// any pk aborts the merge before any link has moved.
		MISCheckUtils.assertArrayParam(sourceScientistPks, "sourceScientistPks");
		MISCheckUtils.assertParam(targetScientistPk, "targetScientistPk");
		checkChangeRemoveAccess(targetScientistPk);
		for(int i = 0; i < sourceScientistPks.length; i++) {
			checkChangeRemoveAccess(sourceScientistPks[i]);
		}
		try {
			// The target is read with its password because that password is copied onto each
			// source record.
			ScientistEntityLocal targetEntity = getHome().findByPrimaryKey(targetScientistPk);
			ScientistVO targetVO = (ScientistVO) targetEntity.getDataWithPwd();
			// move the links of each source user to the target, then obsolete
			// the source user and give it the target's password
			for(int i = 0; i < sourceScientistPks.length; i++) {
				// For each source in array order, links move first, then the source is obsoleted
				// and gets the target's password. All sources and the target then share one
				// password.
				moveLinks(sourceScientistPks[i], targetScientistPk);
				// The source is re-read after its links have moved; only its obsolete flag and
				// password are changed.
				ScientistEntityLocal srcEntity = getHome().findByPrimaryKey(sourceScientistPks[i]);
				ScientistVO srcVO = (ScientistVO) srcEntity.getDataWithPwd();
				srcVO.setObsolete(Boolean.TRUE);
				srcVO.setPassword(targetVO.getPassword());
				srcEntity.setDataWithPwd(srcVO, true);
			}
			// Finally unObsolete the target entity
			targetVO.setObsolete(Boolean.FALSE);
			targetEntity.setData(targetVO, true);
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch(CreateException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch(FinderException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch (Exception e) {
			this.context.setRollbackOnly();
			throw new EJBException(e);
		}
	}
	
	/**
	 * Generates a new password for the given user, sends the 
	 * new password to the user by e-mail, and returns.
	 * @param pk
	 */
	public void generateNewPassword(Long pk)
			throws FinderException, VOValidateException, MailServiceException {
		// This requires the caller's right to change admin data, which is a different check from
		// checkChangeRemoveAccess. No access check is made on the pk itself.
		try {
			AuthorizationServiceLocal autService = 
				(AuthorizationServiceLocal) ServiceLocator.getInstance().
				getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToChangeAdminData();
			ScientistEntityLocal user = getHome().findByPrimaryKey(pk);
			// The VO is read without a password, given a new 8-character upper-case one, and saved
			// with setDataWithPwd so that the password column is written.
			ScientistVO userVO = (ScientistVO) user.getData();
			userVO.setPassword(MISStringUtils.generateRandomPwd(8).toUpperCase());
			user.setDataWithPwd(userVO, true);
			// The mail must come after the write, because the sender reads the password back from
			// the entity.
			sendPasswordEMailToScientist(pk);
		} catch(NamingException e) {
			LOG.error("generateNewPassword: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch(CreateException e) {
			LOG.error("generateNewPassword: Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		} catch (MailServiceException e) {
		    this.context.setRollbackOnly();
		    throw e;
		}
	}
	
	/**
	 * Sends the password of every scientist with the given email
	 * by mail to the scientist.
	 * 
	 * @param email
	 */
	public void sendPasswordEMailToScientist(String email)
			throws FinderException, MailServiceException {
		try {
			// An email matching nobody is an error, not a silent no-op. Several matches are
			// allowed, and each of them receives its own password.
			Collection results = this.getHome().findByEMail(email);
			if(results == null || results.size() == 0) {
				LOG.error("sendPasswordEMailToScientist: could not find scientist for email=" + email);
				throw new FinderException("Could not find scientist by e-mail");
			} else if(results.size() > 1) {
				LOG.warn("sendPasswordEMailToScientist: found more than one scientist for email=" + email + " sending to all.");
			}
			Iterator iter = results.iterator();
			while(iter.hasNext()) {
				// Each match is mailed through the pk overload, which reloads the entity with its
				// password.
				ScientistVO scientist = ((ScientistEntityLocal)iter.next()).getData();
				sendPasswordEMailToScientist(scientist.getPk());
			}
		} catch(NamingException e) {
			LOG.error("sendPasswordEMailToScientist: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		
	}
	
	/**
	 * Sends the password of the scientist with the given pk
	 * by mail to the scientist.
	 * 
	 * @param scientistPk
	 */
	public void sendPasswordEMailToScientist(Long scientistPk)
			throws FinderException, MailServiceException {
		try {			
			// Loads the scientist with the password, since the password is substituted into the
			// mail text.
			ScientistEntityLocal scientist = getHome().findByPrimaryKey(scientistPk);
			ScientistVO scientistVO = scientist.getDataWithPwd();
			
			// Sender and subject fall back to built-in defaults when their properties are unset.
			// The text template has no default.
			String from = MISApplicationProperties.getInstance().getTrimmedProperty(
			"scientist.pwd.notification.email.from", "noreply@mailer.example");
			String subject = MISApplicationProperties.getInstance().getTrimmedProperty(
			"scientist.pwd.notification.email.subject", "Your SMIS account data");
			String textTemplate = MISApplicationProperties.getInstance().getTrimmedProperty(
			"scientist.pwd.notification.email.text");
			
			// The reply-to starts as the sender address. It is replaced by the caller's email when
			// the principal name parses as a scientist pk that can be found. Any failure there is
			// only logged, so anonymous requests still get mailed.
			String replyTo = from;
			try {
				Long userPk = Long.valueOf(context.getCallerPrincipal().getName());
				ScientistEntityLocal requester = getHome().findByPrimaryKey(userPk);
				ScientistVO requesterVO = (ScientistVO) requester.getData();
				replyTo = requesterVO.getEmail();
			} catch(Exception e) {
				LOG.warn("sendPasswordEMailToScientist: could not get scientist e-mail for reply-to address (perhaps user not logged in), using from address", e);
			}
			
			// The parameter and placeholder arrays are parallel: the value at each index replaces
			// the placeholder at the same index, for example the password value replaces
			// "password". Reordering one array without the other swaps the substituted values.
			String[] msgParams = {scientistVO.getName(), scientistVO.getFirstName(), scientistVO.getPassword()};
			String[] paramsToReplace = {"name", "firstname", "password"};
			String text = MISStringUtils.format(textTemplate, (String[]) msgParams, (String[]) paramsToReplace);
			// The mail goes to the scientist's email address only.
			MISMailUtils.sendMail(from, null, new String[] {scientistVO.getEmail()}, replyTo, null, null, subject, text, false, false);		
		} catch(NamingException e) {
			LOG.error("sendPasswordEMailToScientist: Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (MessagingException e) {
			LOG.error("sendPasswordEMailToScientist: could not sent password mail to scientistPk=" + scientistPk, e);
			throw new MailServiceException("Could not sent account info mail", e);
		}
	}

	/**
	 * This is the common finder shape: query the home, convert each entity to a VO, then
	 * optionally attach laboratory and country VOs. A lookup failure becomes FinderException.
	 */
	public ScientistVO[] findScientistByName(String name,
			boolean withLaboratory, boolean withCountry) 
			throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findByName(name);
			ScientistVO[] results = getScientistVOs(scientists);
			setLinkedVOs(results, withLaboratory, withCountry);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * This finder and the staff one below differ from findScientistByName only in which home
	 * finder they call.
	 */
	public ScientistVO[] findMPByName(String name, boolean withLaboratory,
			boolean withCountry) throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findMPByName(name);
			ScientistVO[] results = getScientistVOs(scientists);
			setLinkedVOs(results, withLaboratory, withCountry);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	public ScientistVO[] findStaffByName(String name, boolean withLaboratory,
			boolean withCountry) throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findByStaffName(name);
			ScientistVO[] results = getScientistVOs(scientists);
			setLinkedVOs(results, withLaboratory, withCountry);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * withObsolete is passed through to the home. No linked VOs are attached, so the laboratory
	 * and country fields stay as getData returned them.
	 */
	public ScientistVO[] findScientistsByNameAndFirstName(String name,
			String firstname, boolean withObsolete)
			throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findByNameAndFirstname(name,
					firstname, withObsolete);
			ScientistVO[] results = getScientistVOs(scientists);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Matches on name, first name and birth date, and also attaches no linked VOs.
	 */
	public ScientistVO[] findScientistsByNameAndFirstNameAndBirth(
			String name, String firstname, Date birthDate)
			throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findByNameAndFirstnameAndBirth(name,
					firstname, birthDate);
			ScientistVO[] results = getScientistVOs(scientists);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Several scientists can share an email, so an array is returned; it is empty when there is no
	 * match.
	 */
	public ScientistVO[] findScientistsByEmail(String email, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findByEMail(email);
			ScientistVO[] results = getScientistVOs(scientists);
			setLinkedVOs(results, withLaboratory, withCountry);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * This overload always excludes obsolete scientists (it passes false) and, unlike the
	 * three-argument one, can attach linked VOs.
	 */
	public ScientistVO[] findScientistsByNameAndFirstName(String name,
			String firstname, boolean withLaboratory, boolean withCountry)
			throws FinderException, CreateException {
		try {
			Collection scientists = getHome().findByNameAndFirstname(name,
					firstname, false);
			ScientistVO[] results = getScientistVOs(scientists);
			setLinkedVOs(results, withLaboratory, withCountry);
			return results;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Returns the data without the password. A missing pk surfaces as the FinderException from
	 * findByPrimaryKey.
	 */
	public ScientistVO findScientistByPk(Long pk,
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			ScientistEntityLocal eLocal = getHome().findByPrimaryKey(pk);
			ScientistVO result = (ScientistVO) eLocal.getData();
			setLinkedVOs(result, withLaboratory, withCountry);
			return result;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Queries the laboratory again with true as the first flag. When a laboratory is returned, its
	 * pk replaces the employerPk.
	 */
	public ScientistVO findScientistByPkForSiteEntrance(Long pk) 
			throws FinderException, CreateException {
		try {
			ScientistEntityLocal eLocal = getHome().findByPrimaryKey(pk);
			ScientistVO result = (ScientistVO) eLocal.getData();
			
			LaboratoryServiceLocal labService = (LaboratoryServiceLocal)
				ServiceLocator.getInstance().getService(
						LaboratoryServiceLocalHome.class);
			LaboratoryVO absLabVO = labService.findLaboratoryByPk(result.getEmployerPk(), true, false);
			if(absLabVO == null) {
				// With no such laboratory, both the employer laboratory and the countries come
				// from the stored employerPk.
				setLinkedVOs(result, true, true);
			} else {
				result.setEmployerPk(absLabVO.getPk());
				// setLinkedVOs still loads a laboratory from the updated employerPk to derive the
				// country, and then the next line overwrites laboratoryVO with the one from the
				// query above.
				setLinkedVOs(result, false, true);
				result.setLaboratoryVO(absLabVO);
			}
			return result;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * This is the same as findScientistByPk except that the password is included.
	 */
	public ScientistVO findScientistWithPwdByPk(Long pk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			ScientistEntityLocal eLocal = getHome().findByPrimaryKey(pk);
			ScientistVO result = (ScientistVO) eLocal.getDataWithPwd();
			setLinkedVOs(result, withLaboratory, withCountry);
			return result;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ScientistVO[] findScientistsByPks(Long[] pks, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		// One lookup per pk and the output keeps the input order. The first pk that cannot be
		// found aborts the whole call.
		MISCheckUtils.assertArrayParam(pks, "pks");
		ScientistVO[] results = new ScientistVO[pks.length];
		for(int i = 0; i < pks.length; i++) {
			results[i] = findScientistByPk(pks[i], withLaboratory, withCountry);
		}
		return results;		
	}

	public ScientistVO[] findScientistsWithPwdsByPks(Long[] pks, 
			boolean withLaboratory, boolean withCountry) 
			throws FinderException {
		// This is the password-including twin of findScientistsByPks, with the same order and the
		// same abort rule.
		MISCheckUtils.assertArrayParam(pks, "pks");
		ScientistVO[] results = new ScientistVO[pks.length];
		for(int i = 0; i < pks.length; i++) {
			results[i] = findScientistWithPwdByPk(pks[i], withLaboratory, withCountry);
		}
		return results;		
	}
	
	/**
	 * Looks up list members by list code; the Long overload further down works on a list pk with
	 * optional pagination.
	 */
	public ScientistVO[] findScientistByList(String listCode, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findByList(listCode);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
    public Boolean isInList(String listCode, Long scientistPk) throws FinderException {
    try {
		// Loads the whole member list without linked VOs and scans it linearly, returning TRUE at
		// the first pk equal to scientistPk. A null or empty list gives FALSE.
		ScientistVO[] scVOs = findScientistByList(listCode, false, false);
		if(MISArrayUtils.isNullOrEmpty(scVOs)) return Boolean.FALSE;
		    for (int i = 0; i < scVOs.length; i++) {
		        if(scVOs[i]==null||scVOs[i].getPk()==null)return Boolean.FALSE;
		        if(scVOs[i].getPk().equals(scientistPk)) return Boolean.TRUE;
		    }
		    return Boolean.FALSE;
		    }catch(Exception e) {
				LOG.error("Could not look up one of the needed beans", e);
				throw new FinderException("Could not look up one of the needed beans");
    }
 }
	public ScientistVO[] findScientistByList(Long listPk, 
			boolean withLaboratory, boolean withCountry,
			Integer...pagination)
			throws FinderException {
		try {
			// The pagination varargs go to the home unchanged; an empty array reaches it when the
			// caller passes none.
			Collection results = getHome().findByList(listPk,pagination);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	public ResultsCounter countFindByList(Long listPk, Integer...pageSize)
			throws FinderException {
		try {
			// Counts list members for the given list pk; pageSize is passed on as given.
			return (ResultsCounter) getHome().countFindByList(listPk, pageSize);
			
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * This overload takes a beamline name; the next one takes a beamline pk, and both use the same
	 * conversion and linking.
	 */
	public ScientistVO[] findCompleteBeamlineStaff(String beamlineName, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findCompleteBeamlineStaff(beamlineName);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ScientistVO[] findCompleteBeamlineStaff(Long beamlinePk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findCompleteBeamlineStaff(beamlinePk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Beamline responsibles, and in the following methods the schedulers, shift-work responsibles
	 * and laboratory members, all follow the common finder shape.
	 */
	public ScientistVO[] findBeamlineResponsibles(Long beamlinePk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findBeamlineResponsibles(beamlinePk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ScientistVO[] findBeamlineSchedulers(Long beamlinePk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findBeamlineSchedulers(beamlinePk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ScientistVO[] findBeamlineResponsiblesForShiftwork(Long beamlinePk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findBeamlineResponsiblesForShiftwork(beamlinePk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
		
	public ScientistVO[] findByLaboratory(Long laboratoryPk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findByLaboratory(laboratoryPk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Finds the scientist with a given Site ID
	 * @param siteId
	 * @return ScientistsVO
	 * @throws FinderException
	 */
	public ScientistVO findBySiteId(Long siteId, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		// Several matches are an error. Example: matches with pks 5 and 9 give a FinderException
		// whose message ends with "scmat= 5 scmat= 9 ".
		try {
			Collection<ScientistVO> results = getHome().findScientistsBySiteId(siteId);
			if(results.size() > 1) {
				String scmats = "";
				for (Iterator iterator = results.iterator(); iterator.hasNext();) {
					ScientistVO object = ((ScientistEntityLocal) iterator.next()).getData();
					scmats = scmats +  "scmat= " + object.getPk().toString() + " ";
				}
				throw new FinderException("Could not find an unique scientist from this site ID: " + siteId + "found : " + scmats);
			} 
			// No match returns null rather than throwing, so callers must handle a null result.
			if(results.size() == 0 ) {
					return null;
			}
			// Exactly one match remains; it is converted, linked and returned as a single VO.
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists[0];
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	
	
	
	/**
	 * Returns the scientists acting as local contact for the given experiment session.
	 */
	public ScientistVO[] findScientistsAsLCByExpSession(Long expSessionPk, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			Collection results = getHome().findLocalContactsForSession(expSessionPk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ScientistVO[] findScientistsForProposalByNameAndFirstName(
			String proposCategory, String proposCounter,
			String name, String firstName, 
			boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			// Proposal category and counter narrow the search to scientists on that proposal
			// before name matching.
			Collection results = getHome().findScientistsForProposalByNameAndFirstName(
					proposCategory, proposCounter, name, firstName);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Returns the scientists matching the given name, first name, e-mail
	 * and numbers.
	 * @param name
	 * @param firstName
	 * @param email
	 * @param pk
	 * @param staffNo
	 * @param includeObsolete Set to true to include obsolete scientists.
	 * @param findOnlyDoubles
	 * @param withLaboratory
	 * @param withCountry
	 * 
	 * @return
	 * @throws FinderException
	 */
	public ScientistVO[] findByNameAndFirstnameAndEmailAndNumbers(String name,
            String firstName, String email, Long pk, Long staffNo,
            boolean includeObsolete, boolean findOnlyDoubles,
            boolean withLaboratory,
			boolean withCountry)
		throws FinderException {
		// All filters, including the obsolete and doubles switches, are passed through to a single
		// home query.
		try {
			Collection results = getHome().findByNameAndFirstnameAndEmailAndNumbers
					(name, firstName, email, pk, staffNo, 
							includeObsolete, findOnlyDoubles);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	
	/**
     * Returns the pks of the scientists matching the given name, first name,
     * e-mail and numbers.
     * @param name
     * @param firstName
     * @param email
     * @param pk
     * @param staffNo
     * @param includeObsolete
     *            Set to true to include obsolete scientists.
     * @param findOnlyDoubles
     * 
     * @return
     * @throws FinderException
     */
public Long[] getPksByNameAndFirstnameAndEmailAndNumbers(String name,
    String firstName, String email, Long pk, Long staffNo,
    boolean includeObsolete, boolean findOnlyDoubles)
        throws FinderException {
// Same filters as the VO finder, but only pks are returned, so no entities are converted and no
// linked VOs are loaded.
try {
    Collection results = getHome()
            .getPksByNameAndFirstnameAndEmailAndNumbers(name, firstName, email,
                    pk, staffNo, includeObsolete, findOnlyDoubles);
    // A null or empty result gives a zero-length array, never null.
    if (results == null || results.size() == 0) {
        return new Long[] {};
    } else {
        Long[] resultPks = (Long[]) results.toArray(new Long[results.size()]);
        return resultPks;
    }
} catch (NamingException e) {
    LOG.error("Could not look up one of the needed beans", e);
    throw new FinderException("Could not look up one of the needed beans");
}
}

	public Set getPksByListPrefixAndMember(Long memberPk, String listPrefix) 
			throws FinderException {
		try {
			// The home's Set is returned as it is, without conversion.
			return getHome().getPksByListPrefixAndMember(memberPk, listPrefix);
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ScientistVO[] findByLabo(Long LaboPk, 
			boolean withLaboratory, boolean withCountry, boolean include_obsolete)
			throws FinderException {
		try {
			// include_obsolete is passed straight to the home finder.
			Collection results = getHome().findByLabo(LaboPk, include_obsolete);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}


	public ScientistVO[] findByComparingBAGReportAndProposal(Long bagReportPk,
			Long propsbmPk, boolean withLaboratory, boolean withCountry)
			throws FinderException {
		try {
			// Returns the scientists produced by the home's comparison of the given BAG report and
			// proposal submission.
			Collection results = getHome().findByBAGReportAndProposalCompare(bagReportPk, propsbmPk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}


	public ScientistVO[] findByListPrefixAndMember(Long memberPk,
			String listPrefix, boolean withLaboratory, boolean withCountry)
		throws FinderException {
		try {
			// Returns scientists for list membership of memberPk under lists whose code has the
			// given prefix.
			Collection results = getHome().findByListPrefixAndMember(memberPk, listPrefix);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	public ScientistVO[] findGradersByRoundAndRC(Integer roundMonth,
			Integer roundYear, Long rcPk, boolean withLaboratory,
			boolean withCountry) throws FinderException {
		try {
			// The round is given by month and year together with the rcPk.
			Collection results = getHome().findGradersByRoundAndRC(
					roundMonth, roundYear, rcPk);
			ScientistVO[] scientists = getScientistVOs(results);
			setLinkedVOs(scientists, withLaboratory, withCountry);
			return scientists;
		} catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	
	
	public ScientistVO getUser(boolean withLaboratory, boolean withCountry) 
			throws FinderException {
		// The caller principal's name is taken to be a scientist pk. A non-numeric name makes
		// Long.valueOf throw NumberFormatException.
		Long userPk = Long.valueOf(this.context.getCallerPrincipal().getName());
		return findScientistByPk(userPk, withLaboratory, withCountry);
	}
	
	public ScientistVO getUserWithPwd(boolean withLaboratory, boolean withCountry) 
			throws FinderException {
		// This is the same caller lookup as getUser, but the password is included.
		Long userPk = Long.valueOf(this.context.getCallerPrincipal().getName());
		return findScientistWithPwdByPk(userPk, withLaboratory, withCountry);
	}
	
	public Long getUserPk() throws FinderException {
		// Only parses the principal name and does not check that a scientist with this pk exists.
		return Long.valueOf(this.context.getCallerPrincipal().getName());
	}

	private ScientistEntityLocalHome getHome() throws NamingException {
		// The home is fetched through ServiceLocator on every call; this class keeps no reference
		// to it.
		return (ScientistEntityLocalHome) ServiceLocator.getInstance().getHome(
				ScientistEntityLocalHome.class);
	}

	/**
	 * Checks if user is allowed to change or remove user with the
	 * specified primary key.
	 * 
	 * @param userPk
	 * @throws AccessDeniedException
	 */
	private void checkChangeRemoveAccess(Long userPk)
			throws AccessDeniedException {
		// All outcomes other than success mark the transaction rollback-only and end as
		// AccessDeniedException. A lookup or creation failure therefore looks like a denial to the
		// caller.
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator
					.getInstance().getService(
							AuthorizationServiceLocalHome.class);
			autService.checkUserRightToModifyScientist(userPk);
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException(
					"Could not create one of the needed beans");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException(
					"Could not look up one of the needed beans");
		}
	}

	/**
	 * A null collection gives an empty array. Otherwise the order follows the collection's
	 * iterator, and every element must be a ScientistEntityLocal or the cast fails.
	 */
	private ScientistVO[] getScientistVOs(Collection localEntities) {
		if (localEntities == null)
			return new ScientistVO[] {};
		else {
			ArrayList results = new ArrayList(localEntities.size());
			Iterator it = localEntities.iterator();
			while (it.hasNext()) {
				results.add(((ScientistEntityLocal) it.next()).getData());
			}
			ScientistVO[] tmpResults = new ScientistVO[results.size()];
			return (ScientistVO[]) results.toArray(tmpResults);
		}
	}
	
	private void setLinkedVOs(ScientistVO[] vos, boolean withLaboratory,
			boolean withCountry) throws FinderException {
		// A null or empty array is a no-op. Otherwise each element gets its own laboratory and
		// country service lookups.
		if(vos != null && vos.length > 0) {
			for(int i = 0; i < vos.length; i++) {
				setLinkedVOs(vos[i], withLaboratory, withCountry);
			}
		}
	}

	private void setLinkedVOs(ScientistVO vo, boolean withLaboratory,
			boolean withCountry) throws FinderException {
		try {
			// The laboratory is loaded when either flag is set, because a country request needs
			// the laboratory's address country. Example: withLaboratory false and withCountry true
			// still leaves a laboratory VO on the scientist. A null employerPk skips it.
			if((withLaboratory || withCountry) && vo.getEmployerPk() != null) {
				LaboratoryServiceLocal labService = (LaboratoryServiceLocal)
					ServiceLocator.getInstance().getService(
							LaboratoryServiceLocalHome.class);
				vo.setLaboratoryVO(labService.findLaboratoryByPk(
						vo.getEmployerPk(), false, withCountry));
			}
			if(withCountry) {
				CountryServiceLocal countryService = (CountryServiceLocal)
					ServiceLocator.getInstance().getService(
							CountryServiceLocalHome.class);
				// Each of the four country codes (laboratory address, nationality, personal
				// address, bank) is resolved only when it is non-empty. Empty codes leave the
				// matching VO field unset.
				if(vo.getLaboratoryVO() != null && !MISStringUtils.isEmpty(vo.getLaboratoryVO().getAddressCountry())) {
					CountryVO country = countryService.findCountryByPk(vo.getLaboratoryVO().getAddressCountry());
					vo.setCountryVO(country);
				}
				if(!MISStringUtils.isEmpty(vo.getNationalityCountry())) {
					CountryVO country = countryService.findCountryByPk(vo.getNationalityCountry());
					vo.setNationalityCountryVO(country);
				}
				if(!MISStringUtils.isEmpty(vo.getPersonalAddressCountry())) {
					CountryVO country = countryService.findCountryByPk(vo.getPersonalAddressCountry());
					vo.setPersonalAddressCountryVO(country);
				}
				if(!MISStringUtils.isEmpty(vo.getBankCountry())) {
					CountryVO countryVO = countryService.findCountryByPk(vo.getBankCountry());
					vo.setBankCountryVO(countryVO);
					if(LOG.isDebugEnabled()) {
						LOG.debug("setLinkedVOs: bank country VO attached=" +
								MISBeanUtils.beanToString(countryVO));
					}
				}
			}
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	public ScientistVO createOrModifyScientist(ScientistVO user, 
			boolean includePwd, boolean ignoreChecks) 
			throws CreateException, VOValidateException, AccessDeniedException {
		MISCheckUtils.assertParam(user, "user");
		// Records whether a password was generated here, so that only generated passwords are
		// mailed afterwards.
		boolean generatedPwd = false;
		try {
			try {
				if(LOG.isDebugEnabled()) {
					LOG.debug("createOrModifyScientist: checking update of scientist=" + 
							MISBeanUtils.beanToString(user));
				}
				// A non-null pk means update, including the employer-change path that can return a
				// VO with a new pk. A null pk means create.
				if(user.getPk() != null) {
					user = updateScientist(user, includePwd, ignoreChecks);
				} else {
					// A password is generated when passwords are not being taken from the caller
					// or the given one is null or blank. Example: includePwd true with password "
					// " still generates one.
					if(!includePwd ||
							user.getPassword() == null ||
							user.getPassword().trim().length() == 0) {
						generatedPwd = true;
					}
					user = createScientist(user, generatedPwd, null, ignoreChecks);
				}
			} catch(VOValidateException e) {
				// Adds the "user." prefix to the property names in the validation exception before
				// the outer handler logs it, marks rollback and rethrows it.
				e.prefixPropertyNames("user.");
				throw e;
			}
			// The result always gets both the laboratory and the country VOs, whatever the caller
			// wanted.
			setLinkedVOs(user, true, true);
			// The generated password is mailed within the same transaction.
			if(generatedPwd) {
				sendPasswordEMailToScientist(user.getPk());
			}
			return user;
		} catch(AccessDeniedException e) {
			this.context.setRollbackOnly();
			throw e;
		} catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch(CreateException e) {
			LOG.error("Could not create on of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		} catch(VOValidateException e) {
			LOG.error("Could not validate one of the value objects", e);
			this.context.setRollbackOnly();
			throw e;	
		} catch (MailServiceException e) {
			LOG.error("Could not mail password to user", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not send generated password to user");
		}
	}

}
