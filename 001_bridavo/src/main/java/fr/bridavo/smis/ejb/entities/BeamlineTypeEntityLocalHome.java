/*
 * Local home for beamline type entities; the container sends create and each finder to the
 * matching ejb method in BeamlineTypeAbstractEntityBean.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BeamlineTypeVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface BeamlineTypeEntityLocalHome
    extends EJBLocalHome 
{
    public static final String COMP_NAME = "java:comp/env/ejb/BeamlineTypeEntityLocal";
    public static final String JNDI_NAME = "BeamlineType";
    
    
    public BeamlineTypeEntityLocal create(BeamlineTypeVO data) throws CreateException, VOValidateException;
    
    public BeamlineTypeEntityLocal findByPrimaryKey(Long pk) throws FinderException;
    
    /**
     * Maps to ejbFindByCode, which throws ObjectNotFoundException for a null code or a code with
     * no row.
     */
    public BeamlineTypeEntityLocal findByCode(String code) throws FinderException;

    /**
     * Gives an empty collection when nothing matches, as the bean finder returns empty results
     * without error.
     */
    public Collection findAll(boolean includeObsoletes) throws FinderException;
}
