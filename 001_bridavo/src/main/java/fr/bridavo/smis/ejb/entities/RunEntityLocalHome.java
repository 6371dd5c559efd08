package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Date;

/**
 * <p>
 * Run Entity EJB home interface. 
 */
public interface RunEntityLocalHome extends javax.ejb.EJBLocalHome {

    /**
     * EJB home component name
     */
    public static final String COMP_NAME = "java:comp/env/ejb/RunEntityLocal";
  
    /**
     * EJB JNDI name
     */
    public static final String JNDI_NAME = "run";
  
    /**
     * EJB create method. 
     */
    public RunEntityLocal create(RunVO data) throws javax.ejb.CreateException, VOValidateException;

    /**
     * EJB find by primary key method.
     */
    public RunEntityLocal findByPrimaryKey(Long pk) throws javax.ejb.FinderException;

    /**
     * EJB find by "no run" code method.
     */
    public RunEntityLocal findByNoRunCode() throws javax.ejb.FinderException;
    
    /**
     * EJB find by date method.
     */
    public RunEntityLocal findByDate(Date date, boolean shiftAdaption) throws javax.ejb.FinderException;
  
    /**
     * EJB find current or next method.
     */
    public RunEntityLocal findCurrentOrNext(boolean shiftAdaption) throws javax.ejb.FinderException;

    /**
     * EJB find current or last method.
     */
    public RunEntityLocal findCurrentOrLast(boolean shiftAdaption) throws javax.ejb.FinderException;

    /**
     * EJB find current and last method.
     */
    public java.util.Collection findCurrentAndLast(int number, boolean shiftAdaption) throws javax.ejb.FinderException;

    /**
     * EJB find by dates method.
     */
    public java.util.Collection findByDates(Date startDate, Date endDate) throws javax.ejb.FinderException;

    /**
     * EJB find valid dates and beamline method.
     */
    public java.util.Collection findValidByDatesAndBeamline(Date startDate, Date endDate, Long beamlinePk) throws javax.ejb.FinderException;
    
    /**
     * EJB find valid by beamline method.
     */
    public java.util.Collection findValidByBeamline(Long beamlinePk) throws javax.ejb.FinderException;

    /**
     * EJB find valid by primary keys and beamline method.
     */
    public java.util.Collection findValidByPrimaryKeyAndBeamline(Long[] runPks, Long beamlinePk) throws javax.ejb.FinderException;
    
    /**
     * EJB find by year method.
     */
    public java.util.Collection findByYear(int year) throws javax.ejb.FinderException; 
    
}
