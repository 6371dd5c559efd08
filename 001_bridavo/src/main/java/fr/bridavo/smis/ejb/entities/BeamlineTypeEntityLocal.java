/*
 * Local client view of a beamline type entity: callers copy its value object out, replace its
 * contents through setData with optional uniqueness checking, and read its Long key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BeamlineTypeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface BeamlineTypeEntityLocal extends EJBLocalObject
{
    public BeamlineTypeVO getData();
    public void setData(BeamlineTypeVO newData, boolean checkUniqueness) throws VOValidateException;
    public Long getPk();
}
