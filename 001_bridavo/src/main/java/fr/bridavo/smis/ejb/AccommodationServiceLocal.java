/*
 * Local view of the accommodation service, with the same four operations as AccommodationService
 * but without RemoteException. AccommodationServiceBean's create and update paths check the
 * caller's right to change RT data first.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local interface for service EJB for accommodation management.
 *
 */
public interface AccommodationServiceLocal extends EJBLocalObject {


  /*---------------------------------------- PUBLIC ------------------------------------------*/


  public AccommodationVO createNewAccommodation(AccommodationVO vo)
    throws CreateException, VOValidateException, AccessDeniedException;

  /**
   * The entity is found by vo.getPk(). A missing entity or a failed lookup comes back as
   * CreateException, and the transaction is marked rollback-only.
   */
  public void updateAccommodation(AccommodationVO vo)
    throws CreateException, AccessDeniedException, VOValidateException;

  public AccommodationVO findAccommodationByPk(Long accomPk)
    throws FinderException;

  /**
   * In AccommodationServiceBean this gives an empty array, not null, when nothing matches.
   */
  public AccommodationVO[] findAllExceptGH() throws FinderException;


}
