package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for entity bean
 */
public interface BAGGroupEntityLocalHome extends EJBLocalHome
{
    /**
     * COMP_NAME is looked up in the component's java:comp/env namespace. JNDI_NAME is the plain
     * binding name. The finders below take no obsolete flag, unlike the administrative group home.
     */
    public static final String COMP_NAME="java:comp/env/ejb/BAGGroupEntityLocal";
    public static final String JNDI_NAME="BAGGroup";

    /**
     * Create an entry in the db, given a bag group
     * @param data Data Value Object
     * @return BAG group entity bean
     * @throws CreateException
     * @throws VOValidateException
     */
    public BAGGroupEntityLocal create(BAGGroupVO data) throws CreateException, VOValidateException;

    /**
     * Get an entry in the db, thanks to its pk
     * @param pk Primary key
     * @return a BAG group entity bean
     * @throws FinderException
     */
    public BAGGroupEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    /**
     * Get all the BAG groups
     * @return Collection of BAG group entity bean
     * @throws FinderException
     */
    public Collection findAll() throws FinderException;
}
