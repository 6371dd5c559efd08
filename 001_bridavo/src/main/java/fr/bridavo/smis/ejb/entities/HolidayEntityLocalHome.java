package fr.bridavo.smis.ejb.entities;

import java.util.Collection;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Local home interface for Enterprise Bean: HolidayEntity
 */
public interface HolidayEntityLocalHome extends javax.ejb.EJBLocalHome {
    /**
     * The name used to lookup the local home object in the naming service.
     */
	 public static final String JNDI_NAME = "holiday";
	 
	 /**
	  * Lookup name relative to java:comp/env; it resolves only inside a component that declares
	  * this EJB reference, unlike the global JNDI_NAME.
	  */
	 public static final String COMP_NAME = "java:comp/env/ejb/HolidayEntityLocal";
    /**
     * Create method
     */
    public fr.bridavo.smis.ejb.entities.HolidayEntityLocal create(fr.bridavo.smis.vos.HolidayVO data)
            throws javax.ejb.CreateException, fr.bridavo.smis.vos.VOValidateException;

	public HolidayEntityLocal findByPrimaryKey(Long pk)
			throws FinderException;


	/**
	 * Single-object finder: when no holiday matches the date, the caller gets
	 * ObjectNotFoundException rather than null.
	 */
	public HolidayEntityLocal findByDate(java.util.Date date)
			throws FinderException, ObjectNotFoundException;

	/**
	 * Multi-object finders return an empty collection when nothing matches.
	 */
	public Collection findByDateRange(java.util.Date startDate, java.util.Date endDate)
			throws FinderException;


	public Collection findByYear(Integer year)
			throws FinderException;
}
