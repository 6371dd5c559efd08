/*
 * Answers web-service queries by handing each call to a local service got from the service
 * locator: proposals, experiment sessions, sample sheets and proposal participants. No state is
 * kept between calls apart from the container's session context. Every method maps a naming or
 * service-creation failure to FinderException, so callers see a single checked failure type. The
 * participant searches also check their input and turn name fragments into SQL LIKE patterns
 * before handing them on.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class SMISWebServiceBean implements SessionBean {
    private static final Logger LOG=Logger.getLogger(SMISWebServiceBean.class);

    private SessionContext context = null;

    public SMISWebServiceBean() {}

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException { this.context = ctx; }

    public void ejbRemove() throws EJBException, RemoteException {}

    public void ejbActivate() throws EJBException, RemoteException {}

    public void ejbPassivate() throws EJBException, RemoteException {}

    public void ejbCreate() throws CreateException {}

    /**
     * Passes both date strings unchanged to the proposal service; nothing is parsed here.
     */
    public long[] findNewMXProposalPKs(String minValidationDateStr, String maxValidationDateStr) throws FinderException {
        try {
            ProposalServiceLocal service=(ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
            return service.findNewMXProposalPKs(minValidationDateStr, maxValidationDateStr);
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Resolves the pk from a proposal code and number through the category-and-counter lookup of
     * the proposal service.
     */
    public long getProposalPK(String code, Integer proposalNumber) throws FinderException {
        try {
            ProposalServiceLocal service=(ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
            return service.getProposalPkByCategAndCounter(code, proposalNumber);
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Returns the session array exactly as the service gives it, with no filtering.
     */
    public ExpSessionInfoLightVO[] findSessionsInfoLightForProposalPk(Long proposalPk) throws FinderException {
        try {
            ExpSessionInfoLightServiceLocal service=(ExpSessionInfoLightServiceLocal)ServiceLocator.getInstance().getService(ExpSessionInfoLightServiceLocalHome.class);
            ExpSessionInfoLightVO results[]=service.findSessionsForProposalPk(proposalPk);
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * maxAgeInDays is forwarded untouched, including null, and the one-argument overload relies on
     * that.
     */
    public ExpSessionInfoLightVO[] findRecentSessionsInfoLightForProposalPk(Long proposalPk, Integer maxAgeInDays) throws FinderException {
        try {
            ExpSessionInfoLightServiceLocal service=(ExpSessionInfoLightServiceLocal)ServiceLocator.getInstance().getService(ExpSessionInfoLightServiceLocalHome.class);
            ExpSessionInfoLightVO results[]=service.findSessionsForProposalRecentPk(proposalPk, maxAgeInDays);
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Makes the same service call as the two-argument form with a null age limit, so the backing
     * service decides what null means.
     */
    public ExpSessionInfoLightVO[] findRecentSessionsInfoLightForProposalPk(Long proposalPk) throws FinderException {
        try {
            ExpSessionInfoLightServiceLocal service=(ExpSessionInfoLightServiceLocal)ServiceLocator.getInstance().getService(ExpSessionInfoLightServiceLocalHome.class);
            ExpSessionInfoLightVO results[]=service.findSessionsForProposalRecentPk(proposalPk, null);
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Looks up sample sheets by proposal pk through the sample sheet service and returns them
     * unchanged.
     */
    public SampleSheetInfoLightVO[] findSamplesheetInfoLightForProposalPk(Long proposalPk) throws FinderException {
        try {
            SampleSheetInfoLightServiceLocal service=(SampleSheetInfoLightServiceLocal)ServiceLocator.getInstance().getService(SampleSheetInfoLightServiceLocalHome.class);
            SampleSheetInfoLightVO results[]=service.findByProposalPk(proposalPk);
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Searches all scientists by a name prefix and an optional first-name suffix. The checks below
     * throw FinderException inside the try. Only naming and creation failures are caught, so these
     * reach the caller as they are.
     */
    public ProposalParticipantInfoLightVO[] findScientistsByNameAndFirstName(String name, String firstName, int maxResults) throws FinderException {
        try {
            // A null name, or one shorter than two characters such as "D", is rejected before any
            // lookup.
            if(name == null || name.length() < 2) {
                throw new FinderException("Specified name must contain at least 2 characters");
            }

            // A percent sign supplied by the caller would act as a LIKE wildcard, so it is refused
            // wherever it appears in either field.
            if(name != null && name.contains("%") || firstName != null && firstName.contains("%")) {
                throw new FinderException("Specified search criteria contain illegal characters");
            }
            ProposalParticipantInfoLightServiceLocal service=(ProposalParticipantInfoLightServiceLocal)ServiceLocator.getInstance().getService(ProposalParticipantInfoLightServiceLocalHome.class);
            // The name becomes a prefix match. The first name becomes a suffix match, or matches
            // anything when null. Example: name "Du" and firstName "Jean" give "Du%" and "%Jean";
            // a null firstName gives "%".
            ProposalParticipantInfoLightVO results[]=service.findByScientistName(name + "%", firstName == null ? "%" : "%" + firstName);
            // The limit is the smaller of maxResults and 200. A maxResults of 500 is capped at
            // 200, and a maxResults of 10 with 11 hits throws. A maxResults of 0 rejects any
            // non-empty result, and a negative value rejects even an empty one. A null result
            // passes through as null.
            if(results != null && results.length > Math.min(maxResults, 200)) {
                throw new FinderException("Found too many results (" + results.length + ")! Please limit the results by refining your search criteria.");
            }
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Searches the participants of one proposal. The only check here is the null pk test; the
     * names are turned into patterns below.
     */
    public ProposalParticipantInfoLightVO[] findScientistsForProposalByNameAndFirstName(Long proposalPk, String name, String firstName) throws FinderException {
        try {
            if(proposalPk == null) {
                throw new FinderException("Proposal pk is empty!");
            }
            // A null name matches every participant; otherwise it becomes a prefix, so "Ma" turns
            // into "Ma%".
            if(name == null) {
                name = "%";
            } else {
                name = name + "%";
            }

            // The first name becomes a substring match, so "ie" turns into "%ie%", or "%" when
            // null.
            if(firstName == null) {
                firstName = "%";
            } else {
                firstName = "%" + firstName + "%";
            }
            ProposalParticipantInfoLightServiceLocal service=(ProposalParticipantInfoLightServiceLocal)ServiceLocator.getInstance().getService(ProposalParticipantInfoLightServiceLocalHome.class);
            ProposalParticipantInfoLightVO results[]=service.findByProposalAndScientistName(proposalPk, name, firstName);
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }

    /**
     * Returns the main proposers of a proposal. A null pk is refused before the service is looked
     * up.
     */
    public ProposalParticipantInfoLightVO[] findMainProposersForProposal(Long proposalPk) throws FinderException {
        try {
            if(proposalPk == null) {
                throw new FinderException("Proposal pk is empty!");
            }
            ProposalParticipantInfoLightServiceLocal service=(ProposalParticipantInfoLightServiceLocal)ServiceLocator.getInstance().getService(ProposalParticipantInfoLightServiceLocalHome.class);
            ProposalParticipantInfoLightVO results[]=service.findMainProposersForProposal(proposalPk);
            return results;
        } catch(NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look create of the needed beans", e);
            throw new FinderException("Could not create one of the needed beans");
        }
    }
}
