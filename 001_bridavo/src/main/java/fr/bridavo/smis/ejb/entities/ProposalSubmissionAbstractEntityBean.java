/*
 * Holds one proposal submission as an EJB 2 bean-managed entity. Every database access goes to the
 * ProposalSubmissionDAO singleton, and the bean keeps the loaded value object in data and its key
 * in pk. The container drives the lifecycle: ejbCreate or ejbLoad fill data and pk, setData
 * changes data and calls makeDirty, ejbStore writes data back, and ejbRemove clears both. Finders
 * and home methods use no instance state and only pass their criteria to the DAO, returning what
 * it finds. SQL failures are logged and rethrown as the EJB exception type each callback declares.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalSubmissionDAO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * Abstract because makeDirty is left to a subclass, and that subclass decides whether ejbStore
 * actually writes.
 */
public abstract class ProposalSubmissionAbstractEntityBean implements EntityBean {
	
	private static final Logger LOG = Logger.getLogger(ProposalSubmissionAbstractEntityBean.class);

	// the primary key
	private Long pk = null;

	// the entity context
	private EntityContext ctx = null;

	// the data of the object
	private ProposalSubmissionVO data;

	/***** State modification methods *****/

	/**
	 * Called when data is modified to indicate the persistance layer that the data needs to be stored
	 */
	protected abstract void makeDirty();

	/***** Entity bean implementation *****/

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		// Kept because ejbLoad reads the container-assigned primary key from it; the container
		// sets the context before it calls any other callback on the instance.
		this.ctx = ctx;
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		// After this the instance can no longer run ejbLoad, which dereferences ctx.
		ctx = null;
	}
	
	/**
	 * Home method behind changeSubmitter on the local home: it passes oldScMat and newScMat to the
	 * DAO and reads or changes neither pk nor data. An SQLException is reported as
	 * CreateException, the only checked exception the home interface declares for it.
	 */
	public void ejbHomeChangeSubmitter(Long oldScMat, Long newScMat) throws CreateException{
		
		try {			
			ProposalSubmissionDAO.getInstance().changeSubmitter(oldScMat, newScMat);
			
		} catch (SQLException e) {			
			LOG.error("ejbHomeChangeSubmitter: could not change submitter oldScMat=" + oldScMat +" to newScMat="+newScMat, e);
			throw new CreateException("Could not change submitter in DB: " + e.getMessage());
			
		}
		
	}

	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		// pk and data are cleared only after the DAO call returns, so when it throws an
		// SQLException the instance keeps its state and the container receives a RemoveException.
		try {
			// to remove we will always mark the record as deleted
			ProposalSubmissionDAO.getInstance().remove(pk);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			// Clearing both fields leaves the pooled instance holding nothing of the removed
			// record, so getPk returns null afterwards.
			pk = null;
			data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object " + data, e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	/**
	 * Empty: the bean holds no resources beyond pk and data, and ejbLoad refills both before the
	 * instance is used again.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * Empty for the same reason as ejbActivate: there is nothing to release apart from fields that
	 * ejbLoad rebuilds.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the entity context rather than the pk field, because the field is
			// not yet set on an instance the container has just bound to an identity.
			data = ProposalSubmissionDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
			// A missing row becomes NoSuchEntityException, a runtime exception, so the container
			// treats it as a system error rather than as a checked failure.
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk=" + this.ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk=" + this.ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded value object, so the field always matches the record
			// that data holds.
			pk = data.getPk();

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			// The thrown EJBException carries only the SQL message; the full exception goes to the
			// log alone.
			throw new EJBException("Could not load object from DB: " + e.getMessage());
		}
	}

	public void ejbStore() throws EJBException, RemoteException {
		// The whole data object is written, whatever changed. Catching Throwable means that
		// runtime exceptions and errors from the DAO also reach the container as EJBException.
		try {
			ProposalSubmissionDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	/***** Finders *****/
	/**
	 * Find by primary key
	 */
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
		// first off check that the key is not null
		if (pk == null) {
			// A null key fails at once with ObjectNotFoundException, a FinderException subtype,
			// without any DAO call.
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		// The DAO result is only tested for null: any non-null value counts as found, and the
		// caller's own pk is what is returned to the container.
		try {
			// now try and find the matching PK
			Long foundPk = ProposalSubmissionDAO.getInstance().findByPK(pk);
			//TODO should probably test truth if pk and foundPk

			// if null is returned then bomb out with error
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
				throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
			}
			// if it is found return the pk
			return pk;

		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}

	/**
	 * Find by primary keys
	 */
	public Collection ejbFindByPrimaryKeys(List<Long> proposalSubmissionPks) throws FinderException {
		try {

			// Unlike the other multi-object finders, this one does no empty-result logging; the
			// DAO collection is returned as it comes.
			Collection res = ProposalSubmissionDAO.getInstance().findByPrimaryKeys(proposalSubmissionPks);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKeys: could not find proposal submission", e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}

	}

	/**
	 * Find by complex conditions
	 */
	public Collection ejbFindByComplexParams(Long[] mainProposerPks, Long[] proposerPks, boolean showHiddenProposals, Long[] requestedBeamlinePks,
			String[] proposedCategories, String[] labCountryCodes, Date startCreationDate, Date endCreationDate, Boolean isValid,
			Boolean hasAllocatedShifts, Boolean oldScmats) throws FinderException {
		try {

			// All eleven criteria go to the DAO in the same order; this bean applies no defaults
			// or filtering of its own.
			Collection res = ProposalSubmissionDAO.getInstance().findByComplexParams(mainProposerPks, proposerPks, showHiddenProposals,
					requestedBeamlinePks, proposedCategories, labCountryCodes, startCreationDate, endCreationDate, isValid, hasAllocatedShifts,
					oldScmats);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				// An empty result is a normal outcome and is only logged at debug level. The guard
				// avoids building this long message, with its array and date formatting, when
				// debug logging is off.
				if (LOG.isDebugEnabled()) {
					LOG
							.debug("ejbFindByComplexParams: No proposal submission found with mainProposerPks="
									+ MISStringUtils.arrayToString(mainProposerPks)
									+ ", proposerPks="
									+ MISStringUtils.arrayToString(proposerPks)
									+ ", requestedBeamlinePks="
									+ MISStringUtils.arrayToString(requestedBeamlinePks)
									+ ", proposedCategories="
									+ MISStringUtils.arrayToString(proposedCategories)
									+ ", labCountryCodes="
									+ MISStringUtils.arrayToString(labCountryCodes)
									+ ", startCreationDate="
									+ MISDateUtils.dateAndTimeToString(startCreationDate)
									+ ", endCreationDate="
									+ MISDateUtils.dateAndTimeToString(endCreationDate)
									+ ", isValid="
									+ isValid
									+ ", hasAllocatedShifts=" + hasAllocatedShifts + ", oldScmats=" + oldScmats);
				}
			}
			return res;
		} catch (SQLException e) {
			// The error log lists every criterion except showHiddenProposals, so a failed query
			// can be matched to its inputs.
			LOG
					.error("ejbFindByComplexParams: could not find proposal submission with  mainProposerPks="
							+ MISStringUtils.arrayToString(mainProposerPks)
							+ ", proposerPks="
							+ MISStringUtils.arrayToString(proposerPks)
							+ ", requestedBeamlinePks="
							+ MISStringUtils.arrayToString(requestedBeamlinePks)
							+ ", proposedCategories="
							+ MISStringUtils.arrayToString(proposedCategories)
							+ ", labCountryCodes="
							+ MISStringUtils.arrayToString(labCountryCodes)
							+ ", startCreationDate="
							+ MISDateUtils.dateAndTimeToString(startCreationDate)
							+ ", endCreationDate="
							+ MISDateUtils.dateAndTimeToString(endCreationDate)
							+ ", isValid="
							+ isValid
							+ ", hasAllocatedShifts="
							+ hasAllocatedShifts
							+ ", oldScmats="
							+ oldScmats, e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}

	}

	/**
	 * Find by complex conditions
	 */
	public Collection ejbFindByComplexParams(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts,
			Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Date startDate, Date endDate) throws FinderException {
		try {

			// Same delegate, log and wrap pattern as the eleven-argument overload, but with the
			// counter and round criteria. The container resolves the home's findByComplexParams to
			// this method by its eight parameter types.
			Collection res = ProposalSubmissionDAO.getInstance().findByComplexParams(requestedBeamlinePks, categories, counterStarts, counterEnds, roundMonthStarts,
					roundYearStarts, startDate, endDate);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByComplexParams: No proposal submission found with   requestedBeamlinePks="
							+ MISStringUtils.arrayToString(requestedBeamlinePks) + ", proposedCategories="
							+ MISStringUtils.arrayToString(categories) + " counterStarts = " + MISStringUtils.arrayToString(counterStarts)
							+ " counterEnds = " + MISStringUtils.arrayToString(counterEnds) + " roundMonthStarts = "
							+ MISStringUtils.arrayToString(roundMonthStarts) + " roundYearStarts = " + MISStringUtils.arrayToString(roundYearStarts)
							+ ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) + ", endDate="
							+ MISDateUtils.dateAndTimeToString(endDate));
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByComplexParams: could not find proposal submission with   requestedBeamlinePks="
					+ MISStringUtils.arrayToString(requestedBeamlinePks) + ", proposedCategories=" + MISStringUtils.arrayToString(categories)
					+ " counterStarts = " + MISStringUtils.arrayToString(counterStarts) + " counterEnds = " + MISStringUtils.arrayToString(counterEnds)
					+ " roundMonthStarts = " + MISStringUtils.arrayToString(roundMonthStarts) + " roundYearStarts = "
					+ MISStringUtils.arrayToString(roundYearStarts) + ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) + ", endDate="
					+ MISDateUtils.dateAndTimeToString(endDate), e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}

	}

	public Collection ejbFindByComplexParamsForReports(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts,
			Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Date startDate, Date endDate, Long submissionFrom,
			Long submissionTo, String beamLineTreatedAs, boolean withOutFinalNumberOnly) throws FinderException {
		try {

			// Adds submissionFrom, submissionTo, beamLineTreatedAs and withOutFinalNumberOnly to
			// the eight criteria of the overload above. Both log messages list only those eight
			// shared criteria.
			Collection res = ProposalSubmissionDAO.getInstance().findByComplexParamsForReports(requestedBeamlinePks, categories, counterStarts,
					counterEnds, roundMonthStarts, roundYearStarts, startDate, endDate, submissionFrom, submissionTo, beamLineTreatedAs,
					withOutFinalNumberOnly);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByComplexParamsForReports: No proposal submission found with   requestedBeamlinePks="
							+ MISStringUtils.arrayToString(requestedBeamlinePks) + ", proposedCategories="
							+ MISStringUtils.arrayToString(categories) + " counterStarts = " + MISStringUtils.arrayToString(counterStarts)
							+ " counterEnds = " + MISStringUtils.arrayToString(counterEnds) + " roundMonthStarts = "
							+ MISStringUtils.arrayToString(roundMonthStarts) + " roundYearStarts = " + MISStringUtils.arrayToString(roundYearStarts)
							+ ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) + ", endDate="
							+ MISDateUtils.dateAndTimeToString(endDate));
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByComplexParamsForReports: could not find proposal submission with   requestedBeamlinePks="
					+ MISStringUtils.arrayToString(requestedBeamlinePks) + ", proposedCategories=" + MISStringUtils.arrayToString(categories)
					+ " counterStarts = " + MISStringUtils.arrayToString(counterStarts) + " counterEnds = " + MISStringUtils.arrayToString(counterEnds)
					+ " roundMonthStarts = " + MISStringUtils.arrayToString(roundMonthStarts) + " roundYearStarts = "
					+ MISStringUtils.arrayToString(roundYearStarts) + ", startDate=" + MISDateUtils.dateAndTimeToString(startDate) + ", endDate="
					+ MISDateUtils.dateAndTimeToString(endDate), e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}

	}

	/***** Other standard methods *****/

	/**
	 * Inserts a copy of the value object into the database and keeps it as the bean's data
	 * @param data
	 *            the proper value object
	 */
	public Long ejbCreate(ProposalSubmissionVO data) throws CreateException, VOValidateException {
		// The DAO receives the instance built by newBeanInstance, not the caller's argument. The
		// value object returned by create, not dataCopy, becomes this.data, so whatever the DAO
		// sets on it, including the key, is kept.
		try {
			// Copy the value object for safety
			ProposalSubmissionVO dataCopy = (ProposalSubmissionVO) MISBeanUtils.newBeanInstance(data);
			// insert the object into the DB
			this.data = ProposalSubmissionDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			// This pk becomes the entity's identity for the container, and ejbPostCreate runs
			// after it is returned.
			pk = this.data.getPk();
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
		} catch (VOValidateException e) {
			// just pass the exception up
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			// VOValidateException is caught before the generic Exception clause, so validation
			// errors reach the caller as the checked type the home declares rather than as an
			// EJBException.
			throw e;
		} catch (Exception e) {
			// catch copy exception
			LOG.error("ejbCreate: can not copy value object", e);
			// Any other exception, including a failure in newBeanInstance, becomes a system-level
			// EJBException with its cause attached.
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * Passes the value object to the client
	 * @return a copy of the value object
	 */
	public ProposalSubmissionVO getData() {
		try {
			// Callers receive the newBeanInstance result and not the data field itself. Changes
			// reach the entity through setData, which also marks it dirty.
			return (ProposalSubmissionVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * Sets the value object to the bean, the bean copies the passed properties into its own data.
	 * @param data
	 *            the value object
	 */
	public void setData(ProposalSubmissionVO data) throws VOValidateException {
		// The steps run in a fixed order: argument check, key reconciliation, the DAO's
		// checkAndCompleteData, then the copy into data and makeDirty. A value object rejected at
		// any earlier step leaves data unchanged and not marked dirty.
		MISCheckUtils.assertParam(data, "data");
		// check pk value
		if (data.getPk() == null) {
			// A value object without a key is given this bean's key, and this is set on the
			// caller's object.
			data.setPk(pk);
		} else {
			// if different throw an error
			if (!data.getPk().equals(pk)) {
				// Example with bean pk 42: a value object with pk 7 fails here with
				// VOValidateException on field pk, and one with pk 42 passes. A bean whose pk is
				// null rejects every value object that carries a key.
				LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
				throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
			}
		}

		// This call sits outside the try block, so its exceptions reach the caller unwrapped,
		// before data is touched.
		ProposalSubmissionDAO.getInstance().checkAndCompleteData(data, false);

		try {
			// Properties are copied into the existing data object, which stays the same instance
			// across updates.
			MISBeanUtils.copyBeanProperties(data, this.data);
			// makeDirty runs only after a successful copy, so the subclass's ejbStore writes only
			// when something has actually been set.
			makeDirty();
		} catch (Exception e) {
			// catch copy exception
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * @return the pk
	 */
	public Long getPk() {
		// Null before ejbCreate or ejbLoad has run, and again after ejbRemove.
		return pk;
	}

	public Collection ejbFindByScientist(Long scientistPk, boolean showHiddenProposals, boolean withOldScmat) throws FinderException {
		try {

			// size() is called on the result below, so the DAO is expected to return a collection
			// and not null.
			Collection res = ProposalSubmissionDAO.getInstance().findByScientist(scientistPk, showHiddenProposals, withOldScmat);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				// As in the other finders, no match only produces a debug entry, and the empty
				// collection is returned to the caller.
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByScientist: No proposal submission found with scientistPk=" + scientistPk);
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByScientist: could not find proposal submission with  scientistPk=" + scientistPk, e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}
	}

	public Collection ejbFindByBeamlineScientist(Long scientistPk, Long beamlinePk) throws FinderException {
		try {

			// The home's findByBeamlineScientist maps to this bean method; it delegates to the DAO
			// method with the Pk suffix, passing both keys unchanged.
			Collection res = ProposalSubmissionDAO.getInstance().findByBeamlineScientistPk(scientistPk, beamlinePk);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByBeamlineScientist: No proposal submission found with scientistPk=" + scientistPk + ", beamlinePk="
							+ beamlinePk);
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByBeamlineScientist: could not find proposal submission with  scientistPk=" + scientistPk + ", beamlinePk=" + beamlinePk, e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}
	}

	
	public Collection ejbFindByProposalPks(Collection<Long> proposalPks) throws FinderException {
		try {

			// The DAO returns a List of Long keys, which the container turns into local objects
			// for the home's findByProposalPks.
			List<Long> res = ProposalSubmissionDAO.getInstance().findByProposalPks(proposalPks);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByProposalPks: No proposal submission found for proposalPks="
							+ MISArrayUtils.collection2String(proposalPks));
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByProposalPks: could not find proposal submission for proposalPks="
					+ MISArrayUtils.collection2String(proposalPks), e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}
	}

	
	public Long ejbHomeLastProposalSubmissionNumber() throws FinderException {
		
		try {
		    
			// Home method behind lastProposalSubmissionNumber; the DAO value is returned without
			// any check.
			return ProposalSubmissionDAO.getInstance().findLastProposalSubmissionNumber();

		} catch (SQLException e) {
			LOG.error("countFindByList: could not find last proposalSubmission pk", e);
			throw new FinderException("Could not find last proposalSubmission pk: " + e.getMessage());
		}
	}
 
	public Collection ejbFindProposalSubmissionsForSafety(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts,
			Integer[] counterEnds, Integer[] roundMonths, Integer[] roundYears, Date startDate, Date endDate, boolean blFromProposal,
			boolean withOutColourOnly) throws FinderException {
		try {

			// Ten criteria are passed through unchanged. Unlike the other finders, the debug and
			// error messages here name none of them.
			Collection res = ProposalSubmissionDAO.getInstance().findProposalSubmissionsForSafety(requestedBeamlinePks, categories, counterStarts,
					counterEnds, roundMonths, roundYears, startDate, endDate, blFromProposal, withOutColourOnly);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindProposalSubmissionsForSafety: No proposal submission found for criteria");
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalSubmissionsForSafety: could not find proposal submission for criteria ", e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}
	}

	public Collection ejbFindByResubmissionOrContinuationProposalPk(Long proposalPk) throws FinderException {
		try {

			// The keys for the given proposalPk come back as a List of Long; an empty list is
			// logged at debug level and returned.
			List<Long> res = ProposalSubmissionDAO.getInstance().findByResubmissionOrContinuationProposalPk(proposalPk);

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByResubmissionOrContinuationProposalPk: No proposal submission found for proposalPk=" + proposalPk);
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByResubmissionOrContinuationProposalPk: could not find proposal submission for proposalPk=" + proposalPk, e);
			throw new FinderException("Could not find proposal in DB: " + e.getMessage());
		}
	}

	public Collection ejbFindAllForOngoingLTP() throws FinderException {
		try {

			// Takes no criteria; the whole selection is done inside the DAO's
			// findAllForOngoingLTP.
			List<Long> res = ProposalSubmissionDAO.getInstance().findAllForOngoingLTP();

			// give a warning if no proposal is found
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindAllForOngoingLTP: No proposal(s) submission found");
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAllForOngoingLTP: could not find proposal(s) submission", e);
			throw new FinderException("Could not find proposal(s) in DB: " + e.getMessage());
		}
	}


}
