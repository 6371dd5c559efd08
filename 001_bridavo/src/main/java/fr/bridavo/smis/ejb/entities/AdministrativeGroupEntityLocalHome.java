/*
 * Local home for administrative group entities; by EJB naming, create and each finder reach the
 * bean's ejbCreate or ejbFind method, whose returned keys the container turns into local objects.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.AdministrativeGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 *  Local home for entity bean
 */
public interface AdministrativeGroupEntityLocalHome extends EJBLocalHome
{
    public static final String COMP_NAME="java:comp/env/ejb/AdministrativeGroupEntityLocal";
    public static final String JNDI_NAME="AdministrativeGroup";

    public AdministrativeGroupEntityLocal create(AdministrativeGroupVO data) throws CreateException, VOValidateException;
    /**
     * A null pk, or none found, throws ObjectNotFoundException; withObsolete goes to the DAO
     * lookup.
     */
    public AdministrativeGroupEntityLocal findByPrimaryKey(Long pk, boolean withObsolete) throws FinderException;
    public AdministrativeGroupEntityLocal findByCode(String code) throws FinderException;
    public Collection findAll(boolean includeObsoletes) throws FinderException;
}
