/*
 * Local home of the publication entity with its lookup name constants. create is served by
 * ejbCreate then ejbPostCreate, and each finder by the bean's ejb-prefixed method of the same
 * name, whose collections come straight from PublicationDAO.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PublicationEntityLocalHome extends EJBLocalHome{

    public final static String COMP_NAME="java:comp/env/ejb/PublicationEntityLocal";

    public final static String JNDI_NAME = "publication";

    public PublicationEntityLocal create(PublicationVO data)
        throws CreateException, VOValidateException;

    public PublicationEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    /**
     * includeDeleted is forwarded unchanged to the DAO lookup.
     */
    public Collection findByDescription(String description, boolean includeDeleted)
            throws FinderException;

    /**
     * Gives an empty collection, not an error, when the user has no publications.
     */
    public Collection findByUser(Long userPk)
            throws FinderException;

    /**
     * find all publications associated to a BAG report
     */
    public Collection findByBAGReport(Long BAGReportPk)
            throws FinderException;

    /**
     * find all publications for a collection of pks
     */
    public Collection findByPks(Long pks[])
            throws FinderException;
}
