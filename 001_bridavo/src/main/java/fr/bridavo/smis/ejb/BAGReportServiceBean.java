package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.BAGReportEntityLocal;
import fr.bridavo.smis.ejb.entities.BAGReportEntityLocalHome;
import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class BAGReportServiceBean implements SessionBean {

	private static final Logger LOG = Logger.getLogger(BAGReportServiceBean.class);
	
	public static final String MSG_LOOKUP_BEAN = "Could not look up one of the needed beans";
	public static final String MSG_FIND_BEAN = "Could not find one of the needed beans";
	public static final String MSG_VALIDATE_VO = "Could not validate the value object";
	public static final String MSG_CREATE = "Could not create one of the needed beans";

	public static final String MSG_ACCESSDENIED = "Insufficient permissions";


	private SessionContext context = null;

	/**
	 * @see SessionBean#setSessionContext(SessionContext)
	 */
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}


	private BAGReportEntityLocalHome getHome() throws NamingException {
		return (BAGReportEntityLocalHome) ServiceLocator.getInstance().getHome(BAGReportEntityLocalHome.class);
	}

	/**
	 * @see SessionBean#ejbRemove()
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	/**
	 * @see SessionBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * @see SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * @see SessionBean#ejbCreate()
	 */
	public void ejbCreate() throws CreateException { }

	/**
	 * Create an associated bag report to a given proposal
	 * @param vo the value object associated to the bagReport to create
	 * @return the created VO
	 * @throws Exception in case of an error
	 */
	public BAGReportVO createBAGReport(BAGReportVO vo, boolean isSubmitAction, int generationMode) throws Exception, CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");

		try {
			// store data in the bag report
			checkCreateAccess(vo.getProposalPk());
			BAGReportVO nvo = (BAGReportVO)MISBeanUtils.newBeanInstance(vo);
			nvo.setIsSubmitted(isSubmitAction? Boolean.TRUE : Boolean.FALSE);
			nvo.setLockId(null);
			nvo = getHome().create(vo, isSubmitAction).getData();

			// store data in the participants, publications and proposal
			createOrUpdateParticipants(nvo);
			createPublications(nvo);
			// Build the report pdf
			nvo.setPdf(generateReportPDF(nvo.getPk(), generationMode));

			return nvo;

		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_LOOKUP_BEAN);
		} catch (CreateException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		} catch (AccessDeniedException e) {
			LOG.error(MSG_ACCESSDENIED, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_ACCESSDENIED);
		} catch (VOValidateException e) {
			LOG.error(MSG_VALIDATE_VO, e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Update the data associated to a given bag report
	 * @param vo the value object that will contained updated data
	 * @return the updated VO
	 * @throws Exception in case of an error
	 */
	public BAGReportVO updateBAGReport(BAGReportVO vo, boolean isSubmitAction, int generationMode) throws Exception, CreateException, AccessDeniedException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "pk");

		try {
			// store data in the bag report
			checkUpdateAccess(vo.getPk());
			BAGReportVO nvo = (BAGReportVO)MISBeanUtils.newBeanInstance(vo);

			// Remove lockId in updated VO
			Long pk = nvo.getPk();
			nvo.setLockId(null);
			nvo.setIsSubmitted(new Boolean(isSubmitAction));

			BAGReportEntityLocal local = getHome().findByPrimaryKey(pk);
			local.setData(nvo);
			nvo =  local.getData(); 
			if (!nvo.getPk().equals(pk)) throw new Exception("Inconsistant entity primary key ...");

			// store data in the participants, publications and proposal
			createOrUpdateParticipants(nvo);
			updatePublications(nvo, isSubmitAction);
			
			// Build the report pdf
			nvo.setPdf(generateReportPDF(nvo.getPk(), generationMode));

			return nvo;
		} catch (RemoveException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_LOOKUP_BEAN);
		} catch (CreateException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		} catch (AccessDeniedException e) {
			LOG.error(MSG_ACCESSDENIED, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_ACCESSDENIED);
		} catch (VOValidateException e) {
			LOG.error(MSG_VALIDATE_VO, e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Remove an existing bag report from database
	 * @param pk the bag report id to remove
	 * @throws Exception in case of an error
	 */
	public void removeBAGReport(Long pk) throws Exception, RemoveException, AccessDeniedException, NamingException {
		MISCheckUtils.assertParam(pk, "pk");

		try {
			checkRemoveAccess(pk);

			BAGReportEntityLocal local = getHome().findByPrimaryKey(pk);
			local.remove();
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_LOOKUP_BEAN);
		} catch (RemoveException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		} catch (AccessDeniedException e) {
			LOG.error(MSG_ACCESSDENIED, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_ACCESSDENIED);
		} catch (Exception e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Lock a BAG Report for a given user session.
	 * @param pk
	 * @param userSessionId
	 * @throws Exception in case of an error
	 * @throws SQLException in case of an SQL error
	 */
	public void lockBAGReportForUserSession(Long pk, String userSessionId) throws Exception, java.sql.SQLException {
		MISCheckUtils.assertParam(userSessionId, "userSessionId");

		try {
			BAGReportEntityLocal local = getHome().findByPrimaryKey(pk);
			if (local != null) local.lockBAGReportForUserSession(userSessionId);
		} catch (java.sql.SQLException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_LOOKUP_BEAN);
		} catch (Exception e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Mark a BAG Report as finalized.
	 * @param pk
	 * @throws Exception in case of an error
	 * @throws SQLException in case of an SQL error
	 */
	public void finalizeBAGReport(Long pk) throws Exception, java.sql.SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		try {
			BAGReportEntityLocal local = getHome().findByPrimaryKey(pk);
			if (local != null) local.finalizeBAGReportByPrimaryKey();
		} catch (java.sql.SQLException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_LOOKUP_BEAN);
		} catch (Exception e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Unlock a BAG Report for a given user session.
	 * @param userSessionId
	 * @throws Exception in case of an error
	 */
	public void unlockBAGReportForUserSession(String userSessionId) throws Exception, NamingException {
		try {
			BAGReportEntityLocal local = getHome().findByUserSession(userSessionId, MISStringUtils.toLongObj(context.getCallerPrincipal().getName()));
			if (local != null) local.unlockBAGReportForUserSession();
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new CreateException(MSG_LOOKUP_BEAN);
		} catch (Exception e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw e;
		}
	}


	public BAGReportVO setBagReportAsEditable(Long bagReportPk) throws Exception{
		checkUpdateAccess(bagReportPk);
		BAGReportEntityLocal bagLocal = getHome().findByPrimaryKey(bagReportPk);
		BAGReportVO bagVo = bagLocal.getData();
		bagVo.setIsSubmitted(false);
		bagLocal.setData(bagVo);

		Long proposalSubmissionPk = bagVo.getProposalPk();
		ProposalSubmissionServiceLocalHome propsbmlocalHome = (ProposalSubmissionServiceLocalHome) ServiceLocator.getInstance().getHome(ProposalSubmissionServiceLocalHome.class);						
		ProposalSubmissionServiceLocal proposalSubmissionServiceLocal = (ProposalSubmissionServiceLocal) propsbmlocalHome.create();
		ProposalSubmissionVO proposalSubmissionVO = proposalSubmissionServiceLocal.findProposalSubmissionByPk(proposalSubmissionPk,false,false,true,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false);
		if (proposalSubmissionVO.getValid())
		{
			proposalSubmissionVO.setValid(false);
			proposalSubmissionServiceLocal.movePdfFiles(proposalSubmissionVO, ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
			proposalSubmissionServiceLocal.updateProposalSubmission(proposalSubmissionVO);
		}

		return bagLocal.getData();
	}

	/**
	 * Find a BAG Report.
	 * @param bagrVO the search criteria (bag report id and/or proposal id)
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found BAG Report VO
	 * @throws Exception in case of an error
	 * @throws FinderException in case of a finder error
	 */
	public BAGReportVO findBAGReport(BAGReportVO bagrVO, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception, FinderException  {
		MISCheckUtils.assertParam(bagrVO, "bagrVO");
		
		boolean isValidBAGReportId = 	(bagrVO.getPk() != null && bagrVO.getPk() > 0);
		boolean isValidProposalId = 	(bagrVO.getProposalPk() != null && bagrVO.getProposalPk() > 0);

		// There are currently two active bag report search modes, by bag report id or by proposal id ...
		if (!isValidBAGReportId && !isValidProposalId) {
			LOG.error(MSG_LOOKUP_BEAN + ". "
					+ MISApplicationProperties.getInstance().getTrimmedProperty("bagr.errors.no.request.parameter"));
			throw new FinderException(MSG_LOOKUP_BEAN);
		}

		BAGReportVO vo = null;

		// Process bagReport lookup by id
		try {
			if (isValidBAGReportId) {

				BAGReportVO copy = (BAGReportVO)MISBeanUtils.newBeanInstance(bagrVO);
				vo = getHome().findByPrimaryKey(copy.getPk()).getData();

				if (vo != null && vo.getPk() != null) {
					BAGReportVO finalVO = finalizeVO(copy, vo, withPublications, withProposal, withParticipants);
					return finalVO;
				}
			}

		} catch (Exception e) {
			vo = null;
			throw new FinderException(e.getMessage());
		}

		try {
			if (isValidProposalId) {

				BAGReportVO copy = (BAGReportVO)MISBeanUtils.newBeanInstance(bagrVO);
				if (vo == null || vo.getPk() == null)
					vo = copy;

				vo = getHome().findByPropsbmPrimaryKey(copy.getProposalPk()).getData();

				if (vo != null && vo.getPk() != null) {
					BAGReportVO finalVO = finalizeVO(copy, vo, withPublications, withProposal, withParticipants);
					return finalVO;
				}
			}

		} catch (FinderException fe) {
			vo = null;
		} catch (Exception e) {
			vo = null;
			throw new FinderException(e.getMessage());
		}

		try {
			// create new BAG Report ...
			if (isValidProposalId) {
				BAGReportVO copy = (BAGReportVO)MISBeanUtils.newBeanInstance(bagrVO);
				if (vo == null || vo.getPk() == null)
					vo = fillReportWithProposalData(copy, true, true, true);
			}

			return setLinkedVOs(vo, withPublications, false, false);

		} catch (Exception e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw new FinderException(e.getMessage());
		} 
	}
	
	/**
	 * Get a BAG Report from its primary key.
	 * @param pk
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found BAG Report VO
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO findBAGReportByPk(Long pk, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception, FinderException {
		MISCheckUtils.assertParam(pk, "pk");

		try {
			BAGReportEntityLocal local = getHome().findByPrimaryKey(pk);
			BAGReportVO vo = local.getData();
			return finalizeVO(null, vo, withPublications, withProposal, withParticipants);
		} catch (FinderException e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	/**
	 * Find the report tied to a given parent report
	 * @param parentPk
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found BAG report VO
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO findBAGReportByParent(
			Long parentPk, boolean withPublications, boolean withProposal, boolean withParticipants) 
			throws Exception, FinderException {
		try {
			BAGReportEntityLocal local = getHome().findByParentPrimaryKey(parentPk);
			BAGReportVO vo = local.getData();
			return setLinkedVOs(vo, withPublications, withProposal, withParticipants);
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		}
	}
	
	
	/**
	 * Find the report tied to a given proposal submission
	 * @param proposalPk
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found BAG report VO
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO findBAGReportByPropsbmPk(Long proposalPk, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception, FinderException {
		try {
			BAGReportEntityLocal local = getHome().findByPropsbmPrimaryKey(proposalPk);
			BAGReportVO vo = local.getData();
			return setLinkedVOs(vo, withPublications, withProposal, withParticipants);
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN + " "+e.getMessage());
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	/**
	 * Find the report tied to the proposal submission and the continuation proposal.
	 * @param sbmPropPk
	 * @param contPropPk
	 * @param withPublications
	 * @param withProposal
	 * @param withParticipants
	 * @return the found BAG report VO
	 * @throws Exception in case of an error
	 * @throws FinderException in case of a finder error
	 */
	public BAGReportVO findBAGReportBySbmAndContProposals(Long sbmPropPk, Long contPropPk,
			boolean withPublications, boolean withProposal, boolean withParticipants) 
	throws Exception, FinderException {
		MISCheckUtils.assertParam(sbmPropPk, "sbmPropPk");
		MISCheckUtils.assertParam(contPropPk, "contPropPk");

		try {
			BAGReportEntityLocal local = getHome().findBySbmAndContProposals(sbmPropPk, contPropPk);
			BAGReportVO vo = local.getData();
			return finalizeVO(null, vo, withPublications, withProposal, withParticipants);
		} catch (FinderException e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	/**
	 * Find the report tied to a given range of proposal submission.
	 * @param proposalPkFrom
	 * @param proposalPkTo
	 * @param reportTypeCode
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found BAG report VO
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO[] findBAGReportByPropsbmPks(
			Long proposalPkFrom, Long proposalPkTo, String reportTypeCode,
			boolean withPublications, boolean withProposal, boolean withParticipants)
	throws Exception, FinderException {
		try {
			Collection res = getHome().findByPropsbmPrimaryKeysRange(proposalPkFrom, proposalPkTo, reportTypeCode);
			BAGReportVO[] vos = getBAGReportVOs(res);
			for (int i=0; i<MISArrayUtils.getSize(vos); i++) {
				vos[i] = finalizeVO(null, vos[i], withPublications, withProposal, withParticipants);
			}

			return vos;
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	/**
	 * Find the reports tied to a given list of propsbmid
	 * @param arrayPks
	 * @param reportTypeCode
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found BAG reports VO
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO[] findBAGReportByPropsbmPksArray(String[] arrayPks, String reportTypeCode, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception, FinderException {
		try {
			Collection res = getHome().findByPropsbmPrimaryKeysArray(arrayPks, reportTypeCode);
			BAGReportVO[] vos = getBAGReportVOs(res);
			for (int i=0; i<MISArrayUtils.getSize(vos); i++) {
				vos[i] = finalizeVO(null, vos[i], withPublications, withProposal, withParticipants);
			}

			return vos;
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}



	/**
	 * Find the report for a given proposal reference value ...
	 * @param categoryCode
	 * @param categoryCodeCounter
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found bag report VO
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO findBAGReportByProposalReference(
			String categoryCode,
			Integer categoryCodeCounter, 
			boolean withPublications, 
			boolean withProposal, 
			boolean withParticipants) 
	throws Exception, FinderException  {
		try {
			BAGReportEntityLocal local = 
				getHome().findByProposalReference(categoryCode, categoryCodeCounter);
			BAGReportVO vo = local.getData();
			return setLinkedVOs(vo, withPublications, withProposal, withParticipants);

		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	/**
	 * Find a range of reports for a given proposal references ...
	 * @param categoryCode category code of the reports to search
	 * @param categoryCodeCounterFrom starting category code counter
	 * @param categoryCodeCounterTo ending category code counter
	 * @param reportTypeCode type of the report to extract
	 * @param withPublications true if the report will be associated the publications
	 * @param withProposal true if the report will be associated to the proposal
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found bag reports VOs or null if nothing has been found
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO[] findBAGReportByProposalReferences(
			String categoryCode, Integer categoryCodeCounterFrom, Integer categoryCodeCounterTo, String reportTypeCode,
			boolean withPublications, boolean withProposal, boolean withParticipants) 
			throws Exception, FinderException {
		try {
			Collection res = getHome().findByProposalReferencesRange(
					categoryCode, categoryCodeCounterFrom, categoryCodeCounterTo, reportTypeCode);
			BAGReportVO[] vos = getBAGReportVOs(res);
			for (int i=0; i<MISArrayUtils.getSize(vos); i++) {
				vos[i] = finalizeVO(null, vos[i], withPublications, withProposal, withParticipants);
			}

			return vos;
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}


	public BAGReportVO[] findBAGReportByProposalReferencesArray(String categoryCode, String[] arrayCategCodes, String reportTypeCode,
			boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception {
		try {
			Collection res = getHome().findByProposalReferencesArray(categoryCode, arrayCategCodes, reportTypeCode);
			BAGReportVO[] vos = getBAGReportVOs(res);
			for (int i=0; i<MISArrayUtils.getSize(vos); i++) {
				vos[i] = finalizeVO(null, vos[i], withPublications, withProposal, withParticipants);
			}

			return vos;
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	/**
	 * Find all the reports for a given user.
	 * @param withProposal true if the report will be associated to the proposal / propsbm
	 * @param withPublications true if the report will be associated the publications
	 * @param withParticipants true if the report will be associated to the participants
	 * @return the found bag reports VOs or null if nothing has been found
	 * @throws Exception in case of an error
	 * @throws FinderException  in case of a finder error
	 */
	public BAGReportVO[] findBAGReportsByUserPk(boolean withProposal, boolean withPublications, boolean withParticipants) throws Exception {
		try {
			Collection res = getHome().findByUserPk(MISStringUtils.toLongObj(context.getCallerPrincipal().getName()));
			BAGReportVO[] vos = getBAGReportVOs(res);
			for (int i=0; i<MISArrayUtils.getSize(vos); i++) {
				vos[i] = finalizeVO(null, vos[i], withPublications, withProposal, withParticipants);
			}

			return vos;
		} catch (FinderException e) {
			LOG.warn(MSG_FIND_BEAN, e);
			throw e;
		} catch (Exception e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}

	private BAGReportVO fillReportWithProposalData(
    		BAGReportVO inVO, boolean isNewReport, boolean withProposal, boolean withParticipants) throws Exception {

		// Return input vo if it is not tied to a proposal ...
    	if (inVO == null || inVO.getProposalPk() == null) 
    		return inVO;

    	ProposalSubmissionServiceLocal proposalSbmService = (ProposalSubmissionServiceLocal)
    		ServiceLocator.getInstance().getService(ProposalSubmissionServiceLocalHome.class);
    	ProposalSubmissionVO psbmVO = proposalSbmService.findProposalSubmissionByPk(inVO.getProposalPk(), true, false, false, false, false, false, false,  true, true, true, false, false, false, false, false, false, false, false);
    	if (psbmVO != null && psbmVO.getPk() != null) {

    		// Exclude proposals that are not bag requests ...
    		if (!MISBooleanUtils.booleanVal(psbmVO.getBag())) {
    			throw new IllegalArgumentException(
    					MISApplicationProperties.getInstance().getFormattedProperty(
    							"errors.not.bag.proposal", Long.toString(inVO.getProposalPk()))
    					);
    		}

    		// Exclude new proposals ...
    		if (MISBooleanUtils.booleanVal(psbmVO.getNewProposal())) {
    			throw new IllegalArgumentException(
    					MISApplicationProperties.getInstance().getFormattedProperty(
    							"errors.is.new.proposal", Long.toString(inVO.getProposalPk()))
    					);
    		}

    		BAGReportVO bagReportVONew = (BAGReportVO)MISBeanUtils.newBeanInstance(inVO);

    		if (isNewReport) bagReportVONew = getHome().findNewWithProposalData(inVO).getData();
    		bagReportVONew.setProposalPk(psbmVO.getPk());
    		bagReportVONew.setContinuationProposalPk(psbmVO.getContinuationOfProposalPk());
    		bagReportVONew.setProposalSubmissionVO(psbmVO);
    		bagReportVONew.setMainProposer(psbmVO.getMainProposer()); 

    		ProposalServiceLocal proposalService = (ProposalServiceLocal)
    			ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
    		ProposalVO[] pVOs = proposalService.findContinuationsByProposalSubmissionPk(
    				psbmVO.getPk(),
    				(bagReportVONew.getType().equals("ftyr")) ? 3 : 2,
					false, false, false, false, false);

    		// Find all final proposals participants for a given proposal submission
    		if (!MISArrayUtils.isNullOrEmpty(pVOs)) {
    			StringBuffer contProposalFinalRefs = new StringBuffer("");
    			String[] listPropOfIds  = new String[pVOs.length]; 
    			for (int i=0; i<pVOs.length; i++) {
    				if (pVOs[i] != null && pVOs[i].getPk() != null && pVOs[i].getPk() > 0) {
    					contProposalFinalRefs.append(pVOs[i].getCategoryCode()+"-"+pVOs[i].getCategoryCounter().intValue());
    					if (i<pVOs.length-1) contProposalFinalRefs.append(",");
    					listPropOfIds[i] = Long.toString(pVOs[i].getPk());
    				}
    			}
    			bagReportVONew.setContProposalFinalRef(contProposalFinalRefs.toString());

    			BAGReportParticipantVO[] finalListOfBAGReportParticipants = null;
    			if (withParticipants) {
    				ProposalParticipantVO[] fromSubmittedProposal = psbmVO.getParticipants();
    				ProposalParticipantVO[] fromContinuationProposals = 
    					getFinalProposalsAllParticipants(bagReportVONew, listPropOfIds);
    				ProposalParticipantVO[] finalListOfPartitipants = removeDuplicatesInParticipants(
    						(ProposalParticipantVO[])MISArrayUtils.mergeArrays(fromSubmittedProposal, fromContinuationProposals,ProposalParticipantVO.class));

    				if (isNewReport)
    					bagReportVONew.setParticipants(proposalToReportParticipants(finalListOfPartitipants, bagReportVONew));
    			}


    		}

    		if (withProposal) {
    			Long proposalPk = psbmVO.getProposalPk();
				ProposalVO propVO = psbmVO.getProposalVO();
				String proposalRef = "";
				if (propVO == null && proposalPk != null) {
					ProposalServiceLocal propService = (ProposalServiceLocal)
						ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
					propVO = propService.findProposalByPk(
							proposalPk, 
							false, false, false, false, false, false, false, false, false, false, false, false, false,
							false, false, false);
				}
				if (propVO != null) {
					proposalRef = propVO.getCategoryCode()+"-"+propVO.getCategoryCounter();
				}
				bagReportVONew.setProposalReference(MISStringUtils.isNull(proposalRef)? Long.toString(psbmVO.getPk()) : proposalRef);
    		}

    		return bagReportVONew;

    	}
    	
    	return inVO;
	}


	/**
	 * Convert proposal participants VOs into bagReport participants VOs
	 * @param proposalParticipantVOs
	 * @param bagReportVO
	 * @return the list of BAGReportParticipants VOs
	 */
	private BAGReportParticipantVO[] proposalToReportParticipants(ProposalParticipantVO[] proposalParticipantVOs, BAGReportVO bagReportVO) {
		if (MISArrayUtils.isNullOrEmpty(proposalParticipantVOs)) return null;

		try {
			MISApplicationProperties.getInstance();

			BAGReportParticipantVO[] bagReportParticipantVOs = null;

			for(int i=0; i<proposalParticipantVOs.length; i++) {
				if (proposalParticipantVOs[i] != null && proposalParticipantVOs[i].getPk() != null) {

					boolean isProposer = (Boolean.TRUE.equals(proposalParticipantVOs[i].getProposer())) || (Boolean.TRUE.equals(proposalParticipantVOs[i].getMainProposer()));
					boolean isUser = (Boolean.TRUE.equals(proposalParticipantVOs[i].getUser()));

					String reportType = bagReportVO.getType();
					if ((reportType.equals("pr") && isProposer) 
							||  (reportType.equals("ftyr") && (isProposer || isUser))) {
						if (bagReportParticipantVOs == null)
							bagReportParticipantVOs = new BAGReportParticipantVO[1];
						else
							bagReportParticipantVOs = (BAGReportParticipantVO[])MISArrayUtils.expandArray(bagReportParticipantVOs,1);

						// adds a new element
						bagReportParticipantVOs[bagReportParticipantVOs.length-1] = new BAGReportParticipantVO();

						String proposalWherePI = "";
						String proposalWhereUser = "";

						ProposalVO pVO = proposalParticipantVOs[i].getProposalVO();
						Long propsbmPk = null;
						if (isProposer) {
							bagReportParticipantVOs[bagReportParticipantVOs.length-1].setJobPosition("P");

							propsbmPk = proposalParticipantVOs[i].getProposalSubmissionPk();
							ProposalSubmissionVO psbmVO = proposalParticipantVOs[i].getProposalSubmissionVO();
							if (psbmVO != null) {
								if (propsbmPk == null)
									propsbmPk = psbmVO.getPk();
							} else {
								pVO = proposalParticipantVOs[i].getProposalVO();
								if (pVO != null) {
									proposalWherePI = pVO.getCategoryCodeAndCounter();
								}
							}

							bagReportParticipantVOs[bagReportParticipantVOs.length-1].setPropsbmPk(propsbmPk);
						} else if (isUser) {
							bagReportParticipantVOs[bagReportParticipantVOs.length-1].setJobPosition("U");
						}

						bagReportParticipantVOs[bagReportParticipantVOs.length-1].setBAGReportPk(bagReportVO.getPk());
						bagReportParticipantVOs[bagReportParticipantVOs.length-1].setLabPk(proposalParticipantVOs[i].getLabPk());
						bagReportParticipantVOs[bagReportParticipantVOs.length-1].setLabVO(proposalParticipantVOs[i].getLabVO());
						bagReportParticipantVOs[bagReportParticipantVOs.length-1].setScientistPk(proposalParticipantVOs[i].getScientistPk());
						bagReportParticipantVOs[bagReportParticipantVOs.length-1].setScientistVO(proposalParticipantVOs[i].getScientistVO());
						bagReportParticipantVOs[bagReportParticipantVOs.length-1].setIsMP(proposalParticipantVOs[i].getMainProposer());
					}
				}
			}

			return bagReportParticipantVOs;
		} catch (Exception e) {
			LOG.error("proposalToReportParticipants",e);
			return null;
		}
	}

	/**
	 * Get a list of all participants to a set of continuation proposals
	 * (proposal participants and experiment session participants).
	 * @param vo
	 * @param proposalIds
	 * @return the list of participants for a set of proposal ids
	 */
	private ProposalParticipantVO[] getFinalProposalsAllParticipants(BAGReportVO vo, String[] proposalIds) {

		if (MISArrayUtils.isNullOrEmpty(proposalIds) || vo == null || vo.getType().equals("unknown")) return null;

		try {
			ProposalParticipantVO[] outParticipants = null;

			ProposalServiceLocal proposalService = (ProposalServiceLocal)
			ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);


			for(int c=0; c<proposalIds.length; c++) {
				if (!MISStringUtils.isNull(proposalIds[c])) {
					ProposalVO fpvo = proposalService.findProposalByPk(new Long(proposalIds[c]), false, true, true, true, true, false, false, false, false, false, false, false, false, false, false, false);

					if (fpvo != null) {
						ProposalParticipantVO[] propParts = fpvo.getParticipants();

						// 1: add all proposal participants
						if (!MISArrayUtils.isNullOrEmpty(propParts)) {

							for(int i=0; i<propParts.length; i++) {
								if (propParts[i] != null) {

									if (outParticipants == null)
										outParticipants = new ProposalParticipantVO[1];
									else
										outParticipants = (ProposalParticipantVO[])MISArrayUtils.addElement(outParticipants, propParts[i]);


									Long laboPk = propParts[i].getLabPk();
									if (laboPk == null && propParts[i].getLabVO() != null && propParts[i].getLabVO().getPk() != null)
										laboPk = propParts[i].getLabVO().getPk();
									if (laboPk != null) {
										propParts[i].setLabPk(laboPk);
										if (propParts[i].getLabVO() != null) propParts[i].getLabVO().setPk(laboPk);					
									}

                                    outParticipants[outParticipants.length-1] = propParts[i];
									outParticipants[outParticipants.length-1].setLabPk(laboPk);
								}
							}
						}

						// 2: add all experiment participants ...
						ExperimentVO[] exps = fpvo.getExperiments();
						if (!MISArrayUtils.isNullOrEmpty(exps)) {
							for(int i=0; i<exps.length; i++) {

								ExpSessionVO[] sess = exps[i].getSessions();
								if (!MISArrayUtils.isNullOrEmpty(sess)) {
									for(int j=0; j<sess.length; j++) {
										ExpSessionParticipantVO[] sessParts = sess[j].getParticipants();

										if (!MISArrayUtils.isNullOrEmpty(sessParts)) {
											for(int k=0; k<sessParts.length; k++) {
												ProposalParticipantVO part = sessParts[k].getProposalParticipantVO();

												if (part != null) {
													if (outParticipants == null)
														outParticipants = new ProposalParticipantVO[1];
													else
														outParticipants = (ProposalParticipantVO[])MISArrayUtils.addElement(outParticipants, part);
													
													
													Long laboPk = part.getLabPk();
													if (laboPk == null && part.getLabVO() != null && part.getLabVO().getPk() != null)
														laboPk = part.getLabVO().getPk();
													if (laboPk != null) {
														part.setLabPk(laboPk);
														if (part.getLabVO() != null) part.getLabVO().setPk(laboPk);					
													}

                                                    outParticipants[outParticipants.length-1] = part;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			return outParticipants;
		} catch (Exception e) {
			LOG.error("getFinalProposalsAllParticipants",e);
			return null;
		}
	}


	private void createOrUpdateParticipants(BAGReportVO vo) throws CreateException {
		MISCheckUtils.assertParam(vo, "vo");
		try {// Create participants to bag
			BAGReportParticipantVO[] partVOs = vo.getParticipants();
			BAGReportParticipantServiceLocal brpsl = (BAGReportParticipantServiceLocal)ServiceLocator.getInstance().getService(BAGReportParticipantServiceLocalHome.class);

			for(int i=0; i<partVOs.length; i++) {
				if (partVOs[i] != null) {
					partVOs[i].setBAGReportPk(vo.getPk());

					// UPDATE PART
					Long partPk = partVOs[i].getPk();
					if (partPk != null && partPk>0) {
						if (MISStringUtils.nvl(partVOs[i].getPIStatus()).equals("R")) {
							brpsl.removeBAGReportParticipant(partPk);
						} else {
							partVOs[i] = brpsl.updateBAGReportParticipant((BAGReportParticipantVO)partVOs[i]);
						}
					}
					// CREATE PART
					else {
						partVOs[i].setPk(null);
						partVOs[i] = brpsl.createBAGReportParticipant((BAGReportParticipantVO)partVOs[i]);
					}
				}
			}
		} catch (Exception e) {
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * Remove duplicate users from participants array.
	 * @param array
	 * @return the participants array with one participant per user
	 */
	private final ProposalParticipantVO[] removeDuplicatesInParticipants(ProposalParticipantVO[] array) {
		if (MISArrayUtils.isNullOrEmpty(array)) return null;
		
		try {
			ProposalParticipantVO[] in = array;
			Long[] userPks = new Long[in.length];
			for (int i=0; i<in.length; i++) {
				if (in[i] != null && in[i].getScientistPk() != null) userPks[i] = in[i].getScientistPk();
			}
			List uniqueUserPks = new ArrayList();
			// Set eliminates duplicates when collection is created ...
			uniqueUserPks.addAll(new LinkedHashSet(Arrays.asList(userPks)));
	
			ArrayList finalList = new ArrayList();
			for (int i=0; i<uniqueUserPks.size(); i++) {
				if (uniqueUserPks.get(i) != null) {
					Long userPk = (Long)uniqueUserPks.get(i);
					for (int j=0; j<in.length; j++) {
						if (userPk != null && in[j] != null && in[j].getPk() != null && userPk.equals(in[j].getScientistPk())) {
							finalList.add(in[j]);
							break;
						}
					}
				}
			}
	
			ProposalParticipantVO[] out = new ProposalParticipantVO[finalList.size()];
			for (int i=0; i<finalList.size(); i++) {
				out[i] = (ProposalParticipantVO)finalList.get(i);
			}
			return out;
		} catch (Exception e) {
			LOG.error("removeDuplicatesInParticipants: " + e.getMessage());
			return array;
		}
	}

	/**
	 * Create Publications associated to BAGReport
	 * @param vo
	 * @throws Exception
	 */
	private void createPublications(BAGReportVO vo) throws Exception {
		MISCheckUtils.assertParam(vo, "vo");

		PublicationVO[] pubVOs = vo.getPublications();
		if (MISArrayUtils.isNullOrEmpty(pubVOs)) return;

		PublicationServiceLocal psl = (PublicationServiceLocal)ServiceLocator.getInstance().getService(PublicationServiceLocalHome.class);
		BAGReportPublicationServiceLocal bagrpsl = null;

		for(int i=0; i<pubVOs.length; i++) {
			if (!MISStringUtils.isNull(pubVOs[i].getDescription())) {
				PublicationVO pubVO = psl.createPublication(pubVOs[i]);
				if (pubVO == null) throw new CreateException(MISApplicationProperties.getInstance().getFormattedProperty("bagr.errors.create.pub", Integer.toString(i)));

				if (bagrpsl == null) bagrpsl = (BAGReportPublicationServiceLocal)ServiceLocator.getInstance().getService(BAGReportPublicationServiceLocalHome.class);
				BAGReportPublicationVO bagrPubVO = new BAGReportPublicationVO();
				bagrPubVO.setPublicationPk(pubVO.getPk());
				bagrPubVO.setBAGReportPk(vo.getPk());

				bagrPubVO = (BAGReportPublicationVO)bagrpsl.createBAGReportPublication(bagrPubVO); 
				if (bagrPubVO == null) throw new CreateException(MISApplicationProperties.getInstance().getFormattedProperty("bagr.errors.create.pub", Integer.toString(i)));
			}
		}
	}

	/**
	 * Update Publications associated to BAGReport
	 * @param vo
	 * @throws Exception
	 */
	private void updatePublications(BAGReportVO vo, boolean isSubmitAction) throws Exception {
		MISCheckUtils.assertParam(vo, "vo");

		try {
			BAGReportPublicationServiceLocal bagrpsl = (BAGReportPublicationServiceLocal)ServiceLocator.getInstance().getService(BAGReportPublicationServiceLocalHome.class);

			BAGReportPublicationVO[] bagrPubVOs = bagrpsl.findPublicationsByBAGReport(vo.getPk());
			PublicationVO[] formPubVOs = vo.getPublications();

			if (MISArrayUtils.isNullOrEmpty(bagrPubVOs) && MISArrayUtils.isNullOrEmpty(formPubVOs)) return;

			if (MISArrayUtils.isNullOrEmpty(bagrPubVOs) && !MISArrayUtils.isNullOrEmpty(formPubVOs)) {
				createPublications(vo);
				return;
			}

			Long []pubPks = null;
			PublicationVO[] scPubVOs = null;
			PublicationServiceLocal psl = (PublicationServiceLocal)ServiceLocator.getInstance().getService(PublicationServiceLocalHome.class);

			if (!MISArrayUtils.isNullOrEmpty(bagrPubVOs)) {
				pubPks = new Long[bagrPubVOs.length];
				for(int i=0; i<bagrPubVOs.length; i++) {
					pubPks[i] = bagrPubVOs[i].getPublicationPk();
				}
				if (MISArrayUtils.isNullOrEmpty(formPubVOs)) {
					for(int i=0; i<bagrPubVOs.length; i++) {
						bagrpsl.removeBAGReportPublication(bagrPubVOs[i].getPk());
					}					
					for(int i=0; i<pubPks.length; i++) {
						psl.removePublication(pubPks[i]);
					}					
					return;
				}
				scPubVOs = psl.findPublicationsByPks(pubPks);

				if (MISArrayUtils.isNullOrEmpty(scPubVOs)) {
					for(int i=0; i<bagrPubVOs.length; i++) {
						bagrpsl.removeBAGReportPublication(bagrPubVOs[i].getPk());
					}
					createPublications(vo);	
					return;
				}
			}

			int match = 0;
			if (formPubVOs.length == scPubVOs.length) {
				for(int i=0; i<formPubVOs.length; i++) {

					String aggregate_1 = MISStringUtils.nvl(formPubVOs[i].getDescription()).trim() + MISStringUtils.nvl(MISStringUtils.changeBool2String(formPubVOs[i].getDataESRFOnly()));
					String aggregate_2 = MISStringUtils.nvl(scPubVOs[i].getDescription()).trim() + MISStringUtils.nvl(MISStringUtils.changeBool2String(scPubVOs[i].getDataESRFOnly()));

					if (aggregate_1.equalsIgnoreCase(aggregate_2))
						match++;
				}
			}

			if (match == scPubVOs.length) return;

			for(int i=0; i<bagrPubVOs.length; i++) {
				bagrpsl.removeBAGReportPublication(bagrPubVOs[i].getPk());
			}					
			for(int i=0; i<pubPks.length; i++) {
				psl.removePublication(pubPks[i]);
			}
			createPublications(vo);

		} catch (RemoveException re) {
			throw new RemoveException("RemoveException: " + re.getMessage());
		} catch (CreateException ce) {
			throw new RemoveException("CreateException: " + ce.getMessage());
		} catch (AccessDeniedException ade) {
			throw new RemoveException("AccessDeniedException: " + ade.getMessage());
		} catch (FinderException fe) {
			throw new RemoveException("FinderException: " + fe.getMessage());
		} catch (NamingException ne) {
			throw new RemoveException("NamingException: " + ne.getMessage());
		}
	}

	
	/**
	 * Check if the current user is an administrator user 
	 * (to modify report adding different users from a proposal)
	 * @return true if current user is an administrator one
	 * @throws Exception in case of an error
	 * @throws FinderException in case of a finder error
     */
	public Boolean isBAGReportAdminUser() throws Exception {
		try {
			ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			ScientistVO[] sc = scientistService.findScientistByList("BAG_ADM", false, false);
			Long loggedUserPk = MISStringUtils.toLongObj(context.getCallerPrincipal().getName());
			if (loggedUserPk != null && !MISArrayUtils.isNullOrEmpty(sc)) {
				for (int i=0; i<sc.length; i++) {
					if (sc[i] != null && sc[i].getPk() != null && loggedUserPk.equals(sc[i].getPk())) return new Boolean(true);
				}
				return new Boolean(false); 
			} else {
				return new Boolean(false); 
			}
		} catch (FinderException e) {
			LOG.warn(MSG_LOOKUP_BEAN, e);
			throw e;
		}
	}





	////////////////////////////////////////////////////////////////////////////////
	//
    // Authorizations.
	//
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Check if the current user has the rights to create a bag report on a given proposal submission
	 * @param propsbmPk
	 * @throws AccessDeniedException in case of an insufficient permissions error
	 */
	private void checkCreateAccess(Long propsbmPk) throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToCreateBAGReport(propsbmPk);
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw new AccessDeniedException(MSG_CREATE);
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new AccessDeniedException(MSG_LOOKUP_BEAN);
		}
	}

	/**
	 * Check if the current user has the rights to update an existing bag report
	 * @param bagReportPk
	 * @throws AccessDeniedException in case of an insufficient permissions error
	 */
	private void checkUpdateAccess(Long bagReportPk) throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToUpdateBAGReport(bagReportPk);
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw new AccessDeniedException(MSG_CREATE);
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new AccessDeniedException(MSG_LOOKUP_BEAN);
		}
	}

	/**
	 * Check if the current user has the rights to remove an existing bag report
	 * @param bagReportPk
	 * @throws AccessDeniedException in case of an insufficient permissions exception
	 */
	private void checkRemoveAccess(Long bagReportPk) throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToRemoveBAGReport(bagReportPk);
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error(MSG_CREATE, e);
			context.setRollbackOnly();
			throw new AccessDeniedException(MSG_CREATE);
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			context.setRollbackOnly();
			throw new AccessDeniedException(MSG_LOOKUP_BEAN);
		}
	}

	
	////////////////////////////////////////////////////////////////////////////////
    //
    // Private helpers.
    //
    ////////////////////////////////////////////////////////////////////////////////

	private BAGReportVO finalizeVO(BAGReportVO voFromClient, BAGReportVO voFromDB, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception {
		try {
			if (voFromClient == null && voFromDB == null) return null;

			BAGReportVO finalVO = null;
			if( voFromDB != null ) {
				finalVO = setLinkedVOs(voFromDB, withPublications, withProposal, withParticipants);
				finalVO.getParticipants();
			} else if( voFromClient != null ) {
				finalVO = setLinkedVOs(voFromClient, withPublications, withProposal, withParticipants);
				finalVO.getParticipants();
			}
			return fillReportWithProposalData(finalVO, false, false, false);	
		} catch (Exception e) {
			LOG.error("finalizeVO",e);
			throw new Exception(e);
		}
	}
	
	
	private BAGReportVO setLinkedVOs(BAGReportVO vo, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception {
		try {
			BAGReportVO copy = (BAGReportVO)MISBeanUtils.newBeanInstance(vo);
			if (withPublications) {
				BAGReportPublicationServiceLocal bagrpsl = 
					(BAGReportPublicationServiceLocal)ServiceLocator.getInstance().getService(BAGReportPublicationServiceLocalHome.class);
			
				BAGReportPublicationVO[] bagrpubVOs = bagrpsl.findPublicationsByBAGReport(copy.getPk());
				if (!MISArrayUtils.isNullOrEmpty(bagrpubVOs)) {
					PublicationServiceLocal psl = (PublicationServiceLocal)ServiceLocator.getInstance().getService(PublicationServiceLocalHome.class);
					Long pks[] = new Long[bagrpubVOs.length];
					for (int i=0; i<bagrpubVOs.length; i++) {
						pks[i] = ((BAGReportPublicationVO)bagrpubVOs[i]).getPublicationPk();
					}
					copy.setPublications(psl.findPublicationsByPks(pks));
				}
			}


			if (withProposal) {
				ProposalSubmissionServiceLocal pss = 
					(ProposalSubmissionServiceLocal)ServiceLocator.getInstance().getService(ProposalSubmissionServiceLocalHome.class);
				ProposalSubmissionVO psVO = pss.findProposalSubmissionByPk(copy.getProposalPk(), 
						withProposal, false, 
						false, 
						false, 
						false, 
						false, 
						true, 
						true, 
						true, 
						false, false, false, false, false, true, false, false, false);
				copy.setProposalSubmissionVO(psVO);

				if (withParticipants) {
					BAGReportParticipantServiceLocal brp = 
						(BAGReportParticipantServiceLocal)ServiceLocator.getInstance().getService(BAGReportParticipantServiceLocalHome.class);

					BAGReportParticipantVO[] bagrPVOs = brp.findBAGReportParticipantsByBAGReportPk(copy.getPk(), true, false, true);
					ProposalParticipantVO[] ppVOs = psVO.getParticipants();

					// Drop proposal participants already in the report, and report participants of another report
					int i=0;
					Long reportPk = copy.getPk();
					while (i < bagrPVOs.length) {
						if (bagrPVOs[i] != null && bagrPVOs[i].getPk() != null && bagrPVOs[i].getScientistPk() != null) {
							if (reportPk == null || bagrPVOs[i].getBAGReportPk() == null || reportPk.equals(bagrPVOs[i].getBAGReportPk())) {

								boolean isFound = false;
								int j=0;
								while (!isFound && j<ppVOs.length) {
									if (ppVOs[j] != null && ppVOs[j].getPk() != null && ppVOs[j].getScientistPk() != null) {
										if (bagrPVOs[i].getScientistPk().intValue() == ppVOs[j].getScientistPk().intValue()) {
											ppVOs = (ProposalParticipantVO[])MISArrayUtils.removeElements(ppVOs, ppVOs[j]);
											break;
										}
									}
									j++;
								}
							} else {
								bagrPVOs = (BAGReportParticipantVO[])MISArrayUtils.removeElements(bagrPVOs, bagrPVOs[i]);
								continue;
							}
						}
						i++;
					}

					if (!MISArrayUtils.isNullOrEmpty(ppVOs)) {
						for (i=0; i<ppVOs.length; i++) {
							bagrPVOs = (BAGReportParticipantVO[])MISArrayUtils.expandArray(bagrPVOs, 1);
							bagrPVOs[bagrPVOs.length-1] = new BAGReportParticipantVO();

							bagrPVOs[bagrPVOs.length-1].setBAGReportPk(copy.getPk());
							
							Long laboPk = ppVOs[i].getLabPk();
							if (laboPk == null && ppVOs[i].getLabVO() != null && ppVOs[i].getLabVO().getPk() != null)
								laboPk = ppVOs[i].getLabVO().getPk();
							if (laboPk != null && ppVOs[i].getLabVO() != null && ppVOs[i].getLabVO().getPk() == null) {
								ppVOs[i].getLabVO().setPk(laboPk);
							}
							
							bagrPVOs[bagrPVOs.length-1].setLabPk(laboPk);
							bagrPVOs[bagrPVOs.length-1].setLabVO(ppVOs[i].getLabVO());
							bagrPVOs[bagrPVOs.length-1].setScientistPk(ppVOs[i].getScientistPk());
							bagrPVOs[bagrPVOs.length-1].setScientistVO(ppVOs[i].getScientistVO());					
							ppVOs[i].getProposalVO();
							boolean isProposer = (Boolean.TRUE.equals(ppVOs[i].getProposer())) || (Boolean.TRUE.equals(ppVOs[i].getMainProposer()));
							boolean isUser = (Boolean.TRUE.equals(ppVOs[i].getUser()));
							ProposalSubmissionVO psbmVO = ppVOs[i].getProposalSubmissionVO();
							Long propsbmPk = null;
							if (psbmVO != null)
								propsbmPk = psbmVO.getPk();
							if (propsbmPk == null) propsbmPk = ppVOs[i].getProposalSubmissionPk();

							if (isProposer) {
								bagrPVOs[bagrPVOs.length-1].setJobPosition("P");
							} else if (isUser) {
								bagrPVOs[bagrPVOs.length-1].setJobPosition("U");
							}
							bagrPVOs[bagrPVOs.length-1].setPropsbmPk(propsbmPk);
						}
					}
					copy.setParticipants(bagrPVOs);
				}
			}

			copy.getHighlightReportsOnDisk();
			return copy;
		} catch (NamingException e) {
			LOG.error(MSG_LOOKUP_BEAN, e);
			throw new FinderException(MSG_LOOKUP_BEAN);
		} catch (CreateException e) {
			LOG.error(MSG_CREATE, e);
			throw new FinderException(MSG_CREATE);
		} 
	}

	private void setLinkedVOs(BAGReportVO[] vos, boolean withPublications, boolean withProposal, boolean withParticipants) throws Exception {
		
		if (vos != null && vos.length > 0) {
			for (int i=0; i<vos.length; i++) {
				vos[i] = setLinkedVOs(vos[i], withPublications, withProposal, withParticipants);
			}
		}
	}

	/**
	 * Convert a collection of bag report local entities into an array of value objects.
	 * @param localEntities the collection of bag report local entities.
	 * @return the array of bag report value objects.
	 */
	private BAGReportVO[] getBAGReportVOs( Collection localEntities ) throws Exception {

		if( localEntities == null )
			return null;

		// Load data for each report
		ArrayList results = new ArrayList();
		if( localEntities.size() > 0 ) {
			for( Iterator it = localEntities.iterator(); it.hasNext();) {
				BAGReportEntityLocal local = (BAGReportEntityLocal)it.next();
				BAGReportVO vo = local.getData();
				results.add( vo );
			}
		}

		// Build the result array
		BAGReportVO[] bagReports = new BAGReportVO[ results.size() ];

		return (BAGReportVO[])results.toArray(bagReports);
	}

	public String generateReportPDF(Long pk, int generationMode) {

		try {
			// 0 builds the pdf from the template, 1 (also used for any unknown mode) does a full generation
			if (generationMode != 1 && generationMode != 0)
				generationMode = 1;
			if (generationMode == 0)
				return BAGReportPDFGenerator.getInstance().generateFromTemplate(findBAGReportByPk(pk, true, true, true));
			else
				return BAGReportPDFGenerator.getInstance().generate(findBAGReportByPk(pk, true, true, true));
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("generateReportPDF: " + e.getMessage());
			return "";
		}
	}

	
	public String createCommonPDFFile(BAGReportVO[] bagrvos) {
		try {
			return BAGReportPDFGenerator.getInstance().createExtractionCommonFile(bagrvos);
		} catch (Exception e) {
			LOG.error("createCommonPDFFile: " + e.getMessage());
			return "";
		}
	}


}
