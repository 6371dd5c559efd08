/*
 * Local business view of one travel step: read or replace its TravelStepVO and read its key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface TravelStepEntityLocal extends EJBLocalObject {

	public TravelStepVO getData();

	public void setData(TravelStepVO data) throws VOValidateException;

	public Long getPk();

}
