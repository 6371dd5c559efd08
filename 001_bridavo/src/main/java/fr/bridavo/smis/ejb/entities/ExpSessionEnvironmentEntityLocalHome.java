package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local Home for Entity  ExpSessionEnvironmentEntityLocal
 */
public interface ExpSessionEnvironmentEntityLocalHome extends EJBLocalHome
  {
    /** JNDI name for enterprise beans deployment */
    public static String JNDI_NAME = "ExpSessionEnvironment";

    /**
     * Name for lookup in the component environment. JNDI_NAME is the deployment name.
     */
    public static final String COMP_NAME="java:comp/env/ejb/ExpSessionEnvironmentEntityLocal";

    
    /**
     * Home method for the creating of a new object.
     *
     * @param vo VO for the data to be stored
     * @return  local entity interface
     * 
     */
    public ExpSessionEnvironmentEntityLocal create(ExpSessionEnvironmentVO vo) throws CreateException, VOValidateException;

    /**
     * Home method for finding one object identified by it 's pk.
     * 
     *
     * @param pk
     *          the pk of the object one looks for
     * @return  local interface of the expsession environment entity
     *          identified by pk
     */
    public ExpSessionEnvironmentEntityLocal findByPrimaryKey(Long pk)
            throws FinderException;

    /**
     * Returns a single entity for the experiment session. A null key or no match throws
     * ObjectNotFoundException, and database errors throw FinderException.
     */
    public ExpSessionEnvironmentEntityLocal findByExpSession(Long expSessionPk)
            throws FinderException;

  }
