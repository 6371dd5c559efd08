/*
 * Local home of the technical-feasibility entity with its lookup name constants; create is served
 * by ejbCreate then ejbPostCreate, and each finder by the bean's ejb-prefixed method of the same
 * name.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProposalTechnicalFeasabilityEntityLocalHome extends EJBLocalHome{

    public final static String COMP_NAME="java:comp/env/ejb/ProposalTechnicalFeasabilityEntityLocal";

    public final static String JNDI_NAME = "ProposalTechnicalFeasability";

    public ProposalTechnicalFeasabilityEntityLocal create(ProposalTechnicalFeasabilityVO data)
        throws CreateException, VOValidateException;

    public ProposalTechnicalFeasabilityEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    /**
     * Gives an empty collection, not an error, when the experiment has no records.
     */
    public Collection findByExperimentPk(Long experimentPk)
            throws FinderException;

}
