package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.InhouseExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

/**
 * Local interface for Enterprise Bean: InhouseExpCategoryEntity
 */
public interface InhouseExpCategoryEntityLocal extends javax.ejb.EJBLocalObject {

	/**
	 * Returns a copy; changes reach the entity only through setData.
	 */
	fr.bridavo.smis.vos.InhouseExpCategoryVO getData();
	
	/**
	 * The value object's pk must be null or equal to getPk().
	 */
	public void setData(InhouseExpCategoryVO data)
			throws VOValidateException;

	/**
	 * @return Returns the pk.
	 */
	public Long getPk();
}
