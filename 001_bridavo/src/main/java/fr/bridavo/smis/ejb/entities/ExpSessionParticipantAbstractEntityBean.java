/*
 * Implements the persistence side of a bean-managed entity for experiment session participants,
 * passing every database access to the singleton ExpSessionParticipantDAO. The bean holds two
 * pieces of state, pk and the value object data. ejbCreate and ejbLoad fill both, ejbStore writes
 * data back, and ejbRemove deletes the row and clears them. Each finder rejects null arguments,
 * turns SQLException into FinderException, and returns a key or a collection. getData hands out a
 * new instance built from data, while setData checks the pk, lets the DAO complete the object,
 * copies it into data and calls makeDirty so a subclass can track changes.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpSessionParticipantDAO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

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
 * Entity EJB: ExpSessionParticipant.
 * The persistence is delegated to the ExpSessionParticipantDAO.
 */
public abstract class ExpSessionParticipantAbstractEntityBean implements EntityBean {
	
    /**
     * Debug output is guarded by isDebugEnabled so the costly beanToString dumps are built only
     * when debug logging is on.
     */
    private static final Logger LOG = Logger
        .getLogger(ExpSessionParticipantAbstractEntityBean.class);

	/**
	 * Key of the row this instance represents; null until ejbCreate or ejbLoad runs and reset to
	 * null by ejbRemove. setData compares incoming value objects against it.
	 */
	private Long pk = null;

	/**
	 * Context supplied by the container; ejbLoad takes the key to load from it, because the
	 * container assigns an identity to the instance before asking it to load.
	 */
	private EntityContext ctx = null;

	// call whenever the value object is changed
	protected abstract void makeDirty();
	
	public void setEntityContext( EntityContext ctx ) throws EJBException, RemoteException {
		this.ctx = ctx;
	}
	
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		try
		{			
			// The DAO deletes by the held pk; if it throws SQLException, pk and data stay as they
			// were and a RemoveException is raised instead.
			ExpSessionParticipantDAO.getInstance().remove( pk );
            if(LOG.isDebugEnabled())
            {
		        LOG.debug( "ejbRemove: marked record as deleted with pk=" + pk );
            }
            
            // Clearing both fields leaves the instance with no state from the deleted row before
            // the container reuses it.
            pk = null;
            data = null;
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbRemove: could not delete object "
                      + this.data,
                      e);
        	throw new RemoveException( 
                "Could not delete object in DB: "
                + e.getMessage() );
        }
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbLoad() throws EJBException, RemoteException {
		try
		{			
			// A null result from the DAO means no row exists for the key, which is handled in the
			// branch below rather than as an SQL error.
			data = ExpSessionParticipantDAO.getInstance().load( (Long)ctx.getPrimaryKey() );

        	if (data == null)
        	{
                LOG.error( "ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());

                // NoSuchEntityException is a subclass of EJBException, so a missing row is
                // reported to the container as a system error, not an application exception.
                throw new NoSuchEntityException( "Could not load object for pk=" + ctx.getPrimaryKey().toString() );
        	}
        	else
        	{
	        	// pk is refreshed from the loaded object, so later setData calls compare against
	        	// the key of the row actually read.
	        	pk = data.getPk();	        	
				
                if(LOG.isDebugEnabled())
                {
                    LOG.debug( "ejbLoad: loaded following data" + MISBeanUtils.beanToString(data) );
                }
			}
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbLoad: could not load object with pk=" + pk, e );
        	// Only the message of the SQLException goes into the EJBException; the full stack
        	// trace is in the log line above.
        	throw new EJBException( 
                "Could not load object from DB: "
                + e.getMessage() );
        }
	}

	public void ejbStore() throws EJBException, RemoteException {

		try
		{
			// The whole value object is written, whatever fields changed.
			ExpSessionParticipantDAO.getInstance().store( data );

	        if(LOG.isDebugEnabled())
            {
                LOG.debug( "ejbStore: stored following data" + MISBeanUtils.beanToString(data) );
            }
		}
		catch (Throwable t)
		{
			// Because Throwable is caught, runtime errors from the DAO are also logged with the
			// bean contents and rethrown as EJBException.
			LOG.error(  "ejbStore: could not store data="
                	  + MISBeanUtils.beanToString(data),
                      t);
            throw new EJBException(
                "Could not store object to DB: "
                + t.getMessage() );
		}
	}

	/**
	 * Single-object finder: a null key fails at once with ObjectNotFoundException, a
	 * FinderException subclass, without touching the database; otherwise the key the DAO confirms
	 * is returned for the container to bind.
	 */
	public Long ejbFindByPrimaryKey( Long pk )
			throws FinderException {

		if (pk == null)
		{
        	String errMsg = "ejbFindByPrimaryKey: pk is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Primary key is null" );
		}
		else
		{
			Long foundPk;
			try
			{
				foundPk = ExpSessionParticipantDAO.getInstance().findByPK( pk );
			}
	        catch (SQLException e)
	        {
	        	LOG.error(  "ejbFindByPrimaryKey: could not find object with pk=" + pk,
                          e );
	        	throw new FinderException( 
                "Could not find object in DB: "
                + e.getMessage() );
	        }

			// The DAO signals an absent row with null, which becomes ObjectNotFoundException; for
			// example pk 42 with no row yields "No object found with pk=42".
			if ( foundPk == null )
			{
				LOG.error( "ejbFindByPrimaryKey: No object found with pk=" + pk.toString() );
				throw new javax.ejb.ObjectNotFoundException( "No object found with pk=" + pk.toString());
			}
			else
			{
				return foundPk;
			}
		}	
	}	

	/**
	 * Multi-object finder: the DAO returns the collection handed to the container. Unlike the
	 * single-object finders, an empty result is not an error and is only noted at debug level.
	 */
	public Collection ejbFindByExpSession(Long expSessionPk)
			throws FinderException {
		if (expSessionPk == null)
		{
        	String errMsg = "ejbFindByExpSession: expSessionPk is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Experiment session primary key is null" );
		}
		Collection res;    	
		try
		{
			res = ExpSessionParticipantDAO.getInstance().findByExpSession(expSessionPk);
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbFindByExpSession: could not find participant with expSessionPk=" + expSessionPk,
                      e );
        	throw new FinderException( 
	            "Could not find participant for experiment session in DB: "
	            + e.getMessage() );
        }
			
		if ( res.size() == 0 )
		{
			LOG.debug( "ejbFindByExpSession: No participant found with expSessionPk=" + expSessionPk.toString() );
		}
			
		return res;
	}	

	/**
	 * Single-object finder on the pair of session key and scientist key; both must be non-null,
	 * each checked separately so the log says which one was missing.
	 */
	public Long ejbFindByExpSessionAndScientist(Long expSessionPk, Long scientistPk)
			throws FinderException {
		
		if (expSessionPk == null)
		{
        	String errMsg = "ejbFindByExpSessionAndScientist: expSessionPk is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Experiment session primary key is null" );
		}
		if (scientistPk == null)
		{
        	String errMsg = "ejbFindByExpSessionAndScientist: scientistPk is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "scientistPk is null" );
		}

		Long res;    	
		try
		{
			res = ExpSessionParticipantDAO.getInstance().findByExpSessionAndScientist(
					expSessionPk, scientistPk);
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbFindByExpSessionAndScientist: could not find object with expSessionPk=" + expSessionPk + " and scientistPk=" + scientistPk,
                      e );
        	throw new FinderException( 
	            "Could not find object in DB: "
	            + e.getMessage() );
        }
			
		if ( res == null )
		{
			LOG.error( "ejbFindByExpSessionAndScientist: No object found with expSessionPk=" +  expSessionPk.toString() + " and scientistPk=" + scientistPk.toString() );
			throw new javax.ejb.ObjectNotFoundException( "No object found with expSessionPk=" + expSessionPk.toString() + " and scientistPk=" + scientistPk.toString());
		}
		else
		{
			return res;	
		}
	}	

    /**
     * onlyReimb is passed unchanged to the DAO's findByArrivalReimb query; only arrival is checked
     * for null.
     */
    public Collection ejbFindByArrival( Date arrival, boolean onlyReimb )
            throws FinderException {
        if (arrival == null)
        {
            final String errMsg = "ejbFindByArrival: arrival is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Experiment participant arrival date is null" );
        }
        
        Collection res = null;
        try
        {
            res = ExpSessionParticipantDAO.getInstance().findByArrivalReimb( arrival, onlyReimb );
        }
        catch (SQLException e)
        {
            LOG.error(  "ejbFindByArrival: could not find participant with arrival=" + arrival, e );
            throw new FinderException(
                "Could not find participant for arrival in DB: "
                + e.getMessage() );
        }

        if ( res.size() == 0 )
        {
            LOG.debug( "ejbFindByArrival: No participant found with arrival=" + arrival.toString() );
        }

        return res;
    }   

	/**
	 * All three arguments are required. They are passed to the DAO in the same order as received,
	 * scientistPk first, then arrival and departure.
	 */
	public Collection ejbFindByPeriodAndScientist( Long scientistPk, Date arrival, Date departure )
			throws FinderException {
		if ((arrival == null)||(departure == null)||(scientistPk == null))
		{
        	String errMsg = "ejbFindByArrival: arrival or departure for period is null or scientistPk is null ";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Experiment participant arrival or departure for period is null or scientistPk is null" );
		}
		Collection res;    	
		try
		{
			res = ExpSessionParticipantDAO.getInstance().findByPeriodAndScientist(scientistPk,arrival, departure);
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbFindByPeriodAndScientist: No participant found ");
        	throw new FinderException( 
	            "Could not find participant for arrival in DB: "
	            + e.getMessage() );
        }
			
		if ( res.size() == 0 )
		{
			LOG.debug( "ejbFindByPeriodAndScientist: No participant found " );
		}
			
		return res;
	}   

    /**
     * Only the two dates are checked for null; persDataChecked is not checked and can reach the
     * DAO as null.
     */
    public Collection ejbFindByPeriodAndScientistBankChecked( Date arrivalStart, Date arrivalEnd, Long persDataChecked)
            throws FinderException {
        if ((arrivalStart == null)||(arrivalEnd == null))
        {
            final String errMsg = "ejbFindByPeriodAndScientistChecked: arrival or departure for period is null or persDataChecked is null ";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Experiment participant arrival or departure for period is null or persDataChecked is null" );
        }
        Collection res;     
        try
        {
            res = ExpSessionParticipantDAO.getInstance().findByPeriodAndScientistBankChecked(arrivalStart, arrivalEnd,  persDataChecked);
        }
        catch (SQLException e)
        {
            LOG.error(  "ejbFindByPeriodAndScientistChecked: No participant found ");
            throw new FinderException( 
                "Could not find participant for arrival in DB: "
                + e.getMessage() );
        }
            
        if ( res.size() == 0 )
        {
            LOG.debug( "ejbFindByPeriodAndScientistChecked: No participant found " );
        }
        
        return res;
    }   

    
	/**
	 * Single-object finder keyed by the temporary participant key; a null DAO result raises
	 * ObjectNotFoundException, like ejbFindByPrimaryKey.
	 */
	public Long ejbFindByTempParticipantKey(Long expSessionTempParticipantPk)
			throws FinderException {
		
		if (expSessionTempParticipantPk == null)
		{
        	String errMsg = "ejbFindByTempParticipantKey: expSessionTempParticipantPk is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Experiment session temp participant primary key is null" );
		}

		Long res;    	
		try
		{
			res = ExpSessionParticipantDAO.getInstance().findByExpSessionTempParticipantPk(expSessionTempParticipantPk);
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbFindByTempParticipantKey: could not find object with expSessionTempParticipantPk=" + expSessionTempParticipantPk,
                      e );
        	throw new FinderException( 
	            "Could not find object in DB: "
	            + e.getMessage() );
        }
			
		if ( res == null )
		{
			String msgToLog = "ejbFindByTempParticipantKey: No object found with expSessionTempParticipantPk=" +  expSessionTempParticipantPk;
			LOG.error( msgToLog );
			throw new javax.ejb.ObjectNotFoundException( "No object found with expSessionTempParticipantPk=" +  expSessionTempParticipantPk);
		}
		else
		{
			return res;	
		}
	}	

	/**
	 * Multi-object finder by travel key; a null key is rejected and an empty collection is
	 * returned as is.
	 */
	public Collection ejbFindByTravel(Long travelPk)
			throws FinderException {
		if (travelPk == null)
		{
        	String errMsg = "ejbFindByTravel: travelPk is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "Travel primary key is null" );
		}
		Collection res;    	
		try
		{
			res = ExpSessionParticipantDAO.getInstance().findByTravel(travelPk);
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbFindByTravel: could not find participant with travelPk=" + travelPk,
                      e );
        	throw new FinderException( 
	            "Could not find participant for travel in DB: "
	            + e.getMessage() );
        }
			
		if ( res.size() == 0 )
		{
			LOG.debug( "ejbFindByTravel: No participant found with travelPk=" + travelPk.toString() );
		}
			
		return res;
	}	

	/**
	 * Multi-object finder by badge number string; only null is rejected, so an empty string is
	 * passed to the DAO.
	 */
	public Collection ejbFindBySafetyBadge(String badgeNumber)
			throws FinderException {
		if (badgeNumber == null)
		{
        	String errMsg = "ejbFindBySafetyBadge: badgeNumber is null";
            LOG.error( errMsg );
            throw new javax.ejb.ObjectNotFoundException( "SafetyBadge number is null" );
		}
		Collection res;    	
		try
		{
			res = ExpSessionParticipantDAO.getInstance().findBySafetyBadge(badgeNumber);
		}
        catch (SQLException e)
        {
        	LOG.error(  "ejbFindBySafetyBadge: could not find participant with badgeNumber=" + badgeNumber,
                      e );
        	throw new FinderException( 
	            "Could not find participant for badgeNumber in DB: "
	            + e.getMessage() );
        }
			
		if ( res.size() == 0 )
		{
			LOG.debug( "ejbFindBySafetyBadge: No participant found with badgeNumber=" + badgeNumber );
		}
			
		return res;
	}	

	/**
	 * data is passed through MISBeanUtils.newBeanInstance, and the result, not the caller's
	 * object, goes to the DAO create call. The catch order matters: SQLException becomes
	 * CreateException, VOValidateException is rethrown unchanged, and any other failure, such as
	 * in that step, becomes EJBException.
	 */
	public Long ejbCreate(ExpSessionParticipantVO data) throws CreateException,
			VOValidateException {
		try
        {
        	ExpSessionParticipantVO dataCopy = (ExpSessionParticipantVO) MISBeanUtils.newBeanInstance( data );

        	// The bean keeps the object returned by the DAO, which carries the generated key.
        	this.data = ExpSessionParticipantDAO.getInstance().create( dataCopy );

            if(LOG.isDebugEnabled())
            {
                LOG.debug(  "ejbCreate: inserted data="
                          + MISBeanUtils.beanToString(this.data) );
            }

        	// The key from the created object becomes the bean's pk and is returned to the
        	// container as the new entity's identity.
        	pk = this.data.getPk();
        	return pk;
        }
        catch (SQLException e)
        {
        	LOG.error(  "ejbCreate: could not create object "
                    + MISBeanUtils.beanToString(data),
                    e );
        	throw new CreateException( 
              "Could not create object in DB: "
              + e.getMessage() );
        }
        catch( VOValidateException e )
        {
        	LOG.error(  "ejbCreate: could not validate object "
                    + MISBeanUtils.beanToString(data),
                    e);
          throw e;
        }
       catch (Exception e)
       {
           LOG.error(
               "ejbCreate: can not copy value object",
               e);

           throw new EJBException(
               "the beans value object could not be copied",
               e);
       }
		
	}


	// ***********************
	// **** Adapter part ****
	// ***********************

	public void updateFromTempParticipant(ExpSessionTempParticipantVO tempParticipantVO) {		
	}


	// ************************
	// **** Value part ****
	// ************************

	private ExpSessionParticipantVO data;


    /**
     * VO Getter
     */
    public ExpSessionParticipantVO getData()
    {
    	// Any failure while building the returned object is logged and surfaces as EJBException,
    	// so callers only ever see a runtime error from this getter.
    	try
    	{
    		ExpSessionParticipantVO vo = data;

        	// clone the value object,
        	// so the bean is protected by accidently vo modification
        	ExpSessionParticipantVO participantVO = (ExpSessionParticipantVO) MISBeanUtils.newBeanInstance( vo );
    	                    
    		return participantVO;
    	}
   	    catch (Exception e)
        {
            LOG.error(
                "getData: can not copy value object",
                e);

            throw new EJBException(
                "the beans value object could not be copied", e);
        }
    }
   
    /**
     * VO Setter
     */
    public void setData( ExpSessionParticipantVO data )
		throws VOValidateException
	{
		MISCheckUtils.assertParam( data, "data" );

    	// An object with no pk takes the bean's pk, while one carrying a different pk is rejected.
    	// For example, with bean pk 7, pk null becomes 7, pk 7 passes, and pk 8 raises
    	// VOValidateException.
    	if (data.getPk() == null)
    	{
    		// fill pk
    		data.setPk( pk );
    	}
    	else
    	{
    		if ( !data.getPk().equals( pk ) )
    		{
	        	LOG.error( "setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
	            throw VOValidateException.getStdMsgException( "pk", "vo.errors.modified" );
    		}
    	}


		// The DAO check runs before any property is copied, so if it throws, the held data is left
		// unchanged; the false flag is passed to the DAO as is.
		ExpSessionParticipantDAO.getInstance().checkAndCompleteData( data, false );


		try
		{
	        // Properties are copied into the existing held object rather than replacing the
	        // reference. makeDirty is called only after the copy succeeds, so a failed copy does
	        // not mark the bean for storing.
	        MISBeanUtils.copyBeanProperties( data, this.data );

	        makeDirty();
		}
        catch (Exception e)
        {
            LOG.error(
                "setData: can not copy value object",
                e);

            throw new EJBException(
                "the passed value object could not be copied", e);
        }
	}

    /**
     * Returns the held key, which is null before create or load and after ejbRemove.
     */
    public Long getPk()
    {
        return pk;
    }
}
