package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 *
 * Local interface for Enterprise Bean: ExpSessionEnvironment
 */
public interface ExpSessionEnvironmentEntityLocal extends EJBLocalObject
  {
      
    /**
     * getter
     * This method return the data encapsulated by the EJB and
     * the primary key.
     * @return the data
     */
    public ExpSessionEnvironmentVO getData();

    /**
     * A null pk in the argument is replaced by this entity's pk. A different pk throws
     * VOValidateException. The object is checked before it replaces the stored values.
     */
    public void setData(ExpSessionEnvironmentVO data) throws VOValidateException;
    
    
    /**
     * getter.  return the primary key of the bean.
     * This makes only sense if there is the persistent ID.
     * @return primary key
     */
    public Long getPk();

  }
