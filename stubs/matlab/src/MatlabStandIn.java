// Stand-in for MATLAB (see README): runs the connectFromMatlab('<id>', <port>) of the -r text, then lives as long as the program that started it.
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MatlabStandIn {
    public static void main(String[] args) throws Exception {
        Matcher m = Pattern.compile("connectFromMatlab\\('([^']*)',\\s*(\\d+)\\)").matcher(args.length > 0 ? args[0] : "");
        // Only this connectFromMatlab call from the -r text is run, whereas MATLAB would run every
        // command in it.
        if (!m.find()) {
            System.err.println("MATLAB stand-in: no connectFromMatlab('<id>', <port>) in the -r text");
            System.exit(1);
        }
        ProcessHandle parent = ProcessHandle.current().parent().orElseThrow();

        // configureClassLoading() of the -r text is left out: matlabcontrol is already on the classpath
        // (and that helper expects a URLClassLoader as system class loader, which Java 9+ lacks).
        // MatlabConnector is package-private, so it is reached as MATLAB reaches it: by reflection.
        Method connect = Class.forName("matlabcontrol.MatlabConnector").getDeclaredMethod("connectFromMatlab", String.class, int.class);
        connect.setAccessible(true);
        connect.invoke(null, m.group(1), Integer.parseInt(m.group(2)));

        while (parent.isAlive()) {
            Thread.sleep(500);
        }
        System.exit(0);
    }
}
