package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.AdministrativeGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local for entity Administrative Group
 */
public interface AdministrativeGroupEntityLocal extends EJBLocalObject
{
    /**
     * Get the current data
     * @return The AdministrativeGroupVO holding all the data
     */
    public AdministrativeGroupVO getData();

    /**
     * Update the record in the database for this object
     * @param data The complete data set to be saved
     * @param checkUniqueness If true, uniqueness of one or several fields will be checked
     * @throws VOValidateException If data is invalid
     */
    public void setData(AdministrativeGroupVO data, boolean checkUniqueness) throws VOValidateException;

    /**
     * Get the primary key for this entity bean
     * @return AdministrativeGroup primary key
     */
    public Long getPk();


}
