package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Analytics provider backed by Google Analytics.
 */
public class GoogleAnalyticsProvider implements AnalyticsProvider {
    /**
     * The agent maps this name to this class, so startAnalytics must be called with this exact
     * string.
     */
    public static final String PROVIDER_NAME = "Google";

    /**
     * Session timeout passed to the tracker.
     */
    public static final int SESSION_TIMEOUT = 300;

    /**
     * Data structure used to talk to googles analytics.
     */
    private Tracker mGoogleTracker;

    ///////////////////////////////////////////////////////////////////////////////////////
    //                                                                                   //
    //                      Public Class methods                                         //
    //                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void startAnalytics(Context context, String trackingId, String hostUrl) {
        DebugLog.method(Log.ASSERT, context, trackingId);

        // The tracker must exist before sendView. If the context is null or the key is empty, the
        // initial app-name screen view is skipped.
        setupTracker(context, trackingId);
        sendView(SmartApplication.getAppName());
    }

    @Override
    public void startSession(Context context) {
        DebugLog.method(Log.ASSERT, context);
        if (mGoogleTracker != null) {
            mGoogleTracker.setScreenName(SmartApplication.getAppName());
            // The timeout is in seconds, so 300 means five minutes of inactivity.
            mGoogleTracker.setSessionTimeout(SESSION_TIMEOUT);
            // setNewSession forces a new session on every startSession call, even if the previous
            // session has not timed out.
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        }
    }

    @Override
    public void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId) {
        DebugLog.method(Log.ASSERT, context, eventName, moduleTitle, moduleType, moduleId);

        // Only the title is sent, as a screen name. The event name, type and id are ignored.
        sendView(moduleTitle);
    }

    @Override
    public void logEvent(Context context, String eventType, String eventName, String  value) {
        DebugLog.method(Log.ASSERT, context, eventType, eventName, value);
        if (mGoogleTracker != null) {
             // eventType becomes the category, eventName the action and value the label.
             mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventType)
                    .setAction(eventName)
                    .setLabel(value)
                    .build());
        }
    }

    @Override
    public void endSession(Context context) {
        DebugLog.method(Log.ASSERT, context);
        // A session can't be ended explicitly; it times out after a period of inactivity.
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                                                                                   //
    //                      Private Class methods                                        //
    //                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends a view to the tracker if it is setup
     * @param viewName The header of the app to be viewed
     */
    private void sendView(String viewName) {
        if (mGoogleTracker != null) {
            // The screen name stays set on the tracker, so later hits carry it until it is
            // changed.
            mGoogleTracker.setScreenName(viewName);
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Method to setup all the tracking variables
     * @param context The current activity that is running
     * @param googleAnalyticsKey Google's unique key for an application
     */
    private void setupTracker(Context context, String googleAnalyticsKey) {
        DebugLog.method(Log.ASSERT, context, googleAnalyticsKey);

        // The tracker stays null when the context is null or the key is empty, and every other
        // method then does nothing.
        if (context != null && !TextUtils.isEmpty(googleAnalyticsKey)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mGoogleTracker = analytics.newTracker(googleAnalyticsKey);
            DebugLog.d(mGoogleTracker);
        }
    }
}
