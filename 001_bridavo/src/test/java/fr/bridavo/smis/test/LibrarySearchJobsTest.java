/*
 * Looks up the library search service as administrator and checks its catalogue queries against a
 * fixed record set. It covers criteria-array searches, a basic index search, and author and
 * journal lookups. It also checks the FinderException messages raised for no match and for empty
 * criteria.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.LibrarySearchService;
import fr.bridavo.smis.ejb.LibrarySearchServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.utils.ever.LibrarySearchRecord;

import java.util.List;

import javax.ejb.FinderException;

import org.junit.Test;

/** J55: library catalogue search through the catalogue stand-in (records in stubs/catalogue/records.txt). */
public class LibrarySearchJobsTest extends ContainerTestSupport {

    /**
     * Each test gets its own service through the service locator, with administrator credentials.
     */
    private static LibrarySearchService search() throws Exception {
        return (LibrarySearchService) ServiceLocator.getInstance().getService(asAdmin(), LibrarySearchServiceHome.class);
    }

    /**
     * Joins all record summaries, one per line, so a single contains check can look across every
     * record.
     */
    private static String summaries(LibrarySearchRecord[] records) {
        StringBuilder sb = new StringBuilder();
        for (LibrarySearchRecord r : records) {
            sb.append(r.getSummary()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void j55SearchLibraryCatalogue() throws Exception {
        // The criteria array passed below is positional. The author goes in the first slot and the
        // beamline in the third, and empty strings leave a slot unused.
        LibrarySearchService s = search();
        // author Martin: three publications in a searchable document-flow state (the withdrawn one is left out)
        LibrarySearchRecord[] byAuthor = s.findPublicationsForProposalOrReport(new String[] { "Martin", "", "", "" });
        assertEquals(3, byAuthor.length);
        assertTrue(summaries(byAuthor).contains("Thin gold films"));
        // author and beamline together
        LibrarySearchRecord[] byBeamline = s.findPublicationsForProposalOrReport(new String[] { "Martin", "", "ID10", "" });
        assertEquals(1, byBeamline.length);
        assertTrue(byBeamline[0].getSummary().contains("Thin gold films"));
        // created today by the program's own user
        assertEquals(1, s.findPublicationsForProposalOrReport_2(new String[] { "Martin", "", "", "" }).length);
        // basic index over titles and abstracts, no state filter
        assertEquals(2, s.findPublicationsOnBasicIndex("gold", "and").length);

        // findAuthors and findJournals return plain lists of entries matching the given text.
        List authors = s.findAuthors("Smith");
        assertEquals(2, authors.size());
        assertEquals(3, s.findJournals("Journal").size());
    }

    @Test
    public void j55NoMatchIsReportedAsFinderException() throws Exception {
        LibrarySearchService s = search();
        // No match raises FinderException rather than returning an empty array. So does an empty
        // criteria array, each with its own message.
        try {
            s.findPublicationsForProposalOrReport(new String[] { "Nobodyknown", "", "", "" });
            fail("no record found yet no error");
        } catch (FinderException expected) {
            assertEquals("No record found", expected.getMessage());
        }
        try {
            s.findPublicationsForProposalOrReport(new String[0]);
            fail("empty criteria accepted");
        } catch (FinderException expected) {
            assertEquals("No search criteria given", expected.getMessage());
        }
    }
}
