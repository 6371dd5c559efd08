package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ListDAO;
import fr.bridavo.smis.vos.ListVO;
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
 * Bean-managed entity for a list record. All persistence goes through ListDAO, and the subclass
 * decides through makeDirty whether ejbStore really writes.
 */
public abstract class ListAbstractEntityBean implements EntityBean
{
    private static final Logger LOG = Logger.getLogger(ListAbstractEntityBean.class);

    // Instance Data:
    private Long pk = null;

    private EntityContext ctx = null;

    /**
     * Cached value object for this entity. ejbLoad and ejbCreate set it, and ejbRemove clears it.
     * Callers only ever get copies of it, never this instance.
     */
    private ListVO data ;

    //--------------------------------------- container callbacks
    /**
     * this will make hte entity dirty
     */
    protected abstract void makeDirty();

    /*
    *   Sets the associated entity context. The container invokes this method on an instance
    *
    * Overwrite this method to influence the caching behavior. If you
    * reset the data at this point you should consider to reset them also again in the unsetEntityContext() to reduce heap usage
    *
    * @param ctx The EntityContext interface for the instance. The instance should store the reference to the context in an instance variable.
    * @exception RemoteException {no reason}
    * @exception EJBException {no reason}
    */
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
        this.ctx      = ctx;
    }

    /**
    * Unsets the associated entity context. The container invokes this method
    * on an instance before the instance is removed
    * This should be the reverse of what is done in {@link #setEntityContext}
    * The default implementation only releases the entity context
    *
    * @exception RemoteException {no reason}
    * @exception EJBException {no reason}
    */
    public void unsetEntityContext() throws EJBException, RemoteException
    {
        this.ctx           = null;
    }

    /**
    * The ejbActivate method is called when the instance is activated
    * from its "pooled" state
    *
    * @exception EJBException Thrown if this entity bean instance encounters an
    * unexpected error.
    * @exception RemoteException The EJB server threw an EJB protocol exception.
    */
    public void ejbActivate() throws EJBException, RemoteException
    {
    }

    /**
    * A container invokes this method before it archives the instance
    *
    * @exception EJBException Thrown if this entity bean instance encounters an
    * unexpected error.
    * @exception RemoteException The EJB server void an EJB protocol exception.
    */
    public void ejbPassivate() throws EJBException, RemoteException
    {
    }

    /**
     * The container invokes this method on the instance before the instance
    * is removed from the database. All members are removed from the list first,
    * then the record itself is marked as deleted
    * @exception RemoveException Thrown if the object could not be deleted in the database.
    * @exception EJBException Thrown if this entity bean instance encounters an
    * unexpected error.
    * @exception RemoteException The EJB server threw an EJB protocol exception.
    */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException
    {
        // A failure to remove the members is logged and swallowed, so the list record itself is
        // still marked deleted. This includes the RemoveException thrown when pk is null.
        try
        {
            removeAllMembers();
        }
        catch (Exception ex)
        {
            LOG.error("remove: could not remove linked data for pk=" + pk, ex);
        }
        try
        {
            // pk and data are cleared only after the DAO call succeeds. If it fails, both keep
            // their values and a RemoveException reaches the container.
            ListDAO.getInstance().remove(pk);
            if (LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
            pk = null;
            data = null;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbRemove: could not delete object " + data, ex);
            throw new RemoveException("Could not delete object in DB: " + ex.getMessage());
        }
    }

    //--------------------------------------- home callbacks
    //------------- home callbacks

    /**
     * Replaces the old member by the new one in all lists.
     *
     * @param oldScientistPk
     *          the member pk that should be changed
     *
     * @param newScientistPk
     *          the new member by which to replace the old one
     *
     * @exception CreateException
     *              if the change could not be saved
     */
    public void ejbHomeChangeMember(Long oldScientistPk, Long newScientistPk) throws CreateException
    {
        try
        {
            // Home method: it acts on every list that holds the old member, not on this instance.
            // A SQL failure is reported as CreateException.
            ListDAO.getInstance().updateMember(oldScientistPk, newScientistPk);
        }
        catch (SQLException ex)
        {
            LOG.error("ejbHomeChangeMember: could not change member oldScientistPk=" + oldScientistPk + " to newScientistPk=" + newScientistPk, ex);
            throw new CreateException("Could not change employer in DB: " + ex.getMessage());
        }
    }

    /**
     * finds all Generics that are valid for the given member
     * @param scientistPk
     * @return colection with String objects
     * @throws javax.ejb.FinderException
     */
    public Collection ejbHomeGetGenericListNamesForMember(Long scientistPk) throws FinderException
    {
        // A null key is reported as ObjectNotFoundException, a FinderException subtype, instead of
        // reaching the DAO.
        if (scientistPk == null)
        {
            LOG.error("ejbHomeFindGenericListNamesForMember: scientistPk is null");
            throw new ObjectNotFoundException("Member primary key is null");
        }
        try
        {
            Collection res = ListDAO.getInstance().findGenericListsByMember(scientistPk);
            // No match is not an error. The empty collection is returned and only logged at debug
            // level.
            if ((res.size() == 0) && LOG.isDebugEnabled()) LOG.debug("ejbHomeFindGenericListNamesForMember: No list found for scientistPk=" + scientistPk);
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbHomeFindGenericListNamesForMember: could not find list for scientistPk=" + scientistPk, ex);
            throw new FinderException("Could not find list in DB: " + ex.getMessage());
        }
    }

    /**
     * finds all Generics that are valid for the given member and equal the given prefix.
     * @param scientistPk
     * @param prefix
     * @return colection with String objects
     * @throws javax.ejb.FinderException
     */
    public Collection<String> ejbHomeGetSuffixByPrefixForMember(Long scientistPk, String prefix) throws FinderException
    {
        // Same null rule as the other member lookups. A null prefix is passed to the DAO
        // unchecked.
        if (scientistPk == null)
        {
            LOG.error("ejbHomeGetSuffixByPrefixForMember: scientistPk is null");
            throw new ObjectNotFoundException("Member primary key is null");
        }
        try
        {
            Collection<String> res = ListDAO.getInstance().getSuffixByPrefixForMember(scientistPk, prefix);
            if ((res.size() == 0) && LOG.isDebugEnabled()) LOG.debug("ejbHomeGetSuffixByPrefixForMember: No list found for scientistPk=" + scientistPk+" and prefix "+prefix);
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbHomeGetSuffixByPrefixForMember: could not find list for scientistPk=" + scientistPk+" and prefix "+prefix, ex);
            throw new FinderException("Could not find list in DB: " + ex.getMessage());
        }
    }

    /**
     * finds all roles for the given member
     * @param scientistPk
     * @return colection with the roles
     * @throws javax.ejb.FinderException
     */
    public Collection ejbHomeGetRolesForMember(Long scientistPk) throws FinderException
    {
        // Same null rule as the other member lookups.
        if (scientistPk == null)
        {
            LOG.error("ejbHomeGetRolesForMember: scientistPk is null");
            throw new ObjectNotFoundException("Member primary key is null");
        }
        try
        {
            Collection res = ListDAO.getInstance().findAllRolesByMember(scientistPk);
            if ((res.size() == 0) && LOG.isDebugEnabled()) LOG.debug("ejbHomeGetRolesForMember: No role found for scientistPk=" + scientistPk);
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbHomeGetRolesForMember: could not find role for scientistPk=" + scientistPk, ex);
            throw new FinderException("Could not find role in DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * Called from the EJB container to cause the EJB implementation to load
     * the fields of the EJB subclass from storage
     * @throws javax.ejb.EJBException if this entity bean instance encounters an unexpected error.
     * @throws java.rmi.RemoteException The EJB server threw an EJB protocol exception.
     */
    public void ejbLoad() throws EJBException, RemoteException
    {
        try
        {
            // The key is read from the context, not from the pk field, because a pooled instance
            // may still hold the key of an earlier entity. The cast requires the primary key to be
            // a Long.
            data = ListDAO.getInstance().load((Long) ctx.getPrimaryKey());
            // A missing row becomes NoSuchEntityException, an EJBException, so the container
            // treats the instance as gone rather than using stale data.
            if (data == null)
            {
                LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
            }
            // pk is refreshed only after a successful load. Until then it keeps the previous
            // value.
            pk = data.getPk();
            if (LOG.isDebugEnabled())  LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
        }
        catch (SQLException ex)
        {
            LOG.error("ejbLoad: could not load object with pk=" + pk, ex);
            throw new EJBException("Could not load object from DB: " + ex.getMessage());
        }
    }

    /**
     * Writes the data of the entity to storage
     * @throws javax.ejb.EJBException if this entity bean instance encounters an unexpected error.
     * @throws java.rmi.RemoteException The EJB server threw an EJB protocol exception.
     */
    public void ejbStore() throws EJBException, RemoteException
    {
        try
        {
            ListDAO.getInstance().store(data, false);
            if (LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" +  MISBeanUtils.beanToString(data));
        }
        catch (Throwable ex)
        {
            LOG.error("ejbStore: could not store data=" +  MISBeanUtils.beanToString(data), ex);
            throw new EJBException("Could not store object to DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * checks that a list with the given primary key exists
     * @param pk2search
     * @return the primary key found
     * @throws javax.ejb.FinderException
     */
    public Long ejbFindByPrimaryKey(Long pk2search) throws FinderException
    {
        // A null key fails as not found rather than as a database error.
        if (pk2search == null)
        {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }
        try
        {
            Long res = ListDAO.getInstance().findByPK(pk2search);
            // A null result means no such row and gives ObjectNotFoundException. A SQL failure
            // gives a plain FinderException, so callers can tell the two apart.
            if (res == null)
            {
                LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk2search.toString());
                throw new ObjectNotFoundException("No object found with pk=" + pk2search.toString());
            }
            // The key returned by the DAO is the one used, not the argument.
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk2search, ex);
            throw new FinderException("Could not find object in DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * finds the list with the given code
     * @param code2Search
     * @return the primary key of the list found
     * @throws javax.ejb.FinderException
     */
    public Long ejbFindByCode(String code2Search) throws FinderException
    {
        // A null code fails as not found. An unknown code also gives ObjectNotFoundException.
        if (code2Search == null)
        {
            LOG.error("ejbFindByCode: code is null");
            throw new ObjectNotFoundException("Code is null");
        }
        try
        {
            Long res = ListDAO.getInstance().findByCode(code2Search);
            if (res == null)
            {
                LOG.error("ejbFindByCode: No object found with code=" + code2Search);
                throw new ObjectNotFoundException("No object found with code=" + code2Search);
            }
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbFindByCode: could not find object with code=" + code2Search, ex);
            throw new FinderException("Could not find object in DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * finds all lists the given member belongs to
     * @param scientistPk
     * @return colection with the primary keys of the lists
     * @throws javax.ejb.FinderException
     */
    public Collection ejbFindByMember(Long scientistPk) throws FinderException
    {
        if (scientistPk == null)
        {
            LOG.error("ejbFindByMember: scientistPk is null");
            throw new ObjectNotFoundException("Member primary key is null");
        }
        try
        {
            Collection res = ListDAO.getInstance().findByMember(scientistPk);
            if ((res.size() == 0) && LOG.isDebugEnabled()) LOG.debug("ejbFindByMember: No list found for scientistPk=" + scientistPk);
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbFindByMember: could not find list for scientistPk=" + scientistPk, ex);
            throw new FinderException("Could not find list in DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * finds all lists whose code matches the given partial code
     * @param partialCode2Search
     * @param withObsolete
     * @param isSuperAdmin
     * @return colection with the primary keys of the lists
     * @throws javax.ejb.FinderException
     */
    public Collection ejbFindByPartialCode(String partialCode2Search, boolean withObsolete, boolean isSuperAdmin) throws FinderException
    {
        // Only null is rejected. An empty partial code is passed to the DAO as is.
        if (partialCode2Search == null)
        {
            LOG.error("ejbFindByPartialCode: partialCode is null");
            throw new ObjectNotFoundException("Partial code is null");
        }
        try
        {
            Collection res = ListDAO.getInstance().findByPartialCode(partialCode2Search, withObsolete, isSuperAdmin);
            if ((res.size() == 0) && LOG.isDebugEnabled()) LOG.debug("ejbFindByPartialCode: No list found for partialCode=" + partialCode2Search);
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbFindByPartialCode: could not find list for partialCode=" + partialCode2Search, ex);
            throw new FinderException("Could not find list in DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * finds all lists
     * @param withObsolete
     * @param isSuperAdmin
     * @return colection with the primary keys of the lists
     * @throws javax.ejb.FinderException
     */
    public Collection ejbFindAll(boolean withObsolete, boolean isSuperAdmin) throws FinderException
    {
        // There is no argument to check, and an empty result is returned as is.
        try
        {
            Collection res = ListDAO.getInstance().findAll(withObsolete, isSuperAdmin);
            if ((res.size() == 0) && LOG.isDebugEnabled()) LOG.debug("ejbFindAll: No list found");
            return res;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbFindAll: could not find any list", ex);
            throw new FinderException("Could not find list in DB: " + ex.getMessage());
        }
    }

    //------------- container callbacks
    /**
     * called from the containers to initialize a new entity
     * @param data
     * @return the new primary key of the bean
     * @throws javax.ejb.CreateException
     */
    public Long ejbCreate(ListVO data) throws CreateException, VOValidateException
    {
        try
        {
            // The argument is copied so the entity's cached state never aliases the caller's
            // object. Later changes by the caller cannot reach this.data.
            ListVO dataCopy = (ListVO) MISBeanUtils.newBeanInstance(data);
            // The object returned by the DAO replaces the copy, and the new pk is read from it.
            this.data = ListDAO.getInstance().create(dataCopy);
            if (LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
            pk = this.data.getPk();
            return pk;
        }
        catch (SQLException ex)
        {
            LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), ex);
            throw new CreateException("Could not create object in DB: " + ex.getMessage());
        }
        catch (VOValidateException ex)
        {
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), ex);
            throw ex;
        }
		catch (Exception ex)
        {
            LOG.error("ejbCreate: can not copy value object",ex);
			throw new EJBException("the beans value object could not be copied",ex);
        }
    }

    //--------------------------------------- BusinessObject Methods

  /**
    * Returns the value object stored by the entity, without the password.
    * @see ListVO
    */
	public ListVO getData()
	{
		try
		{
			// A copy is returned with the password cleared. Changing the result has no effect on
			// the entity.
			ListVO res = (ListVO) MISBeanUtils.newBeanInstance(data);
            res.setPassword(null); // reset password
            return res;
		}
		catch (Exception ex)
		{
            LOG.error("getData: can not copy value object",ex);
			throw new EJBException("the beans value object could not be copied",ex);
		}
	}

    /**
     * Sets the value object stored in the entity. The pk of the argument value object must be null
     * or equal to the pk of the entity. The stored password is kept.
     *
     * @param data
     * @param checkUniqueness True wenn auch geprueft sein soll, ob nicht mit dem Speichern dieser Daten ein anderes Objekt ueberschrieben wird
     *
	 * @throws VOValidateException Wenn die Daten ungueltig sind
    */
	public void setData(ListVO data, boolean checkUniqueness) throws VOValidateException
	{
        // Rule for the argument: a null pk is filled in from the entity, which changes the
        // caller's object. A different pk is rejected, so data from another list cannot overwrite
        // this one.
        MISCheckUtils.assertParam(data, "data");
        if (data.getPk() == null)  data.setPk(pk); // set pk
        else if (!data.getPk().equals(pk))
        {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }
        
        // Validation runs before anything is copied, so invalid data throws VOValidateException
        // and leaves the entity unchanged.
        ListDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);

		try
		{
            // The stored password is saved and put back, because the copy would overwrite it. For
            // example, data taken from getData has a null password, and without this step it would
            // wipe the stored one.
            String pwd  = this.data.getPassword();
			MISBeanUtils.copyBeanProperties(data, this.data);
			this.data.setPassword(pwd); // reset password
            // The entity is marked dirty only after the copy succeeds, so ejbStore will write it.
            makeDirty();
        }
        catch (Exception ex)
        {
            LOG.error("setData: can not copy value object",ex);
			throw new EJBException("the passed value object could not be copied",ex);
        }
	}

    /**
     * Returns the value object stored by the entity, including the password.
     * @see ListVO
     */
	public ListVO getDataWithPwd()
	{
		try
		{
            // Unlike getData, the copy keeps the password.
            return (ListVO) MISBeanUtils.newBeanInstance(data);
		}
		catch (Exception ex)
		{
            LOG.error("getData: can not copy value object",ex);
			throw new EJBException("the beans value object could not be copied",ex);
		}
	}

    /**
     * Sets the value object stored in the entity, including the password. The pk of the argument value
     * object must be null or equal to the pk of the entity.
     *
     * @param data
     * @param checkUniqueness True wenn auch geprueft sein soll, ob nicht mit dem Speichern dieser Daten ein anderes Objekt ueberschrieben wird
     *
	 * @throws VOValidateException Wenn die Daten ungueltig sind
    */
	public void setDataWithPwd(ListVO data, boolean checkUniqueness) throws VOValidateException
	{
        MISCheckUtils.assertParam(data, "data");
        if (data.getPk() == null)  data.setPk(pk); // set pk
        else if (!data.getPk().equals(pk))
        {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }
        
        ListDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);

		try
		{
			// The caller's password is copied as well and replaces the stored one, even when it is
			// null.
			MISBeanUtils.copyBeanProperties(data, this.data);
            makeDirty();
        }
        catch (Exception ex)
        {
            LOG.error("setData: can not copy value object",ex);
			throw new EJBException("the passed value object could not be copied",ex);
        }
	}

	
    public Long getPk()
    {
        return pk;
    }

    /**
     * add the scientist keyed by the pk to the list
     * @param scientistPk
     * @throws CreateException
     */
    public void addMember(Long scientistPk) throws CreateException
    {
        // pk is null before create or load and after ejbRemove. Membership changes are refused in
        // that state.
        if (pk == null)
        {
            LOG.error("addMember: list object has no pk");
            throw new CreateException("List object has no primary key");
        }
        try
        {
            // scientistPk is passed to the DAO unchecked.
            ListDAO.getInstance().addMember(pk, scientistPk);
        }
        catch (SQLException ex)
        {
            LOG.error("addMember: can not add member with pk=" + scientistPk + " to list with pk=" + pk, ex);
            throw new CreateException("Can not add member with pk=" + scientistPk + " to list with pk=" + pk);
        }
    }


    /**
     * removes the scientist keyed by the pk from the list
     * @param scientistPk
     * @throws RemoveException
     */
    public void removeMember(Long scientistPk) throws RemoveException
    {
        if (pk == null)
        {
            LOG.error("removeMember: list object has no pk");
            throw new RemoveException("List object has no primary key");
        }
        try
        {
            // scientistPk is passed to the DAO unchecked.
            ListDAO.getInstance().removeMember(pk, scientistPk);
        }
        catch (SQLException ex)
        {
            LOG.error("removeMember: can not remove member with pk=" + scientistPk + " from list with pk=" + pk, ex);
            throw new RemoveException("Can not remove member with pk=" + scientistPk + " from list with pk=" + pk);
        }
    }


    /**
     * removes all scientists form the list
     * @throws RemoveException
     */
    public void removeAllMembers() throws RemoveException
    {
        // ejbRemove relies on this check. Here it throws, and ejbRemove logs the exception and
        // carries on.
        if (pk == null)
        {
            LOG.error("removeAllMembers: list object has no pk");
            throw new RemoveException("List object has no primary key");
        }
        try
        {
            ListDAO.getInstance().removeAllMembers(pk);
        }
        catch (SQLException ex)
        {
            LOG.error("removeAllMembers: can not remove members for list pk=" + pk, ex);
            throw new RemoveException("Can not remove members for list pk=" + pk );
        }
    }
}
