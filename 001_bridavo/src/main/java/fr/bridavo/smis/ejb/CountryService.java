/*
 * Remote business interface for country records, keyed by String. Every method also declares
 * RemoteException, because each call crosses the EJB remote boundary.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface CountryService extends EJBObject {

    public CountryVO createCountry(CountryVO instrumentVO) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    public CountryVO updateCountry(CountryVO instrumentVO) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * Removal and lookup take the String key directly; create and update take a whole CountryVO.
     */
    public void removeCountry(String pk) throws RemoveException, AccessDeniedException, RemoteException;

    public CountryVO findCountryByPk(String pk) throws FinderException, RemoteException;

    /**
     * Three listing methods, each returning a CountryVO array rather than entity references.
     */
    public CountryVO[] findAllCountries() throws FinderException, RemoteException;

    public CountryVO[] findAllMembers() throws FinderException, RemoteException;

    public CountryVO[] findAllCountriesIncludingSite() throws FinderException, RemoteException;
}
