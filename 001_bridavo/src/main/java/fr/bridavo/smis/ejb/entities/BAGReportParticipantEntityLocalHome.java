package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home interface for BAGReportParticipant entity.
 */
public interface BAGReportParticipantEntityLocalHome extends EJBLocalHome {

	/**
	 * COMP_NAME is a java:comp/env name, so it resolves only inside a component that declares this
	 * reference. JNDI_NAME is the bare name.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/BAGReportParticipantEntityLocal";
	public static final String JNDI_NAME = "BAGReportParticipant";

	BAGReportParticipantEntityLocal create(BAGReportParticipantVO data) throws CreateException, VOValidateException;

	/**
	 * A null key fails with ObjectNotFoundException.
	 */
	BAGReportParticipantEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	// Simple finder. A collection of Long primary keys
	Collection findByBAGReportPK(Long BAGReportPK) throws FinderException;

	/**
	 * A non declared business related EJB Home method
	 */
	void changeLabo(Long oldLaboratoryPk, Long newLaboratoryPk) throws CreateException;

}
