package fr.bridavo.smis.ejb3.service.reviewProcess;

import java.math.BigDecimal;
import java.util.List;

import javax.ejb.Local;

/**
 * Key lists for the review process screens.
 */
@Local
public interface ReviewProcessDTOService {

	/** Pks of the live proposals of the round asking time on one of the beamlines, by code. */
	List<BigDecimal> getByRoundAndBeamlines(Integer roundMonth, Integer roundYear, Long[] beamlinePks);
}
