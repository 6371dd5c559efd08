package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.AuthorizationService;
import fr.bridavo.smis.ejb.AuthorizationServiceHome;
import fr.bridavo.smis.ejb.ListService;
import fr.bridavo.smis.ejb.ListServiceHome;
import fr.bridavo.smis.ejb.ScientistService;
import fr.bridavo.smis.ejb.ScientistServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.ScientistVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mail.MailServerStandIn;

/**
 * J21-J28: scientist accounts (create, update, move to another employer, merge, obsolete, remove),
 * password mails, finders, and the rights the AuthorizationService grants through lists and roles.
 */
public class ScientistAuthorizationJobsTest extends ContainerTestSupport {

    /**
     * Country code shared by both laboratories; it is passed to ensureCountry before either
     * laboratory is created.
     */
    private static final String COUNTRY = "S9";
    /**
     * Set once in createLaboratories and read by every test that places a scientist, so a test
     * that needs an employer relies on that setup having run first.
     */
    private static Long labA;
    private static Long labB;

    /** A check that either passes silently or throws. */
    private interface Check {
        /**
         * Declared to throw Exception so that the lambdas in the rights tables can call remote
         * methods with checked exceptions directly.
         */
        void run() throws Exception;
    }

    @BeforeClass
    public static void createLaboratories() throws Exception {
        // the laboratories' country must exist: finders with associations read it
        ensureCountry(COUNTRY, "Sajt land");
        labA = newLaboratory("SAJT LAB A", COUNTRY);
        labB = newLaboratory("SAJT LAB B", COUNTRY);
    }

    /**
     * The flag picks the login: true gives the administrator, false gives scientist 2. A fresh
     * service is fetched on each call, so calling scientists(true) again after a refused user call
     * acts as the administrator.
     */
    private static ScientistService scientists(boolean admin) throws Exception {
        return (ScientistService) ServiceLocator.getInstance().getService(admin ? asAdmin() : asUser(), ScientistServiceHome.class);
    }

    private static AuthorizationService auth(boolean admin) throws Exception {
        return (AuthorizationService) ServiceLocator.getInstance().getService(admin ? asAdmin() : asUser(), AuthorizationServiceHome.class);
    }

    private static ListService lists() throws Exception {
        return (ListService) ServiceLocator.getInstance().getService(asAdmin(), ListServiceHome.class);
    }

    /**
     * Always goes through the administrator's ListService and returns only the new list's key.
     * Tests then add members by that key and look the list up again by its code.
     */
    private static Long newList(String code) throws Exception {
        ListVO vo = new ListVO();
        vo.setCode(code);
        vo.setDescription("test list " + code);
        return lists().createList(vo).getPk();
    }

    /**
     * Keeps the order of the returned array, so comparing the result with Arrays.asList of one key
     * also checks that nothing else was returned.
     */
    private static List<Long> pks(ScientistVO[] vos) {
        List<Long> result = new ArrayList<Long>();
        for (ScientistVO vo : vos) {
            result.add(vo.getPk());
        }
        return result;
    }

    /** @return null when the check passes, else the refusal message (a failed look-up fails the test). */
    private static String refusal(Check check) throws Exception {
        try {
            check.run();
            return null;
        } catch (AccessDeniedException e) {
            assertFalse("the check could not read its data: " + e.getMessage(), e.getMessage().startsWith("Could not"));
            return e.getMessage();
        }
    }

    /**
     * Selects messages by whether the text of their TO recipients contains the address. The match
     * is a substring match, so a longer address that contains the one asked for is also selected.
     * Messages keep the order in which the mail server received them, which j23 relies on when it
     * reads entries 1 and 2.
     */
    private static List<MimeMessage> mailsTo(String address) throws Exception {
        List<MimeMessage> result = new ArrayList<MimeMessage>();
        for (MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            if (Arrays.toString(m.getRecipients(Message.RecipientType.TO)).contains(address)) {
                result.add(m);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- J21

    @Test
    public void j21ManageScientistAccounts() throws Exception {
        ScientistService service = scientists(true);
        ScientistVO one = newScientist("SAJTONE", "Test", "sajt.one@test.example", "PWONE", labA);
        ScientistVO two = newScientist("SAJTTWO", "Test", "sajt.two@test.example", "PWTWO", labA);
        assertNotEquals(one.getPk(), two.getPk());
        // Reads the stored row back rather than trusting the returned value object, proving that
        // the employer key set at creation resolves to laboratory A.
        assertEquals("SAJT LAB A", service.findScientistByPk(one.getPk(), true, false).getLaboratoryVO().getName());

        // same employer: the row is updated in place
        one.setFirstName("Renamed");
        // Only the first name changes while the employer stays labA, and the unchanged key
        // returned proves the row was updated in place.
        ScientistVO updated = service.updateScientist(one, false, false);
        assertEquals(one.getPk(), updated.getPk());
        assertEquals("Renamed", service.findScientistByPk(one.getPk(), false, false).getFirstName());

        // new employer: the old row becomes obsolete, a new row takes over its list memberships
        Long listPk = newList("SAJT_J21");
        lists().addMember(listPk, one.getPk());
        one.setEmployerPk(labB);
        ScientistVO moved = service.updateScientist(one, false, false);
        assertNotEquals(one.getPk(), moved.getPk());
        assertEquals(labB, moved.getEmployerPk());
        assertEquals(Boolean.TRUE, service.findScientistByPk(one.getPk(), false, false).getObsolete());
        // The list is read by its code, and exactly one key, the new row's, is expected; the
        // obsolete row no longer counts as a member.
        assertEquals(Arrays.asList(moved.getPk()), pks(service.findScientistByList("SAJT_J21", false, false)));

        // obsolete and back; no double with the same name and password, so no new password
        service.obsoleteScientists(new Long[] {two.getPk()});
        assertEquals(Boolean.TRUE, service.findScientistByPk(two.getPk(), false, false).getObsolete());
        // False here means no new password was generated, because no active account shares
        // SAJTTWO's name and password. j21UnobsoleteDoubleGetsNewPassword shows the true case.
        assertFalse(service.unobsoleteScientist(two.getPk()));
        assertNotEquals(Boolean.TRUE, service.findScientistByPk(two.getPk(), false, false).getObsolete());

        // Removal is checked in two ways: the removed key is no longer found (FinderException),
        // and a key that never existed cannot be removed (RemoveException).
        service.removeScientist(two.getPk());
        try {
            service.findScientistByPk(two.getPk(), false, false);
            fail("removed scientist still found");
        } catch (FinderException expected) {
            // gone
        }
        try {
            service.removeScientist(Long.valueOf(987654321L));
            fail("unknown scientist removed");
        } catch (RemoveException expected) {
            // not found
        }
    }

    @Test
    public void j21PlainScientistCannotChangeOthers() throws Exception {
        // The target is created under the administrator's login; scientist 2 then tries to rename
        // and obsolete it.
        ScientistVO other = newScientist("SAJTOTHER", "Test", "sajt.other@test.example", "PWOTHER", labA);
        other.setFirstName("Hacked");
        try {
            scientists(false).updateScientist(other, false, false);
            fail("scientist 2 changed another scientist");
        } catch (AccessDeniedException expected) {
            assertTrue(expected.getMessage().contains("has no right to modify scientist"));
        }
        try {
            scientists(false).obsoleteScientist(other.getPk());
            fail("scientist 2 obsoleted another scientist");
        } catch (AccessDeniedException expected) {
            // refused
        }
        // Read back as the administrator. "Test" is the first name passed to newScientist, so an
        // unchanged value means the rename to "Hacked" was not stored.
        ScientistVO stored = scientists(true).findScientistByPk(other.getPk(), false, false);
        assertEquals("Test", stored.getFirstName());
        assertNotEquals(Boolean.TRUE, stored.getObsolete());
    }

    @Test
    public void j21SameNameAndPasswordIsRefused() throws Exception {
        newScientist("SAJTDOUBLE", "Test", "sajt.d1@test.example", "PWSAME", labA);
        try {
            // The e-mail differs and only the name and password repeat, which is enough to trigger
            // the VOValidateException.
            newScientist("SAJTDOUBLE", "Test", "sajt.d2@test.example", "PWSAME", labA);
            fail("second account with the same name and password created");
        } catch (fr.bridavo.smis.vos.VOValidateException expected) {
            // account must be unique
        }
        // Looking up both addresses shows that the first account exists and that the refused
        // second one left no row behind.
        assertEquals(1, scientists(true).findScientistsByEmail("sajt.d1@test.example", false, false).length);
        assertEquals(0, scientists(true).findScientistsByEmail("sajt.d2@test.example", false, false).length);
    }

    @Test
    public void j21UnobsoleteDoubleGetsNewPassword() throws Exception {
        ScientistService service = scientists(true);
        ScientistVO old = newScientist("SAJTTWIN", "Test", "sajt.twin1@test.example", "PWTWIN", labA);
        // The account must be made obsolete before the second one is created; otherwise the
        // duplicate check in j21SameNameAndPasswordIsRefused would refuse it.
        service.obsoleteScientist(old.getPk());
        // the obsolete account no longer blocks a new one with the same name and password
        newScientist("SAJTTWIN", "Test", "sajt.twin2@test.example", "PWTWIN", labA);

        assertTrue(service.unobsoleteScientist(old.getPk()));
        String pwd = service.findScientistWithPwdByPk(old.getPk(), false, false).getPassword();
        assertNotEquals("PWTWIN", pwd);
        List<MimeMessage> mails = mailsTo("sajt.twin1@test.example");
        // Exactly one mail goes to this address. newScientist received a password, so creating the
        // account sent nothing, and the single mail comes from unobsoleteScientist carrying the
        // new password.
        assertEquals(1, mails.size());
        assertTrue(String.valueOf(mails.get(0).getContent()).contains("password is: " + pwd));
    }

    @Test
    public void j21CreateOrModifyScientist() throws Exception {
        ScientistVO vo = new ScientistVO();
        vo.setName("SAJTCOM");
        vo.setFirstName("Carl");
        vo.setEmail("sajt.com@test.example");
        vo.setEmployerPk(labA);
        // no password given: one is generated and mailed
        ScientistVO created = scientists(true).createOrModifyScientist(vo, false, false);
        assertNotNull(created.getPk());
        assertEquals("SAJT LAB A", created.getLaboratoryVO().getName());
        String pwd = scientists(true).findScientistWithPwdByPk(created.getPk(), false, false).getPassword();
        // A generated password has 8 characters; j23 checks the same length for
        // generateNewPassword.
        assertEquals(8, pwd.length());
        assertTrue(String.valueOf(mailsTo("sajt.com@test.example").get(0).getContent()).contains("password is: " + pwd));

        created.setFirstName("Carla");
        // The value object now carries its key, so the same call updates the row and returns the
        // same key.
        assertEquals(created.getPk(), scientists(true).createOrModifyScientist(created, false, false).getPk());
        assertEquals("Carla", scientists(true).findScientistByPk(created.getPk(), false, false).getFirstName());
        // The count stays at one mail: modifying the account does not send a second password mail.
        assertEquals(1, mailsTo("sajt.com@test.example").size());

        // a missing name is reported on the property "user.name"
        created.setName(null);
        try {
            scientists(true).createOrModifyScientist(created, false, false);
            fail("scientist without name stored");
        } catch (fr.bridavo.smis.vos.VOValidateException expected) {
            assertTrue(expected.getErrorProperties().toString(), expected.getErrorProperties().containsKey("user.name"));
        }
        // The failed update left the stored name unchanged.
        assertEquals("SAJTCOM", scientists(true).findScientistByPk(created.getPk(), false, false).getName());
    }

    // ---------------------------------------------------------------- J22

    @Test
    public void j22MergeScientists() throws Exception {
        ScientistService service = scientists(true);
        ScientistVO a = newScientist("SAJTMERGEA", "Test", "sajt.ma@test.example", "PWMA", labA);
        ScientistVO b = newScientist("SAJTMERGEB", "Test", "sajt.mb@test.example", "PWMB", labA);
        ScientistVO target = newScientist("SAJTMERGET", "Test", "sajt.mt@test.example", "PWMT", labB);
        Long listPk = newList("SAJT_J22");
        lists().addMember(listPk, a.getPk());
        lists().addMember(listPk, b.getPk());

        // Merges the two sources into the target, which sits in another laboratory.
        service.mergeScientists(new Long[] {a.getPk(), b.getPk()}, target.getPk());

        // List SAJT_J22 held a and b. After the merge it holds only the target, so both
        // memberships collapsed into one entry.
        assertEquals(Arrays.asList(target.getPk()), pks(service.findScientistByList("SAJT_J22", false, false)));
        ScientistVO[] sources = service.findScientistsWithPwdsByPks(new Long[] {a.getPk(), b.getPk()}, false, false);
        for (ScientistVO source : sources) {
            assertEquals(Boolean.TRUE, source.getObsolete());
            // Each source is made obsolete and takes the target's password, PWMT, in place of its
            // own.
            assertEquals("PWMT", source.getPassword());
        }
        assertNotEquals(Boolean.TRUE, service.findScientistByPk(target.getPk(), false, false).getObsolete());

        try {
            // Scientist 2 is the merge target here. The merge is still refused because the source,
            // the administrator's earlier target, is not his own record.
            scientists(false).mergeScientists(new Long[] {target.getPk()}, Long.valueOf(USER_PK));
            fail("scientist 2 merged another scientist into himself");
        } catch (AccessDeniedException expected) {
            // scientist 2 may change himself, not the source
        }
    }

    // ---------------------------------------------------------------- J23

    @Test
    public void j23ResetAndMailPassword() throws Exception {
        ScientistService service = scientists(true);
        ScientistVO one = newScientist("SAJTMAILA", "Test", "sajt.mail@test.example", "PWMAILA", labA);
        // Both scientists share one address. This is what later makes one mailing by address
        // produce two messages.
        ScientistVO two = newScientist("SAJTMAILB", "Test", "sajt.mail@test.example", "PWMAILB", labA);

        service.generateNewPassword(one.getPk());
        String newPwd = service.findScientistWithPwdByPk(one.getPk(), false, false).getPassword();
        assertNotEquals("PWMAILA", newPwd);
        assertEquals(8, newPwd.length());
        List<MimeMessage> mails = mailsTo("sajt.mail@test.example");
        // Only one scientist's password was reset, so exactly one mail reaches the shared address.
        assertEquals(1, mails.size());
        MimeMessage mail = mails.get(0);
        assertEquals("Your SMIS account data", mail.getSubject());
        assertEquals("noreply@facility.example", mail.getFrom()[0].toString());
        assertEquals("useroffice@localhost", mail.getReplyTo()[0].toString());
        String body = String.valueOf(mail.getContent());
        assertTrue(body, body.contains("Dear Test SAJTMAILA"));
        assertTrue(body, body.contains("Your SMIS password is: " + newPwd));

        // by e-mail: every scientist with that address gets his own password
        service.sendPasswordEMailToScientist("sajt.mail@test.example");
        mails = mailsTo("sajt.mail@test.example");
        // Worked count: 1 mail from the reset plus 1 per scientist at the address (2) gives 3.
        // Entries 1 and 2 are the new ones, and together they carry the reset password and
        // SAJTMAILB's unchanged PWMAILB.
        assertEquals(3, mails.size());
        String bodies = String.valueOf(mails.get(1).getContent()) + String.valueOf(mails.get(2).getContent());
        assertTrue(bodies, bodies.contains("password is: " + newPwd));
        assertTrue(bodies, bodies.contains("password is: PWMAILB"));

        try {
            service.sendPasswordEMailToScientist("sajt.nobody@test.example");
            fail("mail sent to an unknown address");
        } catch (FinderException expected) {
            // no scientist has that address
        }
        try {
            scientists(false).generateNewPassword(two.getPk());
            fail("scientist 2 reset a password");
        } catch (AccessDeniedException expected) {
            // admin only
        }
        assertEquals("PWMAILB", scientists(true).findScientistWithPwdByPk(two.getPk(), false, false).getPassword());
        assertEquals(3, mailsTo("sajt.mail@test.example").size());
    }

    // ---------------------------------------------------------------- J24

    @Test
    public void j24FindScientistsAndCurrentUser() throws Exception {
        ScientistService service = scientists(true);
        ScientistVO one = newScientist("SAJTFINDA", "Test", "sajt.find@test.example", "PWFA", labA);
        ScientistVO two = newScientist("SAJTFINDB", "Test", "sajt.find@test.example", "PWFB", labA);
        Long listPk = newList("SAJT_J24");
        lists().addMember(listPk, one.getPk());
        lists().addMember(listPk, two.getPk());

        assertEquals(Arrays.asList(one.getPk()), pks(service.findScientistByName("SAJTFINDA", false, false)));
        assertEquals(2, service.findScientistsByEmail("sajt.find@test.example", true, false).length);
        // The list is found here by its key, with an empty Integer array, whereas other tests look
        // lists up by code. countFindByList with the same arguments reports the same count, 2, as
        // a Long record count.
        assertEquals(2, service.findScientistByList(listPk, false, false, new Integer[0]).length);
        assertEquals(Long.valueOf(2), service.countFindByList(listPk, new Integer[0]).getRecordCount());
        assertEquals(Boolean.TRUE, service.isInList("SAJT_J24", two.getPk()));
        // The administrator was never added to SAJT_J24, so isInList answers FALSE rather than
        // throwing.
        assertEquals(Boolean.FALSE, service.isInList("SAJT_J24", Long.valueOf(ADMIN_PK)));
        // containsAll is used because labA also holds scientists created by the other tests in
        // this class.
        assertTrue(pks(service.findByLaboratory(labA, false, false)).containsAll(Arrays.asList(one.getPk(), two.getPk())));
        assertEquals(0, service.findScientistByName("SAJTNOSUCH", false, false).length);

        // getUser and getUserPk resolve the caller from the login, so the same service type
        // returns ADMIN_PK for one login and USER_PK for the other.
        assertEquals(Long.valueOf(ADMIN_PK), service.getUser(false, false).getPk());
        assertEquals(Long.valueOf(USER_PK), scientists(false).getUserPk());
        assertEquals(Long.valueOf(USER_PK), scientists(false).getUser(false, false).getPk());
        try {
            scientists(true).findScientistByPk(Long.valueOf(987654321L), false, false);
            fail("unknown scientist found");
        } catch (FinderException expected) {
            // not found
        }
    }

    // ---------------------------------------------------------------- J25

    @Test
    public void j25RightsThroughListsAndRoles() throws Exception {
        assertTrue(auth(true).isUserAdmin());
        assertTrue(auth(true).isUserSuperAdmin());
        assertFalse(auth(true).isUserBatch());
        assertTrue(auth(true).isUserPersonnelAdmin());
        assertTrue(auth(true).isUserAllowedStatistics());
        assertTrue(auth(true).isUserMember("SAF_ADM"));
        assertTrue(Arrays.asList(auth(true).getRolesForUser()).contains("AL_ADM"));
        assertEquals(Long.valueOf(ADMIN_PK), auth(true).getUserPk());
        assertNull(refusal(() -> auth(true).checkUserRightThroughList("AL_ADM")));
        // Passes although NO_SUCH grants nothing, so one granting code in the array is enough.
        assertNull(refusal(() -> auth(true).checkUserRightThroughLists(new String[] {"NO_SUCH", "AL_ABS"})));
        // The role is given in lower case, while getRolesForUser above lists "AL_ADM"; the
        // administrator still passes.
        assertNull(refusal(() -> auth(true).checkUserRightThroughRole("al_adm")));
        assertNull(refusal(() -> auth(true).checkUserRightThroughList(Long.valueOf(1))));
        assertNotNull(refusal(() -> auth(true).checkUserRightThroughList("BATCH")));
        assertTrue(auth(true).checkUserIsSuperAdmin(Long.valueOf(ADMIN_PK)));
        assertFalse(auth(true).checkUserIsSuperAdmin(Long.valueOf(USER_PK)));
        assertTrue(auth(true).hasUserRightToConnectAs(Long.valueOf(USER_PK)));

        assertFalse(auth(false).isUserAdmin());
        assertFalse(auth(false).isUserAllowedStatistics());
        assertEquals(0, auth(false).getRolesForUser().length);
        // The exact message shows that changing administrator data is decided through the AL_ADM
        // list, and that id=2 is the user login's key.
        assertEquals("User with id=2 has no right through list with code=AL_ADM", refusal(() -> auth(false).checkUserRightToChangeAdminData()));
        assertNotNull(refusal(() -> auth(false).checkUserRightThroughRoles(new String[] {"AL_ADM", "user"})));
        assertFalse(auth(false).hasUserRightToConnectAs(Long.valueOf(ADMIN_PK)));

        // a scientist given AL_ADM may connect as anyone but a super administrator
        ScientistVO someone = newScientist("SAJTCONNECT", "Test", "sajt.connect@test.example", "PWCON", labA);
        // This overload checks the given scientist's membership rather than the caller's; the new
        // scientist belongs to no list and is refused.
        assertNotNull(refusal(() -> auth(true).checkUserRightThroughList(someone.getPk(), "AL_ABS")));
        lists().addMember(Long.valueOf(1), Long.valueOf(USER_PK));
        try {
            assertTrue(auth(false).isUserAdmin());
            assertTrue(auth(false).hasUserRightToConnectAs(someone.getPk()));
            assertFalse(auth(false).hasUserRightToConnectAs(Long.valueOf(ADMIN_PK)));
        } finally {
            lists().removeMember(Long.valueOf(1), Long.valueOf(USER_PK));
        }
        assertFalse(auth(false).isUserAdmin());
    }

    // ---------------------------------------------------------------- J26

    @Test
    public void j26PerObjectRights() throws Exception {
        Long none = Long.valueOf(987654321L);
        // Each row pairs the same check as [administrator, scientist 2] against a key that exists
        // nowhere. The lambdas fetch their service only when refusal runs them, so each one uses
        // the login it names.
        Check[][] checks = {
            {() -> auth(true).checkUserRightToChangeExperiment(none), () -> auth(false).checkUserRightToChangeExperiment(none)},
            {() -> auth(true).checkUserRightToChangeExpSession(none), () -> auth(false).checkUserRightToChangeExpSession(none)},
            {() -> auth(true).checkUserRightToPlanExperimentOnBeamline(none, none), () -> auth(false).checkUserRightToPlanExperimentOnBeamline(none, none)},
            {() -> auth(true).checkUserRightToModifyBeamlineSchedule(none), () -> auth(false).checkUserRightToModifyBeamlineSchedule(none)},
            {() -> auth(true).checkUserRightToChangeInhouseExperiment(none), () -> auth(false).checkUserRightToChangeInhouseExperiment(none)},
            {() -> auth(true).checkUserRightToPlanInhouseExperimentOnBeamline(none), () -> auth(false).checkUserRightToPlanInhouseExperimentOnBeamline(none)},
            {() -> auth(true).checkUserRightToModifyProposal(none, null), () -> auth(false).checkUserRightToModifyProposal(none, null)},
            {() -> auth(true).checkUserRightToModifyProposalSubmission(none, none, null), () -> auth(false).checkUserRightToModifyProposalSubmission(none, none, null)},
            {() -> auth(true).checkUserRightToModifyProposalParticipant(none), () -> auth(false).checkUserRightToModifyProposalParticipant(none)},
            {() -> auth(true).checkUserRightToModifyUserPublication(none), () -> auth(false).checkUserRightToModifyUserPublication(none)},
            {() -> auth(true).checkUserRightToCreateOrModifySampleSheet(none, none), () -> auth(false).checkUserRightToCreateOrModifySampleSheet(none, none)},
            {() -> auth(true).checkUserRightToCreateProposalComment(), () -> auth(false).checkUserRightToCreateProposalComment()},
            {() -> auth(true).checkUserRightToModifyScientist(none), () -> auth(false).checkUserRightToModifyScientist(none)},
            {() -> auth(true).checkUserRightToModifyTempScientist(none), () -> auth(false).checkUserRightToModifyTempScientist(none)},
            {() -> auth(true).checkUserRightToCreateReport(none), () -> auth(false).checkUserRightToCreateReport(none)},
            {() -> auth(true).checkUserRightToModifyReport(none), () -> auth(false).checkUserRightToModifyReport(none)},
            {() -> auth(true).checkUserRightToCreateBAGReport(none), () -> auth(false).checkUserRightToCreateBAGReport(none)},
            {() -> auth(true).checkUserRightToUpdateBAGReport(none), () -> auth(false).checkUserRightToUpdateBAGReport(none)},
            {() -> auth(true).checkUserRightToRemoveBAGReport(none), () -> auth(false).checkUserRightToRemoveBAGReport(none)},
            {() -> auth(true).checkUserRightToAddOrModifyExpSessionParticipant(none), () -> auth(false).checkUserRightToAddOrModifyExpSessionParticipant(none)},
            {() -> auth(true).checkUserRightToReadBmfsgForm(none), () -> auth(false).checkUserRightToReadBmfsgForm(none)},
            {() -> auth(true).checkUserRightToCreateBmfsgForm(none), () -> auth(false).checkUserRightToCreateBmfsgForm(none)},
            {() -> auth(true).checkUserRightToModifyBmfsgForm(none), () -> auth(false).checkUserRightToModifyBmfsgForm(none)},
            {() -> auth(true).checkUserRightToRemoveBmfsgForm(none), () -> auth(false).checkUserRightToRemoveBmfsgForm(none)},
            {() -> auth(true).checkUserRightToManageAForm(new ExpSessionVO()), () -> auth(false).checkUserRightToManageAForm(new ExpSessionVO())},
        };
        // the administrator passes through AL_ADM everywhere but the creation of a BM/FSG form,
        // which only a main proposer of the proposal may create
        for (int i = 0; i < checks.length; i++) {
            String a = refusal(checks[i][0]);
            String u = refusal(checks[i][1]);
            // Index 21 is checkUserRightToCreateBmfsgForm, counting rows from 0. Adding or
            // removing a row above it shifts the index, and this branch must follow the row.
            if (i == 21) {
                assertTrue(String.valueOf(a).startsWith("User with id=1 has no right to create the BmfsgForm"));
            } else {
                assertNull("check " + i + ": " + a, a);
            }
            // String.valueOf turns a null refusal into "null", so a user check that wrongly passes
            // fails this assertion instead of throwing a NullPointerException.
            assertTrue("check " + i + ": " + u, String.valueOf(u).startsWith("User with id=2 has no right"));
        }
        // scientist 2 may change his own record, not another's
        assertNull(refusal(() -> auth(false).checkUserRightToModifyScientist(Long.valueOf(USER_PK))));
        assertFalse(auth(true).isUserSchedulerOnBeamline(none));
        assertFalse(auth(false).isUserParticipant(none, none));
    }

    // ---------------------------------------------------------------- J27

    @Test
    public void j27SafetyAndWorkPermitRights() throws Exception {
        // Same [administrator, scientist 2] layout as in j26, with no exception at any index: the
        // administrator passes every row and scientist 2 is refused every row.
        Check[][] checks = {
            {() -> auth(true).checkUserIsSafetyManager(), () -> auth(false).checkUserIsSafetyManager()},
            {() -> auth(true).checkUserIsWPPPManager(), () -> auth(false).checkUserIsWPPPManager()},
            {() -> auth(true).checkUserIsSafetySessionColorManager(), () -> auth(false).checkUserIsSafetySessionColorManager()},
            {() -> auth(true).checkUserRightToManageSafetyTrainings(), () -> auth(false).checkUserRightToManageSafetyTrainings()},
            {() -> auth(true).checkUserRightToManagePreventionPlans(), () -> auth(false).checkUserRightToManagePreventionPlans()},
            {() -> auth(true).checkUserRightToChangeRTData(), () -> auth(false).checkUserRightToChangeRTData()},
            {() -> auth(true).checkUserRightToStoreAfsriData(), () -> auth(false).checkUserRightToStoreAfsriData()},
        };
        for (int i = 0; i < checks.length; i++) {
            assertNull("check " + i, refusal(checks[i][0]));
            assertTrue("check " + i, String.valueOf(refusal(checks[i][1])).startsWith("User with id=2"));
        }
        // work permits: no restriction
        assertNull(refusal(() -> auth(false).checkUserRightToManageWorkPermits()));
        assertTrue(auth(true).hasUserRightToApproveWorkPermits());
        assertFalse(auth(false).hasUserRightToApproveWorkPermits());
        assertTrue(auth(true).isUserWPPPAdmin());
        assertFalse(auth(false).isUserWPPPAdmin());
    }

    // ---------------------------------------------------------------- J28

    @Test
    public void j28ReviewProcessRights() throws Exception {
        Long none = Long.valueOf(987654321L);
        // the administrator passes through AL_ADM, scientist 2 has no role
        Check[][] checks = {
            {() -> auth(true).checkUserRightToGradeProposal(), () -> auth(false).checkUserRightToGradeProposal()},
            {() -> auth(true).checkUserRightsToAssignGrader(), () -> auth(false).checkUserRightsToAssignGrader()},
            {() -> auth(true).checkUserRightsToSeeRCdecision(), () -> auth(false).checkUserRightsToSeeRCdecision()},
            {() -> auth(true).checkUserRightsToSeeRCdecision(none), () -> auth(false).checkUserRightsToSeeRCdecision(none)},
            {() -> auth(true).checkUserRightsToTakeRCdecision(none), () -> auth(false).checkUserRightsToTakeRCdecision(none)},
            {() -> auth(true).checkUserRightsForUserListStat(), () -> auth(false).checkUserRightsForUserListStat()},
            {() -> auth(true).checkUserRightsToFindGradings(), () -> auth(false).checkUserRightsToFindGradings()},
            {() -> auth(true).checkUserRightsToSelectBeamlineForProposal(), () -> auth(false).checkUserRightsToSelectBeamlineForProposal()},
        };
        for (int i = 0; i < checks.length; i++) {
            assertNull("check " + i, refusal(checks[i][0]));
            // role refusals come back as "Error during roles checking": the AccessDeniedException
            // raised inside checkUserRightThroughRoles is a FinderException and is caught there
            assertNotNull("check " + i, refusal(checks[i][1]));
        }
        // preliminary comments need the blScientist role, which the administrator does not hold
        assertNotNull(refusal(() -> auth(true).checkUserRightToPrelimCommentProposal()));
        // a role is a list the caller belongs to
        Long listPk = newList("blScientist");
        lists().addMember(listPk, Long.valueOf(ADMIN_PK));
        try {
            assertNull(refusal(() -> auth(true).checkUserRightToPrelimCommentProposal()));
        } finally {
            // The membership and the list are both removed in finally, so the role does not remain
            // for other tests or later runs.
            lists().removeMember(listPk, Long.valueOf(ADMIN_PK));
            lists().removeList(listPk);
        }
    }
}
