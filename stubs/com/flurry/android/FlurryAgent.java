/*
 * A stand-in for Flurry's FlurryAgent, not Flurry's SDK: no Flurry version served here has the members this
 * app calls. It keeps the key of the open session and, in place of sending to Flurry's servers, writes each
 * session start and end and each event it takes to the Android log under the tag FlurryAgent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static boolean sLogEvents;
    private static boolean sLogEnabled;
    private static int sLogLevel = Log.WARN;
    private static String sApiKey;

    private FlurryAgent() {
    }

    /** Whether logEvent takes events. */
    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
        about(Log.DEBUG, "logEvents " + logEvents);
    }

    /** Whether the agent writes about itself at all. */
    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    /** The lowest android.util.Log priority of what the agent writes about itself. */
    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
        about(Log.VERBOSE, "log level " + logLevel);
    }

    public static void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i(TAG, "session start " + apiKey);
        about(Log.VERBOSE, "session context " + context);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + sApiKey);
        sApiKey = null;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEvents) {
            Log.i(TAG, "event " + eventId + " " + parameters);
        } else {
            about(Log.WARN, "event logging is off, dropped " + eventId);
        }
    }

    private static void about(int priority, String message) {
        if (sLogEnabled && priority >= sLogLevel) {
            Log.println(priority, TAG, message);
        }
    }
}
