package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.CountryService;
import fr.bridavo.smis.ejb.CountryServiceHome;
import fr.bridavo.smis.ejb.ProposalParticipantService;
import fr.bridavo.smis.ejb.ProposalParticipantServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ScientistService;
import fr.bridavo.smis.ejb.ScientistServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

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

    private static Long labPk;

    /** Main proposer of the letters' proposals (a scientist with an employer, as the letters read it). */
    private static Long mainProposerPk;

    /** A proposal of category PLT with its main proposer (the letters address him). */
    private static ProposalVO proposal(String title) throws Exception {
        ProposalJobsTest.category("PLT");
        ProposalVO p = ProposalJobsTest.proposals().createNewProposal(ProposalJobsTest.newProposal("PLT", title));
        if (labPk == null) {
            CountryVO country = new CountryVO();
            country.setPk("P4");
            country.setIsoCode("P4");
            country.setName("PLT Country");
            country.setMemberOfESRF(Boolean.FALSE);
            country.setMemberOfEU(Boolean.FALSE);
            country.setMemberOfILL(Boolean.FALSE);
            ((CountryService) ServiceLocator.getInstance().getService(asAdmin(), CountryServiceHome.class)).createCountry(country);
            LaboratoryVO lab = new LaboratoryVO();
            lab.setName("PLT Laboratory");
            lab.setCountryCode("P4");
            labPk = ((fr.bridavo.smis.ejb.LaboratoryService) ServiceLocator.getInstance().getService(asAdmin(),
                    fr.bridavo.smis.ejb.LaboratoryServiceHome.class)).createLaboratory(lab).getPk();
            ScientistVO sc = new ScientistVO();
            sc.setName("PLTPROPOSER");
            sc.setFirstName("Lee");
            sc.setEmail("pltmp@localhost");
            sc.setEmployerPk(labPk);
            mainProposerPk = ((ScientistService) ServiceLocator.getInstance().getService(asAdmin(), ScientistServiceHome.class))
                    .createScientist(sc, false, null, true).getPk();
        }
        ProposalParticipantVO mp = new ProposalParticipantVO();
        mp.setProposalPk(p.getPk());
        mp.setScientistPk(mainProposerPk);
        mp.setLabPk(labPk);
        mp.setMainProposer(Boolean.TRUE);
        mp.setProposer(Boolean.TRUE);
        ((ProposalParticipantService) ServiceLocator.getInstance().getService(asAdmin(), ProposalParticipantServiceHome.class))
                .createProposalParticipant(mp);
        return p;
    }

    private static ScientistVO admin() throws Exception {
        return ((ScientistService) ServiceLocator.getInstance().getService(asAdmin(), ScientistServiceHome.class))
                .findScientistByPk(Long.valueOf(ADMIN_PK), false, false);
    }

    private static String pdfText(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        assertTrue(reader.getNumberOfPages() > 0);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Waits for a mail to that address whose subject is as given; returns it or fails. */
    private static MimeMessage waitForMail(String to, String subject) throws Exception {
        GreenMail mail = MailServerStandIn.getGreenMail();
        for (int wait = 0; wait < 300; wait++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                if (subject.equals(m.getSubject()) && m.getRecipients(Message.RecipientType.TO) != null
                        && m.getRecipients(Message.RecipientType.TO)[0].toString().contains(to)) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        fail("no mail '" + subject + "' to " + to);
        return null;
    }

    @Test
    public void j46SafetyLetters() throws Exception {
        ProposalService s = ProposalJobsTest.proposals();
        ProposalVO p = proposal("PLT safety letter");
        ScientistVO sender = admin();
        String body = "<html><body><p>PLT safety letter for " + p.getCategoryCodeAndCounter() + "</p></body></html>";
        String path = s.printSafetyLetterForAProposal(p.getPk(), sender, false, body, SAFETY_LETTER, sender);
        assertTrue(pdfText(path).contains("PLT safety letter for " + p.getCategoryCodeAndCounter()));
        // not a test run: the letter is recorded as sent
        ProposalVO withLetters = s.findProposalByPk(p.getPk(), false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, true);
        assertEquals(1, withLetters.getSentLetters().length);

        String subject = "PLT safety " + p.getCategoryCodeAndCounter();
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
        // queued: the print-letters consumer builds one letter per proposal, merges them and mails the link
        s.generatePdfForProposalsLetter(new Long[] { a.getPk(), b.getPk() }, Long.valueOf(ADMIN_PK), true, new Long[] { SAFETY_LETTER },
                "plt47@localhost", null, null);
        String dir = MISApplicationProperties.getInstance().getTrimmedProperty("sendEmailMDB.file.attached.directory");
        GreenMail mail = MailServerStandIn.getGreenMail();
        String found = null;
        for (int wait = 0; wait < 300 && found == null; wait++) {
            for (MimeMessage m : mail.getReceivedMessages()) {
                if ("Proposal letters".equals(m.getSubject())) {
                    Matcher link = Pattern.compile(">([^<>]+\\.pdf)<").matcher(GreenMailUtil.getBody(m));
                    if (link.find() && new java.io.File(dir + link.group(1)).exists()) {
                        String text = pdfText(dir + link.group(1));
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
    }
}
