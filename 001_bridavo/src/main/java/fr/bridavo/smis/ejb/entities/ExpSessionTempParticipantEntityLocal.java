/*
 * Local client view of the temporary participant entity; each call runs the bean method of the
 * same name, within the same JVM.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ExpSessionTempParticipantEntityLocal extends EJBLocalObject {

	public ExpSessionTempParticipantVO getData();

	public void setData(ExpSessionTempParticipantVO data)
			throws VOValidateException;

	public Long getPk();
}
