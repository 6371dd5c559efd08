/*
 * Checks the reference-data services: holidays, recurring holidays, run modes, operation modes,
 * in-house categories, safety texts, submission types and run modes, accommodations, workshops and
 * BAG groups. Most tests use a service with administrator credentials to create rows, read them
 * back through its finders, update them and remove them. They check validation failures through
 * the error code stored under the field name in getErrorProperties. Most tests end with the same
 * call made by the plain user, which must raise AccessDeniedException. Rows for the three tables
 * that no service writes to are inserted once by SQL before any test runs. The tests share only
 * those rows, each test using its own keys from them.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.AccommodationService;
import fr.bridavo.smis.ejb.AccommodationServiceHome;
import fr.bridavo.smis.ejb.BAGGroupService;
import fr.bridavo.smis.ejb.BAGGroupServiceHome;
import fr.bridavo.smis.ejb.ExpGroupService;
import fr.bridavo.smis.ejb.ExpGroupServiceHome;
import fr.bridavo.smis.ejb.HolidayService;
import fr.bridavo.smis.ejb.HolidayServiceHome;
import fr.bridavo.smis.ejb.InhouseExpCategoryService;
import fr.bridavo.smis.ejb.InhouseExpCategoryServiceHome;
import fr.bridavo.smis.ejb.OpmodeService;
import fr.bridavo.smis.ejb.OpmodeServiceHome;
import fr.bridavo.smis.ejb.ProposalSubmissionRunModeService;
import fr.bridavo.smis.ejb.ProposalSubmissionRunModeServiceHome;
import fr.bridavo.smis.ejb.ProposalSubmissionTypeService;
import fr.bridavo.smis.ejb.ProposalSubmissionTypeServiceHome;
import fr.bridavo.smis.ejb.RecurringHolidayService;
import fr.bridavo.smis.ejb.RecurringHolidayServiceHome;
import fr.bridavo.smis.ejb.RunmodeService;
import fr.bridavo.smis.ejb.RunmodeServiceHome;
import fr.bridavo.smis.ejb.SafetyInstructionService;
import fr.bridavo.smis.ejb.SafetyInstructionServiceHome;
import fr.bridavo.smis.ejb.SafetyStatusChangedService;
import fr.bridavo.smis.ejb.SafetyStatusChangedServiceHome;
import fr.bridavo.smis.ejb.WorkshopService;
import fr.bridavo.smis.ejb.WorkshopServiceHome;
import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.InhouseExpCategoryVO;
import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.RecurringHolidayVO;
import fr.bridavo.smis.vos.RunmodeVO;
import fr.bridavo.smis.vos.SafetyInstructionVO;
import fr.bridavo.smis.vos.SafetyStatusChangedVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.smis.vos.WorkshopVO;

/**
 * J10–J18, J20: holidays, run modes, operation modes, in-house categories, safety texts, submission
 * types and run modes, accommodations, workshops, BAG groups. Codes start with "FD"; rows no service
 * creates (submission types and run modes, workshops) are inserted with keys 71101–71303.
 */
public class FacilityDataJobsTest extends ContainerTestSupport {

    /**
     * This key matches the FDTYPE1 row inserted in insertRowsNoServiceCreates.
     */
    private static final long TYPE_PK = 71101L;
    /**
     * This key matches the '16 bunch' row inserted in insertRowsNoServiceCreates. The second
     * run-mode row, 71202, is only checked for presence in the full list.
     */
    private static final long RUN_MODE_PK = 71201L;

    /**
     * These rows are inserted once for the whole class, before any test runs, so their keys are
     * known in advance. j15 uses 71101 and 71102, j16 uses 71201 and 71202, and j18 uses 71301 to
     * 71303.
     */
    @BeforeClass
    public static void insertRowsNoServiceCreates() throws Exception {
        execute("INSERT INTO PROPSBM_TYPES (PROPSBM_TYPE_NO, PROPSBM_TYPE_CODE, PROPSBM_TYPE_DESCRIPTION, PROPSBM_TYPE_DISPLAY_ORDER, PROPSBM_TYPE_MAX_CATEG)"
                    + " VALUES (71101, 'FDTYPE1', 'standard', 91, 2)",
                "INSERT INTO PROPSBM_TYPES (PROPSBM_TYPE_NO, PROPSBM_TYPE_CODE, PROPSBM_TYPE_DESCRIPTION, PROPSBM_TYPE_DISPLAY_ORDER, PROPSBM_TYPE_MAX_CATEG)"
                    + " VALUES (71102, 'FDTYPE2', 'long term', 92, 2)",
                "INSERT INTO PROPSBM_RUN_MODES (PROPSBM_RM_NO, PROPSBM_RM_COMMENT, PROPSBM_RM_DISPLAY_ORDER) VALUES (71201, '16 bunch', 1)",
                "INSERT INTO PROPSBM_RUN_MODES (PROPSBM_RM_NO, PROPSBM_RM_COMMENT, PROPSBM_RM_DISPLAY_ORDER) VALUES (71202, 'uniform', 2)",
                "INSERT INTO WS_EVENTS (EVENTID, TITLE, SHORTTITLE, START_DATE, END_DATE, PUBLISHED) VALUES (71301, 'FD workshop one', 'FDW1', SYSDATE, SYSDATE + 2, 'Y')",
                "INSERT INTO WS_EVENTS (EVENTID, TITLE, SHORTTITLE, START_DATE, END_DATE, PUBLISHED) VALUES (71302, 'FD workshop two', 'FDW2', SYSDATE, SYSDATE + 3, 'Y')",
                // not published: never listed
                "INSERT INTO WS_EVENTS (EVENTID, TITLE, SHORTTITLE, START_DATE, END_DATE, PUBLISHED) VALUES (71303, 'FD draft', 'FDW3', SYSDATE, SYSDATE, 'N')");
    }

    /**
     * Builds a one-off holiday that is not an RTT day, using the same text for both comments.
     */
    private static HolidayVO holiday(Date date, String comment) {
        HolidayVO vo = new HolidayVO();
        vo.setDate(date);
        vo.setComment(comment);
        vo.setCommentInFrench(comment);
        vo.setRtt(Boolean.FALSE);
        return vo;
    }

    /**
     * Builds a yearly holiday from a day and a month, in that order. For example, recurring(8, 5,
     * ...) is the 8th of May.
     */
    private static RecurringHolidayVO recurring(int day, int month, String comment) {
        RecurringHolidayVO vo = new RecurringHolidayVO();
        vo.setDay(Integer.valueOf(day));
        vo.setMonth(Integer.valueOf(month));
        vo.setComment(comment);
        vo.setRtt(Boolean.FALSE);
        return vo;
    }

    @Test
    public void j10ManageHolidays() throws Exception {
        HolidayService service = admin(HolidayServiceHome.class);
        HolidayVO one = service.createHoliday(holiday(day(2091, 5, 1), "FD labour day"));
        HolidayVO two = service.createHoliday(holiday(day(2091, 12, 25), "FD christmas"));
        // An exact count of 2 holds only if the year 2091 held no holidays before this test.
        assertEquals(2, service.findHolidaysByYear(Integer.valueOf(2091)).length);
        // The lookup by date must find the very row created for the 25th of December.
        assertEquals(two.getPk(), service.findHolidayByDate(day(2091, 12, 25)).getPk());
        two.setComment("FD noel");
        service.updateHoliday(two);
        assertEquals("FD noel", service.findHolidayByPk(two.getPk()).getComment());
        // one holiday a day
        try {
            service.createHoliday(holiday(day(2091, 5, 1), "FD again"));
            fail("second holiday on the same date accepted");
        } catch (VOValidateException e) {
            // A clash on the date is reported under the "code" key as not unique, not under a
            // "date" key.
            assertEquals("vo.errors.notunique", e.getErrorProperties().get("code"));
        }
        // Removing the May holiday leaves only the December one in 2091.
        service.removeHoliday(one.getPk());
        assertEquals(1, service.findHolidaysByYear(Integer.valueOf(2091)).length);

        RecurringHolidayService recurring = admin(RecurringHolidayServiceHome.class);
        // The number of recurring days is read as a baseline first, because seeded yearly holidays
        // may already exist.
        int days = recurring.getNumberOfRecurringDays();
        RecurringHolidayVO may = recurring.createHoliday(recurring(8, 5, "FD victory"));
        recurring.createHoliday(recurring(14, 7, "FD national"));
        assertEquals(days + 2, recurring.getNumberOfRecurringDays());
        // The date finder takes the day first and the month second, the same order as in the
        // recurring helper.
        assertEquals(may.getPk(), recurring.findHolidayByDate(Integer.valueOf(8), Integer.valueOf(5)).getPk());
        try {
            // Day 32 is out of range for any month. The error is reported under the "day" key.
            recurring.createHoliday(recurring(32, 1, "FD no such day"));
            fail("day 32 accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.invalid", e.getErrorProperties().get("day"));
        }
        recurring.removeHoliday(may.getPk());
        // The baseline plus one confirms that only the May entry was removed. The July entry
        // stays.
        assertEquals(days + 1, recurring.getNumberOfRecurringDays());

        // The holiday is refused even though its date, the 1st of January 2091, is not yet taken.
        // So the failure comes from the access check and not from uniqueness.
        try {
            ((HolidayService) user(HolidayServiceHome.class)).createHoliday(holiday(day(2091, 1, 1), "FD refused"));
            fail("scientist 2 created a holiday");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
    }

    @Test
    public void j11ManageRunModes() throws Exception {
        RunmodeService service = admin(RunmodeServiceHome.class);
        RunmodeVO uniform = new RunmodeVO();
        uniform.setCode("FDUNI");
        uniform.setComment("uniform filling");
        uniform.setColor("#00FF00");
        uniform.setGroup(Integer.valueOf(1));
        uniform.setOrder(Integer.valueOf(1));
        // The object returned by create carries the new primary key, so it replaces the local one.
        uniform = service.createRunmode(uniform);
        // This run mode has no comment or colour, only a code, group and order, yet creation
        // succeeds.
        RunmodeVO shutdown = new RunmodeVO();
        shutdown.setCode("FDSHUT");
        shutdown.setGroup(Integer.valueOf(3));
        shutdown.setOrder(Integer.valueOf(2));
        shutdown = service.createRunmode(shutdown);
        // The finder takes an array of keys and returns one object per key that exists.
        assertEquals(2, service.findRunmodesByPks(new Long[] {uniform.getPk(), shutdown.getPk()}).length);
        shutdown.setComment("long shutdown");
        service.updateRunmode(shutdown);
        assertEquals("long shutdown", service.findRunmodeByPk(shutdown.getPk()).getComment());
        try {
            // An empty object fails first on its missing code, reported as "required".
            service.createRunmode(new RunmodeVO());
            fail("run mode without code accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("code"));
        }
        service.removeRunmode(uniform.getPk());
        try {
            service.findRunmodeByPk(uniform.getPk());
            fail("removed run mode still found");
        } catch (FinderException expected) {
            // gone
        }
        try {
            // Removing a key that no longer exists raises RemoveException, not FinderException.
            service.removeRunmode(uniform.getPk());
            fail("removed twice");
        } catch (RemoveException expected) {
            // unknown key
        }
    }

    @Test
    public void j12ManageOperationModes() throws Exception {
        OpmodeService service = admin(OpmodeServiceHome.class);
        // The count of operation modes that request a safety letter is a baseline, because seeded
        // modes may already request one.
        int lettersBefore = service.findBySafetyLetterRequested().length;
        OpmodeVO green = new OpmodeVO();
        green.setCode("FDGREEN");
        green.setDescription("no hazard");
        green.setRgbColor("#00CC00");
        green = service.create(green);
        OpmodeVO red = new OpmodeVO();
        red.setCode("FDRED");
        red.setDescription("hazard");
        red.setRgbColor("#FF0000");
        // Only the red mode requests a letter, so the count rises by one.
        red.setSafetyLetterRequested(true);
        red = service.create(red);
        assertEquals(lettersBefore + 1, service.findBySafetyLetterRequested().length);
        // The lookup succeeds with the code in lower case, so the code finder does not depend on
        // case.
        assertEquals(red.getPk(), service.findOpmodeByCode("fdred").getPk());

        // Turning the flag on during an update adds the green mode to the same finder, which
        // reaches the baseline plus two.
        green.setSafetyLetterRequested(true);
        green.setDescription("now hazardous");
        service.update(green);
        assertEquals(lettersBefore + 2, service.findBySafetyLetterRequested().length);
        assertEquals("now hazardous", service.findOpmodeByPk(green.getPk()).getDescription());

        // The user is refused on update as well as on create.
        try {
            ((OpmodeService) user(OpmodeServiceHome.class)).update(green);
            fail("scientist 2 changed an operation mode");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
    }

    @Test
    public void j13ManageInhouseCategories() throws Exception {
        InhouseExpCategoryService service = admin(InhouseExpCategoryServiceHome.class);
        // The false argument is passed both here and in the later counts, so all three counts use
        // the same filter.
        int before = service.findAllInhouseExpCategories(false).length;
        InhouseExpCategoryVO one = new InhouseExpCategoryVO();
        one.setCode("FDIH1");
        one = service.createInhouseExpCategory(one);
        InhouseExpCategoryVO two = new InhouseExpCategoryVO();
        two.setCode("FDIH2");
        two = service.createInhouseExpCategory(two);
        assertEquals(before + 2, service.findAllInhouseExpCategories(false).length);
        // Updating changes the code itself. The code finder then returns the same key under the
        // new code.
        two.setCode("FDIH3");
        service.updateInhouseExpCategory(two);
        assertEquals(two.getPk(), service.findInhouseExpCategoryByCode("FDIH3").getPk());
        try {
            // A category with no code fails on the "code" field.
            service.createInhouseExpCategory(new InhouseExpCategoryVO());
            fail("category without code accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("code"));
        }
        service.removeInhouseExpCategory(one.getPk());
        // The baseline plus one remains, because the renamed FDIH3 row is still stored.
        assertEquals(before + 1, service.findAllInhouseExpCategories(false).length);
    }

    @Test
    public void j14ManageSafetyTexts() throws Exception {
        SafetyInstructionService instructions = admin(SafetyInstructionServiceHome.class);
        // The baseline makes the later counts independent of seeded instructions.
        int before = instructions.findAllSafetyInstructions().length;
        SafetyInstructionVO gloves = new SafetyInstructionVO();
        gloves.setText("FD wear gloves");
        gloves = instructions.createSafetyInstruction(gloves);
        SafetyInstructionVO goggles = new SafetyInstructionVO();
        goggles.setText("FD wear goggles");
        goggles = instructions.createSafetyInstruction(goggles);
        assertEquals(before + 2, instructions.findAllSafetyInstructions().length);
        goggles.setText("FD wear laser goggles");
        instructions.updateSafetyInstruction(goggles);
        assertEquals("FD wear laser goggles", instructions.findSafetyInstructionByPk(goggles.getPk()).getText());
        // Only the gloves text is removed. The goggles row is kept so the user test at the end has
        // an existing key to try.
        instructions.removeSafetyInstruction(gloves.getPk());
        assertEquals(before + 1, instructions.findAllSafetyInstructions().length);

        // Editions use a separate service with the same create, find and remove pattern.
        SafetyStatusChangedService editions = admin(SafetyStatusChangedServiceHome.class);
        SafetyStatusChangedVO edition = new SafetyStatusChangedVO();
        edition.setText("FD edition 2");
        edition = editions.createSafetyStatusChanged(edition);
        assertEquals("FD edition 2", editions.findSafetyStatusChangedByPk(edition.getPk()).getText());
        try {
            // An edition with no text fails on the "text" field.
            editions.createSafetyStatusChanged(new SafetyStatusChangedVO());
            fail("edition without text accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("text"));
        }
        editions.removeSafetyStatusChanged(edition.getPk());
        try {
            editions.findSafetyStatusChangedByPk(edition.getPk());
            fail("removed edition still found");
        } catch (FinderException expected) {
            // gone
        }
        // The refused removal targets the goggles row, which still exists, so the denial cannot be
        // caused by a missing key.
        try {
            ((SafetyInstructionService) user(SafetyInstructionServiceHome.class)).removeSafetyInstruction(goggles.getPk());
            fail("scientist 2 removed an instruction");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
    }

    @Test
    public void j15ManageSubmissionTypes() throws Exception {
        // Two experiment groups are created, one open and one restricted, so both sides of the
        // access-list filter can be seen.
        ExpGroupService groups = admin(ExpGroupServiceHome.class);
        ExpGroupVO open = new ExpGroupVO();
        open.setCode("FDOPEN");
        open = groups.createExpGroup(open);
        ExpGroupVO restricted = new ExpGroupVO();
        restricted.setCode("FDCRG");
        // only members of CRG_USER may see it; the administrator is not one
        restricted.setRestrictedAccessListName("CRG_USER");
        restricted = groups.createExpGroup(restricted);

        ProposalSubmissionTypeService service = admin(ProposalSubmissionTypeServiceHome.class);
        Long typePk = Long.valueOf(TYPE_PK);
        // Linking takes the key of the submission type and the key of the group. Both groups are
        // linked to FDTYPE1.
        service.addExpGroupToProposalType(typePk, open.getPk());
        service.addExpGroupToProposalType(typePk, restricted.getPk());
        // With the first flag true the groups are loaded, and with the last flag false both are
        // returned.
        assertEquals(2, service.findProposalSubmissionTypeByPk(typePk, true, false, false, false).getExpGroupVOs().length);
        // with the access list on, the restricted group is hidden from a non-member
        ExpGroupVO[] visible = service.findProposalSubmissionTypeByPk(typePk, true, false, false, true).getExpGroupVOs();
        assertEquals(1, visible.length);
        // The one visible group must be the open one.
        assertEquals(open.getPk(), visible[0].getPk());

        // After the restricted group is unlinked, only one group is loaded even without the
        // access-list filter.
        service.removeExpGroupFromProposalType(typePk, restricted.getPk());
        assertEquals(1, service.findProposalSubmissionTypeByPk(typePk, true, false, false, false).getExpGroupVOs().length);

        // The code finder returns the row inserted as 71101. It is edited here and reused further
        // down.
        ProposalSubmissionTypeVO type = service.findProposalSubmissionTypeByCode("FDTYPE1", false, false, false);
        type.setDescription("standard proposals");
        service.updateProposalSubmissionType(type);
        assertEquals("standard proposals", service.findProposalSubmissionTypeByPk(typePk, false, false, false, false).getDescription());
        // Marking obsolete is tried on the second inserted type, so TYPE_PK keeps its state for
        // the rest of the test.
        service.obsolete(Long.valueOf(71102L));
        assertEquals(Boolean.TRUE, service.findProposalSubmissionTypeByPk(Long.valueOf(71102L), false, false, false, false).getObsolete());
        service.unobsolete(Long.valueOf(71102L));
        // After unobsolete, the flag may be either null or false. The check only rules out true.
        assertFalse(Boolean.TRUE.equals(service.findProposalSubmissionTypeByPk(Long.valueOf(71102L), false, false, false, false).getObsolete()));

        // Any negative maximum is rejected under "maxCategories" when the type is updated.
        type.setMaxCategories(Integer.valueOf(-1));
        try {
            service.updateProposalSubmissionType(type);
            fail("negative maximum accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.invalid", e.getErrorProperties().get("maxCategories"));
        }
        // The user is refused when marking obsolete, on the same type the administrator edited.
        try {
            ((ProposalSubmissionTypeService) user(ProposalSubmissionTypeServiceHome.class)).obsolete(typePk);
            fail("scientist 2 obsoleted a type");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
    }

    @Test
    public void j16ManageSubmissionRunModes() throws Exception {
        ProposalSubmissionRunModeService service = admin(ProposalSubmissionRunModeServiceHome.class);
        // No service creates these rows, so the test starts from the '16 bunch' row inserted by
        // SQL.
        ProposalSubmissionRunModeVO mode = service.findProposalSubmissionRunModeByPk(Long.valueOf(RUN_MODE_PK));
        assertEquals("16 bunch", mode.getComment());
        mode.setComment("16 bunch filling");
        mode.setDisplayOrder(Integer.valueOf(3));
        service.updateProposalSubmissionRunMode(mode);
        assertEquals("16 bunch filling", service.findProposalSubmissionRunModeByPk(Long.valueOf(RUN_MODE_PK)).getComment());
        // The full list may include seeded run modes, so only the two inserted keys are counted.
        int found = 0;
        for (ProposalSubmissionRunModeVO vo : service.findAllProposalSubmissionRunModes()) {
            if (vo.getPk().longValue() == 71201L || vo.getPk().longValue() == 71202L) {
                found++;
            }
        }
        assertEquals(2, found);
        // An empty string is rejected as "required", the same as a missing value.
        mode.setComment("");
        try {
            service.updateProposalSubmissionRunMode(mode);
            fail("empty comment accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("comment"));
        }
        // The comment is valid again before the call. A VOValidateException would escape this
        // catch and fail the test, so only an access refusal can pass.
        try {
            mode.setComment("refused");
            ((ProposalSubmissionRunModeService) user(ProposalSubmissionRunModeServiceHome.class)).updateProposalSubmissionRunMode(mode);
            fail("scientist 2 changed a run mode");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
    }

    @Test
    public void j17ManageAccommodations() throws Exception {
        // Accommodations are created with only a description and a display order. The hotel also
        // has a phone number.
        AccommodationService service = admin(AccommodationServiceHome.class);
        AccommodationVO guestHouse = new AccommodationVO();
        guestHouse.setDescription("FD guest house");
        guestHouse.setDisplayOrder(Integer.valueOf(1));
        guestHouse = service.createNewAccommodation(guestHouse);
        AccommodationVO hotel = new AccommodationVO();
        hotel.setDescription("FD hotel");
        hotel.setDisplayOrder(Integer.valueOf(7));
        hotel.setAccomTel("+33 4 76 00 00 00");
        hotel = service.createNewAccommodation(hotel);
        // the guest house (display order 1) is left out
        boolean hotelListed = false;
        // Each listed row is checked: the guest-house key must never appear.
        for (AccommodationVO vo : service.findAllExceptGH()) {
            assertFalse(guestHouse.getPk().equals(vo.getPk()));
            // The |= records whether the hotel appeared at any position in the list.
            hotelListed |= hotel.getPk().equals(vo.getPk());
        }
        assertTrue(hotelListed);
        // The email is added during an update, not at creation, and must be returned by the
        // finder.
        hotel.setAccomEmail("hotel@localhost");
        service.updateAccommodation(hotel);
        assertEquals("hotel@localhost", service.findAccommodationByPk(hotel.getPk()).getAccomEmail());
        try {
            // An accommodation with no description fails on the "description" field.
            service.createNewAccommodation(new AccommodationVO());
            fail("accommodation without description accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("description"));
        }
        // The hotel exists, so this call can fail only on the rights it needs.
        try {
            ((AccommodationService) user(AccommodationServiceHome.class)).updateAccommodation(hotel);
            fail("scientist 2 changed an accommodation");
        } catch (AccessDeniedException expected) {
            // needs AL_ADM or RT_ADM
        }
    }

    @Test
    public void j18ListWorkshops() throws Exception {
        // Workshops are read with user credentials, so no administrator right is needed to list
        // them.
        WorkshopService service = user(WorkshopServiceHome.class);
        int found = 0;
        for (WorkshopVO vo : service.findAllWorkshops()) {
            // Every listed row is checked against the draft key.
            assertFalse(vo.getPk().longValue() == 71303L);
            if (vo.getPk().longValue() == 71301L || vo.getPk().longValue() == 71302L) {
                found++;
            }
        }
        assertEquals(2, found);
        // The key finder returns the title and short title that were inserted by SQL.
        WorkshopVO one = service.findWorkshopByPk(Long.valueOf(71301L));
        assertEquals("FD workshop one", one.getTitle());
        assertEquals("FDW1", one.getShortTitle());
        try {
            // The key 71399 was never inserted.
            service.findWorkshopByPk(Long.valueOf(71399L));
            fail("unknown workshop found");
        } catch (FinderException expected) {
            // unknown key
        }
    }

    @Test
    public void j20ManageBagGroups() throws Exception {
        // no right is needed
        BAGGroupService service = user(BAGGroupServiceHome.class);
        // The baseline makes the count independent of any existing groups.
        int before = service.findAll().length;
        BAGGroupVO one = new BAGGroupVO();
        // The id is given by the test. The primary key is assigned by the service and returned in
        // the object that create hands back.
        one.setId(Integer.valueOf(7101));
        one.setCurrentAction("FD collect");
        one = service.createBAGGroup(one);
        BAGGroupVO two = new BAGGroupVO();
        two.setId(Integer.valueOf(7102));
        two = service.createBAGGroup(two);
        // The object returned by create carries the new primary key.
        assertNotNull(one.getPk());
        assertEquals(before + 2, service.findAll().length);
        two.setPreviousAction("FD collect");
        two.setCurrentAction("FD process");
        service.updateBAGGroup(two);
        assertEquals("FD process", service.findBAGGroupByPk(two.getPk()).getCurrentAction());
        try {
            // A group with no id fails on the "id" field.
            service.createBAGGroup(new BAGGroupVO());
            fail("group without id accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("id"));
        }
        // removal only marks the row: the finders of this table do not filter on the mark
        service.removeBAGGroup(one.getPk());
        // The row is read with direct SQL, because only the raw column shows that removal marked
        // it with "Y".
        assertEquals("Y", queryString("SELECT BAGGROUP_EFFACE FROM BAGGROUP WHERE BAGGROUP_NO = " + one.getPk()));
    }
}
