package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.SampleSheetInfoLightDAO;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Logger;

/**
 * 
 * Abstract implementation of the EntityBeean SampleSheetInfoLightEntity
 *
 */
public abstract class SampleSheetInfoLightAbstractEntityBean implements EntityBean {
	
	private static final Logger LOG = Logger.getLogger(SampleSheetInfoLightAbstractEntityBean.class);
	
	/** the entity context */
	private EntityContext ctx = null;
	
	/** the primary key */
	private Long pk = null;
	
	/** the data value object */
	private SampleSheetInfoLightVO data;
	
	/* ---------------------------------------------------------------
	 * EJB Container and life cycle interface implementation
	 * ---------------------------------------------------------------
	 */
	/**
	 * Called by the container to set the context of this bean.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		this.ctx = ctx;
	}

	/**
	 * Called by the container to remove the context of this bean.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx = null;
	}

	/**
	 * Called by the container to activate this bean.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		/* empty */
	}

	/**
	 * Called by the container to passivate this bean.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		/* empty */
	}
	
	/**
	 * Method supplied by subclasses because entity bean life cycle is done
	 * by subclasses.
	 */
	protected abstract void makeDirty();
	
	/* ---------------------------------------------------------------
	 * Business methods
	 * ---------------------------------------------------------------
	 */
	/**
	 * getPk
	 * @return Long the primary key
	 */
	public Long getPk() {
		return pk;
	}
	/**
	 * Returns the Data of this bean.
	 */
	public SampleSheetInfoLightVO getData() {
		try {
			// Callers get a copy, so changing it never alters the cached data. A failed copy
			// becomes an EJBException, which the container treats as a system error.
			return (SampleSheetInfoLightVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			String msg = MISApplicationProperties.getInstance().getProperty("errors.copy.vo");
			LOG.error("getData: " + msg, e);
			throw new EJBException("#" + msg + ";" + e.getMessage());
		}
	}
	/* ---------------------------------------------------------------
	 * Entity Bean Life Cycle implementation
	 * ---------------------------------------------------------------
	 */
	/**
	 * Loads the data 
	 */
	public void ejbLoad () throws EJBException, RemoteException {
		try {
			// The key comes from the context and not from the pk field, because pk is only filled
			// after a successful load.
			data = SampleSheetInfoLightDAO.getInstance().load((Long) ctx.getPrimaryKey());
			// A missing row becomes NoSuchEntityException. The container then discards this
			// instance instead of keeping the previous data.
			if (data == null) {
				LOG.error("ejbLoad: Could not load samplesheet info light value for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load samplesheet info light value for pk="+ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded data, so it matches what getData returns.
			pk = data.getPk();
			if (LOG.isDebugEnabled())
				LOG.debug("ejbLoad: loaded following data"+MISBeanUtils.beanToString(data));
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load samplesheet info light value with pk="+pk, e);
			throw new EJBException("Could not load samplesheet info light value from DB: "+e.getMessage());		}
	}

	/* ---------------------------------------------------------------
	 * EntityBean implementation
	 * ---------------------------------------------------------------
	 */
	/**
	 * Finds the EJB by the passed primary key.
	 * @param sampleSheetPk the sampleSheetPk to search for
	 * @return Long the primary key
	 * @throws FinderException if no sampleSheet could be found or if an error occured
	 */
	public Long ejbFindByPrimaryKey(Long sampleSheetPk) throws FinderException {
		// A null key is reported as ObjectNotFoundException, the normal finder failure, instead of
		// surfacing as a NullPointerException.
		if (sampleSheetPk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			Long pk = SampleSheetInfoLightDAO.getInstance().findByPK(sampleSheetPk);
			// The DAO returns null when no row matches, and that is turned into
			// ObjectNotFoundException.
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No entry found with pk="+sampleSheetPk.toString());
				throw new ObjectNotFoundException("No entry found with pk="+sampleSheetPk.toString());
			}
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find entry with pk="+sampleSheetPk, e);
			throw new FinderException("Could not find entry in DB: "+ e.getMessage());
		}
	}
	
	/**
	 * A null proposal key is rejected as not found. An empty result is a normal outcome and is
	 * returned as is, logged only at debug level.
	 */
	public Collection ejbFindByProposalPk(Long proposalPk) throws FinderException {
		if (proposalPk == null) {
			LOG.error("ejbFindByProposal: proposalPk is null");
			throw new ObjectNotFoundException(MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Proposal"));
		}
		try {
			Collection res = SampleSheetInfoLightDAO.getInstance().findByProposalPk(proposalPk);
			if (res.size()==0) {
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByProposal: No samplesheet found with proposalPk="+proposalPk.toString());
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByProposal: could not find samplesheet with proposalPk="+proposalPk, e);
			// SQL errors become FinderException carrying the configured message for this proposal
			// followed by the driver message.
			throw new FinderException("#"+MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalPk.toString())+" "+ e.getMessage());
		}
	}
}
