/*
 * Local home for beamline entities, holding its lookup names, one create method and the finders.
 * By EJB 2 convention, the container routes each create or findX call to the bean's matching
 * ejbCreate or ejbFindX method and wraps the returned keys as BeamlineEntityLocal objects.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface BeamlineEntityLocalHome extends EJBLocalHome
{
    /**
     * COMP_NAME is the component-environment name a client looks up; JNDI_NAME is a separate,
     * shorter binding name.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/BeamlineEntityLocal";
    public static final String JNDI_NAME = "beamline";
    
    /**
     * Runs the bean's ejbCreate, then its ejbPostCreate, with the same value object; a
     * VOValidateException reaches the caller unchanged.
     */
    public BeamlineEntityLocal create(BeamlineVO data) throws CreateException, VOValidateException;
    
    /**
     * Single-object finders return one local object; by container convention a key with no row
     * surfaces as a FinderException.
     */
    public BeamlineEntityLocal findByPrimaryKey(Long pk) throws FinderException;
    /**
     * Multi-object finders return a Collection of BeamlineEntityLocal objects built from the keys
     * the bean's finder returns; no match gives an empty collection, not an exception.
     */
    public Collection findByPrimaryKeys(Long [] pks) throws FinderException;

    public BeamlineEntityLocal findFirst() throws FinderException;
    public BeamlineEntityLocal findByName(String name) throws FinderException;
    public Collection findAllLikeName(String namePart, boolean onlyActive) throws FinderException;
    public Collection findByExpGroup(Long expGroupPk) throws FinderException;
    public Collection findByExpGroupOrderByName(Long expGroupPk) throws FinderException;
    public Collection findByAdminGroup(Long adminGroupPk) throws FinderException;
    public Collection findByType(Long typePk) throws FinderException;
    public Collection findByResponsible(Long responsiblePk, boolean activeOnly) throws FinderException;
    public Collection findByResponsibleAndScheduler(Long responsiblePk, boolean activeOnly) throws FinderException;
    public Collection findByResponsibleAndGroupHead(Long responsiblePk, boolean activeOnly) throws FinderException;
    public Collection findByResponsibleSchedulerAndStaff(Long responsiblePk, boolean activeOnly) throws FinderException;
    public Collection findByListPrefix(Long listPrefixPk, String name) throws FinderException;
    /**
     * findAllWithRC takes the same three inclusion flags in the same order, so callers can switch
     * between the two without reordering arguments.
     */
    public Collection findAll(boolean includeObsoletes, boolean includeInactive, boolean includeSites) throws FinderException;
    public Collection findByValidRun(Long runPk) throws FinderException;
    public Collection findMissingAvailableShifts(Integer cycle, Integer interruptionNum) throws FinderException;
    public Collection findByReviewCommittee(Long committeePk) throws FinderException;
    public Collection findByReviewCommitteeCode(String committeeCode) throws FinderException;
    public Collection findByReviewCommitteeMember() throws FinderException;
    public Collection findAllWithRC(boolean includeObsoletes, boolean includeInactive, boolean includeSites) throws FinderException;
}
