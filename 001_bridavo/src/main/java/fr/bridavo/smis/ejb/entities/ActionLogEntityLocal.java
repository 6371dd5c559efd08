package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ActionLogVO;

import javax.ejb.EJBLocalObject;

/**
 * EJB CMP 2 implementation of action log
 */
public interface ActionLogEntityLocal extends EJBLocalObject {
	/**
	 * Get the data value object. Use this method only for
	 * non EJB clients (e.g. web components)
	 * @return the value object
	 */
	public ActionLogVO getData();

	/**
	 * Assuming that PK is immutable, it must not be set again
	 * @return this.pk
	 */
	public Long getPk();
}
