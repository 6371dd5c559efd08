/*
 * Local home for travel entities. create inserts a TravelVO and returns the new local object, and
 * findByPrimaryKey returns one entity or fails. The three Collection finders select travels by
 * experiment session, by request origin, or by request origin combined with name, departure date
 * range, place and status. The container sends each call to the matching ejb method of the bean.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TravelEntityLocalHome extends EJBLocalHome {

    // JNDI lookup names for this home interface
    final String COMP_NAME = "java:comp/env/ejb/TravelEntityLocal";
    final String JNDI_NAME = "travel";

    /**
     * Create method
     */
    TravelEntityLocal create(TravelVO data) throws CreateException, VOValidateException;

    /**
     * Finder methods
     */
    TravelEntityLocal findByPrimaryKey(Long travelPk) throws FinderException;

    Collection findByExpSession(Long expSessionPk) throws FinderException;

    Collection findByReqOrigin(String reqOrigin) throws FinderException;

    Collection findByComplexParams(String reqOrigin, String eventName, Date departureDateFrom, Date departureDateTo, String departurePlace,  String status)
            throws FinderException;

}
