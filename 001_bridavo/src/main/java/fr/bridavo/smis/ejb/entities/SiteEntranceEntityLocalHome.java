package fr.bridavo.smis.ejb.entities;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * 
 * Local home interface for: site Arrival form 
 *
 */
public interface SiteEntranceEntityLocalHome extends EJBLocalHome {
	
	/** the JNDI reference name of this bean */
	public static final String COMP_NAME="java:comp/env/ejb/SiteEntranceEntityLocal";
	
	/** the JNDI reference name of this home */
	public static final String JNDI_NAME = "siteEntrance";
	
	/**
	 * Finds the entity given the primary key
	 * @param pk
	 * @return SiteEntranceEntityLocal
	 * @throws FinderException if no entity could be found
	 */
	public SiteEntranceEntityLocal findByPrimaryKey(Long pk)
		throws FinderException;
	
}
