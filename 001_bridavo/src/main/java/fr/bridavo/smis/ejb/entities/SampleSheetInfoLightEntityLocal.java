package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import javax.ejb.EJBLocalObject;

/**
 * 
 * Local interface for the EJB Entity SampleSheetInfoLightEntityLocal
 *
 */
public interface SampleSheetInfoLightEntityLocal extends EJBLocalObject {
	/**
	 * getPk
	 * @return Long the primary key
	 */
	public Long getPk();
	/**
	 * getData
	 * @return SampleSheetInfoLightVO
	 */
	public SampleSheetInfoLightVO getData();
}
