/*
 * Local view of the country service for same-JVM callers. It has the same seven operations as the
 * remote interface, without RemoteException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface CountryServiceLocal extends EJBLocalObject {

    public CountryVO createCountry(CountryVO instrumentVO) throws CreateException, AccessDeniedException, VOValidateException;

    public CountryVO updateCountry(CountryVO instrumentVO) throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * Keys are Strings here, unlike the Long keys of the beamline type service.
     */
    public void removeCountry(String pk) throws RemoveException, AccessDeniedException;

    public CountryVO findCountryByPk(String pk) throws FinderException;

    /**
     * Three listings, each returning a CountryVO array.
     */
    public CountryVO[] findAllCountries() throws FinderException;

    public CountryVO[] findAllMembers() throws FinderException;

    public CountryVO[] findAllCountriesIncludingSite() throws FinderException;
}
