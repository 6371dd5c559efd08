/*
 * Exercises the reference-data EJB services end to end: each test builds value objects with the
 * static factory helpers, drives them through create, update, obsolete, find and remove on a
 * service obtained through the inherited admin() or user(), and asserts both the results and the
 * exceptions. Validation refusals are checked through expectValidate, which reads the
 * property-to-key map carried by VOValidateException. Within a test the calls must run in order:
 * records are created before they are linked, links are checked before and after removal, and the
 * negative checks on removed keys come after the removals. The laboratory tests also write and
 * read tables directly through execute() and queryString() to set up and observe state the
 * services do not expose.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.junit.Test;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.AdministrativeGroupService;
import fr.bridavo.smis.ejb.AdministrativeGroupServiceHome;
import fr.bridavo.smis.ejb.BeamlineService;
import fr.bridavo.smis.ejb.BeamlineServiceHome;
import fr.bridavo.smis.ejb.BeamlineTypeService;
import fr.bridavo.smis.ejb.BeamlineTypeServiceHome;
import fr.bridavo.smis.ejb.ExpCategoryService;
import fr.bridavo.smis.ejb.ExpCategoryServiceHome;
import fr.bridavo.smis.ejb.ExpGroupService;
import fr.bridavo.smis.ejb.ExpGroupServiceHome;
import fr.bridavo.smis.ejb.GenericGroupService;
import fr.bridavo.smis.ejb.GenericGroupServiceHome;
import fr.bridavo.smis.ejb.LaboratoryService;
import fr.bridavo.smis.ejb.LaboratoryServiceHome;
import fr.bridavo.smis.vos.AdministrativeGroupVO;
import fr.bridavo.smis.vos.BeamlineTypeVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.GenericGroupVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.VOValidateException;

/**
 * J02–J09 reference data: administrative groups, beamline types, beamlines, experiment categories,
 * experiment groups, generic groups, laboratories; checkValues refusals reaching the client.
 * Codes start with "RD".
 */
public class ReferenceDataJobsTest extends ContainerTestSupport {

    /**
     * Returns an unsaved group; the service assigns the key on create, which j02 checks with
     * assertNotNull on getPk. Obsolete starts FALSE so the group is found by lookups that pass
     * false for their flag.
     */
    private static AdministrativeGroupVO adminGroup(String code) {
        AdministrativeGroupVO vo = new AdministrativeGroupVO();
        vo.setCode(code);
        vo.setDescription("group " + code);
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    /**
     * Same pattern as adminGroup; j03 passes " " as the code to provoke the required-field
     * refusal, so the description is still filled while the code is blank.
     */
    private static BeamlineTypeVO beamlineType(String code) {
        BeamlineTypeVO vo = new BeamlineTypeVO();
        vo.setCode(code);
        vo.setDescription("type " + code);
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    /**
     * The three shifts pair start and end by index (08:00–16:00, 16:00–00:00, 00:00–08:00) and
     * cover the whole day. typePk is passed through unchecked, so a null here makes the service
     * refuse typePk as required, as j04 asserts.
     */
    private static BeamlineVO beamline(String name, Long typePk) {
        BeamlineVO vo = new BeamlineVO();
        vo.setName(name);
        vo.setTypePk(typePk);
        vo.setDescription("beamline " + name);
        vo.setShortDescription("bl " + name);
        vo.setCommentForLetter("letter " + name);
        vo.setShiftStartTimes(new String[] {"08:00", "16:00", "00:00"});
        vo.setShiftEndTimes(new String[] {"16:00", "00:00", "08:00"});
        vo.setReserveListSize(Integer.valueOf(2));
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    /**
     * Allows at most two principal and one alternative beamline; j07 and j04 link a single
     * beamline, which stays within both limits.
     */
    private static ExpGroupVO expGroup(String code) {
        ExpGroupVO vo = new ExpGroupVO();
        vo.setCode(code);
        vo.setDescription("exp group " + code);
        vo.setMaxPrincipalBeamlines(Integer.valueOf(2));
        vo.setMaxAlternativeBeamlines(Integer.valueOf(1));
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    private static GenericGroupVO genericGroup(String code) {
        GenericGroupVO vo = new GenericGroupVO();
        vo.setCode(code);
        vo.setDescription("generic " + code);
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    /**
     * The country is always "FR" and the city fills both the city and the address town, so finds
     * by ("FR", city) in j09 see every laboratory built here with that city. An empty name makes
     * creation fail with name required.
     */
    private static LaboratoryVO laboratory(String name, String city) {
        LaboratoryVO vo = new LaboratoryVO();
        vo.setName(name);
        vo.setCountryCode("FR");
        vo.setCity(city);
        vo.setAddressTown(city);
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    /**
     * Compares the message key stored under the property, e.g. "code" → "vo.errors.notunique"; the
     * whole map's toString is the assertion message, so a failure shows every property the server
     * refused.
     */
    private static void expectValidate(VOValidateException e, String property, String key) {
        assertEquals(e.getErrorProperties().toString(), key, e.getErrorProperties().get(property));
    }

    /**
     * Full lifecycle of administrative groups: create two, read, rename, obsolete round trip,
     * duplicate refusal, removal, then the errors raised for removed keys and for a caller without
     * the admin right.
     */
    @Test
    public void j02ManageAdministrativeGroups() throws Exception {
        AdministrativeGroupService service = admin(AdministrativeGroupServiceHome.class);
        AdministrativeGroupVO one = service.createAdministrativeGroup(adminGroup("RDAG1"));
        AdministrativeGroupVO two = service.createAdministrativeGroup(adminGroup("RDAG2"));
        assertNotNull(one.getPk());
        // The boolean is false for reads of a live group; the reads after obsolete below pass
        // true.
        assertEquals("RDAG2", service.findAdministrativeGroupByPk(two.getPk(), false).getCode());

        two.setDescription("renamed");
        service.updateAdministrativeGroup(two);
        assertEquals("renamed", service.findAdministrativeGroupByPk(two.getPk(), false).getDescription());

        // Obsolete then unobsolete must restore FALSE, so the group ends in its original state
        // before removal.
        service.obsolete(one.getPk());
        assertEquals(Boolean.TRUE, service.findAdministrativeGroupByPk(one.getPk(), true).getObsolete());
        service.unobsolete(one.getPk());
        assertEquals(Boolean.FALSE, service.findAdministrativeGroupByPk(one.getPk(), true).getObsolete());

        // the code is unique in any letter case
        try {
            // "rdag1" differs from the stored "RDAG1" only in case and is still refused, on the
            // code property.
            service.createAdministrativeGroup(adminGroup("rdag1"));
            fail("duplicate code accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "code", "vo.errors.notunique");
        }
        // Both groups are removed before the negative checks, which all rely on keys that no
        // longer exist.
        service.removeAdministrativeGroup(one.getPk());
        service.removeAdministrativeGroup(two.getPk());
        try {
            service.findAdministrativeGroupByPk(one.getPk(), true);
            fail("removed group still found");
        } catch (FinderException expected) {
            // gone
        }
        try {
            // A second removal of the same key is refused with RemoveException rather than
            // ignored.
            service.removeAdministrativeGroup(two.getPk());
            fail("removed twice");
        } catch (RemoveException expected) {
            // unknown key
        }
        try {
            // two still carries its removed key, and updating it surfaces as CreateException.
            service.updateAdministrativeGroup(two);
            fail("removed group updated");
        } catch (CreateException expected) {
            // unknown key
        }
        // Through user() the create is refused with AccessDeniedException, so RDAG3 is never
        // stored and needs no cleanup.
        AdministrativeGroupService refused = user(AdministrativeGroupServiceHome.class);
        try {
            refused.createAdministrativeGroup(adminGroup("RDAG3"));
            fail("scientist 2 created a group");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
    }

    /**
     * Beamline types use a finder without flags; the obsoleted type stays readable by key and its
     * obsolete flag is TRUE.
     */
    @Test
    public void j03ManageBeamlineTypes() throws Exception {
        BeamlineTypeService service = admin(BeamlineTypeServiceHome.class);
        BeamlineTypeVO one = service.createBeamlineType(beamlineType("RDBT1"));
        BeamlineTypeVO two = service.createBeamlineType(beamlineType("RDBT2"));
        two.setDescription("bending magnet");
        service.updateBeamlineType(two);
        assertEquals("bending magnet", service.findBeamlineTypeByPk(two.getPk()).getDescription());
        service.obsolete(two.getPk());
        assertEquals(Boolean.TRUE, service.findBeamlineTypeByPk(two.getPk()).getObsolete());

        // a missing mandatory field reaches the client as a validation error
        try {
            // A code of a single space counts as missing and is refused as required, not accepted
            // as a value.
            service.createBeamlineType(beamlineType(" "));
            fail("blank code accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "code", "vo.errors.required");
        }
        try {
            // RDBT1 still exists at this point, so the same code is refused as not unique.
            service.createBeamlineType(beamlineType("RDBT1"));
            fail("duplicate code accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "code", "vo.errors.notunique");
        }
        // two is obsolete and is still removable.
        service.removeBeamlineType(one.getPk());
        service.removeBeamlineType(two.getPk());
        try {
            service.findBeamlineTypeByPk(one.getPk());
            fail("removed type still found");
        } catch (FinderException expected) {
            // gone
        }
    }

    /**
     * The type is created first because every beamline needs a typePk; the same type serves both
     * beamlines and is removed last.
     */
    @Test
    public void j04j05ManageAndFindBeamlines() throws Exception {
        BeamlineTypeService types = admin(BeamlineTypeServiceHome.class);
        Long typePk = types.createBeamlineType(beamlineType("RDBT3")).getPk();
        BeamlineService service = admin(BeamlineServiceHome.class);
        BeamlineVO id = service.createBeamline(beamline("IDRD01", typePk));
        BeamlineVO bm = service.createBeamline(beamline("BMRD02", typePk));
        assertNotNull(id.getPk());

        bm.setDescription("moved");
        service.updateBeamline(bm);
        // All five finder flags are false here and in the other beamline reads; the description
        // set on bm is read back from the stored record.
        assertEquals("moved", service.findByPk(bm.getPk(), false, false, false, false, false).getDescription());
        assertEquals(id.getPk(), service.findByName("IDRD01", false, false, false, false, false).getPk());

        // a group links the first beamline; removing the beamline drops the link
        ExpGroupService groups = admin(ExpGroupServiceHome.class);
        ExpGroupVO group = groups.createExpGroup(expGroup("RDEG0"));
        // Linking the first beamline to a group makes findByExpGroup return exactly one entry,
        // used later to show that removing the beamline drops the link.
        groups.addBeamlineToExpGroup(group.getPk(), id.getPk());
        assertEquals(1, service.findByExpGroup(group.getPk(), false, false, false, false, false).length);

        // the administrator sees every beamline, scientist 2 (no list) none of these
        BeamlineVO[] all = service.findByCurrentUser(false, false, false, false, false, false, false);
        assertTrue(contains(all, id.getPk()) && contains(all, bm.getPk()));
        BeamlineService other = user(BeamlineServiceHome.class);
        // The user() list may be null or lack the beamline; the assertion accepts both and only
        // fails when the beamline is present.
        BeamlineVO[] own = other.findByCurrentUser(false, false, false, false, false, false, false);
        assertFalse(own != null && contains(own, id.getPk()));

        try {
            // The refused create means RDID03 is never stored, so no cleanup is needed.
            other.createBeamline(beamline("RDID03", typePk));
            fail("scientist 2 created a beamline");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
        // The admin service is fetched again after the user() calls, as j07, j08 and j09 also do
        // before further admin work.
        service = admin(BeamlineServiceHome.class);
        try {
            // A null type key is refused with the key "vo.errors.required" on the typePk property.
            service.createBeamline(beamline("RDID04", null));
            fail("beamline without type accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "typePk", "vo.errors.required");
        }

        service.removeBeamline(id.getPk());
        // The group still exists but now lists 0 beamlines: removing the beamline removed its
        // group link as well.
        assertEquals(0, service.findByExpGroup(group.getPk(), false, false, false, false, false).length);
        service.removeBeamline(bm.getPk());
        try {
            service.findByPk(bm.getPk(), false, false, false, false, false);
            fail("removed beamline still found");
        } catch (FinderException expected) {
            // gone
        }
        ((ExpGroupService) admin(ExpGroupServiceHome.class)).removeExpGroup(group.getPk());
        ((BeamlineTypeService) admin(BeamlineTypeServiceHome.class)).removeBeamlineType(typePk);
    }

    /**
     * Linear scan comparing keys with equals; pk and vos must be non-null, which is why the user()
     * result above is null-checked before the call.
     */
    private static boolean contains(BeamlineVO[] vos, Long pk) {
        for (BeamlineVO vo : vos) {
            if (pk.equals(vo.getPk())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers lookup by code, pattern matching, the public flag, obsolete filtering and the
     * duplicate and negative-counter refusals.
     */
    @Test
    public void j06ManageExpCategories() throws Exception {
        ExpCategoryService service = admin(ExpCategoryServiceHome.class);
        ExpCategoryVO mx = service.createExpCategory(category("RDMX", "category RDMX"));
        ExpCategoryVO ix = service.createExpCategory(category("RDIX", "category RDIX"));
        service.createExpCategory(category("RDZZ", "category RDZZ"));
        assertEquals(mx.getPk(), service.findExpCategoryByCode("RDMX", false).getPk());

        // The pattern lists two codes, so of the three categories created only RDMX and RDIX
        // match, giving 2.
        ExpCategoryVO[] matching = service.findMatchingExpCategories("RDMX|RDIX", false);
        assertEquals(2, matching.length);

        ix.setPublicCategory(Boolean.FALSE);
        service.updateExpCategory(ix);
        assertEquals(Boolean.FALSE, service.findExpCategoryByPk(ix.getPk()).getPublicCategory());
        service.obsolete(ix.getPk());
        // After RDIX is obsoleted the false flag returns 1 match and the true flag still returns
        // 2, so true includes obsolete categories.
        assertEquals(1, service.findMatchingExpCategories("RDMX|RDIX", false).length);
        assertEquals(2, service.findMatchingExpCategories("RDMX|RDIX", true).length);

        try {
            service.createExpCategory(category("RDMX", "category RDMX"));
            fail("duplicate code accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "code", "vo.errors.notunique");
        }
        ExpCategoryVO negative = category("RDNG", "category RDNG");
        // A counter of -1 is refused with "vo.errors.invalid" on the counter property.
        negative.setCounter(Integer.valueOf(-1));
        try {
            service.createExpCategory(negative);
            fail("negative counter accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "counter", "vo.errors.invalid");
        }
        // Only RDMX is removed; with true passed, the lookup by code still throws FinderException,
        // so the removal is not a soft obsolete.
        service.removeExpCategory(mx.getPk());
        try {
            service.findExpCategoryByCode("RDMX", true);
            fail("removed category still found");
        } catch (FinderException expected) {
            // gone
        }
    }

    /**
     * Exercises linking and unlinking beamlines and categories on an experiment group, then
     * obsolete, duplicate refusal, the admin-right check and double removal.
     */
    @Test
    public void j07ManageExpGroups() throws Exception {
        ExpGroupService service = admin(ExpGroupServiceHome.class);
        ExpCategoryService categories = admin(ExpCategoryServiceHome.class);
        BeamlineTypeService types = admin(BeamlineTypeServiceHome.class);
        BeamlineService beamlines = admin(BeamlineServiceHome.class);
        Long catPk = categories.createExpCategory(category("RDEC", "category RDEC")).getPk();
        // A beamline needs a type, so a fresh type RDBT7 is created inline and its key passed
        // straight to the beamline.
        Long blPk = beamlines.createBeamline(beamline("RDID07", types.createBeamlineType(beamlineType("RDBT7")).getPk())).getPk();

        ExpGroupVO one = service.createExpGroup(expGroup("RDEG1"));
        ExpGroupVO two = service.createExpGroup(expGroup("RDEG2"));
        service.addBeamlineToExpGroup(one.getPk(), blPk);
        service.addCategoryToExpGroup(one.getPk(), catPk);
        // With the second and fourth flags true both the beamline and category lists are loaded;
        // each holds the one entry linked above.
        ExpGroupVO loaded = service.findExpGroupByPk(one.getPk(), false, true, false, true);
        assertEquals(1, loaded.getBeamlineVOs().size());
        assertEquals(1, loaded.getExpCategeryVOs().size());
        // The category service sees the same link from its side, returning one category for the
        // group.
        assertEquals(1, categories.findByExpGroup(one.getPk()).length);

        service.removeBeamlineFromExpGroup(one.getPk(), blPk);
        service.removeCategoryFromExpGroup(one.getPk(), catPk);
        // After unlinking, the group is reloaded with the same flags and both lists are empty
        // rather than null.
        loaded = service.findExpGroupByPk(one.getPk(), false, true, false, true);
        assertEquals(0, loaded.getBeamlineVOs().size());
        assertEquals(0, loaded.getExpCategeryVOs().size());

        two.setDescription("second");
        service.updateExpGroup(two);
        // The group is obsoleted through its own method name, obsoleteExpGroup, and read back as
        // TRUE.
        service.obsoleteExpGroup(two.getPk());
        assertEquals(Boolean.TRUE, service.findExpGroupByPk(two.getPk(), false, false, false, true).getObsolete());
        try {
            // RDEG1 still exists, so recreating it is refused on the code property.
            service.createExpGroup(expGroup("RDEG1"));
            fail("duplicate code accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "code", "vo.errors.notunique");
        }
        try {
            ((ExpGroupService) user(ExpGroupServiceHome.class)).removeExpGroup(one.getPk());
            fail("scientist 2 removed a group");
        } catch (AccessDeniedException expected) {
            // no admin right
        }
        service = admin(ExpGroupServiceHome.class);
        service.removeExpGroup(one.getPk());
        service.removeExpGroup(two.getPk());
        try {
            // two is already removed, so the second removal raises RemoveException.
            service.removeExpGroup(two.getPk());
            fail("removed twice");
        } catch (RemoveException expected) {
            // unknown key
        }
    }

    /**
     * Generic groups allow the laboratory link through user(), while creating a group needs the
     * admin right.
     */
    @Test
    public void j08ManageGenericGroups() throws Exception {
        GenericGroupService service = admin(GenericGroupServiceHome.class);
        // The laboratory is created through admin() and linked to group one below.
        Long labPk = ((LaboratoryService) admin(LaboratoryServiceHome.class)).createLaboratory(laboratory("RD Generic Lab", "Lyon")).getPk();
        GenericGroupVO one = service.createGenericGroup(genericGroup("RDGG1"));
        GenericGroupVO two = service.createGenericGroup(genericGroup("RDGG2"));

        // linking a laboratory needs no right
        GenericGroupService plain = user(GenericGroupServiceHome.class);
        // The link is made through the user() service and read back through the admin one, proving
        // it was stored.
        plain.addLaboratory(one.getPk(), labPk);
        assertEquals(1, service.findGenericGroupByCode("RDGG1", true, false, false).getLaboratoryVOs().length);
        // The reverse lookup from the laboratory returns group one as its first and only entry.
        assertEquals(one.getPk(), service.findGenericGroupsForLaboratory(labPk, false, false)[0].getPk());
        plain.removeLaboratory(one.getPk(), labPk);
        // Removing the link through user() leaves the laboratory in 0 groups.
        assertEquals(0, service.findGenericGroupsForLaboratory(labPk, false, false).length);
        try {
            plain.createGenericGroup(genericGroup("RDGG3"));
            fail("scientist 2 created a group");
        } catch (AccessDeniedException expected) {
            // writes need the admin right
        }

        service = admin(GenericGroupServiceHome.class);
        two.setDescription("second");
        service.updateGenericGroup(two);
        assertEquals("second", service.findGenericGroupByPk(two.getPk(), false, false, true).getDescription());
        try {
            // "rdgg2" matches the stored "RDGG2" apart from case and is refused as not unique.
            service.createGenericGroup(genericGroup("rdgg2"));
            fail("duplicate code accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "code", "vo.errors.notunique");
        }
        service.removeGenericGroup(one.getPk());
        service.removeGenericGroup(two.getPk());
        try {
            // The last flag is true here, and the removed group is still not found.
            service.findGenericGroupByCode("RDGG1", false, false, true);
            fail("removed group still found");
        } catch (FinderException expected) {
            // gone
        }
    }

    /**
     * Laboratory creation works through user(), while moving links needs the admin right; direct
     * SQL sets up and checks rows the service does not return.
     */
    @Test
    public void j09ManageLaboratories() throws Exception {
        // anyone may create a laboratory
        LaboratoryService plain = user(LaboratoryServiceHome.class);
        LaboratoryVO oldLab = plain.createLaboratory(laboratory("RD Old Lab", "Rdville"));
        LaboratoryVO newLab = plain.createLaboratory(laboratory("RD New Lab", "Rdville"));
        LaboratoryService service = admin(LaboratoryServiceHome.class);
        // Both laboratories share city Rdville, so the country-and-city finder returns 2; another
        // FR laboratory in Rdville would break this count.
        assertEquals(2, service.findLaboratoriesByCountryCodeAndCity("FR", "Rdville", false, false).length);
        boolean cityListed = false;
        // Any city equal to "Rdville" ignoring case sets the flag, and |= keeps it true once set.
        for (String city : service.getCitiesForCountryCodeFromLabs("FR")) {
            cityListed |= "Rdville".equalsIgnoreCase(city);
        }
        assertTrue(cityListed);

        // Inserts a scientist row whose SC_EMP_NO holds the old laboratory key, giving
        // changeLaboLinks a dependent row to move.
        execute("INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_EMP_NO, SC_BIT, SC_DATE_CREAT, UCR, DCR)"
                + " VALUES (71001, 'RDTEST', 'Lab', " + oldLab.getPk() + ", 'rdtest@localhost', SYSDATE, 'test', SYSDATE)");
        try {
            ((LaboratoryService) user(LaboratoryServiceHome.class)).changeLaboLinks(oldLab.getPk(), newLab.getPk());
            fail("scientist 2 moved links");
        } catch (AccessDeniedException expected) {
            // needs the admin right
        }
        service = admin(LaboratoryServiceHome.class);
        service.changeLaboLinks(oldLab.getPk(), newLab.getPk());
        // After the move SC_EMP_NO holds the new laboratory key; queryString returns text, so the
        // key is compared as a String.
        assertEquals(String.valueOf(newLab.getPk()), queryString("SELECT SC_EMP_NO FROM SCIENTIFIQUE WHERE SC_MAT = 71001"));

        newLab.setTel("+33 4 00 00 00 00");
        service.updateLaboratory(newLab);
        // The phone number stored by the update is read back through the finder.
        assertEquals("+33 4 00 00 00 00", service.findLaboratoryByPk(newLab.getPk(), false, false).getTel());
        // a loaded laboratory stored back keeps its old-model city
        execute("UPDATE LABORATOIRE SET LABO_VILLE = 'Rdold' WHERE LABO_NO = " + newLab.getPk());
        // The laboratory is loaded and stored back unchanged after LABO_VILLE was set by SQL; the
        // check below shows the update leaves that column as 'Rdold'.
        service.updateLaboratory(service.findLaboratoryByPk(newLab.getPk(), false, false));
        assertEquals("Rdold", queryString("SELECT LABO_VILLE FROM LABORATOIRE WHERE LABO_NO = " + newLab.getPk()));
        try {
            // An empty name is refused as required on the name property.
            service.createLaboratory(laboratory("", "Rdville"));
            fail("laboratory without name accepted");
        } catch (VOValidateException e) {
            expectValidate(e, "name", "vo.errors.required");
        }
        // Only the old laboratory is removed; the inserted scientist now points at the new one.
        service.removeLaboratory(oldLab.getPk());
        try {
            service.findLaboratoryByPk(oldLab.getPk(), false, false);
            fail("removed laboratory still found");
        } catch (FinderException expected) {
            // gone
        }
    }

    @Test
    public void j09FindLaboratoriesByKeywords() throws Exception {
        // "names UNION addresses UNION departments INTERSECT city INTERSECT non-obsolete": Oracle
        // applies the set operators from left to right, so the city filters the whole union
        LaboratoryService service = admin(LaboratoryServiceHome.class);
        // Both names contain "Keywordlab" but the cities differ, so the city filter alone
        // separates them.
        LaboratoryVO[] labs = { laboratory("RD Keywordlab A", "Rdcitya"), laboratory("RD Keywordlab B", "Rdcityb") };
        for (int i = 0; i < labs.length; i++) {
            // Each laboratory gets its name as institution name and status "V" before creation,
            // and the array slot is replaced by the created VO so its key is available below.
            labs[i].setLabInstName(labs[i].getName());
            labs[i].setLaboStatus("V");
            labs[i] = service.createLaboratory(labs[i]);
        }
        // With city Rdcitya only laboratory A remains after the intersection, so exactly one
        // result comes back with A's key.
        LaboratoryVO[] found = service.findLaboratoriesByKeywords("Keywordlab", null, "Rdcitya", "-1");
        assertEquals(1, found.length);
        assertEquals(labs[0].getPk(), found[0].getPk());
        // With a null city both laboratories match the keyword, giving 2.
        assertEquals(2, service.findLaboratoriesByKeywords("Keywordlab", null, null, "-1").length);
    }
}
