package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Remote interface for service EJB for accommodation management.
 *
 */
 
public interface AccommodationService extends EJBObject {
  
  
  
  /*---------------------------------------- PUBLIC ------------------------------------------*/


  /**
   * Creates and saves new AccommodationEntity.
   * @param vo The value object used to set state of entity being created.
   */
  public AccommodationVO createNewAccommodation(AccommodationVO vo)
    throws CreateException, VOValidateException, AccessDeniedException, RemoteException;


  /**
   * Updates and saves AccommodationEntity.
   * @param vo The value object used to set state of entity being updated.
   */
  public void updateAccommodation(AccommodationVO vo)
    throws CreateException, AccessDeniedException, VOValidateException, RemoteException;


  /**
   * Gets one AccommodationEntity. Returns AccommodationVO.
   * @param accomPk The Accommodation pk.
   */
  public AccommodationVO findAccommodationByPk(Long accomPk)
    throws FinderException, RemoteException;

    
  /**
   * Finds all AccommodationEntities except GuestHouse accommodations.
   * Returns AccommodationVO[]
   */
  public AccommodationVO[] findAllExceptGH() throws FinderException, RemoteException;


  
  
}
