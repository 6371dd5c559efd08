/*
 * Remote business view of the technical feasibility session bean. It offers create, update and
 * remove, each guarded by the admin-rights check, plus reads by pk or by experiment. Every method
 * declares RemoteException because calls may cross the network.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ProposalTechnicalFeasabilityService extends EJBObject {

  public ProposalTechnicalFeasabilityVO createProposalTechnicalFeasability(
      ProposalTechnicalFeasabilityVO vo) 
      throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
  
  public ProposalTechnicalFeasabilityVO updateProposalTechnicalFeasability(
      ProposalTechnicalFeasabilityVO vo) 
      throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
  
  public void removeProposalTechnicalFeasability(Long pk) 
      throws RemoveException, AccessDeniedException, RemoteException;
  
  /**
   * When withExperiment is true, the returned VO also carries the related experiment.
   */
  public ProposalTechnicalFeasabilityVO findProposalTechnicalFeasabilityByPk(Long pk, boolean withExperiment) 
    throws FinderException, RemoteException;
  
  /**
   * Returns one VO per record for the experiment, a zero-length array when there are none, or null
   * when the entity finder yields no collection.
   */
  public ProposalTechnicalFeasabilityVO[] findProposalTechnicalFeasabilitysByExperiment(Long experimentPk,
      boolean withExperiment) 
    throws FinderException, RemoteException;
  
}
