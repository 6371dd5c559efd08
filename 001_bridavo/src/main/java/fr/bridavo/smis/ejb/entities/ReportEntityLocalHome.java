package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * <p>
 * Report Entity EJB home interface. 
 */
public interface ReportEntityLocalHome extends EJBLocalHome {

  /**
   * EJB home component name
   */
  public static final String COMP_NAME = "java:comp/env/ejb/ReportEntityLocal";
  
  /**
   * EJB JNDI name
   */
  public static final String JNDI_NAME = "Report";
  
  /**
   * EJB create method. 
   */
  public ReportEntityLocal create(ReportVO data) throws CreateException, VOValidateException;

  /**
   * EJB find by pk method.
   */
  public ReportEntityLocal findByPrimaryKey(Long pk) throws FinderException;
  
  /**
   * EJB find by proposal method.
   */
  public java.util.Collection findByProposal(java.lang.Long proposalPk) throws javax.ejb.FinderException;

	/**
	 * EJB find by exp'session method.
	 */
	public java.util.Collection findByExpSession(java.lang.Long expSessionPk) throws javax.ejb.FinderException;

	/**
	 * EJB find last report by exp'session method.
	 */
	public ReportEntityLocal findLastByExpSession(java.lang.Long expSessionPk) throws javax.ejb.FinderException;

	/**
	 * EJB get last report number by exp'session method.
	 */
  public String getLastReportNumber(Long expSessionPk) throws javax.ejb.FinderException;
  
  /**
   * EJB existst report method.
   */
  public boolean getExiststReport(Long expSessionPk) throws javax.ejb.FinderException;

}
