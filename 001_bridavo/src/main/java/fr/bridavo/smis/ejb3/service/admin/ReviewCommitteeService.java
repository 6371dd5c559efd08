package fr.bridavo.smis.ejb3.service.admin;

import java.util.Set;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;

/**
 * Review committees; each beamline belongs to one committee.
 */
@Local
public interface ReviewCommitteeService {

	/** The committee of that pk (null if none), with the pks of its beamlines if asked. */
	ReviewCommitteeVO findByPk(Long pk, boolean withBeamlines);

	/** The committees the given beamlines belong to, each once, ordered by code. */
	ReviewCommitteeVO[] findByBeamlines(Set<Long> beamlinePks, boolean withBeamlines);
}
