/*
 * Checks that Dataset reads CSV files into columns keyed by header name, narrows them by key lists
 * and BitString row masks, and keeps empty trailing cells as empty strings rather than dropping
 * them; each test writes its files to a fresh JUnit temporary folder.
 */
package scan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatasetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsColumnsAndFiltersByKeysAndBitMask() throws Exception {
        File csv = tmp.newFile("payloads.csv");
        // Cell "2" must come back as 2.0, so numeric cells become Doubles while text cells stay
        // strings.
        Files.write(csv.toPath(), Arrays.asList("name,mass,band", "a,1.5,S", "b,2,Ka", "c,3,X"));
        Dataset ds = new Dataset();
        ds.readCSV(csv.getPath());

        assertEquals(Arrays.asList(1.5, 2.0, 3.0), ds.get("mass"));
        assertEquals(Arrays.asList("a", "b", "c"), ds.get("name"));

        Dataset one = ds.filter("mass");
        assertEquals(Arrays.asList(1.5, 2.0, 3.0), one.get("mass"));
        assertNull(one.get("name"));

        List<String> keys = Arrays.asList("name", "band");
        Dataset two = ds.filter(keys);
        assertEquals(Arrays.asList("S", "Ka", "X"), two.get("band"));
        assertNull(two.get("mass"));

        // Bit i keeps row i, so "101" keeps rows a and c and drops b.
        BitString mask = new BitString("101");
        assertEquals(Arrays.asList("a", "c"), ds.filter("name", mask).get("name"));
        Dataset masked = ds.filter(keys, mask);
        assertEquals(Arrays.asList("a", "c"), masked.get("name"));
        assertEquals(Arrays.asList("S", "X"), masked.get("band"));
    }

    @Test
    public void readsRowsWhoseLastColumnsAreEmpty() throws Exception {
        File csv = tmp.newFile("gaps.csv");
        Files.write(csv.toPath(), Arrays.asList("name,mass,band", "a,1.5,", "b,,"));
        Dataset ds = new Dataset();
        ds.readCSV(csv.getPath());
        // An empty mass cell stays the string "", so one column can mix Double and String.
        assertEquals(Arrays.asList(1.5, ""), ds.get("mass"));
        assertEquals(Arrays.asList("", ""), ds.get("band"));
    }
}
