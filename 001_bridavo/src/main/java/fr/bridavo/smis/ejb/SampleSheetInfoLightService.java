/*
 * Remote read-only view of light sample sheet info: one record by primary key, or every record
 * linked to a proposal's primary key, returned as value objects.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Component interface for Enterprise Bean: SampleSheetInfoLightService
 */
public interface SampleSheetInfoLightService
	extends EJBObject 
{
	public SampleSheetInfoLightVO findSampleByPk(final Long pk)
		throws FinderException, RemoteException;

	public SampleSheetInfoLightVO[] findByProposalPk(final Long proposalPk)
		throws FinderException, RemoteException;
}
