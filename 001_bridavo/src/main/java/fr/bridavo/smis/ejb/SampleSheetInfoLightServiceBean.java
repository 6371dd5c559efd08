package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.SampleSheetInfoLightEntityLocal;
import fr.bridavo.smis.ejb.entities.SampleSheetInfoLightEntityLocalHome;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Read-only session bean over SampleSheetInfoLightEntity. Unlike the safety-status bean, it
 * neither asserts parameters nor marks rollback.
 */
public class SampleSheetInfoLightServiceBean
	implements SessionBean
{
	private static final long serialVersionUID = -1709497761759377628L;

	/** this Log element */
	private static final Logger LOG = Logger.getLogger(SampleSheetInfoLightServiceBean.class);

	private SessionContext context;

	/** Constructor, empty */
	public SampleSheetInfoLightServiceBean()
	{
		super();
	}

	public void setSessionContext (SessionContext context)
		throws EJBException
	{
		this.context = context;
	}

	public void ejbCreate ()
		throws CreateException
	{
	}

	public void ejbActivate ()
		throws EJBException, RemoteException
	{
	}

	public void ejbPassivate ()
		throws EJBException, RemoteException
	{
	}

	public void ejbRemove ()
		throws EJBException, RemoteException
	{
	}

	/**
	 * Method to get a sample by its pk: the primary key is handed to the home's
	 * findByPrimaryKey Method.
	 *
	 * @param pk, primary key of the Sample to retrieve
	 * @return SampleSheetInfoLightVO, normally filled with the found sample sheet info for a proposal.
	 * @throws FinderException, thrown if a finder exception occurs.
	 */
	public SampleSheetInfoLightVO findSampleByPk (Long pk)
		throws FinderException
	{
		// A null pk is passed unchecked to findByPrimaryKey.
		try
		{
			SampleSheetInfoLightEntityLocalHome home = this.getHome();
			SampleSheetInfoLightEntityLocal sampleSheet = home.findByPrimaryKey(pk);
			SampleSheetInfoLightVO vo = sampleSheet.getData();
			return vo;
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			// Only naming failures are wrapped. A FinderException from the finder propagates as
			// is.
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * This method returns all the samples that belong to a proposal. The proposal is given as its pk.
	 *
	 * @param proposalPk, the primary key of the proposal for which the samples should be found
	 * @return SampleSheetInfoLightVO[], normally filled with all the samples related to the specified proposal.
	 * @throws FinderException, thrown if a finder exception occurs.
	 */
	public SampleSheetInfoLightVO[] findByProposalPk (final Long proposalPk)
		throws FinderException
	{
		try
		{
			SampleSheetInfoLightEntityLocalHome home = this.getHome();
			// proposalPk is passed unchecked to the finder, so null handling is left to the entity
			// home.
			Collection samplesheets = home.findByProposalPk(proposalPk);
			SampleSheetInfoLightVO[] vos = this.getSampleSheetInfoLightVOs(samplesheets);
			return vos;
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * This returns the Sample Sheet Info Local Home.
	 *
	 * @return the SampleSheetInfoLightEntityLocalHome of the bean
	 * @throws NamingException thrown if the naming context could not create the specified home or returned
	 *         another home.
	 */
	private SampleSheetInfoLightEntityLocalHome getHome ()
		throws NamingException
	{
		// Looked up through ServiceLocator on every call.
		return (SampleSheetInfoLightEntityLocalHome) ServiceLocator.getInstance().
			getHome(SampleSheetInfoLightEntityLocalHome.class);
	}

	/**
	 * Converts a collection of local interfaces to sample sheet info objects to an array of sample sheet info value objects.
	 *
	 * @param localEntities, the collection of local interfaces to sample sheet info objects
	 * @return SampleSheetInfoLightVO[], an array of value objects
	 */
	@SuppressWarnings("unchecked")
	private SampleSheetInfoLightVO[] getSampleSheetInfoLightVOs (final Collection localEntities)
	{
		// A null collection gives null, and an empty one gives a zero-length array.
		if (localEntities == null)
		{
			return null;
		}
		final ArrayList results = new ArrayList(localEntities.size());
		final Iterator it = localEntities.iterator();
		while(it.hasNext())
		{
			results.add(((SampleSheetInfoLightEntityLocal) it.next()).getData());
		}

		// The typed array makes toArray return SampleSheetInfoLightVO[] rather than Object[].
		SampleSheetInfoLightVO[] tmpResults = new SampleSheetInfoLightVO[results.size()];
		return (SampleSheetInfoLightVO[]) results.toArray(tmpResults);
	}
}
