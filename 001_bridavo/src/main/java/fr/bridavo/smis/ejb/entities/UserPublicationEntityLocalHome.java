/*
 * Local home for user publications. Clients create one from a value object, which may fail
 * validation, find one by primary key, or get all of a scientist's publications as a collection of
 * local objects.
 */
package fr.bridavo.smis.ejb.entities;

public interface UserPublicationEntityLocalHome extends javax.ejb.EJBLocalHome {
  
  public static final String JNDI_NAME="UserPublication";  
  public static final String COMP_NAME="java:comp/env/ejb/UserPublicationEntityLocal";
  
  public fr.bridavo.smis.ejb.entities.UserPublicationEntityLocal create(fr.bridavo.smis.vos.UserPublicationVO data) throws javax.ejb.CreateException,fr.bridavo.smis.vos.VOValidateException;

  public fr.bridavo.smis.ejb.entities.UserPublicationEntityLocal findByPrimaryKey(java.lang.Long pk) throws javax.ejb.FinderException;
 
  public java.util.Collection findByScientistPK(java.lang.Long scientistPK) throws javax.ejb.FinderException;

}
