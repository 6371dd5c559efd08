/*
 * Manages reports as a session bean on top of the report entity home. Each write first asks the
 * authorization service whether the caller may act on the proposal or report, then creates,
 * updates or removes the entity and returns its data as a ReportVO. Removal also copies the
 * report's file into a deleted-reports directory and keeps the proposal's report data in step with
 * whether any report is left. Creation with session keys links the new report to those
 * experimental sessions. Finders turn entities into value objects and, on request, fill in the
 * linked proposal, submitter and sessions through other services. Write paths mark the transaction
 * for rollback on failure.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ReportEntityLocal;
import fr.bridavo.smis.ejb.entities.ReportEntityLocalHome;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISFileUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ReportServiceBean
	implements SessionBean
{
    private static final Logger LOG = Logger.getLogger(ReportServiceBean.class);

    private static final String ExperimentEntityLocalHome = null;
    /**
     * Set by the container through setSessionContext; every write path calls setRollbackOnly on it
     * before rethrowing, so it must be set before any business method runs.
     */
    private SessionContext context = null;

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException
	{
		this.context = ctx;
	}

	/**
	 * The bean keeps nothing but the context between calls, so removal, activation and passivation
	 * have no work to do.
	 */
	public void ejbRemove()
		throws EJBException, RemoteException
	{
	}

	public void ejbActivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbPassivate()
		throws EJBException, RemoteException
	{
	}

	/**
	 * Nothing to set up here; every collaborator is looked up through ServiceLocator inside each
	 * call.
	 */
	public void ejbCreate()
    throws CreateException
	{
	}

	public ReportVO createReport(ReportVO aVO)
		throws CreateException, AccessDeniedException, VOValidateException
	{

        // Rejects a null value object before the access check reads its proposal key.
        MISCheckUtils.assertParam(aVO, "vo");
        // Create rights are checked against the owning proposal key taken from the VO, and a
        // denial stops the call before any entity is made.
        checkCreateAccess(aVO.getProposalPk());
        try {
            // The entity home builds the row from the VO; a validation failure comes back as
            // VOValidateException and is rethrown unchanged after the rollback mark.
            ReportEntityLocal bean = this.getHome().create(aVO);
            return bean.getData();
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            this.context.setRollbackOnly();
            throw new CreateException(message);
        }
        catch (CreateException ce) {
            LOG.error( "Could not create one of the needed beans", ce);
            this.context.setRollbackOnly();
            throw ce;
        }
        catch (VOValidateException ve) {
            LOG.error( "Could not validate the value object", ve);
            this.context.setRollbackOnly();
            throw ve;
        }
	}

	public ReportVO updateReport(ReportVO aVO)
		throws CreateException, AccessDeniedException, VOValidateException
	{
        MISCheckUtils.assertParam(aVO, "vo");
        // Unlike createReport, the primary key is required here, because the existing entity is
        // located by it.
        MISCheckUtils.assertParam(aVO.getPk(), "vo.getPk");
        // Modify rights are checked against the report's own key, not the proposal's.
        checkModifyRemoveAccess(aVO.getPk());
        try {
            ReportEntityLocal bean =
                this.getHome().findByPrimaryKey(aVO.getPk());
            // Copies the VO's fields onto the entity; getData then returns what the entity now
            // holds, not the caller's object.
            bean.setData(aVO);
            return bean.getData();
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            this.context.setRollbackOnly();
            throw new CreateException(message);
        }
        catch (FinderException fe) {
            String message = "Could not find one of the needed beans";
            LOG.error(message, fe);
            this.context.setRollbackOnly();
            throw new CreateException(message);
        }
        catch (VOValidateException ve) {
            LOG.error( "Could not validate the value object", ve);
            this.context.setRollbackOnly();
            throw ve;
        }
	}

	public boolean removeReport(Long reportPk, Long proposalPk)
		throws RemoveException, AccessDeniedException
	{
        // Only the report key is asserted; proposalPk is used later to decide whether the proposal
        // still has reports.
        MISCheckUtils.assertParam(reportPk, "pk");
        checkModifyRemoveAccess(reportPk);
		try {
			ReportEntityLocal reportEntity = this.getHome().findByPrimaryKey(reportPk);
			// The file name is read before remove(), because a removed entity's data can no longer
			// be read.
			String fileName = reportEntity.getData().getFileName();
			reportEntity.remove();
			// Each path is built by joining the directory and the file name directly, so both
			// configured directories must end with a path separator.
			String pathToReports = MISApplicationProperties.getInstance()
					.getTrimmedProperty("proposals.fileupload.directory.reports");
			String pathToDeletedReports = MISApplicationProperties.getInstance()
					.getTrimmedProperty("proposals.fileupload.directory.deleted.reports");
			// The original is dropped only when the copy returns true. If the copy fails, the file
			// stays in the reports directory and only an info line is logged, but the database
			// removal still stands.
			boolean isOK = MISFileUtils.copyFile(pathToReports + fileName, pathToDeletedReports + fileName);

			if (isOK)
			{
			    if(LOG.isInfoEnabled())
			    	LOG.info("copy of " + fileName + " from " + pathToReports + " to " + pathToDeletedReports + " succeed");

			    MISFileUtils.dropFile(pathToReports, fileName);
			}
	        else
	        {
	           if(LOG.isInfoEnabled())
	        	   LOG.info("copy of " + fileName + " from " + pathToReports + " to " + pathToDeletedReports + " failed");
	        }

			// Runs after the removal, so it tells whether any other report remains. Example: a
			// proposal has two reports; removing the first returns true, and removing the second
			// clears the proposal's report data and returns false.
			if(this.getHome().getExiststReport(proposalPk))
				return true;

			else
			{
				// The proposal service is created through its local home, so a CreateException
				// here is turned into a RemoveException by the catch below.
				ProposalServiceLocalHome proposalServiceLocalHome = (ProposalServiceLocalHome) ServiceLocator.getInstance()
			    .getHome(ProposalServiceLocalHome.class);
				ProposalServiceLocal proposalService = proposalServiceLocalHome.create();
				proposalService.removeReportDataFromProposal(proposalPk);
				return false;
			}
		}
		catch (NamingException ne) {
			String message = "Could not look up one of the needed beans";
			LOG.error(message, ne);
			this.context.setRollbackOnly();
			throw new RemoveException(message);
		}
		catch (FinderException fe) {
			String message = "Could not find one of the needed beans";
			LOG.error(message, fe);
			this.context.setRollbackOnly();
			throw new RemoveException(message);
		}
		catch (RemoveException re) {
			LOG.error( "Could not remove the bean", re);
			this.context.setRollbackOnly();
			throw re;
		}
		catch (CreateException ce) {
			String message = "Could not Create one of the needed beans";
			LOG.error(message, ce);
			this.context.setRollbackOnly();
			throw new RemoveException(message);
		}
		catch (VOValidateException ve) {
			String message = "Could not validate one of the needed VO";
			LOG.error( message, ve);
			this.context.setRollbackOnly();
			throw new RemoveException(message);
		}
	}

	public void removeReportsForProposal(Long proposalPk)
		throws RemoveException, AccessDeniedException
	{
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        // Bulk removal is gated by the create right on the proposal; each removeReport call below
        // still runs its own modify check on each report.
        checkCreateAccess(proposalPk);
        try {
            // A null or empty result leaves nothing to remove, and the method returns normally.
            Collection reports = this.getHome().findByProposal(proposalPk);
            if (reports != null && !reports.isEmpty()) {
                Iterator it = reports.iterator();
                while(it.hasNext()) {
                    ReportEntityLocal reportEntity = (ReportEntityLocal)it.next();
                    // Each call copies the report's file and, on the last report, clears the
                    // proposal's report data. As a plain method call it runs in this same
                    // transaction, and a failure stops the remaining removals.
                    removeReport(reportEntity.getPk(), proposalPk);
                }
            }
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            this.context.setRollbackOnly();
            throw new RemoveException(message);
        }
        catch (FinderException fe) {
            String message = "Could not find one of the needed beans";
            LOG.error(message, fe);
            this.context.setRollbackOnly();
            throw new RemoveException(message);
        }
        catch (RemoveException re) {
            LOG.error( "Could not remove the bean", re);
            this.context.setRollbackOnly();
            throw re;
        }
	}

	public ReportVO findReportByPk(Long aPK,
                                  boolean withProposal,
                                  boolean withSubmitter,
                                  boolean withExpSession)
            throws FinderException
    {

        // There is no access check and no rollback mark here: an unknown key passes the entity
        // home's FinderException straight through, and only lookup failures are wrapped.
        try {
            ReportEntityLocal bean = this.getHome().findByPrimaryKey(aPK);
            ReportVO vo = bean.getData();
            this.setLinkedVOs(vo, withProposal, withSubmitter, withExpSession);
            return vo;
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            throw new FinderException(message);
        }
	}

	public ReportVO[] findReportsForProposal(Long proposalPk,
                                             boolean withProposal,
                                             boolean withSubmitter,
                                             boolean withExpSession)
		throws FinderException
	{

        try {
        	// getReportVOs returns null only when the finder returns null; an empty collection
        	// gives an empty array, which setLinkedVOs skips.
        	Collection reports = this.getHome().findByProposal(proposalPk);
        	ReportVO[] reportVOs = this.getReportVOs(reports);
            this.setLinkedVOs(reportVOs, withProposal, withSubmitter, withExpSession);
            return reportVOs;
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            throw new FinderException(message);
        }
	}


	public ReportVO[] findReportsForExpSession(Long expSessionPk,
                                               boolean withProposal,
                                               boolean withSubmitter,
                                               boolean withExpSession)
		throws FinderException
	{

        try {
        	// Same conversion as findReportsForProposal, but keyed by experimental session instead
        	// of proposal.
        	Collection reports = this.getHome().findByExpSession(expSessionPk);
        	ReportVO[] reportVOs = this.getReportVOs(reports);
            this.setLinkedVOs(reportVOs, withProposal, withSubmitter, withExpSession);
            return reportVOs;
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            throw new FinderException(message);
        }
	}

	/**
	 * Looks up the report entity home through ServiceLocator on each call, so one business method
	 * may do several lookups; any failure surfaces as a NamingException.
	 */
	private ReportEntityLocalHome getHome()
	throws NamingException
	{
		ServiceLocator serviceLocator =ServiceLocator.getInstance();
		return (ReportEntityLocalHome)serviceLocator.getHome(ReportEntityLocalHome.class);
	}

	/**
	 * Asks the authorization service whether the caller may create a report for the proposal. A
	 * denial is logged as a warning. If that service cannot be looked up or created, the failure
	 * becomes an AccessDeniedException, so callers treat it as a refusal. All three paths mark the
	 * transaction for rollback.
	 */
	private void checkCreateAccess(Long proposalPk)
		throws AccessDeniedException
		{

			try {
				AuthorizationServiceLocal autService =
					(AuthorizationServiceLocal) ServiceLocator.getInstance()
					.getService(AuthorizationServiceLocalHome.class);
				autService.checkUserRightToCreateReport(proposalPk);
            }
            catch (AccessDeniedException ade) {
                LOG.warn("Access denied for user", ade);
                this.context.setRollbackOnly();
                throw ade;
            }
            catch (CreateException ce) {
                String message = "Could not create one of the needed beans";
                LOG.error(message, ce);
                this.context.setRollbackOnly();
                throw new AccessDeniedException(message);
            }
            catch (NamingException ne) {
                String message = "Could not look up one of the needed beans";
                LOG.error(message, ne);
                this.context.setRollbackOnly();
                throw new AccessDeniedException(message);
            }
		}

	/**
	 * Same pattern as checkCreateAccess, but checks the right to modify one report, keyed by that
	 * report's primary key.
	 */
	private void checkModifyRemoveAccess(Long reportPk)
		throws AccessDeniedException {

        try {
            AuthorizationServiceLocal autService =
                (AuthorizationServiceLocal)
                ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
            autService.checkUserRightToModifyReport(reportPk);
        }
        catch (AccessDeniedException ade) {
            LOG.warn("Access denied for user", ade);
            this.context.setRollbackOnly();
            throw ade;
        }
        catch (CreateException ce) {
            String message = "Could not create one of the needed beans";
            LOG.error(message, ce);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(message);
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(message);
        }
    }

	/**
	 * Turns entities into value objects in iteration order, in an array sized to the collection; a
	 * null collection yields null, not an empty array.
	 */
	private ReportVO[] getReportVOs(Collection reports)
    throws FinderException
    {

        if(reports == null) {
            return null;
        }

        ArrayList results = new ArrayList(reports.size());
        Iterator it = reports.iterator();
        while(it.hasNext()){
        	ReportEntityLocal entity = (ReportEntityLocal)it.next();
        	ReportVO result = entity.getData();
            results.add(result);
        }
        ReportVO[] tmpResults = new ReportVO[results.size()];
        return (ReportVO[])results.toArray(tmpResults);
    }

    /**
     * Applies the single-report version to each element; a null or empty array is left alone.
     */
    private void setLinkedVOs(ReportVO[] vos,
            boolean withProposal,
            boolean withSubmitter,
            boolean withExpSession)
    throws FinderException {

		if (vos != null && vos.length > 0)
		{
		    for (int i = 0; i < vos.length; i++)
		    {
		        this.setLinkedVOs(vos[i], withProposal, withSubmitter, withExpSession);
            }
		}
	}

    private void setLinkedVOs(ReportVO vo,
            boolean withProposal, boolean withSubmitter, boolean withExpSession)
    throws FinderException {

    	// Rejects a null VO before any linked lookup.
    	MISCheckUtils.assertParam(vo, "vo");

        try {
			// The proposal is filled only when requested and when the report has a proposal key.
			// It is fetched with the fixed set of flags shown, the same for every report.
			if(withProposal && vo.getProposalPk() != null){
				ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator.getInstance()
			    .getService(ProposalServiceLocalHome.class);

				vo.setProposalVO(proposalService.findProposalByPk(
						vo.getProposalPk(),
						false, false,
						false, false,
                        false, false,
                        true, false,
                        false, false,
                        false, false,
                        false, false,
                        false, false
				));
			}

			// When the report has no submitter key, the lookup is skipped and submitterVO stays
			// unset.
			if(withSubmitter && vo.getSubmitterPk() != null){
				ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance()
			    .getService(ScientistServiceLocalHome.class);

				vo.setSubmitterVO(scientistService.findScientistByPk(vo.getSubmitterPk(), false, false));
			}

        	// Unlike the two links above, this one depends only on the flag, and it looks up
        	// sessions by the report's own primary key.
        	if (withExpSession) {
        		ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance()
			    .getService(ExpSessionServiceLocalHome.class);
        		vo.setExpSessionVOs(expSessionService.findSessionsForReport(
                        vo.getPk(), false, false, true, false, true, false, false));
            }

        }
        catch (CreateException ce) {
            String message = "Could not create one of the beans";
            LOG.error(message, ce);
            throw new FinderException(message);
        }
        catch (NamingException ne) {
            String message = "Could not lookup one of the beans";
            LOG.error(message, ne);
            throw new FinderException(message);
        }
        }

    public String getNextReportVersionForProposal(Long proposalPK)
    throws Exception
    {

        try {
            // Asks the entity home for the last version label stored for the proposal; null means
            // the proposal has no report yet, so the initial version is returned.
            String last = this.getHome().getLastReportNumber(proposalPK);
            if (last == null) {
                return ReportVO.getINITIAL_VERSION();
            }
            else if(ReportVO.getMAX_VERSION().equals(last)){
                LOG.error(" Version out of range [" + ReportVO.getINITIAL_VERSION() + "-" + ReportVO.getMAX_VERSION() + "] - too many files for proposal pk  " + proposalPK  );
                throw new Exception("Version out of range - too many files");
            }
            else {
                // The next label is the first character's code point plus one, stored in a single
                // byte and decoded as UTF-8. Example: a last label "A" (65) gives 66, which
                // decodes as "B". Only the first character is used, and the result stays a single
                // character only while the new code point fits in one ASCII byte.
                Integer valeur = last.codePointAt(0) + 1;
                byte [] byteValeur = new byte[1];
                byteValeur[0] = valeur.byteValue();
                return new String(byteValeur, "UTF-8");
            }
        }
        catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            throw new Exception(message);
        }catch (Exception e) {
            LOG.error("Error finding report version", e);
            throw new Exception("Error finding report version " +e);
        }

    }

    /**
     * Creates a report and links it to each given experimental session in one transaction; any
     * failure marks the rollback, so neither the report nor its links are kept.
     */
    public ReportVO createReport(ReportVO aVO, List<Long> expSessionPks)
            throws CreateException, AccessDeniedException, FinderException,
            VOValidateException {
        MISCheckUtils.assertParam(aVO, "vo");
        checkCreateAccess(aVO.getProposalPk());
        try {
            // Existence must be checked before create. Checked afterwards, the new report would
            // always count, and addReportDataToProposal would never run for a proposal's first
            // report.
            boolean reportExists = this.getHome().getExiststReport(aVO.getProposalPk());
            ReportEntityLocal bean = this.getHome().create(aVO);

            if(!reportExists)
            {
            	ProposalServiceLocalHome proposalServiceLocalHome = (ProposalServiceLocalHome) ServiceLocator.getInstance()
    			.getHome(ProposalServiceLocalHome.class);
            	ProposalServiceLocal proposalService = proposalServiceLocalHome.create();
            	// Only a proposal's first report adds its report data; removeReport clears that
            	// data again when the last report goes.
            	proposalService.addReportDataToProposal(aVO.getProposalPk());
            }

            // Add report to the experimental sessions
            if (expSessionPks != null) {
                // A null list skips the linking. Each key must name an existing session; otherwise
                // a CreateException is thrown, and through the outer catch the whole creation is
                // rolled back.
                Iterator<Long> iter = expSessionPks.iterator();
                while (iter.hasNext()) {
                    Long expSessionPk = (Long) iter.next();
                    try {
                    	ExpSessionEntityLocalHome expSessionEntityLocalHome =
                    		(ExpSessionEntityLocalHome) ServiceLocator.getInstance()
            			    .getHome(ExpSessionEntityLocalHome.class);
                        ExpSessionEntityLocal expSessionEntityLocal = expSessionEntityLocalHome.findByPrimaryKey(expSessionPk);

                        // Links by the new entity's primary key, which exists as soon as create
                        // returns.
                        expSessionEntityLocal.addReport(bean.getPk());
                    } catch (FinderException fe) {
                        LOG.error("Error finding expSession " + expSessionPk + " while creating report planning linked to proposal "
                                + aVO.getProposalPk(), fe);
                        throw new CreateException("Error finding expSession " + expSessionPk + fe);
                    }
                }
            }
            return bean.getData();

        } catch (NamingException ne) {
            String message = "Could not look up one of the needed beans";
            LOG.error(message, ne);
            this.context.setRollbackOnly();
            throw new CreateException(message);
        } catch (CreateException ce) {
            LOG.error("Could not create one of the needed beans", ce);
            this.context.setRollbackOnly();
            throw ce;
        } catch (VOValidateException ve) {
            LOG.error("Could not validate the value object", ve);
            this.context.setRollbackOnly();
            throw ve;
        } catch (FinderException fe) {
            LOG.error("Could not validate the value object", fe);
            this.context.setRollbackOnly();
            throw fe;
        }
    }
}
