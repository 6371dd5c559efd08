/*
 * Declares how local clients create BAGReportPublication entities and find them by primary key or
 * by BAG report key; create and the two finders are served by ejbCreate, ejbFindByPrimaryKey and
 * ejbFindByBAGReportPK, which BAGReportPublicationEntity inherits from its abstract base.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home interface for BAGReportPublication entity.
 */ 
public interface BAGReportPublicationEntityLocalHome extends EJBLocalHome {

	/**
	 * COMP_NAME lives under java:comp/env, so it resolves in the environment of the component
	 * doing the lookup.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/BAGReportPublicationEntityLocal";
	public static final String JNDI_NAME = "BAGReportPublication";


    BAGReportPublicationEntityLocal create(BAGReportPublicationVO data) throws CreateException, VOValidateException;

    BAGReportPublicationEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	// Simple finder. A collection of Long primary keys
	Collection findByBAGReportPK(Long BAGReportPK) throws FinderException; 

}
