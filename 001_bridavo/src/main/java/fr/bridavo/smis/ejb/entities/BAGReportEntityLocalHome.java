/*
 * Local home through which clients create BAG report entities and run finders. Each method maps to
 * the ejbCreate or ejbFind method of the same name in BAGReportAbstractEntityBean. Single-object
 * finders yield the entity for the key that bean method returns, and collection finders yield
 * entities for the keys the DAO returned.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface BAGReportEntityLocalHome extends EJBLocalHome {

    /**
     * Lookup name under the component's java:comp/env environment.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/BAGReportEntityLocal";
    public static final String JNDI_NAME = "bagreport";

    /**
     * Validation failures arrive as VOValidateException, and database failures as CreateException.
     */
    public BAGReportEntityLocal create(BAGReportVO data, boolean isSubmitAction) throws CreateException, VOValidateException;

    public BAGReportEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    public BAGReportEntityLocal findByParentPrimaryKey(Long parentPk) throws FinderException;

    public BAGReportEntityLocal findByPropsbmPrimaryKey(Long proposalPk) throws FinderException;

    public BAGReportEntityLocal findBySbmAndContProposals(Long sbmPropPk, Long contPropPk) throws FinderException;

    public Collection findByPropsbmPrimaryKeysRange(Long proposalPkFrom, Long proposalPkTo, String reportTypeCode) throws FinderException;

    public Collection findByPropsbmPrimaryKeysArray(String[] arrayPks, String reportTypeCode) throws FinderException;

    public BAGReportEntityLocal findByProposalReference(String categoryCode, Integer categoryNumber) throws FinderException;

    public Collection findByProposalReferencesRange(String categoryCode, Integer categoryCodeCounterFrom, Integer categoryCodeCounterTo, String reportTypeCode) throws FinderException;

    public Collection findByProposalReferencesArray(String categoryCode, String[] arrayCategCodes, String reportTypeCode) throws FinderException;

    public Collection findByUserPk(Long userPk) throws FinderException;

    /**
     * Yields an entity with a negative key built from inVO and never saved; its data comes from
     * memory plus the DAO's shift summary.
     */
    public BAGReportEntityLocal findNewWithProposalData(BAGReportVO inVO) throws FinderException;

    /**
     * For an empty session id the bean finder returns a null key instead of throwing.
     */
    public BAGReportEntityLocal findByUserSession(String userSessionId, Long signedOnUserPk) throws FinderException;

}
