package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionInfoLightVO;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * The local interface for the ExpSessionInfoLightService EJB.
 *
 * This class extends the standard EJBLocalObject, and defines the business
 * method that can be called on the  ExpSessionInfoLightService component.
 * 
 */

public interface ExpSessionInfoLightServiceLocal extends EJBLocalObject {

	public ExpSessionInfoLightVO findSessionByPk(Long expSessionPk) throws FinderException;
	public ExpSessionInfoLightVO[] findSessionsForProposalPk(Long proposalPk) throws FinderException;
	public ExpSessionInfoLightVO[] findSessionsForProposalRecentPk(Long proposalPk, Integer nbDays) throws FinderException;
		
}
