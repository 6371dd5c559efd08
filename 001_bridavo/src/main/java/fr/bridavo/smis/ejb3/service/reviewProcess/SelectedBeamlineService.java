package fr.bridavo.smis.ejb3.service.reviewProcess;

import java.util.Collection;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineState;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;

/**
 * Beamlines selected for proposal submissions at each step of the review process. Each
 * principal selection holds its alternatives.
 */
@Local
public interface SelectedBeamlineService {

	/**
	 * The principal selections of the submission at every step (by step, then in their order),
	 * each with its alternatives. onlyForCaller keeps the selections made by the caller;
	 * withBeamline loads the beamline of the principals, withAlternativeBeamlines that of the
	 * alternatives too.
	 */
	SelectedBeamlineVO[] findPrincipalsByProposalSubPk(Long proposalSubmissionPk, boolean onlyForCaller, boolean withBeamline,
			boolean withAlternativeBeamlines);

	/**
	 * Replaces the selections of the submission at that step by the given principals and their
	 * alternatives; the VOs get their pks.
	 */
	void setSelectedBeamlines(Long proposalSubmissionPk, SelectedBeamlineState state, Collection<SelectedBeamlineVO> principals);

	/** Deletes the principal selection with its alternatives. */
	void cascadeDelete(SelectedBeamlineVO principal);

	/** Gives every selection made by oldScientistPk to newScientistPk. */
	void moveScientistLinks(Long oldScientistPk, Long newScientistPk);
}
