package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionInfoLightVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * The remote interface for the ExpSessionInfoLightService EJB.
 *
 * This class extends the standard EJBObject, and defines the business
 * method that can be called on the  ExpSessionInfoLightService component.
 * 
 */

public interface ExpSessionInfoLightService extends EJBObject {

	public ExpSessionInfoLightVO findSessionByPk(Long expSessionPk) throws FinderException, RemoteException;
	public ExpSessionInfoLightVO[] findSessionsForProposalPk(Long proposalPk) throws FinderException, RemoteException;
	public ExpSessionInfoLightVO[] findSessionsForProposalRecentPk(Long proposalPk, Integer nbDays) throws FinderException, RemoteException;
		
}
