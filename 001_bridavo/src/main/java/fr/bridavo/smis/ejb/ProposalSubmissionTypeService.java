package fr.bridavo.smis.ejb;

public interface ProposalSubmissionTypeService extends javax.ejb.EJBObject
{
	/**
	 * The flag order differs between finders. Here it is ExpGroups, ObligatoryScientist,
	 * IdentifiedScientist, Template.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO findProposalSubmissionTypeByPk(java.lang.Long propsbmTypePk, boolean prsotOExpGroups, boolean prsotOObligatoryScientist, boolean prsotOIdentifiedScientist, boolean prsotOTemplate)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Here the order is ExpGroups, Template, ObligatoryScientist, and there is no
	 * IdentifiedScientist flag.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO findProposalSubmissionTypeByCode(java.lang.String code, boolean prsotOExpGroups, boolean prsotOTemplate, boolean prsotOObligatoryScientist)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Here the order is ExpGroups, Template, ObligatoryScientist, IdentifiedScientist, the same as
	 * in the public finder below.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO[] findAllProposalSubmissionTypes(boolean prsotOExpGroups, boolean prsotOTemplate, boolean prsotOObligatoryScientist, boolean prsotOIdentifiedScientist)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO[] findAllPublicProposalSubmissionTypes(boolean prsotOExpGroups, boolean prsotOTemplate, boolean prsotOObligatoryScientist, boolean prsotOIdentifiedScientist)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO updateProposalSubmissionType(fr.bridavo.smis.vos.ProposalSubmissionTypeVO proposalSubmissionType)
	throws javax.ejb.CreateException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	public void obsolete(java.lang.Long propsbmTypePk)
	throws javax.ejb.RemoveException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	public void unobsolete(java.lang.Long propsbmTypePk)
	throws javax.ejb.RemoveException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	public void addExpGroupToProposalType(java.lang.Long propsbmTypePk, java.lang.Long expgrPk)
	throws AccessDeniedException, javax.ejb.CreateException, java.rmi.RemoteException;
	public void removeExpGroupFromProposalType(java.lang.Long propsbmTypePk, java.lang.Long expgrPk)
	throws AccessDeniedException, javax.ejb.CreateException, javax.ejb.RemoveException, java.rmi.RemoteException;
}
