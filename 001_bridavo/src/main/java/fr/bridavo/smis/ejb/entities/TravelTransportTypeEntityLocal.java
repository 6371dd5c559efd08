/*
 * Local client view of a transport type: value object and key only.
 */
package fr.bridavo.smis.ejb.entities;

public interface TravelTransportTypeEntityLocal extends javax.ejb.EJBLocalObject {
    
   // get Ejb Data
 
	public fr.bridavo.smis.vos.TravelTransportTypeVO getData();
	
	public Long getPk();

}
