/*
 * Local business interface through which callers inside the container reach the bean's create,
 * update, remove and two find operations, without RemoteException on any method. Each method here
 * matches a public method of ExpSessionTempEnvironmentServiceBean, which holds the behaviour.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ExpSessionTempEnvironmentServiceLocal extends EJBLocalObject 
{
   ExpSessionEnvironmentVO create(ExpSessionEnvironmentVO expSessionEnvironment) throws CreateException, 
                                                                              AccessDeniedException, 
                                                                              VOValidateException  ;
   
   /**
    * A failed pk lookup during update is reported as a CreateException, not a FinderException.
    */
   ExpSessionEnvironmentVO update(ExpSessionEnvironmentVO expSessionEnvironment) throws CreateException, 
                                                                              AccessDeniedException, 
                                                                              VOValidateException  ;
                                                                              
   void remove(final Long pk) throws RemoveException, 
                                     AccessDeniedException;

   ExpSessionEnvironmentVO findExpSessionTempEnvironmentByPk(final Long pk, final boolean withExpSession) throws FinderException;
   /**
    * Returns one VO per exp session pk, matching the single-entity finder used by the bean.
    */
   ExpSessionEnvironmentVO findExpSessionTempEnvironmentByExpSession(final Long expSessionPk, final boolean withExpSession) throws FinderException;
}
