/*
 * Runs the experiment-report and BAG-report services end to end in the embedded container. It
 * covers experiment reports tied to sessions and uploaded files, BAG reports prefilled from
 * submission rows, their participants and publications, and the PDFs generated from them. The
 * class setup merges four submission rows before any test runs. Each test then looks up services
 * through ServiceLocator under an administrator or user login, and checks what comes back or the
 * files written. The static builders (proposal, session, report, bagReport, sample) make the value
 * objects that are passed in; session needs the key that proposal returns. Tests that store BAG
 * reports remove them again.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.BAGDatasetsShiftsService;
import fr.bridavo.smis.ejb.BAGDatasetsShiftsServiceHome;
import fr.bridavo.smis.ejb.BAGReportParticipantService;
import fr.bridavo.smis.ejb.BAGReportParticipantServiceHome;
import fr.bridavo.smis.ejb.BAGReportPublicationService;
import fr.bridavo.smis.ejb.BAGReportPublicationServiceHome;
import fr.bridavo.smis.ejb.BAGReportService;
import fr.bridavo.smis.ejb.BAGReportServiceHome;
import fr.bridavo.smis.ejb.ExpSessionService;
import fr.bridavo.smis.ejb.ExpSessionServiceHome;
import fr.bridavo.smis.ejb.ExperimentService;
import fr.bridavo.smis.ejb.ExperimentServiceHome;
import fr.bridavo.smis.ejb.PublicationService;
import fr.bridavo.smis.ejb.PublicationServiceHome;
import fr.bridavo.smis.ejb.ReportService;
import fr.bridavo.smis.ejb.ReportServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.junit.BeforeClass;
import org.junit.Test;

/** J81–J86 experiment reports, BAG reports, their participants/publications and their PDFs. */
public class ReportJobsTest extends ContainerTestSupport {

    /** BAG submissions (no service makes a bare submission row): 7201 BAG, 7202 not BAG, 7203 new BAG, 7204 BAG. */
    @BeforeClass
    public static void submissions() throws Exception {
        // Columns are submission number, title, BAG flag and new-proposal flag. The rules test
        // relies on 7202 having BAG 'N' and on 7203 having new-proposal 'Y' while still being BAG;
        // 7201 and 7204 are the usable ones.
        String[][] rows = { { "7201", "RJ bag one", "Y", "N" }, { "7202", "RJ not bag", "N", "N" }, { "7203", "RJ new bag", "Y", "Y" },
                { "7204", "RJ bag two", "Y", "N" } };
        for (String[] r : rows) {
            // MERGE with KEY updates an existing row instead of failing on a duplicate key, so
            // rerunning against the same database works. 'RJ Proposer' is the main proposer the
            // tests later expect in a prefilled report and in the template PDF.
            execute("MERGE INTO PROPSBM (PROPSBM_NO, PROPSBM_SC_MAT, PROPSBM_TITLE, PROPSBM_MAIN_PROPOSER, PROPSBM_BAG, PROPSBM_NEW_PROPOSAL,"
                    + " PROPSBM_VALID, DCR) KEY (PROPSBM_NO) VALUES (" + r[0] + ", 1, '" + r[1] + "', 'RJ Proposer', '" + r[2] + "', '" + r[3] + "', 'N', SYSDATE)");
        }
    }

    /** A session of a new experiment of the proposal on beamline 97201. */
    static Long session(Long proposalPk, int day) throws Exception {
        // a beamline to plan the sessions on
        execute("MERGE INTO INSTRUMENT (INSTR_NO, INSTR_NOM, INSTR_LIB, INSTR_START_TIME_SHIFT1, INSTR_START_TIME_SHIFT2,"
                + " INSTR_START_TIME_SHIFT3, INSTR_END_TIME_SHIFT1, INSTR_END_TIME_SHIFT2, INSTR_END_TIME_SHIFT3) KEY (INSTR_NO)"
                + " VALUES (97201, 'RJ97', 'RJ beamline', '08:00', '16:00', '00:00', '16:00', '00:00', '08:00')");
        // The experiment requests and gets three shifts on the beamline merged above, matching the
        // three-shift session built below.
        ExperimentVO exp = new ExperimentVO();
        exp.setProposalPk(proposalPk);
        exp.setBeamlinePk(Long.valueOf(97201));
        exp.setRequestedShifts(Integer.valueOf(3));
        exp.setAllocatedShifts(Integer.valueOf(3));
        exp.setExperimentYear(Integer.valueOf(2033));
        exp.setExperimentMonth(Integer.valueOf(3));
        // The returned VO replaces the local one because only the stored experiment carries the
        // primary key the session needs.
        exp = ((ExperimentService) ServiceLocator.getInstance().getService(asAdmin(), ExperimentServiceHome.class)).createExperiment(exp);
        ExpSessionVO s = new ExpSessionVO();
        s.setExperimentPk(exp.getPk());
        s.setExperimentVO(exp);
        // clear() zeroes the time fields so the session starts at midnight; month index 2 is the
        // third month in Calendar's zero-based months, matching experimentMonth 3.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(2033, 2, day);
        s.setStartDate(c.getTime());
        // Starting at shift 1 with three shifts covers the beamline's three 8-hour shifts, so the
        // end is set 24 hours after the start.
        s.setStartShift(Integer.valueOf(1));
        s.setShifts(Integer.valueOf(3));
        s.setLostShifts(Integer.valueOf(0));
        c.add(java.util.Calendar.HOUR_OF_DAY, 24);
        s.setEndDate(c.getTime());
        // Only the new session's key is returned; callers pass it on as a report's session list.
        return ((ExpSessionService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionServiceHome.class)).createExpSession(s, false).getPk();
    }

    /** A proposal of category RJT, made through the services. */
    static Long proposal(String title) throws Exception {
        // The category is ensured before the proposal is built with code RJT through
        // ProposalJobsTest's helpers; only the stored proposal's key is returned.
        ensureCategory("RJT", "Report jobs test category");
        return ProposalJobsTest.proposals().createNewProposal(ProposalJobsTest.newProposal("RJT", title)).getPk();
    }

    /**
     * Builds an unsaved report submitted by the administrator. The comment carries the version so
     * the reports of one proposal differ, and the file name given is the one removeReport later
     * looks for in the reports upload directory.
     */
    static ReportVO report(Long proposalPk, String version, String file) {
        ReportVO vo = new ReportVO();
        vo.setProposalPk(proposalPk);
        vo.setVersion(version);
        vo.setFileName(file);
        vo.setUserFileName("my report.pdf");
        vo.setUserComment("RJ comment " + version);
        vo.setSubmitterPk(Long.valueOf(ADMIN_PK));
        return vo;
    }

    @Test
    public void j81ExperimentReports() throws Exception {
        // Each test makes its own proposal so report counts start at zero.
        Long proposalPk = proposal("RJ proposal with reports");
        ReportService s = (ReportService) ServiceLocator.getInstance().getService(asAdmin(), ReportServiceHome.class);

        // The next version is a letter: "A" while the proposal has no report, then "B" once A is
        // stored.
        assertEquals("A", s.getNextReportVersionForProposal(proposalPk));
        // A null session list stores a report linked to no session.
        ReportVO a = s.createReport(report(proposalPk, "A", "rjt_" + proposalPk + "_A.pdf"), null);
        assertEquals("B", s.getNextReportVersionForProposal(proposalPk));
        // the second report covers two sessions of the proposal
        Long s1 = session(proposalPk, 2);
        Long s2 = session(proposalPk, 9);
        // Report B is linked to both sessions, so it is found from session s2 and, read with the
        // last flag true, lists two session VOs.
        ReportVO b = s.createReport(report(proposalPk, "B", "rjt_" + proposalPk + "_B.pdf"), java.util.Arrays.asList(s1, s2));
        assertEquals(2, s.findReportsForProposal(proposalPk, false, false, false).length);
        assertEquals(b.getPk(), s.findReportsForExpSession(s2, false, false, false)[0].getPk());
        assertEquals(2, s.findReportByPk(b.getPk(), false, false, true).getExpSessionVOs().length);

        b.setUserComment("RJ changed");
        s.updateReport(b);
        assertEquals("RJ changed", s.findReportByPk(b.getPk(), false, false, false).getUserComment());

        // removing a report moves its file to the deleted reports; another report is left: true
        File file = new File(prop("proposals.fileupload.directory.reports") + a.getFileName());
        // Both directories are created and the file is written so removeReport has a real file to
        // move into the deleted-reports directory.
        file.getParentFile().mkdirs();
        new File(prop("proposals.fileupload.directory.deleted.reports")).mkdirs();
        Files.write(file.toPath(), "report A".getBytes());
        // The boolean result tells whether the proposal still has a report after the removal: true
        // here because B remains, false after B goes.
        assertTrue(s.removeReport(a.getPk(), proposalPk));
        assertFalse(file.exists());
        assertTrue(new File(prop("proposals.fileupload.directory.deleted.reports") + a.getFileName()).exists());
        // the last one: false
        assertFalse(s.removeReport(b.getPk(), proposalPk));
        assertEquals(0, s.findReportsForProposal(proposalPk, false, false, false).length);
    }

    @Test
    public void j81RulesOnReports() throws Exception {
        // The user login is not a participant of this new proposal, so creating a report is
        // refused with AccessDeniedException.
        Long proposalPk = proposal("RJ refused reports");
        ReportService user = (ReportService) ServiceLocator.getInstance().getService(asUser(), ReportServiceHome.class);
        try {
            user.createReport(report(proposalPk, "A", "x.pdf"), null);
            fail("scientist 2 created a report");
        } catch (AccessDeniedException expected) {
            // not a participant
        }
        ReportService s = (ReportService) ServiceLocator.getInstance().getService(asAdmin(), ReportServiceHome.class);
        try {
            // This uses the one-argument createReport; with no proposal row for key 987654321 the
            // creation fails with CreateException.
            s.createReport(report(Long.valueOf(987654321L), "A", "x.pdf"));
            fail("report of an unknown proposal created");
        } catch (CreateException expected) {
            // no proposal row to insert from
        }
        // Neither refused call left a report behind.
        assertEquals(0, s.findReportsForProposal(proposalPk, false, false, false).length);

        // a proposer of the proposal may remove all its reports
        s.createReport(report(proposalPk, "A", "x.pdf"), null);
        // Adds the user login as proposer 'P' of the proposal; only after this may that login
        // remove the reports.
        execute("INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_PROPOS_NO, PROPOSC_SC_MAT, PROPOSC_PROPOSER) VALUES (97291, " + proposalPk + ", " + USER_PK + ", 'P')");
        // The service is looked up again so the following call runs under the user login; as
        // stated near the end of the BAG rules test, the container keeps the thread's last login.
        user = (ReportService) ServiceLocator.getInstance().getService(asUser(), ReportServiceHome.class);
        user.removeReportsForProposal(proposalPk);
        s = (ReportService) ServiceLocator.getInstance().getService(asAdmin(), ReportServiceHome.class);
        assertEquals(0, s.findReportsForProposal(proposalPk, false, false, false).length);
    }

    /**
     * Called anew wherever a test needs the administrator login back after a user lookup.
     */
    static BAGReportService bag() throws Exception {
        return (BAGReportService) ServiceLocator.getInstance().getService(asAdmin(), BAGReportServiceHome.class);
    }

    /**
     * Builds an unsaved BAG report for a submission number with fixed counts (12 shifts allocated,
     * 9 used, 3 visits) and an empty, not null, participant array. The summary and justification
     * texts are searched for in the generated PDFs.
     */
    static BAGReportVO bagReport(long propsbmPk, String type) {
        BAGReportVO vo = new BAGReportVO();
        vo.setProposalPk(Long.valueOf(propsbmPk));
        vo.setType(type);
        vo.setShiftsAllocated(Integer.valueOf(12));
        vo.setShiftsUsed(Integer.valueOf(9));
        vo.setNumberOfVisits(Integer.valueOf(3));
        vo.setReportSummary("RJ summary of the BAG work");
        vo.setBtRequestJustification("RJ needs more beam");
        vo.setParticipants(new BAGReportParticipantVO[0]);
        return vo;
    }

    /**
     * generateReportPDF and createCommonPDFFile return a file name, which is resolved under
     * bagr.reportfiles.directory and read back as text. A null or empty name fails the test first,
     * so the empty result for an unknown report is checked without this helper.
     */
    static String pdfFile(String name) throws Exception {
        assertNotNull(name);
        assertTrue("no file name", name.length() > 0);
        return pdfText(new File(prop("bagr.reportfiles.directory") + name));
    }

    @Test
    public void j82j83BagReports() throws Exception {
        BAGReportService s = bag();
        // a new report is prefilled from the submission
        BAGReportVO query = new BAGReportVO();
        // Looking a report up by submission number and type, before any is stored, yields a report
        // prefilled from the submission row.
        query.setProposalPk(Long.valueOf(7201));
        query.setType("pr");
        BAGReportVO fresh = s.findBAGReport(query, false, false, false);
        // not stored yet: a negative stand-in key
        assertTrue(fresh.getPk().longValue() < 0);
        assertEquals("RJ Proposer", fresh.getMainProposer());

        BAGReportVO one = s.createBAGReport(bagReport(7201, "pr"), false, 1);
        assertNotNull(one.getPk());
        // The PDF name is built from the submission number and the upper-cased type: 7201 and "pr"
        // give bagr_7201_PR.pdf.
        assertEquals("bagr_7201_PR.pdf", one.getPdf());
        // The second report uses submission 7204 and type "ftyr".
        BAGReportVO two = s.createBAGReport(bagReport(7204, "ftyr"), false, 1);
        assertEquals(one.getPk(), s.findBAGReportByPropsbmPk(Long.valueOf(7201), false, false, false).getPk());
        assertEquals(Long.valueOf(7204), s.findBAGReportByPk(two.getPk(), false, false, false).getProposalPk());

        one.setShiftsUsed(Integer.valueOf(11));
        // a submitted report gives its global summary
        one.setGlobalSummary("RJ global summary");
        // Passing true submits the report, as the isSubmitted check below shows.
        s.updateBAGReport(one, true, 1);
        BAGReportVO read = s.findBAGReportByPk(one.getPk(), false, false, false);
        assertEquals(Integer.valueOf(11), read.getShiftsUsed());
        assertEquals(Boolean.TRUE, read.getIsSubmitted());
        // setBagReportAsEditable clears the submitted flag and returns the updated report;
        // finalizeBAGReport sets it again.
        assertEquals(Boolean.FALSE, s.setBagReportAsEditable(one.getPk()).getIsSubmitted());
        s.finalizeBAGReport(one.getPk());
        assertEquals(Boolean.TRUE, s.findBAGReportByPk(one.getPk(), false, false, false).getIsSubmitted());
        // the caller (scientist 1) submitted both proposals: both reports are his
        java.util.Set<Long> mine = new java.util.HashSet<Long>();
        for (BAGReportVO vo : s.findBAGReportsByUserPk(false, false, false)) {
            mine.add(vo.getPk());
        }
        assertTrue(mine.contains(one.getPk()) && mine.contains(two.getPk()));

        // The lock holds the session id given; unlocking by that same id clears it from every
        // report it locked.
        s.lockBAGReportForUserSession(two.getPk(), "RJ-SESSION");
        assertEquals("RJ-SESSION", s.findBAGReportByPk(two.getPk(), false, false, false).getLockId());
        s.unlockBAGReportForUserSession("RJ-SESSION");
        assertNull(s.findBAGReportByPk(two.getPk(), false, false, false).getLockId());

        s.removeBAGReport(two.getPk());
        try {
            s.findBAGReportByPk(two.getPk(), false, false, false);
            fail("removed BAG report still found");
        } catch (FinderException expected) {
            // gone
        }
        // Removing the first report too leaves no BAG report for 7201, which the PDF test creates
        // again.
        s.removeBAGReport(one.getPk());
    }

    @Test
    public void j82RulesOnBagReports() throws Exception {
        BAGReportService s = bag();
        BAGReportVO notBag = new BAGReportVO();
        notBag.setProposalPk(Long.valueOf(7202));
        notBag.setType("pr");
        try {
            // 7202 has BAG flag 'N'; the message is errors.not.bag.proposal formatted with the
            // number.
            s.findBAGReport(notBag, false, false, false);
            fail("report for a proposal that is not BAG");
        } catch (FinderException expected) {
            assertEquals(MISApplicationProperties.getInstance().getFormattedProperty("errors.not.bag.proposal", "7202"), expected.getMessage());
        }
        notBag.setProposalPk(Long.valueOf(7203));
        try {
            // 7203 is a BAG submission but flagged as new, so it is refused with
            // errors.is.new.proposal instead.
            s.findBAGReport(notBag, false, false, false);
            fail("report for a new proposal");
        } catch (FinderException expected) {
            assertEquals(MISApplicationProperties.getInstance().getFormattedProperty("errors.is.new.proposal", "7203"), expected.getMessage());
        }
        BAGReportService user = (BAGReportService) ServiceLocator.getInstance().getService(asUser(), BAGReportServiceHome.class);
        try {
            // The user login did not submit 7204.
            user.createBAGReport(bagReport(7204, "pr"), false, 1);
            fail("scientist 2 created a BAG report");
        } catch (CreateException expected) {
            // the refusal is reported as a CreateException
            assertEquals("Insufficient permissions", expected.getMessage());
        }
        // The user login is not a BAG report administrator.
        assertFalse(user.isBAGReportAdminUser().booleanValue());
        // the embedded container keeps the last login of the thread: log in again as the administrator
        assertTrue(bag().isBAGReportAdminUser().booleanValue());
    }

    @Test
    public void j84BagReportPdfs() throws Exception {
        BAGReportService s = bag();
        BAGReportVO one = s.createBAGReport(bagReport(7201, "pr"), false, 1);
        try {
            // The last argument changes the content: with 1 the PDF holds the report summary, with
            // 0 the justification and the main proposer.
            String scratch = pdfFile(s.generateReportPDF(one.getPk(), 1));
            assertTrue(scratch, scratch.contains("RJ summary of the BAG work"));
            String template = pdfFile(s.generateReportPDF(one.getPk(), 0));
            assertTrue(template, template.contains("RJ needs more beam"));
            assertTrue(template, template.contains("RJ Proposer"));
            // An unknown report key gives an empty file name, not an exception.
            assertEquals("", s.generateReportPDF(Long.valueOf(987654321L), 1));

            // the reports merged into one extraction file
            String common = pdfFile(s.createCommonPDFFile(new BAGReportVO[] { s.findBAGReportByPk(one.getPk(), true, true, true) }));
            assertTrue(common, common.contains("RJ needs more beam"));
            // An empty array gives no file: the result starts with "#".
            assertTrue(s.createCommonPDFFile(new BAGReportVO[0]).startsWith("#"));
        } finally {
            // Removed in finally so a failed assertion leaves no report for 7201 behind.
            s.removeBAGReport(one.getPk());
        }
    }

    @Test
    public void j85BagReportParticipantsAndPublications() throws Exception {
        BAGReportVO one = bag().createBAGReport(bagReport(7204, "pr"), false, 1);
        try {
            BAGReportParticipantService parts = (BAGReportParticipantService) ServiceLocator.getInstance().getService(asAdmin(),
                    BAGReportParticipantServiceHome.class);
            // The participant links the report, its submission and a scientist with job position
            // "P", later changed to "U".
            BAGReportParticipantVO p = new BAGReportParticipantVO();
            p.setBAGReportPk(one.getPk());
            p.setPropsbmPk(Long.valueOf(7204));
            p.setScientistPk(Long.valueOf(ADMIN_PK));
            p.setJobPosition("P");
            p = parts.createBAGReportParticipant(p);
            assertNotNull(p.getPk());
            p.setJobPosition("U");
            parts.updateBAGReportParticipant(p);
            BAGReportParticipantVO[] found = parts.findBAGReportParticipantsByBAGReportPk(one.getPk(), false, false, false);
            assertEquals(1, found.length);
            assertEquals("U", found[0].getJobPosition());
            // A participant with only the report key fails validation because scientistPk is
            // missing.
            BAGReportParticipantVO noScientist = new BAGReportParticipantVO();
            noScientist.setBAGReportPk(one.getPk());
            try {
                parts.createBAGReportParticipant(noScientist);
                fail("participant without scientist");
            } catch (VOValidateException expected) {
                // scientistPk required
            }
            parts.removeBAGReportParticipant(p.getPk());
            assertEquals(0, parts.findBAGReportParticipantsByBAGReportPk(one.getPk(), false, false, false).length);

            PublicationService pubs = (PublicationService) ServiceLocator.getInstance().getService(asAdmin(), PublicationServiceHome.class);
            BAGReportPublicationService links = (BAGReportPublicationService) ServiceLocator.getInstance().getService(asAdmin(),
                    BAGReportPublicationServiceHome.class);
            // Each description is first stored as a publication, and only its key is then linked
            // to the report.
            for (String d : new String[] { "RJ paper one", "RJ paper two" }) {
                PublicationVO pub = new PublicationVO();
                pub.setDescription(d);
                BAGReportPublicationVO link = new BAGReportPublicationVO();
                link.setBAGReportPk(one.getPk());
                link.setPublicationPk(pubs.createPublication(pub).getPk());
                links.createBAGReportPublication(link);
            }
            BAGReportPublicationVO[] linked = links.findPublicationsByBAGReport(one.getPk());
            assertEquals(2, linked.length);
            // Removing one link leaves one, both through the link service and on the report read
            // with its publications.
            links.removeBAGReportPublication(linked[0].getPk());
            assertEquals(1, links.findPublicationsByBAGReport(one.getPk()).length);
            // the report read with its publications holds the one left
            assertEquals(1, bag().findBAGReportByPk(one.getPk(), true, false, false).getPublications().length);
        } finally {
            // Looked up through bag() so removal runs under the administrator login.
            bag().removeBAGReport(one.getPk());
        }
    }

    /**
     * Builds a sample sheet with one anomalous scatterer ("Se") and the other three empty,
     * microfocus off, and the given number of native datasets. The acronym is what the PDF test
     * looks for.
     */
    static SampleSheetVO sample(String acronym, int nativeDatasets) {
        SampleSheetVO s = new SampleSheetVO();
        s.setAcronym(acronym);
        s.setDescription("RJ sample " + acronym);
        s.setBAGShiftType("SHIFT_OTHER");
        s.setAnomScat1("Se");
        s.setAnomScat2("");
        s.setAnomScat3("");
        s.setAnomScat4("");
        s.setMicrofocus(Boolean.FALSE);
        s.setNativeDatasets(Integer.valueOf(nativeDatasets));
        return s;
    }

    @Test
    public void j86BagDatasetsShiftsPdf() throws Exception {
        // The proposal is never stored; it is only passed to the PDF generator, which prints
        // category code and counter as "RJX-7".
        ProposalVO p = new ProposalVO();
        p.setCategoryCode("RJX");
        p.setCategoryCounter(Integer.valueOf(7));
        p.setProposalMonth(Integer.valueOf(3));
        p.setProposalYear(Integer.valueOf(2026));
        p.setSamplesheets(new SampleSheetVO[] { sample("RJLYSO", 4), sample("RJTHAU", 8) });
        // The raw map is the criteria form; with outputId and requestedRounds set a PDF is
        // produced, with an empty map the result is null.
        HashMap form = new HashMap();
        form.put("outputId", "2");
        form.put("requestedRounds", "03/2026");
        BAGDatasetsShiftsService s = (BAGDatasetsShiftsService) ServiceLocator.getInstance().getService(asAdmin(),
                BAGDatasetsShiftsServiceHome.class);
        String text = pdfText(s.generatePDF(form, new ProposalVO[] { p }));
        assertTrue(text, text.contains("RJX-7"));
        assertTrue(text, text.contains("RJLYSO"));
        assertTrue(text, text.contains("RJTHAU"));
        assertTrue(text, text.contains("Shifts Distribution"));
        // no criteria: no PDF
        assertNull(s.generatePDF(new HashMap(), new ProposalVO[] { p }));
    }
}
