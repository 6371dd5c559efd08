/*
 * Local client view of a country entity, with copy-out and checked replace of its value object and
 * access to its String key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface CountryEntityLocal extends EJBLocalObject
{
    public CountryVO getData();
    public void setData(CountryVO newData, boolean checkUniqueness) throws VOValidateException;
    public String getPk();
}
