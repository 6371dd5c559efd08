/*
 * Local home for transport types, with no create method. Clients find one type by designation or
 * primary key, or list all types. A null or unmatched designation or key raises a FinderException.
 */
package fr.bridavo.smis.ejb.entities;

public interface TravelTransportTypeEntityLocalHome extends javax.ejb.EJBLocalHome {
  
  public static final String COMP_NAME="java:comp/env/ejb/TravelTransportTypeEntityLocal";  
  public static final String JNDI_NAME="travelTransportType";
  
  public fr.bridavo.smis.ejb.entities.TravelTransportTypeEntityLocal findByDesignation(java.lang.String designation) throws javax.ejb.FinderException;
  
  public java.util.Collection findAllTypes() throws javax.ejb.FinderException;

  public fr.bridavo.smis.ejb.entities.TravelTransportTypeEntityLocal findByPrimaryKey(java.lang.Long pk) throws javax.ejb.FinderException;
 
}
