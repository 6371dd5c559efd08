/*
 * Local client view of the temporary environment entity; each method runs the bean method of the
 * same name, within the same JVM.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ExpSessionTempEnvironmentEntityLocal extends EJBLocalObject {

	public ExpSessionEnvironmentVO getData();

	public void setData(ExpSessionEnvironmentVO data)
			throws VOValidateException;

	public Long getPk();
}
