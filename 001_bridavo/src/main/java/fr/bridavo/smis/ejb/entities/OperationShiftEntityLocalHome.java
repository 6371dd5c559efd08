/*
 * Local home the container binds to the bean. Each create or find method here is served by the
 * bean method of the same name with the ejb prefix. Finders that return OperationShiftEntityLocal
 * get a single key back from the bean. The Collection finders get the DAO's collection.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Date;

/** 
 * Local Home interface for Enterprise Bean: OperationShift
 * 
 */
public interface OperationShiftEntityLocalHome extends javax.ejb.EJBLocalHome 
{
    /** JNDI context for Local Home interface for Enterprise Bean: */
    public static final String COMP_NAME="java:comp/env/ejb/OperationShiftEntityLocal";
    /** JNDI path for Local Home interface for Enterprise Bean: */
	public static final String JNDI_NAME="operationShift";

    public OperationShiftEntityLocal create(OperationShiftVO data)
            throws javax.ejb.CreateException, VOValidateException;

    public OperationShiftEntityLocal findByPrimaryKey(Long pk)
            throws javax.ejb.FinderException;

    public java.util.Collection findShiftsInDateRange(Date startDate, Date endDate)
            throws javax.ejb.FinderException;
    
    public java.util.Collection findShiftsByYear(Integer year)
    	throws javax.ejb.FinderException;
    
    public java.util.Collection findShiftsStartDateRange(Date startDate, Date endDate)
    	throws javax.ejb.FinderException;

    /**
     * The shift argument must be 1, 2 or 3; the bean rejects any other value and null with
     * ObjectNotFoundException.
     */
    public OperationShiftEntityLocal findByDayAndShift(Date day, Integer shift)
            throws javax.ejb.FinderException;

    public OperationShiftEntityLocal findByDate(Date date)
            throws javax.ejb.FinderException;
    
    public OperationShiftEntityLocal findByPreviousShift(Long prevOpShiftPk)
    		throws javax.ejb.FinderException;
    
    public OperationShiftEntityLocal findByNextShift(Long nextOpShiftPk)
    		throws javax.ejb.FinderException;
}
