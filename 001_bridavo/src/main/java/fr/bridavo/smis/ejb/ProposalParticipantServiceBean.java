/*
 * Stateless session bean that creates, updates, removes and looks up proposal participant entities
 * through their local home and hands out ProposalParticipantVO copies. Write methods first run
 * checkCreateChangeRemoveAccess against the authorization service, then call the entity home; on
 * failure they log, mark the container transaction rollback-only through the session context and
 * rethrow. Find methods only log and wrap errors in FinderException. They turn entity collections
 * into VO arrays with getProposalParticipantVOs and then attach linked VOs, chosen by flag, with
 * setLinkedVOs, which fetches them from other services via ServiceLocator. Bulk removals go
 * through removeProposalParticipant one participant at a time, so each deletion is access-checked
 * again.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalParticipantEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalParticipantEntityLocalHome;
import fr.bridavo.smis.vos.ProposalParticipantVO;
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

/**
 * This session bean handles the logic to create/remove/query a proposal participants
 * 
 * @ejb.bean name="ProposalParticipantService"
 *           jndi-name="ProposalParticipantService"
 *           type="Stateless"
 * @ejb.security-role-ref role-name="mis"
 * @ejb.transaction type="Required"
 * @ejb.env-entry name="ScientistService" type="String" value="ScientistServiceLocal"
 */
public class ProposalParticipantServiceBean implements SessionBean {
	
	/**
	 * log4j logger
	 */
	private static final Logger LOG = Logger .getLogger(ProposalParticipantServiceBean.class);
	
	/**
	 * Set by the container through setSessionContext before any business method runs; all write
	 * paths call setRollbackOnly on it when they fail.
	 */
	private SessionContext context = null;
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) throws EJBException,
                                                         RemoteException {
        context = ctx;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.ejb.SessionBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO createProposalParticipant(ProposalParticipantVO proposalParticipantVO) throws CreateException,
            AccessDeniedException, VOValidateException {
        // Checked first so that the access check below never reads pks from a null VO.
        MISCheckUtils.assertParam(proposalParticipantVO, "vo");
        // The participant does not exist yet, so access is judged only by the VO's proposal or
        // submission pk; a VO with both of them null is refused with AccessDeniedException.
        checkCreateChangeRemoveAccess(proposalParticipantVO.getProposalPk(), proposalParticipantVO.getProposalSubmissionPk(), null);
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // The entity is built from the VO inside the container transaction; a
            // VOValidateException thrown here is caught below, and the transaction is rolled back.
            ProposalParticipantEntityLocal local = home.create(proposalParticipantVO);
            // Returns the entity's own data rather than the caller's VO, so the caller sees
            // exactly what was stored.
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // Rollback-only keeps anything already written in this transaction from committing;
            // the lookup failure is then reported as CreateException, a type this method declares.
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            // Rethrown unchanged after marking rollback, so callers still get the container's
            // original reason.
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            // Validation failures also roll back, then reach the caller with their original
            // detail.
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO updateProposalParticipant(ProposalParticipantVO proposalParticipantVO) throws CreateException,
            AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(proposalParticipantVO, "vo");
        // An update needs the participant pk to find the existing entity; a VO without one is
        // rejected here.
        MISCheckUtils.assertParam(proposalParticipantVO.getPk(), "vo.getPk");
        // All three pks are passed, but when the proposal or submission pk is set the check uses
        // those, and the participant pk is only the fallback when both are null.
        checkCreateChangeRemoveAccess(proposalParticipantVO.getProposalPk(), proposalParticipantVO.getProposalSubmissionPk(), proposalParticipantVO.getPk());
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // A pk with no entity raises FinderException, which is mapped below to CreateException
            // because the method does not declare FinderException.
            ProposalParticipantEntityLocal local = home.findByPrimaryKey(proposalParticipantVO.getPk());
            local.setData(proposalParticipantVO);
            // Read back after setData so the returned VO shows the stored values.
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            // A vanished participant is reported as CreateException with rollback, keeping to the
            // method's declared exceptions.
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public int updateScientistPk(Long oldPk, Long newPk) throws CreateException,
            AccessDeniedException {
        MISCheckUtils.assertParam(oldPk, "oldPk");
        MISCheckUtils.assertParam(newPk, "newPk");
        // Stays 0 only until the home call below replaces it; any exception leaves the method
        // before it is returned.
        int nbUpdates = 0;
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // The entity home performs the bulk change of oldPk to newPk, and its int result is
            // returned unchanged to the caller.
            nbUpdates = home.updateUserExp(oldPk, newPk);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            // A CreateException from the home call rolls back the transaction and is rethrown as
            // is.
            context.setRollbackOnly();
            throw e;
        }
        return nbUpdates;
    }
    
    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipant(Long pk) throws RemoveException,
            AccessDeniedException {
        MISCheckUtils.assertParam(pk, "pk");
        // Only the participant pk is known here, so the access rule falls through to the
        // participant-level check.
        checkCreateChangeRemoveAccess(null, null, pk);
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // A missing participant becomes RemoveException below, after rollback.
            ProposalParticipantEntityLocal local = home.findByPrimaryKey(pk);
            // Deletes the entity; a RemoveException from the container is logged, rolled back and
            // rethrown.
            local.remove();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipantsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        // Access is checked once on the proposal here, and each deletion in the loop below runs
        // its own participant-level check as well.
        checkCreateChangeRemoveAccess(proposalPk, null, null);
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // The second argument is false, the same value the six-argument
            // findProposalParticipantsForProposal passes for loadOnlyIfScientistNotObsolete.
            Collection locals = home.findByProposal(proposalPk, false);
            // A null or empty collection removes nothing and raises no error.
            if (locals != null && !locals.isEmpty()) {
                Iterator it = locals.iterator();
                while (it.hasNext()) {
                    ProposalParticipantEntityLocal item = (ProposalParticipantEntityLocal) it.next();
                    // Goes through removeProposalParticipant rather than item.remove(), so every
                    // deletion gets the participant access check and the same rollback handling;
                    // the first failure stops the loop and propagates.
                    removeProposalParticipant(item.getPk());
                }
            }
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            // A RemoveException raised by the nested call has already marked rollback; here it is
            // logged a second time and rethrown.
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO findProposalParticipantByPk(Long pk,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException {
        // Finder methods never mark rollback; lookup problems are only logged and wrapped in
        // FinderException.
        MISCheckUtils.assertParam(pk, "pk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // An unknown pk throws FinderException straight to the caller.
            ProposalParticipantEntityLocal bean = home.findByPrimaryKey(pk);
            ProposalParticipantVO vo = bean.getData();
            // Linked VOs are attached after the copy, so the flags decide how much extra loading
            // this call triggers.
            setLinkedVOs(vo, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return vo;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }


    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsByPks(Long[] pks,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException {
        // Each pk is looked up on its own through findProposalParticipantByPk, so every entry gets
        // the same linked-VO flags.
        MISCheckUtils.assertArrayParam(pks, "pks");
        // The result has the same length and order as pks; for example, pks {7, 3} gives
        // participant 7 at index 0 and participant 3 at index 1. A duplicate pk yields the same
        // participant twice, and one unknown pk fails the whole call.
        ProposalParticipantVO[] results = new ProposalParticipantVO[pks.length];
        for(int i = 0 ; i < pks.length ; i++) {
            results[i] = findProposalParticipantByPk(pks[i], withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
        }
        return results;
    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposalSubmission(Long proposalSubmissionPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException {
        MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            Collection locals = home.findByProposalSubmission(proposalSubmissionPk);
            // A null collection from the finder gives a null array, which setLinkedVOs passes
            // over.
            ProposalParticipantVO[] results = getProposalParticipantVOs(locals);
            setLinkedVOs(results, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposal(Long proposalPk,
            boolean loadOnlyIfScientistNotObsolete,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // loadOnlyIfScientistNotObsolete is passed straight to the entity finder as its second
            // argument.
            Collection locals = home.findByProposal(proposalPk, loadOnlyIfScientistNotObsolete);
            ProposalParticipantVO[] results = getProposalParticipantVOs(locals);
            setLinkedVOs(results, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposal(Long proposalPk,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // Behaves like the seven-argument overload called with loadOnlyIfScientistNotObsolete
            // set to false.
            Collection locals = home.findByProposal(proposalPk, false);
            ProposalParticipantVO[] results = getProposalParticipantVOs(locals);
            setLinkedVOs(results, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }

    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO findProposalParticipantsForProposalAndScientist(Long proposalPk, Long scientistPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        MISCheckUtils.assertParam(scientistPk, "scientistPk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            ProposalParticipantEntityLocal participantEntityLocal = home.
                findByProposalAndScientist(proposalPk, scientistPk);
            ProposalParticipantVO result = participantEntityLocal.getData();
            setLinkedVOs(result, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }

    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findMainProposersForProposal(Long proposalPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry)  throws FinderException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            // The main-proposer selection is made by the entity finder itself; this method only
            // converts the result and attaches linked VOs.
            Collection locals = home.findMainProposers(proposalPk);
            ProposalParticipantVO[] results = getProposalParticipantVOs(locals);
            setLinkedVOs(results, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipantsForProposalSubmission(Long proposalSubmissionPk) throws
            RemoveException, AccessDeniedException {
        MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
        // Access is checked on the submission alone; each deletion below is checked again at
        // participant level.
        checkCreateChangeRemoveAccess(null, proposalSubmissionPk, null);
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            Collection locals = home.findByProposalSubmission(proposalSubmissionPk);
            // Collects the pks of participants whose removal is postponed until all the others are
            // gone.
            Collection mainProposers = new ArrayList();
            if (locals != null && !locals.isEmpty()) {
                Iterator it = locals.iterator();
                while (it.hasNext()) {
                    ProposalParticipantEntityLocal item = (ProposalParticipantEntityLocal) it.next();
                    ProposalParticipantVO proposer = item.getData();
                    // Only an explicit FALSE is removed at once, while TRUE and null are both
                    // deferred. For example, with A=FALSE, B=TRUE and C=null, A is removed in this
                    // loop and then B and C in the second loop.
                    if (Boolean.FALSE.equals(proposer.getMainProposer())) {
                        removeProposalParticipant(proposer.getPk());
                    } else {
                        mainProposers.add(proposer.getPk());
                    }
                }
                // the main proposers are removed after the other participants
                for (it = mainProposers.iterator(); it.hasNext();) {
                    // Deferred participants go through the same removeProposalParticipant path, so
                    // they get the same access check and error handling.
                    removeProposalParticipant((Long) it.next());
                }
            }
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }
    
    /**
     * Get the EJB local home object
     * 
     * @return the EJB local home object
     * @throws NamingException
     *             in case of a naming exception
     */
    private ProposalParticipantEntityLocalHome getHome() throws NamingException {
        // Every call asks the ServiceLocator singleton for the entity local home; callers wrap its
        // NamingException in their own declared exception types.
        ServiceLocator sl = ServiceLocator.getInstance();
        return (ProposalParticipantEntityLocalHome) sl
                .getHome(ProposalParticipantEntityLocalHome.class);
    }

    /**
     * Checks that the current user may create, change or remove a proposal participant
     * 
     * @throws AccessDeniedException
     *             if the user is not allowed or the parameters are missing
     */
    private void checkCreateChangeRemoveAccess(Long proposalPk, Long proposalSubmissionPk, Long proposalParticipantPk) throws
        AccessDeniedException {
        // Throws exception if not allowed
        try {
            // The authorization service is fetched anew for each check, through ServiceLocator.
            ServiceLocator sl = ServiceLocator.getInstance();
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) sl
                .getService(AuthorizationServiceLocalHome.class);
            // If the proposal or submission pk is set, the submission-level right is checked with
            // (submissionPk, proposalPk, null), and the participant pk is ignored. Only when both
            // are null is the participant checked, and all three null is refused. For example,
            // removing participant 12 checks participant 12, while creating with proposalPk 5
            // checks (null, 5, null).
            if ((proposalPk == null) && (proposalSubmissionPk == null)) {
                if (proposalParticipantPk != null) {
                    autService.checkUserRightToModifyProposalParticipant(proposalParticipantPk);
                } else {
                    // Thrown inside the try block, so the handler below logs it as a warning and
                    // marks rollback like any refusal.
                    throw new AccessDeniedException("Missing parameters for access rights");
                }
            } else {
                autService.checkUserRightToModifyProposalSubmission(proposalSubmissionPk, proposalPk, null);
            }
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            // A refusal marks the transaction rollback-only before it reaches the caller, even
            // when the caller goes on to catch it.
            context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            // CreateException and NamingException are turned into AccessDeniedException, so
            // callers only ever see the type this method declares.
            throw new AccessDeniedException("Could not create one of the needed beans");
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }

    /**
     * Creates a ProposalParticipantVO[] from the collection of entity objects
     * 
     * @param localEntities
     *            the collection of entity objects
     * @return an array of the value objects
     * @throws FinderException
     *             in case of a finder exception
     */
    private ProposalParticipantVO[] getProposalParticipantVOs(Collection localEntities) throws FinderException {
        // A null collection yields null, not an empty array; the find methods pass this null on to
        // their callers.
        if (localEntities == null) {
            return null;
        }
        // Sized up front to the collection's size, since exactly one VO is added per entity.
        ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            ProposalParticipantEntityLocal item = (ProposalParticipantEntityLocal) it.next();
            ProposalParticipantVO vo = item.getData();
            results.add(vo);
        }
        ProposalParticipantVO[] tmpResults = new ProposalParticipantVO[results.size()];
        // toArray with an exact-size typed array returns that array filled, so the cast to
        // ProposalParticipantVO[] holds.
        return (ProposalParticipantVO[]) results.toArray(tmpResults);
    }

    /**
     * Sets the linked VOs from the EJBs
     * 
     * @param vos the ProposalParticipantVOs to fill
     * @param withProposal whether to set the linked proposal
     * @param withProposalSubmission whether to set the linked proposal submission
     * @param withScientist whether to set the linked scientist
     * @param withLaboratory whether to set the linked laboratory
     * @param withCountry whether to set the linked country
     * @throws FinderException
     *             in case of a finder exception
     */
    private void setLinkedVOs(ProposalParticipantVO[] vos, boolean withProposal, boolean withProposalSubmission,
            boolean withScientist, boolean withLaboratory, boolean withCountry) throws FinderException {
        // A null or empty array is a no-op, so callers can pass the output of
        // getProposalParticipantVOs straight in.
        if (vos == null || vos.length <= 0) {
            return;
        }
        for(int i = 0 ; i < vos.length ; i++) {
            setLinkedVOs(vos[i], withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
        }
    }
    
    /**
     * Sets the linked VOs from the EJBs
     * 
     * @param vo the ProposalParticipantVO to fill
     * @param withProposal whether to set the linked proposal
     * @param withProposalSubmission whether to set the linked proposal submission
     * @param withScientist whether to set the linked scientist
     * @param withLaboratory whether to set the linked laboratory
     * @param withCountry whether to set the linked country
     * @throws FinderException
     *             in case of a finder exception
     */
    private void setLinkedVOs(ProposalParticipantVO vo, boolean withProposal, boolean withProposalSubmission,
            boolean withScientist, boolean withLaboratory, boolean withCountry) throws FinderException {
        // A null element, or a null VO passed directly, is rejected before any lookup.
        MISCheckUtils.assertParam(vo, "vo");
        try {
            // The proposal is loaded only when its flag is true and the VO carries a proposal pk.
            if (withProposal && vo.getProposalPk() != null) {
                ServiceLocator sl = ServiceLocator.getInstance();
                ProposalServiceLocal proposalService = (ProposalServiceLocal) sl
                .getService(ProposalServiceLocalHome.class);
                // Loads the proposal with each of its sixteen boolean options set to false.
                vo.setProposalVO(proposalService.findProposalByPk(
                        vo.getProposalPk(),
                        false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false));
            }
            if (withProposalSubmission && vo.getProposalSubmissionPk() != null) {
                ServiceLocator sl = ServiceLocator.getInstance();
                ProposalSubmissionServiceLocal proposalSubmissionService = (ProposalSubmissionServiceLocal) sl
                .getService(ProposalSubmissionServiceLocalHome.class);
                // Loads the submission with eighteen boolean options, of which only the fifteenth
                // is true.
                vo.setProposalSubmissionVO(proposalSubmissionService.findProposalSubmissionByPk(
                        vo.getProposalSubmissionPk(),
                        false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false));
            }
            // Guarded by its flag alone; withLaboratory and withCountry are forwarded, so the
            // scientist VO gets its own laboratory and country under the same flags.
            if (withScientist) {
                ServiceLocator sl = ServiceLocator.getInstance();
                ScientistServiceLocal scientistService = (ScientistServiceLocal) sl
                .getService(ScientistServiceLocalHome.class);
                vo.setScientistVO(scientistService.findScientistByPk(vo.getScientistPk(), withLaboratory, withCountry));
            }
            // withCountry has no lookup of its own here; it only takes effect through the
            // scientist and laboratory lookups.
            if (withLaboratory && vo.getLabPk() != null) {
                ServiceLocator sl = ServiceLocator.getInstance();
                LaboratoryServiceLocal labService = (LaboratoryServiceLocal) sl
                .getService(LaboratoryServiceLocalHome.class);
                // The laboratory is loaded with false as its second option and the caller's
                // withCountry.
                vo.setLabVO(labService.findLaboratoryByPk(vo.getLabPk(), false, withCountry));
                // Keeps labPk in step with the pk of the laboratory VO that was actually returned.
                if (vo.getLabPk() != vo.getLabVO().getPk()) {
                    vo.setLabPk(vo.getLabVO().getPk());
                }
            }
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // Both naming and creation errors become FinderException, the only checked type the
            // calling find methods declare.
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findMainProposersForProposalSubmission(Long proposalSubmissionPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry)  throws FinderException {
        // Same path as findMainProposersForProposal, but the entity finder selects main proposers
        // by submission pk.
        MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
        try {
            ProposalParticipantEntityLocalHome home = getHome();
            Collection locals = home.findProposalSubmissionMainProposers(proposalSubmissionPk);
            ProposalParticipantVO[] results = getProposalParticipantVOs(locals);
            setLinkedVOs(results, withProposal, withProposalSubmission, withScientist, withLaboratory, withCountry);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

   
}
