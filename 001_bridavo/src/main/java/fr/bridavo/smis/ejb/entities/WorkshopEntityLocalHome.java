/*
 * Local home for workshops: find one by primary key or get every workshop as a collection of local
 * objects.
 */
package fr.bridavo.smis.ejb.entities;

public interface WorkshopEntityLocalHome extends javax.ejb.EJBLocalHome {
  
   public static final String COMP_NAME="java:comp/env/ejb/WorkshopEntityLocal";  
  public static final String JNDI_NAME="workshop";  
  
  public fr.bridavo.smis.ejb.entities.WorkshopEntityLocal findByPrimaryKey(java.lang.Long pk) throws javax.ejb.FinderException;
  
  public java.util.Collection findAll() throws javax.ejb.FinderException;

}
