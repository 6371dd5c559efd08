package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the experiment entity. getData and setData exchange whole ExperimentVO objects,
 * and setData refuses a VO whose pk differs from the bean's.
 */
public interface ExperimentEntityLocal extends EJBLocalObject {
    /**
     * Get the data
     *
     * @return data
     */
    public abstract ExperimentVO getData();

    /**
     * Set the data
     *
     * @param data
     * @ejb.interface-method
     */
    public abstract void setData(ExperimentVO data) throws VOValidateException;

    /**
     * Gets the pk
     *
     * @return the pk or null if not set
     * @ejb.interface-method
     */
    public abstract Long getPk();
}
