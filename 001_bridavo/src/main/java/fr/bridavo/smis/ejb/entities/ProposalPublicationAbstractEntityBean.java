/*
 * Backs the proposal publication entity with database access through ProposalPublicationDAO.
 * ejbCreate inserts a row, ejbLoad reads it by the context key, ejbStore writes the cached value
 * object back and ejbRemove deletes it. The cached data and its key pk are shared by these
 * callbacks and by getData, setData and getPk. ejbCreate or ejbLoad sets them and ejbRemove clears
 * them. setData validates a change and calls the abstract makeDirty hook, which
 * ProposalPublicationEntity uses to skip ejbStore when nothing changed.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalPublicationDAO;
import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

public abstract class ProposalPublicationAbstractEntityBean implements EntityBean {

	private final static Logger LOG = Logger.getLogger(ProposalPublicationAbstractEntityBean.class);
	protected abstract void makeDirty();

	private Long pk = null;
	private EntityContext ctx = null;
	private ProposalPublicationVO data;

	public ProposalPublicationAbstractEntityBean() { }

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		this.ctx = ctx;
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx = null;
	}

	/**
	 * Deletes by the cached pk, so it needs an earlier ejbLoad or ejbCreate. The state is cleared
	 * only after the DAO call succeeds, so on a SQLException, rethrown as RemoveException, data is
	 * still there for the log.
	 */
	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		try {
			ProposalPublicationDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled())
				LOG.debug("ejbRemove: deleted record with pk="+pk);
			pk = null;
			data = null;
		}
		catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object "+MISBeanUtils.beanToString(data), e);
			throw new RemoveException("Could not delete object in DB: "+e.getMessage());
		}
	}

	public void ejbActivate() throws EJBException, RemoteException { }

	public void ejbPassivate() throws EJBException, RemoteException { }

	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// Reads by the context's key, not the cached pk, because pk is only refreshed from the
			// result below.
			data = ProposalPublicationDAO.getInstance().load((Long)ctx.getPrimaryKey());
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="+ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk="+ ctx.getPrimaryKey().toString());
			}
			pk = data.getPk();
			if (LOG.isDebugEnabled())
				LOG.debug("ejbLoad: loaded following data"+MISBeanUtils.beanToString(data));
		}
		catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk="+pk, e);
			throw new EJBException("Could not load object from DB: "+e.getMessage());
		}
	}

	/**
	 * Writes the whole cached object. Catching Throwable turns any failure, including a runtime
	 * error in the DAO, into an EJBException that carries only the message.
	 */
	public void ejbStore() throws EJBException, RemoteException {
		try {
			ProposalPublicationDAO.getInstance().store(data);
			if (LOG.isDebugEnabled())
				LOG.debug("ejbStore: stored following data"+MISBeanUtils.beanToString(data));
		}
		catch (Throwable t) {
			LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "+t.getMessage());
		}
	}

	/**
	 * Null input and a missing row are both ObjectNotFoundException; a SQL error becomes a plain
	 * FinderException.
	 */
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			Long foundPk = ProposalPublicationDAO.getInstance().findByPK(pk);
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
				throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
			}
			return foundPk;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk="+pk, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns the DAO's collection of keys for one proposal. No match yields an empty collection,
	 * not an exception.
	 */
	public Collection ejbFindByProposalPK(Long proposalPK) throws FinderException {
		if (proposalPK == null) {
			LOG.error("ejbFindByProposalPK: ProposalPK is null");
			throw new ObjectNotFoundException("ProposalSubmission PK primary key is null");
		}
		try {
			Collection pks = ProposalPublicationDAO.getInstance().findByProposalPK(proposalPK);
			if (pks.size() == 0)
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByProposalPK: No proposal publication found with proposalPK=" + proposalPK.toString());
			return pks;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByProposalPK: could not find object with pk="+proposalPK, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}

	/**
	 * Both keys must be non-null. Like ejbFindByPrimaryKey, a missing match throws
	 * ObjectNotFoundException.
	 */
	public Long ejbFindByPublicationAndProposalPK(Long publicationPK, Long proposalPK) throws FinderException {
		// proposalPK is tested first, so when both keys are null the error names the proposal key.
		if (proposalPK == null) {
			LOG.error("ejbFindByPublicationAndProposalPK: ProposalPK is null");
			throw new ObjectNotFoundException("ProposalSubmission PK primary key is null");
		}
		if (publicationPK == null) {
			LOG.error("ejbFindByPublicationAndProposalPK: publicationPK is null");
			throw new ObjectNotFoundException("Publication PK primary key is null");
		}
		try {
			Long pk = ProposalPublicationDAO.getInstance().findByPublicationAndProposalPK(publicationPK, proposalPK);
			// A missing match is logged only at debug level, unlike ejbFindByPrimaryKey, though it
			// still throws.
			if (pk == null) {
				if (LOG.isDebugEnabled())
					LOG.debug("ejbFindByPublicationAndProposalPK: No proposal publication found with proposalPK=" + proposalPK + " and publication pk = "+publicationPK);
				throw new ObjectNotFoundException("No proposal publication found with proposalPK=" + proposalPK + " and publication pk = "+publicationPK);
			}
			return pk;
		}
		catch (SQLException e) {
			LOG.error("ejbFindByPublicationAndProposalPK: could not find object with proposalPK="+proposalPK+" and publication pk = "+publicationPK, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}


	/**
	 * The DAO receives the object newBeanInstance builds from the argument. The object the DAO
	 * returns becomes the cached data, so the returned key is the one the insert produced.
	 * SQLException becomes CreateException and VOValidateException passes through unchanged. Any
	 * other exception, including a runtime one from the DAO, becomes EJBException. The
	 * VOValidateException clause comes before the general Exception clause, which is what lets it
	 * pass through.
	 */
	public Long ejbCreate(ProposalPublicationVO data) throws CreateException, VOValidateException {
	      try {
					ProposalPublicationVO dataCopy = (ProposalPublicationVO)MISBeanUtils.newBeanInstance(data);
					this.data = ProposalPublicationDAO.getInstance().create(dataCopy);
					if (LOG.isDebugEnabled())
							LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
					pk = this.data.getPk();
					return pk;
				}
				catch (SQLException e) {
					LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), e);
					throw new CreateException("Could not create object in DB: "+e.getMessage());
				}
				catch (VOValidateException e) {
					LOG.error("ejbCreate: could not validate object "+MISBeanUtils.beanToString(data), e);
					throw e;
				}
				catch (Exception e) {
					LOG.error("ejbCreate: can not copy value object", e);
					throw new EJBException("the beans value object could not be copied", e);
				}
	   }

	public ProposalPublicationVO getData() {
		try {
			return (ProposalPublicationVO)MISBeanUtils.newBeanInstance(data);
		}
		catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * The key is checked and filled in before checkAndCompleteData runs. For a bean with pk 42, a
	 * value object with pk null is given 42, a pk of 42 is accepted, and a pk of 7 raises a
	 * VOValidateException on field pk. Filling in the key writes into the caller's own object.
	 */
	public void setData(ProposalPublicationVO data)
	throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");
		if (data.getPk() == null)
				data.setPk(pk);
		else if (!data.getPk().equals(pk)) {
				LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+pk);
				throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}
		ProposalPublicationDAO.getInstance().checkAndCompleteData(data, false);
		try {
			MISBeanUtils.copyBeanProperties(data, this.data);
			// Setting the flag here is what makes ProposalPublicationEntity.ejbStore write the
			// change; without it the update would never reach the database.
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
