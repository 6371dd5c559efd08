package fr.bridavo.smis.ejb3.service.proposals;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.proposals.ProposalSubmissionSocietalThemeVO;

/**
 * The societal themes given for proposal submissions.
 */
@Local
public interface ProposalSubmissionSocietalThemeService {

	/**
	 * Stores the theme of a submission and returns it with its pk. Without a scientist, the theme
	 * is given by the caller.
	 */
	ProposalSubmissionSocietalThemeVO create(ProposalSubmissionSocietalThemeVO vo);

	/** Marks the theme deleted. */
	void delete(ProposalSubmissionSocietalThemeVO vo);

	/**
	 * The theme of the submission given by that scientist (by anyone when scientistPk is null),
	 * the most recent first; deleted themes count only when includeDeleted.
	 */
	ProposalSubmissionSocietalThemeVO findByProposalSubmissionForScientisPk(Long proposalSubmissionPk, Long scientistPk,
			boolean includeDeleted);

	/** The live theme of the submission given by its spokesperson (the submitter), or null. */
	ProposalSubmissionSocietalThemeVO findByProposalSubmissionForSpokePerson(Long proposalSubmissionPk);
}
