package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalCommentTextDAO;
import fr.bridavo.smis.vos.ProposalCommentTextVO;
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
 *        Abstract Entity Bean: ProposalCommentTextAbstractEntityBean
 *   Description:  Entity Bean for the proposal comment texts of the mis database.
 */

public abstract class ProposalCommentTextAbstractEntityBean
	implements EntityBean
{	
	/**
	 * Logger for this class
	 */
	private static final Logger LOG = Logger.getLogger(ProposalCommentTextAbstractEntityBean.class);
	/**
	 * Null until ejbCreate or ejbLoad sets it, and set back to null after a successful ejbRemove.
	 */
	private Long pk = null;
	private EntityContext ctx = null;
	/**
	 * Only this bean holds this object. getData returns copies and setData copies into it, so
	 * callers never share it.
	 */
	private ProposalCommentTextVO data;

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
		
		try {
			// Only the text row is touched. Deciding whether a text goes with its comment is done
			// by the comment bean, which keeps standard texts.
			ProposalCommentTextDAO.getInstance().remove(pk);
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
			this.data = ProposalCommentTextDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
			if (this.data==null)
				{
				LOG.error("ejbLoad: Could not load object for pk=" + this.ctx.getPrimaryKey().toString());				
				// A missing row is reported as NoSuchEntityException, so later calls never run on
				// null data.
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
	 * Writes unconditionally. Skipping clean beans is left to the concrete class. Any Throwable is
	 * rethrown as EJBException.
	 */
	public void ejbStore() throws EJBException, RemoteException
		{
		try
			{
			//using the Data Access Object (DAO), stores the data in this EJB to the DB
			ProposalCommentTextDAO.getInstance().store(this.data, false);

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
		// A null key is rejected as ObjectNotFoundException and never reaches the DAO.
		if (pk == null) 
			{	LOG.error("ejbFindByPrimaryKey: pk is null");
				throw new ObjectNotFoundException("Primary key is null");
			} 
		//using the Data Access Object (DAO), checks that a record exists with this pk

		try
			{			
			Long foundPk = ProposalCommentTextDAO.getInstance().findByPK(pk);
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

	
	/**
	 * Returns a collection, so one code may match several texts. A null code is an error, but no
	 * match just gives an empty collection.
	 */
	public Collection ejbFindByCode(String code) throws FinderException
		{
		if (code == null)
			{	LOG.error("ejbFindByCode: code is null");
				throw new ObjectNotFoundException("Code is null");
			}
		
		
		
		try {
			Collection res = ProposalCommentTextDAO.getInstance().findByCode(code);
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByCode: No comment found with code=" + code);
				}
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByCode: could not find comment with code=" + code,e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}
	
	    /**
	     * Takes a primitive flag, so there is no null check. An empty result is returned, not
	     * treated as an error.
	     */
	    public Collection ejbFindAllStandardComments(boolean includeObsoletes) throws FinderException
		{
				try {
					Collection res = ProposalCommentTextDAO.getInstance().findAllStandardComments(includeObsoletes);
					if (res.size() == 0 && LOG.isDebugEnabled()) {
						LOG.debug("ejbFindAllStandardComments: No comment found");
		    		}
		    		return res;
		    	}
		    	catch(SQLException e) {
		    		LOG.error("ejbFindAllStandardComments: could not find comment",e);
		    		throw new FinderException("Could not find object in DB: " + e.getMessage());
		    	}
		}
	
	    
    
	
	public Long ejbCreate(ProposalCommentTextVO data) throws CreateException, VOValidateException
		{		
		try
			{
	        // The DAO works on a copy, so the caller's value object is never the one this bean
	        // keeps.
	        ProposalCommentTextVO dataCopy = (ProposalCommentTextVO)MISBeanUtils.newBeanInstance(data);

			//using the Data Access Object (DAO), creates a new record in the DB and stores the 
			// key of the just created record (returned by the DAO).
			this.data = ProposalCommentTextDAO.getInstance().create(dataCopy);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}

			// The key is taken from the object the DAO returned.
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
	 * @return the data in a value object of type ProposalCommentTextVO
	 * @throws EJBException if an exception (see Exception) is raised when cloning the value object
	 */
	public ProposalCommentTextVO getData() 
		{
        try
	        {
	        // Clone the VO object and return the copy for use by the client. 
	        // This is to ensure that the client does not modify the VO object. 
	        // Instead, the client must call "setData" to perform any update. 
	        return (ProposalCommentTextVO)MISBeanUtils.newBeanInstance(this.data);       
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
	 * @param checkUniqueness passed on to the data check of the DAO
	 * @throws VOValidateException if some of the values specified in the data value object are not valid
	 */
	public void setData(ProposalCommentTextVO data, boolean checkUniqueness)throws VOValidateException 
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
		ProposalCommentTextDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness); //throws an exception if the data are not correct.				
		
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

	/**
	 * Unlike ejbFindAllStandardComments, this finder has no filter argument. An empty result is
	 * returned, not treated as an error.
	 */
	public Collection ejbFindAllComments() throws FinderException
			{
			try {
				Collection res = ProposalCommentTextDAO.getInstance().findAllComments();
				if (res.size() == 0 && LOG.isDebugEnabled()) {
		    			LOG.debug("ejbFindAllComments: No comment found");
				}
				return res;
			}
			catch(SQLException e) {
				LOG.error("ejbFindAllComments: could not find comment",e);
		    		throw new FinderException("Could not find object in DB: " + e.getMessage());
		    	}
	}
}
