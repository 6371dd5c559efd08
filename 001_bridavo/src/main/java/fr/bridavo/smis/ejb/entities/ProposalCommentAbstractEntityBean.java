package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalCommentDAO;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ProposalCommentVO;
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
 *        Abstract Entity Bean: ProposalCommentAbstractEntityBean
 *   Description:  Entity Bean for the proposal comments of the mis database.
 */

public abstract class ProposalCommentAbstractEntityBean
	implements EntityBean
{	
	/**
	 * Logger for this class
	 */
	private static final Logger LOG = Logger.getLogger(ProposalCommentAbstractEntityBean.class);
	/**
	 * Null until ejbCreate or ejbLoad sets it, and set back to null after a successful ejbRemove.
	 */
	private Long pk = null;
	private EntityContext ctx = null;
	/**
	 * Only this bean holds this object. getData returns copies and setData copies into it, so
	 * callers never share it.
	 */
	private ProposalCommentVO data;

	/**
	 * Implemented by the concrete bean. setData calls it so that the concrete ejbStore knows there
	 * is something to write.
	 */
	protected abstract void makeDirty();

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
		{
		this.ctx = ctx;
		}

	public void unsetEntityContext() throws EJBException, RemoteException
		{
		this.ctx = null;
		}
	
	public void ejbRemove() throws RemoveException, EJBException, RemoteException
		{

		//delete comment text if no standard
		try {
			// The text is removed before the comment row. Any failure here, including a missing
			// text row, is only logged, so the comment is still removed.
			ProposalCommentTextEntityLocalHome proposalCommentTextHome = (ProposalCommentTextEntityLocalHome) ServiceLocator.getInstance().getHome(ProposalCommentTextEntityLocalHome.class);
			ProposalCommentTextEntityLocal proposalCommentText = proposalCommentTextHome.findByPrimaryKey(data.getCommentTextPk());
			// Standard texts are kept. Only a non-standard text goes with its comment.
			if (!proposalCommentText.getData().isStandardType()) {
				proposalCommentText.remove();
			}
		}
		catch(Exception e) {
			LOG.error("remove: could not remove linked data for pk=" + this.pk, e);
		}
		
		try {
			// pk and data are cleared only when the DAO call succeeds. On SQLException the state
			// stays as it was and RemoveException is thrown.
			ProposalCommentDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk="+ this.pk);
			}
			this.pk = null;
			this.data = null;
			
		   }
		catch (SQLException e)
			{
			LOG.error("ejbRemove: could not delete object " + this.data, e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
			}
		}
		
	public void ejbActivate() throws EJBException, RemoteException
		{
		//This method is here only to complete the class implementation.
		}
	
	public void ejbPassivate() throws EJBException, RemoteException
		{
		//This method is here only to complete the class implementation.
		}
	
	public void ejbLoad() throws EJBException, RemoteException
		{
		try
			{
			//using the Data Access Object (DAO), loads the data in this EJB from the DB
			this.data = ProposalCommentDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
			if (this.data==null)
				{
				LOG.error("ejbLoad: Could not load object for pk=" + this.ctx.getPrimaryKey().toString());				
				// A missing row is reported as NoSuchEntityException, not as a null data field, so
				// later calls never run on null data.
				throw new NoSuchEntityException("Could not load object for pk=" + this.ctx.getPrimaryKey().toString()); 
				}
			
			this.pk = this.data.getPk();
			 
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
			}

			
			}
		catch (SQLException e)
			{
			LOG.error("ejbLoad: could not load object with pk=" + this.pk, e);
			throw new EJBException("Could not load object from DB: " + e.getMessage());
			}
		}
								
	/**
	 * Writes unconditionally. Skipping clean beans is left to the concrete class. Any Throwable,
	 * errors included, is rethrown as EJBException.
	 */
	public void ejbStore() throws EJBException, RemoteException
		{
		try
			{
			//using the Data Access Object (DAO), stores the data in this EJB to the DB
			ProposalCommentDAO.getInstance().store(this.data);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
			}
			}
		catch(Throwable t)
			{
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
			throw new EJBException("Could not store object to DB: " + t.getMessage());
			}					
		}
	
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException
		{		
		// A null key is rejected as ObjectNotFoundException, which is a FinderException, and never
		// reaches the DAO.
		if (pk == null) 
			{	LOG.error("ejbFindByPrimaryKey: pk is null");
				throw new ObjectNotFoundException("Primary key is null");
			} 
		//using the Data Access Object (DAO), checks that a record exists with this pk

		try
			{			
			// The key returned is the one the DAO found, not the argument.
			Long foundPk = ProposalCommentDAO.getInstance().findByPK(pk);
			if (foundPk==null) 
				{
				LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
				throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
				}
			else return foundPk;										
			} 
		
		catch (SQLException e)
			{
			LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
			} 
		}

	    public Collection ejbFindByProposal(Long proposalPk) throws FinderException
		{
	    	// A null proposal key is an error. A proposal with no comments is not: the empty
	    	// collection is returned as is.
	    	if (proposalPk == null)
			{	LOG.error("ejbFindByProposal: proposalPk is null");
				throw new ObjectNotFoundException("Proposal primary key is null");
		  	}
	    	try {
	    		Collection res = ProposalCommentDAO.getInstance().findByProposal(proposalPk);
	    		if (res.size() == 0) {
	    			LOG.debug("ejbFindByProposal: No proposal comment found with proposalPk=" + proposalPk.toString());
	    		}
	    		return res;
	    	}
	    	catch(SQLException e) {
	    		LOG.error("ejbFindByProposal: could not find proposal comment with proposalPk=" + proposalPk,e);
	    		throw new FinderException("Could not find proposal comment for proposal in DB: " + e.getMessage());
	    	}
		}
	
	    
	
	public Long ejbCreate(ProposalCommentVO data) throws CreateException, VOValidateException
		{		
		try
			{
	        // The DAO works on a copy, so the caller's value object is never the one this bean
	        // keeps.
	        ProposalCommentVO dataCopy = (ProposalCommentVO)MISBeanUtils.newBeanInstance(data);

			//using the Data Access Object (DAO), creates a new record in the DB and stores the 
			// key of the just created record (returned by the DAO).
			this.data = ProposalCommentDAO.getInstance().create(dataCopy);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}

			// The key is taken from the object the DAO returned, the only place the new key is
			// set.
			this.pk = this.data.getPk();
									
			return this.pk;
			}
		catch (SQLException e)
			{
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
			}
		catch (VOValidateException e)
			{
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);

			//rethrowing the same exception
			throw e;
			}
		catch(Exception e)
	        {
			LOG.error("ejbCreate: can not copy value object",e);
	        throw new EJBException("the beans value object could not be copied",e); 
	        }  
		}
		
	/**
	 * gets the data of this entity bean as a value object
	 * @return the data in a value object of type ProposalCommentVO
	 * @throws EJBException if an exception (see Exception) is raised when cloning the value object
	 */
	public ProposalCommentVO getData() 
		{
        try
	        {
	        // Clone the VO object and return the copy for use by the client. 
	        // This is to ensure that the client does not modify the VO object. 
	        // Instead, the client must call "setData" to perform any update. 
	        return (ProposalCommentVO)MISBeanUtils.newBeanInstance(this.data);       
	        }
        catch(Exception e)
	        {
			LOG.error("getData: can not copy value object",e);
	        throw new EJBException("the beans value object could not be copied",e); 
	        }
	 	}
		
	
	/**
	 * sets the data of the entity bean
	 * marks the entity bean as modified. It will be stored at the next call to ejbStore
	 * @param data value object
	 * @throws VOValidateException if some of the values specified in the data value object are not valid
	 */
	public void setData(ProposalCommentVO data)throws VOValidateException 
		{
		MISCheckUtils.assertParam(data, "data");
	    // A value object without a key takes this bean's key. One with another key is rejected, so
	    // data from another row cannot overwrite this one.
	    if (data.getPk()==null) data.setPk(this.pk);
	    else 
	    	if (!data.getPk().equals(this.pk)) 
	    		{	    		
	    		LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
	    		throw VOValidateException.getStdMsgException("pk","vo.errors.modified");
	    		}		
	    		
	    
		//checks that the data are valid
		ProposalCommentDAO.getInstance().checkAndCompleteData(data, false); //throws an exception if the data are not correct.				
		
	    try
	        { 	    	
	        MISBeanUtils.copyBeanProperties(data, this.data);
	        // Marked dirty only after the copy succeeded.
	        makeDirty(); //mark the EJB as modified
	        }
	    catch(Exception e)
	        {
			LOG.error("setData: can not copy value object",e);
	        throw new EJBException("the passed value object could not be copied",e);         
	        }				
		}	
	
	/**
	 * gets the primary key of the entity bean
	 * @return primary key
	 */				
	public Long getPk()
		{		
		return this.pk;
		}
}
