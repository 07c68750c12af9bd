/*
 * Forwards analytics calls to Flurry. startAnalytics keeps the API key and turns on event logging,
 * and both session calls need that key, so they do nothing until startAnalytics has stored a
 * non-empty one. Each logEvent method builds a string map of event parameters: the page form
 * always records under one fixed event name, while the action form uses the event type as the
 * name.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics provider backed by Flurry.
 */
public class FlurryAnalyticsProvider implements AnalyticsProvider {
    /**
     * Provider being handled by this class
     */
    public static final String PROVIDER_NAME = "Flurry";

    /**
     * The string that indicates a page is being viewed
     */
    public static final String PAGE_VIEW = "PageView";

    /**
     * The identifier for the page name variable
     */
    public static final String PAGE_NAME = "PageName";

    /**
     * The identifier for the page type variable
     */
    public static final String PAGE_TYPE = "PageType";

    /**
     * The identifier for the page id variable
     */
    public static final String PAGE_ID = "PageId";
    /**
     * The key used to talk to Flurry
     */
    private String mApiKey;

    ///////////////////////////////////////////////////////////////////////////////////////
    //                                                                                   //
    //                      Public Class methods                                         //
    //                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void startAnalytics(Context context, String apiKey, String hostUrl) {
        DebugLog.method(Log.ASSERT, context, apiKey);

        // Kept because startSession passes the key to Flurry each time a session opens; its
        // emptiness check also gates endSession.
        mApiKey = apiKey;
        FlurryAgent.setLogEvents(true);

        // Flurry's own console logging is raised to verbose only in debug builds.
        if (DebugLog.isInDebugMode()) {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
        }
    }

    @Override
    public void startSession(Context context) {
        DebugLog.method(Log.ASSERT, context);
        if (null != context && !TextUtils.isEmpty(mApiKey)) {
            FlurryAgent.onStartSession(context, mApiKey);
        }
    }

    @Override
    public void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId) {
        DebugLog.method(Log.ASSERT, context, eventName, moduleTitle, moduleType, moduleId);

        // eventName is not read here, so page and block views all land under PageView; a null id,
        // title or type goes into the map as it is.
        Map<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put(PAGE_ID, moduleId);
        analyticsMap.put(PAGE_NAME, moduleTitle);
        analyticsMap.put(PAGE_TYPE, moduleType);

        FlurryAgent.logEvent(PAGE_VIEW, analyticsMap);
    }

    @Override
    public void logEvent(Context context, String eventType, String eventName, String  value) {
        DebugLog.method(Log.ASSERT, context, eventType, eventName, value);

        Map<String, String> analyticsMap = new HashMap<>();
        // For example, eventType "URL", eventName "Home" and value "x" record event "URL" with
        // AppBlock=Home and value=x.
        analyticsMap.put(MODULE, eventName);
        analyticsMap.put(VALUE, value);

        FlurryAgent.logEvent(eventType, analyticsMap);
    }

    @Override
    public void endSession(Context context) {
        DebugLog.method(Log.ASSERT, context);
        // Uses the same guard as startSession, so a session is only ended when one could have been
        // started.
        if (null != context && !TextUtils.isEmpty(mApiKey)) {
            FlurryAgent.onEndSession(context);
        }
    }
}
