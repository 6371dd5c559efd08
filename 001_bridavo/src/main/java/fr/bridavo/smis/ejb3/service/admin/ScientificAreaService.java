package fr.bridavo.smis.ejb3.service.admin;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.admin.ScientificAreaVO;

/**
 * Scientific areas of proposal submissions.
 */
@Local
public interface ScientificAreaService {

	/** The area of that pk, or null. */
	ScientificAreaVO findByPk(Long pk);
}
