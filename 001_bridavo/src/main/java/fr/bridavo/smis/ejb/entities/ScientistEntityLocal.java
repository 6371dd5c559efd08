package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * 
 * Local interface for the Enterprise Bean: Scientist Entity
 *
 */
public interface ScientistEntityLocal extends EJBLocalObject {

    /**
     * @return the <code>data</code> of this bean. Returns a copy of the
     *         internal value object.
     */
    public ScientistVO getData();

    /**
     * Sets the <code>data</code> of this bean. Copies the value object that is
     * passed into the internal value object.
     * 
     * @param data
     *            the value object to be copied to the internal one
     * @throws VOValidateException
     */
    public void setData(ScientistVO data, boolean ignoreChecks) throws VOValidateException;

    /**
     * @return the data of this bean. Returns a copy of the internal value
     *         object including the password.
     */
    public ScientistVO getDataWithPwd();

    /**
     * Sets the <code>data</code> of this bean. Copies the value object that is
     * passed into the internal value object. Will set the password if it was
     * given, even if this is a create.
     * 
     * @param data
     *            the value object to be copied to the internal one
     * @param ignoreChecks
     *            if <code>true</code> will ignore all checks
     * @throws VOValidateException
     */
    public void setDataWithPwd(ScientistVO data, boolean ignoreChecks) throws VOValidateException;

    /**
     * @return the primary Key of this bean
     */
    public Long getPk();

}
