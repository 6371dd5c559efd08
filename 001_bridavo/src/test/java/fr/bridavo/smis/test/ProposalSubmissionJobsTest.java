/*
 * Exercises the proposal submission service inside a running container, from creating and saving
 * submissions through validation, finalization, PDF merging and export, finders, statistics
 * workbooks and preliminary beamline selection. A @BeforeClass step builds shared fixtures once: a
 * laboratory, a submission type and two scientists inserted by JDBC, an experiment category, a
 * non-automatic experiment group and the upload folders. Helpers build submission and participant
 * value objects, write one-page PDFs into the temporary upload folder, reload submissions with a
 * fixed set of finder flags and count received mails per recipient. All tests share these statics
 * and the mail store, so mail checks compare counts taken before and after a call rather than
 * absolute numbers.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.BeamlineService;
import fr.bridavo.smis.ejb.BeamlineServiceHome;
import fr.bridavo.smis.ejb.BeamlineTypeService;
import fr.bridavo.smis.ejb.BeamlineTypeServiceHome;
import fr.bridavo.smis.ejb.ExpCategoryService;
import fr.bridavo.smis.ejb.ExpCategoryServiceHome;
import fr.bridavo.smis.ejb.ExpGroupService;
import fr.bridavo.smis.ejb.ExpGroupServiceHome;
import fr.bridavo.smis.ejb.LaboratoryService;
import fr.bridavo.smis.ejb.LaboratoryServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ProposalServiceHome;
import fr.bridavo.smis.ejb.ProposalSubmissionService;
import fr.bridavo.smis.ejb.ProposalSubmissionServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlinePrelimUOVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.vos.BeamlineTypeVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalSubmissionStatVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.ejb.FinderException;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import stubs.files.FileServerStandIn;
import stubs.mail.MailServerStandIn;

/**
 * J29–J37 proposal submissions: save with participants and publications, delete with its files,
 * validate, finalize/unfinalize, merged PDF pushed to the out server (ftp and scp), finders, PDF
 * bundles and link, statistics workbook, preliminary beamline selection.
 */
public class ProposalSubmissionJobsTest extends ContainerTestSupport {

    /** Keys of the submission type (no service creates one) and the two scientists (with employer) inserted by JDBC. */
    private static final long PSJ_TYPE = 931001L;
    private static final long PSJ_MAIN = 931010L;
    private static final long PSJ_COPROPOSER = 931011L;
    /**
     * Matched by substring against To recipients in mailsTo, so every mail sent to the co-proposer
     * over the whole run is counted, not only those from one test.
     */
    private static final String COPROPOSER_MAIL = "psj.coproposer@localhost";

    /**
     * Group created once per class run with automatic validation off; every VO built by
     * submission() points to it, so validating such a submission does not by itself create a
     * proposal.
     */
    private static ExpGroupVO group;
    /**
     * Employer key of both JDBC-inserted scientists and the lab of every participant built by
     * participant().
     */
    private static Long labPk;
    /**
     * Both folders are joined to file names by plain string concatenation, so the configured
     * values are expected to end with a path separator.
     */
    private static String tmpDir;
    private static String proposalsDir;

    @BeforeClass
    public static void makeData() throws Exception {
        LaboratoryVO lab = new LaboratoryVO();
        lab.setName("PSJ Laboratory");
        lab.setCountryCode("FR");
        lab.setCity("Psjville");
        lab.setAddressTown("Psjville");
        lab.setObsolete(Boolean.FALSE);
        // The laboratory is created through its service first because its generated key is needed
        // as SC_EMP_NO of the scientist rows below.
        labPk = ((LaboratoryService) ServiceLocator.getInstance().getService(asAdmin(), LaboratoryServiceHome.class))
                .createLaboratory(lab).getPk();
        Connection con = ((DataSource) new InitialContext(asAdmin()).lookup("java:jdbc/SMIS-DS")).getConnection();
        try {
            // The existence check on the type key lets the class run again on the same database
            // without duplicate-key errors; the scientists are inserted in the same branch, so
            // they are taken as present whenever the type row exists.
            if (count(con, "SELECT COUNT(*) FROM PROPSBM_TYPES WHERE PROPSBM_TYPE_NO = " + PSJ_TYPE) == 0) {
                // The type sends mail (flag 'Y') and names a final-number address; j31 counts the
                // co-proposer mail sent at validation and j32 counts the mail to that final-number
                // address after finalization.
                con.createStatement().executeUpdate("INSERT INTO PROPSBM_TYPES (PROPSBM_TYPE_NO, PROPSBM_TYPE_CODE, "
                        + "PROPSBM_TYPE_DESCRIPTION, PROPSBM_TYPE_SHORT_DESC, PROPSBM_TYPE_MAX_CATEG, PROPSBM_TYPE_DISPLAY_ORDER, "
                        + "PROPSBM_TYPE_SEND_MAIL, PROPSBM_TYPE_MAIL_FINAL_NUMBER) VALUES (" + PSJ_TYPE
                        + ", 'PSJT', 'PSJ standard proposal', 'PSJ std', 4, 1, 'Y', 'psj.final@localhost')");
                // Each row is {scientist key, surname, mail}, and the surname is reused as the
                // real surname column.
                for (Object[] sc : new Object[][] {{PSJ_MAIN, "PSJMAIN", "psj.main@localhost"}, {PSJ_COPROPOSER, "PSJCO", COPROPOSER_MAIL}}) {
                    con.createStatement().executeUpdate("INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_NOMREEL, "
                            + "SC_PRENOMREEL, SC_EMP_NO, SC_DATE_CREAT, UCR, DCR) VALUES (" + sc[0] + ", '" + sc[1] + "', 'Pat', '"
                            + sc[2] + "', '" + sc[1] + "', 'Pat', " + labPk + ", SYSDATE, 'test', SYSDATE)");
                }
            }
        } finally {
            // Closed in finally so the pooled connection goes back even when an insert fails.
            con.close();
        }
        ExpCategoryService cats = (ExpCategoryService) ServiceLocator.getInstance().getService(asAdmin(), ExpCategoryServiceHome.class);
        try {
            // A FinderException here means the category does not exist yet; creating it only in
            // that branch keeps the setup repeatable, since the code is reused by later runs.
            cats.findExpCategoryByCode("PSJ", true);
        } catch (FinderException notYet) {
            ExpCategoryVO cat = new ExpCategoryVO();
            cat.setCode("PSJ");
            cat.setDescription("PSJ category");
            cat.setCounter(Integer.valueOf(0));
            cat.setDisplayOrder(Integer.valueOf(1));
            cat.setPublicCategory(Boolean.TRUE);
            cat.setObsolete(Boolean.FALSE);
            cats.createExpCategory(cat);
        }
        // Unlike the category, the group is created on every run with no existence check.
        ExpGroupService groups = (ExpGroupService) ServiceLocator.getInstance().getService(asAdmin(), ExpGroupServiceHome.class);
        ExpGroupVO g = new ExpGroupVO();
        g.setCode("PSJG");
        g.setDescription("PSJ group");
        g.setMaxPrincipalBeamlines(Integer.valueOf(2));
        g.setMaxAlternativeBeamlines(Integer.valueOf(1));
        g.setProposalSubmissionAutomaticallyValidated(Boolean.FALSE);
        g.setExpDescriptionFileNeededForProposalSubmission(Boolean.FALSE);
        g.setJointESRFIllAllowed(Boolean.FALSE);
        g.setObsolete(Boolean.FALSE);
        group = groups.createExpGroup(g);
        // The three upload folders are created up front so the service's file moves (temporary to
        // proposals, or to deleted) have an existing target.
        tmpDir = prop("proposals.fileupload.directory.proposals.tmp");
        proposalsDir = prop("proposals.fileupload.directory.proposals");
        new File(tmpDir).mkdirs();
        new File(proposalsDir).mkdirs();
        new File(prop("proposals.fileupload.directory.proposals.deleted")).mkdirs();
    }

    /**
     * Reads the first column of the first row, so it expects a query such as COUNT(*) that always
     * returns exactly one row.
     */
    private static int count(Connection con, String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    /**
     * The remote service is obtained under the given credentials; j30 fetches an admin service
     * again after using asUser, because the sign-in is held per thread.
     */
    private static ProposalSubmissionService service(Properties who) throws Exception {
        return (ProposalSubmissionService) ServiceLocator.getInstance().getService(who, ProposalSubmissionServiceHome.class);
    }

    /**
     * Minimal submission accepted by the service: admin as submitter, the PSJ type, the shared
     * group, and four category slots with only the first set, matching the maximum of four
     * categories inserted for the type.
     */
    private static ProposalSubmissionVO submission(String title) {
        ProposalSubmissionVO vo = new ProposalSubmissionVO();
        vo.setTitle(title);
        vo.setSubmitterPk(Long.valueOf(ADMIN_PK));
        vo.setTypeProposalPk(Long.valueOf(PSJ_TYPE));
        vo.setExpGroupPk(group.getPk());
        vo.setCategoryCodes(new String[] {"PSJ", null, null, null});
        return vo;
    }

    /**
     * Every participant built here is a proposer; the flag only chooses whether it is the main
     * proposer, and the lab is always the shared laboratory.
     */
    private static ProposalParticipantVO participant(long scientistPk, boolean main) {
        ProposalParticipantVO vo = new ProposalParticipantVO();
        vo.setScientistPk(Long.valueOf(scientistPk));
        vo.setMainProposer(Boolean.valueOf(main));
        vo.setProposer(Boolean.TRUE);
        vo.setLabPk(labPk);
        return vo;
    }

    /** The submission with participants (with scientists) and publications. */
    private static ProposalSubmissionVO load(ProposalSubmissionService s, Long pk) throws Exception {
        // Flag positions are tied to the finder's signature; callers read getParticipants and
        // getPublicationVOs from the result, so the true positions must stay the ones that fill
        // those arrays or j29's length checks fail on null.
        return s.findProposalSubmissionByPk(pk, false, false, false, false, true, false, false, true, true, false, false, true,
                false, false, true, false, false, false);
    }

    /** Writes a one-page PDF holding the text. */
    private static void pdf(String path, String text) throws Exception {
        // The writer must be attached to the document before open(); Document.close() completes
        // the PDF and only then is the underlying stream closed.
        Document doc = new Document();
        FileOutputStream out = new FileOutputStream(path);
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(text));
        doc.close();
        out.close();
    }

    /** A stored submission whose form (and description) PDFs lie in the temporary folder. */
    private static ProposalSubmissionVO withFiles(ProposalSubmissionService s, String title, boolean description) throws Exception {
        // Created first so the key exists; file names derive from it, e.g. key 5 gives f5.pdf for
        // the form and d5.pdf for the description, both in the temporary folder, and the update
        // stores those names.
        ProposalSubmissionVO vo = s.createProposalSubmission(submission(title));
        vo.setFormFileName("f" + vo.getPk() + ".pdf");
        pdf(tmpDir + vo.getFormFileName(), "PSJ form " + title);
        if (description) {
            vo.setFileName("d" + vo.getPk() + ".pdf");
            pdf(tmpDir + vo.getFileName(), "PSJ description " + title);
        }
        return s.updateProposalSubmission(vo);
    }

    /**
     * Each matching To recipient of each received message adds one, so a message with two matching
     * recipients counts twice and CC or BCC recipients are never counted.
     */
    private static int mailsTo(String address) throws Exception {
        int n = 0;
        for (MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            for (javax.mail.Address a : m.getRecipients(Message.RecipientType.TO)) {
                if (a.toString().contains(address)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void j29SaveSubmissionWithParticipantsAndPublications() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        List<ProposalParticipantVO> add = new ArrayList<ProposalParticipantVO>();
        add.add(participant(ADMIN_PK, true));
        add.add(participant(PSJ_COPROPOSER, false));
        List<PublicationVO> pubs = Arrays.asList(publication("PSJ paper one"), publication("PSJ paper two"));
        // Arguments after the VO, as used in this class: participants to add, participants to
        // remove, publications to add, and a last one always left null; the new key is returned.
        Long pk = s.SaveProposalSubmission(submission("PSJ saved"), add, null, pubs, null);
        assertNotNull(pk);
        ProposalSubmissionVO saved = load(s, pk);
        assertEquals("PSJ saved", saved.getTitle());
        assertEquals(2, saved.getParticipants().length);
        assertEquals(2, saved.getPublicationVOs().length);
        // A freshly saved submission is not valid until validateProposalSubmission has run.
        assertEquals(Boolean.FALSE, saved.getValid());

        // second save: update the title, drop the co-proposer
        ProposalParticipantVO co = saved.getParticipants()[0].getScientistPk().longValue() == PSJ_COPROPOSER
                ? saved.getParticipants()[0] : saved.getParticipants()[1];
        saved.setTitle("PSJ saved again");
        // Both arrays are cleared before the second save, so the participant change is passed only
        // through the removal list; the save is expected to return the same key.
        saved.setParticipants(null);
        saved.setPublicationVOs(null);
        assertEquals(pk, s.SaveProposalSubmission(saved, null, Arrays.asList(co), null, null));
        ProposalSubmissionVO again = load(s, pk);
        assertEquals("PSJ saved again", again.getTitle());
        assertEquals(1, again.getParticipants().length);
        assertEquals(Long.valueOf(ADMIN_PK), again.getParticipants()[0].getScientistPk());
    }

    @Test
    public void j29SubmissionNeedsSubmitterAndType() throws Exception {
        // Only the submitter is removed; the validation error map is keyed by field name with a
        // message key as value.
        ProposalSubmissionVO vo = submission("PSJ no submitter");
        vo.setSubmitterPk(null);
        try {
            service(asAdmin()).createProposalSubmission(vo);
            fail("submission without submitter stored");
        } catch (VOValidateException expected) {
            assertEquals("vo.errors.required", expected.getErrorProperties().get("submitterPk"));
        }
    }

    @Test
    public void j30RemoveSubmissionMovesItsFiles() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        // Made with a description, so both a form and a description file lie in the temporary
        // folder before removal.
        ProposalSubmissionVO vo = withFiles(s, "PSJ removed", true);
        try {
            // asUser signs in as a scientist who is not a participant of this submission, which
            // must be refused.
            service(asUser()).removeProposalSubmission(vo.getPk());
            fail("scientist 2 removed a submission");
        } catch (AccessDeniedException expected) {
            // not a proposer
        }
        // the sign-in holds for the thread: sign in as the administrator again
        s = service(asAdmin());
        // After removal the finder raises FinderException, while the description is moved to the
        // deleted folder and the form file is removed.
        s.removeProposalSubmission(vo.getPk());
        try {
            load(s, vo.getPk());
            fail("removed submission still found");
        } catch (FinderException expected) {
            // marked deleted
        }
        // the description goes to the deleted folder, the form file is dropped
        assertTrue(new File(prop("proposals.fileupload.directory.proposals.deleted") + vo.getFileName()).exists());
        // Checked in the temporary folder because the submission was never validated, so its files
        // never reached the proposals folder.
        assertFalse(new File(tmpDir + vo.getFileName()).exists());
        assertFalse(new File(tmpDir + vo.getFormFileName()).exists());
    }

    @Test
    public void j30DeleteDescriptionFile() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO vo = withFiles(s, "PSJ description", true);
        // Deleting the description clears the file name, resets validity to false and removes the
        // file from the temporary folder.
        s.deleteDescriptionFile(vo.getPk());
        ProposalSubmissionVO after = load(s, vo.getPk());
        assertNull(after.getFileName());
        assertEquals(Boolean.FALSE, after.getValid());
        assertFalse(new File(tmpDir + vo.getFileName()).exists());

        // a finalized submission keeps its description
        after.setProposalPk(Long.valueOf(931099L));
        s.updateProposalSubmission(after);
        try {
            s.deleteDescriptionFile(vo.getPk());
            fail("description of a finalized submission deleted");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("finalized"));
        }
    }

    @Test
    public void j30DeletePdfFilesInBothFolders() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO vo = withFiles(s, "PSJ pdf files", true);
        // Covers the merged file in the temporary folder and the form and merged files in the
        // proposals folder, e.g. for key 7: tmp p7.pdf, proposals f7.pdf and proposals p7.pdf.
        String[] paths = {tmpDir + "p" + vo.getPk() + ".pdf", proposalsDir + "f" + vo.getPk() + ".pdf",
            proposalsDir + "p" + vo.getPk() + ".pdf"};
        for (String path : paths) {
            pdf(path, "PSJ copy");
        }
        // Takes the whole VO rather than a key; the form name in the temporary folder comes from
        // it as well.
        s.deletePdfFiles(vo);
        assertFalse(new File(tmpDir + vo.getFormFileName()).exists());
        for (String path : paths) {
            assertFalse(path, new File(path).exists());
        }
        // the description file is not one of them
        assertTrue(new File(tmpDir + vo.getFileName()).exists());
    }

    @Test
    public void j31ValidateSubmission() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO noForm = s.createProposalSubmission(submission("PSJ no form"));
        // Index 0 of the returned pair holds an error message; a submission with no form file gets
        // the form-not-done message.
        assertEquals(ProposalVO.MESSAGE_FORMFILE_NOT_DONE, s.validateProposalSubmission(noForm.getPk())[0]);

        ProposalSubmissionVO vo = withFiles(s, "PSJ validated", true);
        // A main proposer and a co-proposer are added, since the type's mail goes to the
        // co-proposers at validation.
        s.SaveProposalSubmission(vo, Arrays.asList(participant(PSJ_MAIN, true), participant(PSJ_COPROPOSER, false)), null, null, null);
        // Taken before validating because the mail store is shared with the other tests.
        int mailsBefore = mailsTo(COPROPOSER_MAIL);
        String[] result = s.validateProposalSubmission(vo.getPk());
        // Both entries are null for a group without automatic validation: no error and no final
        // reference.
        assertNull(result[0]);
        assertNull(result[1]);
        assertEquals(Boolean.TRUE, load(s, vo.getPk()).getValid());
        // the PDFs left the temporary folder for the proposals folder
        assertTrue(new File(proposalsDir + vo.getFormFileName()).exists());
        assertTrue(new File(proposalsDir + vo.getFileName()).exists());
        assertFalse(new File(tmpDir + vo.getFormFileName()).exists());
        // the submission type asks for a mail to the co-proposers
        assertEquals(mailsBefore + 1, mailsTo(COPROPOSER_MAIL));
    }

    /** A group whose submissions are finalized at validation, with one beamline and the RC list AL_ADM. */
    private static ExpGroupVO autoGroup;

    /**
     * Built lazily on first use and cached in the static field, so every test calling it shares
     * one beamline type, beamline and group; synchronized keeps a concurrent second call from
     * creating duplicates.
     */
    private static synchronized ExpGroupVO autoGroup() throws Exception {
        if (autoGroup != null) {
            return autoGroup;
        }
        BeamlineTypeVO type = new BeamlineTypeVO();
        type.setCode("PSJBT");
        type.setDescription("PSJ beamline type");
        type.setObsolete(Boolean.FALSE);
        // The beamline needs the generated type key, so the type is created first.
        type = ((BeamlineTypeService) ServiceLocator.getInstance().getService(asAdmin(), BeamlineTypeServiceHome.class))
                .createBeamlineType(type);
        BeamlineVO bl = new BeamlineVO();
        bl.setName("PSJ 1");
        bl.setTypePk(type.getPk());
        bl.setDescription("PSJ beamline");
        bl.setShortDescription("PSJ bl");
        bl.setCommentForLetter("PSJ letter");
        // Three eight-hour shifts covering the day, start and end arrays aligned index by index.
        bl.setShiftStartTimes(new String[] {"08:00", "16:00", "00:00"});
        bl.setShiftEndTimes(new String[] {"16:00", "00:00", "08:00"});
        bl.setReserveListSize(Integer.valueOf(2));
        bl.setObsolete(Boolean.FALSE);
        bl = ((BeamlineService) ServiceLocator.getInstance().getService(asAdmin(), BeamlineServiceHome.class)).createBeamline(bl);
        ExpGroupService groups = (ExpGroupService) ServiceLocator.getInstance().getService(asAdmin(), ExpGroupServiceHome.class);
        ExpGroupVO g = new ExpGroupVO();
        g.setCode("PSJA");
        g.setDescription("PSJ automatic group");
        g.setMaxPrincipalBeamlines(Integer.valueOf(2));
        g.setMaxAlternativeBeamlines(Integer.valueOf(1));
        // Automatic validation plus a category code lets validation finalize the submission and
        // number it in that category.
        g.setProposalSubmissionAutomaticallyValidated(Boolean.TRUE);
        g.setExpDescriptionFileNeededForProposalSubmission(Boolean.FALSE);
        g.setJointESRFIllAllowed(Boolean.FALSE);
        g.setExpCategoryCode("PSJ");
        g.setRcListName("AL_ADM");
        g.setObsolete(Boolean.FALSE);
        g = groups.createExpGroup(g);
        // The link needs both generated keys, so it is made only after both creates.
        groups.addBeamlineToExpGroup(g.getPk(), bl.getPk());
        autoGroup = g;
        return g;
    }

    @Test
    public void j31ValidationFinalizesInAutomaticGroup() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ExpGroupVO auto = autoGroup();
        ProposalSubmissionVO vo = s.createProposalSubmission(submission("PSJ automatic"));
        // The group is switched after creation and before the save; only a form file is written
        // because this group does not require a description file.
        vo.setExpGroupPk(auto.getPk());
        vo.setFormFileName("f" + vo.getPk() + ".pdf");
        pdf(tmpDir + vo.getFormFileName(), "PSJ form automatic");
        s.SaveProposalSubmission(vo, Arrays.asList(participant(PSJ_MAIN, true)), null, null, null);
        // Count taken before, since the RC-list mail is compared against it after validation.
        int rcMails = mailsTo("useroffice@localhost");
        String[] result = s.validateProposalSubmission(vo.getPk());
        // In an automatic group, index 1 of the result carries the final reference of the new
        // proposal.
        assertNull(result[0]);
        // the RC list of the group (AL_ADM: the administrator) is told
        assertEquals(rcMails + 1, mailsTo("useroffice@localhost"));
        ProposalSubmissionVO after = load(s, vo.getPk());
        assertEquals(Boolean.TRUE, after.getValid());
        assertNotNull(after.getProposalPk());
        // the final reference is that of the new proposal, in the group's category
        List<?> found = s.findByProposalPks(Arrays.asList(after.getProposalPk()), true, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
        assertEquals(1, found.size());
        ProposalVO proposal = ((ProposalSubmissionVO) found.get(0)).getProposalVO();
        assertEquals(proposal.getCategoryCodeAndCounter(), result[1]);
        // The reference starts with the group's category code and a dash.
        assertTrue(result[1], result[1].startsWith("PSJ-"));

        // J30: deleting the submission takes its proposal along
        s.deleteProposalAndSubmission(vo.getPk());
        try {
            load(s, vo.getPk());
            fail("deleted submission still found");
        } catch (FinderException expected) {
            // gone
        }
        ProposalService proposals = (ProposalService) ServiceLocator.getInstance().getService(asAdmin(), ProposalServiceHome.class);
        try {
            proposals.findProposalByPk(after.getProposalPk(), false, false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false);
            fail("proposal of a deleted submission still found");
        } catch (FinderException expected) {
            // removed with it
        }
    }

    @Test
    public void j32FinalizeAndUnfinalize() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO notValid = withFiles(s, "PSJ not valid", false);
        // Finalizing a submission that was never validated returns null instead of a proposal.
        assertNull(s.finalizeProposalSubmission(notValid.getPk(), new Long[0], "PSJ", null));

        ProposalSubmissionVO vo = withFiles(s, "PSJ finalized", false);
        s.SaveProposalSubmission(vo, Arrays.asList(participant(PSJ_MAIN, true)), null, null, null);
        // Validation must succeed first; in the non-automatic group it leaves the proposal key
        // empty for finalize to fill.
        assertNull(s.validateProposalSubmission(vo.getPk())[0]);
        int mailsBefore = mailsTo("psj.final@localhost");
        // Finalizing creates the proposal, links its key to the submission, mails the type's
        // final-number address and stamps the form PDF.
        ProposalVO proposal = s.finalizeProposalSubmission(vo.getPk(), new Long[0], "PSJ", null);
        assertNotNull(proposal.getPk());
        assertEquals(proposal.getPk(), load(s, vo.getPk()).getProposalPk());
        assertEquals(mailsBefore + 1, mailsTo("psj.final@localhost"));
        // The stamped form lies in the proposals folder, moved there by validation, and its text
        // holds "Final N°" followed by the reference.
        assertTrue(pdfText(new File(proposalsDir + vo.getFormFileName())).contains("Final N\u00b0 " + proposal.getCategoryCodeAndCounter()));
        // numbered once only
        assertNull(s.finalizeProposalSubmission(vo.getPk(), new Long[0], "PSJ", null));

        // Undoing finalization clears the submission's proposal key and removes the proposal
        // itself.
        s.unFinalizeProposalSubmission(vo.getPk());
        assertNull(load(s, vo.getPk()).getProposalPk());
        ProposalService proposals = (ProposalService) ServiceLocator.getInstance().getService(asAdmin(), ProposalServiceHome.class);
        try {
            proposals.findProposalByPk(proposal.getPk(), false, false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false);
            fail("proposal of an unfinalized submission still found");
        } catch (FinderException expected) {
            // removed
        }
    }

    /**
     * Out-server files are looked up under the file server root joined with the configured out
     * directory.
     */
    private static File outFile(String name) {
        return new File(new File(FileServerStandIn.getRoot(), prop("proposals.fileupload.directory.proposals.out")), name);
    }

    @Test
    public void j33MergePdfAndPushToOutServerByFtpAndScp() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO vo = withFiles(s, "PSJ merged", true);
        // Current mode and port are kept so the finally block can restore them for the other
        // tests.
        String mode = prop("proposals.fileupload.server.out.mode");
        String port = prop("proposals.fileupload.server.out.port");
        String previous = null;
        try {
            // the out server's port goes with the mode: the FTP stand-in's, then the SSH stand-in's
            for (String[] m : new String[][] {{"ftp", port}, {"scp", "2222"}}) {
                setSetting("proposals.fileupload.server.out.mode", m[0]);
                setSetting("proposals.fileupload.server.out.port", m[1]);
                // Merging form and description returns true and stores the whole file as
                // p<key>.pdf plus a separate out name.
                assertTrue(m[0], s.generateWholeFiles(vo.getPk()));
                ProposalSubmissionVO after = load(s, vo.getPk());
                assertEquals("p" + vo.getPk() + ".pdf", after.getWholeFileName());
                // a new out name each time: a failed copy would keep the previous one
                assertFalse(m[0], after.getWholeOutFileName().equals(previous));
                previous = after.getWholeOutFileName();
                assertTrue(m[0] + " " + previous, previous.startsWith("p" + vo.getPk()));
                File out = outFile(after.getWholeOutFileName());
                assertTrue(m + ": " + out, out.isFile());
                String text = pdfText(out);
                // The merged out file must hold the text of both the form and the description.
                assertTrue(text, text.contains("PSJ form PSJ merged") && text.contains("PSJ description PSJ merged"));
            }
        } finally {
            setSetting("proposals.fileupload.server.out.mode", mode);
            setSetting("proposals.fileupload.server.out.port", port);
        }
        try {
            // A non-participant is refused; the refusal comes back as the cause of the thrown
            // exception.
            service(asUser()).generateWholeFiles(vo.getPk());
            fail("scientist 2 regenerated the files");
        } catch (Exception expected) {
            // not a proposer (passed on wrapped, AccessDeniedException being a FinderException)
            assertTrue(expected.toString(), expected.getCause() instanceof AccessDeniedException);
        }
    }

    @Test
    public void j33FailedMergeClearsNames() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO vo = withFiles(s, "PSJ broken", true);
        // nothing left to merge
        new File(tmpDir + vo.getFormFileName()).delete();
        new File(tmpDir + vo.getFileName()).delete();
        // A failed merge returns false and clears the whole and out names as well as the
        // description name.
        assertFalse(s.generateWholeFiles(vo.getPk()));
        ProposalSubmissionVO after = load(s, vo.getPk());
        assertNull(after.getWholeFileName());
        assertNull(after.getWholeOutFileName());
        assertNull(after.getFileName());
    }

    @Test
    public void j34FindSubmissions() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO one = s.createProposalSubmission(submission("PSJ found one"));
        ProposalSubmissionVO two = s.createProposalSubmission(submission("PSJ found two"));
        // The fifth flag fills the experiment group and the fifteenth the submission type; both
        // submissions share group and type, so the index checks hold whatever the result order.
        ProposalSubmissionVO[] both = s.findProposalSubmissionsByPks(Arrays.asList(one.getPk(), two.getPk()), false, false, false,
                false, true, false, false, false, false, false, false, false, false, false, true, false, false, false);
        assertEquals(2, both.length);
        assertEquals(group.getCode(), both[0].getExpGroupVO().getCode());
        assertEquals("PSJT", both[1].getProposalSubmissionTypeVO().getCode());

        // ADMIN_PK is the submitter of both, so both must be among the scientist's submissions;
        // other runs may add more.
        ProposalSubmissionVO[] mine = s.findProposalSubmissionsByScientist(Long.valueOf(ADMIN_PK), false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        List<Long> minePks = new ArrayList<Long>();
        for (ProposalSubmissionVO vo : mine) {
            minePks.add(vo.getPk());
        }
        assertTrue(minePks.containsAll(Arrays.asList(one.getPk(), two.getPk())));

        // by main proposer and category: only the one with PSJ_MAIN as main proposer
        s.SaveProposalSubmission(one, Arrays.asList(participant(PSJ_MAIN, true)), null, null, null);
        s.SaveProposalSubmission(two, Arrays.asList(participant(PSJ_MAIN, false)), null, null, null);
        // First array holds main proposer keys and the fifth argument the category codes; the
        // other filters are left empty.
        ProposalSubmissionVO[] byMain = s.findProposalSubmissionsByComplexParams(new Long[] {Long.valueOf(PSJ_MAIN)}, null, false, null,
                new String[] {"PSJ"}, null, null, null, Boolean.FALSE, null, null, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
        List<Long> byMainPks = new ArrayList<Long>();
        for (ProposalSubmissionVO vo : byMain) {
            byMainPks.add(vo.getPk());
        }
        assertTrue(byMainPks.contains(one.getPk()));
        assertFalse(byMainPks.contains(two.getPk()));
        // The last number is at least the larger key created here, since keys only grow.
        assertTrue(s.LastProposalSubmissionNumber().longValue() >= two.getPk().longValue());
        try {
            // A negative key is never assigned, so the finder must raise FinderException.
            s.findProposalSubmissionByPk(Long.valueOf(-931L), false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false, false);
            fail("unknown submission found");
        } catch (FinderException expected) {
            // unknown key
        }
    }

    @Test
    public void j34ExtractForReportsMailsTheLinks() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO one = withFiles(s, "PSJ extract one", false);
        ProposalSubmissionVO two = withFiles(s, "PSJ extract two", false);
        // Validation moves the form files to the proposals folder from which the report bundle is
        // read.
        s.validateProposalSubmission(one.getPk());
        s.validateProposalSubmission(two.getPk());
        int mails = mailsTo("psj.reports@localhost");
        // The two keys bound the key range; the single bundle is named
        // <first>_<second>_AppForm_1.pdf, e.g. keys 12 and 13 give 12_13_AppForm_1.pdf.
        List<?> names = s.extractProposalSubmissionsForReports(null, null, null, null, null, null, null, null, one.getPk(), two.getPk(),
                null, true, 0, Integer.valueOf(0), "psj.reports@localhost");
        String name = one.getPk() + "_" + two.getPk() + "_AppForm_1.pdf";
        assertEquals(Arrays.asList(name), names);
        String text = pdfText(new File(prop("proposals.extractions.directory.proposals.pdfs"), name));
        assertTrue(text, text.contains("PSJ form PSJ extract one") && text.contains("PSJ form PSJ extract two"));
        // the requester gets the link to the bundle
        assertEquals(mails + 1, mailsTo("psj.reports@localhost"));
        boolean linked = false;
        for (MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            if (m.getAllRecipients()[0].toString().contains("psj.reports@localhost")) {
                // The expected link is the configured report URL with the bundle name appended
                // directly.
                linked |= String.valueOf(m.getContent()).contains(prop("proposals.for.report.url") + name);
            }
        }
        assertTrue(linked);
    }

    @Test
    public void j35PdfBundlesAndLink() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO one = withFiles(s, "PSJ bundle one", false);
        ProposalSubmissionVO two = withFiles(s, "PSJ bundle two", false);
        // No link exists before a whole file has been generated.
        assertNull(s.getProposalSubmissionPdfLink(one.getPk()));
        s.validateProposalSubmission(one.getPk());
        s.validateProposalSubmission(two.getPk());
        assertTrue(s.generateWholeFiles(one.getPk()));
        String outName = load(s, one.getPk()).getWholeOutFileName();
        // The link is the configured file link, a slash and the out name stored by
        // generateWholeFiles.
        assertEquals(prop("smis.proposal.file.link") + "/" + outName, s.getProposalSubmissionPdfLink(one.getPk()));

        // Six document types are expected, with the first sorting before the last.
        String[] types = s.prepareListOfTypeOfDocuments();
        assertEquals(6, types.length);
        assertTrue(types[0].compareTo(types[5]) < 0);

        String prefix = "PSJ_" + one.getPk() + "_";
        // The prefix carries a submission key so bundle names differ between runs; both forms fit
        // in the single bundle numbered 1.
        List<?> names = s.generateProposalsAndReportsPdfs(Arrays.asList(one.getPk(), two.getPk()), Integer.valueOf(0), prefix, 0);
        assertEquals(Arrays.asList(prefix + "1.pdf"), names);
        File bundle = new File(prop("proposals.extractions.directory.proposals.pdfs"), prefix + "1.pdf");
        String text = pdfText(bundle);
        assertTrue(text, text.contains("PSJ form PSJ bundle one") && text.contains("PSJ form PSJ bundle two"));
        // an unknown document type gives no list
        assertNull(s.generateProposalsAndReportsPdfs(Arrays.asList(one.getPk()), Integer.valueOf(0), prefix, 99));
    }

    @Test
    public void j36StatsWorkbook() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        ProposalSubmissionVO one = withFiles(s, "PSJ stats one", false);
        // The second submission has no files and is never validated, so the statistics hold one
        // valid and one late submission.
        ProposalSubmissionVO two = s.createProposalSubmission(submission("PSJ stats two"));
        // every submission has its main proposer (the late ones are listed by theirs)
        s.SaveProposalSubmission(one, Arrays.asList(participant(PSJ_MAIN, true)), null, null, null);
        s.SaveProposalSubmission(two, Arrays.asList(participant(PSJ_COPROPOSER, true)), null, null, null);
        s.validateProposalSubmission(one.getPk());
        // A window of one hour either side of now covers both submissions created just before.
        Date from = new Date(System.currentTimeMillis() - 3600000L);
        Date to = new Date(System.currentTimeMillis() + 3600000L);
        Long[] types = {Long.valueOf(PSJ_TYPE)};
        // The key range one..two restricts the statistics to these two submissions.
        List<?> stats = s.findProposalsForStats(from, to, types, one.getPk(), two.getPk(), false, false, null, null);
        assertEquals(2, stats.size());
        byte[] xlsx = s.getAsXlsFile(from, to, types, new String[] {"PSJ std"}, one.getPk(), two.getPk(), false, false, stats, null, null);
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
        XSSFSheet sheet = wb.getSheetAt(0);
        // Row 4 holds the type's short description; rows 8 and 9 hold 2 and 1, matching two
        // submissions of which one is validated.
        assertEquals("PSJ std", sheet.getRow(4).getCell(1).getStringCellValue());
        assertEquals(2, (int) sheet.getRow(8).getCell(1).getNumericCellValue());
        assertEquals(1, (int) sheet.getRow(9).getCell(1).getNumericCellValue());
        List<Long> rows = new ArrayList<Long>();
        // Rows 14 and 15 list the two submission keys in either order.
        for (int r = 14; r < 16; r++) {
            rows.add(Long.valueOf((long) sheet.getRow(r).getCell(1).getNumericCellValue()));
        }
        assertTrue(rows.containsAll(Arrays.asList(one.getPk(), two.getPk())));
        ProposalSubmissionStatVO first = (ProposalSubmissionStatVO) stats.get(0);
        assertEquals("PSJ standard proposal", first.getTypeProposalDesc());
        wb.close();
        // Two upcoming deadlines are expected.
        assertEquals(2, s.calcNextDeadlines().length);

        // deadline workbook: summary counts, first and last keys, one detail row per submission
        xlsx = s.getStatsForDeadlineAsXlsFile(null, null, types, new String[] {"PSJ std"}, one.getPk(), two.getPk(), false, false, true);
        wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
        XSSFSheet summary = wb.getSheet(prop("proposals.deadline.stats.sheet1"));
        // Summary row 6 holds the total of 2, rows 9 and 10 one each, rows 12 and 13 the first and
        // last keys of the range.
        assertEquals(2, (int) summary.getRow(6).getCell(1).getNumericCellValue());
        assertEquals(1, (int) summary.getRow(9).getCell(1).getNumericCellValue());
        assertEquals(1, (int) summary.getRow(10).getCell(1).getNumericCellValue());
        assertEquals(one.getPk().longValue(), (long) summary.getRow(12).getCell(1).getNumericCellValue());
        assertEquals(two.getPk().longValue(), (long) summary.getRow(13).getCell(1).getNumericCellValue());
        // the late sheet names the main proposer of the submission not validated
        XSSFSheet late = wb.getSheet(prop("proposals.deadline.stats.sheet2"));
        assertEquals(two.getPk().longValue(), (long) late.getRow(1).getCell(0).getNumericCellValue());
        // Column 2 holds the main proposer's mail, which is the co-proposer's address because that
        // scientist is main proposer of the second submission.
        assertEquals(COPROPOSER_MAIL, late.getRow(1).getCell(2).getStringCellValue());
        XSSFSheet details = wb.getSheet(prop("proposals.deadline.stats.sheet3"));
        // Detail rows start at 1, one per submission in key order.
        assertEquals(one.getPk().longValue(), (long) details.getRow(1).getCell(0).getNumericCellValue());
        assertEquals(two.getPk().longValue(), (long) details.getRow(2).getCell(0).getNumericCellValue());
        wb.close();
        // nothing in the range: no workbook
        assertNull(s.getStatsForDeadlineAsXlsFile(null, null, types, new String[] {"PSJ std"}, Long.valueOf(-2L), Long.valueOf(-1L),
                false, false, false));
    }

    @Test
    public void j37PrelimBeamlinesOnlyForTestPrpMembers() throws Exception {
        ProposalSubmissionService s = service(asAdmin());
        Long pk = s.createProposalSubmission(submission("PSJ prelim")).getPk();
        // the caller hands over the submission with its experiment group
        ProposalSubmissionVO vo = s.findProposalSubmissionByPk(pk, false, false, false, false, true, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
        // One principal beamline with six shifts and one alternative beamline, so each stored
        // state holds two rows.
        SelectedBeamlinePrelimUOVO principal = new SelectedBeamlinePrelimUOVO();
        principal.setBeamlinePk(Long.valueOf(931201L));
        principal.setShifts(Integer.valueOf(6));
        SelectedBeamlineVO alternative = new SelectedBeamlineVO();
        alternative.setBeamlinePk(Long.valueOf(931202L));
        principal.addAlternativeBeamline(alternative);
        vo.setSelectedBeamlinePrelimUOVOs(new SelectedBeamlinePrelimUOVO[] {principal});
        String rowsSql = "SELECT COUNT(*) FROM SELECTED_BEAMLINE WHERE SELBL_PROPSBM_NO = " + vo.getPk();
        Connection con = ((DataSource) new InitialContext(asAdmin()).lookup("java:jdbc/SMIS-DS")).getConnection();
        try {
            // not a TEST_PRP member: nothing stored
            s.createOrUpdateSelectedBeamlinesPrelim(vo);
            assertEquals(0, count(con, rowsSql));
            // List and membership rows use fixed keys and name scientist key 1; they are deleted
            // in the finally block so a later run can insert them again.
            PreparedStatement pst = con.prepareStatement("INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) "
                    + "VALUES (931301, 'TEST_PRP', 'PSJ testers', 1, 'test', SYSDATE)");
            pst.executeUpdate();
            con.createStatement().executeUpdate("INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) "
                    + "VALUES (931302, 931301, 1, 'test', SYSDATE)");
            try {
                s.createOrUpdateSelectedBeamlinesPrelim(vo);
                // The principal and the alternative give two PRELIM_UO rows, both recorded under
                // scientist key 1.
                assertEquals(2, count(con, rowsSql + " AND SELBL_STATE = 'PRELIM_UO' AND SELBL_SC_MAT = 1"));
                // the group is not validated automatically: the later steps get their copies
                assertEquals(2, count(con, rowsSql + " AND SELBL_STATE = 'TF'"));
                // Eight rows in all, of which PRELIM_UO and TF account for four.
                assertEquals(8, count(con, rowsSql));
                // a second call replaces the rows
                s.createOrUpdateSelectedBeamlinesPrelim(vo);
                assertEquals(2, count(con, rowsSql + " AND SELBL_STATE = 'PRELIM_UO'"));
                assertEquals(8, count(con, rowsSql));
            } finally {
                // Membership is removed before the list it points to.
                con.createStatement().executeUpdate("DELETE FROM LISTSC WHERE LISTSC_NO = 931302");
                con.createStatement().executeUpdate("DELETE FROM LIST WHERE LIST_NO = 931301");
            }
        } finally {
            // Closed last, after the list rows have been removed through it.
            con.close();
        }
    }
}
