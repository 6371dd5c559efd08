package fr.bridavo.smis.ejb3.service.admin;

import javax.ejb.Remote;

import fr.bridavo.smis.ejb3.vos.admin.SystemConfigVO;

/**
 * System configuration entries that can be switched at run time (kill switches, on-line flags).
 */
@Remote
public interface SystemConfigService {

	/** The entry of that key, or null. */
	SystemConfigVO findByPk(String key);

	/**
	 * A copy of vo whose value is replaced by the application property of the same key when the
	 * entry is not active and that property is set. An active entry keeps its own value.
	 */
	SystemConfigVO replaceByProperties(SystemConfigVO vo);
}
