/*
 * Local home for the proposal technical-feasibility service: calling create() returns the local
 * business interface, and the two constants give the names under which the home is looked up.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 *
 * @ejb.bean name="service/ProposalTechnicalFeasabilityServiceLocal"
 * display-name="ProposalTechnicalFeasabilityServiceLocalLocal"
 * type="Stateless" view-type="local"
 */
public interface ProposalTechnicalFeasabilityServiceLocalHome extends EJBLocalHome {

    /**
     * Name inside the component's own environment naming context (java:comp/env), so it resolves
     * only where a matching EJB reference is declared.
     */
    static final String COMP_NAME = "java:comp/env/ejb/ProposalTechnicalFeasabilityServiceLocal";
    /**
     * Plain JNDI name of the local home, used when looking it up without a component-scoped
     * reference.
     */
    static final String JNDI_NAME = "ProposalTechnicalFeasabilityServiceLocal";

    /**
     *
     * @return @throws CreateException
     */
    ProposalTechnicalFeasabilityServiceLocal create() throws CreateException;
}
