/*
 * Declares the remote view for proposal submission types: finders by key, by code or over all
 * types, an update, obsolete and unobsolete by key, and linking or unlinking an experiment group
 * through two keys.
 */
package fr.bridavo.smis.ejb;

/**
 * Extends javax.ejb.EJBObject, so every method here declares RemoteException.
 */
public interface ProposalSubmissionTypeService extends javax.ejb.EJBObject
{
	/**
	 * The flags are taken in the bean's order: ExpGroups, Beamlines, ExpCategories, then
	 * EnableAccessList where there is one. The public finder takes IncludeAutoFinalized first.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO findProposalSubmissionTypeByPk(java.lang.Long propsbmTypePk, boolean withExpGroups, boolean withBeamlines, boolean withExpCategories, boolean enableAccessList)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Looks a type up by its String code instead of the Long key, and declares FinderException for
	 * a failed lookup.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO findProposalSubmissionTypeByCode(java.lang.String code, boolean withExpGroups, boolean withBeamlines, boolean withExpCategories)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO[] findAllProposalSubmissionTypes(boolean withExpGroups, boolean withBeamlines, boolean withExpCategories, boolean enableAccessList)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO[] findAllPublicProposalSubmissionTypes(boolean includeAutoFinalized, boolean withExpGroups, boolean withBeamlines, boolean withExpCategories)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Returns a ProposalSubmissionTypeVO and declares CreateException together with the access and
	 * validation failures.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionTypeVO updateProposalSubmissionType(fr.bridavo.smis.vos.ProposalSubmissionTypeVO proposalSubmissionType)
	throws javax.ejb.CreateException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	/**
	 * obsolete and unobsolete share one exception list, take only the type key and return nothing.
	 */
	public void obsolete(java.lang.Long propsbmTypePk)
	throws javax.ejb.RemoveException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	public void unobsolete(java.lang.Long propsbmTypePk)
	throws javax.ejb.RemoveException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	public void addExpGroupToProposalType(java.lang.Long propsbmTypePk, java.lang.Long expgrPk)
	throws AccessDeniedException, javax.ejb.CreateException, java.rmi.RemoteException;
	/**
	 * Declares RemoveException as well as the AccessDeniedException and CreateException that
	 * adding a group declares.
	 */
	public void removeExpGroupFromProposalType(java.lang.Long propsbmTypePk, java.lang.Long expgrPk)
	throws AccessDeniedException, javax.ejb.CreateException, javax.ejb.RemoveException, java.rmi.RemoteException;
}
