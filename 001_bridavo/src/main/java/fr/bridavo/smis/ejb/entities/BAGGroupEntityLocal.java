package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local for entity BAG group
 */
public interface BAGGroupEntityLocal extends EJBLocalObject
{
    /**
     * Get the current data
     * @return The BAGGroupVO holding all the data
     */
    public BAGGroupVO getData();

    /**
     * Update the record in the database for this object
     * @param data The complete data set to be saved
     * @throws VOValidateException If data is invalid
     */
    public void setData(BAGGroupVO data) throws VOValidateException;

    /**
     * Get the primary key for this entity bean
     * @return BAG group primary key
     */
    public Long getPk();
}
