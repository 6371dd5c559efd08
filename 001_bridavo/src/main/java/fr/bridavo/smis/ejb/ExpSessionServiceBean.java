/*
 * Manages experiment sessions as a stateless session bean: it creates, updates, recolours and
 * removes sessions, and looks them up as value objects. Write paths check the caller's rights, can
 * check for date conflicts, apply the change through the entity home, then reload the data and
 * pass old and new snapshots to logAndInform, which writes an action log and may send a
 * notification mail. Every finder follows one path: a local-home finder returns entities,
 * getExpSessionVOs or getExpSessionComplexVOs turns them into VOs, and setLinkedVOs fills in
 * related objects chosen by boolean flags. On a checked failure, write methods mark the container
 * transaction rollback-only before rethrowing, and lookup failures are often wrapped into the
 * method's declared exception. The only instance state is the SessionContext, used for rollback
 * marking and the caller principal; the rest of the class builds recipient lists, rendered mail
 * texts and PDF files from the same VOs.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.dao.DAOUtils;
import fr.bridavo.smis.dao.ExpSessionComplexDAO;
import fr.bridavo.smis.ejb.entities.ExpSessionComplexEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionComplexEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocalHome;
import fr.bridavo.smis.ejb.utils.EJBAccessCallback;
import fr.bridavo.smis.ejb.utils.EJBAccessTemplate;
import fr.bridavo.smis.ejb3.service.PdfTransformerService;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextService;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextServiceBean;
import fr.bridavo.smis.ejb3.service.proposals.ProposalLetterService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalLetterVO;
import fr.bridavo.smis.utils.ShiftUtils;
import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpSessionCommentVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.smis.vos.utils.EmailRecipientVO;
import fr.bridavo.smis.vos.utils.MailUtils;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
 * Implementation for the <code>ExpSessionService</code>.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ExpSessionServiceBean implements SessionBean {
	private static final Logger LOG = Logger.getLogger(ExpSessionServiceBean.class);
	// Action names written into action logs and placed in templates under "action"; logAndInform
	// chooses exactly one per call, and prepareAutomaticNotificationBody and the mail condition
	// branch on these exact strings.
	public static final String ACTION_CHANGED = "changed";
	public static final String ACTION_CREATED = "created";
	public static final String ACTION_CANCELLED = "cancelled";
	public static final String ACTION_RECREATED = "re-created";
	public static final String ACTION_DELETED = "deleted";
	
	// Set by the container before any business method runs; the bean uses it to mark the
	// transaction rollback-only and to read the caller principal, whose name createActionLog
	// parses as a numeric user pk.
	private SessionContext context = null;
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		context = ctx;
	}
	
	// Empty lifecycle callbacks: the bean holds no resources beyond the context, so nothing needs
	// to be acquired or released on create, remove, activate or passivate.
	public void ejbRemove() throws EJBException, RemoteException { }
	public void ejbActivate() throws EJBException, RemoteException { }
	public void ejbPassivate() throws EJBException, RemoteException { }
	public void ejbCreate() throws CreateException { }
	
	
	/**
	 * @see ExpSessionService#createExpSession(ExpSessionVO, boolean)
	 */
	public ExpSessionVO createExpSession(ExpSessionVO expSessionVO, boolean checkForConflicts) throws CreateException, ConflictException, AccessDeniedException, VOValidateException {
		// The order of steps matters: authorization, optional conflict check, entity creation,
		// local-contact links, pk copy, shift update, reload, linked VOs, then logging. The local
		// contacts and the pk both need the entity to exist, and logAndInform needs the reloaded
		// VO with its experiment, so moving a step earlier breaks the steps after it.
		try {
			
			//Check for access
			MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			// The session has no pk yet, so the right is checked on the experiment it will belong
			// to; a denial goes to the AccessDeniedException handler below, which marks rollback
			// and rethrows unchanged.
			authorizationService.checkUserRightToChangeExperiment(expSessionVO.getExperimentPk());
			
			if(checkForConflicts){
				// Passing true also checks in-house experiments. Every conflict found is gathered
				// into one ConflictException message, so the caller sees all clashes at once
				// rather than only the first.
				checkNewExpSessionForConflicts(expSessionVO, true);
			}
			
			//Create new session
			ExpSessionEntityLocal expSession = getHome().create(expSessionVO);
			// A null local-contact array adds no links, and so does an empty one; each entry is
			// linked by its pk alone, so only getPk needs to be filled on these ScientistVOs.
			if(expSessionVO.getLocalContacts() != null) {
				ScientistVO[] addLCs = expSessionVO.getLocalContacts();
				for(int i=0; i<addLCs.length; i++) {
					expSession.addLocalContact(addLCs[i].getPk());
				}
			}
			
			//Set the pk into expSessionVO for shifts update and logging
			expSessionVO.setPk(expSession.getPk());
			
			// update allocated shifts only if expSessionVO.experimentVO.allocatedShifts changed
			updateAllocatedShifts(expSessionVO);
			
			//Reload the session vo to have latest date and set the linked objects info
			expSessionVO = expSession.getData();
			
			//Set linked items
			setLinkedVOs(expSessionVO, false, true, true, false, true, false, false);
			
			//Log action
			logAndInform(expSessionVO, null);
			
			// The value returned is the reloaded entity data, with experiment and proposal,
			// participants and local contacts attached, not the object the caller passed in; the
			// caller's object only received the new pk.
			return expSessionVO;
		}
		catch(AccessDeniedException e) {
			// Each handler marks the transaction rollback-only before leaving. Access, conflict
			// and validation errors are rethrown as they are, while naming and finder errors
			// become CreateException, so their cause is kept only in the log.
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(ConflictException e) {
			LOG.warn("Detected conflict for experiment", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(VOValidateException e) {
			LOG.error("Could not validate value object", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	
	/**
	 * @see ExpSessionService#createNewSessionWithNewExp(ExpSessionVO, boolean)
	 */
	public ExpSessionVO createNewSessionWithNewExp(ExpSessionVO expSessionVO, boolean checkForConflicts) throws CreateException, ConflictException, AccessDeniedException, VOValidateException {
		try {
			//Check for access
			MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
			// Requires a fully new pair: a null session pk, a null experiment pk, and an
			// experiment VO whose own pk is null. Example: a VO with experimentPk 42 is rejected
			// here with CreateException before any authorization lookup is made.
			if(expSessionVO.getPk() != null || expSessionVO.getExperimentPk() != null || expSessionVO.getExperimentVO() == null || expSessionVO.getExperimentVO().getPk() != null) {
				throw new CreateException("Cannot create new session with new experiment since one of the primary keys is not null or the experiment values are not set.");
			}
			
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			// The experiment does not exist yet, so the right checked is planning on the
			// experiment's beamline for its proposal, not changing an existing experiment.
			authorizationService.checkUserRightToPlanExperimentOnBeamline(expSessionVO.getExperimentVO().getBeamlinePk(), expSessionVO.getExperimentVO().getProposalPk());
			
			if(checkForConflicts){
				// Conflicts are checked before anything is created. With the experiment VO set,
				// the beamline for the shift times is taken from that VO's beamline pk.
				checkNewExpSessionForConflicts(expSessionVO, true);
			}
			
			ExperimentServiceLocal experimentService = (ExperimentServiceLocal)ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class);
			// The experiment is created first because the session needs its pk; if a later step
			// throws, the handlers below mark the transaction rollback-only.
			ExperimentVO experimentVO = experimentService.createExperiment(expSessionVO.getExperimentVO());
			
			expSessionVO.setExperimentPk(experimentVO.getPk());
			
			//Here the experimentVO has to be set since createExpSession will expect it
			expSessionVO.setExperimentVO(experimentVO);
			
			// Passes false because the conflict check has already run above, or was skipped on
			// purpose. createExpSession still checks the change right again, now on the new
			// experiment pk.
			return createExpSession(expSessionVO, false);
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(ConflictException e) {
			LOG.warn("Detected conflict for experiment", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(VOValidateException e) {
			LOG.error("Could not validate value object", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	
	/**
	 * @see ExpSessionService#updateExpSession(ExpSessionVO, boolean)
	 */
	public ExpSessionVO updateExpSession(ExpSessionVO expSessionVO, boolean checkForConflicts) throws CreateException, ConflictException, AccessDeniedException, VOValidateException {
		try {
			//Check for access
			MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			try {
				// The session-change right is tried first; if it is denied, the form-management
				// right for this session is tried. Only a denial from that second check reaches
				// the outer handler.
				authorizationService.checkUserRightToChangeExpSession(expSessionVO.getPk());
			}
			catch(AccessDeniedException ade) {
				// Otherwise the user must be allowed to manage the form of the session
				authorizationService.checkUserRightToManageAForm(expSessionVO);
			}
			//Check for conflicts
			if(checkForConflicts){
				// findConflictingSessions passes this session's own pk to the conflict finder, so
				// the stored version of the session being edited is handled apart from the
				// sessions it is compared with.
				checkNewExpSessionForConflicts(expSessionVO, true);
			}
			
			//Compare and change the LCs
			ExpSessionEntityLocal expSession = getHome().findByPrimaryKey(expSessionVO.getPk());
			// The old snapshot is taken before setData and gets its experiment, proposal and local
			// contacts attached. logAndInform and the template then compare it with the new
			// values, so it must be built before the entity is overwritten.
			ExpSessionVO oldVO = expSession.getData();
			setLinkedVOs(oldVO, false, false, true, false, true, false, false);
			
			// setData writes the plain fields. Local contacts form a relation, so they are changed
			// separately below through removeLocalContact and addLocalContact.
			expSession.setData(expSessionVO);
			LOG.info("updateExpSession with cancelTravelComment = "+expSessionVO.getCancelTravelComment());
			// A null array leaves the stored local contacts unchanged, while an empty array
			// removes all of them, because every current contact is then missing from the new set.
			if(expSessionVO.getLocalContacts() != null) {
				ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				ScientistVO[] currentLCs = scientistService.findScientistsAsLCByExpSession(expSessionVO.getPk(), false, false);
				// A diff by pk: each current contact not in the new map is removed, each one in it
				// is dropped from the map, and whatever is left in the map is added. Example:
				// current {1,2}, new {2,3} gives 1 removed, 2 kept, 3 added; duplicate new pks
				// collapse to one entry.
				HashMap<Long, ScientistVO> newLCsMap = new HashMap<Long, ScientistVO>();
				ScientistVO[] newLCs = expSessionVO.getLocalContacts();
				if(newLCs != null) {
					for(int i=0; i<newLCs.length; i++) {
						newLCsMap.put(newLCs[i].getPk(), newLCs[i]);
					}
				}
				if(currentLCs != null) {
					for(int i=0; i<currentLCs.length; i++) {
						if(newLCsMap.get(currentLCs[i].getPk()) == null) {
							expSession.removeLocalContact(currentLCs[i].getPk());
						}
						else {
							newLCsMap.remove(currentLCs[i].getPk());
						}
					}
				}
				// The array is sized to the number of entries left in the map, so toArray fills it
				// in place; an empty map produces an empty array and no additions.
				ScientistVO[] tmpArray = new ScientistVO[newLCsMap.values().size()];
				ScientistVO[] addLCs = (ScientistVO[])newLCsMap.values().toArray(tmpArray);
				if(addLCs != null) {
					for(int i=0; i<addLCs.length; i++) {
						expSession.addLocalContact(addLCs[i].getPk());
					}
				}
			}
			
			// update allocated shifts only if expSessionVO.experimentVO.allocatedShifts changed
			updateAllocatedShifts(expSessionVO);
			
			//Reload the session vo to have latest date and set the linked objects info
			expSessionVO = expSession.getData();
			
			//Set linked items
			setLinkedVOs(expSessionVO, false, true, true, false, true, false, false);
			
			//Log action
			logAndInform(expSessionVO, oldVO);
			
			return expSessionVO;
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(ConflictException e) {
			LOG.warn("Detected conflict for experiment", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(VOValidateException e) {
			LOG.error("Could not validate value object", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	// Copies only the allocated-shift count from the session's embedded experiment VO to the
	// stored experiment. It writes only when that count is set and differs from the stored one.
	// Example: embedded 12, stored 10 leads to an update to 12; embedded null or equal values lead
	// to no update at all.
	private void updateAllocatedShifts(ExpSessionVO expSessionVO) throws CreateException, FinderException, NamingException, VOValidateException{
		if (expSessionVO.getExperimentVO() != null && expSessionVO.getExperimentVO().getAllocatedShifts() != null) {
			ExperimentServiceLocal experimentService = (ExperimentServiceLocal)ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class);
			ExperimentVO experimentVO = experimentService.findExperimentByPk(expSessionVO.getExperimentPk(), false, false, false, false, false, false, false);
			// equals is called on the new, non-null value, so a stored value of null counts as a
			// change and is overwritten.
			if (!expSessionVO.getExperimentVO().getAllocatedShifts().equals(experimentVO.getAllocatedShifts())) {
				experimentVO.setAllocatedShifts(expSessionVO.getExperimentVO().getAllocatedShifts());
				experimentService.updateExperiment(experimentVO);
			}
		}
	}
	
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#updateSessionColor(java.lang.Long, java.lang.Long)
	 */
	public void updateSessionColor(Long expSessionPk, Long colorPk) throws CreateException, ConflictException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		try {
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			// Only a safety session-colour manager may change the colour; a denial reaches the
			// AccessDeniedException handler, which marks rollback and rethrows.
			authorizationService.checkUserIsSafetySessionColorManager();
			if(expSessionPk != null){         
				ExpSessionEntityLocal expSession = getHome().findByPrimaryKey(expSessionPk);
				// The three checks below set the notification flag whenever the stored opmode pk
				// and colorPk differ: not set to set, changed, or set to not set. Example: stored
				// 5 with colorPk 5 sets nothing, while stored 5 with colorPk null sets the flag.
				// The flag is never cleared here, so one already loaded as true stays true.
				ExpSessionVO vo = expSession.getData();   
				// If no color was set before and a color is set now, send notification
				if (colorPk != null && vo.getOpmodePk() == null ) {
					vo.setOpmodeNotification(true);
				}
				// If color was already set and new value is different, send notification
				if (colorPk != null && vo.getOpmodePk()!= null && vo.getOpmodePk().compareTo(colorPk)!=0) {
					vo.setOpmodeNotification(true);
				}

				// If color was already set and value is set to null, send notification
				if (colorPk == null && vo.getOpmodePk()!= null ) {
					vo.setOpmodeNotification(true);
				}
				// The pk and the date are written on every call, even when the colour is
				// unchanged, so the opmode date records the last time it was set, not the last
				// change.
				vo.setOpmodePk(colorPk);
				vo.setOpmodeDate(new Date());
				expSession.setData(vo);
				if(LOG.isInfoEnabled()) {
					// Records the caller principal's name next to the new colour in the log, since
					// the action-log table receives no entry for colour changes.
					LOG.info("Color has been set to "+colorPk+" for session PK "+expSessionPk+" by user "+context.getCallerPrincipal().getName());
				}
			}
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
	}
	

	
	/**
	 * @see ExpSessionService#checkNewExpSessionForConflicts(ExpSessionVO, boolean)
	 */
	public void checkNewExpSessionForConflicts(ExpSessionVO expSessionVO, boolean checkAlsoInhouseExperiments) throws ConflictException, FinderException {
		MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
		if(LOG.isDebugEnabled()) {
			LOG.debug("checkNewExpSessionForConflicts: expSessionVO="+MISBeanUtils.beanToString(expSessionVO));
		}
	    // The message collects up to three parts in this order: clashing sessions, clashing
	    // in-house experiments, and going past run limits. The exception is thrown only after the
	    // try block, so lookup failures take priority over reporting conflicts.
	    StringBuffer msg = new StringBuffer();
		
		try {
			BeamlineVO beamline = null;
			// The beamline is needed only for its shift start and end times. It comes from the
			// embedded experiment VO when there is one; otherwise the experiment is loaded and its
			// beamline VO is used.
			if(expSessionVO.getExperimentVO() != null) {
				BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
				beamline = beamlineService.findByPk(expSessionVO.getExperimentVO().getBeamlinePk(), false, false, false, false, false);
			}
			else {
				ExperimentServiceLocal expService = (ExperimentServiceLocal)ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class);
				ExperimentVO expVO = expService.findExperimentByPk(expSessionVO.getExperimentPk(), false, false, true, false, false, false, false);
				beamline = expVO.getBeamlineVO();
			}
			
			// findConflictingSessions asserts that the embedded experiment VO is present, and the
			// experiment and proposal are loaded for each conflict so their category code and
			// counter can be named in the message.
			ExpSessionVO[] conflicts = findConflictingSessions(
					expSessionVO,   // session to check
					false,          // samples
					false,          // participants
					true,           // experiment with proposal
					false,          // comments
					false,          // LC
					false,          // opmode
					false);         // reports
			if(conflicts != null && conflicts.length > 0) {
				msg.append("The experiment dates conflict with the following experiment(s): ");
				for(int i=0; i<conflicts.length; i++) {
					// Each clash is listed as code, hyphen, counter, separated by commas, with a
					// full stop after the last. Example: two clashes give "...: A-12, B-3."
					msg.append(conflicts[i].getExperimentVO().getProposalVO().getCategoryCode());
					msg.append("-");
					msg.append(conflicts[i].getExperimentVO().getProposalVO().getCategoryCounter());
					if(i+1 < conflicts.length) {
						msg.append(", ");
					}
					else {
						msg.append(".");
					}
				}
			}
			
			// Check for conflicts with inhouse experiments
			if(checkAlsoInhouseExperiments) {
                InhouseExpServiceLocal inhouseExpService = (InhouseExpServiceLocal)ServiceLocator.getInstance().getService(InhouseExpServiceLocalHome.class);
                // The first and last shift are derived from the start date, the start shift and
                // the total shift count; the first is turned into a time with the beamline's shift
                // start times, the last with its shift end times.
                ShiftUtils.Shift[] shifts = ShiftUtils.getStartAndEndShift(expSessionVO.getStartDate(), expSessionVO
						.getStartShift(), expSessionVO.getAllShifts());
                Date startDate = shifts[0].getDateAndTime(beamline.getShiftStartTimes());
                Date endDate = shifts[1].getDateAndTime(beamline.getShiftEndTimes());
				InhouseExpVO[] inhouseExpVOs = inhouseExpService.findConflictingExperiments(expSessionVO.getExperimentVO().getBeamlinePk(),
				        startDate, endDate, false, false, false, false, false);
				if(inhouseExpVOs != null && inhouseExpVOs.length > 0) {
					// The wording depends on whether session clashes were already listed, so the
					// combined message reads as one text: "also" is inserted only after an earlier
					// part.
					if (msg.length() > 0) {
						msg.append(" The experiment dates conflict also with the following inhouse experiment(s): ");
					} else {
						msg.append("The experiment dates conflict with the following inhouse experiment(s): ");
					}
					for(int i=0; i<inhouseExpVOs.length; i++) {
						msg.append(inhouseExpVOs[i].getCategoryCode());
						msg.append("-");
						msg.append(inhouseExpVOs[i].getCategoryCounter());
						if(i+1 < inhouseExpVOs.length) {
							msg.append(", ");
						}
						else {
							msg.append(".");
						}
					}
				}
			}
			
			// Check if the dates exceed runs' limits
			RunServiceLocal run = (RunServiceLocal)ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
			// The run-boundary check runs on every call, using only the start and end dates,
			// whatever the conflict flags or the beamline.
			if (!run.areDatesInSameRun(expSessionVO.getStartDate(), expSessionVO.getEndDate())) {
				if (msg.length() > 0) {
					msg.append(" Additionally the experiment exceeds the run date(s).");
				} else {
					msg.append("The experiment exceeds the run date(s).");
				}
			}

		}
		catch(NamingException e) {
			// Lookup failures are turned into FinderException, so callers such as createExpSession
			// end up in their FinderException handler and report a CreateException.
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
		if(msg.length() > 0) {
			throw new ConflictException(msg.toString());
		}
	}
	
	
	/**
	 * @see ExpSessionService#removeExpSession(java.lang.Long)
	 */
	public void removeExpSession(Long expSessionPk) throws RemoveException, AccessDeniedException {
		try {
			MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
			// getAndCheckModify checks the change right before it loads the entity, so a caller
			// without rights gets AccessDeniedException even for a pk that does not exist.
			ExpSessionEntityLocal expSession = getAndCheckModify(expSessionPk);
			// The snapshot and its experiment, participants and local contacts are loaded before
			// removal, because once remove() has run the entity data is gone, and logAndInform
			// needs the beamline and proposal from this snapshot.
			ExpSessionVO oldVO = expSession.getData();
			//Set linked items
			setLinkedVOs(oldVO, false, true, true, false, true, false, false);
			
			//Remove participants
			ExpSessionParticipantServiceLocal service = (ExpSessionParticipantServiceLocal)ServiceLocator.getInstance().getService(ExpSessionParticipantServiceLocalHome.class);
			// Participants and temporary participants are removed before the session entity
			// itself, so that no participant rows are left pointing at a session that no longer
			// exists.
			service.removeAllParticipantsForExpSession(expSessionPk);
						
			//Remove temp participants
			ExpSessionTempParticipantServiceLocal tmpService = (ExpSessionTempParticipantServiceLocal)ServiceLocator.getInstance().getService(ExpSessionTempParticipantServiceLocalHome.class);
			tmpService.removeAllTempParticipantsForExpSession(expSessionPk);
			
			//Remove session
			expSession.remove();
			
			//Log action and send mail
			logAndInform(null, oldVO);
		
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch(RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not create one of the needed beans");
		}
	}

	
	/**
	 * @see ExpSessionService#removeExpSessionsForExperiment(java.lang.Long)
	 */
	public void removeExpSessionsForExperiment(Long experimentPk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(experimentPk, "experimentPk");
		try {
			//Find the sessions for the experiment
			Collection locals = getHome().findByExperiment(experimentPk, false);
			if(locals != null && !locals.isEmpty()) {
				Iterator it = locals.iterator();
				while(it.hasNext()) {
					ExpSessionEntityLocal local = (ExpSessionEntityLocal)it.next();
					removeExpSession(local.getPk());
				}
			}
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			// Only FinderException is swallowed: it is logged as a warning, the transaction is not
			// marked, and the method returns normally. removeExpSession already turns its own
			// finder errors into RemoveException, so this handler sees only failures from the
			// finder call here.
			LOG.warn("Could not find one of the needed beans", e);
		}
		catch(RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionByPk(java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
 	public ExpSessionVO findSessionByPk(Long expSessionPk, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		
		ExpSessionVO result = null;
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionByPkWithLinkedVOs: expSessionPk="+expSessionPk.toString());
		}
		
		try {
			ExpSessionEntityLocalHome expSessionHome =(ExpSessionEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// findByPrimaryKey throws a FinderException for a pk that does not exist; this is
			// passed straight on to the caller, since only NamingException is caught.
			ExpSessionEntityLocal expSession = expSessionHome.findByPrimaryKey(expSessionPk);
			
			// Comments are copied in only when asked for, by getExpSessionVO. The other related
			// objects are attached afterwards by setLinkedVOs, which this overload always calls
			// with the obsolete-scientist filter off.
			result = getExpSessionVO(expSession, withComments);
			setLinkedVOs(result, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
		}
		catch(NamingException e) {
			LOG.error("findSessionByPkWithLinkedVOs: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}

		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionByPkWithLinkedVOs: found following expSessionVO="+MISBeanUtils.beanToString(result));
		}
		
		return result;
	}
	
 	// Same as above, with the participants optionally loaded only for scientists that are not obsolete

	public ExpSessionVO findSessionByPk(Long expSessionPk, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean loadParticipantsOnlyIfScientistsNotObsolete, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		
		ExpSessionVO result = null;
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionByPkWithLinkedVOs: expSessionPk="+expSessionPk.toString());
		}
		
		try {
			ExpSessionEntityLocalHome expSessionHome =(ExpSessionEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			ExpSessionEntityLocal expSession = expSessionHome.findByPrimaryKey(expSessionPk);
			
			result = getExpSessionVO(expSession, withComments);
			// The extra flag is passed on through setLinkedVOs into the experiment lookup and has
			// an effect only when the experiment and proposal are loaded.
			setLinkedVOs(result, withSamples, withParticipants, withExperimentAndProposal, loadParticipantsOnlyIfScientistsNotObsolete, withLCs, withOpmode, withReports);
		}
		catch(NamingException e) {
			LOG.error("findSessionByPkWithLinkedVOs: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}

		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionByPkWithLinkedVOs: found following expSessionVO="+MISBeanUtils.beanToString(result));
		}
		
		return result;
	}
	
	
	
	
	/**
	 * @see ExpSessionService#findSessionsByMP(ScientistVO, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsByMP(ScientistVO mainProposer, boolean showHiddenProposals, boolean withSamples, boolean withParticipants, boolean onlyInvited, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsByMP: mainProposer="+mainProposer);
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// Every list finder follows the same path: an entity-home finder, conversion to VOs
			// with optional comments, then setLinkedVOs. Each linked flag adds one service call
			// per session, so the cost grows with the number of results times the number of flags
			// set.
			Collection sessions = expSessionHome.findByMainProposer(mainProposer,onlyInvited, showHiddenProposals);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	
	/**
	 * @see ExpSessionService#findSessionsByUser(ScientistVO, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsByUser(ScientistVO user, boolean showHiddenProposals, boolean withSamples, boolean withParticipants, boolean onlyInvited, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsByUser: mainProposer="+user);
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByUser(user, onlyInvited, showHiddenProposals);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	/**
	 * @see ExpSessionService#findSessionsForBeamline(java.util.Date, java.util.Date, java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsForBeamline(Date startDate, Date endDate, Long beamlinePk, boolean withCancelled, boolean onlyInvited, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
	    // Wraps the one pk in a one-element array and delegates, so single-beamline and
	    // multi-beamline lookups share one finder and one set of filters.
	    Long[] beamlinePks = {beamlinePk};
	    return findSessionsForBeamlines(startDate, endDate, beamlinePks, withCancelled, onlyInvited, withSamples, withParticipants, withExperimentAndProposal, withComments, withLCs, withOpmode, withReports);
	}
	
	
	/**
	 * @see ExpSessionService#findSessionsForBeamlines(java.util.Date, java.util.Date, java.lang.Long[], boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[]  findSessionsForBeamlines(Date startDate, Date endDate, Long[] beamlinePks, boolean withCancelled, boolean onlyInvited, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
	    if(LOG.isDebugEnabled()) {
	        LOG.debug("findSessionsForBeamlines: startDate="+MISDateUtils.dateAndTimeToString(startDate)+", endDate="+MISDateUtils.dateAndTimeToString(endDate)
	              +", beamlinePks="+MISStringUtils.arrayToString(beamlinePks));
	    }
	    try {
	        ExpSessionEntityLocalHome expSessionHome =(ExpSessionEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
	        // The cancelled and invited filters are handled by the entity finder; this method only
	        // converts the results and attaches related objects.
	        Collection sessions = expSessionHome.findByDatesAndBeamlines(startDate, endDate, beamlinePks, withCancelled, onlyInvited);
	        ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
	        setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
	        return results;
	    }
	    catch(NamingException e) {
	        LOG.error("Could not look up one of the needed beans", e);
	        throw new FinderException("Could not look up one of the needed beans");
	    }
	}
	
	
	/**
	 * @see ExpSessionService#findSessionWithProposalsBySampleSheet(java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionWithProposalsBySampleSheet(Long sampleSheetPk, boolean notFinished, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments,  boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionWithProposalsBySampleSheet: sampleSheetPk="+sampleSheetPk.toString());
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// The sample-sheet finder returns the sessions using that sheet, and notFinished
			// limits them as decided by the finder.
			Collection sessions = expSessionHome.findBySample(sampleSheetPk, notFinished);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("findSessionWithProposalsBySampleSheet: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	/**
	 * @see ExpSessionService#findSessionsForExperiment(java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsForExperiment(Long experimentPk, boolean onlyInvited, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForExperiment: experimentPk="+experimentPk.toString());
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByExperiment(experimentPk, onlyInvited);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	/**
	 * @see ExpSessionService#findSessionsForProposal(java.lang.Long, java.lang.Integer, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsForProposal(Long categoryPk, Integer categoryCounter, boolean onlyInvited, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForProposal: categoryPk="+categoryPk.toString()+" categoryCounter="+categoryCounter);
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByProposal(categoryPk, categoryCounter, onlyInvited);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	/**
	 * @see ExpSessionService#findSessionsForProposalPk(java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsForProposalPk(Long proposalPk, boolean onlyInvited, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("findSessionsForProposalPk: proposalPk="+proposalPk.toString());
        }
        try {
            ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
            Collection sessions = expSessionHome.findByProposalPk(proposalPk, onlyInvited);
            ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
            setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
            return results;
        }
        catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
	
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionsForRun(java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsForRun(Long runPk, boolean onlyInvited, boolean onlySubmitted, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRun: runPk="+runPk.toString());
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByRun(runPk, onlyInvited, onlySubmitted);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findLightSessionsForRun(java.lang.Long, boolean)
	 */
	public ExpSessionVO[] findLightSessionsForRun(Long runPk, boolean onlySubmitted) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRun: runPk="+runPk.toString());
		}
		try {
			ExpSessionComplexEntityLocalHome expSessionHome = (ExpSessionComplexEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionComplexEntityLocalHome.class);
			// Uses the complex-entity home with onlyInvited fixed to true. getExpSessionComplexVOs
			// copies only the entity data, so no comments and no related objects are attached.
			Collection sessions = expSessionHome.findByRun(runPk, true, onlySubmitted);
			ExpSessionVO[] results = getExpSessionComplexVOs(sessions);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findLightSessionsForRun2(java.lang.Long, boolean)
	 */
	public ExpSessionVO[] findLightSessionsForRun2(final Long runPk, final boolean onlySubmitted) throws Exception {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRunDirect: runPk="+runPk.toString());
		}
		// EJBAccessTemplate runs the callback with this bean's logger and context, and the
		// callback reads straight through the DAO instead of an entity home.
		EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
		return (ExpSessionVO[]) accessTemplate.execute(new EJBAccessCallback() {
				public Object doInEJBAccess(Object parent) throws Exception {
					ExpSessionComplexDAO sesDAO = ExpSessionComplexDAO.getInstance();
					List<ExpSessionVO> list = sesDAO.findByRunDirect(runPk, true, onlySubmitted);
					// A null list from the DAO is turned into an empty array, so callers never
					// receive null from this method.
					if (list == null) {
						return new ExpSessionVO[0];
					}
					// Copies the list into an array of the same size in list order, which gives
					// the same result as toArray.
					ExpSessionVO[] expSessionVOs = new ExpSessionVO[list.size()]; 
					int i = 0;
					for (ExpSessionVO expSessionVO: list) {
						expSessionVOs[i] = expSessionVO;
						i++;
					}
					return expSessionVOs;
				}
		});
	}

	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findLightSessionsForRunAndCancel(java.lang.Long)
	 */
	public ExpSessionVO[] findLightSessionsForRunAndCancel(Long runPk) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRun: runPk="+runPk.toString());
		}
		try {
			ExpSessionComplexEntityLocalHome expSessionHome = (ExpSessionComplexEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionComplexEntityLocalHome.class);
			// Like the light run lookup, this uses the complex-entity home and returns bare
			// session data without any related objects.
			Collection sessions = expSessionHome.findByRunAndCancel(runPk);
			ExpSessionVO[] results = getExpSessionComplexVOs(sessions);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionsForRunAndProposal(java.lang.Long, java.lang.String, java.lang.Integer)
	 */
	public ExpSessionVO[] findSessionsForRunAndProposal(Long runPk, String proposalCode, Integer proposalCounter) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRunAndProposal: runPk="+runPk.toString()+" proposal="+proposalCode+proposalCounter);
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// The last argument is fixed to true. setLightExperimentVOs then attaches a lightly
			// loaded experiment with its proposal in place of the full setLinkedVOs chain.
			Collection sessions = expSessionHome.findByRunAndProposal(runPk, proposalCode, proposalCounter, true);
			ExpSessionVO[] results = getExpSessionVOs(sessions, false);
			setLightExperimentVOs(results);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionsForDates(java.util.Date, java.util.Date)
	 */
	public ExpSessionVO[] findSessionsForDates(Date startDate, Date endDate) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForDates: "+startDate+ " to  "+endDate);
		}
		try {
			ExpSessionComplexEntityLocalHome expSessionHome = (ExpSessionComplexEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionComplexEntityLocalHome.class);
			// Only the dates vary here; the third argument is fixed to true, and no related
			// objects are attached.
			Collection sessions = expSessionHome.findByDates(startDate, endDate, true);
			ExpSessionVO[] results = getExpSessionComplexVOs(sessions);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionsForEndDatesAndCateg(java.util.Date, java.util.Date, java.lang.String)
	 */
	public ExpSessionVO[] findSessionsForEndDatesAndCateg(Date startDate, Date endDate, String categ) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForDatesAndCateg: "+startDate+ " to  "+endDate);
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// Returns bare session VOs, without comments or related objects, for the given dates
			// and category.
			Collection sessions = expSessionHome.findByDatesAndCateg(startDate, endDate, categ, true);
			ExpSessionVO[] results = getExpSessionVOs(sessions, false);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionsForRunAndTravelCode(java.lang.Long, java.lang.String)
	 */
	public ExpSessionVO[] findSessionsForRunAndTravelCode(Long runPk, String travelCode) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRunAndTravelCode: runPk="+runPk.toString()+" travelCode="+travelCode);
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByRunAndTravelCode(runPk, travelCode, true);
			ExpSessionVO[] results = getExpSessionVOs(sessions, false);
			setLightExperimentVOs(results);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findJointSessionsForRun(java.lang.Long)
	 */
	public ExpSessionVO[] findJointSessionsForRun(Long runPk) throws FinderException {
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRunAndTravelCode: runPk="+runPk.toString());
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// Joint sessions of the run get the same light experiment and proposal as the other
			// run lookups.
			Collection sessions = expSessionHome.findByRunAndJoint(runPk);
			ExpSessionVO[] results = getExpSessionVOs(sessions, false);
			setLightExperimentVOs(results);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * @see ExpSessionService#findConflictingSessions(ExpSessionVO, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[]  findConflictingSessions(ExpSessionVO expSessionVO, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
		MISCheckUtils.assertParam(expSessionVO.getExperimentVO(), "expSessionVO.experimentVO");
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			// The session's own pk is passed, null for a new session, together with the beamline,
			// start date, start shift, shift count and lost shifts; the finder works out the
			// overlap from these values.
			Collection sessions = expSessionHome.findConflicts(
					expSessionVO.getPk(), 
					expSessionVO.getExperimentVO().getBeamlinePk(), 
					expSessionVO.getStartDate(), 
					expSessionVO.getStartShift(), 
					expSessionVO.getShifts(), 
                    expSessionVO.getLostShifts());
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
    /**
     * @see ExpSessionService#findConflictingSessions(java.lang.Long, java.util.Date, java.util.Date, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
     */
    public ExpSessionVO[]  findConflictingSessions(Long beamlinePk, Date startDate, Date endDate, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
        try {
            MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
            MISCheckUtils.assertParam(startDate, "startDate");
            MISCheckUtils.assertParam(endDate, "endDate");
        
            // Builds a probe VO holding only what the VO-based overload reads: a beamline pk
            // inside a new experiment VO, a start day and shift, and a shift count; pk and lost
            // shifts stay null.
            ExpSessionVO vo = new ExpSessionVO();
            ExperimentVO expVO = new ExperimentVO();
            expVO.setBeamlinePk(beamlinePk);
            vo.setExperimentVO(expVO);
            
            BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
            BeamlineVO beamline = beamlineService.findByPk(beamlinePk, false, false, false, false, false);
            // Turns the two dates into shifts with the beamline's shift start times, with true for
            // the start and false for the end. The shift count between them becomes the probe's
            // shift count.
            ShiftUtils.Shift startShift = ShiftUtils.getShiftFromDate(startDate, true, beamline.getShiftStartTimes());
            vo.setStartDate(startShift.getDay());
            vo.setStartShift(startShift.getShift());
            ShiftUtils.Shift endShift = ShiftUtils.getShiftFromDate(endDate, false, beamline.getShiftStartTimes());
            vo.setShifts(ShiftUtils.calcTotalShiftNumber(startShift, endShift));
            
            // Delegates to the VO-based overload, which asserts the embedded experiment VO that
            // was set above.
            return findConflictingSessions(vo, withSamples, withParticipants, withExperimentAndProposal, withComments, withLCs, withOpmode, withReports);
        }
        catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
        catch(CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }
	
	
	// Finds finished sessions for notification, with the day count, categories, shift-work flag
	// and beamline type passed unchanged to the entity finder, and then attaches the related
	// objects chosen by the flags.
	public ExpSessionVO[] findFinishedForNotification(int days, String[] categories, boolean checkShiftwork, String beamlineType, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		try {
			ExpSessionEntityLocalHome expSessionHome =(ExpSessionEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findFinishedForNotification(days, categories, checkShiftwork, beamlineType);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
			
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
		
	/**
	 * @see ExpSessionService#findSessionsForReport(java.lang.Long, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsForReport(Long reportPk, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForReport: reportPk="+reportPk.toString());
		}
		try {
			// Uses getHome, which looks up the same local home as the inline lookups in the other
			// finders.
			Collection sessions = getHome().findByReport(reportPk);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	
	
	/**
	 * @see ExpSessionService#findByParticipantAndDates(java.lang.Long, java.util.Date, java.util.Date, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findByParticipantAndDates(Long scientistPk, Date startDate, Date endDate, boolean onlyInvited, boolean showHiddenProposals, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByParticipantAndDates(scientistPk, startDate, endDate, onlyInvited, showHiddenProposals);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	
	/**
	 * @see ExpSessionService#findSessionsByComplexParams(java.lang.Long[], java.lang.Long[], boolean, java.lang.Long[], java.lang.String[], java.lang.Integer[], java.lang.Integer[], java.util.Date, java.util.Date, java.lang.String[], java.lang.Boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public ExpSessionVO[] findSessionsByComplexParams(Long[] mainProposerPks, Long[] proposerPks, boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Date startDate, Date endDate, String[] labCountryCodes, Boolean reportReceived, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		try {
			Collection sessions = getHome().findByComplexParams(mainProposerPks, proposerPks, showHiddenProposals, beamlinePks, categories, counterStarts, counterEnds, startDate, endDate, labCountryCodes, reportReceived);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#findSessionsForRunAndProposalColor(java.lang.Long, java.lang.Long[], boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	
	public ExpSessionVO[] findSessionsForRunAndProposalColor(Long runPk, Long[] colorPks, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean withComments, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(LOG.isDebugEnabled()) {
			LOG.debug("findSessionsForRun: runPk="+runPk.toString());
		}
		try {
			ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
			Collection sessions = expSessionHome.findByRunAndProposalColor(runPk, colorPks);
			ExpSessionVO[] results = getExpSessionVOs(sessions, withComments);
			setLinkedVOs(results, withSamples, withParticipants, withExperimentAndProposal, false, withLCs, withOpmode, withReports);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#isInValidRun(java.lang.Long)
	 */
	public boolean isInValidRun(Long expSessionPk) throws FinderException {
        try {
            // Loads the session with its experiment so the beamline pk is known. A missing session
            // throws FinderException rather than returning false.
            ExpSessionVO expSessionVO = findSessionByPk(expSessionPk, false, false, true, false, false, false, false);
            RunServiceLocal runService = (RunServiceLocal)ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
            RunVO[] runs = runService.findValidRunsForDatesAndBeamline(expSessionVO.getStartDate(), expSessionVO.getEndDate(), expSessionVO.getExperimentVO().getBeamlinePk(), false);
            // A null or empty run list means false; any valid run on the beamline that covers the
            // session's dates means true.
            if(runs == null || runs.length == 0) {
                return false;
            }
            return true;
        }
        catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
        catch(CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
	}
	
	
	/**
	 * @see ExpSessionService#addComment(ExpSessionCommentVO)
	 */
	public void addComment(ExpSessionCommentVO commentVO) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(commentVO, "commentVO");
		MISCheckUtils.assertParam(commentVO.getExpSessionPk(), "commentVO.getExpSessionPk()");
		try {
			// Adding, modifying and removing a comment all use getAndCheckModify, so each needs
			// the session-change right; access failures and lookup failures both mark
			// rollback-only.
			ExpSessionEntityLocal expSession = getAndCheckModify(commentVO.getExpSessionPk());
			expSession.addComment(commentVO);
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		}
		catch(VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * @see fr.bridavo.smis.ejb.ExpSessionService#removeSampleSheetsOfExpSession(fr.bridavo.smis.vos.ExpSessionVO, boolean)
	 */
	public void removeSampleSheetsOfExpSession(ExpSessionVO expSessionVO, boolean submited) throws RemoveException {
        try {
            // Runs with no access check, and needs the VO's pk to be set. The submitted flag is
            // passed unchanged to the entity, which removes the matching sample sheets.
            ExpSessionEntityLocal expSessionEntityLocal = getHome().findByPrimaryKey(expSessionVO.getPk());
            expSessionEntityLocal.removeAllSampleSheets(submited);
        } 
        catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly(); 
            throw new RemoveException("Could not find one of the needed beans");
        }
        catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        }
	}
	

	/**
	 * @see ExpSessionService#modifyComment(ExpSessionCommentVO)
	 */
	public void modifyComment(ExpSessionCommentVO commentVO) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(commentVO, "commentVO");
		MISCheckUtils.assertParam(commentVO.getExpSessionPk(), "commentVO.getExpSessionPk()");
		try {
			ExpSessionEntityLocal expSession = getAndCheckModify(commentVO.getExpSessionPk());
			expSession.modifyComment(commentVO);
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		}
	}
	
	/**
	 * @see ExpSessionService#removeComment(ExpSessionCommentVO)
	 */
	public void removeComment(ExpSessionCommentVO commentVO) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(commentVO, "commentVO");
		MISCheckUtils.assertParam(commentVO.getExpSessionPk(), "commentVO.getExpSessionPk()");
		// Unlike add and modify, removal also needs the comment's own pk, because the entity
		// removes a comment by pk.
		MISCheckUtils.assertParam(commentVO.getPk(), "commentVO.getPk()");
		try {
			ExpSessionEntityLocal expSession = getAndCheckModify(commentVO.getExpSessionPk());
			expSession.removeComment(commentVO.getPk());
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not create one of the needed beans");
		}
	}
	
	
	/**
	 * @see ExpSessionService#isSubmitedAFormOutOfDate(ExpSessionVO)
	 */
	public boolean isSubmitedAFormOutOfDate(ExpSessionVO expSessionVO) throws FinderException, RemoveException {
		boolean result = false;
		
		try {
			if(LOG.isDebugEnabled()) {
				LOG.debug("isSubmitedAFormOutOfDate: expSessionVO="+MISBeanUtils.beanToString(expSessionVO));
			}
			
			// The entity answers the question itself. Naming and finder failures are both rethrown
			// as RemoveException, and the transaction is marked rollback-only even though nothing
			// is written.
			ExpSessionEntityLocal expSession = getHome().findByPrimaryKey(expSessionVO.getPk());
			result = expSession.isSubmitedAFormOutOfDate();
			
			if(LOG.isDebugEnabled()) {
				LOG.debug("isSubmitedAFormOutOfDate: result="+result);
			}
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		
		return result;
	}
	
	
	public void sendInvitationLetterForASession(Long flexTextpk, Long expSessionPk, Long toPk, boolean isModeTest, String[] cc, String[] bcc, String emailSubject, String emailBody, String commentForInternalNotification, String from, boolean withReturnReceipt, String replyTo, boolean sendInternalNotification) throws CreateException, VOValidateException, Exception {
		MailServiceLocal mailService;
		try {
			mailService = (MailServiceLocal) ServiceLocator.getInstance().getService(MailServiceLocalHome.class);

			ExpSessionEntityLocal expSession = getHome().findByPrimaryKey(expSessionPk);
			ExpSessionVO sessionVO = expSession.getData();
			// Test mode drops every copy and blind-copy address and, below, skips stamping the
			// invitation date, so a test send leaves the session unchanged.
			if(isModeTest){
				cc = null;
				bcc = null;
			}		
			
			// get connected scientist
			ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			ScientistVO user = scientistService.getUser(false, false);		
	
			// Sends to the single recipient toPk, with the current user's pk as sender; the mail
			// service gets the flex text pk and the session pk to build the letter.
			mailService.sendLetterToUsersForASession(expSessionPk, flexTextpk, from, null, emailSubject, emailBody, cc, bcc, replyTo, isModeTest, new Long[]{toPk}, null, commentForInternalNotification, withReturnReceipt, user.getPk(), false, null,sendInternalNotification);
			if(!isModeTest){
				// The invitation date is taken from the database clock through the named data
				// source, not from the application server's clock, and is written back with
				// setData only after the send call returns.
				sessionVO.setInvitationSentDate(DAOUtils.getDBSysdate("jdbc/SMIS-DS"));
				expSession.setData(sessionVO);
			}
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not create one of the needed beans");
		}
	}

	/**
	 * Logs the action done on a session and sends an automatic notification mail, as long as
	 * the session lies in a valid run. If sending the mail fails, the failure is reported by mail.
	 */
	private void logAndInform(ExpSessionVO newVO, ExpSessionVO oldVO) throws FinderException, NamingException, CreateException, AccessDeniedException {
	    ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
	    ScientistVO user = scientistService.getUser(false, false);
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("logAndInform: start method  for user "+user.getFullName());
    	}
    	// The VO used for addresses, role checks and the log pk is the new one, except for a
    	// deletion, where only the old one exists.
    	ExpSessionVO infoVO;
	    if (newVO != null) {
	    	infoVO = newVO;
	    }
	    else {
	    	infoVO = oldVO;
	    }
	    
	    // Log for valid runs
	    RunServiceLocal runService = (RunServiceLocal)ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
	    boolean has2beLogged = false;
	    // Logging and mail happen only when the old or new dates lie in a valid run on that VO's
	    // beamline. The old VO is tested first, and the new one only if the old did not qualify.
	    // Example: a session moved from outside any run into a run gives old false, new true, so
	    // it is logged.
	    if(oldVO != null) {
	    	RunVO[] runs = runService.findValidRunsForDatesAndBeamline(oldVO.getStartDate(), oldVO.getEndDate(), oldVO.getExperimentVO().getBeamlinePk(), false);
	    	has2beLogged = runs != null && runs.length > 0;
	    	if(LOG.isDebugEnabled()) {
	    		LOG.debug("logAndInform: oldVO needs logging="+has2beLogged);
	    	}
	    }
	    if(newVO != null && !has2beLogged) {
	    	RunVO[] runs = runService.findValidRunsForDatesAndBeamline(newVO.getStartDate(), newVO.getEndDate(), newVO.getExperimentVO().getBeamlinePk(), false);
	    	has2beLogged = runs != null && runs.length > 0;
	    	if(LOG.isDebugEnabled()) {
	    		LOG.debug("logAndInform: newVO needs logging="+has2beLogged);
	    	}
	    }
	    // Returning here skips both the action log and the mail, so changes to sessions outside
	    // valid runs leave no action record.
	    if(!has2beLogged) {
	    	return; // in case no valid run for session, we won't inform someone
	    }
	    // End of test, now log
	    AuthorizationServiceLocal authService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
	    boolean isScheduler = authService.isUserSchedulerOnBeamline(infoVO.getExperimentVO().getBeamlinePk());

	    // The sender address depends on the role: an admin sends from the session's office
	    // address, and any other user from their own address.
	    String from = "";
	    boolean isAdmin = authService.isUserAdmin();
	    if (isAdmin){
	    	from = getOfficeMailAddressForExpSession(infoVO);
        	if(LOG.isDebugEnabled()) {
        		LOG.debug("logAndInform: user is admin");
        	}
        }
        else {
        	if(LOG.isDebugEnabled()) {
        		LOG.debug("logAndInform: user is scheduler");
        	}
            from = user.getEmail();
        }
		
	    String action = null;
	    String details = "";
        boolean sessionHasChanged = false;
	    // One action is chosen per call: created (no old VO), re-created (cancelled goes from true
	    // to false), deleted (no new VO), cancelled (false to true), otherwise changed. A null
	    // cancel flag falls through to changed. Example: old cancelled true, new false gives
	    // re-created, with no field comparison.
	    if(newVO != null && oldVO == null) {
	    	action = ACTION_CREATED; 
	        createActionLog(newVO.getPk(), action, null);
	    }
	    else if(newVO != null && oldVO != null && newVO.getCancelled() != null && !newVO.getCancelled() && oldVO.getCancelled() != null && oldVO.getCancelled()) {
	    	action = ACTION_RECREATED;
	        createActionLog(newVO.getPk(), action, null);
	    }
	    else if(newVO == null && oldVO != null) {
	    	action = ACTION_DELETED;
	        createActionLog(oldVO.getPk(), action, null);
	    }
	    else if(newVO != null && oldVO != null && newVO.getCancelled() != null && newVO.getCancelled() && oldVO.getCancelled() != null && !oldVO.getCancelled()) {
	    	action = ACTION_CANCELLED;
	    	// For a cancellation, the cancel comment becomes the log details and is the only free
	    	// text saved with the action.
	    	details = newVO.getCancelComment();
	    	createActionLog(newVO.getPk(), action, details);
	    }
	    else if(newVO != null && oldVO != null) {
	    	action = ACTION_CHANGED;
            StringBuffer changed = new StringBuffer();
            // Only start date, start shift, shift count, lost shifts and the full local contact
            // list are compared. The equals calls are made on the new VO's values, so those values,
            // apart from lost shifts, must be non-null for an update to reach this point.
            if(!newVO.getStartDate().equals(oldVO.getStartDate())) {
                sessionHasChanged = true;
                MISStringUtils.appendElement(changed, "start date changed");
            }        
            if(!newVO.getStartShift().equals(oldVO.getStartShift())) {
                sessionHasChanged = true;
                MISStringUtils.appendElement(changed, "start shift changed");
            }
            if(!newVO.getShifts().equals(oldVO.getShifts())) {
                sessionHasChanged = true;
                MISStringUtils.appendElement(changed, "number of shifts changed");
            }
            if(newVO.getLostShifts() == null ? oldVO.getLostShifts() != null : !newVO.getLostShifts().equals(oldVO.getLostShifts())) {
                sessionHasChanged = true;
                MISStringUtils.appendElement(changed, "number of lost shifts changed");
            }
            
            if (!newVO.getAllLocalContacts().equals(oldVO.getAllLocalContacts())) {
                sessionHasChanged = true;
                MISStringUtils.appendElement(changed, "local contact(s) changed");
            }
            // If none of the compared fields differ, the method returns before any action log or
            // mail, so an update that changes other fields leaves no record.
            if (changed.length() == 0) {
            	if(LOG.isDebugEnabled()) {
            		LOG.debug("logAndInform: experiment session has been updated but nothing changed that is worth notifying, so no mails are send");
            	}
            	return;
            } else {
            	details = changed.toString();
            }
            createActionLog(newVO.getPk(), action, details);
        } else {
            // Reached only when both VOs are null; the CreateException goes back through the
            // callers' CreateException handlers, which mark rollback.
            LOG.error("logAndInform: unknown action for newVO="+MISBeanUtils.beanToString(newVO)+" and oldVO="+MISBeanUtils.beanToString(oldVO));
            throw new CreateException("Unknown action on experiment session");
        }
	    
	    try {
	    	MailServiceLocal mailService = (MailServiceLocal)ServiceLocator.getInstance().getService(MailServiceLocalHome.class);
	    	// Mail goes out for a deletion, for any action ending in "created", which matches both
	    	// "created" and "re-created", or when the caller schedules this beamline. A
	    	// non-scheduler's change or cancellation is logged but sends no mail.
	    	if(action.equals(ACTION_DELETED) || action.endsWith(ACTION_CREATED) || isScheduler) {
	    		if(LOG.isInfoEnabled()) {
	    			LOG.info("logAndInform: experiment session has been "+action+"  , prepare to send automatic notification mail from = "+from+"  for expSession "+infoVO.getPk()+" by "+user.getFullName()+" is Scheduler = "+MISBooleanUtils.toYesNo(isScheduler)+ "is Admin = "+MISBooleanUtils.toYesNo(isAdmin));
	    		}
		        
		 
		        // Element 0 is the rendered subject and element 1 the rendered body, both from the
		        // flex-text template chosen by the action.
		        String[] automaticEmailInfos = prepareAutomaticNotificationBody(from, isScheduler, user, action, oldVO, newVO);
		        
		        List<String> emails = getEmailsForAutomaticNotification(infoVO, isScheduler);
		        
		        // Recipients are the deduplicated office and scheduler addresses; the sender is
		        // the address chosen above.
		        mailService.sendMail(emails.toArray(new String[0]), from, automaticEmailInfos[0], automaticEmailInfos[1], null, null, null, null, null, false, false, false);
	    	}
		    
        }
        catch (Exception e) {
        	// Any exception while preparing or sending, including template errors, is caught here,
        	// so the action log written above stays in the transaction. The failure is then mailed
        	// from the no-reply address to the sender and to a configured address; if that fails
        	// too, it is only logged.
        	LOG.error("logAndInform: could not send automatic notification mail  from = "+from+"  for expSession "+infoVO.getPk(), e);
        	// Report the failure by mail
        	String[] to = new String[2];
        	to[0] = from;
        	to[1] = MISApplicationProperties.getInstance().getProperty("email.troubleTicket");
            
        	String notificationBody = MISApplicationProperties.getInstance().getProperty("error.send.notification.body") + infoVO.getPk();
    		String notificationSubject = MISApplicationProperties.getInstance().getProperty("error.send.notification");
			try {
				MISMailUtils.sendHtmlMail(MISApplicationProperties.getInstance().getProperty("email.noreply"), null, to, null, notificationSubject, notificationBody, false);
			} catch (MessagingException ex) {
				LOG.error("logAndInform: experiment session has been updated , but error when sending notification for error notifier ", ex);
				
			}
        }

	    
	    
	}
	
	
	private String[]  prepareAutomaticNotificationBody(String fromEmail, boolean isScheduler, ScientistVO user, String action, ExpSessionVO oldExpSessionVO, ExpSessionVO newExpSessionVO) throws Exception {

		// The FlexText service is an EJB3 local service, looked up through its own locator instead
		// of ServiceLocator.
		FlexTextService flexTextService = (FlexTextService)Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
		FlexTextVO flextextVO = null;
		String[] subjectAndBody = new String[2];
			
		// A change uses the update template and every other action uses the general template, both
		// from the same flex-field context.
		if (action.equals(ACTION_CHANGED)) {
			flextextVO = flexTextService.findByCodeAndContext("AUTOMATICUPDATEEMAIL", "sessionNotificationsFlexFields");
		} else {
			flextextVO = flexTextService.findByCodeAndContext("AUTOMATICEMAIL", "sessionNotificationsFlexFields");
			
		}
		
		// The map starts from FlexTextContext's date map; today's calendar, the action and the
		// acting user are added before the role-specific entries.
		Map map = FlexTextContext.getMapForDates();
		Calendar calendar = Calendar.getInstance();
		map.put("toDay", calendar);
		map.put("action", action);
		map.put("user", user);
		
		VelocityFiller velocityFiller = new VelocityFiller();
		velocityFiller.setFields(map);

		OfficeVO officeVO = null;
		
		// A scheduler is shown as their own office, built from their name, first phone, fax and
		// email. For an admin the session's office is used; when both VOs exist, the old VO's
		// office wins because it is assigned last. A null lost-shift count is set to 0 on the VOs
		// passed in, so the templates always see a number.
		if (isScheduler) {
			map.put("role", "scheduler");
			officeVO = new OfficeVO(user.getFullName(), user.getTel(0),user.getFax(), user.getEmail(), null);
		} else {
			map.put("role", "admin");
			if (newExpSessionVO != null) {
				officeVO = getOfficeForExpSession(newExpSessionVO);
				if (newExpSessionVO.getLostShifts() == null) {newExpSessionVO.setLostShifts(new Integer(0));}
			}
			if (oldExpSessionVO != null) {
				officeVO = getOfficeForExpSession(oldExpSessionVO);
				if (oldExpSessionVO != null && oldExpSessionVO.getLostShifts() == null) {oldExpSessionVO.setLostShifts(new Integer(0));}
			}
		}
		map.put("officeVO", officeVO);

		
		
		// For a change both snapshots go into the map, with proposal and main proposer taken from
		// the new VO and the beamline from each VO, so the template can show values before and
		// after.
		if (action.equals(ACTION_CHANGED)) {
			map.put("expSessionVO", newExpSessionVO);
			map.put("oldExpSessionVO", oldExpSessionVO);
			map.put("proposal", newExpSessionVO.getExperimentVO().getProposalVO());
			map.put("beamline", newExpSessionVO.getExperimentVO().getBeamlineVO());
			map.put("oldBeamline", oldExpSessionVO.getExperimentVO().getBeamlineVO());
			map.put("oldLocalContacts", oldExpSessionVO.getLocalContacts());
			map.put("mainProposer", newExpSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO());

			// Compares local contacts by pk: each match is removed from both lists, an unmatched
			// new contact sets the flag, and any old contact left over sets it too. Example: new
			// [1,2], old [1] is changed; new [1], old [1] is not. Both arrays must be set, as
			// updateExpSession loads them.
			boolean lcHasChanged = false;
			List<ScientistVO> news = new ArrayList<ScientistVO>();
			List<ScientistVO> olds = new ArrayList<ScientistVO>();
			if (newExpSessionVO != null) {news = new ArrayList<ScientistVO>(Arrays.asList(newExpSessionVO.getLocalContacts()));}
			if (oldExpSessionVO != null) {olds = new ArrayList<ScientistVO>(Arrays.asList(oldExpSessionVO.getLocalContacts()));}
			Iterator<ScientistVO> iter = news.iterator();
			while (iter.hasNext() && !lcHasChanged) {
				ScientistVO newVo = iter.next();
				boolean found = false;
				Iterator<ScientistVO> iterator = olds.iterator();
				while (iterator.hasNext()) {
					ScientistVO oldVo = iterator.next();
					if(newVo.getPk().equals(oldVo.getPk())) {
						found = true;
						iterator.remove();
						iter.remove();
					}
				}
				if(!found) {
					lcHasChanged = true;
					iter.remove();
				} 
			}

			// Any old local contact left over means the list has changed
			Iterator<ScientistVO> iter1 = olds.iterator();
			while (iter1.hasNext() && !lcHasChanged) {
				ScientistVO oldVo = iter1.next();
					lcHasChanged = true;
			}
			// "localContacts" is put only when the list changed, so the template can leave out the
			// contact section when the entry is missing.
			if(lcHasChanged) {
				map.put("localContacts", newExpSessionVO.getLocalContacts());
			} 
		

		} else if (action.equals(ACTION_DELETED)) {
			// A deletion has only the old snapshot, so every template entry comes from it.
			map.put("expSessionVO", oldExpSessionVO);
			map.put("proposal", oldExpSessionVO.getExperimentVO().getProposalVO());
			map.put("beamline", oldExpSessionVO.getExperimentVO().getBeamlineVO());
			map.put("localContacts", oldExpSessionVO.getLocalContacts());
			map.put("mainProposer", oldExpSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO());
		} else { // ACTION_CREATED, ACTION_RECREATED or ACTION_CANCELLED
			// Session, proposal and main proposer come from the new VO. For re-creation and
			// cancellation, the contacts and beamline come from the old VO, so these two actions
			// need both snapshots.
			map.put("expSessionVO", newExpSessionVO);
			map.put("mainProposer", newExpSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO());
			map.put("proposal", newExpSessionVO.getExperimentVO().getProposalVO());
			if (action.equals(ACTION_CREATED)) {
				map.put("localContacts", newExpSessionVO.getLocalContacts());
				map.put("beamline", newExpSessionVO.getExperimentVO().getBeamlineVO());
			} else if (action.equals(ACTION_RECREATED)) {
				map.put("localContacts", oldExpSessionVO.getLocalContacts());
				map.put("beamline", oldExpSessionVO.getExperimentVO().getBeamlineVO());
			} else if (action.equals(ACTION_CANCELLED)) {
				map.put("localContacts", oldExpSessionVO.getLocalContacts());
				map.put("beamline", oldExpSessionVO.getExperimentVO().getBeamlineVO());
			}

		}
		
		// The same map renders both the subject and the body, so every entry above is available to
		// both.
		subjectAndBody[0] = flextextVO.getRenderedSubject(map);
		subjectAndBody[1] = flextextVO.getRenderedContent(map);
		 
		
		return subjectAndBody;
	}

	// A LinkedHashSet removes duplicate addresses but keeps their order: the office address first,
	// then the beamline schedulers. Example: a scheduler whose address equals the office address
	// appears only once.
	public List<String> getEmailsForAutomaticNotification(ExpSessionVO expSessionVO, boolean isScheduler) throws FinderException {
		try {
			List<String> emails = new ArrayList<String>();

			Set<String> set = new LinkedHashSet<String>();
			
			set.add(getOfficeMailAddressForExpSession(expSessionVO));
			
			ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			ScientistVO[] schedulers = scientistService.findBeamlineSchedulers(expSessionVO.getExperimentVO().getBeamlinePk(), false, false);
			for(int i=0; schedulers != null && i<schedulers.length; i++) {
				set.add(schedulers[i].getEmail());
			}
			
			emails.addAll(set);
			return emails;
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	// Picks the office address in this order: a CRG or industrial proposal uses the proposal-type
	// address; otherwise the beamline is loaded with its type, and a CRG beamline type uses the
	// beamline-type address; any other case falls back to the proposal-type address. It needs the
	// experiment and proposal to be embedded.
	public String getOfficeMailAddressForExpSession(ExpSessionVO expSessionVO) throws CreateException, NamingException, FinderException {
		if (expSessionVO.getExperimentVO().getProposalVO().isCRG()) {
			return expSessionVO.getExperimentVO().getProposalVO().getOfficeMailAddressForProposalType();
		} else 	if (expSessionVO.getExperimentVO().getProposalVO().isIndustrial()) {
			return expSessionVO.getExperimentVO().getProposalVO().getOfficeMailAddressForProposalType();
		} else {
			BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
			BeamlineVO beamlineVO = beamlineService.findByPk(expSessionVO.getExperimentVO().getBeamlinePk(), true, false, false, false, false);
			if (beamlineVO.getTypeVO().getIsCRG()) {
				return beamlineVO.getTypeVO().getOfficeMailAddressForBeamlineType();
			} else {
				return expSessionVO.getExperimentVO().getProposalVO().getOfficeMailAddressForProposalType();
			}
		}
	}

	// Makes the same choice as getOfficeMailAddressForExpSession but returns office objects, using
	// the fixed CRG and industrial offices from FlexTextContext for the first two cases.
	public OfficeVO getOfficeForExpSession(ExpSessionVO expSessionVO) throws CreateException, NamingException, FinderException {

		if (expSessionVO.getExperimentVO().getProposalVO().isCRG()) {
			return FlexTextContext.crgOffice;
		} else 	if (expSessionVO.getExperimentVO().getProposalVO().isIndustrial()) {
			return FlexTextContext.icuOffice;
		} else {
			BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
			BeamlineVO beamlineVO = beamlineService.findByPk(expSessionVO.getExperimentVO().getBeamlinePk(), true, false, false, false, false);
			if (beamlineVO.getTypeVO().getIsCRG()) {
				return beamlineVO.getTypeVO().getOfficeForBeamlineType();
			} else {
				return expSessionVO.getExperimentVO().getProposalVO().getOfficeForProposalType();
			}
		}
	}

	/**
	 * Creates a new action log.
	 */
	private void createActionLog(Long pk, String action, String details) throws CreateException, AccessDeniedException {
	    // Saves one action-log row of type ExpSession, with today's SQL date and the caller's
	    // admin status. The user pk is parsed from the caller principal name with Long.valueOf, so
	    // a non-numeric name throws an unchecked NumberFormatException.
	    try {
			ActionLogVO logVO = new ActionLogVO();
			logVO.setAction(action);
			AuthorizationServiceLocal authService =(AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			logVO.setAdmin(authService.isUserAdmin());
			logVO.setDate(MISDateUtils.getTodayAsSQLDate());
			logVO.setDetails(details);
			logVO.setType("ExpSession");
			logVO.setUserPk(Long.valueOf(context.getCallerPrincipal().getName()));
			logVO.setVoPk(pk);
			ActionLogServiceLocal logService =(ActionLogServiceLocal)ServiceLocator.getInstance().getService(ActionLogServiceLocalHome.class);
			logService.createActionLog(logVO);
		}
	    catch(VOValidateException e) {
			// Validation, naming and finder failures all become CreateException here, so
			// logAndInform's callers see them in their CreateException handlers.
			LOG.error("createActionLog: could not create action log", e);
			throw new CreateException("Could not create action log: "+e.getMessage());
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			throw new CreateException("Could not find one of the needed beans");
		}
	}
	
		
	/**
	 * Gets the <code>ExpSessionEntityLocal</code> object and checks access.
	 */
	private ExpSessionEntityLocal getAndCheckModify(Long expSessionPk) throws NamingException, CreateException, AccessDeniedException, FinderException {
		// The access check runs before the lookup, so a caller without rights is refused before
		// the pk is ever resolved.
		checkCreateChangeRemoveAccess(expSessionPk);
		ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
		return expSessionHome.findByPrimaryKey(expSessionPk);
	}
	
	
	// Every failure marks rollback-only and leaves as AccessDeniedException, lookup errors
	// included, so callers cannot tell a missing service from a denied right.
	private void checkCreateChangeRemoveAccess(Long expSessionPk) throws AccessDeniedException {
		try {
			AuthorizationServiceLocal authorizationService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			authorizationService.checkUserRightToChangeExpSession(expSessionPk);
		}
		catch(AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}
	
	
	private ExpSessionEntityLocalHome getHome() throws NamingException {
		return (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
	}	
	

	// The collection must not be null, since size is called on it; an empty collection gives an
	// empty array, and the finder's order is kept.
	private ExpSessionVO[] getExpSessionVOs(Collection sessions, boolean withComments) throws FinderException {
		ArrayList results = new ArrayList();
		if(sessions.size() > 0) {
			Iterator it = sessions.iterator();
			while(it.hasNext()) {
				results.add(getExpSessionVO( (ExpSessionEntityLocal)it.next(), withComments));
			}
		}
		
        if(LOG.isDebugEnabled()) {
            LOG.debug("getExpSessionVOs: added following expSessionVOs="+MISBeanUtils.beansToString(results));
        }
        
		ExpSessionVO[] tmpResults = new ExpSessionVO[results.size()];
		ExpSessionVO[] resultVOs = (ExpSessionVO[])results.toArray(tmpResults);
		return resultVOs;
	}

	// The complex-entity variant copies only getData, with no comments, because the complex entity
	// is used only for light lookups.
	private ExpSessionVO[] getExpSessionComplexVOs(Collection sessions) throws FinderException {
		ArrayList results = new ArrayList();
		if(sessions.size() > 0) {
			Iterator it = sessions.iterator();
			while(it.hasNext()) {
				results.add(getExpSessionComplexVO( (ExpSessionComplexEntityLocal)it.next()));
			}
		}
        
        if(LOG.isDebugEnabled()) {
            LOG.debug("getExpSessionVOs: added following expSessionVOs="+MISBeanUtils.beansToString(results));
        }
        
		ExpSessionVO[] tmpResults = new ExpSessionVO[results.size()];
		ExpSessionVO[] resultVOs = (ExpSessionVO[])results.toArray(tmpResults);
		return resultVOs;
	}

	private ExpSessionVO getExpSessionComplexVO(ExpSessionComplexEntityLocal expSession) throws FinderException {
		ExpSessionVO expSessionVO = expSession.getData();
	
		return expSessionVO;
	}

	private ExpSessionVO getExpSessionVO(ExpSessionEntityLocal expSession, boolean withComments) throws FinderException {
		ExpSessionVO expSessionVO = expSession.getData();
		// Comments are loaded only on request, since they take an extra call on the entity for
		// each session.
		if(withComments) {
			expSessionVO.setCommentVOs(expSession.getComments());
		}
		
		return expSessionVO;
	}
	

	// Applies the single-VO version to each element, with the same flags, so a list lookup costs
	// one set of service calls per session; a null or empty array does nothing.
	private void setLinkedVOs(ExpSessionVO[] vos, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean loadParticipantsOnlyIfScientistsNotObsolete , boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		if(vos != null && vos.length > 0) {
			for(int i=0; i<vos.length; i++) {
				setLinkedVOs(vos[i], withSamples, withParticipants, withExperimentAndProposal, loadParticipantsOnlyIfScientistsNotObsolete, withLCs, withOpmode, withReports);
			}
		}
	}
	/**
	 * All linked vos for ExpSession are set here. The experiment and samples are only loaded on demand.
	 */
	private void setLinkedVOs(ExpSessionVO vo, boolean withSamples, boolean withParticipants, boolean withExperimentAndProposal, boolean loadParticipantsOnlyIfScientistsNotObsolete, boolean withLCs, boolean withOpmode, boolean withReports) throws FinderException {
		// Each flag adds one service call, and each related object is filled on its own. The
		// participants flag is also passed into the experiment lookup, and the experiment flag
		// into the report lookup, so those two flags change more than their own section.
		try {
			if(withExperimentAndProposal) {
				// ExperimentService 
				ExperimentServiceLocal expService = ((ExperimentServiceLocal)ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class));
				// Replaces whatever experiment VO the session carried, so any embedded values the
				// caller had set, such as allocated shifts, are lost after this call.
				vo.setExperimentVO(expService.findExperimentByPk(vo.getExperimentPk(), true, loadParticipantsOnlyIfScientistsNotObsolete,true, false, false, withParticipants, true));
			}
			if(withLCs) {
				// ScientistService 
				ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				vo.setLocalContacts(scientistService.findScientistsAsLCByExpSession(vo.getPk(), false, false));
			}
			if(withSamples) {
				// SampleService
				SampleSheetServiceLocal sampleService = (SampleSheetServiceLocal)ServiceLocator.getInstance().getService(SampleSheetServiceLocalHome.class);
				vo.setSamplesheets(sampleService.findSamplesForExpSession(vo.getPk(), false, false));
			}

			
			if(withOpmode) {
				// The opmode is looked up only when the session has an opmode pk, so sessions
				// without a colour keep a null opmode VO even when the flag is set.
				if (vo.getOpmodePk() != null) {
					// OperationModeService
					OpmodeServiceLocal opmodeService = (OpmodeServiceLocal)ServiceLocator.getInstance().getService(OpmodeServiceLocalHome.class);
					vo.setOpmodeVO(opmodeService.findOpmodeByPk(vo.getOpmodePk()));
				}
			}
			
			if(withParticipants) {
				// ExpSessionParticipantServiceLocal
				ExpSessionParticipantServiceLocal participantService = ((ExpSessionParticipantServiceLocal) ServiceLocator.getInstance().getService(ExpSessionParticipantServiceLocalHome.class));
				vo.setParticipants(participantService.findExpSessionParticipantByExpSession(vo.getPk(),  true, false, false));
			}
			if(withReports) {
				// ReportServiceLocal
				ReportServiceLocal reportService = (ReportServiceLocal)ServiceLocator.getInstance().getService(ReportServiceLocalHome.class);
				vo.setReportVOs(reportService.findReportsForExpSession(vo.getPk(), withExperimentAndProposal, false,false));
			}
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	private void setLightExperimentVOs(ExpSessionVO[] vos) throws FinderException {
		if(vos != null && vos.length > 0) {
			for(int i=0; i<vos.length; i++) {
				setLightExperimentVO(vos[i]);
			}
		}
	}

	// Loads the experiment with the six-argument lookup, then loads its proposal with a separate
	// call and attaches it before setting the experiment on the session; this costs two service
	// calls per session.
	private void setLightExperimentVO(ExpSessionVO vo) throws FinderException {
		try {
			Long expPk = vo.getExperimentPk();
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			// ExperimentService 
			ExperimentServiceLocal expService = (ExperimentServiceLocal)serviceLocator.getService(ExperimentServiceLocalHome.class);
				
			ExperimentVO exp = expService.findExperimentByPk(expPk, false, true, false, false, false);

			ProposalServiceLocal propService = (ProposalServiceLocal)serviceLocator.getService(ProposalServiceLocalHome.class);
			ProposalVO proposal =  propService.findProposalByPk(exp.getProposalPk(), false, false, false, false,  false, false,  false, false,  true, false, false, false,  false, false, false, false);
			exp.setProposalVO(proposal);

			vo.setExperimentVO(exp);
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	
    // Loads every session of the experiment through the all-sessions finder, with no filter, and
    // attaches only the opmode to each one.
    public ExpSessionVO[] findAllSessionsForExperiment(Long experimentPk) throws FinderException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("findSessionsForExperiment: experimentPk="+experimentPk.toString());
        }
        try {
            ExpSessionEntityLocalHome expSessionHome = (ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
            Collection sessions = expSessionHome.findAllByExperiment(experimentPk);
            ExpSessionVO[] results = getExpSessionVOs(sessions, false);
            setLinkedVOs(results, false, false, false, false, false, true, false);
            return results;
        }
        catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }


	// The string filters are passed unchanged to the entity finder; only the experiment and
	// proposal are attached to each result.
	public ExpSessionVO[] findByComplexParams(Long scientistPk, boolean showHiddenProposals, String scientistRole, Long beamLinePk, String category, String counterFrom, String counterTo, String submissionYear, String yearComparator, boolean reportReceivedOnly) throws FinderException {
		try {
			Collection sessions = getHome().findByComplexParams(scientistPk, showHiddenProposals, scientistRole, beamLinePk, category,  counterFrom,  counterTo, submissionYear, yearComparator, reportReceivedOnly);
			ExpSessionVO[] results = getExpSessionVOs(sessions, false);
			setLinkedVOs(results, false, false, true, false, false, false, false);
			return results;
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}


	// Turns already-rendered HTML into a PDF with a fixed stylesheet. The file name comes from the
	// session pk, so session 57 gives SAF57.pdf in the flex-text temporary folder. A null session
	// or flex-text pk returns null, but only after the caller has been logged.
	public String generateSAFPdf(Long flexTextPk, Long sessionPk, String renderedBody) throws Exception {
		
		if(LOG.isInfoEnabled()) {
			LOG.info("Generate SAF for session pk  "+sessionPk+" by user "+context.getCallerPrincipal().getName());
		}
		
		if (sessionPk == null || flexTextPk == null) {
			return null;
		}
		FlexTextService  flexTextService = (FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
		PdfTransformerService  pdfTransformerService = (PdfTransformerService) Ejb3ServiceLocator.getInstance().getLocalService(PdfTransformerService.class);
		
		
		flexTextService.findByPk(flexTextPk);


		
		String xslStyleFileName = "saf_flexText_xhtml2fo.xsl"; 
		File resultFile = MISFileUtils.newFile((FlexTextServiceBean.STORAGE_DIR_TMP+"SAF" + sessionPk.toString() + ".pdf"));
		if(xslStyleFileName != null) {
			// getBytes uses the platform default charset, so characters outside that charset may
			// not reach the PDF as written.
			pdfTransformerService.html2Pdf(renderedBody.getBytes(), xslStyleFileName, resultFile.getName(),"flextext.attachment.directory.tmp", true);
			return resultFile.getPath();
		}
		return null;
	}
	
	public String generateInvitationLetterPdf(Long sessionPk, Long scientistPk) throws Exception {
		
		if (sessionPk == null) {
			return null;
		}
		FlexTextService  flexTextService = (FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
		PdfTransformerService  pdfTransformerService = (PdfTransformerService) Ejb3ServiceLocator.getInstance().getLocalService(PdfTransformerService.class);
		
		if(LOG.isInfoEnabled()) {
			LOG.info("Generate Invitation letter for session pk  "+sessionPk+" by user "+context.getCallerPrincipal().getName());
		}

		ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
		// The current user is recorded below as both sender and recipient of the letter record,
		// whichever scientist the letter is addressed to.
		ScientistVO requester = scientistService.getUser(false, false);
		
		FlexTextVO flexTextVO = flexTextService.findInvitationLetter();

		ExpSessionEntityLocal expSession = getHome().findByPrimaryKey(sessionPk);
		ExpSessionVO expSessionVO = expSession.getData();


		// Attaches participants, experiment and proposal, local contacts and opmode, which is what
		// the invitation template may read.
		setLinkedVOs(expSessionVO, false, true, true, false, true, true, false);

		// The proposal's experiments are replaced with just this experiment, and its sessions with
		// just this session, so the template, walking proposal, experiment and session, sees only
		// the session being invited.
		ProposalVO proposal = expSessionVO.getExperimentVO().getProposalVO();
		ExperimentVO experiment = expSessionVO.getExperimentVO();
		ExpSessionVO[] sessions = new ExpSessionVO[]{expSessionVO};
		experiment.setSessions(sessions);
		ExperimentVO[] experiments = new ExperimentVO[]{experiment};
		proposal.setExperiments(experiments);

		Map map = FlexTextContext.getMapForDates();
		Calendar calendar = Calendar.getInstance();
		map.put("toDay", calendar);

				



		map.put("proposal", proposal);
		OfficeVO officeVO = null;
		// Office choice: a CRG proposal uses the CRG office, an industrial one the industrial
		// office, a CRG beamline type the CRG office, and anything else the user office. It
		// mirrors getOfficeForExpSession but uses the fixed user office in the last case.
		if(proposal.isCRG()) {
			map.put("office", FlexTextContext.crgOffice);
		} else if(proposal.isIndustrial()) {
			map.put("office", FlexTextContext.icuOffice);
		} else if (expSessionVO.getExperimentVO().getBeamlineVO().getTypeVO().getIsCRG()) {
			map.put("office", FlexTextContext.crgOffice);
		} else {
			map.put("office", FlexTextContext.userOffice);
		}


		// An explicit scientist pk replaces the proposal's main proposer as the person the letter
		// names under "mainProposer".
		if(scientistPk != null) { 
			ScientistVO user = scientistService.findScientistByPk(scientistPk, true, true);
			map.put("mainProposer", user);
		} else {


			map.put("mainProposer", proposal.getMainProposer().getScientistVO());
		}



		String renderedBody = flexTextVO.getRenderedContent(map);
		 
		String xslStyleFileName = null;
		// The template's attach mode picks the stylesheet: "L" for letterhead, "P" for plain. Any
		// other value leaves it null, so no PDF, no letter record, and a null result.
		if("L".equals(flexTextVO.getAttachAs())) {
			xslStyleFileName = "flexText_letterHead_xhtml2fo.xsl";
		} else if("P".equals(flexTextVO.getAttachAs())) {
			xslStyleFileName = "flexText_xhtml2fo.xsl";
		}
		File resultFile = MISFileUtils.newFile((FlexTextServiceBean.STORAGE_DIR_TMP+"InvitationLetter" + sessionPk.toString() + ".pdf"));
		if(xslStyleFileName != null) {
			pdfTransformerService.html2Pdf(renderedBody.getBytes(), xslStyleFileName, resultFile.getName(),"flextext.attachment.directory.tmp", false);


			ProposalLetterService  proposalLetterService = (ProposalLetterService) Ejb3ServiceLocator.getInstance().getLocalService(ProposalLetterService.class);
			// Records the generated letter against the proposal and session in mode P, dated now,
			// with the flex-text type copied only when the template has one.
			ProposalLetterVO proposalLetterVO = new ProposalLetterVO();
			proposalLetterVO.setLetterDate(new Date());
			proposalLetterVO.setProposalPk(proposal.getPk());
			proposalLetterVO.setSenderPk(requester.getPk());
			proposalLetterVO.setFlexTextVO(flexTextVO);
			proposalLetterVO.setMode(ProposalLetterVO.LetterMode.P);
			if(flexTextVO.getFlexTextTypeVO()!=null) {
				proposalLetterVO.setFlexTextTypeVO(flexTextVO.getFlexTextTypeVO());
			}
			proposalLetterVO.setSessionPk(sessionPk);
			proposalLetterVO.setRecipientPk(requester.getPk());
			proposalLetterService.create(proposalLetterVO);			
			return resultFile.getPath();
		}
		return null;
	}
	
	// Builds an ordered recipient set: the office first, then fixed service addresses chosen by
	// category and proposal type, schedulers, local contacts, and finally the main proposer or all
	// participants. Whether two recipients count as duplicates depends on EmailRecipientVO
	// equality, and add's return value drives the info logs.
	public Set<EmailRecipientVO> getEmailsForNotification(ExpSessionVO expSessionVO) throws FinderException {
		try {
			ProposalVO proposalVO= expSessionVO.getExperimentVO().getProposalVO();
			
			LinkedHashSet<EmailRecipientVO> recipients = new LinkedHashSet<EmailRecipientVO>();
			EmailRecipientVO recipient = new EmailRecipientVO();
			recipient.setEmailAddress(getOfficeMailAddressForExpSession(expSessionVO));
			recipient.setDescription(getOfficeForExpSession(expSessionVO).getOfficeDescription());
			recipient.setRealName("");
			recipients.add(recipient);
			
			// Category FX leaves out reception, safety and the expop address, and later the local
			// contacts, while adding the MXIND address. This check calls equals on the category
			// code, so the code must be set.
			if (!proposalVO.getCategoryCode().equals("FX")) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(MailUtils.receptionMail());
				recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.reception"));
				recipient.setRealName("");
				recipients.add(recipient);
			}
			// Industrial proposals get no travel-office recipient; every other proposal does,
			// whatever its category.
			if (!proposalVO.isIndustrial()) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(MailUtils.travelOfficeMail());
				recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.travel"));
				recipient.setRealName("");
				recipients.add(recipient);
			}
			if (!proposalVO.getCategoryCode().equals("FX")) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(MailUtils.safetyMail());
				recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.safety"));
				recipient.setRealName("");
				recipients.add(recipient);
			}
			if (!proposalVO.getCategoryCode().equals("FX")) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(MISApplicationProperties.getInstance().getProperty("email.expop"));
				recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.expop"));
				recipient.setRealName("");
				recipients.add(recipient);
			} 
			
			if(proposalVO.getCategoryCode() != null && proposalVO.getCategoryCode().equals("CH")) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(MISApplicationProperties.getInstance().getProperty("email.CH"));
				recipient.setDescription("");
				recipient.setRealName("");
				recipients.add(recipient);
			}
			 
			if(proposalVO.getCategoryCode() != null && proposalVO.getCategoryCode().equals("FX")) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(MISApplicationProperties.getInstance().getProperty("email.MXIND"));
				recipient.setDescription("");
				recipient.setRealName("");
				recipients.add(recipient);
			}
			 
			boolean added = false;

			ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			ScientistVO[] schedulers = scientistService.findBeamlineSchedulers(expSessionVO.getExperimentVO().getBeamlinePk(), false, false);
			// Schedulers without an email are skipped silently; a duplicate address is skipped
			// with an info log.
			for(int i=0; schedulers != null && i<schedulers.length; i++) {
				if(!MISStringUtils.isEmpty(schedulers[i].getEmail())) {
					recipient = new EmailRecipientVO();
					recipient.setEmailAddress(schedulers[i].getEmail());
					recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.scheduler"));
					recipient.setRealName("Sch");
					added = recipients.add(recipient); 
					if (!added && LOG.isInfoEnabled()) {
						LOG.info(schedulers[i].getEmail()+" scheduler/BLR not added, already in the list");
					}
				}
			}
			
			
			if(expSessionVO.getLocalContacts() != null && expSessionVO.getLocalContacts().length > 0 && !proposalVO.getCategoryCode().equals("FX")) {
				for(int i=0; i<expSessionVO.getLocalContacts().length; i++) {
					if (!MISStringUtils.isEmpty(expSessionVO.getLocalContacts()[i].getEmail())) {
						recipient = new EmailRecipientVO();
						recipient.setEmailAddress(expSessionVO.getLocalContacts()[i].getEmail());
						recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.lc"));
						recipient.setRealName("LC");
						added = recipients.add(recipient);
						if (!added && LOG.isInfoEnabled()) {
							LOG.info(expSessionVO.getLocalContacts()[i].getEmail()+" LC not added, already in the list");
						}
					}
				}
			}

			// An industrial proposal adds only its main proposer. Any other proposal adds every
			// participant that has an email, labelled by role: main proposer or co-proposer, plus
			// the user label when it applies. Example: a main proposer who is also a user gets
			// both labels joined.
			if(proposalVO.isIndustrial()) {
				recipient = new EmailRecipientVO();
				recipient.setEmailAddress(proposalVO.getMainProposer().getScientistVO().getEmail());
				recipient.setDescription(MISApplicationProperties.getInstance().getProperty("desc.mp"));
				recipient.setRealName(MISApplicationProperties.getInstance().getProperty("desc.mp"));
				added = recipients.add(recipient);
				if (!added && LOG.isInfoEnabled()) {
					LOG.info(proposalVO.getMainProposer().getScientistVO().getEmail()+" MP not added, already in the list");
				}
			} else {
				// send mails to all participants ONLY
				if(proposalVO.getParticipants() != null && proposalVO.getParticipants().length > 0) {
					ProposalParticipantVO[] vos =  proposalVO.getParticipants();
					// Copying the participant array into a LinkedHashSet drops entries equal to
					// earlier ones while keeping their order.
					Set<ProposalParticipantVO> setParticipants = new LinkedHashSet<ProposalParticipantVO>(Arrays.asList(vos));          
					Iterator<ProposalParticipantVO> iter = setParticipants.iterator();
					while (iter.hasNext()) {
						ProposalParticipantVO proposalParticipantVO = iter.next();
						if(!MISStringUtils.isEmpty(proposalParticipantVO.getScientistVO().getEmail())) {
							recipient = new EmailRecipientVO();
							recipient.setEmailAddress(proposalParticipantVO.getScientistVO().getEmail());
							String role = "";
							if (proposalParticipantVO.getMainProposer()) {
								role = role + MISApplicationProperties.getInstance().getProperty("desc.mp");
							} else if (proposalParticipantVO.getProposer()) {
								role = role + MISApplicationProperties.getInstance().getProperty("desc.cp");
							}
							if (proposalParticipantVO.getUser()) {
								role = role + MISApplicationProperties.getInstance().getProperty("desc.user");
							}
							recipient.setDescription(role);
							recipient.setRealName(role);
							added = recipients.add(recipient);
							if (!added && LOG.isInfoEnabled()) {
								LOG.info(proposalParticipantVO.getScientistVO().getEmail()+" as "+role+"   not added, already in the list");
							}
						}else {
							LOG.info(proposalParticipantVO.getScientistVO().getFullName()+"   not added, no email found for this proposer");
						}
					}
					
				}
			}
			
			
			return recipients;
		}
		catch(CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
		catch(NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	

	
	public String[] getInformationForNotificationMessage(ExpSessionVO expSessionVO, String action) throws Exception {
		
		ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
		ScientistVO user = scientistService.getUser(false, false);
		
		// Subject and body get separate maps, each started from the date map, so only the body
		// sees the user, the office and the shortened action.
		Map mapSubject = FlexTextContext.getMapForDates();
		Map mapBody = FlexTextContext.getMapForDates();
		Calendar calendar = Calendar.getInstance();
		

	
			
		mapSubject.put("toDay", calendar);
		mapSubject.put("action", action);
		mapSubject.put("expSessionVO", expSessionVO);
		mapSubject.put("proposal", expSessionVO.getExperimentVO().getProposalVO());
		mapSubject.put("beamline", expSessionVO.getExperimentVO().getBeamlineVO());
		OfficeVO officeVO = getOfficeForExpSession(expSessionVO);
		
		FlexTextService flexTextService = (FlexTextService)Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);

		FlexTextVO flextextVO = flexTextService.findByCodeAndContext("SESSIONNOTIFICATIONEMAIL", "sessionNotificationsFlexFields");


		
		String subject= "";
		// A non-empty action renders the template subject. An empty or null action uses the
		// formatted property instead, with proposal code and counter, beamline name, start date,
		// and the action as the fourth argument.
		if (!MISStringUtils.isEmpty(action)) {
			subject = flextextVO.getRenderedSubject(mapSubject);
		} else {
			String[] args = new String[4];
			args[0] = expSessionVO.getExperimentVO().getProposalVO().getCategoryCodeAndCounter();
			args[1] = expSessionVO.getExperimentVO().getBeamlineVO().getName();
			args[2] = MISDateUtils.dateToString(expSessionVO.getStartDate());
			args[3] = action;
			subject = MISApplicationProperties.getInstance().getFormattedProperty("expsession.title.notification", args); 

		}
		
		if (!MISStringUtils.isEmpty(action)) {
			// Only the first letter of the action, in upper case, goes into the body map. Example:
			// "changed" becomes "C".
			mapBody.put("action", action.substring(0,1).toUpperCase());
		}
		mapBody.put("toDay", calendar);
		mapBody.put("user", user);
		mapBody.put("expSessionVO", expSessionVO);
		mapBody.put("proposal", expSessionVO.getExperimentVO().getProposalVO());
		mapBody.put("beamline", expSessionVO.getExperimentVO().getBeamlineVO());
		mapBody.put("officeVO", officeVO);
		mapBody.put("mainProposer", expSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO());
		
		String body = flextextVO.getRenderedContent(mapBody); 
		
		// Returns three strings in a fixed order: office address, subject, body; callers read them
		// by index.
		String[] infoForMessage = new String[3];
		infoForMessage[0] = getOfficeMailAddressForExpSession(expSessionVO);
		infoForMessage[1] = subject;
		infoForMessage[2] = body;

		return infoForMessage;
		
			
	}
	
}
