package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface LaboratoryServiceLocalHome extends EJBLocalHome {
    /**
     * A component-relative name; it resolves only where the caller declares a matching
     * ejb-local-ref.
     */
    String COMP_NAME="java:comp/env/ejb/LaboratoryServiceLocal"; //note java naming system entry
    String JNDI_NAME="LaboratoryServiceLocal"; //appliation server entry    
    
    LaboratoryServiceLocal create() throws CreateException;
}
