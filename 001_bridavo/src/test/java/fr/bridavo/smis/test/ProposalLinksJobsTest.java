/*
 * Tests the services bound to a proposal: participants, comments, gradings, technical feasibility,
 * publications and their links, proposal creation from a submission, and the read-only web service
 * facade. Each test creates its own rows with a PLJ or PLS prefix, changes them and checks the
 * result through the services' finders. The tests obtain services logged in as ADMIN_PK through
 * admin(...) and as USER_PK through user(...). Each test that shows an AccessDeniedException for
 * the user looks up an admin service again before its next admin call. The laboratory and the
 * co-proposer are created on first use and kept in static fields, and fixed keys in the 9400xx
 * range stand for submission and experiment rows.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.ExperimentService;
import fr.bridavo.smis.ejb.ExperimentServiceHome;
import fr.bridavo.smis.ejb.LaboratoryService;
import fr.bridavo.smis.ejb.LaboratoryServiceHome;
import fr.bridavo.smis.ejb.ProposalCommentService;
import fr.bridavo.smis.ejb.ProposalCommentServiceHome;
import fr.bridavo.smis.ejb.ProposalGradingService;
import fr.bridavo.smis.ejb.ProposalGradingServiceHome;
import fr.bridavo.smis.ejb.ProposalParticipantService;
import fr.bridavo.smis.ejb.ProposalParticipantServiceHome;
import fr.bridavo.smis.ejb.ProposalPublicationService;
import fr.bridavo.smis.ejb.ProposalPublicationServiceHome;
import fr.bridavo.smis.ejb.ProposalTechnicalFeasabilityService;
import fr.bridavo.smis.ejb.ProposalTechnicalFeasabilityServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.PublicationService;
import fr.bridavo.smis.ejb.PublicationServiceHome;
import fr.bridavo.smis.ejb.ScientistService;
import fr.bridavo.smis.ejb.ScientistServiceHome;
import fr.bridavo.smis.ejb.SMISWebService;
import fr.bridavo.smis.ejb.SMISWebServiceHome;
import fr.bridavo.smis.ejb.UserPublicationService;
import fr.bridavo.smis.ejb.UserPublicationServiceHome;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalCommentTextVO;
import fr.bridavo.smis.vos.ProposalCommentVO;
import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.UserPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.FinderException;

import org.junit.Test;

/** J49–J54: participants, comments, gradings, technical feasibility, publications and their links. */
public class ProposalLinksJobsTest extends ContainerTestSupport {

    /** Keys of submissions and experiments no other test uses (no foreign keys bind them). */
    private static final Long PLJ_SUBMISSION = Long.valueOf(940001L);
    private static final Long PLJ_EXPERIMENT = Long.valueOf(940002L);
    private static final Long PLJ_FACADE_SUBMISSION = Long.valueOf(940003L);
    private static final Long PLJ_SUBMISSION_TO_PROPOSAL = Long.valueOf(940004L);
    /**
     * Used only by the participants test, for the main proposers of a submission that has no
     * proposal.
     */
    private static final Long PLJ_SUBMISSION_TWO_MAINS = Long.valueOf(940005L);

    /**
     * Makes sure category PLJ exists and creates a proposal with no participants; each test adds
     * what it needs.
     */
    private static ProposalVO proposal(String title) throws Exception {
        ProposalJobsTest.category("PLJ");
        return ProposalJobsTest.proposals().createNewProposal(ProposalJobsTest.newProposal("PLJ", title));
    }

    /** Laboratory of the participants (a participant row is joined to its laboratory). */
    private static Long labPk;

    /**
     * Created on the first call and reused afterwards, so every participant and the co-proposer
     * share one laboratory.
     */
    private static Long lab() throws Exception {
        if (labPk == null) {
            LaboratoryVO vo = new LaboratoryVO();
            vo.setName("PLJ Laboratory");
            vo.setCountryCode("FR");
            vo.setCity("Grenoble");
            labPk = ((LaboratoryService) admin(LaboratoryServiceHome.class)).createLaboratory(vo).getPk();
        }
        return labPk;
    }

    /** A second scientist (participants are joined to their scientist). */
    private static Long coProposerPk;

    /**
     * Calls lab() first because the scientist is created with the laboratory as employer.
     */
    private static Long coProposer() throws Exception {
        if (coProposerPk == null) {
            ScientistVO vo = new ScientistVO();
            vo.setName("PLJCOPROPOSER");
            vo.setFirstName("Pat");
            vo.setEmail("pljco@localhost");
            vo.setEmployerPk(lab());
            coProposerPk = ((ScientistService) admin(ScientistServiceHome.class)).createScientist(vo, false, null, true).getPk();
        }
        return coProposerPk;
    }

    /**
     * Every participant built here is a proposer at the shared laboratory; proposalPk may be null
     * when the row is tied to a submission instead.
     */
    private static ProposalParticipantVO participant(Long proposalPk, Long scientistPk, boolean main) throws Exception {
        ProposalParticipantVO vo = new ProposalParticipantVO();
        vo.setProposalPk(proposalPk);
        vo.setLabPk(lab());
        vo.setScientistPk(scientistPk);
        vo.setMainProposer(Boolean.valueOf(main));
        vo.setProposer(Boolean.TRUE);
        return vo;
    }

    @Test
    public void j49ManageProposalParticipants() throws Exception {
        ProposalParticipantService s = (ProposalParticipantService) admin(ProposalParticipantServiceHome.class);
        ProposalVO p = proposal("PLJ participants");
        // The main proposer is the admin scientist, the co-proposer a second scientist, so the two
        // rows differ by scientist and by the main flag.
        ProposalParticipantVO main = s.createProposalParticipant(participant(p.getPk(), Long.valueOf(ADMIN_PK), true));
        ProposalParticipantVO co = s.createProposalParticipant(participant(p.getPk(), coProposer(), false));
        assertEquals(2, s.findProposalParticipantsForProposal(p.getPk(), false, false, false, false, false).length);
        // Of the two rows, only the one created with main set to true is returned.
        ProposalParticipantVO[] mains = s.findMainProposersForProposal(p.getPk(), false, false, false, false, false);
        assertEquals(1, mains.length);
        assertEquals(main.getPk(), mains[0].getPk());

        // The VO returned by create carries its key, so the update changes that existing row.
        co.setContact(Boolean.TRUE);
        s.updateProposalParticipant(co);
        assertEquals(Boolean.TRUE, s.findProposalParticipantByPk(co.getPk(), false, false, false, false, false).getContact());

        s.removeProposalParticipant(co.getPk());
        assertEquals(1, s.findProposalParticipantsForProposal(p.getPk(), false, false, false, false, false).length);
        try {
            // A participant built without a scientist key must be refused at validation, before
            // anything is stored.
            s.createProposalParticipant(participant(p.getPk(), null, false));
            fail("participant without scientist created");
        } catch (VOValidateException expected) {
            // scientist required
        }

        // every main proposer of a submission is removed with its other participants
        for (boolean isMain : new boolean[] { true, true, false }) {
            ProposalParticipantVO vo = participant(null, Long.valueOf(ADMIN_PK), isMain);
            vo.setProposalSubmissionPk(PLJ_SUBMISSION_TWO_MAINS);
            s.createProposalParticipant(vo);
        }
        s.removeProposalParticipantsForProposalSubmission(PLJ_SUBMISSION_TWO_MAINS);
        assertEquals(0, s.findProposalParticipantsForProposalSubmission(PLJ_SUBMISSION_TWO_MAINS, false, false, false, false, false).length);
    }

    @Test
    public void j39ProposalFromSubmission() throws Exception {
        ProposalJobsTest.category("PLS");
        // Inserts instruments 940011 and 940012 directly by SQL so their keys can serve as the
        // requested beamlines below.
        for (long bl = 940011L; bl <= 940012L; bl++) {
            execute("INSERT INTO INSTRUMENT (INSTR_NO, INSTR_NOM) VALUES (" + bl + ", 'PLJBL" + bl + "')");
        }
        ProposalParticipantService pps = (ProposalParticipantService) admin(ProposalParticipantServiceHome.class);
        // The main proposer is tied to the submission before any proposal exists; the creation
        // below must move it to the new proposal.
        ProposalParticipantVO mp = participant(null, Long.valueOf(ADMIN_PK), true);
        mp.setProposalSubmissionPk(PLJ_SUBMISSION_TO_PROPOSAL);
        mp = pps.createProposalParticipant(mp);

        ProposalSubmissionVO submission = new ProposalSubmissionVO();
        submission.setPk(PLJ_SUBMISSION_TO_PROPOSAL);
        // The 63-character title is longer than the proposal title accepts; only its first 35
        // characters are expected back.
        submission.setTitle("PLJ a submitted title that is longer than thirty-five characters");
        submission.setBag(Boolean.FALSE);
        submission.setLongTerm(Boolean.FALSE);
        submission.setRequestedShifts(Integer.valueOf(12));
        ProposalService s = ProposalJobsTest.proposals();
        // Three beamline entries with a null in the middle; two experiments are expected, so the
        // null entry yields none. The last argument, the final number, is left null here.
        ProposalVO p = s.createNewProposalFromProposalSubmission(submission, new Long[] { Long.valueOf(940011L), null, Long.valueOf(940012L) }, "PLS", null);
        assertEquals("PLS", p.getCategoryCode());
        assertEquals(PLJ_SUBMISSION_TO_PROPOSAL, p.getProposalSubmissionPk());
        // Cutting after 35 characters ends in "longe", the middle of "longer".
        assertEquals("PLJ a submitted title that is longe", p.getTitle()[0]);
        // one experiment per requested beamline, the requested shifts on the first
        ExperimentService experiments = (ExperimentService) admin(ExperimentServiceHome.class);
        ExperimentVO[] exps = experiments.findExperimentsForProposal(p.getPk(), false, false, false, false, false);
        assertEquals(2, exps.length);
        // The shifts are summed because the order of the two experiments is not fixed; the total
        // must equal the 12 requested.
        int shifts = exps[0].getRequestedShifts().intValue() + exps[1].getRequestedShifts().intValue();
        assertEquals(12, shifts);
        // the submission's participants now belong to the proposal
        assertEquals(p.getPk(), pps.findProposalParticipantByPk(mp.getPk(), false, false, false, false, false).getProposalPk());
        try {
            // Asks for a final number 50 past the category's current counter, with no beamlines,
            // and expects the creation to be refused.
            s.createNewProposalFromProposalSubmission(submission, new Long[0], "PLS", Integer.valueOf(p.getCategoryCounter().intValue() + 50));
            fail("final number beyond the category counter accepted");
        } catch (javax.ejb.CreateException expected) {
            // must not be greater than the counter
        }
    }

    @Test
    public void j48ExternalReadFacade() throws Exception {
        ProposalParticipantService pps = (ProposalParticipantService) admin(ProposalParticipantServiceHome.class);
        // the light views join a participant to its proposal's submission
        execute("INSERT INTO PROPSBM (PROPSBM_NO, PROPSBM_TYPE_PROPOSAL) VALUES (" + PLJ_FACADE_SUBMISSION + ", 1)");
        ProposalJobsTest.category("PLJ");
        ProposalVO p = ProposalJobsTest.newProposal("PLJ", "PLJ facade");
        p.setProposalSubmissionPk(PLJ_FACADE_SUBMISSION);
        p = ProposalJobsTest.proposals().createNewProposal(p);
        pps.createProposalParticipant(participant(p.getPk(), Long.valueOf(ADMIN_PK), true));
        pps.createProposalParticipant(participant(p.getPk(), coProposer(), false));

        SMISWebService ws = (SMISWebService) admin(SMISWebServiceHome.class);
        // getProposalPK returns a primitive long, so the key is compared through longValue.
        assertEquals(p.getPk().longValue(), ws.getProposalPK("PLJ", p.getCategoryCounter()));
        ProposalParticipantInfoLightVO[] mains = ws.findMainProposersForProposal(p.getPk());
        assertEquals(1, mains.length);
        assertEquals(Long.valueOf(ADMIN_PK), mains[0].getScientistPk());
        assertEquals(2, ws.findScientistsForProposalByNameAndFirstName(p.getPk(), null, null).length);
        // The partial name "PLJCOPRO" with first name "Pat" and a limit of 10 must find only the
        // co-proposer.
        ProposalParticipantInfoLightVO[] found = ws.findScientistsByNameAndFirstName("PLJCOPRO", "Pat", 10);
        assertEquals(1, found.length);
        assertEquals("PLJCOPROPOSER", found[0].getScientistName());
        try {
            // 99999 is taken as a counter no PLJ proposal reaches, so the lookup must fail with
            // FinderException.
            ws.getProposalPK("PLJ", Integer.valueOf(99999));
            fail("unknown proposal number answered");
        } catch (FinderException expected) {
            // no such proposal
        }
        try {
            // A one-letter name is refused before any search.
            ws.findScientistsByNameAndFirstName("P", null, 10);
            fail("one-letter name accepted");
        } catch (FinderException expected) {
            // at least two characters
        }
    }

    @Test
    public void j49PlainScientistCannotAddParticipants() throws Exception {
        ProposalVO p = proposal("PLJ guarded participants");
        ProposalParticipantService user = (ProposalParticipantService) user(ProposalParticipantServiceHome.class);
        try {
            // The plain scientist tries to add himself as main proposer of a proposal he has no
            // right on.
            user.createProposalParticipant(participant(p.getPk(), Long.valueOf(USER_PK), true));
            fail("scientist 2 added himself to a proposal");
        } catch (AccessDeniedException expected) {
            // no right on that proposal
        }
        // the embedded container runs a call as the thread's last login: log in again as admin
        ProposalParticipantService admin = (ProposalParticipantService) admin(ProposalParticipantServiceHome.class);
        // The refused call must have left the proposal without any participant.
        assertEquals(0, admin.findProposalParticipantsForProposal(p.getPk(), false, false, false, false, false).length);
    }

    @Test
    public void j50ProposalCommentsAndStandardTexts() throws Exception {
        ProposalCommentService s = (ProposalCommentService) admin(ProposalCommentServiceHome.class);
        ProposalVO p = proposal("PLJ comments");
        ProposalCommentTextVO std = new ProposalCommentTextVO();
        std.setCode("PLJS");
        std.setText("PLJ standard text");
        // A standard comment stores its text with the code PLJS, which findCommentTextByCode finds
        // below.
        ProposalCommentVO first = s.createStandardProposalComment(std, p.getPk());
        ProposalCommentTextVO free = new ProposalCommentTextVO();
        free.setText("PLJ free text");
        // A free comment has no code and is created with an explicit order of 5.
        ProposalCommentVO second = s.createProposalComment(free, p.getPk(), 5);
        assertEquals("PLJ free text", second.getCommentTextVO().getText());
        assertEquals(1, s.findCommentTextByCode("PLJS").length);

        ProposalCommentVO[] all = s.findAllProposalCommentsForProposal(p.getPk());
        assertEquals(2, all.length);
        // renumbered in the order given: second first
        s.orderProposalComments(new ProposalCommentVO[] { second, first });
        ProposalCommentVO[] reordered = s.findAllProposalCommentsForProposal(p.getPk());
        assertEquals(second.getPk(), reordered[0].getPk());
        assertEquals(Integer.valueOf(1), reordered[0].getOrder());
        assertEquals(Integer.valueOf(2), reordered[1].getOrder());
        try {
            // One comment given while the proposal has two, so the count check refuses it.
            s.orderProposalComments(new ProposalCommentVO[] { first });
            fail("partial list reordered");
        } catch (javax.ejb.CreateException expected) {
            // count differs from the database
        }

        s.removeProposalComment(second.getPk());
        assertEquals(1, s.findAllProposalCommentsForProposal(p.getPk()).length);
        // a comment without order follows the last live one (first, now at 2)
        assertEquals(Integer.valueOf(3), s.addStandardCommentToProposal(first.getCommentTextPk(), p.getPk()).getOrder());

        ProposalCommentService user = (ProposalCommentService) user(ProposalCommentServiceHome.class);
        try {
            // The free-text VO is reused here only to show that the plain scientist may not
            // comment.
            user.createProposalComment(free, p.getPk(), 1);
            fail("scientist 2 commented");
        } catch (AccessDeniedException expected) {
            // no right
        }
    }

    @Test
    public void j51ManageGradings() throws Exception {
        ProposalGradingService s = (ProposalGradingService) admin(ProposalGradingServiceHome.class);
        ProposalVO p = proposal("PLJ gradings");
        // a is only built here and stored after b; the two reviewers are ADMIN_PK and USER_PK,
        // giving two gradings on one proposal.
        ProposalGradingVO a = grading(p.getPk(), ADMIN_PK, 3.5f);
        ProposalGradingVO b = s.createProposalGrading(grading(p.getPk(), USER_PK, 4.0f));
        a = s.createProposalGrading(a);
        assertEquals(2, s.findProposalGradingByProposal(p.getPk(), false, false, false).length);
        b.setMark(Float.valueOf(2.0f));
        s.updateProposalGrading(b);
        // Marks are floats, so the comparison allows a difference of 0.001.
        assertEquals(2.0f, s.findProposalGradingByPk(b.getPk(), false, false, false).getMark().floatValue(), 0.001f);
        try {
            // A mark of -1 must be refused at validation.
            s.createProposalGrading(grading(p.getPk(), ADMIN_PK, -1f));
            fail("negative mark stored");
        } catch (VOValidateException expected) {
            // mark must not be negative
        }
        ProposalGradingService user = (ProposalGradingService) user(ProposalGradingServiceHome.class);
        try {
            user.removeProposalGrading(a.getPk());
            fail("scientist 2 removed a grading");
        } catch (AccessDeniedException expected) {
            // admin data
        }
        // A fresh admin lookup before the cleanup, after the refused user call.
        s = (ProposalGradingService) admin(ProposalGradingServiceHome.class);
        s.removeProposalGradingsForProposal(p.getPk());
        assertEquals(0, s.findProposalGradingByProposal(p.getPk(), false, false, false).length);
    }

    private static ProposalGradingVO grading(Long proposalPk, long reviewer, float mark) {
        ProposalGradingVO vo = new ProposalGradingVO();
        vo.setProposalPk(proposalPk);
        vo.setReviewerPk(Long.valueOf(reviewer));
        vo.setMark(Float.valueOf(mark));
        vo.setComment("PLJ grade " + mark);
        return vo;
    }

    @Test
    public void j52TechnicalFeasibility() throws Exception {
        ProposalTechnicalFeasabilityService s = (ProposalTechnicalFeasabilityService) admin(ProposalTechnicalFeasabilityServiceHome.class);
        // Feasibility rows are tied only to the fixed experiment key, with no proposal created.
        ProposalTechnicalFeasabilityVO a = s.createProposalTechnicalFeasability(feasibility(true, 9));
        ProposalTechnicalFeasabilityVO b = s.createProposalTechnicalFeasability(feasibility(false, 0));
        assertEquals(2, s.findProposalTechnicalFeasabilitysByExperiment(PLJ_EXPERIMENT, false).length);
        a.setRecommendedShifts(Integer.valueOf(12));
        s.updateProposalTechnicalFeasability(a);
        assertEquals(Integer.valueOf(12), s.findProposalTechnicalFeasabilityByPk(a.getPk(), false).getRecommendedShifts());
        // The row created as not feasible with 0 shifts must keep its flag after the other row was
        // updated.
        assertEquals(Boolean.FALSE, s.findProposalTechnicalFeasabilityByPk(b.getPk(), false).getFeasable());
        ProposalTechnicalFeasabilityService user = (ProposalTechnicalFeasabilityService) user(ProposalTechnicalFeasabilityServiceHome.class);
        try {
            // A plain scientist may not write feasibility data.
            user.createProposalTechnicalFeasability(feasibility(true, 1));
            fail("scientist 2 wrote a feasibility");
        } catch (AccessDeniedException expected) {
            // admin data
        }
        s = (ProposalTechnicalFeasabilityService) admin(ProposalTechnicalFeasabilityServiceHome.class);
        s.removeProposalTechnicalFeasability(a.getPk());
        s.removeProposalTechnicalFeasability(b.getPk());
        // Both rows of the experiment are removed, so none must remain.
        assertEquals(0, s.findProposalTechnicalFeasabilitysByExperiment(PLJ_EXPERIMENT, false).length);
    }

    private static ProposalTechnicalFeasabilityVO feasibility(boolean feasable, int shifts) {
        ProposalTechnicalFeasabilityVO vo = new ProposalTechnicalFeasabilityVO();
        vo.setExperimentPk(PLJ_EXPERIMENT);
        vo.setFeasable(Boolean.valueOf(feasable));
        vo.setRecommendedShifts(Integer.valueOf(shifts));
        vo.setComment("PLJ feasibility");
        return vo;
    }

    @Test
    public void j53ManagePublications() throws Exception {
        PublicationService s = (PublicationService) admin(PublicationServiceHome.class);
        PublicationVO a = s.createPublication(publication("PLJ Alpha et al., J. Test 1 (2026)"));
        PublicationVO b = s.createPublication(publication("PLJ Beta et al., J. Test 2 (2026)"));
        // Matches both rows; the j54 descriptions begin "PLJL" and do not contain "PLJ ", so they
        // stay out of this count.
        assertEquals(2, s.findPublicationsByDescription("PLJ ", false).length);
        b.setDescription("PLJ Beta et al., J. Test 3 (2026)");
        s.updatePublication(b);
        assertEquals("PLJ Beta et al., J. Test 3 (2026)", s.findPublicationByPk(b.getPk()).getDescription());
        assertEquals(2, s.findPublicationsByPks(new Long[] { a.getPk(), b.getPk() }).length);
        try {
            // An empty description must be refused at validation.
            s.createPublication(publication(""));
            fail("publication without description");
        } catch (VOValidateException expected) {
            // description required
        }
        PublicationService user = (PublicationService) user(PublicationServiceHome.class);
        try {
            user.removePublication(a.getPk());
            fail("scientist 2 removed a publication");
        } catch (AccessDeniedException expected) {
            // admin data
        }
        s = (PublicationService) admin(PublicationServiceHome.class);
        // The admin removes a, so the description search must find only b.
        s.removePublication(a.getPk());
        assertEquals(1, s.findPublicationsByDescription("PLJ ", false).length);
    }

    @Test
    public void j54LinkPublications() throws Exception {
        PublicationService pubs = (PublicationService) admin(PublicationServiceHome.class);
        PublicationVO a = pubs.createPublication(publication("PLJL linked one"));
        PublicationVO b = pubs.createPublication(publication("PLJL linked two"));

        ProposalPublicationService pp = (ProposalPublicationService) admin(ProposalPublicationServiceHome.class);
        pp.createProposalPublication(proposalPublication(a.getPk()));
        pp.createProposalPublication(proposalPublication(b.getPk()));
        // Proposal publications are keyed by the submission, so both links are read back through
        // PLJ_SUBMISSION.
        assertEquals(2, pp.findPublicationsByProposal(PLJ_SUBMISSION).length);
        assertNotNull(pp.findPublicationsByPublicationAndProposal(b.getPk(), PLJ_SUBMISSION));

        UserPublicationService up = (UserPublicationService) admin(UserPublicationServiceHome.class);
        // The admin may already have publications from other tests, so the count is checked
        // relative to this starting value.
        int before = up.findPublicationsByProposer(Long.valueOf(ADMIN_PK)).length;
        UserPublicationVO link = new UserPublicationVO();
        link.setProposerPk(Long.valueOf(ADMIN_PK));
        link.setPublicationPk(a.getPk());
        // The user publication link also takes the submission key.
        link = up.createUserPublication(link, PLJ_SUBMISSION);
        assertEquals(before + 1, up.findPublicationsByProposer(Long.valueOf(ADMIN_PK)).length);
        boolean listed = false;
        for (PublicationVO mine : pubs.findPublicationsForUser(Long.valueOf(ADMIN_PK))) {
            // |= keeps listed true once a is seen, whatever comes after it in the array.
            listed |= a.getPk().equals(mine.getPk());
        }
        assertTrue(listed);
        // Removing the link must bring the count back to where it started.
        up.removeUserPublication(link.getPk(), PLJ_SUBMISSION);
        assertEquals(before, up.findPublicationsByProposer(Long.valueOf(ADMIN_PK)).length);

        ProposalPublicationService user = (ProposalPublicationService) user(ProposalPublicationServiceHome.class);
        try {
            // A plain scientist may not unlink the submission's publications.
            user.removeProposalPublicationsForProposalSubmission(PLJ_SUBMISSION);
            fail("scientist 2 unlinked publications");
        } catch (AccessDeniedException expected) {
            // no right on the submission
        }
        pp = (ProposalPublicationService) admin(ProposalPublicationServiceHome.class);
        // Removes every publication link of the submission, so the finder must return none.
        pp.removeProposalPublicationsForProposalSubmission(PLJ_SUBMISSION);
        assertEquals(0, pp.findPublicationsByProposal(PLJ_SUBMISSION).length);
    }

    /**
     * Every link built here points at PLJ_SUBMISSION, which only the publication-link test uses.
     */
    private static ProposalPublicationVO proposalPublication(Long publicationPk) {
        ProposalPublicationVO vo = new ProposalPublicationVO();
        vo.setProposalSubmissionPk(PLJ_SUBMISSION);
        vo.setPublicationPk(publicationPk);
        return vo;
    }
}
