package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * Local home for the experiment entity. Each finder is served by the ejbFind method with the same
 * name and parameters in ExperimentAbstractEntityBean, so that class's checks apply. A null key
 * raises ObjectNotFoundException, not an empty result. The collection finders return an empty
 * collection when nothing matches. findByPrimaryKey, the four-argument findByProposal and
 * findByExpSession raise ObjectNotFoundException instead. For the run and round finders, the month
 * must be 4 or 10 and the year above 1990, or ObjectNotFoundException is raised before any query.
 * create passes VOValidateException through unchanged.
 */
public interface ExperimentEntityLocalHome extends javax.ejb.EJBLocalHome {
    /**
     * A java:comp/env name resolves only inside a component whose environment declares this
     * reference.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ExperimentEntityLocal";
    public static final String JNDI_NAME = "experiment";

    /**
     * @throws VOValidateException
     * @ejb.interface-method
     * @ejb.home-method
     */
    public abstract ExperimentEntityLocal create(ExperimentVO data) throws CreateException, VOValidateException;

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public ExperimentEntityLocal findByPrimaryKey(Long experimentPk) throws javax.ejb.FinderException;

    /**
     * Find experiments according to proposal Pk. Return an empty list if no experiment is found.
     *
     * @param proposalPk
     * @return an empty collection or a collection of oracle primary keys
     * @throws FinderException
     *             If the DB request fails for a technical reason. DB access problems are not visible to the caller.
     *
     * @ejb.interface-method view-type="local"
     * @ejb.home-method view-type="local"
     */
    public abstract java.util.Collection findByProposal(Long proposalPk) throws javax.ejb.FinderException;

    /**
     * Find experiments according to proposal Pk and beamline Pk. Return an empty list if no experiment is found.
     *
     * @param proposalPk
     * @param beamlinePk
     * @return an empty collection or a collection of oracle primary keys
     * @throws FinderException
     *             If the DB request fails for a technical reason. DB access problems are not visible to the caller.
     *
     * @ejb.interface-method view-type="local"
     * @ejb.home-method view-type="local"
     */
    public abstract java.util.Collection findByProposalAndBeamline(Long proposalPk, Long beamlinePk) throws javax.ejb.FinderException;

    /**
     * Find experiments according to proposal Pk and dates. Return an empty list if no experiment is found.
     *
     * @param proposalPk
     * @param dateStart
     * @param dateEnd
     * @return an empty collection or a collection of oracle primary keys
     * @throws FinderException
     *             If the DB request fails for a technical reason. DB access problems are not visible to the caller.
     *
     * @ejb.interface-method view-type="local"
     * @ejb.home-method view-type="local"
     */
    public abstract java.util.Collection findByProposalAndDates(Long proposalPk, String dateStart, String dateEnd) throws javax.ejb.FinderException;

    /**
     * Find an experiment according to proposal Pk, run month, run year and beamline Pk.
     *
     * @param proposalPk
     * @param runMonth
     * @param runYear
     * @param beamlinePk
     * @return oracle primary key
     * @throws FinderException
     *             If the DB request fails for a technical reason. DB access problems are not visible to the caller.
     *
     * @ejb.interface-method view-type="local"
     * @ejb.home-method view-type="local"
     */
    public abstract ExperimentEntityLocal findByProposal(Long proposalPk, Integer runMonth, Integer runYear, Long beamlinePk)
            throws javax.ejb.FinderException;

    /**
     * Find experiments according to roundMonth, roundYear and beamlinePk. Return an empty list if no experiment is found.
     *
     * @param roundMonth
     * @param roundYear
     * @param beamlinePk
     * @param onlyAllocated
     * @return an empty collection or a collection of oracle primary keys
     * @throws FinderException
     *             If the DB request fails for a technical reason. DB access problems are not visible to the caller.
     *
     * @ejb.interface-method view-type="local"
     * @ejb.home-method view-type="local"
     */
    public abstract java.util.Collection findByRoundAndBeamline(java.lang.Integer roundMonth, java.lang.Integer roundYear, java.lang.Long beamlinePk,
            boolean onlyAllocated) throws javax.ejb.FinderException;

    /**
     * Find an experiment according to its expSessionPk.
     *
     * @param expSessionPk
     * @return oracle primary key
     *
     * @ejb.interface-method view-type="local"
     * @ejb.home-method view-type="local"
     */
    public abstract ExperimentEntityLocal findByExpSession(Long expSessionPk) throws javax.ejb.FinderException;

}
