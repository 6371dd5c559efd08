/*
 * Drives utility classes straight through their public methods, on input built in memory or in
 * temporary files. The spreadsheet tests build an Apache POI sheet, map it into SampleRow beans
 * through header-labelled mappers, then write a workbook through POIWrapper and read it back. The
 * statistics, beamline-key, round and shift tests feed literal values and compare the results. The
 * A-form tests share the scientist, user and session builders, and the trigger test wraps value
 * objects in the comparator-result map built by results. Temporary files are deleted in finally
 * blocks.
 */
package fr.bridavo.smis.test;

import static fr.bridavo.smis.test.ContainerTestSupport.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.doalerter.core.ComparableObject;
import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.smis.ejb.EnvironmentVOTrigger;
import fr.bridavo.smis.ejb.utils.aform.AFormPrintout;
import fr.bridavo.smis.ejb.utils.aform.AFormUsersAttachment;
import fr.bridavo.smis.ejb.utils.aform.LocalContactPrintout;
import fr.bridavo.smis.ejb.utils.expSession.ExpSessionNotification;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.utils.RoundUtils;
import fr.bridavo.smis.utils.ShiftUtils;
import fr.bridavo.smis.utils.poi.POIReader;
import fr.bridavo.smis.utils.poi.POIReader.POIErrorMsg;
import fr.bridavo.smis.utils.poi.POIWrapper;
import fr.bridavo.smis.utils.resources.ResourceRepositoryFactory;
import fr.bridavo.smis.utils.resources.ResourceRepositoryFactory.SmisResource;
import fr.bridavo.smis.utils.reviewProcess.ReviewProcessUtils;
import fr.bridavo.smis.utils.statistics.ListSearchCriteria;
import fr.bridavo.smis.utils.statistics.ListSearchCriteria.ProposalState;
import fr.bridavo.smis.utils.statistics.ListSearchTableProperties;
import fr.bridavo.smis.utils.statistics.ListSearchTableProperties.TableProperty;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * J101-J106: the library jobs of 002_utils and the 001 helpers, called through their public
 * methods on input made here (no container: none of these reach JNDI).
 */
public class LibraryJobsTest {

    /** Bean a sheet row is read into. */
    public static class SampleRow {
        /**
         * The mappers built in mappers() set these through the setters for the property names
         * "id", "name", "weight" and "active", so those names must stay in step with the bean's
         * getters and setters.
         */
        private Long id;
        private String name;
        private Double weight;
        private Boolean active;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Double getWeight() { return weight; }
        public void setWeight(Double weight) { this.weight = weight; }
        public Boolean getActive() { return active; }
        public void setActive(Boolean active) { this.active = active; }
    }

    /**
     * Builds a one-sheet workbook in which row index r becomes spreadsheet row r+1. The header is
     * on row 1, Alpha and Beta are data on rows 2 and 3, and row 4 is a remark with text in column
     * A. Row 5 holds Delta, with a text weight and an active value of "Maybe". j101 depends on
     * these exact positions for its counts and for the references "C2", "C5" and "D5".
     */
    private static Sheet sampleSheet() {
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("samples");
        Object[][] rows = {
            {"Id", "Name", "Weight", "Active"},
            {1.0, "Alpha", 3.14159, "Yes"},
            {2.0, "Beta", 7.0, "no"},
            {"remark", "not a data row"},
            {4.0, "Delta", "heavy", "Maybe"},
        };
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                Cell cell = row.createCell(c);
                // Only Double values become numeric cells; every other value is cast to String, so
                // putting an Integer or a Date into the table would throw ClassCastException.
                if (rows[r][c] instanceof Double) {
                    cell.setCellValue((Double) rows[r][c]);
                } else {
                    cell.setCellValue((String) rows[r][c]);
                }
            }
        }
        return sheet;
    }

    /**
     * Maps each header label of the sheet to a SampleRow property with its converter; the sheet is
     * passed so each label's column can be found. With 2 as its argument the number converter
     * stores 3.14159 as 3.14. The yes/no converter accepts "Yes" and "no" but rejects "Maybe", as
     * j101 checks.
     */
    private static List<POIReader.ObjectMapper> mappers(Sheet sheet) {
        POIReader.ObjectMapper mapper = new POIReader.ObjectMapper(SampleRow.class);
        mapper.add(sheet, "Id", "id", POIReader.LongConverter.instance);
        mapper.add(sheet, "Name", "name", POIReader.StringConverter.instance);
        mapper.add(sheet, "Weight", "weight", new POIReader.NumConverter(2));
        mapper.add(sheet, "Active", "active", POIReader.BooleanConverter.yesNoInstance);
        return Collections.singletonList(mapper);
    }

    // ---------------------------------------------------------------- J101

    @Test
    public void j101ReadExcelIntoBeans() throws Exception {
        Sheet sheet = sampleSheet();
        List<POIErrorMsg> errors = new ArrayList<POIErrorMsg>();
        Map<Object, Map<String, String>> where = new HashMap<Object, Map<String, String>>();
        // The Long tester on column 0 decides which rows are data. errors collects one message per
        // cell that fails to convert. where records, for each bean, the cell reference each
        // property was read from.
        List<Object> beans = POIReader.readObjectList(sheet, mappers(sheet), new POIReader.LongValueTester(0), errors, where);

        // the header and the remark row have no whole number in column A
        assertEquals(3, beans.size());
        SampleRow alpha = (SampleRow) beans.get(0);
        assertEquals(Long.valueOf(1), alpha.getId());
        assertEquals("Alpha", alpha.getName());
        // Two decimals are kept: 3.14159 in the sheet comes back as 3.14.
        assertEquals(Double.valueOf(3.14), alpha.getWeight());
        assertEquals(Boolean.TRUE, alpha.getActive());
        assertEquals(Boolean.FALSE, ((SampleRow) beans.get(1)).getActive());
        // Alpha comes from spreadsheet row 2 and its weight from the third column, hence "C2".
        assertEquals("C2", where.get(alpha).get("weight"));

        // the bad cells are reported by reference; the row is still read with those properties unset
        SampleRow delta = (SampleRow) beans.get(2);
        assertEquals("Delta", delta.getName());
        assertNull(delta.getWeight());
        // With true, each message is prefixed by its cell reference, and C5 comes before D5. Only
        // the prefix of the weight message is fixed here, because its text comes from the number
        // converter.
        List<String> messages = POIErrorMsg.convertToStr(errors, true);
        assertEquals(2, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("C5: "));
        assertEquals("D5: Cannot convert value=Maybe to boolean!", messages.get(1));

        // readObjectMap keys each bean by its column A value as a Long and keeps a list of beans
        // per key. Fresh error and location collections stop this second read from adding to the
        // first one's results. The remark row is skipped, so the keys are 1, 2 and 4.
        Map<Object, List<Object>> byId = POIReader.readObjectMap(sheet, mappers(sheet), new POIReader.LongValueTester(0),
                new ArrayList<POIErrorMsg>(), new HashMap<Object, Map<String, String>>());
        assertEquals(Arrays.asList(1L, 2L, 4L), sortedKeys(byId));
        assertEquals("Beta", ((SampleRow) byId.get(2L).get(0)).getName());
    }

    /**
     * HashMap key order is unspecified, so the keys are sorted before they are compared with a
     * fixed list. The cast expects Long keys and throws ClassCastException for any other type.
     */
    private static List<Object> sortedKeys(Map<Object, List<Object>> map) {
        List<Object> keys = new ArrayList<Object>(map.keySet());
        Collections.sort(keys, (a, b) -> ((Long) a).compareTo((Long) b));
        return keys;
    }

    // ---------------------------------------------------------------- J102

    @Test
    public void j102WriteExcel() throws Exception {
        // The wrapper keeps a current sheet and row: createRow starts the next row and each
        // createCell fills its next column. So the header lands in A1 to D1, Alpha's values in row
        // 2 and Beta's in row 3.
        POIWrapper wrapper = new POIWrapper();
        wrapper.createSheet("report");
        wrapper.createRow();
        wrapper.createCell("Name");
        wrapper.createCell("Shifts");
        wrapper.createCell("Start");
        wrapper.createCell("Done");
        wrapper.freezeHeader();
        // Called right after the Done header cell. The read-back expects the list validation on
        // D2:D11 for the arguments 1 and 10, which matches zero-based rows 1 to 10 of that column.
        wrapper.addYesNoValidator(1, 10);
        wrapper.setComment("Yes when finished", 2, 3);
        // A fixed instant, so the date read back from the file can be compared for exact equality.
        Date start = new Date(1700000000000L);
        wrapper.createRow();
        wrapper.createCell("Alpha");
        // An Integer is written as a numeric cell, checked below as CELL_TYPE_NUMERIC holding
        // 12.0.
        wrapper.createCell(Integer.valueOf(12));
        wrapper.createCell(start);
        wrapper.createCell("Yes");
        wrapper.createRow();
        wrapper.createCell("Beta");
        wrapper.createCell(Double.valueOf(4.5));
        // Issued on Beta's row, which holds cells in columns A and B; the read-back expects the
        // merged region B3:D3.
        wrapper.mergeCells(2, 3);
        // The file is deleted in the finally block whether or not the checks pass.
        File file = wrapper.writeToTempFile("lj-report", ".xlsx");
        try {
            XSSFWorkbook read = new XSSFWorkbook(file);
            Sheet sheet = read.getSheet("report");
            assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals(Cell.CELL_TYPE_NUMERIC, sheet.getRow(1).getCell(1).getCellType());
            assertEquals(12.0, sheet.getRow(1).getCell(1).getNumericCellValue(), 0.0);
            assertEquals(start, sheet.getRow(1).getCell(2).getDateCellValue());
            assertEquals(4.5, sheet.getRow(2).getCell(1).getNumericCellValue(), 0.0);
            // freezeHeader splits the pane below the first row, so the horizontal split sits at 1.
            assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
            assertEquals(1, sheet.getDataValidations().size());
            assertEquals("D2:D11", sheet.getDataValidations().get(0).getRegions().getCellRangeAddress(0).formatAsString());
            assertEquals("Yes when finished", sheet.getRow(0).getCell(3).getCellComment().getString().getString());
            assertEquals("B3:D3", sheet.getMergedRegion(0).formatAsString());
            read.close();
        } finally {
            file.delete();
        }
    }

    // ---------------------------------------------------------------- J103

    @Test
    public void j103StatisticsListDefinitions() throws Exception {
        // Loads the column definitions named "stats". The map is keyed by list name, and each
        // "proposals" column pairs a display label with a bean property and a selected flag.
        ListSearchTableProperties props = new ListSearchTableProperties("stats");
        List<TableProperty> columns = props.getPropListMap().get("proposals");
        TableProperty first = columns.get(0);
        assertEquals("Proposal", first.getLabel());
        assertEquals("categoryCodeAndCounter", first.getProperty());
        assertTrue(first.getSelected());
        // getPropStr joins the properties in definition order with the given separator.
        assertTrue(ListSearchTableProperties.getPropStr(columns, ",").startsWith("categoryCodeAndCounter,title,mainProposer"));
        // getProp looks a column up by its label, not its property, and gives null for an unknown
        // label.
        assertEquals("title", ListSearchTableProperties.getProp(columns, "Title").getProperty());
        assertNull(ListSearchTableProperties.getProp(columns, "No such column"));

        List<TableProperty> chosen = new ArrayList<TableProperty>();
        // Labels are taken in the given order, and the empty label adds nothing to the result, so
        // the order becomes title, then categoryCodeAndCounter.
        ListSearchTableProperties.addPropsToNewList(new String[] {"Title", "", "Proposal"}, chosen, columns);
        ListSearchCriteria criteria = new ListSearchCriteria();
        criteria.setOrderByPropertiesFromTableProperties(chosen);
        assertEquals(Arrays.asList("title", "categoryCodeAndCounter"), criteria.getOrderByProperties());
        // Empty and blank names are dropped, leaving only "title".
        criteria.setOrderByProperties(new String[] {"", "title", " "});
        assertEquals(Arrays.asList("title"), criteria.getOrderByProperties());
    }

    @Test
    public void j103CriteriaIntegrity() {
        // The checks below step through the checkIntegrity rules. Rounds alone pass whatever the
        // proposal state. Rounds together with a start date are rejected as mutually exclusive.
        // Dates without rounds pass only for scheduled proposals.
        ListSearchCriteria criteria = new ListSearchCriteria();
        criteria.setRounds(new String[] {"4/2024", "10/2024"});
        criteria.setPropState(ProposalState.ACCEPTED);
        criteria.checkIntegrity(); // rounds without dates: any state
        criteria.setStartDate(new Date());
        try {
            criteria.checkIntegrity();
            fail("rounds and dates accepted together");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("mutually exclusive"));
        }
        // An empty rounds array counts as no rounds, so the next check fails on the date rule
        // instead.
        criteria.setRounds(new String[0]);
        try {
            criteria.checkIntegrity();
            fail("dates accepted for accepted proposals");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("scheduled proposals"));
        }
        criteria.setPropState(ProposalState.SCHEDULED);
        criteria.checkIntegrity();
        // With dates and no rounds, the criteria select through experiments rather than rounds.
        assertTrue(criteria.usesExperiments());
        assertFalse(criteria.usesRounds());
    }

    // ---------------------------------------------------------------- J104

    @Test
    public void j104BeamlineSortKey() {
        // Key examples: "ID19" gives "019 A", "BM29" gives "029 B" and "LAB-ID1" gives "01 C"; a
        // null name gives null.
        assertEquals("019 A", ReviewProcessUtils.transformBlNameForPrpSortByBL("ID19"));
        assertEquals("029 B", ReviewProcessUtils.transformBlNameForPrpSortByBL("BM29"));
        assertEquals("01 C", ReviewProcessUtils.transformBlNameForPrpSortByBL("LAB-ID1"));
        assertNull(ReviewProcessUtils.transformBlNameForPrpSortByBL(null));
        // sorting by the key: by number whatever the prefix, laboratories last
        List<String> names = new ArrayList<String>(Arrays.asList("LAB-XR", "ID30", "BM05", "ID19"));
        // Compared as plain strings, the keys put BM05, ID19 and ID30 in numeric order even though
        // their prefixes differ.
        Collections.sort(names, (a, b) -> ReviewProcessUtils.transformBlNameForPrpSortByBL(a)
                .compareTo(ReviewProcessUtils.transformBlNameForPrpSortByBL(b)));
        assertEquals(Arrays.asList("BM05", "ID19", "ID30", "LAB-XR"), names);
    }

    // ---------------------------------------------------------------- J105

    private static ScientistVO scientist(String first, String name, String email) {
        // Only the first name, name and e-mail are set. The printouts show such a scientist as
        // "First NAME (email)", or as "First NAME" in the users list.
        ScientistVO vo = new ScientistVO();
        vo.setFirstName(first);
        vo.setName(name);
        vo.setEmail(email);
        return vo;
    }

    private static ExpSessionParticipantVO user(ScientistVO scientist, boolean remote) {
        // The scientist is reached through a proposal participant. The remote flag adds "(remote)"
        // to the A-form users list and the remote-experiment line to the local contact printout.
        ProposalParticipantVO pp = new ProposalParticipantVO();
        pp.setScientistVO(scientist);
        ExpSessionParticipantVO vo = new ExpSessionParticipantVO();
        vo.setProposalParticipantVO(pp);
        vo.setRemoteUser(Boolean.valueOf(remote));
        return vo;
    }

    private static ExpSessionVO session(String beamline, int startDay) {
        // Builds the session, experiment, proposal and beamline chain that the printouts read.
        // Category MX with counter 2042 is shown as "MX-2042", and the only proposal participant
        // is the main proposer. The session has one local contact and an A-form comment, and runs
        // from 08:00 on the given March 2030 day until two days later.
        ProposalParticipantVO mp = new ProposalParticipantVO();
        mp.setMainProposer(Boolean.TRUE);
        mp.setScientistVO(scientist("Marie", "MAINPROP", "mp@test.example"));
        ProposalVO proposal = new ProposalVO();
        proposal.setCategoryCode("MX");
        proposal.setCategoryCounter(Integer.valueOf(2042));
        proposal.setParticipants(new ProposalParticipantVO[] {mp});
        BeamlineVO bl = new BeamlineVO();
        bl.setName(beamline);
        ExperimentVO experiment = new ExperimentVO();
        experiment.setProposalVO(proposal);
        experiment.setBeamlineVO(bl);
        ExpSessionVO vo = new ExpSessionVO();
        vo.setExperimentVO(experiment);
        Calendar cal = Calendar.getInstance();
        cal.set(2030, Calendar.MARCH, startDay, 8, 0, 0);
        vo.setStartDate(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 2);
        vo.setEndDate(cal.getTime());
        vo.setLocalContacts(new ScientistVO[] {scientist("Luc", "LOCALC", "lc@test.example")});
        vo.setAformComment("Bring the cryostat");
        return vo;
    }

    @Test
    public void j105AFormMailerHelpers() throws Exception {
        ExpSessionVO session = session("ID23", 10);
        ExpSessionParticipantVO[] users = {user(scientist("Ann", "ONE", "a@test.example"), false),
            user(scientist("Bob", "TWO", "b@test.example"), true)};

        // The A-form printout is HTML. Each user is a list item, with "(remote)" after remote
        // users, and the main proposer is shown with the e-mail in brackets.
        String printout = new AFormPrintout(session, users).buildPrintout();
        assertTrue(printout, printout.contains("A-form of experiment MX-2042"));
        assertTrue(printout, printout.contains("ID23"));
        assertTrue(printout, printout.contains("Marie MAINPROP (mp@test.example)"));
        assertTrue(printout, printout.contains("<li>Ann ONE</li>"));
        assertTrue(printout, printout.contains("<li>Bob TWO (remote)</li>"));
        assertTrue(printout, printout.contains("Bring the cryostat"));

        // The users' attachment names the experiment and the beamline and lists the local contacts
        // with their e-mail.
        String attachment = new AFormUsersAttachment(session).buildUserMailAttachment();
        assertTrue(attachment, attachment.contains("experiment MX-2042 on beamline ID23"));
        assertTrue(attachment, attachment.contains("Luc LOCALC (lc@test.example)"));

        ExpSessionEnvironmentVO env = new ExpSessionEnvironmentVO();
        env.setNeedsChemistryFacility(Boolean.TRUE);
        // One remote user among the participants is enough for the remote-experiment line.
        // Environment needs that are set appear as list items; unset ones, such as the laser, are
        // left out.
        String lc = new LocalContactPrintout(env, users).buildPrintout();
        assertTrue(lc, lc.contains("This is a remote experiment."));
        assertTrue(lc, lc.contains("<li>Chemistry facility</li>"));
        assertFalse(lc, lc.contains("Laser"));
        // With only the on-site user, the printout says nothing about remote.
        assertFalse(new LocalContactPrintout(env, new ExpSessionParticipantVO[] {users[0]}).buildPrintout().contains("remote"));
    }

    @Test
    public void j105ExpSessionNotification() throws Exception {
        // Writes a temporary template. buildNotification reads it from the given path and fills in
        // the user, the action, the proposal and the beamlines.
        File template = File.createTempFile("lj-notification", ".vm");
        FileWriter w = new FileWriter(template);
        // The action is shown as U for a change and D for a deletion. A change names the old and
        // the new beamline; a deletion names the beamline of the removed session.
        w.write("Dear $user.fullName: [$action] $!proposal.categoryCodeAndCounter"
                + "#if($action == 'U') moved from $oldBeamline.name to $newBeamline.name#end"
                + "#if($action == 'D') on $beamline.name deleted#end");
        w.close();
        try {
            ScientistVO reader = scientist("Eve", "READER", "e@test.example");
            // The constructor takes the new session first and the old one second. Here the new one
            // is on ID29 and the old one on BM14, so the text reads "moved from BM14 to ID29".
            ExpSessionNotification changed = new ExpSessionNotification(session("ID29", 12), session("BM14", 10));
            assertEquals("Dear Eve READER: [U] MX-2042 moved from BM14 to ID29",
                    changed.buildNotification(reader, ExpSessionNotification.ACTION_CHANGED, template.getPath()));
            // A deletion has no new session, so the proposal and beamline come from the old one.
            ExpSessionNotification deleted = new ExpSessionNotification(null, session("BM14", 10));
            assertEquals("Dear Eve READER: [D] MX-2042 on BM14 deleted",
                    deleted.buildNotification(reader, ExpSessionNotification.ACTION_DELETED, template.getPath()));
        } finally {
            template.delete();
        }
    }

    @Test
    public void j105EnvironmentTrigger() {
        // The trigger looks results up by the canonical name of the value object class. It fires
        // only when the environment object changed to ask for the chemistry facility.
        ExpSessionEnvironmentVO old = new ExpSessionEnvironmentVO();
        ExpSessionEnvironmentVO chem = new ExpSessionEnvironmentVO();
        chem.setNeedsChemistryFacility(Boolean.TRUE);
        ExpSessionEnvironmentVO laser = new ExpSessionEnvironmentVO();
        laser.setNeedsLaser(Boolean.TRUE);
        Map<String, Object[]> changed = new HashMap<String, Object[]>();
        changed.put("needsChemistryFacility", new Object[] {null, Boolean.TRUE});
        EnvironmentVOTrigger trigger = new EnvironmentVOTrigger();

        // The change map alone does not decide. The laser case below reuses the same map yet does
        // not fire, so the outcome also depends on the objects themselves.
        assertTrue(trigger.testTrigger(results(ExpSessionEnvironmentVO.class, old, chem, changed)));
        // a change that does not ask for the chemistry facility, or no change at all
        assertFalse(trigger.testTrigger(results(ExpSessionEnvironmentVO.class, old, laser, changed)));
        assertFalse(trigger.testTrigger(results(ExpSessionEnvironmentVO.class, chem, chem, new HashMap<String, Object[]>())));
        // changes of another value object only
        assertFalse(trigger.testTrigger(results(ExpSessionVO.class, new ExpSessionVO(), new ExpSessionVO(), changed)));
    }

    /**
     * Builds the map shape testTrigger reads: the value object's canonical class name mapped to
     * one comparator result. That result pairs the old and new objects with a map from each
     * property name to its old and new values.
     */
    private static Map<String, List<ComparatorResult>> results(Class<?> type, Object oldVO, Object newVO, Map<String, Object[]> changes) {
        Map<String, List<ComparatorResult>> map = new HashMap<String, List<ComparatorResult>>();
        map.put(type.getCanonicalName(), Collections.singletonList(new ComparatorResult(new ComparableObject(oldVO, newVO), changes)));
        return map;
    }

    // ---------------------------------------------------------------- J106

    @Test
    public void j106RoundsAndShifts() {
        // Rounds are written month/year without zero padding. day(2021, 2, 15) falls in round
        // "10/2020", day(2021, 3, 1) in "4/2021" and day(2021, 8, 10) in "10/2021".
        assertEquals("10/2020", RoundUtils.calcRoundAsString(day(2021, 2, 15)));
        assertEquals("4/2021", RoundUtils.calcRoundAsString(day(2021, 3, 1)));
        assertEquals("10/2021", RoundUtils.calcRoundAsString(day(2021, 8, 10)));
        // For the same date, the proposal round here is "10/2020", one round earlier than the
        // date's own round "4/2021".
        assertEquals("10/2020", RoundUtils.calcProposalRoundAsString(day(2021, 3, 1)));
        // roundStr2Int returns the month, then the year, as integers, so the leading zero of "04"
        // is gone.
        assertEquals(Arrays.asList(4, 2020), Arrays.asList(RoundUtils.roundStr2Int("04/2020")));
        // Whether a round is past depends on today's date, hence rounds chosen far off on either
        // side.
        assertTrue(RoundUtils.isRoundInThePast("4/2000"));
        assertFalse(RoundUtils.isRoundInThePast("4/2999"));
        try {
            RoundUtils.roundStr2Int("2020");
            fail("round without month accepted");
        } catch (StringIndexOutOfBoundsException expected) {
            // "month/year" is required
        }

        // getDayBreak returns 3 for start times that wrap past midnight at their third entry, and
        // -1 when the times rise throughout.
        assertEquals(3, ShiftUtils.getDayBreak(new String[] {"14:00", "22:00", "06:00"}));
        assertEquals(-1, ShiftUtils.getDayBreak(new String[] {"06:00", "14:00", "22:00"}));
        Date d = day(2030, 3, 10);
        // Shifts are counted inclusively at three per day. Shift 3 of day 10 to shift 1 of day 11
        // is 2 shifts. Shift 1 of day 10 to shift 3 of day 12 is 3 days times 3, that is 9.
        assertEquals(2, ShiftUtils.calcTotalShiftNumber(ShiftUtils.getShift(d, 3), ShiftUtils.getShift(day(2030, 3, 11), 1)));
        assertEquals(9, ShiftUtils.calcTotalShiftNumber(ShiftUtils.getShift(d, 1), ShiftUtils.getShift(day(2030, 3, 12), 3)));
        try {
            ShiftUtils.getShift(d, 4);
            fail("shift 4 accepted");
        } catch (IllegalArgumentException expected) {
            // shifts are 1 to 3
        }
    }

    @Test
    public void j106ResourcesFromTheApplicationFolder() throws Exception {
        // Needs a resources folder at EAR_RESOURCES_PATH holding templates/empty.pdf and
        // images/logo.png; the path is the assertion message if the PDF is missing.
        File resources = new File(Constants.EAR_RESOURCES_PATH);
        assertTrue(Constants.EAR_RESOURCES_PATH, new File(resources, "templates/empty.pdf").isFile());
        // The resource carries the file's bytes: its length equals both the file size and the
        // length of its data array.
        SmisResource logo = ResourceRepositoryFactory.getSmisFileResource("images/logo.png");
        assertEquals(new File(resources, "images/logo.png").length(), logo.getLength());
        assertEquals(logo.getLength(), logo.getData().length);
        // kept in memory: the same resource again, a new one when reloading
        assertSame(logo, ResourceRepositoryFactory.getSmisFileResource("images/logo.png"));
        assertNotSame(logo, ResourceRepositoryFactory.getSmisFileResource("images/logo.png", true));
        try {
            ResourceRepositoryFactory.getSmisFileResource("images/no-such.png");
            fail("missing resource read");
        } catch (FileNotFoundException expected) {
            // not there
        }
    }
}
