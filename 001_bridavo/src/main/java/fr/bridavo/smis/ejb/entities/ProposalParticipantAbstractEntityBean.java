/*
 * Bean-managed persistence entity for one proposal participant, where every database access goes
 * through the ProposalParticipantDAO singleton. The container callbacks load, store, insert and
 * delete the value object held in `data`, and its key is mirrored in `pk`. The finder methods
 * reject null keys before touching the database, ask the DAO for primary keys, and turn a
 * SQLException into a FinderException. Clients read through getData and write through setData,
 * which validates, copies into `data` and calls makeDirty so a subclass can decide when ejbStore
 * must write. setEntityContext must run before ejbLoad, because ejbLoad takes its key from the
 * context.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalParticipantDAO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * an EJB entity to manage proposal participant persistence and querries
 * 
 */
public abstract class ProposalParticipantAbstractEntityBean implements EntityBean {
	private static final Logger LOG = Logger.getLogger(ProposalParticipantAbstractEntityBean.class); 
    /**
     * Key of the row this instance represents. It is null until ejbCreate or ejbLoad sets it and
     * again after ejbRemove. setData compares incoming value objects against it.
     */
    private Long pk=null;
    private EntityContext ctx = null;
    /**
     * Current value object of the entity. ejbLoad and ejbCreate replace it, setData updates it in
     * place, and ejbStore writes it.
     */
    private ProposalParticipantVO data;
    
    
    /**
     * Hook that setData calls after copying new values in, so a subclass can record that a store
     * is pending.
     */
    protected abstract void makeDirty();

    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        this.ctx = null;
    }

    /**
     * Deletes the row by `pk`. On a SQLException both fields keep their values and a
     * RemoveException carrying the driver message is thrown instead.
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException {
        try {
            ProposalParticipantDAO.getInstance().remove(pk);
            if (LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
            // The fields are cleared only after the delete succeeded, so the instance carries no
            // state of the removed row back into the pool.
            pk=null;
            data=null;
        } catch (SQLException e) {
            LOG.error("ejbRemove: could not delete object " + data,e);
            throw new RemoveException("Could not delete object in DB: " + e.getMessage());
        }
    }

    /**
     * Nothing to acquire or release here; after activation the container restores the state
     * through ejbLoad.
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }
    
    
	/**
	 * Home method that uses no instance state: it hands both laboratory keys to the DAO and
	 * reports a SQL failure as a CreateException.
	 */
	public void ejbHomeChangeLabo(Long oldLaboratoryPk, Long newLaboratoryPk) throws CreateException {
		try {
			ProposalParticipantDAO.getInstance().changeLaboratory(oldLaboratoryPk, newLaboratoryPk);
		} catch (SQLException e) {
			LOG.error("ejbHomeChangeLaboratory: could not change laboratory oldLaboratoryPk=" + oldLaboratoryPk + " to newLaboratoryPk=" + newLaboratoryPk,e);
			throw new CreateException("Could not change laboratory in DB: " + e.getMessage());
		}
	}

	/**
	 * Same pattern as ejbHomeChangeLabo, applied to the two scientist keys through the DAO's
	 * changeUser.
	 */
	public void ejbHomeChangeUser(Long oldScMat, Long newScMat) throws CreateException {
		try {
			ProposalParticipantDAO.getInstance().changeUser(oldScMat, newScMat);
		} catch (SQLException e) {
			LOG.error("ejbHomeChangeLaboratory: could not change laboratory oldScMat=" + oldScMat + " to newScMat=" + newScMat,e);
			throw new CreateException("Could not change laboratory in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns the count the DAO reports. A SQLException is thrown as a CreateException rather than
	 * returning the initial 0.
	 */
	public int ejbHomeUpdateUserExp(Long oldScMat, Long newScMat) throws CreateException {
		int nbUpdates = 0;
		try {
			nbUpdates = ProposalParticipantDAO.getInstance().updateUserExp(oldScMat, newScMat);
		} catch (SQLException e) {
			LOG.error("ejbHomeUpdateUserExp: could not update User Exp oldScMat=" + oldScMat + " to newScMat=" + newScMat,e);
			throw new CreateException("Could not update User Exp in DB: " + e.getMessage());
		}
		return nbUpdates;
	}

    public void ejbLoad() throws EJBException, RemoteException {
        try {
            // The key comes from the entity context, so this fails if setEntityContext has not
            // run.
            data = ProposalParticipantDAO.getInstance().load((Long)ctx.getPrimaryKey());
            // A missing row is reported as NoSuchEntityException, an EJBException subtype, rather
            // than leaving `data` null.
            if (data ==null) {
            	LOG.error("ejbLoad: Could not load proposal participant for pk=" + ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load proposal participant for pk=" + ctx.getPrimaryKey().toString());
            }
            // `pk` is taken from the loaded object. Because it is set only after a successful
            // load, the SQLException log below may show the previous key.
            pk = data.getPk();
            if (LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
        } catch (SQLException e) {
            LOG.error("ejbLoad: could not load proposal participant with pk=" + pk,e);
            throw new EJBException("Could not load proposal participant from DB: " + e.getMessage());
        }
    }

    /**
     * Writes the whole value object on every call. Catching Throwable means runtime errors from
     * the DAO or the logging helper also surface as EJBException.
     */
    public void ejbStore() throws javax.ejb.EJBException, RemoteException {
    	try {
    	    ProposalParticipantDAO.getInstance().store(data);
    	    if (LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
    	} catch (Throwable t) {
    		LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data),t);
    		throw new EJBException("Could not store object to DB: " + t.getMessage());
    	}
    }
    
    public java.lang.Long ejbFindByPrimaryKey(Long proposalParticipantPk) throws FinderException {
        // A null key is rejected as ObjectNotFoundException, a FinderException subtype, without
        // querying the database.
        if (proposalParticipantPk==null) {
        	LOG.error("ejbFindByPrimaryKey: proposalParticipantPk is null");
        	throw new ObjectNotFoundException ("Primary key is null");
        }
        try {
        	Long pk = ProposalParticipantDAO.getInstance().findByPK(proposalParticipantPk);
        	// The DAO signals absence with null, which is turned into ObjectNotFoundException
        	// because a single-object finder must not return null.
        	if (pk==null) {
        		LOG.error("ejbFindByPrimaryKey: No proposal participant found with proposalParticipantPk=" + proposalParticipantPk.toString());
        		throw new ObjectNotFoundException("No proposal participant found with proposalParticipantPk=" + proposalParticipantPk.toString());
        	}
        	return pk;
        } catch (SQLException e) {
        	LOG.error("ejbFindByPrimaryKey: could not find proposal participant with proposalParticipantPk=" + proposalParticipantPk,e);
        	throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
        }
    }
    
    /**
     * Finds all proposal participants of a proposal
     * 
     * @param proposalPk the proposal primary key
     * @param loadIfScientistNotObsolete if true, only participants linked to not obsolete scientist are returned
     * @return a Collection of 0 or more Long entity instances
     * @ejb:interface-method view-type="local-home"
     */
    public java.util.Collection ejbFindByProposal(Long proposalPk, boolean loadIfScientistNotObsolete) throws FinderException {
        // Collection finder: a null proposal key is an error, but an empty result is valid and
        // only logged at debug level.
        if (proposalPk==null) {
        	LOG.error("ejbFindByProposal: proposalPk is null");
        	throw new ObjectNotFoundException ("Proposal primary key is null");
        }
        try {
        	Collection res = ProposalParticipantDAO.getInstance().findByProposal(proposalPk, loadIfScientistNotObsolete);
            // The DAO result must not be null; a null would throw NullPointerException here rather
            // than a FinderException.
            if (res.size()==0&&LOG.isDebugEnabled())
        		LOG.debug("ejbFindByProposal: No proposal participant found with proposalPk=" + proposalPk.toString());
        	return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindByProposal: could not find proposal participant with proposalPk=" + proposalPk,e);
        	throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
        }
    }
    
    /**
     * Finds the proposal participant corresponding to the scientist in the proposal.
     * 
     * @param proposalPk the proposal primary key
     * @param scientistPk the scientist primary key
     * @return the Long primary key of the entity instance; an ObjectNotFoundException is thrown if none exists
     * @ejb:interface-method view-type="local-home"
     */
    public java.lang.Long ejbFindByProposalAndScientist(Long proposalPk, Long scientistPk) throws FinderException {
        // Both keys are checked before the query, each with its own message.
        if (proposalPk==null) {
        	LOG.error("ejbFindByProposalAndScientist: proposalPk is null");
        	throw new ObjectNotFoundException ("Proposal primary key is null");
        }
        if (scientistPk==null) {
        	LOG.error("ejbFindByProposalAndScientist: scientistPk is null");
        	throw new ObjectNotFoundException ("Scientist primary key is null");
        }
        try {
        	Long proposalParticipanPk = ProposalParticipantDAO.getInstance().findByProposalAndScientist(proposalPk, scientistPk);
        	// Unlike the collection finders, finding no match is an error for this single-result
        	// lookup.
        	if (proposalParticipanPk == null) {
        		LOG.error("ejbFindByProposalAndScientist: No proposal participant found with proposalPk=" + proposalPk + " and scientistPk=" + scientistPk);
        		throw new ObjectNotFoundException("ejbFindByProposalAndScientist: No proposal participant found with proposalPk=" + proposalPk + " and scientistPk=" + scientistPk);
        	}        	
        	return proposalParticipanPk;
        } catch (SQLException e) {
        	LOG.error("ejbFindByProposalAndScientist: could not find proposal participant with proposalPk=" + proposalPk + " and scientistPk=" + scientistPk,e);
        	throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
        }
    }
    
    /**
     * Finds all proposal participants of a proposal submission
     * 
     * @param proposalSubmissionPk the proposal submission primary key
     * @return a Collection of 0 or more Long entity instances
     * @ejb:interface-method view-type="local-home"
     */
    public java.util.Collection ejbFindByProposalSubmission(Long proposalSubmissionPk) throws FinderException {
        // Same pattern as ejbFindByProposal, keyed by proposal submission; an empty collection is
        // returned as is.
        if (proposalSubmissionPk==null) {
        	LOG.error("ejbFindByProposalSubmission: proposalSubmissionPk is null");
        	throw new ObjectNotFoundException ("Proposal submission primary key is null");
        }
        try {
        	Collection res = ProposalParticipantDAO.getInstance().findByProposalSubmission(proposalSubmissionPk);
            if (res.size()==0&&LOG.isDebugEnabled())
        		LOG.debug("ejbFindByProposalSubmission: No proposal participant found with proposalSubmissionPk=" + proposalSubmissionPk.toString());
        	return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindByProposalSubmission: could not find proposal participant with proposalSubmissionPk=" + proposalSubmissionPk,e);
        	throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
        }
    }

    /**
     * Finds all main proposers of a proposal
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more Long entity instances of main proposers
     * @ejb:interface-method view-type="local-home"
     */
    public java.util.Collection ejbFindMainProposers(Long proposalPk) throws FinderException {
        // Null key rejected, DAO queried, and an empty result logged at debug level but still
        // returned.
        if (proposalPk==null) {
        	LOG.error("ejbFindMainProposers: proposalPk is null");
        	throw new ObjectNotFoundException ("Proposal primary key is null");
        }
        try {
        	Collection res = ProposalParticipantDAO.getInstance().findMainProposers(proposalPk);
            if (res.size()==0&&LOG.isDebugEnabled())
        		LOG.debug("ejbFindMainProposers: No main proposal participant found with proposalPk=" + proposalPk.toString());
        	return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindMainProposers: could not find main proposal participant with proposalPk=" + proposalPk,e);
        	throw new FinderException("Could not find main proposal participant in DB: " + e.getMessage());
        }
    }
    
    /**
     * Finds all proposers of a proposal
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more Long for entity instances of proposers
     * @ejb:interface-method view-type="local-home"
     */
    public java.util.Collection ejbFindProposers(Long proposalPk) throws FinderException {
        // Same null check and DAO delegation as ejbFindMainProposers, using the DAO's
        // findProposers query.
        if (proposalPk==null) {
        	LOG.error("ejbFindProposers: proposalPk is null");
        	throw new ObjectNotFoundException ("Proposal primary key is null");
        }
        try {
        	Collection res = ProposalParticipantDAO.getInstance().findProposers(proposalPk);
            if (res.size()==0&&LOG.isDebugEnabled())
        		LOG.debug("ejbFindProposers: No proposer proposal participant found with proposalPk=" + proposalPk.toString());
        	return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindProposers: could not find proposer proposal participant with proposalPk=" + proposalPk,e);
        	throw new FinderException("Could not find proposer proposal participant in DB: " + e.getMessage());
        }
    }

    /**
     * Finds all users of a proposal
     * 
     * @param proposalPk the proposal primary key
     * @return a Collection of 0 or more Long entity instances
     * @ejb:interface-method view-type="local-home"
     */
    public java.util.Collection ejbFindUsers(Long proposalPk) throws FinderException {
        // Same null check and DAO delegation as the other proposal finders, using findUsers.
        if (proposalPk==null) {
        	LOG.error("ejbFindUsers: proposalPk is null");
        	throw new ObjectNotFoundException ("Proposal primary key is null");
        }
        try {
        	Collection res = ProposalParticipantDAO.getInstance().findUsers(proposalPk);
            if (res.size()==0&&LOG.isDebugEnabled())
        		LOG.debug("ejbFindUsers: No user proposal participant found with proposalPk=" + proposalPk.toString());
        	return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindUsers: could not find user proposal participant with proposalPk=" + proposalPk,e);
        	throw new FinderException("Could not find user proposal participant in DB: " + e.getMessage());
        }
    }

    /**
     * The DAO receives the object from newBeanInstance, not the caller's object. What the DAO
     * returns becomes `data`, and its key is returned so the container can bind this instance's
     * identity.
     */
    public java.lang.Long ejbCreate(ProposalParticipantVO data) throws CreateException,VOValidateException {
    	try {
    		// store the new value object to the database
    		ProposalParticipantVO dataCopy=(ProposalParticipantVO)MISBeanUtils.newBeanInstance(data);
    		this.data = ProposalParticipantDAO.getInstance().create(dataCopy);
    		if (LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
    		
    		// set the pk
			pk = this.data.getPk();
    		return pk;
    	} catch (SQLException e) {
            LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data),e);
            throw new CreateException("Could not create object in DB: " + e.getMessage());
        } catch (VOValidateException e) {
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data),e);
            throw e;
        } catch (Exception e) {
            LOG.error("ejbCreate: can not copy value object",e);
            throw new EJBException("the beans value object could not be copied",e);
        }
    }
    
    /**
     * Returns the result of newBeanInstance applied to `data` instead of the field itself;
     * failures become EJBException.
     */
    public ProposalParticipantVO getData() {
        try { 
            return (ProposalParticipantVO)MISBeanUtils.newBeanInstance(data);
         } catch (Exception e) {
             LOG.error("getData: can not copy value object",e);
             throw new EJBException("the beans value object could not be copied",e);
        }
    }

    public void setData(ProposalParticipantVO data) throws VOValidateException {
    	// A null argument is rejected before any key handling.
    	MISCheckUtils.assertParam(data,"data");
    	
    	// the pk field is taken from the EJB if unset, otherwise it must match
    	if (data.getPk()==null) {
    		data.setPk(pk);
    	} else if (!data.getPk().equals(pk)) {
    		LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
    		throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
    	}
        // validate fields and take the data if everything is ok 
    	ProposalParticipantDAO.getInstance().checkAndCompleteData(data,false);

        // store the values in the EJB
        try { 
        	// Values are copied into the existing `data` object. makeDirty runs only after the
        	// copy returns without error.
        	MISBeanUtils.copyBeanProperties(data,this.data);
        	makeDirty();
         } catch (Exception e) {
             LOG.error("setData: can not copy value object",e);
             throw new EJBException("the passed value object could not be copied",e);
        }
    }
    public Long getPk() {
    	return pk;
    }
    
    /**
     * Same pattern as ejbFindByProposalSubmission, but it asks the DAO for main proposers of the
     * submission only.
     */
    public Collection ejbFindProposalSubmissionMainProposers(Long proposalSubmissionPk) throws FinderException {
        if (proposalSubmissionPk == null) {
        	LOG.error("ejbFindProposalSubmissionMainProposers: proposalSubmissionPk is null");
        	throw new ObjectNotFoundException ("ProposalSubmission primary key is null");
        }
        try {
        	Collection res = ProposalParticipantDAO.getInstance().findProposalSubmissionMainProposers(proposalSubmissionPk);
            if (res.size()==0&&LOG.isDebugEnabled())
        		LOG.debug("ejbFindProposalSubmissionMainProposers: No main proposal participant found with proposalSubmissionPk=" + proposalSubmissionPk.toString());
        	return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindMainProposers: could not find main proposal participant with proposalPk=" + proposalSubmissionPk,e);
        	throw new FinderException("Could not find main proposal participant in DB: " + e.getMessage());
        }
    }    
    
    
   
}
