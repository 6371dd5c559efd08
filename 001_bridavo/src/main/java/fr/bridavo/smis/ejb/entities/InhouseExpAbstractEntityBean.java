/*
 * Keeps one in-house experiment record in memory for the EJB container and sends every persistence
 * step through the InhouseExpDAO singleton. The container drives the lifecycle: ejbCreate or
 * ejbLoad fill the data and pk fields, ejbStore writes data back, and ejbRemove deletes the row
 * and clears both fields. Finder methods return a primary key, or a collection from the DAO, which
 * the container turns into local objects. ejbHomeChangeLocalContact works on the table without
 * touching instance state. getData and setData exchange separate value-object instances with
 * clients, and setData calls the subclass's makeDirty so the subclass can decide when ejbStore is
 * worth running.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.InhouseExpDAO;
import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;

import org.apache.log4j.Logger;

/**
 * Abstract bean implementation class for the inhouse experiment entity bean
 */
public abstract class InhouseExpAbstractEntityBean implements javax.ejb.EntityBean {

	/**
	 * Hook that setData calls after copying new values in, so the subclass can record that the
	 * cached data now differs from the database.
	 */
	protected abstract void makeDirty();

	private static final Logger LOG = Logger
			.getLogger(InhouseExpAbstractEntityBean.class);
	/**
	 * Key of the record this instance holds. ejbCreate and ejbLoad take it from the value object,
	 * and ejbRemove resets it to null once the row is deleted.
	 */
	private Long pk = null;
	/**
	 * Set by the container. ejbLoad reads the key to load from it, so it must be set before
	 * ejbLoad runs.
	 */
	private javax.ejb.EntityContext ctx = null;
	private InhouseExpVO data; // a (very) shallow copy of the actual data
	// managed by the bean

	/**
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	public void setEntityContext(javax.ejb.EntityContext ctx)
			throws javax.ejb.EJBException, java.rmi.RemoteException {
		this.ctx = ctx;
	}

	public void unsetEntityContext() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		// Once the reference is dropped, ejbLoad can no longer obtain a key until the container
		// sets a new context.
		ctx = null;
	}

	/**
	 * @throws RemoteException
	 * @throws EJBException
	 * @throws RemoveException
	 * 
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws javax.ejb.RemoveException,
	javax.ejb.EJBException, java.rmi.RemoteException {
		try {
			// The DAO removes by the cached pk, so this relies on ejbLoad or ejbCreate having
			// filled it for this instance.
			InhouseExpDAO.getInstance().remove(pk);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}

			// Both fields are cleared only after the DAO call succeeds, so a failed delete leaves
			// the instance state intact for the log line and the RemoveException.
			pk = null;
			data = null;

		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete inhouse experiment "
					+ data, e);
			// The SQL failure reaches the caller only as message text inside a RemoveException;
			// the full stack trace goes to the log just above.
			throw new javax.ejb.RemoveException(
					"Could not delete inhouse experiment in DB: " + e.getMessage());
		}
	}

	public void ejbActivate() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		// nothing to do
	}

	public void ejbPassivate() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		// nothing to do
	}

	public void ejbLoad() throws javax.ejb.EJBException, java.rmi.RemoteException  {
		try {
			// The key comes from the container context, not from the pk field, because pk is only
			// assigned from the loaded object a few lines below.
			data = InhouseExpDAO.getInstance().load((Long) ctx.getPrimaryKey());
			// A null result means no row exists for the key. NoSuchEntityException is an unchecked
			// EJBException, so it is not caught by the SQLException handler and goes straight to
			// the container.
			if (data == null) {
				LOG
				.error("ejbLoad: Could not load inhouse experiment for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load inhouse experiment for pk=" + ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded object so that it matches what ejbStore and ejbRemove
			// will later use.
			pk = data.getPk();

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load inhouse experiment with pk=" + pk,
					e);
			throw new javax.ejb.EJBException(
					"Could not load inhouse experiment from DB: " + e.getMessage());
		}
	}

	public void ejbStore() throws javax.ejb.EJBException, java.rmi.RemoteException {
		try {
			// Writes the whole cached object. Whether a write is needed at all is left to the
			// subclass, which may skip calling this.
			InhouseExpDAO.getInstance().store(data);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(data));
			}

		} catch (Throwable t) {
			// Every failure, unchecked ones included, is reported to the container as an
			// EJBException carrying only the message text.
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(data), t);
			throw new javax.ejb.EJBException("Could not store object to DB: "
					+ t.getMessage());
		}
	}

	/**
	 * @throws FinderException
	 */
	public Long ejbFindByPrimaryKey(Long inhouseExpPk)
	throws javax.ejb.FinderException {
		// A null key is reported as ObjectNotFoundException, a FinderException subtype, and is
		// never passed to the DAO.
		if (inhouseExpPk == null) {
			LOG.error("ejbFindByPrimaryKey: inhouseExpPk is null");
			throw new javax.ejb.ObjectNotFoundException(
					"Inhouse experiment primary key is null");
		}
		try {
			// The DAO gives back the key when a matching row exists and null otherwise. The
			// returned key becomes the identity the container uses. This local pk shadows the
			// field, so the instance's own key is not changed here.
			Long pk = InhouseExpDAO.getInstance().findByPK(inhouseExpPk);
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No inhouse experiment found with inhouseExpPk="
						+ inhouseExpPk.toString());
				throw new javax.ejb.ObjectNotFoundException(
						"No inhouse experiment found with inhouseExpPk=" + inhouseExpPk.toString());
			}
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find inhouse experiment with inhouseExpPk=" + inhouseExpPk,
					e);
			throw new javax.ejb.FinderException(
					"Could not find inhouse experiment in DB: " + e.getMessage());
		}
	}

	/**
	 * Changes the local contact from oldScMat to newScMat.
	 * 
	 * @throws CreateException
	 */
	public void ejbHomeChangeLocalContact(Long oldScMat, Long newScMat)
	throws javax.ejb.CreateException {

		try {
			// This is a home method with no entity identity: it neither reads nor sets pk or data.
			// SQL failures are reported as the declared CreateException.
			InhouseExpDAO.getInstance().changeLocalContact(oldScMat, newScMat);
		} catch (SQLException e) {
			LOG.error(
					"ejbHomeChangeLocalContact: could not change local contact oldScMat="
					+ oldScMat + " to newScMat=" + newScMat, e);
			throw new javax.ejb.CreateException(
					"Could not change local contact in DB: " + e.getMessage());
		}
	}

	/**
	 * This method return a <code>Long</code>
	 * 
	 * @ejb.create-method view-type="local"
	 */
	public Long ejbCreate(InhouseExpVO data)
	throws javax.ejb.CreateException,
	fr.bridavo.smis.vos.VOValidateException {
		InhouseExpVO dataCopy = null;

		try {
			// A new bean instance built from the client's object is what goes to the DAO, so the
			// caller's object is not held as this.data.
			dataCopy = (InhouseExpVO) MISBeanUtils.newBeanInstance(data);

			// The object the DAO returns becomes the cached data, and its pk is returned so the
			// container knows the new entity's identity.
			this.data = InhouseExpDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data="
						+ MISBeanUtils.beanToString(this.data));
			}
			pk = this.data.getPk();
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create inhouse experiment "
					+ MISBeanUtils.beanToString(data), e);
			throw new javax.ejb.CreateException(
					"Could not create inhouse experiment in DB: " + e.getMessage());
		} catch (VOValidateException e) {
			// Validation failures are rethrown unchanged. They must be caught here because the
			// Exception handler below would otherwise wrap them.
			LOG.error("ejbCreate: could not validate object "
					+ MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			// Any other failure, such as newBeanInstance failing, becomes an unchecked
			// EJBException.
			LOG.error("ejbCreate: can not copy value object", e);
			throw new javax.ejb.EJBException(
					"the beans value object could not be copied", e);
		}
	}
	
	/**
	 * This method return a <code>Collection</code>
	 * 
	 * @throws FinderException
	 */
	public Collection ejbFindConflicts(Long inhouseExpPk, Long beamlinePk, Date startDate, Date endDate)
			throws FinderException {

		// inhouseExpPk is not checked and may be null. The beamline and both dates are required,
		// and each missing one is reported as ObjectNotFoundException.
		if (beamlinePk == null) {
			LOG.error("ejbFindConflicts: beamlinePk is null");
			throw new javax.ejb.ObjectNotFoundException("Beamline primary key is null");
		}
		if (startDate == null) {
			LOG.error("ejbFindConflicts: startDate is null");
			throw new javax.ejb.ObjectNotFoundException("Start date is null");
		}
		if (endDate == null) {
			LOG.error("ejbFindConflicts: endDate is null");
			throw new javax.ejb.ObjectNotFoundException("End date is null");
		}

		try {
			// The DAO's collection is returned as is. An empty result is only logged at debug
			// level and returned; unlike the single-object finder, it is not treated as an error.
			Collection res = InhouseExpDAO.getInstance().findConflicts(inhouseExpPk, beamlinePk, startDate, endDate);
			if (res.size() == 0) {
				LOG.debug("ejbFindConflicts: No conflicts found for inhouseExpPk="+inhouseExpPk+", beamlinePk=" + beamlinePk
						+ ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) 
						+ ", endDate=" + MISDateUtils.dateAndTimeToString(endDate));
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindConflicts: could not find conflicting inhouse experiment for inhouseExpPk=" + inhouseExpPk + ", beamlinePk=" + beamlinePk
					+ ", startDate=" + MISDateUtils.dateAndTimeToString(startDate)
					+ ", endDate=" + MISDateUtils.dateAndTimeToString(endDate), e);
			throw new javax.ejb.FinderException(
					"Could not find conflicting inhouse experiment for beamlines in DB: "
							+ e.getMessage());
		}

	}

	/**
	 * This method return a <code>Collection</code>
	 * 
	 * @throws FinderException
	 */
	public Collection ejbFindByComplexParams(Long[] mainProposerPks,
			Long[] participantPks, Long[] beamlinePks, String[] categories,
			Integer[] counterStarts, Integer[] counterEnds,
			Date startDate, Date endDate, Long[] runPks)
	throws FinderException {
		try {
			// No argument is checked here. Every array and both dates go straight to the DAO, so
			// any handling of null filters happens there.
			Collection res = InhouseExpDAO.getInstance()
			.findByComplexParams(mainProposerPks, participantPks, beamlinePks, categories, counterStarts, counterEnds,
					startDate, endDate, runPks);

			// The long parameter dump is built only when debug logging is on and nothing matched.
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindByComplexParams: No proposal found with mainProposerPks=" + MISStringUtils.arrayToString(mainProposerPks)
						+ ", participantPks=" + MISStringUtils.arrayToString(participantPks)
						+ ", beamlinePks=" + MISStringUtils.arrayToString(beamlinePks)
						+ ", categories=" + MISStringUtils.arrayToString(categories)
						+ ", counterStarts=" + MISStringUtils.arrayToString(counterStarts)
						+ ", counterEnds=" + MISStringUtils.arrayToString(counterEnds)
						+ ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) 
						+ ", endDate=" + MISDateUtils.dateAndTimeToString(endDate)
						+ ", runPks=" + MISStringUtils.arrayToString(runPks));
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByComplexParams: could not find proposal with mainProposerPks=" + MISStringUtils.arrayToString(mainProposerPks)
					+ ", participantPks=" + MISStringUtils.arrayToString(participantPks)
					+ ", beamlinePks=" + MISStringUtils.arrayToString(beamlinePks)
					+ ", categories=" + MISStringUtils.arrayToString(categories)
					+ ", counterStarts=" + MISStringUtils.arrayToString(counterStarts)
					+ ", counterEnds=" + MISStringUtils.arrayToString(counterEnds)
					+ ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) 
					+ ", endDate=" + MISDateUtils.dateAndTimeToString(endDate)
					+ ", runPks=" + MISStringUtils.arrayToString(runPks));
			throw new javax.ejb.FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}

	/**
	 * This method return a <code>Collection</code> of Long
	 * 
	 * @throws FinderException
	 */
	public Collection ejbFindByDatesAndBeamlines(Date startDate, Date endDate, Long[] beamlinePks)
			throws FinderException {

		// All three arguments are required, and each null one is reported as
		// ObjectNotFoundException before the DAO is called.
		if (startDate == null) {
			LOG.error("ejbFindByDatesAndBeamlines: startDate is null");
			throw new javax.ejb.ObjectNotFoundException("Start date is null");
		}
		if (endDate == null) {
			LOG.error("ejbFindByDatesAndBeamlines: endDate is null");
			throw new javax.ejb.ObjectNotFoundException("Proposal primary key is null");
		}
		if (beamlinePks == null) {
			LOG.error("ejbFindByDatesAndBeamlines: beamlinePks are null");
			throw new javax.ejb.ObjectNotFoundException("Beamline primary keys are null");
		}

		try {
			// According to the method's doc, the collection holds Long keys. An empty one is
			// returned like any other result.
			Collection res = InhouseExpDAO.getInstance().findByDatesAndBeamlines(startDate, endDate, beamlinePks);
			if (res.size() == 0) {
				LOG.debug("ejbFindByDatesAndBeamlines: No inhouse experiment found for beamlinePks=" + MISStringUtils.arrayToString(beamlinePks)
						+ "between startDate=" + MISDateUtils.dateAndTimeToString(startDate)
						+ " and endDate=" + MISDateUtils.dateAndTimeToString(endDate));
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByDatesAndBeamlines: could not find inhouse experiment for beamlinePks=" + MISStringUtils.arrayToString(beamlinePks)
					+ "between startDate=" + MISDateUtils.dateAndTimeToString(startDate)
					+ " and endDate=" + MISDateUtils.dateAndTimeToString(endDate), e);
			throw new javax.ejb.FinderException(
					"Could not find inhouse experiment for beamlines in DB: "
							+ e.getMessage());
		}

	}

	public InhouseExpVO getData() {
		try {
			// Clients receive a new instance, so editing the returned object does not alter the
			// cached data; changes take effect only through setData.
			return (InhouseExpVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new javax.ejb.EJBException(
					"the beans value object could not be copied", e);
		}
	}

	public void setData(InhouseExpVO data)
	throws VOValidateException {
		// assertParam rejects a null value object before any of its fields are read.
		MISCheckUtils.assertParam(data, "data");

		// A value object without a pk takes the bean's key, and this also changes the caller's
		// object. For a bean holding pk 7: data with pk null is given 7 and proceeds, data with 8
		// throws VOValidateException for field pk, and data with 7 proceeds unchanged.
		if (data.getPk() == null) {
			data.setPk(pk); // ensure pk is set for the validate check
		} else if (!data.getPk().equals(pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "
					+ data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk",
			"vo.errors.modified");
		}

		// check the object validity
		InhouseExpDAO.getInstance().checkAndCompleteData(data, false);

		// This is reached only after checkAndCompleteData has accepted the data, so a validation
		// failure leaves this.data untouched.
		try {
			// must copy the new values on the old object
			MISBeanUtils.copyBeanProperties(data, this.data);

			// Properties are copied onto the existing cached object rather than replacing it.
			// makeDirty then flags the change so the subclass's ejbStore writes it.
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new javax.ejb.EJBException(
					"the passed value object could not be copied", e);
		}
	}

	/**
	 * @return Returns the pk.
	 */
	public Long getPk() {
		// Null before ejbCreate or ejbLoad has run, and again after ejbRemove.
		return pk;
	}
}
