/*
 * Runs the run-scheduling services: the operation shift calendar, run validation and its mails,
 * session logging, schedule PDFs and the yearly workbook. The class setup inserts the base data of
 * SchedulingJobsTest, then a third run and two run modes, and the tests reuse that class's
 * beamlines, proposals, runs and builders. Shifts are built with the local shift helper. Services
 * come from ServiceLocator under an administrator or user login, and mails are awaited by polling
 * the GreenMail server the tests read from.
 */
package fr.bridavo.smis.test;

import static fr.bridavo.smis.test.SchedulingJobsTest.BL1;
import static fr.bridavo.smis.test.SchedulingJobsTest.BL2;
import static fr.bridavo.smis.test.SchedulingJobsTest.PROP1;
import static fr.bridavo.smis.test.SchedulingJobsTest.RUN1;
import static fr.bridavo.smis.test.SchedulingJobsTest.RUN2;
import static fr.bridavo.smis.test.SchedulingJobsTest.awaitMail;
import static fr.bridavo.smis.test.SchedulingJobsTest.experiment;
import static fr.bridavo.smis.test.SchedulingJobsTest.experiments;
import static fr.bridavo.smis.test.SchedulingJobsTest.session;
import static fr.bridavo.smis.test.SchedulingJobsTest.sessions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.ExperimentScheduleService;
import fr.bridavo.smis.ejb.ExperimentScheduleServiceHome;
import fr.bridavo.smis.ejb.OperationShiftService;
import fr.bridavo.smis.ejb.OperationShiftServiceHome;
import fr.bridavo.smis.ejb.RunService;
import fr.bridavo.smis.ejb.RunServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.OperationShiftCommentVO;
import fr.bridavo.smis.vos.OperationShiftVO;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.mail.internet.MimeMessage;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mail.MailServerStandIn;

/**
 * J65-J70: beamline schedule PDF, runs and their validation, the operation shift calendar, its
 * comments and workbook. Uses the beamlines, proposals and runs of SchedulingJobsTest plus runs and
 * run modes of 2032 (keys 957xx).
 */
public class RunScheduleJobsTest extends ContainerTestSupport {

    /**
     * Keys of the run and the two run modes inserted in the class setup. Shifts in mode RM_MDT
     * count as lost for experiments, while RM_USER shifts do not.
     */
    static final long RUN3 = 95731L, RM_USER = 95701L, RM_MDT = 95702L;

    @BeforeClass
    public static void insertRunData() throws Exception {
        // The base data comes first because the tests use its beamlines, proposals and runs.
        SchedulingJobsTest.insertBaseData();
        // The run code 2032/RS3 is what the auto-validation result is checked for. The RM_KEYWORD
        // texts are what the workbook's run-mode row must show.
        execute(
            "INSERT INTO SCHEDULE.RUN_TYPE (RUN_NO, RUN_CODE, RUN_YEAR, STARTDATE, ENDDATE) VALUES (" + RUN3 + ", '2032/RS3', 2032, DATE '2032-02-01', DATE '2032-04-30')",
            "INSERT INTO SCHEDULE.RUN_MODE (RM_NO, RM_CODE, RM_COLOR, RM_GROUP, RM_KEYWORD, RM_ORDER) VALUES (" + RM_USER + ", 'RSU', '#00FF00', 1, 'RS user', 1)",
            "INSERT INTO SCHEDULE.RUN_MODE (RM_NO, RM_CODE, RM_COLOR, RM_GROUP, RM_KEYWORD, RM_ORDER) VALUES (" + RM_MDT + ", 'RSM', '#0000FF', 2, 'RS machine', 2)");
    }

    private static RunService runs(Properties login) throws Exception {
        return (RunService) ServiceLocator.getInstance().getService(login, RunServiceHome.class);
    }

    private static OperationShiftService opShifts(Properties login) throws Exception {
        return (OperationShiftService) ServiceLocator.getInstance().getService(login, OperationShiftServiceHome.class);
    }

    /**
     * Shift n starts at 8 + 8 × (n − 1) hours and lasts 8 hours: shift 1 runs 8 to 16, shift 2
     * runs 16 to 24, and shift 3 passes 24 and 32 to at as they are. The run is RUN3 unless the
     * caller replaces it.
     */
    private static OperationShiftVO shift(Date day, int shiftNo, long runmode) {
        OperationShiftVO vo = new OperationShiftVO();
        int startHour = (8 + 8 * (shiftNo - 1));
        vo.setStartDate(at(day, startHour));
        vo.setEndDate(at(day, startHour + 8));
        vo.setShiftNo(shiftNo);
        vo.setRunPk(RUN3);
        vo.setRunmodePk(runmode);
        return vo;
    }

    @Test
    public void j65BeamlineSchedulePdf() throws Exception {
        // the machine calendar of week 20 of 2031 (Monday 12 May): 21 shifts of run 2031/SJ2
        OperationShiftService ops = opShifts(asAdmin());
        // Seven days of three shifts give the 21 shifts, each moved to RUN2 before creation.
        for (int d = 0; d < 7; d++) {
            for (int n = 1; n <= 3; n++) {
                OperationShiftVO vo = shift(day(2031, 5, 12 + d), n, RM_USER);
                vo.setRunPk(RUN2);
                ops.createOperationShift(vo);
            }
        }
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP1, BL1, 6));
        sessions(asAdmin()).createExpSession(session(exp, day(2031, 5, 13), 1, 6), true);
        // The run is validated for BL1 only, so the PDF marks BL2's schedule as not final.
        runs(asAdmin()).validateRun(RUN2, BL1, "SJ schedule PDF");
        ExperimentScheduleService schedule = (ExperimentScheduleService) ServiceLocator.getInstance().getService(asAdmin(), ExperimentScheduleServiceHome.class);

        // The PDF covers both beamlines over the seven days of shifts created above.
        String text = pdfText(schedule.getPdfSchedule(new Long[] {BL1, BL2}, day(2031, 5, 12), day(2031, 5, 18), false, true));
        assertTrue(text, text.contains("ID56 2031/SJ2") || text.contains("2031/SJ2 is final"));
        assertTrue(text, text.contains("2031/SJ2 is NOT final"));
        assertTrue(text, text.contains("SJ-1") || text.contains("SJ 1") || text.contains("SJ1"));
        // by run: the weeks without a machine calendar are marked
        assertTrue(pdfText(schedule.getPdfSchedule(new Long[] {BL2}, new Long[] {RUN2}, false, false)).contains("Invalid Run Schedule"));
    }

    @Test
    public void j66RunsAndRunValidation() throws Exception {
        RunService admin = runs(asAdmin());
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP1, BL2, 3));
        ExpSessionVO s = sessions(asAdmin()).createExpSession(session(exp, day(2031, 3, 5), 1, 3), true);
        // Before validation, neither the run nor the session inside it counts as valid.
        assertFalse(admin.isRunValidForBeamline(RUN1, BL2));
        assertFalse(sessions(asAdmin()).isInValidRun(s.getPk()));

        admin.validateRun(RUN1, BL2, "SJ schedule complete");
        assertTrue(admin.isRunValidForBeamline(RUN1, BL2));
        assertTrue(sessions(asAdmin()).isInValidRun(s.getPk()));
        // Of the two runs only RUN1 is validated for BL2, so one comes back.
        assertEquals(1, admin.checkValidRuns(new Long[] {RUN1, RUN2}, BL2, false).length);
        // The validation mail names the run code and beamline, and its body carries the comment
        // given to validateRun.
        assertTrue(awaitMail("Run 2031/SJ1 validated for BM56").getContent().toString().contains("SJ schedule complete"));
        assertEquals("useroffice@facility.example", admin.getOfficeEmailsForScheduledProposalTypes(RUN1, BL2)[0]);

        assertTrue(admin.areDatesInSameRun(day(2031, 5, 2), day(2031, 5, 9)).booleanValue());
        assertFalse(admin.areDatesInSameRun(day(2031, 4, 28), day(2031, 5, 3)).booleanValue());
        try {
            // The refused call must leave RUN2 unvalidated for BL2, as the check after the catch
            // shows.
            runs(asUser()).validateRun(RUN2, BL2, "SJ refused");
            fail("scientist 2 validated a run");
        } catch (AccessDeniedException expected) {
            // no right on the beamline schedule
        }
        assertFalse(runs(asAdmin()).isRunValidForBeamline(RUN2, BL2));
    }

    @Test
    public void j57SessionInValidatedRunIsLoggedAndNotified() throws Exception {
        ExperimentVO exp = experiments(asAdmin()).createExperiment(experiment(PROP1, BL1, 3));
        // The run is validated before the session is created, so creating the session writes an
        // ACTION_LOG row and sends a mail.
        runs(asAdmin()).validateRun(RUN1, BL1, "SJ run one final");
        ExpSessionVO s = sessions(asAdmin()).createExpSession(session(exp, day(2031, 4, 14), 1, 3), true);
        assertEquals("created", queryString(
                "SELECT ACTLOG_ACTION FROM ACTION_LOG WHERE ACTLOG_ACTION_TYPE = 'ExpSession' AND ACTLOG_ACTION_NO = " + s.getPk()));
        // the office is told through the send-mail queue
        MimeMessage m = awaitMailAbout("Experimental session created", "14/04/2031");
        assertEquals("useroffice@facility.example", m.getAllRecipients()[0].toString());

        // Changing the shift count and end date on update logs a 'changed' row whose details name
        // the shift count.
        s.setShifts(6);
        s.setEndDate(day(2031, 4, 16));
        sessions(asAdmin()).updateExpSession(s, true);
        assertEquals("number of shifts changed", queryString(
                "SELECT ACTLOG_ACTION_DETAILS FROM ACTION_LOG WHERE ACTLOG_ACTION = 'changed' AND ACTLOG_ACTION_NO = " + s.getPk()));
    }

    /** Waits for a mail with this subject whose text holds the given words. */
    private static MimeMessage awaitMailAbout(String subject, String words) throws Exception {
        // Polls up to 100 times with 100 ms pauses, about ten seconds, scanning every received
        // message on each pass. fail throws, so null is never returned.
        for (int i = 0; i < 100; i++) {
            for (MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
                if (subject.equals(m.getSubject()) && GreenMailUtil.getBody(m).contains(words)) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        fail("no mail '" + subject + "' about " + words);
        return null;
    }

    @Test
    public void j67AutoValidateUpcomingRuns() throws Exception {
        RunService admin = runs(asAdmin());
        // the run of 2032 starts within the given number of days
        int delta = (int) TimeUnit.MILLISECONDS.toDays(day(2032, 2, 3).getTime() - System.currentTimeMillis());
        String result = admin.validateCurrentRuns(delta, day(2032, 1, 1));
        // Both beamlines get RUN3 validated in one call.
        assertTrue(result, result.contains("2032/RS3 validated for ID56") && result.contains("2032/RS3 validated for BM56"));
        assertTrue(admin.isRunValidForBeamline(RUN3, BL1));
        awaitMail("Runs validated automatically");
        // nothing left to validate
        assertFalse(admin.validateCurrentRuns(delta, day(2032, 1, 1)).contains("2032/RS3"));
    }

    @Test
    public void j68OperationShiftCalendar() throws Exception {
        OperationShiftService admin = opShifts(asAdmin());
        Date d = day(2032, 3, 1);
        OperationShiftVO s1 = admin.createOperationShift(shift(d, 1, RM_USER));
        OperationShiftVO s2 = admin.createOperationShift(shift(d, 2, RM_MDT));
        OperationShiftVO s3 = admin.createOperationShift(shift(d, 3, RM_USER));
        admin.createOperationShift(shift(day(2032, 3, 2), 1, RM_USER));
        // The range covers the three shifts of d and the one of the next day, so four are found.
        assertEquals(4, admin.findOperationShiftsByDate(d, day(2032, 3, 3), false).length);
        // three experiment shifts from the first: the machine shift is lost
        assertEquals(Integer.valueOf(1), admin.getLostShifts(d, 1, 3));

        s2.setRunmodePk(RM_USER);
        admin.updateOperationShift(s2);
        assertEquals(Integer.valueOf(0), admin.getLostShifts(d, 1, 3));
        admin.removeOperationShift(s3.getPk());
        try {
            admin.findOperationShiftByPk(s3.getPk(), false);
            fail("removed shift still found");
        } catch (FinderException expected) {
            // gone
        }
        // Passing true here still returns the run mode as stored.
        assertEquals(Long.valueOf(RM_USER), admin.findOperationShiftByPk(s1.getPk(), true).getRunmodePk());
        try {
            opShifts(asUser()).removeOperationShift(s1.getPk());
            fail("scientist 2 removed an operation shift");
        } catch (AccessDeniedException expected) {
            // administrators only
        }
    }

    @Test
    public void j69BeamlineShiftComments() throws Exception {
        OperationShiftService admin = opShifts(asAdmin());
        OperationShiftVO a = admin.createOperationShift(shift(day(2032, 3, 10), 1, RM_USER));
        OperationShiftVO b = admin.createOperationShift(shift(day(2032, 3, 10), 2, RM_USER));
        OperationShiftCommentVO c = new OperationShiftCommentVO();
        c.setBeamlinePk(BL1);
        c.setComment("RS alignment");
        // One comment is attached to both shifts on BL1, so it is found from either shift.
        c.addOperationShiftPk(a.getPk());
        c.addOperationShiftPk(b.getPk());
        OperationShiftCommentVO stored = admin.addComment(c);
        assertEquals("RS alignment", admin.getCommentByPk(stored.getPk()).getComment());
        assertEquals(1, admin.getCommentsForBeamlineAndShifts(new Long[] {BL1}, new Long[] {b.getPk()}).length);
        // none found: null
        assertNull(admin.getCommentsForBeamlineAndShifts(new Long[] {BL2}, new Long[] {b.getPk()}));

        stored.setComment("RS alignment done");
        admin.modifyComment(stored);
        assertEquals("RS alignment done", admin.getCommentByPk(stored.getPk()).getComment());
        admin.removeComment(stored.getPk());
        assertNull(admin.getCommentsForBeamlineAndShifts(new Long[] {BL1}, new Long[] {a.getPk(), b.getPk()}));
        try {
            // The same VO is reused; the user login is refused before anything is stored.
            opShifts(asUser()).addComment(c);
            fail("scientist 2 commented a beamline schedule");
        } catch (AccessDeniedException expected) {
            // no right on the beamline schedule
        }
    }

    @Test
    public void j70OperationScheduleWorkbook() throws Exception {
        OperationShiftService admin = opShifts(asAdmin());
        admin.createOperationShift(shift(day(2032, 4, 6), 1, RM_USER));
        admin.createOperationShift(shift(day(2032, 4, 6), 2, RM_MDT));
        // The workbook comes back as bytes and is read with POI.
        byte[] xlsx = admin.generateXlsFileForYear(2032);
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
        String title = wb.getSheet("schedule").getRow(0).getCell(0).getStringCellValue();
        assertTrue(title, title.contains("2032"));
        StringBuilder modes = new StringBuilder();
        // Cells of row 2 are joined with '|', skipping null cells because a row can have gaps;
        // both run-mode keywords must appear there.
        for (int i = 0; i < wb.getSheet("schedule").getRow(2).getLastCellNum(); i++) {
            if (wb.getSheet("schedule").getRow(2).getCell(i) != null) {
                modes.append(wb.getSheet("schedule").getRow(2).getCell(i).toString()).append('|');
            }
        }
        // The workbook is closed before the assertion so a failure does not leave it open.
        wb.close();
        assertTrue(modes.toString(), modes.indexOf("RS user") >= 0 && modes.indexOf("RS machine") >= 0);
    }
}
