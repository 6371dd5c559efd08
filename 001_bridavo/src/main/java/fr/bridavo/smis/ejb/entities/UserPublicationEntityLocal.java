/*
 * Local client view of a user publication: read its value object and key, or replace its data
 * after key and validity checks.
 */
package fr.bridavo.smis.ejb.entities;

public interface UserPublicationEntityLocal extends javax.ejb.EJBLocalObject {

	// get Ejb Data
	
	public fr.bridavo.smis.vos.UserPublicationVO getData();

	// set Ejb Data

	public void setData(fr.bridavo.smis.vos.UserPublicationVO data) throws fr.bridavo.smis.vos.VOValidateException;
	  
	public java.lang.Long getPk();

}
