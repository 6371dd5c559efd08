package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.AdministrativeGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Remote interface for service EJB for AdministrativeGroup management.
 *
 */
 
public interface AdministrativeGroupService extends EJBObject {
  
  
  
  /*---------------------------------------- PUBLIC ------------------------------------------*/
  
  
  /**
   * Creates new AdministrativeGroup.
   * @param group AdministrativeGroupVO with data to create 
   * Returns the created administrativeGroup. 
   */
  public AdministrativeGroupVO createAdministrativeGroup(AdministrativeGroupVO group)
    throws CreateException, AccessDeniedException, VOValidateException, RemoteException;


  /**
   * Updates AdministrativeGroup.
   * Returns the updated administrativeGroup. 
   */
  public AdministrativeGroupVO updateAdministrativeGroup(AdministrativeGroupVO group)
    throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    
  /**
   * Removes AdministrativeGroup
   */
  public void removeAdministrativeGroup(Long pk)
    throws RemoveException, AccessDeniedException, RemoteException;
    
    
  /**
   * Finds AdministrativeGroup knowing its pk. 
   */
  public AdministrativeGroupVO findAdministrativeGroupByPk(Long pk, boolean withDetails) throws FinderException, RemoteException;
    
  
  /**
   * Finds AdministrativeGroup' list 
   */
  public AdministrativeGroupVO[] findAllAdministrativeGroups(boolean withScientists)
    throws FinderException, RemoteException;
   
  
  /**
   * Obsolete the administrativeGroup knowing its pk. 
   */
  public void obsolete(Long pk)
    throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;


  /**
   * UnObsolete the administrativeGroup knowing its pk. 
   */
  public void unobsolete(Long pk)
    throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;
  
  
}
