/*
 * Declares the local component interface for creating, updating, removing and querying
 * LaboratoryVO objects. A caller obtains it from LaboratoryServiceLocalHome.create() and then
 * calls these methods within the same JVM. Because it extends EJBLocalObject, no method declares
 * RemoteException, so failures surface only as the checked EJB and validation exceptions listed.
 * Queries return one LaboratoryVO or an array, while the city lookups return String arrays.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface LaboratoryServiceLocal extends EJBLocalObject {
    /**
     * Create and update both declare VOValidateException next to CreateException, so callers must
     * handle a rejected value object separately from a persistence failure.
     */
    LaboratoryVO createLaboratory(LaboratoryVO laboVO) throws CreateException, AccessDeniedException,
            VOValidateException;
    
    LaboratoryVO updateLaboratory(LaboratoryVO laboVO) throws CreateException, AccessDeniedException,
    VOValidateException;
    
    void removeLaboratory(Long labPK) throws RemoveException, AccessDeniedException;
    
    void changeLaboLinks (Long parentID, Long childID) throws CreateException, AccessDeniedException;

    /**
     * Three overloads share this name and a Long key and differ only in how many trailing boolean
     * flags they take, so the call resolves purely by argument count.
     */
    LaboratoryVO findLaboratoryByPk(Long labPK, boolean withAddress, boolean withContacts, boolean withGroups)
            throws FinderException;
    
    LaboratoryVO findLaboratoryByPk(Long labPK, boolean withAddress, boolean withContacts, boolean withGroups, boolean withLinks)
    throws FinderException;
    
    LaboratoryVO findLaboratoryByPk(Long labPK, boolean withAddress, boolean withContacts)
            throws FinderException;

    LaboratoryVO[] findLaboratoriesByGenericGroup(Long groupPK, boolean withAddressField,
            boolean withContactsField) throws FinderException;

    LaboratoryVO[] findLaboratoriesByNamePattern(String lab_name, boolean withAddressField,
            boolean withContactsField) throws FinderException;

    LaboratoryVO[] findAllLaboratories(boolean withAddressField, boolean withContactsField,
            boolean withGroupDomains) throws FinderException;
    
    LaboratoryVO[] findLaboratoriesByCountryCodeAndCity(String countryCode, String city, boolean withAddress, boolean withContacts)throws FinderException;

    String[] getCitiesForCountryCode(String countryCode) throws FinderException;
    
    String[] getCitiesForCountryCodeFromLabs(String countryCode) throws FinderException;


	LaboratoryVO[] findLaboratoriesToBeValidated() throws FinderException;
	LaboratoryVO[] findAllLaboratoriesWithAddressTransfered(boolean withContactsField) throws FinderException;
	LaboratoryVO[] findValidLaboratoriesByCountryCodeAndCity(String country, String city, boolean withContacts) throws FinderException;
	String[] getAllCities() throws FinderException;
	
	

	/**
	 * The two six-argument overloads differ only in their last parameter. Passing a String or null
	 * selects this one, because null cannot convert to boolean, while a boolean selects the
	 * variant taking requireContact.
	 */
	LaboratoryVO[] findLaboratoriesByComplexParams(String laboName, String groupField, String pcontact, String city, String countryCode, String txt)
	throws FinderException;
	LaboratoryVO[] findLaboratoriesByKeywords(String laboName, String groupField, String pcontact, String txt)
	throws FinderException;  ;
	LaboratoryVO[] findLaboratoriesByComplexParams(String laboName, String groupField, String pcontact, String city, String countryCode, boolean requireContact)
	throws FinderException;
	LaboratoryVO[] findLaboratoriesByComplexParams(String laboName, String groupField, String city, String country, String countryCode, String contactName, boolean requireContact)
	throws FinderException;
}
