/*
 * Loads ExpSessionInfoLight value objects for a read-only EJB 2.x bean-managed entity. It offers
 * lookups by key, by proposal, and by proposal with a day count, plus getData and getPk, but no
 * create, store or setData. ejbLoad fills data and pk from ExpSessionInfoLightDAO using the key
 * held in the entity context, and getData returns a newBeanInstance result built from that data.
 * Finders return keys that the container turns into local references, and SQL errors become
 * FinderException or EJBException.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpSessionInfoLightDAO;
import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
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
 * Local entity that wrappers of access to online table.
 * This abstract class implements all read accesses (i.e. get/find).
 * The class ExpSessionInfoLightEntity overrides this class
 * to implement the dirty control.
 * The class ExpSessionInfoLightEntity is the true local entity bean.
 */
public abstract class ExpSessionInfoLightAbstractEntityBean implements EntityBean {

	/** logger */
	private static final Logger LOG = Logger.getLogger(ExpSessionInfoLightAbstractEntityBean.class);

	/**
	 * Key of the loaded row, copied from the loaded value object in ejbLoad; null before the first
	 * load.
	 */
	private Long pk = null;

	/**
	 * Context supplied by the container; ejbLoad takes the key to load from it, so it must be set
	 * first.
	 */
	private EntityContext ctx = null;

	/**
	 * Value object filled by ejbLoad; no method in this class modifies it afterwards.
	 */
	private ExpSessionInfoLightVO data;

	protected abstract void makeDirty();

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		this.ctx = ctx;
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the context because a pooled instance may be reassigned to
			// another identity before loading.
			this.data = ExpSessionInfoLightDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
			// A missing row becomes NoSuchEntityException, telling the container the entity no
			// longer exists.
			if (this.data == null) {
				LOG.error("ejbLoad: Could not load experiment session for pk="
						+ this.ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load experiment session for pk="
						+ this.ctx.getPrimaryKey().toString());
			}
			this.pk = this.data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load experiment session with pk=" + this.pk, e);
			throw new EJBException("Could not load experiment session from DB: " + e.getMessage());
		}
	}

	public Long ejbFindByPrimaryKey(Long expSessionPk) throws FinderException {
		if (expSessionPk == null) {
			LOG.error("ejbFindByPrimaryKey: expSessionPk is null");
			throw new ObjectNotFoundException("Experiment session primary key is null");
		}
		try {
			// The container uses the DAO's returned key as the identity; null means no session and
			// becomes ObjectNotFoundException.
			Long pk = ExpSessionInfoLightDAO.getInstance().findByPK(expSessionPk);
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No experiment session found with expSessionPk="
						+ expSessionPk.toString());
				throw new ObjectNotFoundException("No experiment session found with expSessionPk="
						+ expSessionPk.toString());
			}
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find experiment session with expSessionPk=" + expSessionPk, e);
			throw new FinderException("Could not find experiment session in DB: " + e.getMessage());
		}
	}

	public Collection ejbFindByProposalPk(Long proposalPk) throws FinderException {
		if (proposalPk == null) {
			LOG.error("ejbFindByProposalPk: proposalPk is null");
			throw new ObjectNotFoundException("Proposal primary key is null");
		}
		try {
			// Multi-entity finder: an empty collection is a valid answer, so it is only logged at
			// debug level and returned, while a null proposal key is still rejected.
			Collection res = ExpSessionInfoLightDAO.getInstance().findByProposalPk(proposalPk);
            if (res.size() == 0) {
                LOG.debug("ejbFindByProposalPk: No experiment session found with proposalPk=" + proposalPk);
            }
            return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByProposalPk: could not find experiment session with proposalPk=" + proposalPk);
			throw new FinderException("Could not find experiment session for report in DB: " + e.getMessage());
		}
	}

	public Collection ejbFindByProposalRecentPk(Long proposalPk, Integer nbDays) throws FinderException {
		if (proposalPk == null) {
			LOG.error("ejbFindByProposalPk: proposalPk is null");
			throw new ObjectNotFoundException("Proposal primary key is null");
		}
		try {
			// nbDays is passed to the DAO unchanged along with the proposal key, and an empty
			// result is returned as is, just as in findByProposalPk.
			Collection res = ExpSessionInfoLightDAO.getInstance().findByProposalRecentPk(proposalPk, nbDays);
            if (res.size() == 0) {
                LOG.debug("ejbFindByProposalPk: No experiment session found with proposalPk=" + proposalPk);
            }
            return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByProposalPk: could not find experiment session with proposalPk=" + proposalPk);
			throw new FinderException("Could not find experiment session for report in DB: " + e.getMessage());
		}
	}

	public ExpSessionInfoLightVO getData() {
		try {
			// Callers get the newBeanInstance result rather than the held reference; a failure
			// here surfaces as EJBException.
			return (ExpSessionInfoLightVO) MISBeanUtils.newBeanInstance(this.data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * Null until ejbLoad has run.
	 */
	public Long getPk() {
		return this.pk;
	}

}
