package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.SiteEntranceDAO;
import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.SiteEntranceVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Logger;

/**
 * 
 * Abstract class for the Entity EJB: SiteEntranceEntity
 *
 */
public abstract class SiteEntranceAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(SiteEntranceAbstractEntityBean.class);
    
    /** the primary key */
    private Long pk = null;
    
    /** the entity context */
    private EntityContext ctx = null;
    
    /** the data value object */
    private SiteEntranceVO data;

    /**
     * Method supplied by subclasses because entity bean life cycle is done
     * by subclasses.
     */
    protected abstract void makeDirty();
    
    /* ----------------------------------------------------------------
     *                     EJB Implementation
     * ---------------------------------------------------------------- 
     */
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
    	this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
    	ctx = null;
    }

    public void ejbActivate() throws EJBException, RemoteException {
    	/* empty */
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    	/* empty */
    }
    
    /**
     * Returns the value object
     * @return AccommodationVO a copy of the value object
     * @throws EJBException if the VO could not be copied, or if some other 
     * technical error occurs
     */
    public AccommodationVO getData() {
    	try {
    		// Callers get a copy, so changes to it reach this entity only through setData.
    		return (AccommodationVO)MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
    }
    /**
     * Sets the given value object as the data for the entity (overwrites the existing one)
     * @param data the value object to set
     * @throws VOValidateException if the pk given does not match the one of the entity
     * @throws EJBException if the VO could not be copied, or if some other technical error occurs
     */    
    public void setData(SiteEntranceVO data) throws VOValidateException {
        // A null value object is rejected before any pk check or copy takes place.
        MISCheckUtils.assertParam(data, "data");
        // A value object without a pk adopts this entity's pk, which also sets it on the caller's
        // object.
        if (data.getPk() == null) {
            data.setPk(pk);
		} else {
    		// A different pk is rejected, so the data of one entrance cannot be copied onto
    		// another.
    		if (!data.getPk().equals(pk)) {
	    		LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
            	throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
	    	}
		}
    	try {
    		// Properties are copied into the existing object rather than replacing it. The object
    		// is marked dirty only after the copy succeeds.
    		MISBeanUtils.copyBeanProperties(data, this.data);
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
    }
    
    /**
     * Returns the primary Key of this entity
     * @return Long the primary key
     */
    public Long getPk() {
    	return pk;
    }
    
    
    /**
     * Finds the EJB by the passed primary key.
     * @param siteEntrancePk the primary key of the entrance to search for
     * @return Long the primary key
     * @throws FinderException if no site entrance could be found or if an error occured
     */
    public Long ejbFindByPrimaryKey(Long siteEntrancePk) throws FinderException {
    	// A null key is reported as ObjectNotFoundException, the normal finder failure.
    	if (siteEntrancePk == null) {
    		LOG.error("ejbFindByPrimaryKey: siteEntrancePk is null");
    		throw new ObjectNotFoundException("Primary key is null");
    	}
    	try {
			SiteEntranceDAO.getInstance();
			SiteEntranceVO seVO = SiteEntranceDAO.searchStayInformation(siteEntrancePk);
			Long pk = seVO.getPk();
    		// A lookup result without a pk counts as not found.
    		if (pk == null) {
    			LOG.error("ejbFindByPrimaryKey: No site entrance found with siteEntrancePk=" + siteEntrancePk.toString());
    			throw new ObjectNotFoundException("No site entrance found with siteEntrancePk="+siteEntrancePk.toString());
    		}
    		return pk;
    	} catch (Exception e) {
    		LOG.error("ejbFindByPrimaryKey: could not find scientist with siteEntrancePk="+siteEntrancePk, e);
    		throw new FinderException("Could not find site entrance in DB: "+ e.getMessage());
		}
    }

}
