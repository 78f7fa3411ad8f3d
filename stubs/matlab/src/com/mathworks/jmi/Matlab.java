// Stand-in for MATLAB (see README): the JMI members matlabcontrol calls; a feval is only written to the log.
package com.mathworks.jmi;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Matlab {
    private static final Path LOG = Path.of(System.getProperty("matlab.standin.log"));

    static volatile Thread matlabThread;

    private static final ExecutorService MATLAB_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MATLAB");
        t.setDaemon(true);
        matlabThread = t;
        return t;
    });

    private Matlab() {
    }

    public static boolean isMatlabAvailable() {
        return true;
    }

    public static void whenMatlabIdle(Runnable r) {
        MATLAB_THREAD.execute(r);
    }

    // Writes "feval <function> <arg> <arg> ..." (arrays flattened) as one line; returns no result.
    public static Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        StringBuilder line = new StringBuilder("feval ").append(function);
        if (args != null) {
            for (Object a : args) {
                append(line, a);
            }
        }
        Files.writeString(LOG, line.append('\n'), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        // This stub returns null for any nargout, whereas MATLAB runs the function and returns its
        // result.
        return null;
    }

    private static void append(StringBuilder line, Object a) {
        if (a != null && a.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(a); i++) {
                append(line, Array.get(a, i));
            }
        } else {
            line.append(' ').append(a);
        }
    }
}
