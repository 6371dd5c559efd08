package fr.bridavo.smis.ejb3.service.proposals;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.proposals.ProposalLetterVO;

/**
 * Traces of the letters and mails sent about proposals.
 */
@Local
public interface ProposalLetterService {

	/** Stores the trace and returns it with its new pk. */
	ProposalLetterVO create(ProposalLetterVO vo);

	/** The letters of the proposal, most recent first. */
	ProposalLetterVO[] findByProposalPkOnly(Long proposalPk);

	/** The letters of the proposal of that flexible text type, most recent first. */
	ProposalLetterVO[] findByProposalAndLetterType(Long proposalPk, Long flexTextTypePk);
}
