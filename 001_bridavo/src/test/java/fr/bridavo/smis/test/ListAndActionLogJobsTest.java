/*
 * Checks the list service and the action log service through the container, as administrator or as
 * a second, non-admin scientist. The list service is checked for lists, members, roles, beamline
 * staff lists and the visibility of a restricted list. Two member scientists are inserted by SQL
 * once before all tests and are referred to by fixed keys. The member test runs one sequence on
 * one list, and each step checks the state the previous step left.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.ActionLogService;
import fr.bridavo.smis.ejb.ActionLogServiceHome;
import fr.bridavo.smis.ejb.ListService;
import fr.bridavo.smis.ejb.ListServiceHome;
import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;

/**
 * J19 lists, members and roles; J95 action log. List codes start with "LA"; the two member
 * scientists (keys 71401, 71402) are inserted with plain JDBC.
 */
public class ListAndActionLogJobsTest extends ContainerTestSupport {

    /**
     * Keys of the two scientists inserted by insertMembers; every member operation below refers to
     * them.
     */
    private static final Long MEMBER_A = Long.valueOf(71401L);
    private static final Long MEMBER_B = Long.valueOf(71402L);

    @BeforeClass
    public static void insertMembers() throws Exception {
        // Runs once before any test. Each scientist gets the name LAMEMBER, a first name and an
        // e-mail built from its key, and creation dates set by the database's SYSDATE.
        for (Long pk : new Long[] {MEMBER_A, MEMBER_B}) {
            execute("INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_DATE_CREAT, UCR, DCR)"
                    + " VALUES (" + pk + ", 'LAMEMBER', 'M" + pk + "', 'la" + pk + "@localhost', SYSDATE, 'test', SYSDATE)");
        }
    }

    /**
     * Each list is described after its code and put under the administrator's responsibility.
     */
    private static ListVO list(String code) {
        ListVO vo = new ListVO();
        vo.setCode(code);
        vo.setDescription("list " + code);
        vo.setResponsiblePk(Long.valueOf(ADMIN_PK));
        return vo;
    }

    @Test
    public void j19ManageListsAndMembers() throws Exception {
        ListService service = admin(ListServiceHome.class);
        // createList returns the stored list with its key assigned, and every later call uses that
        // key.
        ListVO team = service.createList(list("LA_TEAM"));
        ListVO other = service.createList(list("LA_OTHER"));
        assertNotNull(team.getPk());

        service.addMember(team.getPk(), MEMBER_A);
        service.addMember(team.getPk(), MEMBER_B);
        // a member is added once
        try {
            // Adding an existing member again raises CreateException.
            service.addMember(team.getPk(), MEMBER_A);
            fail("member added twice");
        } catch (CreateException expected) {
            // no row inserted
        }
        // With the third flag set, the returned list carries its members, which getMemberVOs
        // reads.
        assertEquals(2, service.findListByPk(team.getPk(), false, true, false, false).getMemberVOs().length);
        assertTrue(service.isMemberInRole(MEMBER_A, "LA_TEAM"));
        assertTrue(Arrays.asList(service.getRolesForMember(MEMBER_B)).contains("LA_TEAM"));

        service.removeMember(team.getPk(), MEMBER_B);
        assertFalse(service.isMemberInRole(MEMBER_B, "LA_TEAM"));
        // Only LA_TEAM holds member A; LA_OTHER never gets members.
        assertEquals(1, service.findListsForMember(MEMBER_A, false, false).length);

        // an obsolete list gives no role
        service.obsoleteList(team.getPk());
        assertFalse(service.isMemberInRole(MEMBER_A, "LA_TEAM"));
        service.unobsoleteList(team.getPk());
        assertTrue(service.isMemberInRole(MEMBER_A, "LA_TEAM"));
        // The members go but the list stays; its key is used again for the non-admin attempt
        // below.
        service.removeAllMembers(team.getPk());
        assertEquals(0, service.findListByPk(team.getPk(), false, true, false, false).getMemberVOs().length);

        other.setDescription("renamed");
        service.updateList(other, false);
        assertEquals("renamed", service.getList("LA_OTHER", false, false).getDescription());
        try {
            // A duplicate code fails validation with the error key "vo.errors.notunique" on the
            // code property.
            service.createList(list("LA_TEAM"));
            fail("duplicate code accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.notunique", e.getErrorProperties().get("code"));
        }
        // After removeList, the code is no longer found and getList raises FinderException.
        service.removeList(other.getPk());
        try {
            service.getList("LA_OTHER", false, false);
            fail("removed list still found");
        } catch (FinderException expected) {
            // gone
        }
        // The service obtained through user() belongs to the non-admin scientist, whose addMember
        // is refused with AccessDeniedException. The administrator's check afterwards confirms
        // that no member was added.
        try {
            ((ListService) user(ListServiceHome.class)).addMember(team.getPk(), MEMBER_B);
            fail("scientist 2 added a member");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
        assertFalse(((ListService) admin(ListServiceHome.class)).isMemberInRole(MEMBER_B, "LA_TEAM"));
    }

    @Test
    public void j19BeamlineStaffListsAndPrefixes() throws Exception {
        ListService service = admin(ListServiceHome.class);
        // Staff list codes are the prefix LASTAFF_ followed by a beamline name.
        ListVO staff = service.createBeamlineStaffList(list("LASTAFF_ID71"));
        service.createBeamlineStaffList(list("LASTAFF_BM72"));
        // The administrator joins only LASTAFF_ID71, so the prefix lookup below yields ID71 and
        // not BM72.
        service.addMemberToBeamStaffList(staff.getPk(), Long.valueOf(ADMIN_PK));
        service.addMemberToBeamStaffList(staff.getPk(), MEMBER_A);
        // the caller's lists starting with the prefix give the beamline names
        assertEquals(Arrays.asList("ID71"), Arrays.asList(service.getSuffixByPrefixForMember("LASTAFF_")));
        service.removeMemberFromBeamStaffList(staff.getPk(), MEMBER_A);
        assertFalse(service.isMemberInRole(MEMBER_A, "LASTAFF_ID71"));
        try {
            ((ListService) user(ListServiceHome.class)).createBeamlineStaffList(list("LASTAFF_ID73"));
            fail("scientist 2 created a staff list");
        } catch (AccessDeniedException expected) {
            // needs AL_ADM or blResponsible
        }
    }

    @Test
    public void j19RestrictedListsOnlyForSuperAdmin() throws Exception {
        // AL_ABS is listed for a super administrator only
        assertEquals(1, ((ListService) admin(ListServiceHome.class)).findByPartialCode("AL_AB", false, false, false).length);
        // The same partial code finds nothing for the non-admin user.
        assertEquals(0, ((ListService) user(ListServiceHome.class)).findByPartialCode("AL_AB", false, false, false).length);
        boolean listed = false;
        // listed stays false only if no list returned to the non-admin user has the code AL_ABS.
        for (ListVO vo : ((ListService) user(ListServiceHome.class)).findAll(false, false, false)) {
            listed |= "AL_ABS".equals(vo.getCode());
        }
        assertFalse(listed);
    }

    @Test
    public void j95ActionLog() throws Exception {
        // anyone may log
        ActionLogService service = user(ActionLogServiceHome.class);
        // Logs are grouped by type and by this key of the logged object; a fresh key starts with
        // no logs.
        Long voPk = Long.valueOf(71501L);
        assertFalse(service.hasLogs("LA_PROPOSAL", voPk));
        ActionLogVO first = log("LA_PROPOSAL", voPk, "created");
        // createActionLog returns the stored log with its key, which the read-back below uses.
        first = service.createActionLog(first);
        service.createActionLog(log("LA_PROPOSAL", voPk, "finalized"));
        service.createActionLog(log("LA_SESSION", voPk, "planned"));
        assertTrue(service.hasLogs("LA_PROPOSAL", voPk));
        // The LA_SESSION entry shares the key but not the type, so only the two LA_PROPOSAL
        // entries are found.
        assertEquals(2, service.findActionLogsByTypeAndVoPk("LA_PROPOSAL", voPk, false).length);
        // With true, the user value object is loaded with the log. The user key is the one log()
        // set, even though the service came from user().
        ActionLogVO read = service.findActionLogByPk(first.getPk(), true);
        assertEquals("created", read.getAction());
        assertEquals(Long.valueOf(ADMIN_PK), read.getUserPk());
        assertNotNull(read.getUserVO());
        try {
            // An action is required: a null action fails validation with "vo.errors.required", and
            // the count afterwards shows nothing was stored.
            service.createActionLog(log("LA_PROPOSAL", voPk, null));
            fail("log without action accepted");
        } catch (VOValidateException e) {
            assertEquals("vo.errors.required", e.getErrorProperties().get("action"));
        }
        assertEquals(2, service.findActionLogsByTypeAndVoPk("LA_PROPOSAL", voPk, false).length);
    }

    /**
     * Fills every field a log carries and marks it as done by the administrator.
     */
    private static ActionLogVO log(String type, Long voPk, String action) {
        ActionLogVO vo = new ActionLogVO();
        vo.setType(type);
        vo.setVoPk(voPk);
        vo.setAction(action);
        vo.setDetails("by the test");
        vo.setDate(new Date());
        vo.setUserPk(Long.valueOf(ADMIN_PK));
        vo.setAdmin(Boolean.TRUE);
        return vo;
    }
}
