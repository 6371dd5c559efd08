package fr.bridavo.smis.ejb3.service.proposals;

import javax.ejb.Remote;

import fr.bridavo.smis.ejb3.vos.admin.CommentVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalCommentNewVO;

/**
 * Comments (safety, general) attached to proposals.
 */
@Remote
public interface ProposalCommentNewService {

	/** The live comments of that type attached to the proposal, by comment pk. */
	ProposalCommentNewVO[] findByProposalAndTypeComment(Long proposalPk, CommentVO.CommentType type);
}
