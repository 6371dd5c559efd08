/*
 * Local business view of the proposal submission type session bean. It mirrors the public methods
 * of ProposalSubmissionTypeServiceBean and does not declare RemoteException. The find methods
 * return VOs, and their boolean flags choose which linked objects get attached. The write methods
 * declare AccessDeniedException for the admin-rights check.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ProposalSubmissionTypeServiceLocal extends EJBLocalObject {
  
  public ProposalSubmissionTypeVO findProposalSubmissionTypeByPk(Long pk, 
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories,
      boolean enableAccessList) throws FinderException;
  
  public ProposalSubmissionTypeVO findProposalSubmissionTypeByCode(String code, 
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories) 
      throws FinderException;
    
  public ProposalSubmissionTypeVO[] findAllProposalSubmissionTypes(
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories,
      boolean enableAccessList) throws FinderException;
  
  public ProposalSubmissionTypeVO[] findAllPublicProposalSubmissionTypes(
      boolean includeAutoFinalized,
      boolean withExpGroups, boolean withBeamlines, boolean withExpCategories) 
      throws FinderException;
  
  /**
   * Returns the entity's data as read back after the write, not the argument object.
   */
  public ProposalSubmissionTypeVO updateProposalSubmissionType(ProposalSubmissionTypeVO vo) 
      throws CreateException, AccessDeniedException, VOValidateException;
  
  /**
   * Changes only the obsolete flag and never deletes the type, despite the RemoveException in its
   * signature.
   */
  public void obsolete(Long pk) 
      throws RemoveException, AccessDeniedException, VOValidateException;
  
  public void unobsolete(Long pk) 
      throws RemoveException, AccessDeniedException, VOValidateException;
      
  public void addExpGroupToProposalType(Long proposalTypePk, Long expGroupPk) 
      throws AccessDeniedException, CreateException;
  
  public void removeExpGroupFromProposalType(Long proposalTypePk, Long expGroupPk)
    throws AccessDeniedException, CreateException, RemoveException;
  
}
