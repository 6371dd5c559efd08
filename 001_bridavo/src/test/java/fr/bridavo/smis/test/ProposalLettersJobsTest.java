/*
 * Tests the proposal letters by reading back what they produce: a printed safety letter as a PDF,
 * a safety e-mail caught by the GreenMail server, and a queued batch that merges one letter per
 * proposal and mails a link to the result. Both tests build their proposals through proposal(),
 * which creates a country, a laboratory and a main proposer only on its first call and attaches
 * that proposer to each proposal it returns. The mail checks poll the received messages every 100
 * ms for up to 300 rounds, about 30 seconds, because delivery happens on another thread. The batch
 * test also waits for the temporary per-proposal PDFs to disappear from target/data/flextext/tmp.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.CountryService;
import fr.bridavo.smis.ejb.CountryServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ScientistService;
import fr.bridavo.smis.ejb.ScientistServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import stubs.mail.MailServerStandIn;

/** J46 safety letters and J47 proposal letters batch: the produced PDFs are read back. */
public class ProposalLettersJobsTest extends ContainerTestSupport {

    /** Seeded flexible texts: the printed safety letter (letterhead) and the safety e-mail. */
    private static final Long SAFETY_LETTER = Long.valueOf(5L);
    private static final Long SAFETY_EMAIL = Long.valueOf(6L);

    /**
     * Stays null until the first proposal() call and doubles as the flag that the country,
     * laboratory and main proposer exist, so both tests share one set of them.
     */
    private static Long labPk;

    /** Main proposer of the letters' proposals (a scientist with an employer, as the letters read it). */
    private static Long mainProposerPk;

    /** A proposal of category PLT with its main proposer (the letters address him). */
    private static ProposalVO proposal(String title) throws Exception {
        ProposalJobsTest.category("PLT");
        ProposalVO p = ProposalJobsTest.proposals().createNewProposal(ProposalJobsTest.newProposal("PLT", title));
        // The country P4 is created before the laboratory that refers to it, and the laboratory
        // before the scientist it employs.
        if (labPk == null) {
            ((CountryService) admin(CountryServiceHome.class)).createCountry(country("P4", "PLT Country"));
            labPk = newLaboratory("PLT Laboratory", "P4");
            ScientistVO sc = new ScientistVO();
            sc.setName("PLTPROPOSER");
            sc.setFirstName("Lee");
            sc.setEmail("pltmp@localhost");
            sc.setEmployerPk(labPk);
            mainProposerPk = ((ScientistService) ServiceLocator.getInstance().getService(asAdmin(), ScientistServiceHome.class))
                    .createScientist(sc, false, null, true).getPk();
        }
        // Runs on every call, including the first, so each proposal gets the shared scientist as
        // main proposer at the shared laboratory.
        newMainProposer(p.getPk(), mainProposerPk, labPk);
        return p;
    }

    /**
     * Loads the scientist record of ADMIN_PK; the tests pass it both as the sender and as the
     * later ScientistVO argument of the letter calls.
     */
    private static ScientistVO admin() throws Exception {
        return ((ScientistService) ServiceLocator.getInstance().getService(asAdmin(), ScientistServiceHome.class))
                .findScientistByPk(Long.valueOf(ADMIN_PK), false, false);
    }

    /** Waits for a mail to that address whose subject is as given; returns it or fails. */
    private static MimeMessage waitForMail(String to, String subject) throws Exception {
        GreenMail mail = MailServerStandIn.getGreenMail();
        // 300 rounds of 100 ms give the mail about 30 seconds to arrive before the test fails.
        for (int wait = 0; wait < 300; wait++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                // Only the first TO recipient is checked, with contains rather than equals, so an
                // address written with a display name still matches.
                if (subject.equals(m.getSubject()) && m.getRecipients(Message.RecipientType.TO) != null
                        && m.getRecipients(Message.RecipientType.TO)[0].toString().contains(to)) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        // fail always throws, so the return below is never reached and only satisfies the
        // compiler.
        fail("no mail '" + subject + "' to " + to);
        return null;
    }

    @Test
    public void j46SafetyLetters() throws Exception {
        ProposalService s = ProposalJobsTest.proposals();
        ProposalVO p = proposal("PLT safety letter");
        ScientistVO sender = admin();
        String body = "<html><body><p>PLT safety letter for " + p.getCategoryCodeAndCounter() + "</p></body></html>";
        // The call returns the path of the PDF it wrote, and pdfText extracts its text so the body
        // passed in can be found again, including the proposal's category code and counter.
        String path = s.printSafetyLetterForAProposal(p.getPk(), sender, false, body, SAFETY_LETTER, sender);
        assertTrue(pdfText(new java.io.File(path)).contains("PLT safety letter for " + p.getCategoryCodeAndCounter()));
        // not a test run: the letter is recorded as sent
        ProposalVO withLetters = s.findProposalByPk(p.getPk(), false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, true);
        // Only the last of the sixteen flags is true, and the sent letters are then read; the
        // print above must have stored exactly one.
        assertEquals(1, withLetters.getSentLetters().length);

        String subject = "PLT safety " + p.getCategoryCodeAndCounter();
        // Compared with the print call, true is passed as the second argument; the count read
        // afterwards must still be one.
        s.sendSafetyLetterEMailForAProposal(p.getPk(), true, sender, false, subject, "<p>PLT safety mail</p>", SAFETY_EMAIL, sender,
                new String[] { "plt46@localhost" }, null, null);
        assertTrue(GreenMailUtil.getBody(waitForMail("plt46@localhost", subject)).contains("PLT safety mail"));
        // a test run records nothing
        assertEquals(1, s.findProposalByPk(p.getPk(), false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, true).getSentLetters().length);
    }

    @Test
    public void j47ProposalLettersPdfBatch() throws Exception {
        ProposalService s = ProposalJobsTest.proposals();
        ProposalVO a = proposal("PLT letter A");
        ProposalVO b = proposal("PLT letter B");
        java.io.File tmp = new java.io.File("target/data/flextext/tmp");
        // Snapshot of the temporary letters directory before the batch; list() returns null when
        // the directory does not exist, which is taken as empty.
        java.util.Set<String> tmpBefore = new java.util.HashSet<String>(java.util.Arrays.asList(tmp.list() == null ? new String[0] : tmp.list()));
        // queued: the print-letters consumer builds one letter per proposal, merges them and mails the link
        s.generatePdfForProposalsLetter(new Long[] { a.getPk(), b.getPk() }, Long.valueOf(ADMIN_PK), true, new Long[] { SAFETY_LETTER },
                "plt47@localhost", null, null);
        // The file name taken from the mail's link is appended to this directory by plain string
        // concatenation.
        String dir = MISApplicationProperties.getInstance().getTrimmedProperty("sendEmailMDB.file.attached.directory");
        GreenMail mail = MailServerStandIn.getGreenMail();
        String found = null;
        // Stops as soon as a matching mail is found, or after about 30 seconds.
        for (int wait = 0; wait < 300 && found == null; wait++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                if ("Proposal letters".equals(m.getSubject())) {
                    // Captures text between '>' and '<' ending in .pdf: for ">letters.pdf<" group
                    // 1 is "letters.pdf".
                    Matcher link = Pattern.compile(">([^<>]+\\.pdf)<").matcher(GreenMailUtil.getBody(m));
                    if (link.find() && new java.io.File(dir + link.group(1)).exists()) {
                        String text = pdfText(new java.io.File(dir + link.group(1)));
                        // Other runs may also send mails titled "Proposal letters"; only a merged
                        // PDF containing proposal A's number is accepted.
                        if (text.contains(a.getCategoryCodeAndCounter())) {
                            found = text;
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("no letters mail for " + a.getCategoryCodeAndCounter(), found);
        assertTrue(found.contains(b.getCategoryCodeAndCounter()));
        assertTrue(found.contains("PLT letter A"));
        // the letters made for the merge are deleted through queue/deleteFile
        java.util.Set<String> left = null;
        // Deletion also goes through a queue, so the directory is polled for up to about 10
        // seconds.
        for (int wait = 0; wait < 100; wait++) {
            left = new java.util.HashSet<String>(java.util.Arrays.asList(tmp.list() == null ? new String[0] : tmp.list()));
            // Only files that appeared after the snapshot count, so files left by earlier runs do
            // not fail the test.
            left.removeAll(tmpBefore);
            if (left.isEmpty()) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue("temporary letters left: " + left, left.isEmpty());
    }
}
