package fr.bridavo.smis.ejb.entities;

import fr.bridavo.db.ResultsCounter;
import fr.bridavo.smis.dao.ScientistDAO;
import fr.bridavo.smis.dao.TooManyResultsFoundException;
import fr.bridavo.smis.ejb.AuthorizationServiceLocal;
import fr.bridavo.smis.ejb.AuthorizationServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb.TooManyEntitiessFoundException;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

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
 * ScientistAbstractEntityBean : this abstract class provides a basic
 * implementation of the bean class
 */

public abstract class ScientistAbstractEntityBean implements EntityBean 
{
	private static final Logger LOG = Logger.getLogger(ScientistAbstractEntityBean.class);
	private Long pk = null;
	private EntityContext ctx = null;

	private ScientistVO data;

	/**
	 * the method called when the dirty flag has to be set
	 */
	protected abstract void makeDirty();

	/**
	 * Set the associated entity context. The container invokes this method on an
	 * instance after the instance has been created. This method is called in an
	 * unspecified transaction context. In general, there are two types of
	 * methods that are invoked by the Container to allow the instance access to
	 * the context information held by the EntityContext interface: ?Business
	 * methods invoked by client Each instance of these types of methods has a
	 * client transaction context. The instance can for example invoke the
	 * getCallerPrimaryKey() method of the EntityContext. ?Entity bean instance
	 * method invocations These types of methods allow the instance to invoke
	 * the getEJBHome(), the getCallerPrincipal(), getRollbackOnly(),
	 * setRollbackOnly(), and getPrimaryKey() methods of the EntityContext
	 * interface. Container invokes the instance's setEntityContext(ctx) method
	 * in an unspecified transaction context. This is so, because this method
	 * does not have an instance context to run in. An undefined transaction
	 * context is specific for the Container and TX attributes, such as
	 * TX_NOT_SUPPORTED, so there is no recommended bean developers practice
	 * about this context.
	 * 
	 * @param ctx
	 *            an EntityContext interface for the instance. The instance
	 *            should store the reference to the context in an instance field
	 *            if the instance needs to use it later.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		this.ctx = ctx;
	}

	/**
	 * The unsetEntityContext method disassociates the bean instance from its
	 * context. The Container can invoke this method in any transaction context.
	 * This method marks the end of the instance lifecycle. After this method
	 * completes, the container must not reuse this instance except to set it
	 * setEntityContext method. Therefore entityContext is set to null and will
	 * create a NullPointerException if not reset after unsetEntityContext
	 * 
	 * @throws EJBException
	 *             Thrown by the method to indicate a failure caused by a system
	 *             level error.
	 * @throws RemoteException
	 *             This exception is defined in the method signature to provide
	 *             backward compatibility for enterprise beans written for the
	 *             EJB 1.0 specification. Enterprise beans written for the EJB
	 *             1.1 and higher specifications must throw the
	 *             javax.ejb.EJBException instead of this exception.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx = null;
	}

	/**
	 * Removes this bean from the database
	 * 
	 * @exception RemoveException
	 * @throws EJBException
	 * @throws RemoteException
	 */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException
    {
        try
        {
            ScientistDAO.getInstance().remove(pk);

            if (LOG.isDebugEnabled())
                LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);

            pk = null;
            data = null;
        } 
        catch (SQLException e)
        {
            LOG.error("ejbRemove: could not delete scientist " + data, e);
            throw new RemoveException("Could not delete scientist in DB: " + e.getMessage());
        }
    }

	/**
	 * Activates this bean when it is pulled out of the cache,
	 * @throws RemoteException
	 * @throws EJBException
	 */
	public void ejbActivate() throws EJBException, RemoteException 
    {
    }

    public void ejbHomeChangeLabo(Long oldLaboratoryPk, Long newLaboratoryPk)
    throws CreateException
    {
        try
        {
            ScientistDAO.getInstance().updateLabo(oldLaboratoryPk, newLaboratoryPk);
        }
        catch (SQLException e)
        {
			LOG.error("ejbHomeChangeEmployer: could not change employer oldLaboratoryPk=" + oldLaboratoryPk + " to newLaboratoryPk=" + newLaboratoryPk, e);
			throw new CreateException("Could not change employer in DB: " + e.getMessage());
        }
    }

	/**
	 * Returns the primary key objects for data for a given name, firstName, e-mail, pk or staff number.
	 * 
	 * @return a collection with primary key objects
	 * @param name name of the scientist
	 * @param firstName firstName of the scientist
	 * @param email e-mail address of the scientist
	 * @param pk primary key of the scientist
	 * @param staffNo current staff number of the scientist
	 * @param includeObsolete boolean to include uninteresting entries in the search (old entries or technical accounts) 
	 * @exception FinderException
	 */
	public Collection ejbHomeGetPksByNameAndFirstnameAndEmailAndNumbers(String name, String firstName, String email, Long pk, Long staffNo, boolean includeObsolete, boolean findOnlyDoubles) throws FinderException 
    {
		try 
		{
			return ScientistDAO.getInstance().findByNameAndFirstnameAndEmailAndNumbers(name, firstName, email, pk, staffNo, includeObsolete, findOnlyDoubles);
		} 
        catch (TooManyResultsFoundException e)
        {
            LOG.error("Too many results found in database", e);
            throw new TooManyEntitiessFoundException(e.getMessage(), e.getLimit(), e.getFound());        
        } 
        catch (SQLException e) 
		{
			LOG.error("Could not query the database", e);
			throw new FinderException("Could not query the database: " + e.getMessage()); 
		}
	}

	/**
	 * Returns the primary key objects for mailing lists matching a given listPrefix
	 * and for which a given scientist is a member. 

	 * @return a set of primary key objects
	 * @param memberPk primary key of the scientist
	 * @param listPrefix prefix of the mailing lists to check
	 * @exception FinderException
	 */
	public Set ejbHomeGetPksByListPrefixAndMember(Long memberPk, String listPrefix) throws FinderException {
		
		try {
			return ScientistDAO.getInstance().findByListPrefixAndMember(memberPk, listPrefix);
		} catch (SQLException e) {
			LOG.error("Could not query the database", e);
			throw new FinderException("Could not query the database: " + e.getMessage());
		}
	}

	/**
	 * Load the entity state
	 * 
	 * @throws EJBException
	 *             if the scientist could not be loaded from the database
	 * @throws RemoteException
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			data = ScientistDAO.getInstance().load((Long) ctx.getPrimaryKey());
			if (data == null) { // if the data object is null after
								// previous call, the primary key was not found
								// -> throw the exception
				LOG.error("ejbLoad: Could not load scientist for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load scientist for pk=" + ctx.getPrimaryKey().toString());
			}
			pk = data.getPk();
			if (LOG.isDebugEnabled())
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load scientist with pk=" + pk, e);
			throw new EJBException("Could not load scientist from DB: " + e.getMessage());
		}
	}

	/**
	 * Store the entity state
	 * 
	 * @exception EJBException
	 *                if the data could not be stored
	 * @exception RemoteException
	 */
	public void ejbStore() throws EJBException, RemoteException {
		try {
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

			ScientistDAO.getInstance().store(data, !authService.isUserAdmin(), true);

			if (LOG.isDebugEnabled())
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	// findBy...... methods

	/**
	 * Returns the EJB Key of the scientist with the given primary key
	 * 
	 * @param scientistPk
	 *            argument to select an unique scientist
	 * @throws FinderException
	 */
	public Long ejbFindByPrimaryKey(Long scientistPk) throws FinderException {
		if (scientistPk == null) {
			LOG.error("ejbFindByPrimaryKey: scientistPk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}

		try {
			Long pk = ScientistDAO.getInstance().findByPK(scientistPk);

			if (pk == null) // if the pk object is null after previous call, the
							// scientistPk was not found -> throw the exception
			{
				LOG.error("ejbFindByPrimaryKey: No scientist found with scientistPk=" + scientistPk.toString());
				throw new ObjectNotFoundException("No scientist found with scientistPk=" + scientistPk.toString());
			}

			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find scientist with scientistPk=" + scientistPk, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of the local contacts of a given session
	 * 
	 * @return A Collection of primary keys
	 * @param sessionPk
	 *            Key of the session
	 * @throws FinderException
	 */
	public Collection ejbFindLocalContactsForSession(Long sessionPk) throws FinderException 
    {
		if (sessionPk == null) 
		{
			LOG.error("ejbFindLocalContactsForSession: sessionPk is null");
			throw new ObjectNotFoundException("Session primary key is null");
		}

		try 
		{
			Collection res = ScientistDAO.getInstance().findLocalContactsForSessions(sessionPk);

			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindLocalContactsForSession: No local contact found for session with sessionPk=" + sessionPk.toString());

			return res;
		} 
        catch (SQLException e) 
		{
			LOG.error("ejbFindLocalContactsForSession: could not find local contact for session with sessionPk=" + sessionPk, e);
			throw new FinderException("Could not find local contact in DB: " + e.getMessage());
		}
	}

	/**
     * Returns EJB Primary Keys of the complete beamline staff for a given beamlineName.
	 * 
	 * @return A Collection of primary keys
	 * @param beamlineName 
     *      Name of the beamline table (A beamline Name)
	 * @throws FinderException 
     *      If the beamline name is null or the query fails
	 */
	public Collection ejbFindCompleteBeamlineStaff(String beamlineName) throws FinderException {
		if (beamlineName == null) {
			LOG.error("ejbFindCompleteBeamlineStaff: beamlineName is null");
			throw new ObjectNotFoundException("Beamline name is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findStaffForBeamline(beamlineName);
			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindCompleteBeamlineStaff: No beamline staff member found for beamlineName=" + beamlineName);

			return res;
		} 
        catch (SQLException e) 
        {
			LOG.error("ejbFindCompleteBeamlineStaff: could not find beamline staff for beamlineName=" + beamlineName, e);
			throw new FinderException("Could not find beamline staff in DB: " + e.getMessage());
		}
	}

	/**
     * Returns EJB Primary Keys of the complete beamline staff for a given beamlinePk
	 * 
	 * @return A Collection of primary keys
	 * @param beamlinePk 
     *      Key of the beamline custom table (A beamline id)
	 * @throws FinderException 
     *      If the beamline key is null or the query fails
	 */
	public Collection ejbFindCompleteBeamlineStaff(Long beamlinePk) throws FinderException 
    {
		if (beamlinePk == null) 
        {
			LOG.error("ejbFindCompleteBeamlineStaff: beamlinePk is null");
			throw new ObjectNotFoundException("Beamline primary key is null");
		}
		try 
        {
			Collection res = ScientistDAO.getInstance().findStaffForBeamline(beamlinePk);

			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindCompleteBeamlineStaff: No beamline staff member found for beamlinePk=" + beamlinePk);
			return res;
		} 
        catch (SQLException e) 
        {
			LOG.error("ejbFindCompleteBeamlineStaff: could not find beamline staff for beamlinePk=" + beamlinePk, e);
			throw new FinderException("Could not find beamline staff in DB: " + e.getMessage());
		}
	}

	/**
     * Returns EJB Primary Keys of the complete beamline responsibles for a given beamlinePk
	 * 
	 * @return A Collection of primary keys
	 * @param beamlinePk 
     *      Key of the beamline custom table (A beamlineId)
	 * @throws FinderException
	 */
	public Collection ejbFindBeamlineResponsibles(Long beamlinePk) throws FinderException 
    {
		if (beamlinePk == null) 
        {
			LOG.error("ejbFindBeamlineResponsibles: beamlinePk is null");
			throw new ObjectNotFoundException("Beamline primary key is null");
		}

		try 
        {
			Collection res = ScientistDAO.getInstance().findBeamlineResponsibles(beamlinePk);

			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindBeamlineResponsibles: No beamline responsible found for beamlinePk=" + beamlinePk);

			return res;
		} 
        catch (SQLException e) 
        {
			LOG.error("ejbFindBeamlineResponsibles: could not find beamline responsible for beamlinePk=" + beamlinePk, e);
			throw new FinderException("Could not find beamline responsible in DB: " + e.getMessage());
		}
	}

	/**
     * Returns EJB Primary Keys of the complete beamline schedulers for a given beamlinePk
	 * 
	 * @return A Collection of primary keys
	 * @param beamlinePk 
     *      Key of the beamline custom table (A beamlineId)
	 * @throws FinderException
	 */
	public Collection ejbFindBeamlineSchedulers(Long beamlinePk) throws FinderException 
    {
		if (beamlinePk == null) 
        {
			LOG.error("ejbFindBeamlineSchedulers: beamlinePk is null");
			throw new ObjectNotFoundException("Beamline primary key is null");
		}

		try 
        {
			Collection res = ScientistDAO.getInstance().findBeamlineSchedulers(beamlinePk);

			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindBeamlineSchedulers: No scheduler found for beamlinePk=" + beamlinePk);

			return res;
		} 
        catch (SQLException e) 
        {
			LOG.error("ejbFindBeamlineSchedulers: could not find scheduler for beamlinePk=" + beamlinePk, e);
			throw new FinderException("Could not find scheduler in DB: " + e.getMessage());
		}
	}

	/**
     * Returns EJB Primary Keys of the beamline responsibles for shiftwork for a given beamlinePk
	 * 
	 * @return A Collection of primary keys
	 * @param beamlinePk 
     *      Key of the beamline custom table (A beamlineId)
	 * @throws FinderException
	 */
	public Collection ejbFindBeamlineResponsiblesForShiftwork(Long beamlinePk) throws FinderException 
    {
		if (beamlinePk == null) 
        {
			LOG.error("ejbFindBeamlineResponsiblesForShiftwork: beamlinePk is null");
			throw new ObjectNotFoundException("Beamline primary key is null");
		}

		try 
        {
			Collection res = ScientistDAO.getInstance().findBeamlineResponsiblesForShiftwork(beamlinePk);

			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindBeamlineResponsiblesForShiftwork: No shiftwork beamline responsible found for beamlinePk=" + beamlinePk);

			return res;
		} 
        catch (SQLException e) 
        {
			LOG.error("ejbFindBeamlineResponsiblesForShiftwork: could not find shiftwork beamline responsible for beamlinePk=" + beamlinePk, e);
			throw new FinderException("Could not find shiftwork beamline responsible in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of scientist based on his Name.
	 * 
	 * @return list of primary keys
	 * @param name
	 *            person name to search
	 * @throws FinderException
	 */
	public Collection ejbFindByName(String name) throws FinderException {
		if (name == null) {
			LOG.error("ejbFindByName: name is null");
			throw new ObjectNotFoundException("Name is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findByName(name);

			if (res.size() == 0) // if size = 0, the name did not correspond to
									// any scientist
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByName: No scientist found with name=" + name);

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByName: could not find scientist with name=" + name, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of the main proposal scientists based on his Name.
	 * 
	 * @return list of primary keys
	 * @param name
	 *            person name to search
	 * @throws FinderException
	 */
	public Collection ejbFindMPByName(String name) throws FinderException {
		if (name == null) {
			LOG.error("ejbFindMPByName: name is null");
			throw new ObjectNotFoundException("Name is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findMPByName(name);

			if (res.size() == 0) // if size = 0, the name did not correspond to
									// any scientist
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindMPByName: No scientist found with name=" + name);

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindMPByName: could not find scientist with name=" + name, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of staff scientists based on his Name.
	 * 
	 * @return list of primary keys
	 * @param name
	 *            person name to search
	 * @throws FinderException
	 */
	public Collection ejbFindByStaffName(String name) throws FinderException {
		if (name == null) {
			LOG.error("ejbFindByStaffName: name is null");
			throw new ObjectNotFoundException("Name is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findByStaffName(name);
			if (res.size() == 0) // if size = 0, the name did not correspond to
									// any scientist
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByStaffName: No scientist found with name=" + name);

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByStaffName: could not find scientist with name=" + name, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of scientist based on his Name and FirstName.
	 * 
	 * @return list of primary keys
	 * @param name
	 *            person name to search
	 * @param firstName
	 *            person firstname to search
	 * @param withObsolete
	 *            search also with obsolete scientist
	 * @throws FinderException
	 */
	public Collection ejbFindByNameAndFirstname(String name, String firstName, boolean withObsolete) throws FinderException {
		if (name == null) {
			LOG.error("ejbFindByNameAndFirstname: name is null");
			throw new ObjectNotFoundException("Name is null");
		}

		if (firstName == null) {
			LOG.error("ejbFindByNameAndFirstname: firstName is null");
			throw new ObjectNotFoundException("firstName is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findByNameAndFirstname(name, firstName, withObsolete);
			if (res.size() == 0) // if size = 0, the name and firstname did not correspond to
									// any scientist
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByName: No scientist found with name=" + name + " firstname=" + firstName);

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByName: could not find scientist with name=" + name + " firstname=" + firstName, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

    /**
     * Returns EJB Primary Keys of scientist based on his Name, FirstName and his Date of Birth.
     * 
     * @return list of primary keys
     * @param name
     *            person name to search
     * @param firstName
     *            person firstname to search
     * @param birthDate
     *            person's date of birth to search
     * @throws FinderException
     */
    public Collection ejbFindByNameAndFirstnameAndBirth(String name, String firstName, Date birthDate) throws FinderException 
    {
        if (name == null) 
        {
            LOG.error("ejbFindByNameAndFirstnameAndBirth: name is null");
            throw new ObjectNotFoundException("Name is null");
        }

        if (firstName == null) 
        {
            LOG.error("ejbFindByNameAndFirstnameAndBirth: firstName is null");
            throw new ObjectNotFoundException("firstName is null");
        }

        try 
        {
            Collection res = ScientistDAO.getInstance().findByNameAndFirstnameAndBirth(name, firstName, birthDate);
            if (res.size() == 0) // if size = 0, the combination did not correspond to any scientist
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindByNameAndFirstnameAndBirth: No scientist found with name=" + name + " firstname=" + firstName);

            return res;
        } catch (SQLException e) {
            LOG.error("ejbFindByNameAndFirstnameAndBirth: could not find scientist with name=" + name + " firstname=" + firstName, e);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }


	/**
	 * Returns EJB Primary Keys of the persons who are in a given list.
     * @param listPk  list primary key
      *@throws FinderException 
      *      if listPk is null or the query fails
	 */
    public Collection ejbFindByList(Long listPk, Integer... pagination) throws FinderException
    {
        if (listPk == null) 
        {
            LOG.error("ejbFindByList: listPk is null");
            throw new ObjectNotFoundException("List pk is null");
        }

        try 
        {
            Collection res = ScientistDAO.getInstance().findByList(listPk, pagination);
            if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindByList: No scientist found for listPk=" + listPk);
            return res;
        } 
        catch (SQLException e) 
        {
            LOG.error("ejbFindByList: could not find scientist for listPk=" + listPk, e);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }

    
    /**
     * Counts the results of the search for the persons who are in a given list.
     * @param listPk  list primary key
      *@throws FinderException 
      *      if listPk is null or the query fails
     */
    public ResultsCounter ejbHomeCountFindByList(Long listPk, Integer... pageSize) throws FinderException 
    {
        if (listPk == null) 
        {
            LOG.error("ejbFindByList: listPk is null");
            throw new ObjectNotFoundException("List pk is null");
        }

        try 
        {
            return ScientistDAO.getInstance().countFindByList(listPk, pageSize);
        } 
        catch (SQLException e) 
        {
            LOG.error("countFindByList: could not count results for listPk=" + listPk, e);
            throw new FinderException("Could not count results in DB: " + e.getMessage());
        }
    }

	/**
	 * Returns EJB Primary Keys of the persons who are in a given list.
     * @param listCode  list code
      *@throws FinderException 
      *      if listCode is null or the query fails
	 */
	public Collection ejbFindByList(String listCode) throws FinderException 
	{
		if (listCode == null) 
		{
			LOG.error("ejbFindByList: listCode is null");
			throw new ObjectNotFoundException("List code is null");
		}

		try 
		{
			Collection res = ScientistDAO.getInstance().findByList(listCode);
			if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindByList: No scientist found for listCode=" + listCode);
			return res;
		} 
        catch (SQLException e) 
		{
			LOG.error("ejbFindByList: could not find scientist for listCode=" + listCode, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of the persons who have a given e-mail address.
	 * 
	 * @param email
	 *            the scientist e-mail to be found
	 * @exception FinderException
	 *                Thrown if the email address is null or the query fails
	 */
	public Collection ejbFindByEMail(String email) throws FinderException {
		if (email == null) {
			LOG.error("ejbFindByEMail: email is null");
			throw new ObjectNotFoundException("Email address is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findByEMail(email);
			if (res.size() == 0) // if size = 0, the email did not correspond to
									// any scientist
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByEMail: No scientist found with email=" + email);

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByEMail: could not find scientists with email=" + email, e);
			throw new FinderException("Could not find scientists in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of all the persons who belong to a given laboratory.
	 * 
     * @param laboratoryPk  laboratory primary key
     * @throws FinderException
     *             if the key is null or the query fails
	 */
	public Collection ejbFindByLaboratory(Long laboratoryPk) throws FinderException {
		if (laboratoryPk == null) {
			LOG.error("ejbFindByLaboratory: laboratoryPk is null");
			throw new ObjectNotFoundException("Laboratory pk is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findByLaboratoryPk(laboratoryPk);
			if (res.size() == 0) // if size = 0, no scientist belongs to this laboratory
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByLaboratory: No scientist found for laboratoryPk=" + laboratoryPk);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByLaboratory: could not find scientist for laboratoryPk=" + laboratoryPk, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}

	}

	/**
	 * Returns EJB Primary Keys of scientists who are associated to a given proposal, filtered by name and firstname.
     *
	 * @param proposCategory  category of the proposal
	 * @param proposCounter  counter of the proposal
      * @param name  scientist name to be search
     * @param firstName scientist firstname to be search
*@throws FinderException
      *             if the proposal category or counter is null or the query fails
	 */
	public Collection ejbFindScientistsForProposalByNameAndFirstName(String proposCategory, String proposCounter, String name, String firstName)
            throws FinderException
    {
		if (proposCategory == null) 
		{
			LOG.error("ejbFindScientistsForProposalByNameAndFirstName: proposCategory is null");
			throw new ObjectNotFoundException("Proposal category is null");
		}
		if (proposCounter == null) 
		{
			LOG.error("ejbFindScientistsForProposalByNameAndFirstName: proposCounter is null");
			throw new ObjectNotFoundException("Proposal counter is null");
		}
		try 
        {
            Collection res = ScientistDAO.getInstance().findScientistsForProposalByNameAndFirstName(proposCategory, proposCounter, name, firstName);
			if (res.size() == 0) // if size=0, no scientist of the proposal matched
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindScientistsForProposalByNameAndFirstName: No scientist found for proposCategory=" + proposCategory +
                            ", proposCounter=" + proposCounter + ", name=" + name + ", firstName=" + firstName);
			return res;
		} 
        catch (SQLException e)
        {
			LOG.error("ejbFindScientistsForProposalByNameAndFirstName: could not find scientist for proposCategory=" + proposCategory +
                    ", proposCounter=" + proposCounter + ", name=" + name + ", firstName=" + firstName, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

    /**
     * Returns EJB Primary Keys of scientist based on his site ID. Checks first if account is new or old.
     * 
     * @return list of primary keys
     * @param siteId site identification of scientist
     * @throws FinderException
     */
    public Collection ejbFindScientistsBySiteId(Long siteId) throws FinderException 
    {
        if (siteId == null) 
        {
            LOG.error("ejbFindBySiteId: siteId is null");
            throw new ObjectNotFoundException("Site id is null");
        }

        try 
        {
            Collection res = ScientistDAO.getInstance().findBySiteId(siteId);
            if (res.size() == 0) 
            {
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindBySiteIdNew: No scientist found for Site ID=" + siteId + " try using codpers");

                res = ScientistDAO.getInstance().findBySiteIdOld(siteId);
                if (res.size() == 0) // if size = 0, the combination did not correspond to any scientist
                    if (LOG.isDebugEnabled())
                        LOG.debug("ejbFindBySiteId: No scientist found for Site ID=" + siteId);
            }

            return res;
        } 
        catch (SQLException e) 
        {
            LOG.error("ejbFindBySiteId: could not find scientist for Site ID=" + siteId);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }

	/**
	 * Returns EJB Primary Keys of scientist based on various entry fields.
	 *
	 * @return list of primary keys
	 * @param firstname
	 *            person firstname to search
	 * @param name
	 *            person name to search
	 * @param email
	 *            person e-mail to search
     * @param staffNo
     *            ID of the associated staff number
	 * @param pk 
     *            Primary Key of the scientist
	 * @param includeObsolete
	 *            search also with obsolete scientist
     * @param findOnlyDoubles
     *            defines if only doubles should be returned
	 * @throws FinderException
	 */
	public Collection ejbFindByNameAndFirstnameAndEmailAndNumbers(String name, String firstName, String email, Long pk, Long staffNo, boolean includeObsolete, boolean findOnlyDoubles) throws FinderException {
		if (MISStringUtils.isEmpty(name) && MISStringUtils.isEmpty(firstName) && MISStringUtils.isEmpty(email) && pk == null && staffNo == null) {
			LOG.error("ejbFindByNameAndFirstnameAndEmailAndNumbers: all parameters are null");
			throw new ObjectNotFoundException("All parameters are null");
		}

		try 
        {
			Collection res = ScientistDAO.getInstance().findByNameAndFirstnameAndEmailAndNumbers(name, firstName, email, pk, staffNo, includeObsolete, findOnlyDoubles);
			if (res.size() == 0) // if size = 0, the finder did not find any entries
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByNameAndFirstnameAndEmailAndNumbers: No scientist found for name=" + name + ", firstName=" + firstName + ", email=" + email + ", pk=" + pk + ", staffNo=" + staffNo + ", includeObsolete=" + includeObsolete + ", findOnlyDoubles=" + findOnlyDoubles);
			return res;
		} 
        catch (SQLException e) 
		{
			LOG.error("ejbFindByNameAndFirstnameAndEmailAndNumbers: could not find scientist for name=" + name + ", firstName=" + firstName + ", email=" + email + ", pk=" + pk + ", staffNo=" + staffNo + ", includeObsolete" + includeObsolete + ", findOnlyDoubles=" + findOnlyDoubles);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns EJB Primary Keys of the all the persons who are in a laboratory.
	 *
     * @param laboratoryPk  laboratory Pk
     * @param includeObsolete  include obsolete persons
     * @throws FinderException
	 */
	public Collection ejbFindByLabo(Long laboratoryPk, boolean includeObsolete) throws FinderException {
		if (laboratoryPk == null) {
			LOG.error("ejbFindByLabo: laboratoryPk is null");
			throw new ObjectNotFoundException("Laboratory pk is null");
		}

		try {
			Collection res = ScientistDAO.getInstance().findByLaboPk(laboratoryPk, includeObsolete);
			if (res.size() == 0) // if size = 0, this means that the find by laboratory pk did not return anything
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByLabo: No scientist found for laboratoryPk=" + laboratoryPk);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByLabo: could not find scientist for laboratoryPk=" + laboratoryPk, e);
			throw new FinderException("Could not find scientist in DB: " + e.getMessage());
		}
	}

    /**
     * Returns EJB Primary Keys of the all the persons who are associated to a BAG report (BAG members) and to a proposal.
     *
     * @param reportPk  report primary key
     * @param propsbmPk  submitted proposal primary key
     * @throws FinderException
     */
    public Collection ejbFindByBAGReportAndProposalCompare(Long reportPk, Long propsbmPk) throws FinderException 
    {
        if (reportPk == null) 
        {
            LOG.error("ejbFindByBAGReportAndProposalCompare: reportPk is null");
            throw new ObjectNotFoundException("Report pk pk is null");
        }

        if (propsbmPk == null) 
        {
            LOG.error("ejbFindByBAGReportAndProposalCompare: propsbmPk is null");
            throw new ObjectNotFoundException("Submitted proposal pk pk is null");
        }

        try 
        {
            Collection res = ScientistDAO.getInstance().findByBAGReportAndProposalCompare(reportPk, propsbmPk);
            return res;
        } 
        catch (SQLException e) 
        {
            LOG.error("ejbFindByBAGReportAndProposalCompare: could not find scientist for reportPk: " + reportPk + " and propsbmPk: " + propsbmPk, e);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }

    /**
     * Returns EJB Primary Keys of the doubles of the scientist with the parameter pk.
     *
     * @param pk 
     *            Primary Key of the scientist to be compared
     * @throws FinderException
     */
    public Collection ejbFindDoublesForNameAndPwd(Long pk) throws FinderException 
    {
        if (pk == null) 
        {
            LOG.error("ejbFindDoublesForNameAndPwd: pk is null");
            throw new ObjectNotFoundException("Pk is null");
        }

        try 
        {
            Collection res = ScientistDAO.getInstance().findDoublesForNameAndPwd(pk);
            if (res.size() == 0) // if size = 0, this means no double was found
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindDoublesForNameAndPwd: No double scientist found for pk=" + pk);
            return res;
        } 
        catch (SQLException e) 
        {
            LOG.error("ejbFindDoublesForNameAndPwd: could not find scientist for pk=" + pk, e);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }

    /**
     * Returns EJB Primary Keys of the persons who are in a given list with a spezial prefix.
     * @param listPrefix  list prefix
     * @param memberPk member Pk
     * @throws FinderException 
     */
    public Collection ejbFindByListPrefixAndMember(Long memberPk, String listPrefix) throws FinderException 
    {
        try 
        {
            Collection res = ScientistDAO.getInstance().findByListPrefixAndMember(memberPk, listPrefix);
            if (res.size() == 0) 
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindByListPrefixAndMember: No scientist found for memberPk=" + memberPk + ", listPrefix=" + listPrefix);
            return res;
        } 
        catch (SQLException e) 
        {
            LOG.error("ejbFindByListPrefixAndMember: could not find scientist for memberPk=" + memberPk + ", listPrefix=" + listPrefix, e);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }

    /**
     * Returns EJB Primary Keys of the graders for a certain round and for a certain RC.
     *
     * @param roundMonth  round month to be compared
     * @param roundYear round year to be compared
     * @param rcPk RC Pk to be compared
     * @throws FinderException
     */
    public Collection ejbFindGradersByRoundAndRC(Integer roundMonth, Integer roundYear, Long rcPk) throws FinderException 
    {
        try 
        {
            Collection res = ScientistDAO.getInstance().findGradersByRoundAndRC(roundMonth, roundYear, rcPk);
            if (res.size() == 0) // if size = 0, this means no scientist was found
                if (LOG.isDebugEnabled())
                    LOG.debug("ejbFindGradersByRoundAndRC: No scientist found for round=" + roundMonth + "/" + roundYear + ", rcPk=" + rcPk);
            return res;
        } 
        catch (SQLException e) 
        {
            LOG.error("ejbFindGradersByRoundAndRC: could not find scientist for round=" + roundMonth + "/" + roundYear + ", rcPk=" + rcPk, e);
            throw new FinderException("Could not find scientist in DB: " + e.getMessage());
        }
    }

	/**
	 * Creates a new entry in the database
	 * 
	 * @param data
	 *            the value object to be inserted
	 * @param ignoreChecks
	 *            defines if the checks defined in worker class should be
	 *            ignored
	 * @return the new scientist primary key
	 * @throws CreateException
	 *             - Could not insert scientist into the databse
	 * @throws VOValidateException
	 *             - The record could not be validated
	 */
	public Long ejbCreate(ScientistVO data, boolean ignoreChecks) throws CreateException, VOValidateException {
		return ejbCreate(data, null, ignoreChecks);
	}

	/**
	 * Creates a new entry in the database
	 * 
	 * @param data
	 *            the value object to be inserted
	 * @param formerPk
	 *            defines the former scientist primary key which should be kept
	 * @param ignoreChecks
	 *            defines if the checks defined in worker class should be
	 *            ignored
	 * @return the new scientist primary key
	 * @throws CreateException
	 *             - Could not insert scientist into the databse
	 * @throws VOValidateException
	 *             - The record could not be validated
	 */
	public Long ejbCreate(ScientistVO data, Long formerPk, boolean ignoreChecks) throws CreateException, VOValidateException {
		try {
			ScientistVO dataCopy = (ScientistVO) MISBeanUtils.newBeanInstance(data);
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

			this.data = ScientistDAO.getInstance().create(dataCopy, (!authService.isUserAdmin()), formerPk, ignoreChecks);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			pk = this.data.getPk();
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create scientist " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create scientist in DB: " + e.getMessage());
		} catch (VOValidateException e) {
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * Returns a copy of the data as value object with the password set to null
	 */
	public ScientistVO getData() {
		try {
			ScientistVO res = (ScientistVO) MISBeanUtils.newBeanInstance(data);
			res.setPassword(null);
			return res;
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * Sets the data object and make the bean dirty
	 * 
	 * @param data
	 *            the value object to be setted
	 * @param ignoreChecks
	 *            defines if the checks defined in worker class should be
	 *            ignored
	 * @throws VOValidateException
	 *             - The record could not be validated
	 */
	public void setData(ScientistVO data, boolean ignoreChecks) throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");

		if (data.getPk() == null)
			data.setPk(pk);
		else if (!data.getPk().equals(pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}

		ScientistVO tmpVO = new ScientistVO();
		try {
			MISBeanUtils.copyBeanProperties(data, tmpVO);
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}

		// We keep the original old password before test for the new data
		tmpVO.setPassword(this.data.getPassword());

		try {
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

			if (!ignoreChecks)
				ScientistDAO.getInstance().checkAndCompleteData(tmpVO, false, (!authService.isUserAdmin()), null);
		} catch (VOValidateException e) {
			throw e;
		} catch (Exception e) {
			LOG.error("setData: could not check access rightst", e);
			throw new EJBException("Access rights could not be checked", e);
		}

		this.data = tmpVO;

		this.makeDirty();
	}

	/**
	 * Returns the data as value object with the password. The password is only returned if
	 * the user has appropriate access rights
	 */
	public ScientistVO getDataWithPwd()
    {
		try 
        {
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

			Long userPk = authService.getUserPk();

			boolean userIsUnAuthenticated = userPk.equals(ScientistVO.ANONYMOUS_USER);
            boolean userIsAdmin = authService.isUserAdmin();
			boolean scientistNoSuperAdmin = !authService.checkUserIsSuperAdmin(this.data.getPk());
			boolean userIsSuperAdmin = authService.checkUserIsSuperAdmin(userPk);
			boolean userIsScientist = userPk.equals(this.data.getPk());

			// If user is unauthenticated, is the scientist himself, is super administrator,
			// or is administrator and the scientist is no super administrator
			if (userIsUnAuthenticated || userIsScientist || userIsSuperAdmin || (userIsAdmin && scientistNoSuperAdmin))
				return (ScientistVO) MISBeanUtils.newBeanInstance(this.data);

            LOG.warn("getDataWithPwd: Returning data without password since user has no appropriate rights; userPk=" +
				userPk + ", userIsAdmin=" + userIsAdmin + ", scientistNoSuperAdmin=" + scientistNoSuperAdmin + ", userIsSuperAdmin=" + userIsSuperAdmin +
                ", userIsScientist=" + userIsScientist + ", userIsUnAuthenticated=" + userIsUnAuthenticated);

            // Return value object without password
			return getData();
		} catch (Exception e) {
			LOG.error("getDataWithPwd: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
    }

	/**
	 * Sets the data object including password and make the bean dirty
	 * 
	 * @param data
	 *            the value object to be setted
	 * @param ignoreChecks
	 *            defines if the checks defined in worker class should be
	 *            ignored
	 * @throws VOValidateException
	 *             - The record could not be validated
	 */
	public void setDataWithPwd(ScientistVO data, boolean ignoreChecks) throws VOValidateException 
	{
		MISCheckUtils.assertParam(data, "data");

		if (data.getPk() == null)
			data.setPk(pk);
		else if (!data.getPk().equals(pk)) {
			LOG.error("setDataWithPwd: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}

		try 
		{
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

			if (!ignoreChecks)
				ScientistDAO.getInstance().checkAndCompleteData(data, false, (!authService.isUserAdmin()), null);
		} 
		catch (VOValidateException e) 
		{
			throw e;
		} 
		catch (Exception e) 
		{
			LOG.error("setDataWithPwd: could not check access rightst", e);
			throw new EJBException("Access rights could not be checked", e);
		}

		try 
		{
			MISBeanUtils.copyBeanProperties(data, this.data);
            makeDirty();
		} 
		catch (Exception e) 
		{
			LOG.error("setDataWithPwd: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * Returns the primary key known by the bean
	 * 
	 * @return the primary key of the bean
	 */
	public Long getPk() {
		return pk;
	}
}
