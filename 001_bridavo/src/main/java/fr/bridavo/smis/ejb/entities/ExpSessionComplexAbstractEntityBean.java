package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpSessionComplexDAO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Logger;

/**
 * Implementation of the EJB-methods of the complex experiment session entity bean. This is the
 * abstract entity implementation.
 * @see MISBeanUtils
 */
public abstract class ExpSessionComplexAbstractEntityBean implements EntityBean {

	//////////////////////////////////////////////////////////////////////////////////
	//// EJB members
	//////////////////////////////////////////////////////////////////////////////////

	private static final Logger LOG = Logger.getLogger(ExpSessionComplexAbstractEntityBean.class);

	/** Primary key of the loaded experiment session */
	private Long pk = null;

	/** Entity context set by the container */
	private EntityContext ctx = null;

	/** Will contain the data of the experiment session to be implemented */
	private ExpSessionVO data;

	/** This has to be overwritten in derived subclasses */
	protected abstract void makeDirty();

	//////////////////////////////////////////////////////////////////////////////////
	//// EJB implementation of EJB methods
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Called by the container on instantiating this entity bean. Saves the
	 * EntityContext.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		// The context is kept so that ejbLoad can read the primary key the container assigned to
		// this instance.
		this.ctx = ctx;
	}

	/** Called by the container on unsetting the EntityContext. */
	public void unsetEntityContext() throws EJBException, RemoteException {
		// After this, ejbLoad can no longer read a primary key, so it must not run until a new
		// context is set.
		ctx = null;
	}

	/**
	 * Called by the container on activating the bean. Unused right now but must
	 * be implemented.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}
	

	/**
	 * Called by the container on passivating the bean. Unused right now but
	 * must be implemented.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * ejbLoad has to copy the data of the experiment session from the DB into the bean.
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The container fills in the primary key before ejbLoad, and it is the Long returned
			// by ejbFindByPrimaryKey, so the cast holds.
			data = ExpSessionComplexDAO.getInstance().load((Long)ctx.getPrimaryKey());
			// A null result means the row no longer exists. NoSuchEntityException tells the
			// container so, and the bean never runs with null data.
			if( data == null ) {
				LOG.error("ejbLoad: Could not load complex experiment session for pk="+ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load experiment session for pk="+ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded value object, not from the context, so getPk and setData
			// compare against what the DB returned.
			pk = data.getPk();
			// Guarded so the whole bean is turned into a string only when debug logging is on.
			if(LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"+MISBeanUtils.beanToString(data));
			}
		}
		catch(SQLException e) {
			LOG.error("ejbLoad: could not load experiment session with pk="+pk,e);
			// Only the message of the SQLException is passed on; the full stack trace is kept in
			// the log alone.
			throw new EJBException("Could not load experiment session from DB: "+e.getMessage());
		}
	}
	
	/**
	 * Finds an experiment session by its primary key.
	 * @param expSessionPk primary key (Long).
	 * @throws ObjectNotFoundException no such experiment session
	 * @throws FinderException finderror
	 */
	public Long ejbFindByPrimaryKey(Long expSessionPk) throws FinderException {
		// A null key is reported as not found, the same way as a key with no row, and never
		// reaches the DAO.
		if( expSessionPk == null ) {
			LOG.error("ejbFindByPrimaryKey: expSessionPk is null");
			throw new ObjectNotFoundException("Experiment session primary key is null");
		}
		try {
			// The DAO gives the key back only when a matching row exists; null means no match.
			Long pk = ExpSessionComplexDAO.getInstance().findByPK(expSessionPk);
			if( pk == null ) {
				LOG.error("ejbFindByPrimaryKey: No experiment session found with expSessionPk="+expSessionPk.toString());
				throw new ObjectNotFoundException("No experiment session found with expSessionPk="+expSessionPk.toString());
			}
			return pk;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find experiment session with expSessionPk="+expSessionPk,e);
			throw new FinderException("Could not find experiment session in DB: "+e.getMessage());
		}
	}

	/**
	 * This finder searches for experiment sessions of a given run.
	 * @param runPk the run it belongs to
	 * @param onlyInvited find only invited users
	 * @param onlySubmitted find only submitted users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection ejbFindByRun(Long runPk, boolean onlyInvited, boolean onlySubmitted)  
		throws FinderException 		{

		if( runPk == null ) {
			LOG.error("ejbFindByRun: runPk is null");
			throw new ObjectNotFoundException("Run primary key is null");
		}
		try {
			Collection res = ExpSessionComplexDAO.getInstance().findByRun(runPk,onlyInvited,onlySubmitted);
			// No match is a normal result for a finder that returns many rows. It is only logged
			// at debug level, and the empty collection is returned rather than an exception.
			if( res.size() == 0 ) {
				LOG.debug("ejbFindByRun: No experiment session found with runPk="+runPk.toString());
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByRun: could not find experiment session with runPk="+runPk,e);
			throw new FinderException("Could not find experiment session for run in DB: "+e.getMessage());
		}
	}
	/**
	 * This finder searches for experiment sessions of a given run and the status cancelled.
	 * @param runPk the run it belongs to
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection ejbFindByRunAndCancel(Long runPk)  
		throws FinderException 		{

		if( runPk == null ) {
			LOG.error("ejbFindByRunAndCancel: runPk is null");
			throw new ObjectNotFoundException("Run primary key is null");
		}
		try {
			Collection res = ExpSessionComplexDAO.getInstance().findByRunAndCancel(runPk);
			if( res.size() == 0 ) {
				LOG.debug("ejbFindByRunAndCancel: No experiment session found with runPk="+runPk.toString());
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByRunAndCancel: could not find experiment session with runPk="+runPk,e);
			throw new FinderException("Could not find experiment session for run in DB: "+e.getMessage());
		}
	}

	/**
	 * This finder searches for experiment sessions within a date range.
	 * @param startDate start date (MUST be filled!)
	 * @param endDate end date (MUST be filled!)
	 * @param onlyInvited search only for invited users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection ejbFindByDates(Date startDate, Date endDate,
			boolean onlyInvited) throws FinderException {

		// Both ends of the range are required. A null date is rejected before any query runs.
		if(startDate == null) {
			LOG.error("ejbFindByDates: startDate is null");
			throw new ObjectNotFoundException("Start date is null");
		}
		if(endDate == null) {
			LOG.error("ejbFindByDates: endDate is null");
			throw new ObjectNotFoundException("Proposal primary key is null");
		}
		
		try {
			Collection res = ExpSessionComplexDAO.getInstance().findByDates(startDate,endDate,onlyInvited);
			if( res.size() == 0 ) {
				LOG.debug("ejbFindByDates: No experiment session found with dates = "+startDate+" to "+endDate);
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByDates: No experiment session found with dates = "+startDate+" to "+endDate,e);
			throw new FinderException("Could not find experiment session for dates in DB: "+e.getMessage());
		}
	}

	/**
	 * This finder searches for experiment sessions within a run and a given proposal
	 * @param runPk run primary key
	 * @param proposalCode proposal code
	 * @param proposalCounter proposal counter
	 * @param onlyInvited search only for invited users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection ejbFindByRunAndProposal(Long runPk, String proposalCode, Integer proposalCounter,
			boolean onlyInvited) throws FinderException {

		// Only runPk is checked here; proposalCode and proposalCounter are passed to the DAO as
		// given, null included.
		if(runPk == null) {
			LOG.error("ejbFindByRunAndTravelCode: runPk is null");
			throw new ObjectNotFoundException("Run primary key is null");
		}
		
		try {
			Collection res = ExpSessionComplexDAO.getInstance().findByRunAndProposal(runPk,proposalCode,proposalCounter,onlyInvited);
			if( res.size() == 0 ) {
				LOG.debug("ejbFindByRunAndProposal: No experiment session found with runPk="+runPk.toString()+" proposal="+proposalCode+proposalCounter);
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByRunAndProposal: could not find experiment session with runPk="+runPk+" proposal="+proposalCode+proposalCounter,e);
			throw new FinderException("Could not find experiment session for run in DB: "+e.getMessage()+"runPk="+runPk+" proposal="+proposalCode+proposalCounter);
		}
	}

	/**
	 * This finder searches for experiment sessions within a run and a given travel code
	 * @param runPk run primary key
	 * @param travelCode travel code
	 * @param onlyInvited search only for invited users
	 * @return the experiment session pk list
	 * @throws FinderException could not find experiment session
	 */
	public Collection ejbFindByRunAndTravelCode(Long runPk, String travelCode,
			boolean onlyInvited) throws FinderException {
		// travelCode is not checked and is passed to the DAO as given, null included.
		if(runPk == null) {
			LOG.error("ejbFindByRunAndTravelCode: runPk is null");
			throw new ObjectNotFoundException("Run primary key is null");
		}
		
		try {
			Collection res = ExpSessionComplexDAO.getInstance().findByRunAndTravelCode(runPk,travelCode,onlyInvited);
			if( res.size() == 0 ) {
				LOG.debug("ejbFindByRunAndTravelCode: No experiment session found with runPk="+runPk.toString()+" travelCode="+travelCode);
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByRunAndTravelCode: could not find experiment session with runPk="+runPk+" travelCode="+travelCode,e);
			throw new FinderException("Could not find experiment session for run in DB: "+e.getMessage());
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//// EJB implementation of business methods
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * This is the set method for the attribute data. It copies all attributes of the passed value
	 * object to the bean data value object.
	 * @param data this value object will be copied to the bean data value object
	 * @exception VOValidateException passed value object is invalid
	 */
	public void setData(ExpSessionVO data) throws VOValidateException {
	
		MISCheckUtils.assertParam(data,"data");
		
		/** Be sure that the pk of the value object is the same as the pk of the bean! */
		if( data.getPk() == null ) {
			// A value object without a pk is bound to this bean's pk. This writes into the
			// caller's object, so callers may leave the pk out.
			data.setPk(this.pk);
		}
		else if( !data.getPk().equals(this.pk)) {
			// Copying a value object that has a different pk would mix the data of another session
			// into this one, so it is rejected before anything is copied.
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+this.pk);
			throw VOValidateException.getStdMsgException("pk","vo.errors.modified");
		}

		/** Copy properties from passed value object into bean value object. */
		try {
			// Properties are copied into the bean's own value object, and the caller's object is
			// never stored. makeDirty runs only when the copy succeeds.
			MISBeanUtils.copyBeanProperties(data,this.data);
			/** The object is dirty now. */
			makeDirty();
		}
		catch(Exception e) {
			// Any failure of the copy or of makeDirty becomes an EJBException, with the cause
			// kept.
			LOG.error("setData: can not copy value object",e);
			throw new EJBException("the passed value object could not be copied",e);
		}
	}

	/**
	 * This is the get method for the attribute data. Gives back a copy of the data value object.
	 * @return a copy of the data
	 */
	public ExpSessionVO getData() {
		try {
			// A new instance is returned, so a caller can change the bean state only through
			// setData, which also marks it dirty.
			return (ExpSessionVO)MISBeanUtils.newBeanInstance(this.data);
		}
		catch(Exception e) {
			LOG.error("getData: can not copy value object",e);
			throw new EJBException("the beans value object could not be copied",e);
		}
	}

	/**
	 * This is the get method for the attribute pk.
	 * @return pk
	 */
	public Long getPk() {
		// This is null until ejbLoad has run for this instance.
		return this.pk;
	}
}
