/*
 * Session bean that creates, updates, removes, marks obsolete and looks up beamline records,
 * converting between BeamlineEntityLocal entities from getHome() and BeamlineVO value objects.
 * Each write checks its arguments, then calls checkCreateChangeRemoveAccess, then changes the
 * entity. On failure a write logs, marks the container transaction rollback-only through the
 * stored SessionContext and throws one of its declared checked exceptions. Lookups run a home
 * finder, copy the entities into VOs with getBeamlineVOs, and let setLinkedVOs add the type,
 * administrative group, experiment groups, valid runs and review committee, each only when its
 * flag is set. Lookups report failures as FinderException and never mark rollback.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.BeamlineEntityLocal;
import fr.bridavo.smis.ejb.entities.BeamlineEntityLocalHome;
import fr.bridavo.smis.ejb3.service.admin.ReviewCommitteeService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

//-----------------------------------------------------------------------------

public class BeamlineServiceBean implements SessionBean {
	
	/**
	 * Shared by all instances. Where a branch throws a new exception carrying only a message, the
	 * original exception and its stack trace are kept only in this log.
	 */
	private static final Logger LOG = Logger.getLogger(BeamlineServiceBean.class);
	
	/**
	 * Set by the container in setSessionContext and null until then. Write failures use it to mark
	 * the transaction rollback-only, and findByCurrentUser uses it to read the caller principal
	 * for debug logging.
	 */
	private SessionContext context = null;
		
	/**
	 * Stores the container-supplied context; it is the only state the bean keeps between calls.
	 */
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	/**
	 * The lifecycle callbacks are empty because the bean opens nothing of its own: every home and
	 * service is looked up during each call, so there is nothing to release, restore or
	 * initialise.
	 */
	public void ejbRemove() throws EJBException, RemoteException  {}
	
	public void ejbActivate() throws EJBException, RemoteException {}
	
	public void ejbPassivate() throws EJBException, RemoteException {}
	
	public void ejbCreate() throws CreateException {}
	
	//-----------------------------------------------------------------------------
	
	public BeamlineVO createBeamline(BeamlineVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		// The argument check runs before the access check. A denial has already marked rollback
		// inside checkCreateChangeRemoveAccess by the time it reaches the caller. The method
		// returns local.getData(), which is the entity's view after creation, not the argument.
		MISCheckUtils.assertParam(vo, "vo");
		checkCreateChangeRemoveAccess();
		try {
			// A NamingException from getHome() is reported as CreateException, so callers only
			// handle the declared types. CreateException and VOValidateException from create are
			// rethrown unchanged after rollback is marked.
			BeamlineEntityLocal local = getHome().create(vo);
			return local.getData();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}
	
	public BeamlineVO updateBeamline(BeamlineVO vo) throws CreateException, AccessDeniedException, VOValidateException  {
		MISCheckUtils.assertParam(vo, "vo");
		// pk must be present and, because of the cast below, must be a Long. Any other type throws
		// ClassCastException, which none of the catch blocks handle.
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		checkCreateChangeRemoveAccess();
		try {
			BeamlineEntityLocal local = getHome().findByPrimaryKey((Long)vo.getPk());		
			// The second setData argument is false here, whereas changeObsolete passes the negated
			// obsolete flag. The following getData() returns the entity's state after the update.
			local.setData(vo, false);
			return local.getData();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	public void removeBeamline(Long pk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(pk, "pk");
		checkCreateChangeRemoveAccess();
		try {
			// Experiment-group links to the beamline are removed before the entity itself, in the
			// same call. Any later failure marks the transaction rollback-only, so under
			// container-managed transactions the link removal is undone along with the rest.
			ExpGroupServiceLocal service = (ExpGroupServiceLocal) ServiceLocator.getInstance().getService(ExpGroupServiceLocalHome.class);
			service.removeBeamlineLinks(pk);
			BeamlineEntityLocal local = getHome().findByPrimaryKey(pk);
			local.remove();
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not create one of the needed beans");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (RemoveException e) {
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	//-----------------------------------------------------------------------------
	
	public BeamlineVO findByPk(Long pk, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		// Unlike the write methods, finders neither check access nor mark rollback. A
		// FinderException from the entity home propagates unchanged; only a NamingException is
		// wrapped.
		try {
			BeamlineEntityLocal beamline = getHome().findByPrimaryKey(pk);
			// getData() supplies the beamline's own fields. setLinkedVOs then adds only the linked
			// objects whose flag is true, so passing all flags false returns the bare VO with no
			// further lookups.
			BeamlineVO vo = (BeamlineVO) beamline.getData();
			setLinkedVOs(vo, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vo;
		} catch (NamingException e) {
			LOG.error("findByPrimaryKey: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO findByName(String name, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// This single-entity finder selects by name and otherwise follows the same flow and
			// error handling as findByPk.
			BeamlineEntityLocal beamline = getHome().findByName(name);
			BeamlineVO vo = (BeamlineVO) beamline.getData();
			setLinkedVOs(vo, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vo;
		} catch (NamingException e) {
			LOG.error("findByName: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO findFirst(boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// Returns whichever entity the home's findFirst selects, enriched the same way as
			// findByPk.
			BeamlineEntityLocal beamline = getHome().findFirst();
			BeamlineVO vo = (BeamlineVO) beamline.getData();
			setLinkedVOs(vo, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vo;
		} catch (NamingException e) {
			LOG.error("findFirst: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO[] findByResponsible(Long scientistPk, boolean noLaboratories, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// The collection finders share one shape: run the finder, call getBeamlineVOs, then
			// call setLinkedVOs on the whole array. A null collection yields null and an empty one
			// yields an empty array; setLinkedVOs skips both.
			Collection beamlines = getHome().findByResponsible(scientistPk, noLaboratories);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByResponsible: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	public BeamlineVO[] findByResponsibleAndScheduler(Long scientistPk, boolean noLaboratories, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// Same as findByResponsible but uses the home's findByResponsibleAndScheduler finder.
			// findByCurrentUser calls this method when modifiable is true.
			Collection beamlines = getHome().findByResponsibleAndScheduler(scientistPk, noLaboratories);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByResponsibleAndScheduler: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Unlike its siblings, this method takes no scientist key; it uses the current user's pk from
	 * AuthorizationServiceLocal. In its parameter list withType comes before noLaboratories, so
	 * callers passing arguments by position must keep that order.
	 */
	public BeamlineVO[] findByResponsibleAndGroupHead(boolean withType, boolean noLaboratories, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			Collection beamlines = getHome().findByResponsibleAndGroupHead(autService.getUserPk(), noLaboratories);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByResponsibleAndGroupHead: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("findByResponsibleAndGroupHead: could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}

	public BeamlineVO[] findByResponsibleSchedulerAndStaff(Long scientistPk, boolean noLaboratories, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// findByCurrentUser calls this finder when modifiable is false.
			Collection beamlines = getHome().findByResponsibleSchedulerAndStaff(scientistPk, noLaboratories);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByResponsibleSchedulerAndStaff: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO[] findByListPrefix(Long scientistPk, String listPrefix, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// Passes scientistPk and listPrefix straight to the home finder.
			// findByListPrefixAndCurrentUser supplies the current user's pk here.
			Collection beamlines = getHome().findByListPrefix(scientistPk, listPrefix);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByListPrefix: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO[] findByListPrefixAndCurrentUser(String listPrefix, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		BeamlineVO[] vos = null;
		try {
			// Resolves the current user through ScientistServiceLocal, then delegates to
			// findByListPrefix with the same flags. Only NamingException and CreateException are
			// caught, so a FinderException from findByListPrefix propagates unchanged.
			ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			vos = findByListPrefix(scientistService.getUserPk(), listPrefix, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
		} catch (NamingException e) {
			LOG.error("findByExpGroup: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("findByExpGroup: could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
		return vos;
	}
	
	public BeamlineVO[] findByExpGroup(Long expGroupPk, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// Returns the beamlines linked to one experiment group. The OrderByName variant below
			// differs only in the home finder it calls, so any ordering comes from that finder.
			Collection beamlines = getHome().findByExpGroup(expGroupPk);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByExpGroup: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO[] findByExpGroupOrderByName(Long expGroupPk, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			Collection beamlines = getHome().findByExpGroupOrderByName(expGroupPk);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByExpGroup: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO[] findAll(boolean noGenericBeamlines, boolean noLaboratories, boolean includeObsoletes, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// The three filter flags go to the home finder; the five with-flags only control
			// enrichment. findByCurrentUser calls this method with noGenericBeamlines true and
			// includeObsoletes false.
			Collection beamlines = getHome().findAll(noGenericBeamlines, noLaboratories, includeObsoletes);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findAll: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/** This method retrieves all beamlines with one of the given beamline primary keys.
	 */
	public BeamlineVO[] findByPks(Long[] pks, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		// The array argument is checked before the home lookup. The result holds one VO per entity
		// in the collection that findByPrimaryKeys returns, in that collection's iteration order.
		MISCheckUtils.assertArrayParam(pks, "pks");
		try {
			Collection beamlines = getHome().findByPrimaryKeys(pks);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByPks: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	//-----------------------------------------------------------------------------
	
	public BeamlineVO[] findByValidRun(Long runPk, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// Selects beamlines through the home's findByValidRun for one run key. The with-flags
			// still control enrichment, and withValidRuns reloads each beamline's own valid runs.
			Collection beamlines = getHome().findByValidRun(runPk);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findByValidRun: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public BeamlineVO[] findByPksWithSelectedValidRuns(Long[] beamlinePks, Long[] runPks, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withReviewCommittee) throws FinderException {
		// Returns null, not an empty array, when either key array is null or empty. It also
		// returns null when no beamline matches, so callers must test for null.
		if (beamlinePks == null || beamlinePks.length == 0 || runPks == null || runPks.length == 0) return null;
		try {
			// withValidRuns is forced to false because the loop below overwrites each VO's
			// validRuns; runs loaded here would only be discarded.
			BeamlineVO[] results = this.findByPks(beamlinePks, withType, withAdminGroup, withExpGroups, false, withReviewCommittee);
			if(results == null || results.length == 0) return null;
			// check which of the selected runs are valid
			RunServiceLocal runService = (RunServiceLocal) ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
			for (int i = 0; i < results.length; i++) {
				// For each beamline, checkValidRuns receives all the requested run keys together
				// with that beamline's pk, and its result replaces validRuns. For example, 2
				// beamlines and 3 run keys give 2 calls, each with the same 3 keys.
				RunVO[] validRuns = runService.checkValidRuns(runPks, results[i].getPk(), false);
				results[i].setValidRuns(validRuns);
			}
			return results;
		} catch (NamingException e) {
			LOG.error("findByPksWithSelectedValidRuns: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("findByPksWithSelectedValidRuns: could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}
	
	//-----------------------------------------------------------------------------

	public BeamlineVO[] findByCurrentUser(boolean modifiable, boolean noLaboratories, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		BeamlineVO[] vos = null;
		
		try {
			// getCallerPrincipal() is called only when debug logging is enabled, so its cost is
			// paid only in that case.
			if (LOG.isDebugEnabled()) LOG.debug("findByCurrentUser: context.getCallerPrincipal="+context.getCallerPrincipal().getName());
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			// if the user is an administrator, or has statistics access, or is a personnel administrator, return all beamlines
			if (authService.isUserAdmin() || authService.isUserAllowedStatistics() || authService.isUserPersonnelAdmin()) {
				// Privileged users get findAll with generic beamlines excluded and obsolete ones
				// left out. noLaboratories still comes from the caller.
				vos = findAll(true, noLaboratories, false, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			// in other cases apply some filtering
			} else {
				// Other users are filtered by their own pk. modifiable selects
				// findByResponsibleAndScheduler; otherwise findByResponsibleSchedulerAndStaff is
				// used.
				ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				if (modifiable) {
					vos = findByResponsibleAndScheduler(scientistService.getUserPk(), noLaboratories, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
				} else {
					vos = findByResponsibleSchedulerAndStaff(scientistService.getUserPk(), noLaboratories, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
				}
			}
		} catch (NamingException e) {
			LOG.error("findByCurrentUser: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("findByCurrentUser: could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}

		// vos is either assigned in the try block or an exception is thrown, so null reaches the
		// caller only if the chosen finder itself returned null.
		return vos;
	}
	
	//-----------------------------------------------------------------------------
	
	private BeamlineEntityLocalHome getHome() throws NamingException {
		// The home is looked up on every call rather than cached in a field, so each public method
		// performs its own lookup and can raise its own NamingException.
		return (BeamlineEntityLocalHome) ServiceLocator.getInstance().getHome(BeamlineEntityLocalHome.class);
	}
	
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			// The decision on rights is delegated to the authorization service. Every failure
			// branch below marks the transaction rollback-only before throwing, so write methods
			// need no extra handling for a denial.
			autService.checkUserRightToChangeAdminData();
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}
	
	private BeamlineVO[] getBeamlineVOs(Collection beamlines) {
		// Null in gives null out, and an empty collection gives an empty array. Each entity's
		// getData() is copied in iteration order; for example, 3 entities give a 3-element array
		// in the finder's order.
		if (beamlines == null) return null;
		ArrayList results = new ArrayList(beamlines.size());
		Iterator it = beamlines.iterator();
		while(it.hasNext()) {
			BeamlineEntityLocal beamline = (BeamlineEntityLocal) it.next();
			results.add(beamline.getData());
		}
		
		// Because the target array is sized exactly, toArray fills and returns that same array, so
		// the cast to BeamlineVO[] holds.
		BeamlineVO[] tmpResults = new BeamlineVO[results.size()];
		return (BeamlineVO[])results.toArray(tmpResults);
	}
	
	private void setLinkedVOs(BeamlineVO[] vos, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		// Null or empty arrays are left untouched. Otherwise each VO is enriched in turn by the
		// single-VO overload, so the first failure stops the loop with the earlier VOs already
		// enriched.
		if (vos != null && vos.length > 0) {
			for (int i = 0; i < vos.length; i++) {
				setLinkedVOs(vos[i], withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			}
		}
	}
    
	private void setLinkedVOs(BeamlineVO vo, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
		try {
			// Type, administrative group and review committee are fetched only when the flag is
			// set and the VO also holds the matching key. Valid runs and experiment groups need
			// only their flag, since they are keyed by vo.getPk().
			if (withType && vo.getTypePk() != null) {
				// Services are looked up again for every VO. Enriching n beamlines with k flags
				// therefore makes up to n*k lookups and as many service calls; for example, 10
				// beamlines with withType and withExpGroups give up to 20 of each.
				BeamlineTypeServiceLocal beamlineService = (BeamlineTypeServiceLocal) ServiceLocator.getInstance().getService(BeamlineTypeServiceLocalHome.class);
				vo.setTypeVO(beamlineService.findBeamlineTypeByPk(vo.getTypePk()));
			}
			if (withAdminGroup && vo.getAdminGroupPk() != null) {
				AdministrativeGroupServiceLocal adminGrpService = (AdministrativeGroupServiceLocal) ServiceLocator.getInstance().getService(AdministrativeGroupServiceLocalHome.class);
				vo.setAdminGroupVO(adminGrpService.findAdministrativeGroupByPk(vo.getAdminGroupPk(), false));
			}
			if (withValidRuns) {
				RunServiceLocal runService = (RunServiceLocal) ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
				vo.setValidRuns(runService.findValidRunsByBeamline(vo.getPk(), false));
			}
            if (withExpGroups) {
                ExpGroupServiceLocal expGroupService = (ExpGroupServiceLocal) ServiceLocator.getInstance().getService(ExpGroupServiceLocalHome.class);
                vo.setExpGroupVOs(expGroupService.findExpGroupsByBeamline(vo.getPk(), true, false, false, false));
            }
            if (withReviewCommittee && vo.getReviewCommitteePk() != null) {
                // The review committee service is obtained through
                // Ejb3ServiceLocator.getLocalService with its interface class, not through
                // ServiceLocator with a home class like the other services.
                final ReviewCommitteeService rcService = (ReviewCommitteeService) Ejb3ServiceLocator.getInstance().getLocalService(ReviewCommitteeService.class);
                vo.setReviewCommitteeVO(rcService.findByPk(vo.getReviewCommitteePk(), false));
            }
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		} catch (Exception e) {
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not create one of the needed beans");
		}
	}
	
	public BeamlineVO[] findAllLikeName(String name, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withObsolete, boolean withReviewCommittee) throws FinderException {
		try {
			// withObsolete goes to the home finder as a filter, not to setLinkedVOs. It sits
			// between withValidRuns and withReviewCommittee in the parameter list, which matters
			// for positional callers.
			Collection beamlines = getHome().findAllLikeName(name, withObsolete);
			BeamlineVO[] vos = getBeamlineVOs(beamlines);
			setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
			return vos;
		} catch (NamingException e) {
			LOG.error("findAllLikeName: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
		// Both public wrappers share changeObsolete, which performs the argument check, the access
		// check and the rollback handling.
		changeObsolete(pk, Boolean.TRUE);
	}

	public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException {
		changeObsolete(pk, Boolean.FALSE);
	}
	
	private void changeObsolete(Long pk, Boolean obsolete) throws RemoveException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(pk, "pk");
		// obsolete is unboxed below, so it must not be null; it is checked here together with pk.
		MISCheckUtils.assertParam(obsolete, "obsolete");
		checkCreateChangeRemoveAccess();
		try {
			// Reads the stored VO from the entity, changes only its obsolete flag and writes it
			// back, so every other field keeps its stored value.
			BeamlineEntityLocal bean = getHome().findByPrimaryKey(pk);
			BeamlineVO vo = (BeamlineVO) bean.getData();
			vo.setObsolete(obsolete);
			// The second setData argument is the negation of the new flag: true when un-obsoleting
			// and false when obsoleting. In the obsoleting case this matches the false that
			// updateBeamline passes.
			bean.setData(vo, !obsolete);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

    public BeamlineVO[] findMissingAvailableShifts(Integer month, Integer year, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns) throws FinderException {
        try {
            // month and year go to the home finder unchanged. Review committees are never loaded
            // here, because false is always passed for that flag.
            Collection beamlines = getHome().findMissingAvailableShifts(month, year);
            BeamlineVO[] vos = getBeamlineVOs(beamlines);
            setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, false);
            return vos;
        } catch (NamingException e) {
            LOG.error("findMissingAvailableShifts: could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    public BeamlineVO[] findByReviewCommittee(Long rcPk, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns) throws FinderException {
        try {
            // This finder and the two after it never load the review committee, because they
            // always pass false for that flag.
            Collection beamlines = getHome().findByReviewCommittee(rcPk);
            BeamlineVO[] vos = getBeamlineVOs(beamlines);
            setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, false);
            return vos;
        } catch (NamingException e) {
            LOG.error("findByReviewCommittee: could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    public BeamlineVO[] findByReviewCommitteeCode(String rcCode, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns) throws FinderException {
        try {
            // Same as findByReviewCommittee, but selects by committee code through the home's
            // findByReviewCommitteeCode.
            Collection beamlines = getHome().findByReviewCommitteeCode(rcCode);
            BeamlineVO[] vos = getBeamlineVOs(beamlines);
            setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, false);
            return vos;
        } catch (NamingException e) {
            LOG.error("findByReviewCommitteeCode: could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    public BeamlineVO[] findByReviewCommitteeMember(boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns) throws FinderException {
        try {
            // No argument is passed, so the selection of beamlines is left entirely to the home's
            // findByReviewCommitteeMember.
            Collection beamlines = getHome().findByReviewCommitteeMember();
            BeamlineVO[] vos = getBeamlineVOs(beamlines);
            setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, false);
            return vos;
        } catch (NamingException e) {
            LOG.error("findByReviewCommitteeMember: could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    public BeamlineVO[] findAllWithRC(boolean noGenericBeamlines, boolean noLaboratories, boolean includeObsoletes, boolean withType, boolean withAdminGroup, boolean withExpGroups, boolean withValidRuns, boolean withReviewCommittee) throws FinderException {
        try {
            // Takes the same filter and enrichment flags as findAll but calls the home's
            // findAllWithRC finder. Its error log uses the findAll prefix, so a log search for
            // findAll also matches this method.
            final Collection beamlines = getHome().findAllWithRC(noGenericBeamlines, noLaboratories, includeObsoletes);
            final BeamlineVO[] vos = getBeamlineVOs(beamlines);
            setLinkedVOs(vos, withType, withAdminGroup, withExpGroups, withValidRuns, withReviewCommittee);
            return vos;
        } catch (NamingException e) {
            LOG.error("findAll: could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

} // end bean
