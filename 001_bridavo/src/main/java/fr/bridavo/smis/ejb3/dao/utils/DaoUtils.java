package fr.bridavo.smis.ejb3.dao.utils;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;

/**
 * Persistence helpers for the callers of the EJB3 services.
 */
@Local
public interface DaoUtils {

	/** Cuts vo off its stored row, so later changes to it are never written back. */
	void detach(FlexTextVO vo);
}
