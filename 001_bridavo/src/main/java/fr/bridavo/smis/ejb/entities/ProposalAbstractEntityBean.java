/*
 * Provides the shared bean-managed persistence logic for a proposal entity bean, sending all
 * database access through the ProposalDAO singleton. The container drives the lifecycle. ejbCreate
 * or ejbLoad fills the private pk and data fields, getData and setData let callers read and change
 * the cached value object, ejbStore writes it back, and ejbRemove deletes the row and then clears
 * both fields. The finder methods check their arguments, ask the DAO for either one primary key or
 * a collection, and turn SQLException into FinderException. Missing required input, or a missing
 * single result, is reported as ObjectNotFoundException. Subclasses supply makeDirty, which
 * setData calls after copying in new values.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalDAO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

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
 * This is an abstract entity bean implementation containing generic
 * functionality for a proposal entity bean. It should be extended with
 * specific bean implementations.
 */
public abstract class ProposalAbstractEntityBean implements EntityBean {
	/**
	 * Class-level logger shared by all instances. Most debug messages are wrapped in
	 * isDebugEnabled so that the costly string building, such as bean dumps and array listings, is
	 * skipped when debug logging is off.
	 */
	private static final Logger LOG = Logger
			.getLogger(ProposalAbstractEntityBean.class);

	/** The primary key in the DB table (used within our application) */
	private Long pk = null;

	/** The entity context */
	private EntityContext ctx = null;

	/** The value object that is handled by this bean */
	private ProposalVO data;

	/**
	 * Called after the managed value object has been modified.
	 */
	protected abstract void makeDirty();

	/**
	 * Set the associated entity context. The container invokes this method on
	 * an instance after the instance has been created. This method is called
	 * with no transaction context.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		// The context is kept because ejbLoad reads the container-assigned primary key from it.
		// ejbLoad is the only method here that uses ctx.
		this.ctx = ctx;
	}

	/**
	 * Unset the associated entity context. The container calls this method
	 * before removing the instance.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		// After this the instance no longer has a context, so ejbLoad could not get a primary key
		// until the container sets a new one.
		ctx = null;
	}

	/**
	 * Deletes the entity bean. The actual deleting is delegated to the DAO
	 * object.
	 */
	public void ejbRemove() throws RemoveException, EJBException,
			RemoteException {
		// Deletes the row for the cached pk. On success both cached fields are cleared. On
		// SQLException the fields stay as they were and the failure surfaces as RemoveException,
		// so the caller learns the entity still exists.
		try {
			ProposalDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}

			// The fields are reset only after the DAO call has returned, so a failed delete leaves
			// pk and data untouched for the error log in the catch block.
			pk = null;
			data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete proposal " + data, e);
			throw new RemoveException("Could not delete proposal in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Acquires resources for reactivation. This method is called during the
	 * activation of an entity bean.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * Releases resources for passivation. This method is called during
	 * passivation of an entity bean.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * Loads the bean's data (from the DAO object).
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		// The key comes from the context rather than from the cached pk field. The container
		// decides which entity identity this instance represents at load time, and the cached
		// field may still hold an earlier value.
		try {
			data = ProposalDAO.getInstance().load((Long) ctx.getPrimaryKey());
			// A null result means there is no row for the key. NoSuchEntityException is a system
			// exception, so the container treats the entity as gone instead of handing the caller
			// a checked error.
			if (data == null) {
				LOG.error("ejbLoad: Could not load proposal for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load proposal for pk="
								+ ctx.getPrimaryKey().toString());
			}
			// pk is refreshed from the loaded object so that later ejbRemove, setData and getPk
			// calls all refer to the entity just loaded.
			pk = data.getPk();

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load proposal with pk=" + pk, e);
			throw new EJBException("Could not load proposal from DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Stores the bean's data (in the DAO object).
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// This method writes the cached value object on every container store call, whether or not
		// setData changed it. Change tracking is left to the subclass through makeDirty.
		try {
			ProposalDAO.getInstance().store(data);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			// Because the catch block takes Throwable, any failure, including runtime errors
			// raised inside the DAO, is logged with the full bean dump and rethrown as
			// EJBException. EJBException is a system exception, which leads the container to roll
			// back the transaction.
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "
					+ t.getMessage());
		}
	}

	/**
	 * Select a proposal by its unique pk
	 * @param proposalPk
	 * @throws FinderException if there was a db error or if there was no such proposal
	 */
	public Long ejbFindByPrimaryKey(Long proposalPk) throws FinderException {
		// A null key is rejected before any query as ObjectNotFoundException. That class is a
		// FinderException subclass, so callers handle it the same way as a missing row.
		if (proposalPk == null) {
			LOG.error("ejbFindByPrimaryKey: proposalPk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}

		try {
			// The DAO returns the key only if a matching row exists. This local pk shadows the
			// field, so the finder leaves the instance state untouched, which matters because
			// finders run on pooled instances that have no identity.
			Long pk = ProposalDAO.getInstance().findByPK(proposalPk);
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No proposal found with proposalPk="
						+ proposalPk.toString());
				throw new ObjectNotFoundException(
						"No proposal found with proposalPk="
								+ proposalPk.toString());
			}

			// For a single-object finder the container turns the returned key into the entity
			// reference handed back to the caller.
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find proposal with proposalPk="
					+ proposalPk, e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}
	/**
	 * Select a proposal according to its proposal submission pk
	 * @param proposalSubmissionPk
	 * @throws FinderException if there was a db error or if there was no such proposal
	 */
	public Long ejbFindByProposalSubmissionPK(Long proposalSubmissionPk)
			throws FinderException {
		// Only the submission key is required here. A null value stops the search before the DAO
		// is called.
		if (proposalSubmissionPk == null) {
			LOG.error("ejbFindByProposalSubmissionPK: proposalSubmissionPk and proposalPk are null");
			throw new ObjectNotFoundException("Primary keys are null");
		}

		try {
			// The DAO yields the pk of the proposal linked to this submission, or null when there
			// is none. The null case becomes ObjectNotFoundException just below.
			Long pk = ProposalDAO.getInstance().findByProposalSubmissionPK(
					proposalSubmissionPk);
			if (pk == null) {
				LOG.error("ejbFindByProposalSubmissionPK: No proposal found with proposalSubmissionPk="
						+ proposalSubmissionPk.toString());
				throw new ObjectNotFoundException(
						"No proposal found with proposalSubmissionPk="
								+ proposalSubmissionPk.toString());
			}

			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByProposalSubmissionPK: could not find proposal with proposalSubmissionPk="
					+ proposalSubmissionPk, e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}
	
	/**
	 * Returns the proposal specified by the given category and counter.
	 * 
	 * @returns the pk of the proposal
	 * @throws FinderException
	 *             if there was a db error, if the input was incorrect or if
	 *             there was no such proposal
	 */
	public Long ejbFindByCategoryCodeAndCounter(String categoryCode,
			Integer categoryCounter) throws FinderException {
		// Both halves of the composite lookup must be present. Only null is rejected here; an
		// empty category code still reaches the DAO.
		if (categoryCode == null) {
			LOG.error("ejbFindByCategoryCodeAndCounter: categoryCode is null");
			throw new ObjectNotFoundException("Category code is null");
		}
		if (categoryCounter == null) {
			LOG.error("ejbFindByCategoryCodeAndCounter: categoryCounter is null");
			throw new ObjectNotFoundException("Category counter is null");
		}

		try {
			// Category code and counter together select a single proposal key. A null result means
			// no proposal carries that pair.
			Long pk = ProposalDAO.getInstance().findByCategoryCodeAndCounter(
					categoryCode, categoryCounter);
			if (pk == null) {
				LOG.error("ejbFindByCategoryCodeAndCounter: No proposal found with categoryCode="
						+ categoryCode + ", categoryCounter=" + categoryCounter);
				throw new ObjectNotFoundException(
						"No proposal found with categoryCode=" + categoryCode
								+ ", categoryCounter=" + categoryCounter);
			}
			if (LOG.isDebugEnabled())
				LOG.debug("Found proposal with pk=" + pk);

			return pk;
		} catch (SQLException e) {
			LOG.error(
					"ejbFindByCategoryCodeAndCounter: could not find proposal with with categoryCode="
							+ categoryCode + ", categoryCounter="
							+ categoryCounter, e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the collection of proposals that can be graded by the given
	 * reviewer for the given category and proposal round.
	 * 
	 * @returns the found proposals or an empty collection
	 * @throws FinderException
	 *             if there was a db error or if the input was incorrect
	 */
	public Collection ejbFindByReviewerAndCategoryAndRound(Long reviewerPk,
			String proposalCategoryCode, String proposalRound)
			throws FinderException {
		// Unlike the single-object finders above, an empty result is not an error here; only bad
		// input is.
		if (reviewerPk == null) {
			LOG.error("ejbFindByReviewerAndCategoryAndRound: reviewerPk is null");
			throw new ObjectNotFoundException("Reviewer primary key is null");
		}
		// Category code and round must be non-empty strings. For example, "" is refused just like
		// null, even though the message only speaks of null.
		if (proposalCategoryCode == null || proposalCategoryCode.length() == 0) {
			LOG.error("ejbFindByReviewerAndCategoryAndRound: proposalCategoryCode is null");
			throw new ObjectNotFoundException("Proposal category code is null");
		}
		if (proposalRound == null || proposalRound.length() == 0) {
			LOG.error("ejbFindByReviewerAndCategoryAndRound: proposalRound is null");
			throw new ObjectNotFoundException("Proposal round is null");
		}

		try {
			Collection res = ProposalDAO.getInstance()
					.findByReviewerProposalCategoryAndRound(reviewerPk,
							proposalCategoryCode, proposalRound);

			// Only the empty case is logged. Unlike most finders in this class, this check does
			// not test isDebugEnabled first, so the message text is built whenever the result is
			// empty.
			if (res.size() == 0)
				LOG
						.debug("ejbFindByReviewerAndCategoryAndRound: No proposal grading found with reviewerPk: "
								+ reviewerPk.toString()
								+ ", Proposal Category Code: "
								+ proposalCategoryCode
								+ ", Proposal Round: "
								+ proposalRound);
			return res;
		} catch (SQLException e) {
			LOG
					.error(
							"ejbFindByReviewerAndCategoryAndRound: could not find proposal grading with reviewerPk: "
									+ reviewerPk.toString()
									+ ", Proposal Category Code: "
									+ proposalCategoryCode
									+ ", Proposal Round: " + proposalRound, e);
			throw new FinderException(
					"Could not find proposal grading in DB: " + e.getMessage());
		}
	}

	/**
	 * Returns the proposals according to the specified criteria: see DAO.
	 */
	public Collection ejbFindByRefsBlsRdsDates(String[] categoryCounters,
			String rounds, String[] dates, int orderById) throws FinderException {
		// No argument checks are made here. The reference array, round string, date array and
		// orderById are handed to the DAO exactly as received, and only SQLException is
		// translated.
		try {
			return ProposalDAO.getInstance().findBAGProposalsByRefsRdsDates(
					categoryCounters, rounds, dates, orderById);
		} catch (SQLException e) {
			LOG
					.error(
							"ejbFindRefsNosBlsRdsDates: could not find the proposals according to the input criteria",
							e);
			throw new FinderException("Could not find proposals in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Finds proposals created or changed between two dates. Both bounds are required, and an empty
	 * result is only logged at debug level, not reported as an error.
	 */
	public Collection ejbFindNewOrModifiedMXProposals(Date startDate,
			Date endDate) throws FinderException {
		if (startDate == null || endDate == null) {
			LOG
					.error("ejbFindNewOrModifiedMXProposals: startDate or endDate is null");
			throw new ObjectNotFoundException("Start date or end date is null");
		}

		try {
			Collection res = ProposalDAO.getInstance()
					.findNewOrModifiedMXProposals(startDate, endDate);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindNewOrModifiedMXProposals: No proposal found between startDate="
								+ MISDateUtils.dateToString(startDate)
								+ "and endDate = "
								+ MISDateUtils.dateToString(endDate));

			return res;
		} catch (SQLException e) {
			LOG
					.error(
							"ejbFindNewOrModifiedMXProposals: could not find proposal newer than startDate="
									+ MISDateUtils.dateToString(startDate), e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the proposals for the given round (month 4 or 10) and beamline.
	 *
	 * @param roundMonth
	 * @param roundYear
	 * @param beamlinePk
	 * @param onlyAllocated
	 * @return the found proposals
	 * @throws FinderException if there was a db error or if the input was incorrect
	 */
	public Collection ejbFindProposalsForExperiments(Integer roundMonth, Integer roundYear, 
            Long beamlinePk, boolean onlyAllocated) throws FinderException {

		// Only rounds in month 4 or 10 are accepted. For example, roundMonth 4 passes, while 5 or
		// null throws ObjectNotFoundException before any query runs.
		if (roundMonth == null
				|| !(roundMonth.intValue() == 4 || roundMonth.intValue() == 10)) {
			LOG
					.error("ejbFindProposalsForExperiments: roundMonth="
							+ roundMonth
							+ " is neither '04' nor '10'");
			throw new ObjectNotFoundException("Round month ( " + roundMonth
					+ " ) is neither '04' nor '10'");
		}

		// Years up to and including 1990 are refused, so 1991 is the earliest round year that
		// reaches the DAO. A null year is refused as well.
		if (roundYear == null || roundYear.intValue() <= 1990) {
			LOG
					.error("ejbFindProposalsForExperiments: roundYear="
							+ roundYear + " is incorrect");
			throw new ObjectNotFoundException("Round year ( " + roundYear
					+ " ) is incorrect");
		}

	
		// onlyAllocated is a primitive and cannot be null, so it needs no check and is forwarded
		// as given.
		if (beamlinePk == null) {
			LOG.error("ejbFindProposalsForExperiments: beamlinePk is null");
			throw new ObjectNotFoundException("Beamline primary key is null");
		}

		try {

			// The query runs only after all three checks have passed. The DAO therefore never
			// receives a month other than 4 or 10, a year of 1990 or below, or a null beamline
			// key.
			Collection res = ProposalDAO.getInstance()
					.findProposalsForExperiments(roundMonth, roundYear, beamlinePk,
							onlyAllocated);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsForExperiments: No proposal found with"
								+ " roundMonth=" + roundMonth
								+ ", roundYear="
								+ roundYear
								+ ", beamlinePk="
								+ beamlinePk
								+ ", onlyAllocated=" + onlyAllocated);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsForExperiments: could not find"
					+ " proposal with" + " roundMonth=" + roundMonth
					+ ", roundYear=" + roundYear + ", beamlinePk=" + beamlinePk
					+ ", onlyAllocated=" + onlyAllocated, e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the proposals according to the specified criteria.
	 */
	public Collection ejbFindProposalsByComplexParams(Long[] scientistPks,
			boolean showHiddenProposals, Long[] beamlinePks, String[] categories,
			Integer[] counterStarts, Integer[] counterEnds,
			Integer[] roundMonthStarts, Integer[] roundYearStarts,
			Integer[] roundMonthEnds, Integer[] roundYearEnds,
			String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withUsers) throws FinderException {
		// This overload makes no argument checks. Every null array or Boolean goes to the DAO
		// unchanged, and the DAO decides what a null criterion means for the search.
		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsByComplexParams(scientistPks,
							showHiddenProposals, beamlinePks, categories,
							counterStarts, counterEnds, roundMonthStarts,
							roundYearStarts, roundMonthEnds, roundYearEnds,
							labCountryCodes, reportReceived, oldScmats, withUsers);

			// The long debug listing is assembled only when the result is empty and debug logging
			// is on. Each array is rendered through MISStringUtils.arrayToString.
			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsByComplexParams: No proposal found with"
								+ " scientistPks="
								+ MISStringUtils.arrayToString(scientistPks)
								+ ", beamlinePks="
								+ MISStringUtils.arrayToString(beamlinePks)
								+ ", categories="
								+ MISStringUtils.arrayToString(categories)
								+ ", counterStarts="
								+ MISStringUtils.arrayToString(counterStarts)
								+ ", counterEnds="
								+ MISStringUtils.arrayToString(counterEnds)
								+ ", roundMonthStarts="
								+ MISStringUtils.arrayToString(roundMonthStarts)
								+ ", roundYearStarts="
								+ MISStringUtils.arrayToString(roundYearStarts)
								+ ", roundMonthEnds="
								+ MISStringUtils.arrayToString(roundMonthEnds)
								+ ", roundYearEnds="
								+ MISStringUtils.arrayToString(roundYearEnds)
								+ ", labCountryCodes="
								+ MISStringUtils.arrayToString(labCountryCodes)
								+ ", reportReceived=" + reportReceived + ", oldScmats =" + oldScmats);
			return res;
		} catch (SQLException e) {
			LOG
					.error(
							"ejbFindProposalsByComplexParams: could not find proposal with "
									+ " scientistPks="
									+ MISStringUtils.arrayToString(scientistPks)
									+ ", beamlinePks="
									+ MISStringUtils.arrayToString(beamlinePks)
									+ ", categories="
									+ MISStringUtils.arrayToString(categories)
									+ ", counterStarts="
									+ MISStringUtils
											.arrayToString(counterStarts)
									+ ", counterEnds="
									+ MISStringUtils.arrayToString(counterEnds)
									+ ", roundMonthStarts="
									+ MISStringUtils
											.arrayToString(roundMonthStarts)
									+ ", roundYearStarts="
									+ MISStringUtils
											.arrayToString(roundYearStarts)
									+ ", roundMonthEnds="
									+ MISStringUtils
											.arrayToString(roundMonthEnds)
									+ ", roundYearEnds="
									+ MISStringUtils
											.arrayToString(roundYearEnds)
									+ ", labCountryCodes="
									+ MISStringUtils
											.arrayToString(labCountryCodes)
									+ ", reportReceived=" + reportReceived + ", oldScmats =" + oldScmats,
							e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the proposals according to the specified criteria.
	 */
	public Collection ejbFindProposalsByComplexParams(Long[] mainProposerPks,
			Long[] proposerPks, Long[] userPks, boolean showHiddenProposals,
			Long[] beamlinePks, String[] categories,
			Integer[] counterStarts, Integer[] counterEnds,
			Integer[] roundMonthStarts, Integer[] roundYearStarts,
			Integer[] roundMonthEnds, Integer[] roundYearEnds,
			String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats)
			throws FinderException {
		// This overload differs from the previous one by taking main proposer, proposer and user
		// keys separately, and by having no withUsers flag. Java picks between the two by
		// parameter list at compile time, so changing a signature can silently redirect callers.
		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsByComplexParams(mainProposerPks, proposerPks,
							userPks, showHiddenProposals, beamlinePks,
							categories, counterStarts, counterEnds,
							roundMonthStarts, roundYearStarts, roundMonthEnds,
							roundYearEnds, labCountryCodes, reportReceived, oldScmats);

			// As in the other overloads, an empty result is not an error and is only logged at
			// debug level. Any collection from the DAO, empty or not, is returned as is.
			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsByComplexParams: No proposal found with"
								+ " mainProposerPks="
								+ MISStringUtils.arrayToString(mainProposerPks)
								+ ", proposerPks="
								+ MISStringUtils.arrayToString(proposerPks)
								+ ", userPks="
								+ MISStringUtils.arrayToString(userPks)
								+ ", beamlinePks="
								+ MISStringUtils.arrayToString(beamlinePks)
								+ ", categories="
								+ MISStringUtils.arrayToString(categories)
								+ ", counterStarts="
								+ MISStringUtils.arrayToString(counterStarts)
								+ ", counterEnds="
								+ MISStringUtils.arrayToString(counterEnds)
								+ ", roundMonthStarts="
								+ MISStringUtils.arrayToString(roundMonthStarts)
								+ ", roundYearStarts="
								+ MISStringUtils.arrayToString(roundYearStarts)
								+ ", roundMonthEnds="
								+ MISStringUtils.arrayToString(roundMonthEnds)
								+ ", roundYearEnds="
								+ MISStringUtils.arrayToString(roundYearEnds)
								+ ", labCountryCodes="
								+ MISStringUtils.arrayToString(labCountryCodes)
								+ ", reportReceived=" + reportReceived + ", oldScmats =" + oldScmats);
			return res;
		} catch (SQLException e) {
			LOG
					.error(
							"ejbFindProposalsByComplexParams: could not find proposal with "
									+ " mainProposerPks="
									+ MISStringUtils
											.arrayToString(mainProposerPks)
									+ ", proposerPks="
									+ MISStringUtils.arrayToString(proposerPks)
									+ ", userPks="
									+ MISStringUtils.arrayToString(userPks)
									+ ", beamlinePks="
									+ MISStringUtils.arrayToString(beamlinePks)
									+ ", categories="
									+ MISStringUtils.arrayToString(categories)
									+ ", counterStarts="
									+ MISStringUtils
											.arrayToString(counterStarts)
									+ ", counterEnds="
									+ MISStringUtils.arrayToString(counterEnds)
									+ ", roundMonthStarts="
									+ MISStringUtils
											.arrayToString(roundMonthStarts)
									+ ", roundYearStarts="
									+ MISStringUtils
											.arrayToString(roundYearStarts)
									+ ", roundMonthEnds="
									+ MISStringUtils
											.arrayToString(roundMonthEnds)
									+ ", roundYearEnds="
									+ MISStringUtils
											.arrayToString(roundYearEnds)
									+ ", labCountryCodes="
									+ MISStringUtils
											.arrayToString(labCountryCodes)
									+ ", reportReceived=" + reportReceived + ", oldScmats =" + oldScmats,
							e);
			throw new FinderException("Could not find proposal in DB: "
					+ e.getMessage());
		}
	}

        /**
         * Looks up the continuation proposals of a submitted proposal. nbOfProposals is passed to
         * the DAO unchanged, and the submission key is not checked for null here.
         */
        public Collection ejbFindContinuationProposals(
			Long proposalSubmissionPk, int nbOfProposals)
			throws FinderException {
		try {
			// A multi-object finder must return a collection: none found is an empty one.
			Collection found = ProposalDAO.getInstance().findContinuationProposals(
					proposalSubmissionPk, nbOfProposals);
			return found == null ? new java.util.ArrayList() : found;
		} catch (SQLException e) {
			// A failure here is not logged before it is rethrown. Instead, the submission key is
			// put into the FinderException message.
			throw new FinderException(
					"Could not find continuation proposals for submitted proposal # "
							+ proposalSubmissionPk + ": " + e.getMessage());
		}
	}

  	/**
	 *
	 * @return the distribution of proposals by BAG group
	 * @throws FinderException if there was a db error
	 */
	public Collection ejbFindProposalsByBAGGroup(boolean isContinuableOnly) throws FinderException {
		// The isContinuableOnly flag is forwarded unchanged, and the DAO result is returned
		// without any empty-result logging.
		try {
			return ProposalDAO.getInstance().findProposalsByBAGGroup(isContinuableOnly);
		} catch (SQLException e) {
			throw new FinderException("Could not find BAG group distribution of proposals (" + e.getMessage()+")");
		}
	}
	/**
	 * Finds the proposals for which BMFSGF is needed
	 * @param roundMonth
	 * @param roundYear
	 * @return the found proposal(s)
	 * @throws FinderException
	 */
    public Collection ejbFindProposalsByBmfsgfNeeded(Integer roundMonth, Integer roundYear) throws FinderException {
        // Round month and year go to the DAO without the month-4-or-10 and year-above-1990 checks
        // that ejbFindProposalsForExperiments applies.
        try {
            return ProposalDAO.getInstance().findProposalsBmfsgfNeeded(roundMonth, roundYear);
        } catch (SQLException e) {
            throw new FinderException("ejbFindProposalsByBmfsgfNeeded: " + e.getMessage());
        }
    }
    
    /**
     * Returns the proposals that are authorized to have access to the BMFSGF features.
     * @throws FinderException
     */
    public Collection ejbFindProposalsByBmfsgfAuthorized(Integer roundMonth, Integer roundYear) throws FinderException {
        try {
            // Same pass-through pattern as the previous finder. Only the DAO query differs, and
            // SQL errors are rethrown without being logged.
            return ProposalDAO.getInstance().findProposalsBmfsgfAuthorized(roundMonth, roundYear);
        } catch (SQLException e) {
            throw new FinderException("ejbFindProposalsByBmfsgfAuthorized: " + e.getMessage());
        }
    }

    
    /**
     * Returns the proposals that are authorized to have access to the BMFSGF features.
     * @throws FinderException
     */
    public Collection ejbFindProposalsByBmfsgfAuthorizedByCounterRange(String category, Integer counterMin, Integer counterMax) throws FinderException {
        // Narrows the lookup to one category and a counter range. The bounds are forwarded as
        // given, so how null bounds or a minimum above the maximum behave is decided by the DAO.
        try {
            return ProposalDAO.getInstance().findProposalsBmfsgfAuthorizedByCounterRange(category, counterMin, counterMax);
        } catch (SQLException e) {
            throw new FinderException("ejbFindProposalsByBmfsgfAuthorized: " + e.getMessage());
        }
    }
    
    public Collection ejbFindProposalsByBmfsgfAuthorizedByCategCodeAndCounter(String[] categCodeAndCounterList) throws FinderException {
        try {
            // The list of category-code-and-counter strings is passed to the DAO unchanged; this
            // method does not inspect their contents.
            return ProposalDAO.getInstance().findProposalsBmfsgfAuthorizedByCategCodeAndCounter(categCodeAndCounterList);
        } catch (SQLException e) {
            throw new FinderException("ejbFindProposalsByBmfsgfAuthorized: " + e.getMessage());
        }
    }


        /**
	 * Creates a (physical) proposal based on the gives VO
	 * 
	 * @return the pk of the created data
	 * @throws CreateException
	 *             if there was an db error
	 */
	public Long ejbCreate(ProposalVO data) throws CreateException,
			VOValidateException {
		try {
			// The DAO receives a new instance built from the caller's object by
			// MISBeanUtils.newBeanInstance, so the object the bean goes on to cache is not the one
			// the caller still holds.
			ProposalVO dataCopy = (ProposalVO) MISBeanUtils.newBeanInstance(data);

			// The object returned by the DAO, not the copy passed in, becomes the cached data. The
			// pk is then read from that returned object.
			this.data = ProposalDAO.getInstance().create(dataCopy);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data="
						+ MISBeanUtils.beanToString(this.data));
			}
			// The pk returned from ejbCreate is the identity the container assigns to the new
			// entity. It must therefore be non-null here for the entity to be usable.
			pk  = this.data.getPk();
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create proposal "
					+ MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create proposal in DB: "
					+ e.getMessage());
		} catch (VOValidateException e) {
			// Validation failures are rethrown unchanged, because this method declares
			// VOValidateException, so callers still see which fields failed. Any other exception,
			// such as a failed copy, ends up as EJBException.
			LOG.error("ejbCreate: could not validate object "
					+ MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException(
					"the beans value object could not be copied", e);
		}
	}

	/**
	 * Find proposals for some utils within CRGUtils bean
	 * @param mainProposerPk
	 * @param showHiddenProposals
	 * @param categories
	 * @param counterStart
	 * @param counterEnd
	 * @param startDate
	 * @param endDate
	 * @return the found proposals
	 * @throws FinderException
	 */
    
    public Collection ejbFindProposalsForCRGUtils(Long mainProposerPk, boolean showHiddenProposals, String[] categories ,Integer counterStart, Integer counterEnd, Date startDate, Date endDate) throws FinderException {
        try {
            // Every argument is forwarded unchanged, including both dates and the counter bounds.
            // SQL failures become FinderException without being logged.
            return ProposalDAO.getInstance().findProposalsForCRGUtils(mainProposerPk,showHiddenProposals, categories, counterStart, counterEnd, startDate, endDate);
        } catch (SQLException e) {
            throw new FinderException("ejbFindProposalsForCRGUtils: " + e.getMessage());
        }
    }
    
    
    
   /**
    * Filters by scientist, category pk and round. Like the other collection finders, an empty
    * result is only logged at debug level and is returned to the caller as is.
    */
   public Collection ejbFindProposalsForRCByCategAndRound(Long scientistPk, Long categoryPk, Integer roundMonth, Integer roundYear)
			throws FinderException {

		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsForRCByCategAndRound(scientistPk, categoryPk, roundMonth, roundYear);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsForRCByCategAndRound: No proposal found with"
								+ " scientistPk=" + scientistPk
								+ ", categoryPk=" + categoryPk
								+ ", roundMonth=" + roundMonth
								+ ", roundYear=" + roundYear);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsForRCByCategAndRound: could not find"
					+ " proposal with" + " scientistPk=" + scientistPk
					+ ", categoryPk=" + categoryPk + ", roundMonth=" + roundMonth
					+ ", roundYear=" + roundYear, e);
			throw new FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}
   
   /**
    * Same shape as the previous finder, but selects the category by code instead of by pk and
    * calls a different DAO query.
    */
   public Collection ejbFindProposalsForRCCByRound(Long scientistPk, String categoryCode, Integer roundMonth, Integer roundYear)
			throws FinderException {

		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsForRCCByRound(scientistPk, categoryCode, roundMonth, roundYear);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsForRCCByRound: No proposal found with"
								+ " scientistPk=" + scientistPk
								+ ", categoryCode=" + categoryCode
								+ ", roundMonth=" + roundMonth
								+ ", roundYear=" + roundYear);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsForRCCByRound: could not find"
					+ " proposal with" + " scientistPk=" + scientistPk
					+ ", categoryCode=" + categoryCode + ", roundMonth=" + roundMonth
					+ ", roundYear=" + roundYear, e);
			throw new FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}

    
    public Collection ejbFindProposalsByCategAndAltCategAndRound(String categoryCode, Integer roundMonth, Integer roundYear)
	throws FinderException {

		try {

			// Delegates to the DAO's findProposalsByCategAndRound with the category code and round
			// exactly as given. None of the three values is checked first.
			Collection res = ProposalDAO.getInstance().findProposalsByCategAndRound(categoryCode, roundMonth, roundYear);
			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsByCategAndAltCategAndRound: No proposal found with"
								+ " categoryCode=" + categoryCode
								+ ", roundMonth=" + roundMonth
								+ ", roundYear=" + roundYear);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsByCategAndAltCategAndRound: could not find"
					+ " proposal with" + " categoryCode=" + categoryCode
					+ ", roundMonth=" + roundMonth
					+ ", roundYear=" + roundYear, e);
			throw new FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}
    
    /**
     * This overload takes a single round, beamline and category arrays, counter ranges and a
     * runPK. Its log messages report only the round month and year.
     */
    public Collection ejbFindProposalsByComplexParams
    		(Integer roundMonth, Integer roundYear, Long[] beamlinePks, String[] categories, 
 				 Integer[] counterStarts, Integer[] counterEnds, Long runPK)
	throws FinderException {

		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsByComplexParams(roundMonth, roundYear, beamlinePks, categories,
							 counterStarts,	counterEnds, runPK);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsByComplexParams: No proposal found "
								+ "  roundMonth=" + roundMonth
								+ ", roundYear=" + roundYear);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsByComplexParams: could not find"
					+ " proposal " + "  roundMonth=" + roundMonth
					+ ", roundYear=" + roundYear, e);
			throw new FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}
    
	/**
	 * Returns a copy of the data value object that is managed by this bean.
	 *
	 * @return the copy of the data
	 */
	public ProposalVO getData() {
		try {
			// Returns a new instance built from the cached data by MISBeanUtils.newBeanInstance.
			// Changes a caller makes to the returned object do not alter the bean's state; they
			// reach the database only by passing the object to setData.
			return (ProposalVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",
					e);
		}
	}

	/**
	 * Sets a value object to be remanaged by this bean. The given data is
	 * checked and completed by the DAO before being copied. The pk of the
	 * given data has to be the same as the pk of this bean.
	 *
	 * @param data
	 *            the value object to be managed
	 * @throws VOValidateException
	 *             if the given data could not be validated successfully
	 */
	public void setData(ProposalVO data) throws VOValidateException {
		// A null argument is rejected through MISCheckUtils before any pk handling, so the code
		// below can read data.getPk() without a null check on data itself.
		MISCheckUtils.assertParam(data, "data");

		// A missing pk is filled in from the bean, so callers may pass an object without one. A
		// different pk is refused: for example, an object with pk 7 passed to the bean holding pk
		// 5 throws VOValidateException with the key vo.errors.modified.
		if (data.getPk() == null) {
			data.setPk(pk);
		} else if (!data.getPk().equals(pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "
					+ data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk",
					"vo.errors.modified");
		}

		// check and complete data
		ProposalDAO.getInstance().checkAndCompleteData(data, false);

		// let's set the new values
		try {
			// The checked and completed properties are copied into the existing cached object
			// rather than replacing it. The database write itself happens later, when the
			// container calls ejbStore.
			MISBeanUtils.copyBeanProperties(data, this.data);
			// makeDirty runs only after the copy has succeeded. A failed copy therefore throws
			// EJBException without telling the subclass about a change.
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException(
					"the passed value object could not be copied", e);
		}
	}

    /**
	 * @return Returns the pk.
	 */
	public Long getPk() {
		return pk;
	}
	
	   /**
	    * This overload takes single values instead of arrays. Counters and submission year are
	    * passed as strings, and yearComparator is forwarded to the DAO unchanged.
	    */
	   public Collection ejbFindProposalsByComplexParams(Long scientistPk, boolean showHiddenProposals, String scientistRole, 
			    Long beamLinePk, String category, String counterFrom, String counterTo, String submissionYear, 
			    String yearComparator, boolean reportReceivedOnly) throws FinderException {

			try {

				Collection res = ProposalDAO.getInstance()
						.findProposalsByComplexParams(scientistPk, showHiddenProposals, scientistRole, 
										  beamLinePk, category, counterFrom, counterTo, submissionYear, 
										  yearComparator, reportReceivedOnly);

				if (res.size() == 0 && LOG.isDebugEnabled())
					LOG
							.debug("ejbFindProposalsByComplexParams: No proposal found " 
									+ "  scientistPk = " + scientistPk
									+ ", beamLinePk = " + beamLinePk
									+ ", categoryPk = " + category);
				return res;
			} catch (SQLException e) {
				LOG.error("ejbFindProposalsByComplexParams: cNo proposal found " 
						    + "  scientistPk = " + scientistPk
							+ ", beamLinePk = " + beamLinePk
							+ ", categoryPk = " + category, e);
				throw new FinderException(
						"Could not find proposal in DB: " + e.getMessage());
			}
		}
	   
	   /**
	    * The DAO method expects the categories first, so the arguments are reordered here to match
	    * its parameter list. Keep this order in mind when changing either signature.
	    */
	   public Collection ejbFindProposalsForSafetyLetter(Integer roundMonth, Integer roundYear, String[] categories, Long[] colors, boolean onlyIfLetterfNotSent, Long[] typeLetterPks) throws FinderException {

		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsForSafetyLetter(categories, roundMonth, roundYear, colors, onlyIfLetterfNotSent, typeLetterPks);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsForSafetyLetter: No proposal found " 
								+ "  roundMonth=" + roundMonth
								+ ", roundYear=" + roundYear);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsForSafetyLetter: could not find proposal " 
						+ "  roundMonth=" + roundMonth
						+ ", roundYear=" + roundYear, e);
			throw new FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}
	   
	   /**
	    * The widest overload. It takes array criteria, colour and run keys, a coPropooserAlso flag
	    * and a safety code key. Neither its debug nor its error message lists the criteria.
	    */
	   public Collection ejbFindProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals,
			Long[] beamLinePks,	String[] categories, String[] counterFroms, String[] counterTos, String[] years,
			Long[] colorPks, Integer[] roundYears, Integer[] roundMonths, Long[] runPKs, boolean coPropooserAlso, Long safetyCodePk) throws FinderException{
		   
		   try {
			   
			   Collection res = ProposalDAO.getInstance().findProposalsByComplexParams(scientistPks, showHiddenProposals, beamLinePks
					   , categories, counterFroms, counterTos, years, colorPks, roundYears, roundMonths, runPKs, coPropooserAlso, safetyCodePk);
				if (res.size() == 0 && LOG.isDebugEnabled())
					LOG
							.debug("ejbFindProposalsByComplexParams: No proposal found " 
									+ " for thses criteria");
				return res;
			} catch (SQLException e) {
				LOG.error("ejbFindProposalsByComplexParams: No proposal found "
								+ " for thses criteria", e);
				throw new FinderException(
						"Could not find proposal in DB: " + e.getMessage());
			}
	   }

	/**
	 * A home business method rather than a finder. It returns whatever the DAO finds for the
	 * category code and round, with year and month given as strings, and reports SQL failures as
	 * FinderException.
	 */
	public Collection ejbHomeGetMinAndMaxCounterValueForACategAndRound(String categoryCode, String year, String month)throws FinderException {
	  
	  	try{
	    	return ProposalDAO.getInstance().findMinAndMaxCounterValueForACategAndRound(categoryCode,year,month);
		}
	  	catch (SQLException e) {
	  		LOG.error("MinAndMaxCounterValueForACategAndRound : ", e);
	  		throw new FinderException("MinAndMaxCounterValueForACategAndRound  : " + e.getMessage());
	  	}
		
	  }
	
	/**
	 * Limits the search to the given proposal keys. allocatedOnly is a Boolean object, so a null
	 * value is forwarded to the DAO rather than being treated as false here.
	 */
	public Collection ejbFindProposalsForSafetyComments(Long[] proposalPks, Boolean allocatedOnly) throws FinderException {

		try {

			Collection res = ProposalDAO.getInstance()
					.findProposalsForSafetyComments( proposalPks, allocatedOnly);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsForSafetyComments: No proposal found  " );
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsForSafetyComments: could not find proposal  =", e);
			throw new FinderException ("Could not find proposal in DB: " + e.getMessage());
		}
	}
	
	   /**
	    * Takes the round, categories, counter ranges and beamline keys, and calls the DAO query
	    * named for allocated beamtime. Its log messages reuse the ejbFindProposalsByComplexParams
	    * prefix, so entries from the two methods look alike.
	    */
	   public Collection ejbFindProposalsByComplexParamsAndAllocatedBeamtime
			 (Integer roundMonth, Integer roundYear, String[] categories, 
  				 Integer[] counterStarts, Integer[] counterEnds, Long[] blPks)
	   throws FinderException {

		try {
			Collection res = ProposalDAO.getInstance()
					.findProposalsByComplexParamsAndAllocatedBeamtime(roundMonth, roundYear, categories,
							 counterStarts,	counterEnds, blPks);

			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG
						.debug("ejbFindProposalsByComplexParams: No proposal found "
								+ "  roundMonth=" + roundMonth
								+ ", roundYear=" + roundYear);
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindProposalsByComplexParams: could not find"
					+ " proposal " + "  roundMonth=" + roundMonth
					+ ", roundYear=" + roundYear, e);
			throw new FinderException(
					"Could not find proposal in DB: " + e.getMessage());
		}
	}	   
	   
}
