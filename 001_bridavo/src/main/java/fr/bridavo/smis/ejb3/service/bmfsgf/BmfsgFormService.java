package fr.bridavo.smis.ejb3.service.bmfsgf;

import java.util.Date;

import javax.ejb.Remote;

import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;

/**
 * BMF/SGF forms (animals brought for an experiment), one per proposal.
 */
@Remote
public interface BmfsgFormService {

	/** The form of the proposal with its people and facilities, or null. */
	BmfsgFormVO findByProposalPk(Long proposalPk);

	/** The forms whose animals go on line between from and to (both included), by date. */
	BmfsgFormVO[] findByAnimalsOnlineFromDate(Date from, Date to);

	/** Marks the form and its people deleted. */
	void delete(Long pk);
}
