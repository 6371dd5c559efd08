/*
 * Checks three utilities that need the running container. The first queues temporary files for
 * deletion and polls until they are gone. The second gets the shared data source by JNDI name and
 * reads a seeded row through it. The third creates a laboratory, two scientists and a proposal,
 * using helpers from ProposalJobsTest, then generates the BM/FSG form PDF and reads it back. The
 * PDF check looks for the proposal title and both scientists' names in the page text and in the
 * form fields.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.bridavo.smis.ejb.BmfsgfPDFGenerator;
import fr.bridavo.smis.ejb.LaboratoryService;
import fr.bridavo.smis.ejb.LaboratoryServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb3.vos.bmfsgf.AnimalHouseVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgfScientistVO;
import fr.bridavo.smis.utils.FileUtilsAsync;
import fr.bridavo.smis.utils.SiteDataSource;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalVO;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * J105/J106 parts that reach the container: the queued file deletion, the shared data source,
 * and the BM/FSG form PDF (which reads the proposal and the scientists through the services).
 */
public class LibraryContainerJobsTest extends ContainerTestSupport {

    /**
     * Polls up to 100 times with 100 ms pauses, which is about ten seconds. It returns true as
     * soon as none of the files exists, and false if the time runs out.
     */
    private static boolean waitUntilGone(File... files) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            boolean gone = true;
            for (File f : files) {
                // The &= keeps this true only if every file in the list is missing.
                gone &= !f.exists();
            }
            if (gone) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void j106QueuedFileDeletion() throws Exception {
        File one = File.createTempFile("lcj-one", ".tmp");
        File two = File.createTempFile("lcj-two", ".tmp");
        File three = File.createTempFile("lcj-three", ".tmp");
        // The two calls differ in their second argument, null or 60000. The test only requires
        // that all three files disappear within the polling window.
        FileUtilsAsync.deleteFileForSure(one.getPath(), null);
        FileUtilsAsync.deleteFilesForSure(new String[] {two.getPath(), three.getPath()}, Long.valueOf(60000L));
        assertTrue("the queued files were not deleted", waitUntilGone(one, two, three));
    }

    @Test
    public void j106SiteDataSource() throws Exception {
        SiteDataSource site = SiteDataSource.getInstance("ignored", "jdbc/SMIS-DS");
        // the first call wins: later names are ignored
        assertSame(site, SiteDataSource.getInstance("other", "jdbc/OTHER"));
        Connection c = site.getDataSource().getConnection();
        try {
            // The query checks that the connection reaches the seeded database, where the AL_ADM
            // list has the number 1.
            ResultSet rs = c.createStatement().executeQuery("SELECT LIST_NO FROM LIST WHERE LIST_CODE = 'AL_ADM'");
            assertTrue(rs.next());
            assertEquals(1L, rs.getLong(1));
        } finally {
            c.close();
        }
    }

    @Test
    public void j105BmfsgfFormPdf() throws Exception {
        LaboratoryVO labVO = new LaboratoryVO();
        labVO.setName("LCJ Animal Lab");
        labVO.setLabInstName("LCJ Institute");
        labVO.setCountryCode("FR");
        // The laboratory must exist first, because both scientists are created in it.
        Long lab = ((LaboratoryService) ServiceLocator.getInstance().getService(asAdmin(), LaboratoryServiceHome.class))
                .createLaboratory(labVO).getPk();
        Long expertPk = newScientist("LCJEXPERT", "Ella", "lcjexpert@test.example", "PWLCJEXPERT", lab).getPk();
        Long mainPk = newScientist("LCJMAIN", "Max", "lcjmain@test.example", "PWLCJMAIN", lab).getPk();

        ProposalJobsTest.category("LCJ");
        ProposalVO proposal = ProposalJobsTest.proposals().createNewProposal(ProposalJobsTest.newProposal("LCJ", "LCJ animal study"));
        // Registering the main proposer links the "Max LCJMAIN" scientist to the proposal that the
        // form reads.
        newMainProposer(proposal.getPk(), mainPk, lab);

        BmfsgfScientistVO expert = new BmfsgfScientistVO();
        expert.setSc_mat(expertPk);
        expert.setSpeciality("Veterinary");
        BmfsgFormVO form = new BmfsgFormVO();
        form.setProposalPk(proposal.getPk());
        form.setExpert(expert);
        form.setAnimalsName("Mice");
        // An empty last facility is set, just as for the orphan form below.
        form.setLastFacility(new AnimalHouseVO());

        File pdf = BmfsgfPDFGenerator.getInstance().generate(form);
        assertNotNull("no PDF generated", pdf);
        try {
            byte[] bytes = Files.readAllBytes(pdf.toPath());
            // A PDF file starts with "%PDF". ISO-8859-1 maps each byte to one character, so the
            // first four bytes compare directly.
            assertEquals("%PDF", new String(bytes, 0, 4, "ISO-8859-1"));
            PdfReader reader = new PdfReader(bytes);
            // The field names are put in front of every failure message to help diagnosis.
            String fields = String.valueOf(reader.getAcroFields().getFields().keySet());
            // Page text and three form field values are joined together, so a value counts as
            // found wherever the generator placed it.
            String text = PdfTextExtractor.getTextFromPage(reader, 1) + " "
                    + reader.getAcroFields().getField("proposal_title") + " " + reader.getAcroFields().getField("main_proposer")
                    + " " + reader.getAcroFields().getField("expert_name");
            reader.close();
            assertTrue(fields + text, text.contains("LCJ animal study"));
            // The names are expected as first name then surname, for example "Max LCJMAIN".
            assertTrue(fields + text, text.contains("Max LCJMAIN"));
            assertTrue(fields + text, text.contains("Ella LCJEXPERT"));
        } finally {
            // The generated file is deleted even when an assertion fails.
            pdf.delete();
        }
        // without a proposal the form cannot be filled: no file
        BmfsgFormVO orphan = new BmfsgFormVO();
        orphan.setLastFacility(new AnimalHouseVO());
        // This checks that generate returns null when the form has no proposal key.
        assertFalse(BmfsgfPDFGenerator.getInstance().generate(orphan) != null);
    }
}
