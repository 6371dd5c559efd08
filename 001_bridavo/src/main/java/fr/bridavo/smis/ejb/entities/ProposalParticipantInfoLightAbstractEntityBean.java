/*
 * Backs a bean-managed entity for one proposal participant row. The container calls
 * setEntityContext, then a finder or ejbLoad, and ejbLoad fetches the value object through
 * ProposalParticipantInfoLightDAO by the context's primary key. The cached data and its key pk are
 * shared by getData, setData and getPk, so those only hold row values after a successful ejbLoad.
 * setData validates a change, hands it to the cached object and calls the abstract makeDirty hook.
 * No method here creates or writes a row.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalParticipantInfoLightDAO;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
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

public abstract class ProposalParticipantInfoLightAbstractEntityBean implements EntityBean {

	private final static Logger LOG = Logger.getLogger(ProposalParticipantInfoLightAbstractEntityBean.class);
	/**
	 * Implemented by the concrete bean to record that setData changed the cached state;
	 * ProposalParticipantInfoLightEntity sets its dirty flag here.
	 */
	protected abstract void makeDirty();

	/**
	 * Key of the loaded row, taken from the loaded value object and not from the context; it stays
	 * null until the first successful ejbLoad.
	 */
	private Long pk = null;
	private EntityContext ctx = null;
	private ProposalParticipantInfoLightVO data;

	public ProposalParticipantInfoLightAbstractEntityBean() { }

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		this.ctx = ctx;
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx = null;
	}

	public void ejbActivate() throws EJBException, RemoteException { }

	public void ejbPassivate() throws EJBException, RemoteException { }

	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The cast assumes the context key is a Long, the type every finder here returns.
			data = ProposalParticipantInfoLightDAO.getInstance().load((Long)ctx.getPrimaryKey());
			// A null result means there is no row for this key. It is reported as
			// NoSuchEntityException, kept apart from the SQL failure path below.
			if (data == null) {
				LOG.error("ejbLoad: Could not load proposal participant for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load proposal participant for pk="+ ctx.getPrimaryKey().toString());
			}
			pk = data.getPk();
			if (LOG.isDebugEnabled())
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
		}
		catch (SQLException e) {
			// pk still holds the previous load's key, or null on a first load, so this log may not
			// show the key that failed.
			LOG.error("ejbLoad: could not load proposal participant with pk=" + pk, e);
			throw new EJBException("Could not load proposal participant from DB: " + e.getMessage());
		}
	}

	/**
	 * A null argument and a missing row both raise ObjectNotFoundException; only a database error
	 * raises a plain FinderException.
	 */
	public Long ejbFindByPrimaryKey(Long proposalParticipantPk) throws FinderException {
		if (proposalParticipantPk == null) {
			LOG.error("ejbFindByPrimaryKey: proposalParticipantPk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			Long pk = ProposalParticipantInfoLightDAO.getInstance().findByPK(proposalParticipantPk);
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No proposal participant found with proposalParticipantPk=" + proposalParticipantPk.toString());
				throw new ObjectNotFoundException("No proposal participant found with proposalParticipantPk=" + proposalParticipantPk.toString());
			}
			return pk;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find proposal participant with proposalParticipantPk="+proposalParticipantPk, e);
			throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
		}
	}

	/**
	 * Multi-object finder: when nothing matches, the empty collection is returned and only logged
	 * at debug level, unlike ejbFindByPrimaryKey, which throws.
	 */
	public Collection ejbFindByProposal(Long proposalPk) throws FinderException {
		if (proposalPk == null) {
			LOG.error("ejbFindByProposal: proposalPk is null");
			throw new ObjectNotFoundException("Proposal primary key is null");
		}
		try {
			Collection res = ProposalParticipantInfoLightDAO.getInstance().findByProposal(proposalPk);
			if (res.size() == 0)
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByProposal: No proposal participant found with proposalPk=" + proposalPk.toString());
			return res;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByProposal: could not find proposal participant with proposalPk="+proposalPk, e);
			throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
		}
	}

	/**
	 * Same contract as ejbFindByProposal, but the DAO's findMainProposersByProposal query picks
	 * the rows.
	 */
	public Collection ejbFindMainProposersByProposal(Long proposalPk) throws FinderException {
		if (proposalPk == null) {
			LOG.error("ejbFindMainProposersByProposal: proposalPk is null");
			throw new ObjectNotFoundException("Proposal primary key is null");
		}
		try {
			Collection res = ProposalParticipantInfoLightDAO.getInstance().findMainProposersByProposal(proposalPk);
			if (res.size() == 0)
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindMainProposersByProposal: No proposal participant found with proposalPk=" + proposalPk.toString());
			return res;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByProposal: could not find proposal participant with proposalPk="+proposalPk, e);
			throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
		}
	}
	
	/**
	 * Only proposalPk is checked for null. Both name arguments go to the DAO as given, so the DAO
	 * decides how a null or partial name matches.
	 */
	public Collection ejbFindByProposalAndScientistName(Long proposalPk, String scientistName, 
			String scientistFirstName) throws FinderException {
		if (proposalPk == null) {
			LOG.error("ejbFindByProposalAndScientist: proposalPk is null");
			throw new ObjectNotFoundException("Proposal primary key is null");
		}
		try {
			Collection res = ProposalParticipantInfoLightDAO.getInstance().findByProposalAndScientistName(proposalPk, 
					scientistName, scientistFirstName);
			if (res.size() == 0)
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByProposal: No proposal participant found with name=" + scientistName);
			return res;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByProposalAndScientist: could not find proposal participant with proposalPk="+proposalPk+" and scientistName="+scientistName, e);
			throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
		}
	}
	
	public Collection ejbFindByScientistName(String scientistName, 
			String scientistFirstName) throws FinderException {
		try {
			Collection res = ProposalParticipantInfoLightDAO.getInstance().findByScientistName(scientistName, 
					scientistFirstName);
			if (res.size() == 0)
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByProposal: No proposal participant found with name=" + scientistName);
			return res;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByProposalAndScientist: could not find proposal participant with scientistName="+scientistName, e);
			throw new FinderException("Could not find proposal participant in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns what MISBeanUtils.newBeanInstance builds from the cached data; any failure there
	 * reaches the caller as an EJBException.
	 */
	public ProposalParticipantInfoLightVO getData() {
		try {
			return (ProposalParticipantInfoLightVO)MISBeanUtils.newBeanInstance(data);
		}
		catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * The key is checked and filled in before the DAO check, so checkAndCompleteData sees the
	 * bean's key. For a bean with pk 42, a value object with pk null is given 42 and accepted, one
	 * with pk 42 is accepted, and one with pk 7 raises a VOValidateException on field pk.
	 */
	public void setData(ProposalParticipantInfoLightVO data)
	throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");
		if (data.getPk() == null)
			data.setPk(pk);
		else if (!data.getPk().equals(pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " +
					data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}
		ProposalParticipantInfoLightDAO.getInstance().checkAndCompleteData(data, false);
		try {
			MISBeanUtils.copyBeanProperties(data, this.data);
			// This runs only if copyBeanProperties returned normally, so a failed copy does not
			// mark the bean dirty.
			makeDirty();
		}
		catch (Exception e) {
			LOG.error("setData: can not copy value object", e);

			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	public Long getPk() {
		return pk;
	}
 
}
