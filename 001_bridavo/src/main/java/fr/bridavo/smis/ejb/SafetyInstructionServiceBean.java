/*
 * Session bean that creates, updates, removes and reads safety instructions through the safety
 * instruction entity's local home, turning entities into value objects with getData. Create,
 * update and remove first run an admin-data rights check. On each failure they catch, they mark
 * the transaction rollback-only and rethrow it as their declared exception type. The two finders
 * skip the rights check and leave the transaction untouched.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.SafetyInstructionEntityLocal;
import fr.bridavo.smis.ejb.entities.SafetyInstructionEntityLocalHome;
import fr.bridavo.smis.vos.SafetyInstructionVO;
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

public class SafetyInstructionServiceBean implements SessionBean {
	
	private static final Logger LOG = Logger.getLogger(SafetyInstructionServiceBean.class);
	
	/**
	 * Set by the container; the write methods use it to mark the transaction rollback-only before
	 * throwing.
	 */
	private SessionContext context = null;

	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * @see SafetyInstructionService#createSafetyInstruction(SafetyInstructionVO)
	 */
	public SafetyInstructionVO createSafetyInstruction(SafetyInstructionVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException {
		
		// The argument check runs first and the rights check second, so the entity home is reached
		// only after both.
		MISCheckUtils.assertParam(vo, "vo");
		
		// Only users allowed to change admin data may create
		checkCreateChangeRemoveAccess();
		
		try {
			// The result is read back from the new entity rather than returned from the argument,
			// so it reflects what the entity stored.
			SafetyInstructionEntityLocal local = getHome().create(vo);
			return local.getData();
		} catch (NamingException e) {
			// A lookup failure becomes a CreateException. Each of the three paths marks rollback
			// first, so no partial create is committed.
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * @see SafetyInstructionService#updateSafetyInstruction(SafetyInstructionVO)
	 */
	public SafetyInstructionVO updateSafetyInstruction(SafetyInstructionVO vo) 
	 	throws CreateException, AccessDeniedException, VOValidateException {
		
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		
		// Only users allowed to change admin data may update
		checkCreateChangeRemoveAccess();

		try {
			// Loads the existing entity, overwrites it with the value object, then returns a copy
			// read back from the entity. A missing pk or a lookup failure reaches the caller as a
			// CreateException after rollback is marked.
			SafetyInstructionEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
			local.setData(vo);
			return local.getData();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * @see SafetyInstructionService#removeSafetyInstruction(Long)
	 */
	public void removeSafetyInstruction(Long pk) throws RemoveException, AccessDeniedException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		// Only users allowed to change admin data may remove
		checkCreateChangeRemoveAccess();
		
		try {
			// Lookup, not-found and removal failures all reach the caller as a RemoveException,
			// after rollback is marked.
			SafetyInstructionEntityLocal local = getHome().findByPrimaryKey(pk);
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
	 * @see SafetyInstructionService#findSafetyInstructionByPk(Long)
	 */
	public SafetyInstructionVO findSafetyInstructionByPk(Long pk) throws FinderException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		SafetyInstructionVO vo = null;
		
		// On this read-only path, a FinderException from findByPrimaryKey, such as one for an
		// unknown pk, propagates unchanged. A lookup failure is turned into a FinderException.
		try {
			SafetyInstructionEntityLocal bean = getHome().findByPrimaryKey(pk);
			vo = bean.getData();
			return vo;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * @see SafetyInstructionService#findAllSafetyInstructions()
	 */
	public SafetyInstructionVO[] findAllSafetyInstructions() throws FinderException {
		
		try {
			// An empty collection from findAll gives an empty array.
			Collection locals = getHome().findAll();
			return getSafetyInstructionVOs(locals);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Get the local home interface for the safety instruction entity bean.
	 * 
	 * @return local home interface for the entity bean.
	 * @throws NamingException
	 */
	private SafetyInstructionEntityLocalHome getHome() throws NamingException {
		// A NamingException from this lookup is left for each caller to turn into its own
		// exception type.
		return (SafetyInstructionEntityLocalHome)ServiceLocator.getInstance().getHome(SafetyInstructionEntityLocalHome.class);
	}
	
	/**
	 * Make sure the user has the necessary rights by calling a local service bean
	 * 
	 * @throws AccessDeniedException
	 */
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
		try {
			// All three failure kinds mark rollback and reach the caller as an
			// AccessDeniedException, so a failed lookup or bean creation blocks the write just as
			// a denial does.
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToChangeAdminData();
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Convert a collection of entity local interfaces into an array of value objects.
	 * 
	 * @param localEntities
	 * @return the array with all the safety instructions.
	 */
	private SafetyInstructionVO[] getSafetyInstructionVOs(Collection localEntities) {
		// A null collection gives null, not an empty array. For example, three entities give a
		// three-element array in the collection's iteration order.
		if (localEntities == null) {
			return null;
		}
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while (it.hasNext()) {
			results.add(((SafetyInstructionEntityLocal)it.next()).getData());
		}

		SafetyInstructionVO[] tmpResults = new SafetyInstructionVO[results.size()];
		return (SafetyInstructionVO[])results.toArray(tmpResults);
	}

}
