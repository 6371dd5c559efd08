package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;

/**
 * <p>
 * Run EJB local interface
 */
public interface RunEntityLocal extends javax.ejb.EJBLocalObject {
    
	/**
	 * This method is used to retrieve the run's details.
	 * @return data
	 * @mortar.interface generate
	 */
	public fr.bridavo.smis.vos.RunVO getData();

	/**
	 * This method is used to update the run's details.
	 * @param data data
	 * @throws VOValidateException if a check fails
	 */
	public void setData(fr.bridavo.smis.vos.RunVO data) throws fr.bridavo.smis.vos.VOValidateException;

	/**
	 * This method is used to retrieve the primary key of the run.
	 * @return run primary key
	 */
	public Long getPk();

	/**
	 * EJB business method used to validate a run.
	 * @param beamlinePk beamline primary key
	 * @throws CreateException if an error occurs
	 * @mortar.interface generate
	 */
	public void validate(Long beamlinePk) throws javax.ejb.CreateException;
	
}
