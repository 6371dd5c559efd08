/*
 * Checks the country service as the administrator and as a plain user, both reached through
 * ServiceLocator. The administrator test creates, reads, renames and removes countries with codes
 * Q1 to Q5, and checks code upper-casing and ISO code uniqueness along the way. Counts are
 * measured against the number of rows found at the start, so seeded countries do not change the
 * result. The user test checks that a refused creation leaves no row behind.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.CountryService;
import fr.bridavo.smis.ejb.CountryServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.FinderException;

import org.junit.Test;

/** J01 countries: create two, find, update, remove as the administrator; scientist 2 is refused. */
public class CountryServiceTest extends ContainerTestSupport {

    @Test
    public void j01ManageCountries() throws Exception {
        CountryService service = (CountryService) ServiceLocator.getInstance().getService(asAdmin(), CountryServiceHome.class);
        // This baseline is compared with the total again at the end. Every country this test
        // stores is removed before then, so the two numbers must match.
        int before = service.findAllCountries().length;
        service.createCountry(country("Q1", "Testland One"));
        service.createCountry(country("Q2", "Testland Two"));
        assertEquals(before + 2, service.findAllCountries().length);
        // names are stored upper-cased
        assertEquals("TESTLAND ONE", service.findCountryByPk("Q1").getName());

        // The object is fetched fresh by key and edited, then passed to updateCountry. The checks
        // that follow read from the service again instead of trusting the local copy.
        CountryVO two = service.findCountryByPk("Q2");
        two.setName("Testland Renamed");
        two.setMemberOfEU(Boolean.TRUE);
        service.updateCountry(two);
        assertEquals("TESTLAND RENAMED", service.findCountryByPk("Q2").getName());
        assertEquals(Boolean.TRUE, service.findCountryByPk("Q2").getMemberOfEU());

        // a code given in lower case is stored and returned upper-cased
        assertEquals("Q4", service.createCountry(country("q4", "Lowerland")).getPk());
        // Q4 is removed at once so that the final count can return exactly to the baseline.
        service.removeCountry("Q4");
        // an ISO code is unique whatever the case it is given in
        CountryVO clash = country("Q5", "Clashland");
        clash.setIsoCode("fr");
        try {
            service.createCountry(clash);
            fail("second country with the ISO code FR");
        } catch (VOValidateException expected) {
            // the seeded FRANCE holds it
        }

        // The count at the baseline and the FinderException together confirm that both removals
        // reached the database.
        service.removeCountry("Q1");
        service.removeCountry("Q2");
        assertEquals(before, service.findAllCountries().length);
        try {
            service.findCountryByPk("Q1");
            fail("removed country still found");
        } catch (FinderException expected) {
            // gone
        }
    }

    @Test
    public void j01PlainScientistIsRefused() throws Exception {
        CountryService service = (CountryService) ServiceLocator.getInstance().getService(asUser(), CountryServiceHome.class);
        try {
            service.createCountry(country("Q3", "Refused"));
            fail("scientist 2 created a country");
        } catch (AccessDeniedException expected) {
            // refused before any row is written
        }
        // A second service with administrator credentials is needed here. The check must read what
        // was stored, not what the refused user can see.
        CountryService admin = (CountryService) ServiceLocator.getInstance().getService(asAdmin(), CountryServiceHome.class);
        try {
            admin.findCountryByPk("Q3");
            fail("refused country was stored");
        } catch (FinderException expected) {
            // not stored
        }
    }
}
