package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local component interface for BAGReportParticipant entity.
 */
public interface BAGReportParticipantEntityLocal extends EJBLocalObject {

	/**
	 * Implicite Getter
	 * @return the value object <BAGReportParticipantVO> encapsulating all BAGReportParticipant data
	 */
	BAGReportParticipantVO getData();

	/**
	 * Implicite Setter
	 * @param data BAGReportParticipantVO encapsulating all BAGReportParticipant data
	 * @throws VOValidateException if non-null and non-blank validation fails
	 */
	void setData(BAGReportParticipantVO data) throws VOValidateException;

	/**
	 * EJB 2.1 spec recommends to implement a getter for the primary key
	 * @return primary key of the entity bean
	 */
	Long getPk();

}
