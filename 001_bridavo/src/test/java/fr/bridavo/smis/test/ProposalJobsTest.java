/*
 * Tests the proposal service: create, update and remove rules, the finders, the report flag, BAG
 * grouping with its PDF, and the merged PDF extraction. Services are obtained from ServiceLocator
 * as admin, except in the access test, which also uses a plain user. Each test creates its own
 * proposals from a ProposalVO built by newProposal. Tests whose finders filter by category first
 * make a category of their own through make or category, so other tests' rows do not change their
 * counts. PDF output is read back with iText's PdfReader and PdfTextExtractor.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.BAGGroupService;
import fr.bridavo.smis.ejb.BAGGroupServiceHome;
import fr.bridavo.smis.ejb.ProposalGradingService;
import fr.bridavo.smis.ejb.ProposalGradingServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ProposalServiceBean;
import fr.bridavo.smis.ejb.ProposalServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.VOValidateException;

import fr.bridavo.utils.MISApplicationProperties;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.junit.BeforeClass;
import org.junit.Test;

/** J38–J47 proposals: create/update/remove, finders, report flag, BAG and extraction PDFs. */
public class ProposalJobsTest extends ContainerTestSupport {

    /** Category made for this class (code PJT). */
    static ExpCategoryVO category;

    @BeforeClass
    public static void makeCategory() throws Exception {
        // This runs once per class. The PJT category must exist before any test creates a proposal
        // with that code.
        category = category("PJT");
    }

    static ExpCategoryVO category(String code) throws Exception {
        // This is called again for codes that already exist, since make calls it for every
        // proposal, so it must accept an existing category.
        return ensureCategory(code, "Test category " + code);
    }

    static ProposalService proposals() throws Exception {
        return (ProposalService) ServiceLocator.getInstance().getService(asAdmin(), ProposalServiceHome.class);
    }

    static ProposalVO newProposal(String categoryCode, String title) {
        // Only category code, title, year, short year and month are set. The pk and the category
        // counter are left for the service to assign.
        ProposalVO vo = new ProposalVO();
        vo.setCategoryCode(categoryCode);
        vo.setTitle(new String[] { title });
        vo.setProposalYear(Integer.valueOf(2026));
        vo.setProposalShortYear(Integer.valueOf(26));
        vo.setProposalMonth(Integer.valueOf(3));
        return vo;
    }

    static ProposalVO find(ProposalService s, Long pk) throws Exception {
        // All sixteen load flags are false. The tests read only keys, title and report fields from
        // the result.
        return s.findProposalByPk(pk, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    @Test
    public void j38CreateUpdateRemoveProposal() throws Exception {
        ProposalService s = proposals();
        ProposalVO one = s.createNewProposal(newProposal("PJT", "PJ first proposal"));
        ProposalVO two = s.createNewProposal(newProposal("PJT", "PJ second proposal"));
        assertNotNull(one.getPk());
        // the category counter numbers the proposals one after the other
        assertEquals(one.getCategoryCounter().intValue() + 1, two.getCategoryCounter().intValue());
        assertEquals(category.getPk(), one.getCategoryPk());

        two.setTitle(new String[] { "PJ renamed" });
        s.updateProposal(two);
        // The title is read back through find, so the check sees the stored value rather than the
        // local VO.
        assertEquals("PJ renamed", find(s, two.getPk()).getTitle()[0]);

        s.removeProposal(one.getPk());
        try {
            find(s, one.getPk());
            fail("removed proposal still found");
        } catch (FinderException expected) {
            // marked deleted
        }
        // The kept proposal still resolves by category code and counter after the other one is
        // removed.
        assertEquals(two.getPk(), s.getProposalPkByCategAndCounter("PJT", two.getCategoryCounter()));
    }

    @Test
    public void j38ProposalWithAllocatedShiftsIsNotRemoved() throws Exception {
        ProposalService s = proposals();
        ProposalVO vo = s.createNewProposal(newProposal("PJT", "PJ with shifts"));
        // This gives the proposal one MESURE row, and that row makes it count as having allocated
        // shifts.
        ReportJobsTest.session(vo.getPk(), 1);
        try {
            s.removeProposal(vo.getPk());
            fail("proposal with allocated shifts removed");
        } catch (RemoveException e) {
            // The RemoveException carries the validation message in its cause.
            assertEquals(ProposalVO.MESSAGE_DELETE_CONSTRAINT_ALLOCATED_SHIFT, e.getCause().getMessage());
        }
        // Both the proposal and its MESURE row survive the refused remove.
        assertEquals(vo.getPk(), find(s, vo.getPk()).getPk());
        assertEquals(1, count("SELECT COUNT(*) FROM MESURE WHERE MES_PROPOS_NO = " + vo.getPk()));
    }

    @Test
    public void j38RulesOnCreateAndUpdate() throws Exception {
        ProposalService s = proposals();
        try {
            s.createNewProposal(newProposal("PJT", ""));
            fail("proposal without title created");
        } catch (VOValidateException expected) {
            // title required
        }
        try {
            // No category with code PJNONE is ever made, so the category rule rejects it.
            s.createNewProposal(newProposal("PJNONE", "PJ unknown category"));
            fail("proposal of unknown category created");
        } catch (VOValidateException expected) {
            // category required
        }
        ProposalVO vo = s.createNewProposal(newProposal("PJT", "PJ counter clash"));
        ProposalVO clash = newProposal("PJT", "PJ same counter");
        // This reuses the counter just assigned in the same category.
        clash.setCategoryCounter(vo.getCategoryCounter());
        try {
            s.createNewProposal(clash);
            fail("category and counter not unique");
        } catch (VOValidateException expected) {
            // counter taken
        }
        // Adding 1000 moves the counter to a value this category does not use. That way the
        // rejection comes from changing the counter, not from a clash.
        vo.setCategoryCounter(Integer.valueOf(vo.getCategoryCounter().intValue() + 1000));
        try {
            s.updateProposal(vo);
            fail("counter changed on update");
        } catch (VOValidateException expected) {
            // category data cannot be modified
        }
    }

    @Test
    public void j38PlainScientistCannotModify() throws Exception {
        ProposalVO vo = proposals().createNewProposal(newProposal("PJT", "PJ guarded"));
        // The asUser() identity is expected to lack the rights for both update and remove.
        ProposalService asUser = (ProposalService) ServiceLocator.getInstance().getService(asUser(), ProposalServiceHome.class);
        vo.setTitle(new String[] { "PJ hijacked" });
        try {
            asUser.updateProposal(vo);
            fail("scientist 2 updated a proposal");
        } catch (AccessDeniedException expected) {
            // no right
        }
        try {
            asUser.removeProposal(vo.getPk());
            fail("scientist 2 removed a proposal");
        } catch (AccessDeniedException expected) {
            // no right
        }
        // The stored title is unchanged after the refused update.
        assertEquals("PJ guarded", find(proposals(), vo.getPk()).getTitle()[0]);
    }

    /** Creates a proposal of a category made for one test, so finders by category see only that test's rows. */
    static ProposalVO make(String categoryCode, String title, int month) throws Exception {
        category(categoryCode);
        ProposalVO vo = newProposal(categoryCode, title);
        // The month sets the round. j40 uses 3 and 9 to split its proposals into two rounds.
        vo.setProposalMonth(Integer.valueOf(month));
        return proposals().createNewProposal(vo);
    }

    @Test
    public void j40FindProposals() throws Exception {
        ProposalService s = proposals();
        ProposalVO a = make("PJF", "PJ find A", 3);
        ProposalVO b = make("PJF", "PJ find B", 3);
        ProposalVO c = make("PJF", "PJ find C", 9);
        assertEquals(b.getPk(), s.findProposalByCategAndCounter("PJF", b.getCategoryCounter(),
                false, false, false, false, false, false, false, false, false, false, false, false).getPk());
        ProposalVO[] byPks = s.findProposalsByPk(new Long[] { c.getPk(), a.getPk() }, false, false, false, false, false, false, false, false, false, false, false);
        // The results follow the requested key order, c before a, not counter order.
        assertEquals(c.getPk(), byPks[0].getPk());
        assertEquals(a.getPk(), byPks[1].getPk());
        // round March 2026 and the category: a and b, ordered by counter
        ProposalVO[] march = s.findProposalsByComplexParams(Integer.valueOf(3), Integer.valueOf(2026), new String[] { "PJF" },
                new Integer[] { null }, new Integer[] { null });
        // With null counter entries, a and b match the round and category. c is in month 9, so it
        // does not.
        assertEquals(2, march.length);
        assertEquals(a.getPk(), march[0].getPk());
        // Year and month are passed as strings here. The minimum is a's counter and the maximum
        // b's, because c lies outside the round.
        Integer[] minMax = s.MinAndMaxCounterValueForACategAndRound("PJF", "2026", "3");
        assertEquals(a.getCategoryCounter(), minMax[0]);
        assertEquals(b.getCategoryCounter(), minMax[1]);
        try {
            // The finder throws FinderException for an unused counter rather than returning null.
            s.findProposalByCategAndCounter("PJF", Integer.valueOf(99999), false, false, false, false, false, false, false, false, false, false, false, false);
            fail("unknown counter found");
        } catch (FinderException expected) {
            // none
        }
    }

    @Test
    public void j41ReviewCommitteeView() throws Exception {
        ProposalVO a = make("PJR", "PJ review A", 3);
        make("PJR", "PJ review B", 3);
        ProposalGradingService grades = (ProposalGradingService) ServiceLocator.getInstance().getService(asAdmin(), ProposalGradingServiceHome.class);
        ProposalGradingVO g = new ProposalGradingVO();
        g.setProposalPk(a.getPk());
        g.setReviewerPk(Long.valueOf(ADMIN_PK));
        // There is a single grading, by the admin reviewer, and for proposal a only.
        g.setMark(Float.valueOf(4.5f));
        grades.createProposalGrading(g);
        // both proposals of the round, the reviewer's grading joined where there is one
        ProposalVO[] seen = proposals().findByReviewerAndCategoryAndRound(Long.valueOf(ADMIN_PK), "pjr", "03/2026", true, false, false);
        // The lower-case code "pjr" still matches PJR, and both proposals come back although only
        // a is graded.
        assertEquals(2, seen.length);
        // The same category with a round in month 9 gives none.
        assertEquals(0, proposals().findByReviewerAndCategoryAndRound(Long.valueOf(ADMIN_PK), "PJR", "09/2026", true, false, false).length);
    }

    @Test
    public void j42BagProposalsAndGroupsPdf() throws Exception {
        // BAG groups 1 and 2, whatever keys the service gives them
        BAGGroupService groups = (BAGGroupService) admin(BAGGroupServiceHome.class);
        // Group 1 gets action "pr" and group 2 gets "ftyr". Proposals pick up the action through
        // their group number.
        for (int id = 1; id <= 2; id++) {
            BAGGroupVO group = new BAGGroupVO();
            group.setId(Integer.valueOf(id));
            group.setCurrentAction(id == 1 ? "pr" : "ftyr");
            groups.createBAGGroup(group);
        }
        ProposalService s = proposals();
        ProposalVO one = bag("PJ bag one", 1);
        ProposalVO two = bag("PJ bag two", 2);
        java.util.Set<Long> found = new java.util.HashSet<Long>();
        // The finder takes no category, so proposals from other tests may appear. The loop checks
        // every returned proposal's action against its group, and the test then checks that both
        // new keys are present.
        for (ProposalVO p : s.findBAGProposalsByBAGGroup(false, false, false, false, false, false, false, false, false, false, false)) {
            found.add(p.getPk());
            assertEquals(p.getBAGGroup().intValue() == 1 ? "pr" : "ftyr", p.getBAGGroupAction());
        }
        assertTrue(found.contains(one.getPk()) && found.contains(two.getPk()));

        byte[] pdf = s.generateBAGGroupsPDF();
        assertNotNull(pdf);
        PdfReader reader = new PdfReader(pdf);
        assertTrue(reader.getNumberOfPages() > 0);
        // Only page 1 is read, so both references and both action texts must appear on the first
        // page.
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text, text.contains(one.getCategoryCodeAndCounter()));
        assertTrue(text, text.contains(two.getCategoryCodeAndCounter()));
        assertTrue(text, text.contains("progress report") && text.contains("full 2-year report"));
        reader.close();
    }

    private static ProposalVO bag(String title, int group) throws Exception {
        // The separate category PJG keeps these BAG proposals apart from the PJT proposals.
        category("PJG");
        ProposalVO vo = newProposal("PJG", title);
        vo.setBag(Boolean.TRUE);
        vo.setBAGGroup(Integer.valueOf(group));
        return proposals().createNewProposal(vo);
    }

    @Test
    public void j43BmfsgfProposals() throws Exception {
        category("PJB");
        ProposalVO authorized = newProposal("PJB", "PJ bmfsgf authorized");
        authorized.setBmfsgfAuthorized(Boolean.TRUE);
        authorized = proposals().createNewProposal(authorized);
        ProposalVO canceled = newProposal("PJB", "PJ bmfsgf canceled");
        canceled.setBmfsgfAuthorized(Boolean.TRUE);
        canceled.setBmfsgfCanceled(Boolean.TRUE);
        canceled = proposals().createNewProposal(canceled);
        ProposalVO plain = proposals().createNewProposal(newProposal("PJB", "PJ bmfsgf not asked"));
        // The counter range 0 to 99999 covers every PJB proposal made here. Only the proposal that
        // is authorized and not canceled qualifies.
        ProposalVO[] found = proposals().findProposalsBmfsgfAuthorizedByCounterRange("PJB", Integer.valueOf(0), Integer.valueOf(99999),
                false, false, false, false, false, false, false, false, false, false, false);
        assertEquals(1, found.length);
        assertEquals(authorized.getPk(), found[0].getPk());
        // Given all three references, the finder still returns one: the canceled proposal and the
        // unrequested one are filtered out.
        assertEquals(1, proposals().findProposalsBmfsgfAuthorizedByCategCodeAndCounter(new String[] {
                authorized.getCategoryCodeAndCounter(), canceled.getCategoryCodeAndCounter(), plain.getCategoryCodeAndCounter() },
                false, false, false, false, false, false, false, false, false, false, false).length);
    }

    @Test
    public void j45ProposalPdfExtraction() throws Exception {
        // The directory value is joined to the file name with no separator added, so the
        // configured path must end with one.
        String dir = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
        new File(dir).mkdirs();
        Long[] pks = new Long[2];
        for (int i = 0; i < 2; i++) {
            // The submission keys are 940501 and 940502. Key 940503 is used by withSubmission.
            long submissionPk = 940501L + i;
            String fileName = "pj45-" + i + ".pdf";
            Document doc = new Document();
            PdfWriter.getInstance(doc, new FileOutputStream(dir + fileName));
            doc.open();
            doc.add(new Paragraph("PJ45 proposal text " + i));
            doc.close();
            // The PROPSBM row ties the file name to the submission before the proposal refers to
            // it.
            execute("INSERT INTO PROPSBM (PROPSBM_NO, PROPSBM_WHOLE_FILE_NAME) VALUES (" + submissionPk + ", '" + fileName + "')");
            ProposalVO vo = newProposal("PJT", "PJ extraction " + i);
            vo.setProposalSubmissionPk(Long.valueOf(submissionPk));
            pks[i] = proposals().createNewProposal(vo).getPk();
        }
        ProposalService s = proposals();
        // This returns a name, and getFileForExtraction turns that name into the merged file.
        String name = s.commonProposalsPdf(pks);
        assertNotNull(name);
        File merged = ProposalServiceBean.getFileForExtraction(name);
        PdfReader reader = new PdfReader(merged.getPath());
        // There must be at least one page for each of the two input files.
        assertTrue(reader.getNumberOfPages() >= 2);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page));
        }
        reader.close();
        assertTrue(text.toString(), text.indexOf("PJ45 proposal text 0") >= 0 && text.indexOf("PJ45 proposal text 1") >= 0);

        // the file is deleted through the delete-file queue
        s.removeExtractionFile(name);
        // Deletion goes through a queue, so the file's existence is polled for up to 10 s (100 ×
        // 100 ms).
        for (int wait = 0; wait < 100 && merged.exists(); wait++) {
            Thread.sleep(100);
        }
        assertTrue("extraction file not deleted", !merged.exists());
        // a proposal whose submission has no file gives no extraction
        assertNull(s.commonProposalsPdf(new Long[] { s.createNewProposal(withSubmission(940503L)).getPk() }));
    }

    private static ProposalVO withSubmission(long submissionPk) throws Exception {
        // This row has no PROPSBM_WHOLE_FILE_NAME, and the test expects commonProposalsPdf to
        // return null for such a submission.
        execute("INSERT INTO PROPSBM (PROPSBM_NO) VALUES (" + submissionPk + ")");
        ProposalVO vo = newProposal("PJT", "PJ no file");
        vo.setProposalSubmissionPk(Long.valueOf(submissionPk));
        return vo;
    }

    @Test
    public void j44MarkReportReceived() throws Exception {
        ProposalService s = proposals();
        ProposalVO vo = s.createNewProposal(newProposal("PJT", "PJ report"));
        // This sets both the report flag and a report date.
        s.addReportDataToProposal(vo.getPk());
        ProposalVO marked = find(s, vo.getPk());
        assertEquals(Boolean.TRUE, marked.getReport());
        assertNotNull(marked.getReportDate());
        // A second call keeps the first date instead of replacing it.
        s.addReportDataToProposal(vo.getPk());
        assertEquals(marked.getReportDate(), find(s, vo.getPk()).getReportDate());
        s.removeReportDataFromProposal(vo.getPk());
        ProposalVO cleared = find(s, vo.getPk());
        // After removal the flag may read either false or null, so the test only checks that it is
        // not TRUE.
        assertTrue(!Boolean.TRUE.equals(cleared.getReport()));
        assertNull(cleared.getReportDate());
    }
}
