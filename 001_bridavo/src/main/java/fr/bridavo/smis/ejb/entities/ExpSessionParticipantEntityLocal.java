/*
 * Local client view of a participant entity: getData returns a separate value object, setData
 * checks and applies changes to the held data, and getPk exposes the entity key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Entity local interface: ExpSessionParticipant
 *
 */
public interface ExpSessionParticipantEntityLocal
	extends EJBLocalObject
{

	public void updateFromTempParticipant(ExpSessionTempParticipantVO expSessionTempParticipantVO);

	public ExpSessionParticipantVO getData();

	public void setData( ExpSessionParticipantVO data )
		throws VOValidateException;


	Long getPk();

}
