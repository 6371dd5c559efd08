package fr.bridavo.smis.ejb;

import fr.bridavo.smis.dao.ExpSessionParticipantDAO;
import fr.bridavo.smis.dao.SiteEntranceDAO;
import fr.bridavo.smis.ejb.entities.ExpSessionParticipantEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionParticipantEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ParticipantAndScientistVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Bean implementation class for Enterprise Bean: ExpSessionParticipantService
 */
public class ExpSessionParticipantServiceBean implements SessionBean {

	private static final Logger LOG = Logger.getLogger(ExpSessionParticipantServiceBean.class);
	
	private SessionContext context = null;

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
		// The context is kept only to mark the current transaction rollback-only on failure.
		context = ctx;
	}

	public void ejbRemove() throws EJBException, RemoteException {}
	
	public void ejbActivate() throws EJBException, RemoteException {}
	
	public void ejbPassivate() throws EJBException, RemoteException {}

	public void ejbCreate() throws CreateException {}
	
	
	public ExpSessionParticipantVO createExpSessionParticipant(ExpSessionParticipantVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// Checks rights of the user
		checkCreateChangeRemoveAccess(vo.getProposalParticipantPk());
		try {
			// Creates the participant for experimental session
			ExpSessionParticipantEntityLocal local = getHome().create(vo);
			// Return the created data
			return local.getData();
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			// CreateException and VOValidateException are application exceptions, which by EJB
			// rules do not roll back the container transaction by themselves. Marking
			// rollback-only here keeps a half-done create from committing.
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(CreateException e) {
			// Should not happen
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(VOValidateException e) {
			// Should not happen
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	public ExpSessionParticipantVO createExpSessionParticipantFromTempParticipant(Long tmpParticipantPk,boolean forceCCardDone) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(tmpParticipantPk, "tmpParticipantPk");
		try {
			// Retrieves the bean for temporary participants
			ExpSessionTempParticipantServiceLocal tmpParticipantService = (ExpSessionTempParticipantServiceLocal)ServiceLocator.getInstance().getService(ExpSessionTempParticipantServiceLocalHome.class);
			// Retrieves the temporary participant
			ExpSessionTempParticipantVO tmpParticipantVO = tmpParticipantService.findExpSessionTempParticipantByPk(tmpParticipantPk, false, false);
			// Builds a value object from temporary participant
			ExpSessionParticipantVO vo = new ExpSessionParticipantVO(tmpParticipantVO);
			ListServiceLocal listService = (ListServiceLocal)ServiceLocator.getInstance().getService(ListServiceLocalHome.class);
			// This second read asks for the linked data, so the proposal participant and its
			// scientist can be reached. The VO built above comes from the first read.
			ExpSessionTempParticipantVO tmpParticipantWithScientistVO = tmpParticipantService.findExpSessionTempParticipantByPk(tmpParticipantPk, true, false);
			ScientistVO scientistVO = tmpParticipantWithScientistVO.getProposalParticipantVO().getScientistVO();
			vo.setSiteEntrance(Boolean.FALSE); // On first registration siteEntrance is false, so that the site entrance gets updated when the letter is generated
			
			if (forceCCardDone) {
				vo.setCcardDone(Boolean.FALSE);
			}
			
			boolean resetStatus = true;
		
			// The scientist update runs before createExpSessionParticipant, and the access check
			// happens only inside that call. A denial there marks the transaction rollback-only.
			if (resetStatus) {
				// Resets the bank status of the scientist
				scientistVO.setPersBankStatus(new Long("0"));
				ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				scientistService.updateScientist(scientistVO, false, false);
			}
			// Creates the participant from the temporary participant
			return createExpSessionParticipant(vo);
		}
		catch(AccessDeniedException e) {
			// Throws the raised exception
			throw e;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			// Should not happen
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			// A missing temporary participant or scientist becomes CreateException and rolls back,
			// including the scientist update already made.
			throw new CreateException("Could not find one of the needed beans");
		}
	}
	
	
	public ExpSessionParticipantVO updateExpSessionParticipantFromTempParticipant(ExpSessionTempParticipantVO tempParticipantVO,boolean forceCCardDone) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(tempParticipantVO, "tempParticipantVO");
		
		try {
			// Retrieves the experiment participant corresponding to the temporary participant
			ExpSessionParticipantEntityLocal entityLocal = getHome().findByTempParticipantKey(tempParticipantVO.getPk());
			// Gets the data corresponding to the entity
			ExpSessionParticipantVO expSessionParticipantVO = entityLocal.getData();
			// If the arrival or the departure of the temp participant has changed, the participant for session must be restored to CCardDone = FALSE
			if (forceCCardDone
					|| 	!tempParticipantVO.getArrival().equals(expSessionParticipantVO.getArrival()) 
					|| !tempParticipantVO.getDeparture().equals(expSessionParticipantVO.getDeparture())) {
				
				expSessionParticipantVO.setCcardDone(Boolean.FALSE);
			}
			
			// Sets participant for session fields from temporary participant
			expSessionParticipantVO.updateFromTempParticipant(tempParticipantVO);
			// Updates the participant for session
			return updateExpSessionParticipant(expSessionParticipantVO);
		}
		catch(AccessDeniedException e) {
			// Throws the raised exception
			throw e;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			// No participant linked to this temporary participant is reported as CreateException
			// and marks the transaction for rollback.
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			// Should not happen
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		}
	}
	
	
	public ExpSessionParticipantVO updateExpSessionParticipant(ExpSessionParticipantVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// An update needs an existing primary key; creation goes through
		// createExpSessionParticipant instead.
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		// Checks rights of the user
		checkCreateChangeRemoveAccess(vo.getProposalParticipantPk());
		try {
			// Update the participant for experimental session
			ExpSessionParticipantEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
			// The rights are checked on the stored participant too, not only on the one given.
			checkCreateChangeRemoveAccess(local.getData().getProposalParticipantPk());
			// Data is read back after setData so the caller gets what the entity holds now.
			local.setData(vo);
			// Return the updated data
			return local.getData();
		}
		catch(AccessDeniedException e) {
			throw e;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			// Should not happen
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		}
		catch(VOValidateException e) {
			// Should not happen
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	public void removeExpSessionParticipant(Long pk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(pk, "pk");
		try {
			// Get the participant for experimental session
			ExpSessionParticipantEntityLocal local = getHome().findByPrimaryKey(pk);
			// The entity is read before the rights check because the check needs the proposal
			// participant key stored on the record. An unknown pk is reported as RemoveException.
			ExpSessionParticipantVO vo = local.getData();
			// Checks rights of the user
			checkCreateChangeRemoveAccess(vo.getProposalParticipantPk());
			local.remove();
		}
		catch(AccessDeniedException e) {
			// Throws the raised exception
			throw e;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			// Should not happen
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			// FinderException from the lookup is reported as RemoveException after marking
			// rollback-only.
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch(RemoveException e) {
			// Should not happen
			LOG.error("Could not remove the bean", e);
			context.setRollbackOnly();
			throw e;
		}
		catch (Exception e) {
			LOG.error("Could not remove the participant", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not remove the participant");
		}
	}
	
	public void removeAllParticipantsForExpSession(Long expSessionPk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		try {
			// Gets all participants for the session
			Collection participants = getHome().findByExpSession(expSessionPk);
			if ( participants != null) {
				Iterator it = participants.iterator();
				while (it.hasNext()) {
					ExpSessionParticipantEntityLocal participant = (ExpSessionParticipantEntityLocal)it.next();
					// Checks rights of the user
					checkCreateChangeRemoveAccess(participant.getData().getProposalParticipantPk());
					// Removes the participant
					participant.remove();
				}
			}		
		}
		catch(AccessDeniedException e) {
			// Throws the raised exception
			throw e;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e) {
			// Will happen if no participant for the session
			LOG.warn("Could not find one of the needed beans", e);
		}
		catch(RemoveException e) {
			// Should not happen
			LOG.error("Could not remove the bean", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	public ExpSessionParticipantVO findExpSessionParticipantByPk(Long pk, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(pk, "pk");
		try {
			// Retrieve and returns the participant for the experimental session
			ExpSessionParticipantEntityLocal bean = getHome().findByPrimaryKey(pk);
			ExpSessionParticipantVO vo = bean.getData();
			setLinkedVOs(vo, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return vo;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			// Read-only paths convert the lookup failure without calling setRollbackOnly.
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public List findTempParticipantPksByExpSession(Long expSessionPk) throws FinderException {
		
		List pks = new ArrayList();
		try {
			// Keys are returned in the finder's order, one entry per participant.
			ExpSessionParticipantVO[] expSessionParticipantVOs = findExpSessionParticipantByExpSession(expSessionPk, false, false, false);
			for (int i = 0; i < expSessionParticipantVOs.length; i++) {
				ExpSessionParticipantVO participantVO = expSessionParticipantVOs[i];
				pks.add(participantVO.getExpSessionTempParticipantPk());
			}
			return pks;
		} catch (FinderException e) {
			LOG.error("Could not find ExpSession" , e);
			throw e;
		}
	}
	
	public List findTempParticipantByExpSession(Long expSessionPk) throws FinderException {
		
		List vos = new ArrayList();
		try {
			// withSessionTempParticipant must be true here; otherwise
			// getExpSessionTempParticipantVO returns a VO that setLinkedVOs never filled.
			ExpSessionParticipantVO[] expSessionParticipantVOs = findExpSessionParticipantByExpSession(expSessionPk, false, true, false);
			for (int i = 0; i < expSessionParticipantVOs.length; i++) {
				ExpSessionParticipantVO participantVO = expSessionParticipantVOs[i];
				vos.add(participantVO.getExpSessionTempParticipantVO());
			}
			return vos;
		} catch (FinderException e) {
			LOG.error("Could not find ExpSession" , e);
			throw e;
		}
	}
	
	public ExpSessionParticipantVO[] findExpSessionParticipantByExpSession(Long expSessionPk, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		try {
			// Retrieves and returns the participants for the experimental session
			ExpSessionParticipantVO[] result = getExpSessionParticipantVOs(getHome().findByExpSession(expSessionPk));
			setLinkedVOs(result, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return result;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ExpSessionParticipantVO findByExpSessionAndScientist(Long expSessionPk, Long scientistPk, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		try {
			// Retrieves and returns the participant for the experimental session and scientist
			ExpSessionParticipantEntityLocal bean = getHome().findByExpSessionAndScientist(expSessionPk, scientistPk);
			ExpSessionParticipantVO vo = bean.getData();
			setLinkedVOs(vo, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return vo;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	
	public ExpSessionParticipantVO[] findExpSessionParticipantByArrival(Date arrival, boolean onlyReimb, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(arrival, "arrival");
		try {
			// Retrieves and returns the participants for the experimental session
			ExpSessionParticipantVO[] result = getExpSessionParticipantVOs(getHome().findByArrival(arrival, onlyReimb));
			setLinkedVOs(result, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return result;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ExpSessionParticipantVO[] findExpSessionParticipantByPeriodAndScientist(Long scientistPk, Date arrival, Date departure, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		MISCheckUtils.assertParam(arrival, "arrival");
		MISCheckUtils.assertParam(departure, "departure");
		try {
			// Retrieves and returns the participants for the experimental session and scientist
			ExpSessionParticipantVO[] result = getExpSessionParticipantVOs(getHome().findByPeriodAndScientist(scientistPk, arrival, departure));
			setLinkedVOs(result, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return result;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ExpSessionParticipantVO[] findExpSessionParticipantByPeriodAndScientistBankChecked(Date arrivalStart, Date arrivalEnd, Long persDataChecked, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(persDataChecked, "persDataChecked");
		MISCheckUtils.assertParam(arrivalStart, "arrivalStart");
		MISCheckUtils.assertParam(arrivalEnd, "arrivalEnd");
		try {
			// Retrieves and returns the participants for the experimental session and scientist
			ExpSessionParticipantVO[] result = getExpSessionParticipantVOs(getHome().findByPeriodAndScientistBankChecked(arrivalStart, arrivalEnd, persDataChecked));
			setLinkedVOs(result, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return result;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ExpSessionParticipantVO[] findExpSessionParticipantOverlap(ExpSessionParticipantVO currentVO,boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(currentVO, "currentVO");
		// currentVO must carry its proposal participant VO, since the scientist key is read from
		// it.
		Long scientistPk =currentVO.getProposalParticipantVO().getScientistPk();
		// Gets dates
		Date arrival = MISDateUtils.rollDateByDay(currentVO.getArrival(),  3 );
		Date departure = MISDateUtils.rollDateByDay(currentVO.getDeparture(),  -3 );
		// Retrieves and returns the participants for the same scientist at the same period
		ExpSessionParticipantVO[] result = findExpSessionParticipantByPeriodAndScientist(scientistPk, arrival, departure, 
				withProposalParticipant, withSessionTempParticipant, withExpSession);		
		// set Vo associated
		setLinkedVOs(result, withProposalParticipant, withSessionTempParticipant, withExpSession);
		return result;
	}	
	
	public ExpSessionParticipantVO[] findExpSessionParticipantByTravel(Long travelPk, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(travelPk, "travelPk");
		try {
			// Retrieves and returns the participants for the experimental session
			ExpSessionParticipantVO[] result = getExpSessionParticipantVOs(getHome().findByTravel(travelPk));
			setLinkedVOs(result, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return result;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ExpSessionParticipantVO[] findExpSessionParticipantBySafetyBadge(String badgeNumber, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		MISCheckUtils.assertParam(badgeNumber, "badgeNumber");
		try {
			ExpSessionParticipantVO[] res = getExpSessionParticipantVOs(getHome().findBySafetyBadge(badgeNumber));
			setLinkedVOs(res, withProposalParticipant, withSessionTempParticipant, withExpSession);
			return res;
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ParticipantAndScientistVO[] findAllCcards() throws FinderException { 
		try {
			// Find all CCARDs
			ArrayList<ParticipantAndScientistVO> list = ExpSessionParticipantDAO.getInstance().findAllCcards() ;
			// The array is sized to the list, so an empty result gives an empty array, never null.
			ParticipantAndScientistVO[] res = new ParticipantAndScientistVO[list.size()];
			int i = 0;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				ParticipantAndScientistVO element = (ParticipantAndScientistVO)iter.next();
				res[i]= element;
				i++;
			}//end of while
			return res ;
		}
		catch(SQLException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			// SQL failures from the DAO are reported as FinderException.
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ParticipantAndScientistVO[] findAllCcardsByDate() throws FinderException {
		try {
			// Find all CCARDs by date
			ArrayList<ParticipantAndScientistVO> list = ExpSessionParticipantDAO.getInstance().findAllCcardsByDate() ;
			// The array is sized to the list, so an empty result gives an empty array, never null.
			ParticipantAndScientistVO[] res = new ParticipantAndScientistVO[list.size()];
			int i = 0;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				ParticipantAndScientistVO element = (ParticipantAndScientistVO)iter.next();
				res[i]= element;
				i++;
			}//end of while
			return res ;
		}
		catch(SQLException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			// SQL failures from the DAO are reported as FinderException.
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Gets a local home for participant for experimental session entities
	 * @return A local home for participant for experimental session entities
	 * @throws NamingException
	 */
	private ExpSessionParticipantEntityLocalHome getHome() throws NamingException {
		return (ExpSessionParticipantEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionParticipantEntityLocalHome.class);
	}
	
	/**
	 * Checks if a user has rights to modify participant for an experimental session
	 * @param proposalParticipantPk The primary key of the participant for proposal to which the participant for experimental session belongs
	 * @throws AccessDeniedException
	 */
	private void checkCreateChangeRemoveAccess(Long proposalParticipantPk) throws AccessDeniedException {
		// Every failure here surfaces as AccessDeniedException, including lookup and create
		// failures, and each one marks the transaction rollback-only. Callers that rethrow
		// AccessDeniedException therefore also pass on these infrastructure failures.
		try {
			// Retrieves the authorization service
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			// Checks rights
			autService.checkUserRightToAddOrModifyExpSessionParticipant(proposalParticipantPk);
		}
		catch(AccessDeniedException e) {
			// Throws again
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		}
		catch(CreateException e) {
			// Should not happen
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Converts a collection of participant for experimental session entities to an array of value objects 
	 * @param localEntities The collection of participant for experimental session entities
	 * @return An array of value objects
	 */
	private ExpSessionParticipantVO[] getExpSessionParticipantVOs(Collection localEntities) {
		// A null collection yields null rather than an empty array, and the finder methods then
		// return that null. The array overload of setLinkedVOs accepts null and empty input.
		if (localEntities == null) return null;
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while(it.hasNext()) {
			results.add(((ExpSessionParticipantEntityLocal)it.next()).getData());
		}
		ExpSessionParticipantVO[] tmpResults = new ExpSessionParticipantVO[results.size()];
		return (ExpSessionParticipantVO[])results.toArray(tmpResults);
	}
	
	/**
	 * Retrieves the linked value objects
	 * @param vos The participant for experimental session value objects
	 * @param withProposalParticipant Set to true to retrieve the linked participant for proposal value object
	 * @param withSessionTempParticipant Set to true to retrieve the linked temporary participant for experimental session value object
	 * @param withExpSession Set to true to retrieve the linked experimental session value object
	 * @throws FinderException
	 */
	private void setLinkedVOs(ExpSessionParticipantVO[] vos, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		if (vos != null && vos.length > 0) {
			for (int i = 0; i < vos.length; i++) {
				setLinkedVOs(vos[i], withProposalParticipant, withSessionTempParticipant, withExpSession);
			}
		}
	}
	
	/**
	 * Retrieves the linked value objects
	 * @param vo The participant for experimental session value object
	 * @param withProposalParticipant Set to true to retrieve the linked participant for proposal value object
	 * @param withSessionTempParticipant Set to true to retrieve the linked temporary participant for experimental session value object
	 * @param withExpSession Set to true to retrieve the linked experimental session value object
	 * @throws FinderException
	 */
	private void setLinkedVOs(ExpSessionParticipantVO vo, boolean withProposalParticipant, boolean withSessionTempParticipant, boolean withExpSession) throws FinderException {
		try {
			// The proposal participant is fetched only when its key is set. The temporary
			// participant and the session are fetched whenever requested.
			if (withProposalParticipant && vo.getProposalParticipantPk() != null) {
				// Retrieves the bean for services on participant
				ProposalParticipantServiceLocal propParticipantService = (ProposalParticipantServiceLocal)ServiceLocator.getInstance().getService(ProposalParticipantServiceLocalHome.class);
				// Sets the linked participant for proposal
				vo.setProposalParticipantVO(propParticipantService.findProposalParticipantByPk(vo.getProposalParticipantPk(), false, false, true, true, true));
			}
			if (withSessionTempParticipant) {
				// Retrieves the bean for services on temporary participant
				ExpSessionTempParticipantServiceLocal sessionTmpParticipantService = (ExpSessionTempParticipantServiceLocal)ServiceLocator.getInstance().getService(ExpSessionTempParticipantServiceLocalHome.class);
				// Sets the linked temporary participant for session
				vo.setExpSessionTempParticipantVO(sessionTmpParticipantService.findExpSessionTempParticipantByPk(vo.getExpSessionTempParticipantPk(), false, false));
			}
			if (withExpSession) {
				// Retrieves the bean for services on experimental session
				ExpSessionServiceLocal sessionService = (ExpSessionServiceLocal)ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
				// Sets the linked experimental session
				vo.setExpSessionVO(sessionService.findSessionByPk(vo.getExpSessionPk(), false, false, true, false, true, false, false));
			}
		}
		catch(NamingException e) {
			// Should not happen
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch(CreateException e) {
			// Should not happen
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}
	
	public Long insertIllDb(Long participantPk){
		
		MISCheckUtils.assertParam(participantPk, "participantPk");
		// The method returns 0 when any step fails, because every exception is logged and
		// swallowed below. Callers can detect failure only by that value.
		Long result = new Long(0);
		try {
			
			// get the infos
			ExpSessionParticipantVO participant = findExpSessionParticipantByPk(participantPk, true, false, true);
			Long proposalPk = participant.getProposalParticipantVO().getProposalPk();
			ProposalServiceLocal propService = (ProposalServiceLocal)fr.bridavo.smis.ejb.ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
			ProposalVO proposal = propService.findProposalByPk(proposalPk, false, false, false, true, true, true, true, true, true, false, false, false, false, false, false, false);
			ScientistVO user = participant.getProposalParticipantVO().getScientistVO();
			
			String lastName = user.getName();
			String firstName = user.getFirstName();
			Date birthDate = user.getBirthdate();
			String birthPlace = user.getPlaceOfBirth(); 
			String company = user.getLabName(); 
			String nationality = user.getNationalityCountryVO().getIsoCode(); 
			
			Date startDate = participant.getArrival();
			Date endDate = participant.getDeparture();
			
			String comments = proposal.getCategoryCodeAndCounter();
			
			String creator = "AFORM"; 
			String origin = "AFORM"; 
			// The beamline key is passed as its decimal string.
			String instr = participant.getExpSessionVO().getExperimentVO().getBeamlinePk().toString();
			
			Integer nbMeals = participant.getNbMeals() ;
			String missionCode = participant.getMissionCode();
			
			// insert
			result = fr.bridavo.smis.dao.SiteEntranceDAO.insertIllDB(lastName
								, firstName
								, birthDate
								, birthPlace
								, company
								, nationality
								, startDate
								, endDate
								, comments
								, creator
								, origin
								, instr
								, nbMeals
								, missionCode);
		} catch (Exception e) {

			LOG.error("Could not create site entrance", e);
		}
		return result;
	}
	
}
