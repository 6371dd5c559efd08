/*
 * Remote business interface through which clients create, update, remove and search laboratories.
 * The write methods validate and change laboratory data. changeLaboLinks re-points dependent
 * records from one laboratory to another. The finders return LaboratoryVO objects or arrays, and
 * their boolean flags ask the server to also fill in linked generic groups, the country or the
 * scientists. Every method declares RemoteException, as a remote EJB interface requires, alongside
 * its application exceptions.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface LaboratoryService extends EJBObject
{
	public LaboratoryVO createLaboratory( LaboratoryVO vo ) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	/**
	 * The update reports entity lookup and find failures as CreateException, so callers only need
	 * to handle the exceptions listed here.
	 */
	public LaboratoryVO updateLaboratory( LaboratoryVO vo ) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
	public void removeLaboratory( Long pk ) throws RemoveException, AccessDeniedException, RemoteException;
	/**
	 * Moves scientists, proposal participants and BAG report participants from oldLabPk to
	 * newLabPk within one call. The old laboratory itself is left in place.
	 */
	public void changeLaboLinks( Long oldLabPk, Long newLabPk ) throws CreateException, AccessDeniedException, RemoteException;
	
	/**
	 * Each flag that is true costs extra service calls on the server for every returned
	 * laboratory, so pass false for data the caller will not read.
	 */
	public LaboratoryVO findLaboratoryByPk( Long pk, boolean withGenericGroups, boolean withCountry, boolean withScientists ) throws FinderException, RemoteException;
	public LaboratoryVO findLaboratoryByPk( Long pk, boolean withGenericGroups, boolean withCountry, boolean withScientists, boolean withPassWord ) throws FinderException, RemoteException;
	/**
	 * Same as the four-flag form with withScientists set to false.
	 */
	public LaboratoryVO findLaboratoryByPk( Long pk, boolean withGenericGroups, boolean withCountry ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesByGenericGroup( Long fk_genericgroup, boolean withGenericGroups, boolean withCountry ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesByNamePattern( String pattern, boolean withGenericGroups, boolean withCountry ) throws FinderException, RemoteException;
	public LaboratoryVO[] findAllLaboratories( boolean includeObsolete, boolean withGenericGroups, boolean withCountry ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesByCountryCodeAndCity( String countryCode, String city, boolean withGenericGroups, boolean withCountry ) throws FinderException, RemoteException;
	public String[] getCitiesForCountryCode( String countryCode ) throws FinderException, RemoteException;
	public String[] getCitiesForCountryCodeFromLabs( String countryCode ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesToBeValidated() throws FinderException, RemoteException;
	public LaboratoryVO[] findAllLaboratoriesWithAddressTransfered( boolean includeObsoletes ) throws FinderException, RemoteException;
	/**
	 * With withScientists true, the result comes from a direct SQL query rather than the entity
	 * finder.
	 */
	public LaboratoryVO[] findValidLaboratoriesByCountryCodeAndCity( String countryCode, String city, boolean withScientists  ) throws FinderException, RemoteException;
	public String[] getAllCities() throws FinderException, RemoteException;
	
	/**
	 * Parameter order differs between these overloads: this one takes countryCode before city,
	 * while the two below take city before countryCode. Check the positions when calling, since
	 * all of them are Strings and the compiler will not catch a swap.
	 */
	public LaboratoryVO[] findLaboratoriesByComplexParams( String name, String address, String countryCode, String city, String adStatus, String laboStatus ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesByKeywords( String name, String countryCode, String city, String keywords ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesByComplexParams( String name, String address, String city, String countryCode, String status, boolean val ) throws FinderException, RemoteException;
	public LaboratoryVO[] findLaboratoriesByComplexParams( String name, String address, String city, String countryCode, String status, String dpt, boolean val ) throws FinderException, RemoteException;
	
}
