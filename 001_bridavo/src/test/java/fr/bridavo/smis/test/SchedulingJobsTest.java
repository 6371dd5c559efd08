package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.ConflictException;
import fr.bridavo.smis.ejb.ExpSessionService;
import fr.bridavo.smis.ejb.ExpSessionServiceHome;
import fr.bridavo.smis.ejb.ExperimentService;
import fr.bridavo.smis.ejb.ExperimentServiceHome;
import fr.bridavo.smis.ejb.AFormService;
import fr.bridavo.smis.ejb.AFormServiceHome;
import fr.bridavo.smis.ejb.InhouseExpService;
import fr.bridavo.smis.ejb.InhouseExpServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ProposalServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.ExpSessionCommentVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalVO;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import javax.ejb.FinderException;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mail.MailServerStandIn;

/**
 * J56-J64, J71: experiments, sessions (scheduling, conflicts, colours, comments), invitation letters
 * and SAF PDF, notification helpers, in-house experiments, A-form finders. Beamlines, a category,
 * proposals, runs and an opmode are inserted once (keys 956xx, codes SJ*).
 */
public class SchedulingJobsTest extends ContainerTestSupport {

    /**
     * The fixed keys of the reference rows. PROP1 is inserted with category counter 1 in category
     * SJ, which is why conflict and mail texts are expected to name it SJ-1.
     */
    static final long BL1 = 95601L, BL2 = 95602L, CATEG = 95611L, PROP1 = 95621L, PROP2 = 95622L;
    static final long RUN1 = 95631L, RUN2 = 95632L, OPMODE_GREEN = 95641L, OPMODE_RED = 95642L, BLTYPE = 95661L, MP = 95681L;

    /**
     * Set under the class lock, because insertBaseData is static synchronized, so a second caller
     * in the same JVM skips the inserts rather than hitting duplicate keys.
     */
    private static boolean inserted;

    /** Also used by RunScheduleJobsTest: inserts once per JVM. */
    @BeforeClass
    public static synchronized void insertBaseData() throws Exception {
        // Called before the flag check, so the container is booted for whichever test class
        // reaches this method first.
        bootContainer();
        if (inserted) {
            return;
        }
        inserted = true;
        // Both beamlines get three 8-hour shifts (08:00-16:00, 16:00-00:00, 00:00-08:00), which
        // matches the 8-hour steps that session() uses for end dates. RUN1 covers 1 February to 30
        // April 2031 and RUN2 covers 1 May to 31 July, so the dates chosen in the tests decide
        // which run a session falls in.
        String[] sql = {
            "INSERT INTO TYPEINSTR (TYPEINSTR_NO, TYPEINSTR_CODE, TYPEINSTR_LIB) VALUES (" + BLTYPE + ", 'SJT', 'SJ public beamlines')",
            "INSERT INTO INSTRUMENT (INSTR_NO, INSTR_NOM, INSTR_LIB, INSTR_START_TIME_SHIFT1, INSTR_START_TIME_SHIFT2, INSTR_START_TIME_SHIFT3, INSTR_END_TIME_SHIFT1, INSTR_END_TIME_SHIFT2, INSTR_END_TIME_SHIFT3, INSTR_TYPE_NO) VALUES (" + BL1 + ", 'ID56', 'SJ beamline one', '08:00', '16:00', '00:00', '16:00', '00:00', '08:00', " + BLTYPE + ")",
            "INSERT INTO INSTRUMENT (INSTR_NO, INSTR_NOM, INSTR_LIB, INSTR_START_TIME_SHIFT1, INSTR_START_TIME_SHIFT2, INSTR_START_TIME_SHIFT3, INSTR_END_TIME_SHIFT1, INSTR_END_TIME_SHIFT2, INSTR_END_TIME_SHIFT3, INSTR_TYPE_NO) VALUES (" + BL2 + ", 'BM56', 'SJ beamline two', '08:00', '16:00', '00:00', '16:00', '00:00', '08:00', " + BLTYPE + ")",
            "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_PUBLIC) VALUES (" + CATEG + ", 'SJ', 'SJ category', 'Y')",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO_RES, PROPOS_NO_CON, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP1 + ", " + CATEG + ", 'SJ', 1, 1, 1, 'SJ proposal one', 2031, 3)",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO_RES, PROPOS_NO_CON, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP2 + ", " + CATEG + ", 'SJ', 2, 1, 1, 'SJ proposal two', 2031, 3)",
            "INSERT INTO SAFETY.LOCCATEGORY (LOCCATEGORY_NO, LOCCATEGORY_CODE, LOCCATEGORY_LIB) VALUES (95671, 'IH-SJ', 'SJ in-house')",
            // scientist MP (of laboratory 95691) is main proposer of proposal SJ-1
            "INSERT INTO ORIGINE (ORIGINE_CODE, ISO_CODE, ORIGINE_NOM) VALUES ('SJ', 'SJ', 'SJ COUNTRY')",
            "INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LABO_PAYS_CODE, LAB_AD_COUNTRY, LAB_AD_CITY) VALUES (95691, 'SJ LABORATORY', 'SJ', 'SJ', 'SJ CITY')",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_DATE_CREAT) VALUES (" + MP + ", 'SJMAIN', 'Mary', 'sjmain@localhost', 95691, SYSDATE)",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_PROPOS_NO, PROPOSC_SC_MAT, PROPOSC_LETTER, PROPOSC_PROPOSER, PROPOSC_USER) VALUES (95651, " + PROP1 + ", " + MP + ", 'L', 'P', 'Y')",
            "INSERT INTO SCHEDULE.RUN_TYPE (RUN_NO, RUN_CODE, RUN_YEAR, STARTDATE, ENDDATE) VALUES (" + RUN1 + ", '2031/SJ1', 2031, DATE '2031-02-01', DATE '2031-04-30')",
            "INSERT INTO SCHEDULE.RUN_TYPE (RUN_NO, RUN_CODE, RUN_YEAR, STARTDATE, ENDDATE) VALUES (" + RUN2 + ", '2031/SJ2', 2031, DATE '2031-05-01', DATE '2031-07-31')",
            "INSERT INTO OPMODE (OPMODE_NO, OPMODE_CODE, OPMODE_LIB, OPMODE_RGB_COLOR) VALUES (" + OPMODE_GREEN + ", 'SJG', 'SJ green', '#00CC00')",
            "INSERT INTO OPMODE (OPMODE_NO, OPMODE_CODE, OPMODE_LIB, OPMODE_RGB_COLOR) VALUES (" + OPMODE_RED + ", 'SJR', 'SJ red', '#FF0000')",
        };
        execute(sql);
    }

    /**
     * Both lookups take the sign-in properties, so the same service interface can be obtained as
     * the admin or as scientist 2.
     */
    static ExperimentService experiments(Properties login) throws Exception {
        return (ExperimentService) ServiceLocator.getInstance().getService(login, ExperimentServiceHome.class);
    }

    static ExpSessionService sessions(Properties login) throws Exception {
        return (ExpSessionService) ServiceLocator.getInstance().getService(login, ExpSessionServiceHome.class);
    }

    /**
     * Requested and allocated shifts are set to the same count, and year and month are always
     * March 2031, whatever month the sessions built from the experiment later fall in.
     */
    static ExperimentVO experiment(long proposal, long beamline, int shifts) {
        ExperimentVO vo = new ExperimentVO();
        vo.setProposalPk(proposal);
        vo.setBeamlinePk(beamline);
        vo.setRequestedShifts(shifts);
        vo.setAllocatedShifts(shifts);
        vo.setExperimentYear(2031);
        vo.setExperimentMonth(3);
        return vo;
    }

    /** A client sends the session with its experiment (the conflict check reads its beamline). */
    static ExpSessionVO session(ExperimentVO exp, Date start, int startShift, int shifts) {
        ExpSessionVO s = new ExpSessionVO();
        s.setExperimentPk(exp.getPk());
        s.setExperimentVO(exp);
        s.setStartDate(start);
        s.setStartShift(startShift);
        s.setShifts(shifts);
        s.setLostShifts(0);
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        // The end lies 8 hours per shift after the start, counting the shifts skipped before
        // startShift. For example, startShift 1 with 6 shifts gives 8 * (0 + 6) = 48 hours, so a
        // session starting on 2 March ends at the same time of day on 4 March.
        c.add(Calendar.HOUR_OF_DAY, 8 * (startShift - 1 + shifts));
        s.setEndDate(c.getTime());
        return s;
    }

    @Test
    public void j56ManageExperiments() throws Exception {
        ExperimentService admin = experiments(asAdmin());
        ExperimentVO one = admin.createExperiment(experiment(PROP1, BL1, 6));
        ExperimentVO two = admin.createExperiment(experiment(PROP2, BL1, 9));
        assertNotNull(one.getPk());
        assertEquals(Integer.valueOf(9), admin.findExperimentByPk(two.getPk(), false, false, false, false, false).getAllocatedShifts());

        two.setAllocatedShifts(12);
        admin.updateExperiment(two);
        assertEquals(Integer.valueOf(12), admin.findExperimentByPk(two.getPk(), false, false, false, false, false).getAllocatedShifts());
        // No session exists yet for this experiment, so its planned shift count is 0, not null.
        assertEquals(Integer.valueOf(0), admin.getPlannedShiftsForExperiment(one.getPk()));

        admin.removeExperiment(one.getPk());
        try {
            admin.findExperimentByPk(one.getPk(), false, false, false, false, false);
            fail("removed experiment still found");
        } catch (FinderException expected) {
            // gone
        }
        try {
            // The create is attempted as scientist 2, who lacks the planning right, so the service
            // is expected to refuse it with AccessDeniedException.
            experiments(asUser()).createExperiment(experiment(PROP1, BL2, 3));
            fail("scientist 2 planned an experiment");
        } catch (AccessDeniedException expected) {
            // no planning right
        }
    }

    @Test
    public void j57ScheduleSessionsAndConflicts() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExperimentService exps = experiments(asAdmin());
        ExperimentVO exp = exps.createExperiment(experiment(PROP1, BL2, 6));
        ExpSessionVO first = admin.createExpSession(session(exp, day(2031, 3, 2), 1, 6), true);
        assertNotNull(first.getPk());
        // a span given in hours of the day (10:00 to 20:00) meets it
        long hour = 3600000L;
        // The queried span starts and ends inside the first session's 48 hours, so the session
        // must be found even though the span does not cover the session's bounds.
        ExpSessionVO[] met = admin.findConflictingSessions(BL2, new Date(day(2031, 3, 2).getTime() + 10 * hour),
                new Date(day(2031, 3, 2).getTime() + 20 * hour), false, false, false, false, false, false, false);
        assertEquals(first.getPk(), met[0].getPk());
        // a second session on the next days of the same beamline passes
        ExpSessionVO second = admin.createExpSession(session(exp, day(2031, 3, 10), 1, 3), true);
        assertEquals(2, admin.findSessionsForExperiment(exp.getPk(), false, false, false, false, false, false, false, false).length);
        // The planned count is the sum of the shifts of the experiment's sessions: 6 from the
        // first session and 3 from the second.
        assertEquals(Integer.valueOf(9), exps.getPlannedShiftsForExperiment(exp.getPk()));

        // overlapping the first one: refused with the proposal named
        try {
            // 3 March falls inside the first session (2 March plus 48 hours) on the same beamline,
            // so the conflict message must name the proposal that owns the clashing session.
            admin.createExpSession(session(exp, day(2031, 3, 3), 1, 3), true);
            fail("overlapping session accepted");
        } catch (ConflictException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("SJ-1"));
        }
        // crossing the end of the run
        try {
            // 29 April plus 9 shifts is 72 hours, ending on 2 May, past RUN1's 30 April end. Only
            // the check method is called, so no row is written here.
            admin.checkNewExpSessionForConflicts(session(exp, day(2031, 4, 29), 1, 9), true);
            fail("session over two runs accepted");
        } catch (ConflictException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("exceeds the run"));
        }

        second.setStartDate(day(2031, 3, 20));
        second.setEndDate(day(2031, 3, 21));
        // The new start is read back through a fresh lookup, so the check proves the update was
        // stored and not just kept on the local object.
        admin.updateExpSession(second, true);
        assertEquals(day(2031, 3, 20), admin.findSessionByPk(second.getPk(), false, false, false, false, false, false, false).getStartDate());

        admin.removeExpSession(second.getPk());
        assertEquals(1, admin.findSessionsForExperiment(exp.getPk(), false, false, false, false, false, false, false, false).length);
        try {
            // As scientist 2, removing the admin's session must be refused, and the first session
            // stays in place.
            sessions(asUser()).removeExpSession(first.getPk());
            fail("scientist 2 removed a session");
        } catch (AccessDeniedException expected) {
            // no right on the session
        }
    }

    @Test
    public void j58SetSessionSafetyColour() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP2, BL2, 3));
        ExpSessionVO s = admin.createExpSession(session(exp, day(2031, 3, 25), 1, 3), true);

        // Setting a colour is expected to stamp the opmode date and set the notification flag as
        // well as storing the opmode key.
        admin.updateSessionColor(s.getPk(), OPMODE_GREEN);
        ExpSessionVO stored = admin.findSessionByPk(s.getPk(), false, false, false, false, false, false, false);
        assertEquals(Long.valueOf(OPMODE_GREEN), stored.getOpmodePk());
        assertNotNull(stored.getOpmodeDate());
        assertEquals(Boolean.TRUE, stored.getOpmodeNotification());

        admin.updateSessionColor(s.getPk(), OPMODE_RED);
        assertEquals(Long.valueOf(OPMODE_RED), admin.findSessionByPk(s.getPk(), false, false, false, false, false, false, false).getOpmodePk());
        try {
            // The colour passed is null, so this checks that the refusal comes from the caller's
            // rights before the new value matters.
            sessions(asUser()).updateSessionColor(s.getPk(), null);
            fail("scientist 2 changed a safety colour");
        } catch (AccessDeniedException expected) {
            // not a colour manager
        }
    }

    @Test
    public void j59FindSessions() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP2, BL1, 6));
        ExpSessionVO one = admin.createExpSession(session(exp, day(2031, 6, 2), 1, 3), true);
        ExpSessionVO two = admin.createExpSession(session(exp, day(2031, 6, 9), 1, 3), true);

        // Both June sessions lie between 1 and 30 June on BL1, and no other test puts a BL1
        // session in June.
        assertEquals(2, admin.findSessionsForBeamline(day(2031, 6, 1), day(2031, 6, 30), BL1, true, false, false, false, false, false, false, false, false).length);
        // a run takes the sessions within five days of its dates
        ExpSessionVO[] inRun = admin.findSessionsForRun(RUN2, false, false, false, false, false, false, false, false, false);
        assertTrue(contains(inRun, one.getPk()) && contains(inRun, two.getPk()));
        assertFalse(contains(admin.findSessionsForRun(RUN1, false, false, false, false, false, false, false, false, false), one.getPk()));
        // From 5 June only the 9 June session counts, because the 2 June session of 3 shifts ends
        // 24 hours later, on 3 June.
        assertEquals(1, admin.findSessionsForBeamline(day(2031, 6, 5), day(2031, 6, 30), BL1, true, false, false, false, false, false, false, false, false).length);
        ExpSessionVO[] byProposal = admin.findSessionsForProposalPk(PROP2, false, false, false, true, false, false, false, false);
        // The count is checked with >= rather than ==, because PROP2 may also hold sessions
        // created by other tests in this class, such as j58's.
        assertTrue(byProposal.length >= 2);
        assertEquals("SJ", byProposal[0].getExperimentVO().getProposalVO().getCategoryCode());
        // BL2 has no June sessions, which shows that the beamline argument filters the result.
        assertEquals(0, admin.findSessionsForBeamline(day(2031, 6, 1), day(2031, 6, 30), BL2, true, false, false, false, false, false, false, false, false).length);
    }

    @Test
    public void j60SessionComments() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP1, BL1, 3));
        ExpSessionVO s = admin.createExpSession(session(exp, day(2031, 3, 15), 1, 3), true);

        ExpSessionCommentVO c = new ExpSessionCommentVO();
        c.setExpSessionPk(s.getPk());
        c.setComment("SJ first comment");
        // The first comment covers shifts 1 and 2 and the second covers shift 3. The later
        // assertion on getShifts() checks that the shift list is stored with each comment.
        c.addShift(1);
        c.addShift(2);
        admin.addComment(c);
        ExpSessionCommentVO d = new ExpSessionCommentVO();
        d.setExpSessionPk(s.getPk());
        d.setComment("SJ second comment");
        d.addShift(3);
        admin.addComment(d);
        ExpSessionCommentVO[] stored = admin.findSessionByPk(s.getPk(), false, false, false, true, false, false, false).getCommentVOs();
        assertEquals(2, stored.length);

        // The stored order of the comments is not assumed, so the first comment is picked out by
        // its text.
        ExpSessionCommentVO first = stored[0].getComment().startsWith("SJ first") ? stored[0] : stored[1];
        assertEquals(2, first.getShifts().length);
        first.setComment("SJ first changed");
        admin.modifyComment(first);
        // After the rename the equals test is always true, so the expression picks whichever
        // stored element is not first. If stored[0] is first, stored[1] is removed; otherwise
        // stored[0] is.
        admin.removeComment(first.getComment().equals("SJ first changed") && stored[0] == first ? stored[1] : stored[0]);
        stored = admin.findSessionByPk(s.getPk(), false, false, false, true, false, false, false).getCommentVOs();
        assertEquals(1, stored.length);
        assertEquals("SJ first changed", stored[0].getComment());
        try {
            // The admin's comment object is reused as scientist 2, so the refusal depends only on
            // the caller's rights on the session.
            sessions(asUser()).addComment(d);
            fail("scientist 2 commented a session");
        } catch (AccessDeniedException expected) {
            // no right on the session
        }
    }

    /**
     * No experiment has key 99999999, so any session built from this value object points at a
     * missing row.
     */
    private static ExperimentVO unknownExperiment() {
        ExperimentVO vo = experiment(PROP1, BL1, 3);
        vo.setPk(99999999L);
        return vo;
    }

    @Test
    public void j57UnknownExperimentIsRefused() throws Exception {
        try {
            // Either refusal is accepted, and the PLANNING check that follows then asserts that no
            // session row was written for the missing experiment either way.
            sessions(asAdmin()).createExpSession(session(unknownExperiment(), day(2031, 3, 2), 1, 3), false);
            fail("session on an unknown experiment created");
        } catch (AccessDeniedException expected) {
            // the right is read from the experiment, which does not exist
        } catch (javax.ejb.CreateException expected) {
            // or the row is refused
        }
        assertNull(queryString("SELECT PL_NO FROM PLANNING WHERE PL_MES_NO = 99999999"));
    }

    /** Waits up to ten seconds for a mail with this subject at the SMTP stand-in. */
    static MimeMessage awaitMail(String subject) throws Exception {
        GreenMail mail = MailServerStandIn.getGreenMail();
        for (int i = 0; i < 100; i++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                if (subject.equals(m.getSubject())) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        fail("no mail '" + subject + "' arrived");
        // Never reached, since fail throws, but the compiler still needs a return.
        return null;
    }

    /**
     * Builds a 3-shift experiment and a 3-shift session from shift 1, which ends 24 hours after
     * start.
     */
    private static ExpSessionVO newSession(long proposal, long beamline, Date start) throws Exception {
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(proposal, beamline, 3));
        return sessions(asAdmin()).createExpSession(session(exp, start, 1, 3), true);
    }

    @Test
    public void j40ProposalsOfAScientistOnABeamline() throws Exception {
        // The BL2 session ties PROP1 to the beamline. MP is listed only on PROP1 (the PROPOSC
        // row), so the intersection must be exactly that proposal.
        newSession(PROP1, BL2, day(2031, 5, 2));
        ProposalService proposals = (ProposalService) ServiceLocator.getInstance().getService(asAdmin(), ProposalServiceHome.class);
        // the scientists' proposals intersected with the beamline's
        ProposalVO[] found = proposals.findProposalsByComplexParams(new Long[] {MP}, false, new Long[] {BL2}, null, null, null, null, null,
                null, null, null, null, null, false, false, false, false, false, false, false, false, false, false, 10, true, false);
        assertEquals(1, found.length);
        assertEquals(Long.valueOf(PROP1), found[0].getPk());
        // the same by main proposer: the order is put after the last criterion
        found = proposals.findProposalsByComplexParams(new Long[] {MP}, null, null, false, new Long[] {BL2}, null, null, null, null, null,
                null, null, null, null, null, false, false, false, false, false, false, false, false, false, false);
        assertEquals(1, found.length);
        assertEquals(Long.valueOf(PROP1), found[0].getPk());
    }

    @Test
    public void j61InvitationLetter() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExpSessionVO s = newSession(PROP1, BL2, day(2031, 4, 2));
        assertNull(s.getInvitationSentDate());
        // flexible text 4 = the invitation letter; mailed to the main proposer, with the internal notice
        admin.sendInvitationLetterForASession(4L, s.getPk(), MP, false, null, null, "SJ invitation one",
                "<p>Please come.</p>", "SJ note", "useroffice@facility.example", false, null, true);
        // The letter goes to MP's address from the SC_BIT column. A second mail, whose subject
        // carries the proposal code, must contain the internal note passed in.
        MimeMessage m = awaitMail("SJ invitation one");
        assertEquals("sjmain@localhost", m.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(awaitMail("Invitation letter sent for proposal SJ-1")).contains("SJ note"));
        // A real send, with the test-mode argument false, stamps the invitation date on the
        // session.
        assertNotNull(admin.findSessionByPk(s.getPk(), false, false, false, false, false, false, false).getInvitationSentDate());

        // test mode: mailed as well, but the session is not stamped
        ExpSessionVO t = newSession(PROP1, BL2, day(2031, 4, 9));
        // The fourth argument true is test mode. The CC list is given here only, and the null date
        // check below shows that test mode leaves the session unstamped.
        admin.sendInvitationLetterForASession(4L, t.getPk(), MP, true, new String[] {"cc@facility.example"}, null,
                "SJ invitation test", "<p>Test.</p>", null, "useroffice@facility.example", false, null, false);
        awaitMail("SJ invitation test");
        assertNull(admin.findSessionByPk(t.getPk(), false, false, false, false, false, false, false).getInvitationSentDate());

        // no flexible text: the letter given is sent as it is
        admin.sendInvitationLetterForASession(null, t.getPk(), MP, true, null, null, "SJ ad hoc", "<p>Ad hoc.</p>", null,
                "useroffice@facility.example", false, null, false);
        awaitMail("SJ ad hoc");
    }

    @Test
    public void j62SafAndInvitationPdf() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExpSessionVO s = newSession(PROP1, BL1, day(2031, 4, 20));
        // The returned value is a file path whose name ends in SAF followed by the session key. It
        // is opened with PdfReader to check that the HTML text reached page 1.
        String saf = admin.generateSAFPdf(5L, s.getPk(), "<html><body><p>SJ safety airport form</p></body></html>");
        assertTrue(saf.endsWith("SAF" + s.getPk() + ".pdf"));
        PdfReader reader = new PdfReader(saf);
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("SJ safety airport form"));
        reader.close();

        String letter = admin.generateInvitationLetterPdf(s.getPk(), null);
        assertTrue(new File(letter).length() > 0);
        reader = new PdfReader(letter);
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // The proposal code is accepted as SJ-1, SJ 1 or SJ1, since the text extracted from the
        // PDF may change the dash or the spacing.
        assertTrue(text, text.contains("SJ-1") || text.contains("SJ 1") || text.contains("SJ1"));
        // A null template key for the SAF form, or a null session key for the letter, yields null
        // instead of a path.
        assertNull(admin.generateSAFPdf(null, s.getPk(), "<html/>"));
        assertNull(admin.generateInvitationLetterPdf(null, 1L));
    }

    @Test
    public void j63NotificationHelpers() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExpSessionVO s = newSession(PROP1, BL1, day(2031, 4, 24));
        // The session is read back through findSessionByPk before the helpers are called, and they
        // then work on that value object.
        ExpSessionVO vo = admin.findSessionByPk(s.getPk(), false, false, true, false, false, false, false);
        List<?> emails = admin.getEmailsForAutomaticNotification(vo, false);
        // The useroffice address is expected both first in the notification list and as the first
        // element of the message information.
        assertEquals("useroffice@facility.example", emails.get(0));
        String[] info = admin.getInformationForNotificationMessage(vo, "created");
        assertEquals("useroffice@facility.example", info[0]);
        // The second element carries the beamline name (ID56 is BL1's INSTR_NOM) and the third
        // carries the main proposer's first name (Mary, scientist MP).
        assertTrue(info[1], info[1].contains("ID56"));
        assertTrue(info[2], info[2].contains("Mary"));
        assertFalse(admin.isSubmitedAFormOutOfDate(vo));
    }

    /**
     * The category code matches the SAFETY.LOCCATEGORY row inserted above. Run and local contact
     * are fixed for every in-house experiment built here.
     */
    private static InhouseExpVO inhouse(long beamline, Date start, Date end, String title) {
        InhouseExpVO vo = new InhouseExpVO();
        vo.setBeamlinePk(beamline);
        vo.setCategoryCode("IH-SJ");
        vo.setStartDate(start);
        vo.setEndDate(end);
        vo.setTitle(title);
        vo.setRunPk(RUN1);
        vo.setLocalContactPk(1L);
        return vo;
    }

    @Test
    public void j64ManageInhouseExperiments() throws Exception {
        InhouseExpService admin = (InhouseExpService) ServiceLocator.getInstance().getService(asAdmin(), InhouseExpServiceHome.class);
        InhouseExpVO one = admin.createInhouseExp(inhouse(BL2, at(day(2031, 2, 10), 8), at(day(2031, 2, 11), 16), "SJ ih one"), true);
        InhouseExpVO two = admin.createInhouseExp(inhouse(BL2, at(day(2031, 2, 12), 8), at(day(2031, 2, 13), 16), "SJ ih two"), true);
        // Consecutive creations in one category are expected to get consecutive category counters.
        assertEquals(one.getCategoryCounter().intValue() + 1, two.getCategoryCounter().intValue());
        assertEquals(2, admin.findInhouseExpForBeamline(day(2031, 2, 1), day(2031, 2, 28), BL2, false, false, false, false, false).length);

        // spanning both: every clash is named
        try {
            // 11 February 08:00 to 12 February 16:00 overlaps the end of the first experiment and
            // the start of the second, so the message must carry both counters.
            admin.createInhouseExp(inhouse(BL2, at(day(2031, 2, 11), 8), at(day(2031, 2, 12), 16), "SJ ih clash"), true);
            fail("overlapping in-house experiment accepted");
        } catch (ConflictException expected) {
            String msg = expected.getMessage();
            assertTrue(msg, msg.contains("-" + one.getCategoryCounter()) && msg.contains("-" + two.getCategoryCounter()));
        }
        two.setTitle("SJ ih two renamed");
        admin.updateInhouseExp(two, true);
        assertEquals("SJ ih two renamed", admin.findInhouseExpByPk(two.getPk(), false, false, false, false, false).getTitle());
        admin.removeInhouseExperiment(one.getPk());
        // After one experiment is removed, only the renamed one is left on BL2 in February.
        assertEquals(1, admin.findInhouseExpForBeamline(day(2031, 2, 1), day(2031, 2, 28), BL2, false, false, false, false, false).length);

        InhouseExpVO bad = inhouse(BL2, at(day(2031, 2, 20), 8), at(day(2031, 2, 21), 16), "SJ ih bad");
        // No category has this code, so validation is expected to fail before anything is stored.
        bad.setCategoryCode("IH-NOSUCH");
        try {
            admin.createInhouseExp(bad, true);
            fail("unknown in-house category accepted");
        } catch (fr.bridavo.smis.vos.VOValidateException expected) {
            // category code checked
        }
        // signing in as scientist 2 last: the embedded container keeps the latest sign-in for the thread
        InhouseExpService user = (InhouseExpService) ServiceLocator.getInstance().getService(asUser(), InhouseExpServiceHome.class);
        try {
            // The experiment belongs to BL2, on which scientist 2 has no right, so the removal is
            // refused.
            user.removeInhouseExperiment(two.getPk());
            fail("scientist 2 removed an in-house experiment");
        } catch (AccessDeniedException expected) {
            // no right on the beamline
        }
    }

    @Test
    public void j71FindAForms() throws Exception {
        ExpSessionService admin = sessions(asAdmin());
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP1, BL1, 3));
        ExpSessionVO vo = session(exp, day(2031, 4, 27), 1, 3);
        ScientistVO lc = new ScientistVO();
        lc.setPk(MP);
        // MP is made the session's local contact, so findLCAForms(MP) can find it once the session
        // is open for A-forms.
        vo.setLocalContacts(new ScientistVO[] {lc});
        ExpSessionVO s = admin.createExpSession(vo, true);
        AFormService aforms = (AFormService) ServiceLocator.getInstance().getService(asAdmin(), AFormServiceHome.class);
        // Before the invitation is sent, MP's local-contact A-form list must not include the
        // session.
        assertFalse(contains(aforms.findLCAForms(MP), s.getPk()));

        // A-forms are offered once the invitation is sent
        admin.sendInvitationLetterForASession(4L, s.getPk(), MP, false, null, null, "SJ invitation aform",
                "<p>Please come.</p>", null, "useroffice@facility.example", false, null, false);
        assertTrue(contains(aforms.findLCAForms(MP), s.getPk()));
        assertTrue(contains(aforms.findAForms(MP, true, false), s.getPk()));
        // Scientist 2 is neither contact nor proposer here, so both finders return empty arrays,
        // and no A-form user is registered for the new session yet.
        assertEquals(0, aforms.findLCAForms(2L).length);
        assertEquals(0, aforms.findAForms(2L, true, false).length);
        assertEquals(0, aforms.findAFormUsers(s.getPk()).length);
    }

    /**
     * Compares keys with equals on the Long being looked for, so a value object with a null key
     * simply does not match.
     */
    private static boolean contains(ExpSessionVO[] found, Long pk) {
        for (ExpSessionVO f : found) {
            if (pk.equals(f.getPk())) {
                return true;
            }
        }
        return false;
    }
}
