/*
 * Local client view of a beamline entity: callers read or replace its value object, use the
 * WithPwd variants of both, and read its Long key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface BeamlineEntityLocal extends EJBLocalObject
{
    public BeamlineVO getData();
    public void setData(BeamlineVO newData, boolean checkUniqueness) throws VOValidateException;
    public BeamlineVO getDataWithPwd();
    public void setDataWithPwd(BeamlineVO newData, boolean checkUniqueness) throws VOValidateException;
    public Long getPk();
}
