/*
 * Local view of the participant service bean, for callers in the same container; each method
 * matches a public method of that bean, which does the work.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;

/**
 * The BAGReportParticipantService local interface have to be used to create new instances or
 * change existing ones of BAGReportParticipant.
 */
public interface BAGReportParticipantServiceLocal extends EJBLocalObject {

//    methods

	public BAGReportParticipantVO createBAGReportParticipant(BAGReportParticipantVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException;

	/**
	 * Requires the value object and its key; returns the data read back from the updated entity.
	 */
	public BAGReportParticipantVO updateBAGReportParticipant(BAGReportParticipantVO vo) throws Exception, CreateException, AccessDeniedException, VOValidateException;

	public void removeBAGReportParticipant(Long pk) throws Exception;
    
    public BAGReportParticipantVO findBAGReportParticipantByPk(Long pk, boolean withScientist, boolean withBAGReport, boolean withLaboratory) throws Exception;
    
    /**
     * Returns an empty array when the report has no participants.
     */
    public BAGReportParticipantVO[] findBAGReportParticipantsByBAGReportPk(Long BAGReportPk, boolean withScientist, boolean withBAGReport, boolean withLaboratory) throws Exception;
}
