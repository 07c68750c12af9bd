package com.lormeno.mobileapp.utilities.debug;

import android.util.Log;

import java.util.Arrays;

/**
 * Writes debug lines to the Android log. Nothing is written unless the app runs in debug mode.
 */
public final class DebugLog {
    /**
     * The tag for lines that don't name their own
     */
    private static final String TAG = "DebugLog";

    /**
     * Whether this is a debuggable build, set when the app starts.
     */
    public static boolean sDebugMode;

    /**
     * This class is a utilities class with only static methods and is not instantiated.
     */
    private DebugLog() {
    }

    /**
     * @return True in a debuggable build
     */
    public static boolean isInDebugMode() {
        return sDebugMode;
    }

    /**
     * Logs the name of the calling method with its arguments
     * @param priority The log priority, as in android.util.Log
     * @param args The arguments of the calling method
     */
    public static void method(int priority, Object... args) {
        if (sDebugMode) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.println(priority, TAG, caller.getClassName() + "." + caller.getMethodName() + Arrays.toString(args));
        }
    }

    /**
     * Logs a debug line
     * @param tag The tag of the line
     * @param message What to log
     */
    public static void d(String tag, Object message) {
        if (sDebugMode) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Logs a debug line under the default tag
     * @param message What to log
     */
    public static void d(Object message) {
        d(TAG, message);
    }

    /**
     * Logs an exception
     * @param e The exception to log
     */
    public static void ex(Exception e) {
        if (sDebugMode) {
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
