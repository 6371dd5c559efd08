/*
 * Local business interface that other beans in the same container use to reach the inhouse
 * experiment service. Its methods declare the same signatures as the public business methods of
 * InhouseExpServiceBean. The five trailing flags on each finder choose which linked value objects
 * get filled in.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface InhouseExpServiceLocal extends EJBLocalObject {

	/**
	 * With checkForConflicts true, the conflict check includes experiment sessions, and a failure
	 * marks the transaction rollback-only.
	 */
	InhouseExpVO createInhouseExp(InhouseExpVO expVO, boolean checkForConflicts)
		throws CreateException, ConflictException, AccessDeniedException, VOValidateException;

	InhouseExpVO updateInhouseExp(InhouseExpVO expVO, boolean checkForConflicts)
		throws CreateException, ConflictException, AccessDeniedException, VOValidateException;

	void removeInhouseExperiment(Long inhouseExpPk) throws RemoveException, AccessDeniedException;
	
	/**
	 * Finders check no access rights and leave the transaction untouched when they fail.
	 */
	InhouseExpVO findInhouseExpByPk(Long pk, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException;
	
	InhouseExpVO[] findConflictingExperiments(InhouseExpVO inhouseExpVO, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException;
	
	InhouseExpVO[] findConflictingExperiments(Long beamlinePk, Date startDate, Date endDate, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException;
	
	InhouseExpVO[] findInhouseExpByComplexParams(Long[] mainProposerPks, Long[] participantPks, Long[] beamlinePks, String[] categories,
			Integer[] counterStarts, Integer[] counterEnds, Date startDate, Date endDate, Long[] runPks, boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException;
	
	InhouseExpVO[] findInhouseExpForBeamlines(Date startDate, Date endDate, Long[] beamlinePks,
		boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException;
	
	InhouseExpVO[] findInhouseExpForBeamline(Date startDate, Date endDate, Long beamlinePk,
			boolean withRun, boolean withBeamline, boolean withLC, boolean withParticipants, boolean withSafetyInfo)
		throws FinderException;
	
	/**
	 * Throws one ConflictException whose message lists every conflict and any run-boundary breach
	 * found.
	 */
	void checkNewInhouseExpForConflicts(InhouseExpVO inhouseExpVO, boolean checkAlsoExperimentSessions)
		throws ConflictException, FinderException;
	
}
