/*
 * Local home for the participant entity. It has finders and no create method. Under EJB 2 rules
 * each finder is served by the bean's ejbFind method with the same suffix, and the container turns
 * the returned keys into local objects. The single-key finder therefore yields one
 * ProposalParticipantInfoLightEntityLocal, and the others yield collections of them.
 */
package fr.bridavo.smis.ejb.entities;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProposalParticipantInfoLightEntityLocalHome extends EJBLocalHome {

    /**
	  * The JNDI home name for component environment.
	  */
	public static final String COMP_NAME="java:comp/env/ejb/ProposalParticipantInfoLightEntityLocal";

	/**
	 * The JNDI name of the home.
	 */
	public static final String JNDI_NAME="proposalParticipantInfoLight";

	public ProposalParticipantInfoLightEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	public Collection findByProposal(Long proposalPk) throws FinderException;
	
	public Collection findMainProposersByProposal(Long proposalPk) throws FinderException;
	
	public Collection findByProposalAndScientistName(Long proposalPk, String scientistName, String scientistFirstName) throws FinderException;
	
	public Collection findByScientistName(String scientistName, String scientistFirstName) throws FinderException;
}
