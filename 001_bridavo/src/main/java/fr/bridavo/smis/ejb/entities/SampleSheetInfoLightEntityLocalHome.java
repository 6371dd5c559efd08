package fr.bridavo.smis.ejb.entities;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * 
 * Home interface for the EJB entity SampleSheetInfoLightEntity
 *
 */
public interface SampleSheetInfoLightEntityLocalHome extends EJBLocalHome {
	/** the JNDI reference name of this bean */
	public static final String COMP_NAME="java:comp/env/ejb/SampleSheetInfoLightEntityLocal";
	/** the JNDI reference name of this home */
	public static final String JNDI_NAME="sampleSheetInfoLightEntity";
	/**
	 * findByPrimaryKey 
	 * @param pk
	 * @return SampleSheetInfoLightEntityLocal
	 * @throws FinderException
	 */
	public SampleSheetInfoLightEntityLocal findByPrimaryKey(Long pk)
		throws FinderException;
	/**
	 * findByProposalPk
	 * @param proposalPk the proposalPk
	 * @return Collection a collection of sampleSheetLightPk
	 * @throws FinderException
	 */
	public Collection findByProposalPk(Long proposalPk) throws FinderException;
}
