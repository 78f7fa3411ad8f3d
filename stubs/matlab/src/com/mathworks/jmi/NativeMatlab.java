// Stand-in for MATLAB (see README): tells whether the caller runs on the stand-in's one MATLAB thread.
package com.mathworks.jmi;

public final class NativeMatlab {
    private NativeMatlab() {
    }

    public static boolean nativeIsMatlabThread() {
        return Thread.currentThread() == Matlab.matlabThread;
    }
}
