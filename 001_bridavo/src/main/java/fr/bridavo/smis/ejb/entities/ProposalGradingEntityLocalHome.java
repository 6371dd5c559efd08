/*
 * Local home for grading entities: create and each finder map to the matching ejb-prefixed method
 * of ProposalGradingAbstractEntityBean.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * The local home interface gives the local create, finder and
 * remove operation
 */
public interface ProposalGradingEntityLocalHome extends javax.ejb.EJBLocalHome {

	public static final String COMP_NAME="java:comp/env/ejb/ProposalGradingEntityLocal";
	public static final String JNDI_NAME="ProposalGrading";

    public ProposalGradingEntityLocal create(ProposalGradingVO data)
        throws CreateException, VOValidateException;

    public ProposalGradingEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    /**
     * Returns an empty collection when the proposal has no gradings.
     */
    public Collection findByProposal(Long proposalPk) throws FinderException;

    /**
     * Raises ObjectNotFoundException when no grading exists for that pair.
     */
    public ProposalGradingEntityLocal findByProposalAndReviwer(Long proposalPk, Long reviewerPk) throws FinderException;

} // ProposalGradingEntityLocalHome
