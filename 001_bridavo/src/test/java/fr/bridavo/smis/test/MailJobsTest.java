/*
 * Drives the mail service end to end and checks what reaches the test SMTP server. A one-time
 * setup inserts a laboratory, two scientists, two proposals with their main proposers, and a
 * stored mail template with a child text attached as a PDF. Each test calls one MailService method
 * and then polls mails(subject) through awaitMails, because the mail is sent by queue consumers
 * after the call returns. Every test uses its own subjects, so one test's mail never satisfies
 * another test's wait. The bulk-stop test changes a SYSTEM_CONFIG row that other tests share, and
 * it sets the row back in a finally block.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.MailService;
import fr.bridavo.smis.ejb.MailServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ProposalServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISMailUtils.AttachedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * J91-J94 mail through the queues (SendEmail, sendEmailToList) and the SMTP stand-in.
 * Keys 9591x, codes and addresses MJ*.
 */
public class MailJobsTest extends ContainerTestSupport {

    /**
     * These are the primary keys of the setup rows, all in the 9591x block. PROP1 and PROP2 share
     * category CATEG, and TEMPLATE is the parent of the letter text inserted with key 95920.
     */
    static final long TEMPLATE = 95919L, LAB = 95911L, SC_A = 95912L, SC_B = 95913L, CATEG = 95914L, PROP1 = 95915L, PROP2 = 95916L;

    @BeforeClass
    public static void insertBaseData() throws Exception {
        // The container must be running before execute and the service lookups can work. Both run
        // once for the whole class.
        bootContainer();
        // The statements run in order, and each referenced row comes before the rows that point to
        // it: country, laboratory, scientists, category, proposals, PROPOSC rows, then the parent
        // template before its child.
        execute("INSERT INTO ORIGINE (ORIGINE_CODE, ISO_CODE, ORIGINE_NOM) VALUES ('MJ', 'MJ', 'MJ COUNTRY')",
                "INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LABO_PAYS_CODE, LAB_AD_COUNTRY, LAB_AD_CITY) VALUES (" + LAB + ", 'MJ LABORATORY', 'MJ', 'MJ', 'MJ CITY')",
                "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_DATE_CREAT) VALUES (" + SC_A + ", 'MJALPHA', 'Ann', 'mjalpha@localhost', " + LAB + ", SYSDATE)",
                "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_DATE_CREAT) VALUES (" + SC_B + ", 'MJBETA', 'Bob', 'mjbeta@localhost', " + LAB + ", SYSDATE)",
                "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_PUBLIC) VALUES (" + CATEG + ", 'MJ', 'MJ category', 'Y')",
                "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP1 + ", " + CATEG + ", 'MJ', 1, 'MJ proposal one', 2031, 3)",
                "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP2 + ", " + CATEG + ", 'MJ', 2, 'MJ proposal two', 2031, 3)",
                // A is main proposer of MJ-1, B of MJ-2
                "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_PROPOS_NO, PROPOSC_SC_MAT, PROPOSC_LETTER, PROPOSC_PROPOSER, PROPOSC_USER) VALUES (95917, " + PROP1 + ", " + SC_A + ", 'L', 'P', 'Y')",
                "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_PROPOS_NO, PROPOSC_SC_MAT, PROPOSC_LETTER, PROPOSC_PROPOSER, PROPOSC_USER) VALUES (95918, " + PROP2 + ", " + SC_B + ", 'L', 'P', 'Y')",
                // a mail template with a letter attached as PDF (no service creates flexible texts)
                "INSERT INTO FLEXTEXT (FT_NO, FT_TYPE_NO, FT_CODE, FT_CONTEXT_NAME, FT_SUBJECT, FT_CONTENT, FT_FROM) VALUES (" + TEMPLATE + ", 1, 'MJTEMPLATE', 'scientistsForListFlexFields', 'MJ template for $ScientistVO.name', '<p>Dear $ScientistVO.name</p>', 'mjtemplate@localhost')",
                "INSERT INTO FLEXTEXT (FT_NO, FT_TYPE_NO, FT_PARENT_NO, FT_CODE, FT_CONTEXT_NAME, FT_SUBJECT, FT_CONTENT, FT_ATTACH_AS) VALUES (95920, 1, " + TEMPLATE + ", 'MJLETTER', 'scientistsForListFlexFields', 'Letter', '<html><body><p>Letter for $ScientistVO.name</p></body></html>', 'P')");
    }

    static MailService mail() throws Exception {
        // The service is looked up again with the admin identity on every call.
        return (MailService) ServiceLocator.getInstance().getService(asAdmin(), MailServiceHome.class);
    }

    /** Waits up to 15 s until at least n mails with this subject arrived, then returns them. */
    static List<MimeMessage> awaitMails(String subject, int n) throws Exception {
        // 150 polls at 100 ms each give the 15 s limit.
        for (int i = 0; i < 150; i++) {
            List<MimeMessage> found = mails(subject);
            // The check is "at least n", not exactly n, so extra copies do not fail here. Callers
            // that need the exact set compare it afterwards.
            if (found.size() >= n) {
                return found;
            }
            Thread.sleep(100);
        }
        // fail throws, so the return below exists only because Java requires a value on this path.
        fail(n + " mail(s) '" + subject + "' expected, " + mails(subject).size() + " arrived");
        return null;
    }

    /** The To addresses of the mails, as a set. */
    static Set<String> recipients(List<MimeMessage> mails) throws Exception {
        Set<String> to = new HashSet<String>();
        for (MimeMessage m : mails) {
            // Only the To header is read. A message without one makes getRecipients return null,
            // and this loop would then throw.
            for (Address a : m.getRecipients(Message.RecipientType.TO)) {
                // The set drops duplicates, so several copies that carry the same address count
                // once.
                to.add(a.toString());
            }
        }
        return to;
    }

    static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    static ScientistVO scientist(String name, String email, boolean obsolete) {
        ScientistVO vo = new ScientistVO();
        // -1 is none of the inserted scientist keys. The tests check only the name, the email and
        // the obsolete flag.
        vo.setPk(Long.valueOf(-1));
        vo.setName(name);
        vo.setFirstName("X");
        vo.setEmail(email);
        // In j92, obsolete=true marks the scientist that sendMailToScientists is expected to skip.
        vo.setObsolete(obsolete);
        return vo;
    }

    @Test
    public void j91PlainMailToAddresses() throws Exception {
        // The file must exist before sendMail, because a missing attachment is rejected before
        // queueing (see the next test).
        File notes = new File("target/mj91-notes.txt");
        java.nio.file.Files.write(notes.toPath(), "MJ notes".getBytes());
        ArrayList<AttachedFile> attachments = new ArrayList<AttachedFile>();
        attachments.add(new AttachedFile(notes, "text/plain", "mj-notes.txt", false));
        // With the last three flags set to false, false, true, the assertions expect one message
        // per To address, each with the cc and the attachment. They also expect a notice with the
        // subject "MJ plain sent" sent to the reply-to address.
        mail().sendMail(new String[] {"mj91a@localhost", "mj91b@localhost"}, "mjsender@localhost", "MJ plain", "<p>Hello MJ</p>",
                new String[] {"mj91cc@localhost"}, null, "mj91reply@localhost", attachments, "MJ plain sent", false, false, true);
        // Two messages are expected, one for each of the two To addresses.
        List<MimeMessage> sent = awaitMails("MJ plain", 2);
        // one message per address, each with the cc, from the sender
        assertEquals(set("mj91a@localhost", "mj91b@localhost"), recipients(sent));
        // Only the first message is checked in detail, because the recipient set above already
        // covers both.
        assertEquals("mj91cc@localhost", sent.get(0).getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("mjsender@localhost", sent.get(0).getFrom()[0].toString());
        assertTrue(GreenMailUtil.getBody(sent.get(0)).contains("Hello MJ"));
        // the attachment travels in the queued message
        assertTrue(GreenMailUtil.getBody(sent.get(0)).contains("mj-notes.txt"));
        // the sender is told, at the reply-to address, which mails were queued
        MimeMessage notice = awaitMails("MJ plain sent", 1).get(0);
        // The notice goes to the reply-to address alone, not to the sender.
        assertEquals("mj91reply@localhost", notice.getAllRecipients()[0].toString());
        String noticeBody = GreenMailUtil.getBody(notice);
        // The notice body lists every queued address, so both must appear in it.
        assertTrue(noticeBody.contains("mj91a@localhost") && noticeBody.contains("mj91b@localhost"));

        // grouped: one message to both addresses (the stand-in keeps a copy per recipient)
        mail().sendMail(new String[] {"mj91c@localhost", "mj91d@localhost"}, "mjsender@localhost", "MJ grouped", "<p>All</p>",
                null, null, null, null, "MJ grouped sent", false, true, false);
        // Two arrivals are awaited because the grouped call (middle flag true) delivers one copy
        // to each recipient. The assertion then reads the To header of a single copy.
        List<MimeMessage> grouped = awaitMails("MJ grouped", 2);
        assertEquals("one message with both in To", 2, grouped.get(0).getRecipients(Message.RecipientType.TO).length);
    }

    @Test
    public void j91UnreadableAttachmentStopsBeforeQueueing() throws Exception {
        ArrayList<AttachedFile> attachments = new ArrayList<AttachedFile>();
        attachments.add(new AttachedFile(new File("target/mj-no-such-file.pdf"), "application/pdf", "missing.pdf", false));
        // sendMail must throw during the call itself, before anything is queued.
        try {
            mail().sendMail(new String[] {"mj91e@localhost", "mj91f@localhost"}, "mjsender@localhost", "MJ unreadable", "x",
                    null, null, null, attachments, "MJ unreadable sent", false, false, true);
            fail("an unreadable attachment was accepted");
        } catch (Exception expected) {
            // String.valueOf turns a null message into the text "null", so the assertion fails
            // instead of throwing a NullPointerException.
            assertTrue(expected.getMessage(), String.valueOf(expected.getMessage()).contains("Unable to read file"));
        }
        // The fixed pause gives any mail that was queued by mistake time to arrive before the test
        // checks that none did.
        Thread.sleep(1000);
        assertTrue(mails("MJ unreadable").isEmpty());
    }

    @Test
    public void j91BulkStopSwitchHaltsSending() throws Exception {
        // The switch is a database row, so it must be active before the call reaches the service.
        execute("UPDATE SYSTEM_CONFIG SET SYSCONF_ACTIVE = 'Y' WHERE SYSCONF_KEY = 'email.bulk.stop'");
        try {
            mail().sendMail(new String[] {"mj91g@localhost", "mj91h@localhost"}, "mjsender@localhost", "MJ stopped", "x",
                    null, null, "mj91reply@localhost", null, "MJ stopped sent", false, false, true);
        } finally {
            // The row is set back in finally, so a failing call cannot leave bulk mail disabled
            // for later tests on the same database.
            execute("UPDATE SYSTEM_CONFIG SET SYSCONF_ACTIVE = 'N' WHERE SYSCONF_KEY = 'email.bulk.stop'");
        }
        // the sender is warned; no mail went out
        MimeMessage notice = awaitMails("MJ stopped sent", 1).get(0);
        // The notice is still delivered while sending is stopped, and its body states the reason.
        assertTrue(GreenMailUtil.getBody(notice).contains("Bulk emailing is disabled"));
        // This is checked only after the notice has arrived, which gives any wrongly sent mail
        // time to show up.
        assertTrue(mails("MJ stopped").isEmpty());
    }

    @Test
    public void j92TemplatedMailToScientists() throws Exception {
        List<ScientistVO> scientists = new ArrayList<ScientistVO>();
        scientists.add(scientist("MJONE", "mj92a@localhost", false));
        scientists.add(scientist("MJTWO", "mj92b@localhost", false));
        // This third scientist is the obsolete one, and it is the one expected to be left out.
        scientists.add(scientist("MJOLD", "mj92c@localhost", true));
        // Both the ${...} form in the subject and the $... form in the body are expanded for each
        // scientist. For example, "MJ dear ${ScientistVO.name}" becomes "MJ dear MJONE", so each
        // recipient can be awaited by a distinct subject.
        mail().sendMailToScientists(scientists, "mjsender@localhost", "MJ dear ${ScientistVO.name}", "<p>Dear $ScientistVO.name</p>",
                null, null, "mj92reply@localhost", null, "MJ templated sent", null, false);
        MimeMessage one = awaitMails("MJ dear MJONE", 1).get(0);
        assertEquals("mj92a@localhost", one.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(one).contains("Dear MJONE"));
        // The test waits for the second mail and for the notice before the negative check, so a
        // mail to the obsolete scientist would have arrived by then if it had been sent.
        awaitMails("MJ dear MJTWO", 1);
        awaitMails("MJ templated sent", 1);
        // the obsolete scientist is skipped
        assertTrue(mails("MJ dear MJOLD").isEmpty());
    }

    @Test
    public void j92StoredTemplateWithPdfLetter() throws Exception {
        List<ScientistVO> scientists = new ArrayList<ScientistVO>();
        scientists.add(scientist("MJTHREE", "mj92d@localhost", false));
        scientists.add(scientist("MJFOUR", "mj92e@localhost", false));
        // Sender, subject and body are null, and TEMPLATE is given. The service takes all three
        // from the stored FLEXTEXT row, whose subject template gives "MJ template for MJTHREE".
        mail().sendMailToScientists(scientists, null, null, null, null, TEMPLATE, "MJ template sent", false);
        MimeMessage three = awaitMails("MJ template for MJTHREE", 1).get(0);
        assertEquals("mjtemplate@localhost", three.getFrom()[0].toString());
        // the sub-text is rendered for the recipient and attached as a PDF
        javax.mail.internet.MimeMultipart parts = (javax.mail.internet.MimeMultipart) three.getContent();
        // There are two parts: the rendered body, and the child text MJLETTER converted to PDF.
        // The child's code becomes the attachment's file name.
        assertEquals(2, parts.getCount());
        assertEquals("MJLETTER.pdf", parts.getBodyPart(1).getFileName());
        awaitMails("MJ template for MJFOUR", 1);
        // the notice names the template
        assertTrue(GreenMailUtil.getBody(awaitMails("MJ template sent", 1).get(0)).contains("MJTEMPLATE"));
    }

    @Test
    public void j93BulkMailToLaboratory() throws Exception {
        // the list resolver mails the scientists of the laboratory, less the ignored one, plus the manual recipient
        mail().sendMailToLab_bulk(LAB, "mjsender@localhost", new String[] {"mj93manual@localhost"}, "MJ lab news",
                "<p>News</p>", null, null, null, null, new String[] {String.valueOf(SC_B)}, null, false, false);
        // LAB has two scientists. Dropping SC_B and adding the manual address leaves two
        // recipients, so two mails are awaited.
        awaitMails("MJ lab news", 2);
        // The extra pause lets any unexpected third mail arrive before the exact set is compared.
        Thread.sleep(500);
        assertEquals(set("mjalpha@localhost", "mj93manual@localhost"), recipients(mails("MJ lab news")));
    }

    @Test
    public void j93SafetyTemplateCopiesSafetyGroup() throws Exception {
        // The count is taken before sending because other tests, such as j94, may already have
        // recorded letters for these proposals.
        int before = count("SELECT COUNT(*) FROM PROPOSAL_LETTERS WHERE PROPOSAL_LETTER_PROPOSAL_NO IN (" + PROP1 + ", " + PROP2 + ")");
        // flexible text 6 = SAFETY e-mail: one request, resolved to the main proposers of both proposals
        mail().sendMailFromProposals_bulk(new Long[] {PROP1, PROP2}, 6L, false, "mjsafety@localhost", false, null, null);
        // The subject carries the proposal reference. PROP1 is category MJ with counter 1, which
        // gives MJ-1, and its main proposer is SC_A.
        List<MimeMessage> sent = awaitMails("Safety of proposal MJ-1", 1);
        assertEquals("mjalpha@localhost", sent.get(0).getRecipients(Message.RecipientType.TO)[0].toString());
        Set<String> cc = new HashSet<String>();
        for (Address a : sent.get(0).getRecipients(Message.RecipientType.CC)) {
            cc.add(a.toString());
        }
        // None of these cc addresses is passed in the call, so they must come from the service's
        // own handling of this text.
        assertEquals(set("safety@facility.example", "expsafety@facility.example"), cc);
        awaitMails("Safety of proposal MJ-2", 1);
        // each letter is recorded for its proposal
        for (int i = 0; i < 50 && count("SELECT COUNT(*) FROM PROPOSAL_LETTERS WHERE PROPOSAL_LETTER_PROPOSAL_NO IN (" + PROP1 + ", " + PROP2 + ")") < before + 2; i++) {
            Thread.sleep(100);
        }
        // The count must grow by exactly two, one per proposal.
        assertEquals(before + 2, count("SELECT COUNT(*) FROM PROPOSAL_LETTERS WHERE PROPOSAL_LETTER_PROPOSAL_NO IN (" + PROP1 + ", " + PROP2 + ")"));
    }

    @Test
    public void j94MailMainProposers() throws Exception {
        // The loaded VOs must carry what the templates reference: $proposal.categoryCodeAndCounter
        // and $mainProposer.name.
        ProposalService proposals = (ProposalService) ServiceLocator.getInstance().getService(asAdmin(), ProposalServiceHome.class);
        List<Object> list = new ArrayList<Object>();
        for (long pk : new long[] {PROP1, PROP2}) {
            list.add(proposals.findProposalByPk(pk, false, true, false, true, true, true, true, true, false, true, false, false,
                    false, false, false, false));
        }
        // The count is taken for PROP2 only, and before the call, because j93 may also record
        // letters for it.
        int before = count("SELECT COUNT(*) FROM PROPOSAL_LETTERS WHERE PROPOSAL_LETTER_PROPOSAL_NO = " + PROP2);
        mail().sendMailToMainProposers(list, null, false, null, "MJ proposers sent", false, ADMIN_PK, "mjsender@localhost",
                "MJ about $proposal.categoryCodeAndCounter", "<p>Dear $mainProposer.name</p>", null, null);
        // For PROP2 the subject template renders as "MJ about MJ-2", and that mail goes to SC_B,
        // its main proposer.
        MimeMessage two = awaitMails("MJ about MJ-2", 1).get(0);
        assertEquals("mjbeta@localhost", two.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(two).contains("Dear MJBETA"));
        awaitMails("MJ about MJ-1", 1);
        // This is checked without polling, because the test expects the letter row to exist once
        // the mail has arrived.
        assertEquals(before + 1, count("SELECT COUNT(*) FROM PROPOSAL_LETTERS WHERE PROPOSAL_LETTER_PROPOSAL_NO = " + PROP2));
    }
}
