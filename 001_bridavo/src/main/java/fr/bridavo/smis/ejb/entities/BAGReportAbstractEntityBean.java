/*
 * Bean-managed entity that holds one BAG report value object in memory and leaves all database
 * work to the BAGReportDAO singleton. The container gets a primary key from ejbCreate or a finder,
 * and ejbLoad then fills the data field from the DAO. setData checks caller changes, merges them
 * into that field and calls makeDirty, and ejbStore writes the field back.
 * ejbFindNewWithProposalData instead builds an unsaved bean with a negative key, which ejbLoad
 * recognises and completes with a shift summary rather than reading a row. Subclasses implement
 * makeDirty to track changes between loads and stores.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.BAGReportDAO;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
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

public abstract class BAGReportAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(BAGReportAbstractEntityBean.class);

    private static final String MSG_PK_NULL = "Primary key is null";
    private static final String MSG_PROP_REF_INVALID = "Either the proposal category code or the category counter is invalid";
    private static final String MSG_USER_PK_INVALID = "The scientist primary key is null or invalid";
    private static final String MSG_OBJECT_NOT_FOUND = "No object found with pk=";
    private static final String MSG_CREATE_OBJECT = "Could not create object: ";
    private static final String MSG_VALIDATE_OBJECT = "The bean values object could not be copied";

    /**
     * Key of the loaded report: negative for a bean built by ejbFindNewWithProposalData, and null
     * again after a successful ejbRemove.
     */
    private Long pk = null;
    private EntityContext ctx = null;
    /**
     * In-memory report state: getData returns MISBeanUtils.newBeanInstance of it rather than the
     * field itself, and setData copies properties into it instead of replacing it.
     */
    private BAGReportVO data;

    /**
     * Called by setData only after the new properties were copied into data, so the subclass can
     * tell whether ejbStore has anything to write.
     */
    protected abstract void makeDirty();

    /*
     * EJB specification methods
     */

    public Long getPk() {
        return pk;
    }

    /**
     * Kept because ejbLoad reads the container's primary key from it.
     */
    @Override
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
    }

    @Override
    public void unsetEntityContext() throws EJBException, RemoteException {
        this.ctx = null;
    }

    /**
     * The DAO gets a new bean instance built from the argument, and the DAO's return value, not
     * the argument, becomes data, so the key returned is the one the DAO assigned. SQLException
     * becomes CreateException, VOValidateException is logged and rethrown unchanged, and any other
     * failure becomes EJBException.
     */
    public Long ejbCreate(BAGReportVO data, boolean isSubmitAction) throws CreateException, VOValidateException {
        try {
            BAGReportVO dataCopy = (BAGReportVO) MISBeanUtils.newBeanInstance(data);
            this.data = BAGReportDAO.getInstance().create(dataCopy, isSubmitAction);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
            }
            this.pk = this.data.getPk();
            return this.pk;
        } catch (SQLException e) {
            LOG.error("ejbCreate: " + MSG_CREATE_OBJECT + MISBeanUtils.beanToString(data), e);
            throw new CreateException(MSG_CREATE_OBJECT + e.getMessage());
        } catch (VOValidateException e) {
            LOG.error("ejbCreate: " + MSG_VALIDATE_OBJECT + MISBeanUtils.beanToString(data), e);
            throw e;
        } catch (Exception e) {
            LOG.error("ejbCreate: " + MSG_CREATE_OBJECT, e);
            throw new EJBException(MSG_CREATE_OBJECT, e);
        }
    }

    /**
     * The fields are cleared only after the DAO call succeeds; on SQLException they keep their
     * values, so the error log can still print the data.
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException {
        try {
            BAGReportDAO.getInstance().remove(pk);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
            }
            this.pk = null;
            this.data = null;
        } catch (SQLException e) {
            LOG.error("ejbRemove: could not delete object " + MISBeanUtils.beanToString(this.data), e);
            throw new RemoveException("Could not delete object in DB: " + e.getMessage());
        }
        return;
    }

    @Override
    public void ejbActivate() throws EJBException, RemoteException {
        // nothing to do here
    }

    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
        // nothing to do here
    }


    /**
     * The container's key picks the source. A negative key, such as -42, means the bean came from
     * ejbFindNewWithProposalData and has no row, so the data already held here goes through
     * addShiftsSummary. Any other key, such as 42, is read with load, and a null result becomes
     * NoSuchEntityException.
     */
    public void ejbLoad() throws EJBException, RemoteException {
        try {
            Long ctxPk = (Long) ctx.getPrimaryKey();
            if (ctxPk != null && ctxPk < 0) { // Negative pk: bean built from proposal data, not read from the DB
                // Uses the data already held in this instance rather than reading the database,
                // then takes the key from the returned object.
                this.data = BAGReportDAO.getInstance().addShiftsSummary(this.data);
                this.pk = this.data.getPk();
            } else {
                this.data = BAGReportDAO.getInstance().load(ctxPk);
                if (this.data == null) {
                    LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
                    throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
                } else {
                    this.pk = this.data.getPk();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
                    }
                }
            }
        } catch (SQLException e) {
            LOG.error("ejbLoad: could not load object with pk=" + this.pk, e);
            throw new EJBException("Could not load object from DB: " + e.getMessage());
        }
    }

    /**
     * Writes every time it is called; catching Throwable turns any failure, errors included, into
     * an EJBException that carries the message. BAGReportEntity calls this only when its dirty
     * flag is set.
     */
    public void ejbStore() throws EJBException, RemoteException {
        try {
            BAGReportDAO.getInstance().store(this.data);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
            }
        } catch (final Throwable t) {
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /**
     * The key must be present before the DAO is called; a DAO failure is rethrown as a plain
     * Exception that carries only the message, without the original as its cause.
     */
    public void unlockBAGReportForUserSession() throws Exception {
        MISCheckUtils.assertParam(getPk(), "pk");
        try {
            BAGReportDAO.getInstance().unlockBAGReportForUserSession(this.getPk());
        } catch (Exception e) {
            throw new Exception("unlockBAGReportForUserSession: " + e.getMessage());
        }
    }

    /**
     * Passes the bean key and the session id to the DAO, and rewraps failures the same way as the
     * unlock method.
     */
    public void lockBAGReportForUserSession(String userSessionId) throws Exception {
        try {
            BAGReportDAO.getInstance().lockBAGReportForUserSession(this.getPk(), userSessionId);
        } catch (Exception e) {
            throw new Exception("lockBAGReportForUserSession: " + e.getMessage());
        }
    }

    /**
     * Same pattern as the unlock method: the key is checked first, then the DAO's finalize call
     * runs on this bean's key.
     */
    public void finalizeBAGReportByPrimaryKey() throws Exception {
        MISCheckUtils.assertParam(getPk(), "pk");
        try {
            BAGReportDAO.getInstance().finalizeBAGReportByPk(this.getPk());
        } catch (Exception e) {
            throw new Exception("finalizeBAGReportByPrimaryKey: " + e.getMessage());
        }
    }


    /**
     * Gets the primary key of the object loaded by the given primary key
     *
     * @param pk primary key of the requested object
     * @return the primary key of the loaded object
     */
    public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
        // A null key and a key the DAO does not find both give ObjectNotFoundException; only
        // SQLException gives a plain FinderException. The finders that follow keep this split.
        if (pk == null) {
            LOG.error("ejbFindByPrimaryKey: " + MSG_PK_NULL);
            throw new javax.ejb.ObjectNotFoundException(MSG_PK_NULL);
        } else {
            try {
                Long foundPk = BAGReportDAO.getInstance().findByPK(pk);
                if (foundPk == null) {
                    LOG.error("ejbFindByPrimaryKey: " + MSG_OBJECT_NOT_FOUND + pk.toString());
                    throw new javax.ejb.ObjectNotFoundException(MSG_OBJECT_NOT_FOUND + pk.toString());
                } else
                    return foundPk;
            } catch (SQLException e) {
                LOG.error("ejbFindByPrimaryKey: " + MSG_OBJECT_NOT_FOUND + pk, e);
                throw new javax.ejb.FinderException(MSG_OBJECT_NOT_FOUND + e.getMessage());
            }
        }
    }

    /**
     * Looks up the single report under a parent key through findByParentPK, with the same null,
     * not-found and SQL handling as ejbFindByPrimaryKey.
     */
    public Long ejbFindByParentPrimaryKey(Long parentPk) throws FinderException {
        if (parentPk == null) {
            LOG.error("ejbFindByParentPrimaryKey: " + MSG_PK_NULL);
            throw new javax.ejb.ObjectNotFoundException(MSG_PK_NULL);
        } else {
            try {
                Long foundPk = BAGReportDAO.getInstance().findByParentPK(parentPk);
                if (foundPk == null) {
                    LOG.error("ejbFindByParentPrimaryKey: " + MSG_OBJECT_NOT_FOUND + parentPk.toString());
                    throw new javax.ejb.ObjectNotFoundException(MSG_OBJECT_NOT_FOUND + parentPk.toString());
                } else
                    return foundPk;
            } catch (SQLException e) {
                LOG.error("ejbFindByParentPrimaryKey: " + MSG_OBJECT_NOT_FOUND + parentPk, e);
                throw new javax.ejb.FinderException(MSG_OBJECT_NOT_FOUND + e.getMessage());
            }
        }
    }

    /**
     * Same checks as the key finders, except that a proposal with no report throws without
     * logging.
     */
    public Long ejbFindByPropsbmPrimaryKey(Long proposalPk) throws FinderException {
        if (proposalPk == null) {
            LOG.error("ejbFindByPropsbmPrimaryKey: proposalPk is null");
            throw new javax.ejb.ObjectNotFoundException(MSG_PK_NULL);
        } else {
            try {
                Long foundPk = BAGReportDAO.getInstance().findByPropsbmPk(proposalPk);
                if (foundPk == null) {
                    throw new javax.ejb.ObjectNotFoundException(MSG_OBJECT_NOT_FOUND + proposalPk.toString());
                } else
                    return foundPk;
            } catch (SQLException e) {
                LOG.error("ejbFindByPropsbmPrimaryKey: " + MSG_OBJECT_NOT_FOUND + proposalPk, e);
                throw new javax.ejb.FinderException(MSG_OBJECT_NOT_FOUND + e.getMessage());
            }
        }
    }

    /**
     * Both proposal keys must be non-null; the DAO is asked for the report that matches the pair.
     */
    public Long ejbFindBySbmAndContProposals(Long sbmPropPk, Long contPropPk) throws FinderException {
        if (sbmPropPk == null || contPropPk == null) {
            LOG.error("ejbFindByPropsbmPrimaryKey: sbmPropPk or contPropPk is null");
            throw new javax.ejb.ObjectNotFoundException(MSG_PK_NULL);
        } else {
            try {
                Long foundPk = BAGReportDAO.getInstance().findBySbmAndContProposals(sbmPropPk, contPropPk);
                if (foundPk == null) {
                    throw new ObjectNotFoundException(MSG_OBJECT_NOT_FOUND + sbmPropPk.toString() + ", " + contPropPk.toString());
                } else
                    return foundPk;
            } catch (SQLException e) {
                LOG.error("ejbFindByPropsbmPrimaryKey: " + MSG_OBJECT_NOT_FOUND + sbmPropPk.toString() + ", " + contPropPk.toString(), e);
                throw new javax.ejb.FinderException(MSG_OBJECT_NOT_FOUND + e.getMessage());
            }
        }
    }

    /**
     * No argument checks: null bounds or a null type code reach the DAO as given, and its
     * collection is returned directly.
     */
    public Collection ejbFindByPropsbmPrimaryKeysRange(Long proposalPkFrom, Long proposalPkTo, String reportTypeCode) throws FinderException {
        try {
            return BAGReportDAO.getInstance().findByPropsbmPksRange(proposalPkFrom, proposalPkTo, reportTypeCode);
        } catch (SQLException e) {
            LOG.error("ejbFindByPropsbmPrimaryKeysRange: could not find the BAG reports according to the input criteria", e);
            throw new FinderException("Could not find BAG reports in DB: " + e.getMessage());
        }
    }

    /**
     * Same as the range finder, with the key list passed as strings.
     */
    public Collection ejbFindByPropsbmPrimaryKeysArray(String[] arrayPks, String reportTypeCode) throws FinderException {
        try {
            return BAGReportDAO.getInstance().findByPropsbmPksArray(arrayPks, reportTypeCode);
        } catch (SQLException e) {
            LOG.error("ejbFindByPropsbmPrimaryKeysArray: could not find the BAG reports according to the input criteria", e);
            throw new FinderException("Could not find BAG reports in DB: " + e.getMessage());
        }
    }

    /**
     * A code rejected by MISStringUtils.isNull or a null number fails before any query. For code
     * "X" and number 12 with no match, the message reads "No object found for proposal X-12"; an
     * SQL failure gives a message without the SQL detail.
     */
    public Long ejbFindByProposalReference(String categoryCode, Integer categoryNumber) throws FinderException {
        if (MISStringUtils.isNull(categoryCode) || (categoryNumber == null)) {
            LOG.error("ejbFindByProposalReference: " + MSG_PROP_REF_INVALID);
            throw new ObjectNotFoundException(MSG_PROP_REF_INVALID);
        } else {
            try {
                Long foundPk = BAGReportDAO.getInstance().findByProposalReference(categoryCode, categoryNumber);
                if (foundPk == null) {
                    String msg = "No object found for proposal " + categoryCode + "-" + categoryNumber.toString();
                    throw new ObjectNotFoundException(msg);
                } else
                    return foundPk;
            } catch (SQLException e) {
                LOG.error("ejbFindByProposalReference: could not find BAG report for categoryCode=" + categoryCode + ", categoryNumber=" + categoryNumber, e);
                throw new FinderException("Could not find object in DB");
            }
        }
    }

    /**
     * Range form of the reference finder; the bounds go to the DAO without checks.
     */
    public Collection ejbFindByProposalReferencesRange(String categoryCode, Integer categoryCodeCounterFrom, Integer categoryCodeCounterTo, String reportTypeCode) throws FinderException {
        try {
            return BAGReportDAO.getInstance().findByProposalReferencesRange(categoryCode, categoryCodeCounterFrom, categoryCodeCounterTo, reportTypeCode);
        } catch (SQLException e) {
            LOG.error("ejbFindByProposalPrimaryKeysRange: could not find the BAG reports according to the input criteria", e);
            throw new FinderException("Could not find BAG reports in DB: " + e.getMessage());
        }
    }

    public Collection ejbFindByProposalReferencesArray(String categoryCode, String[] arrayCategCodes, String reportTypeCode) throws FinderException {
        try {
            return BAGReportDAO.getInstance().findByProposalReferencesArray(categoryCode, arrayCategCodes, reportTypeCode);
        } catch (SQLException e) {
            LOG.error("ejbFindByProposalPrimaryKeysRange: could not find the BAG reports according to the input criteria", e);
            throw new FinderException("Could not find BAG reports in DB: " + e.getMessage());
        }
    }

    /**
     * The user key is passed without a null check.
     */
    public Collection ejbFindByUserPk(Long userPk) throws FinderException {
        try {
            return BAGReportDAO.getInstance().findByUser(userPk);
        } catch (SQLException e) {
            LOG.error("ejbFindByUserPk: could not find the BAG reports according to the input criteria", e);
            throw new FinderException("Could not find BAG reports in DB: " + e.getMessage());
        }
    }

    /**
     * Only a non-null VO with a positive proposal key is accepted, so 0 or -5 is rejected. No row
     * is read or written: the bean keeps a new instance of the input under an invented key.
     */
    public Long ejbFindNewWithProposalData(BAGReportVO inVO) throws FinderException {
        if (inVO == null || inVO.getProposalPk() == null || inVO.getProposalPk() <= 0) {
            LOG.error("ejbFindNewWithProposalData: invalid input data (VO is null or proposal pk is invalid)");
            throw new ObjectNotFoundException("Invalid input data (VO is null or proposal pk is invalid)");
        } else {
            try {
                BAGReportVO dataCopy = (BAGReportVO) MISBeanUtils.newBeanInstance(inVO);
                // Random fake PK in NEGATIVE space, to distinguish in ejbLoad that it's not a DB data
                long rdn = MISNumberUtils.randomLong();
                // For example, 17 becomes -17 and -9 is kept, so the key is never positive.
                dataCopy.setPk(new Long(rdn >= 0 ? (-1 * rdn) : rdn));
                // Set here because ejbLoad's negative-key branch reads this field instead of the
                // database.
                this.data = dataCopy;
                this.pk = this.data.getPk();
                return this.pk;
            } catch (Exception e) {
                LOG.error("ejbFindNewWithProposalData: " + MSG_OBJECT_NOT_FOUND + inVO.getProposalPk(), e);
                throw new javax.ejb.FinderException(MSG_OBJECT_NOT_FOUND + e.getMessage());
            }
        }
    }

    /**
     * An empty session id returns a null key without querying; any failure of the DAO call becomes
     * a FinderException.
     */
    public Long ejbFindByUserSession(String userSessionId, Long signedOnUserPk) throws FinderException {
        if (MISStringUtils.isNull(userSessionId))
            return null;
        try {
            return BAGReportDAO.getInstance().findByUserSession(userSessionId, signedOnUserPk);
        } catch (Exception e) {
            LOG.error("ejbFindByUserSession: ", e);
            throw new javax.ejb.FinderException(MSG_OBJECT_NOT_FOUND + e.getMessage());
        }
    }


    /******** Data accessors ********/

    public BAGReportVO getData() {
        BAGReportVO vo = null;
        try {
            vo = (BAGReportVO) MISBeanUtils.newBeanInstance(this.data);
        } catch (Exception e) {
            LOG.error("getData: " + MSG_VALIDATE_OBJECT, e);
        }
        return vo;
    }

    /**
     * Order matters: the key is checked first, then the DAO check runs, and only then are
     * properties copied and the bean marked dirty. A failure at any earlier step leaves data and
     * the dirty flag untouched.
     */
    public void setData(BAGReportVO data) throws VOValidateException {
        MISCheckUtils.assertParam(data, "data");

        // Throw an exception if the ejb pk has been modified
        if (data.getPk() == null) {
            // The caller's object is changed here, so the later check and copy see this bean's
            // key.
            data.setPk(this.pk);
        } else if (!data.getPk().equals(this.pk)) {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        // Checks the given data
        BAGReportDAO.getInstance().checkAndCompleteData(data, false, false);

        // Copies the data
        try {
            // Properties are copied into the existing data object, so its identity stays the same
            // for ejbStore.
            MISBeanUtils.copyBeanProperties(data, this.data);
            // Must follow the copy; without it BAGReportEntity.ejbStore would skip writing the
            // change.
            makeDirty();
        } catch (Exception e) {
            LOG.error("setData: " + MSG_VALIDATE_OBJECT, e);
            throw new EJBException(MSG_VALIDATE_OBJECT, e);
        }
    }

}
