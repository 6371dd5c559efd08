package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionInfoLightVO;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for Enterprise Bean: ExpSessionInfoLight
 */
public interface ExpSessionInfoLightEntityLocal extends EJBLocalObject {

	/**
	 * getter
	 * This method return the data encapsulated by the EJB and
	 * the primary key.
	 * @return the data
	 */
	public ExpSessionInfoLightVO getData();

	/**
	 * getter.  return the primary key of the bean.
	 * This makes only sense if there is the persistent ID.
	 * @return primary key
	 */
	public Long getPk();

}
