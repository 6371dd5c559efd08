package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local interface for Enterprise Bean: SampleSheetInfoLightService
 */
public interface SampleSheetInfoLightServiceLocal
	extends EJBLocalObject 
{
	/**
	 * Method to get a sample by its pk: the primary key is handed to the home's
	 * findByPrimaryKey Method.
	 *
	 * @param pk, primary key of the Sample to retrieve
	 * @return SampleSheetInfoLightVO, normally filled with the found sample sheet info for a proposal.
	 * @throws FinderException, thrown if a finder exception occurs.
	 */
	public SampleSheetInfoLightVO findSampleByPk (final Long pk)
		throws FinderException;

	/**
	 * This method returns all the samples that belong to a proposal. The proposal is given as its pk.
	 *
	 * @param proposalPk, the primary key of the proposal for which the samples should be found
	 * @return SampleSheetInfoLightVO[], normally filled with all the samples related to the specified proposal.
	 * @throws FinderException, thrown if a finder exception occurs.
	 */
	public SampleSheetInfoLightVO[] findByProposalPk (final Long proposalPk)
		throws FinderException;

}
