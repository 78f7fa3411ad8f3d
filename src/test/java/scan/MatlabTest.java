/*
 * Checks that a call made from a rule through the MatlabInterface user function, and one made from
 * Java through exec, each append a feval line with the function name and its arguments to the log
 * read here.
 */
package scan;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import scan.utils.MatlabInterface;

public class MatlabTest {

    private static String log() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/matlab-standin.log")));
    }

    @Test
    public void rulesAndJavaReachMatlabWithTheirArguments() throws Exception {
        // The nanoTime tag keeps a line left by an earlier run from passing the check.
        String tag = "hello-" + System.nanoTime();
        ArchTradespaceExplorer.getInstance().getResource().getRete().eval("(MatlabInterface \"disp\" \"" + tag + "\")");
        assertTrue(log().contains("feval disp " + tag + "\n"));

        MatlabInterface.getInstance().exec("build_db", new String[] {tag, "2"});
        assertTrue(log().contains("feval build_db " + tag + " 2\n"));
    }
}
