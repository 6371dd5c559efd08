/*
 * Local client view of a workshop: value object and key.
 */
package fr.bridavo.smis.ejb.entities;

public interface WorkshopEntityLocal extends javax.ejb.EJBLocalObject {

	// get Ejb Data

	public fr.bridavo.smis.vos.WorkshopVO getData();

	public java.lang.Long getPk();

}
