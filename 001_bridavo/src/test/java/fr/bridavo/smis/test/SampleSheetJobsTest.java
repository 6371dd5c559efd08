package fr.bridavo.smis.test;

import static fr.bridavo.smis.test.AFormJobsTest.insertSession;
import static fr.bridavo.smis.test.AFormJobsTest.loadSession;
import static fr.bridavo.smis.test.AFormJobsTest.mailsTo;
import static fr.bridavo.smis.test.AFormJobsTest.sample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.SampleSheetService;
import fr.bridavo.smis.ejb.SampleSheetServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.FinderException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J80 sample sheets of an MX proposal (keys 968xx): the mail to email.safety on creation, the
 * duplicate acronym refusal, the copy into a proposal submission, the temporary and submitted
 * links to sessions, the edit lock near the session and the mail to the local contacts when the
 * safety colour (opmode) changes.
 */
public class SampleSheetJobsTest extends ContainerTestSupport {

    static final long BASE = 96800L, PROPOSAL = BASE + 1;
    /** A session running now (locked), one in 10 days, one for the colour change. */
    static final long S_NOW = BASE + 11, S_LATER = BASE + 12, S_COLOUR = BASE + 13;
    static final long OPMODE_GREEN = BASE + 1, OPMODE_RED = BASE + 2;

    @BeforeClass
    public static void insertBaseData() throws Exception {
        bootContainer();
        AFormJobsTest.insertProposalWithSession(BASE, "SS");
        insertSession(S_NOW, BASE + 1, 0);
        insertSession(S_LATER, BASE + 1, 10);
        insertSession(S_COLOUR, BASE + 1, 10);
        execute("INSERT INTO OPMODE (OPMODE_NO, OPMODE_CODE, OPMODE_LIB) VALUES (" + OPMODE_GREEN + ", 'SSG', 'SS green')",
                "INSERT INTO OPMODE (OPMODE_NO, OPMODE_CODE, OPMODE_LIB) VALUES (" + OPMODE_RED + ", 'SSR', 'SS red')",
                // scientist 2 is the local contact of the colour session
                "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (" + S_COLOUR + ", " + S_COLOUR + ", " + (BASE + 2) + ")");
    }

    static SampleSheetService samples() throws Exception {
        return (SampleSheetService) ServiceLocator.getInstance().getService(asUser(), SampleSheetServiceHome.class);
    }

    static String acronyms(SampleSheetVO[] found) {
        java.util.TreeSet<String> s = new java.util.TreeSet<String>();
        for (SampleSheetVO vo : found) s.add(vo.getAcronym());
        return s.toString();
    }

    @Test
    public void j80SampleSheets() throws Exception {
        SampleSheetService service = samples();
        int safetyMails = mailsTo("safety@facility.example");
        SampleSheetVO one = service.createSample(sample(PROPOSAL, "SSA1"));
        SampleSheetVO two = service.createSample(sample(PROPOSAL, "SSA2"));
        assertEquals("[SSA1, SSA2]", acronyms(service.findSamplesForProposal(PROPOSAL, false, false)));
        // each new sample of an MX proposal is announced to the safety group
        assertEquals(safetyMails + 2, mailsTo("safety@facility.example"));
        try {
            service.createSample(sample(PROPOSAL, "SSA1"));
            fail("second sample with the same acronym in the proposal");
        } catch (VOValidateException expected) {
            assertTrue(expected.getMessage(), String.valueOf(expected.getErrorProperties()).contains("acronym"));
        }
        try {
            // blanks are stripped before the acronym is stored, and so before it is compared
            service.createSample(sample(PROPOSAL, "SSA 1"));
            fail("second sample with the same acronym, given with a blank");
        } catch (VOValidateException expected) {
            assertTrue(expected.getMessage(), String.valueOf(expected.getErrorProperties()).contains("acronym"));
        }

        service.addExpSession(one, loadSession(S_LATER), false);
        service = samples();
        assertEquals("[SSA1]", acronyms(service.findTempSamplesForExpSession(S_LATER, false, false)));
        one.setDescription("SSA1 recrystallised");
        assertEquals("SSA1 recrystallised", service.updateSample(one).getDescription());

        // copied into a new proposal submission (not yet a proposal): a new sheet, no safety mail
        execute("INSERT INTO PROPSBM (PROPSBM_NO, PROPSBM_TITLE) VALUES (" + PROPOSAL + ", 'SS submission')");
        int mails = mailsTo("safety@facility.example");
        SampleSheetVO copy = service.duplicateSample(two.getPk(), PROPOSAL, false);
        assertTrue(copy.getPk() > two.getPk());
        assertEquals("[SSA2]", acronyms(service.findSamplesForProposalSubmission(PROPOSAL, false, false)));
        assertEquals(mails, mailsTo("safety@facility.example"));

        service.removeSample(two.getPk(), true);
        assertEquals("[SSA1]", acronyms(service.findSamplesForProposal(PROPOSAL, false, false)));
        try {
            service.findSampleByPk(two.getPk(), false, false);
            fail("removed sample found");
        } catch (FinderException expected) {
            // gone
        }
    }

    /** Within samplesheet.noeditdelete.threshold (3) days of a session the sample can be neither changed nor removed. */
    @Test
    public void j80EditLockNearSession() throws Exception {
        SampleSheetService service = samples();
        SampleSheetVO far = service.createSample(sample(PROPOSAL, "SSL1"));
        SampleSheetVO near = service.createSample(sample(PROPOSAL, "SSL2"));
        service.addExpSession(far, loadSession(S_LATER), true);
        service.addExpSession(near, loadSession(S_NOW), true);
        service = samples();
        far.setDescription("changed 10 days before");
        service.updateSample(far);
        near.setDescription("changed during the session");
        try {
            service.updateSample(near);
            fail("sample of a running session changed");
        } catch (AccessDeniedException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("less than 3 days"));
        }
        try {
            service.removeSample(near.getPk(), true);
            fail("sample of a running session removed");
        } catch (AccessDeniedException expected) {
            // locked as well
        }
        assertEquals("SSL2 crystals", service.findSampleByPk(near.getPk(), false, false).getDescription());
    }

    /** A new safety colour is mailed to the session's local contacts, and for FX proposals to samplesheet.email.mxind too. */
    @Test
    public void j80OpmodeChangeMailsLocalContacts() throws Exception {
        SampleSheetService service = samples();
        SampleSheetVO sample = service.createSample(sample(PROPOSAL, "SSC1"));
        service.addExpSession(sample, loadSession(S_COLOUR), true);
        service = samples();
        int lc = mailsTo("ss2@lab.example"), mxind = mailsTo("mxind@facility.example");
        sample.setOpmodePk(OPMODE_GREEN);
        service.updateSample(sample);
        assertEquals(lc + 1, mailsTo("ss2@lab.example"));
        assertEquals(mxind, mailsTo("mxind@facility.example"));
        // the same colour again sends nothing
        service.updateSample(service.findSampleByPk(sample.getPk(), false, false));
        assertEquals(lc + 1, mailsTo("ss2@lab.example"));

        execute("UPDATE PROPOSAL SET PROPOS_CATEG_CODE = 'FX' WHERE PROPOS_NO = " + PROPOSAL);
        try {
            sample = service.findSampleByPk(sample.getPk(), false, false);
            sample.setOpmodePk(OPMODE_RED);
            service.updateSample(sample);
        } finally {
            execute("UPDATE PROPOSAL SET PROPOS_CATEG_CODE = 'MX' WHERE PROPOS_NO = " + PROPOSAL);
        }
        assertEquals(lc + 2, mailsTo("ss2@lab.example"));
        assertEquals(mxind + 1, mailsTo("mxind@facility.example"));
        assertEquals(1, count("SELECT COUNT(*) FROM SAMPLESHEET WHERE SMPS_NO = " + sample.getPk() + " AND SMPS_OPMODE_NO = " + OPMODE_RED));
    }
}
