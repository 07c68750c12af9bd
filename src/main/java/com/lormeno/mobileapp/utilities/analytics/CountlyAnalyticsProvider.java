package com.lormeno.mobileapp.utilities.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;

import ly.count.android.sdk.Countly;

/**
 * Analytics provider backed by Countly.
 */
public class CountlyAnalyticsProvider implements AnalyticsProvider {
    /**
     * The agent maps this name to this class, so startAnalytics must be called with this exact
     * string.
     */
    public static final String PROVIDER_NAME = "Countly";
    /**
    * The key for the app's package id
    */
    public static final String PACKAGE_ID = "packageID";
    /**
    * The key that indicates that this app's build compile mode
    */
    public static final String BUILD_TYPE = "build type";
    /**
     * The key for the module id event property for AppBlocks
     */
    public static final String MODULE_ID = "AppBlock Id";
    /**
     * Segmentation keys used by getNewModuleEventData. The module keys are for block events and
     * the page keys are for everything else.
     */
    public static final String MODULE_TYPE = "AppBlock Type";
    public static final String PAGE_TYPE = "Page Type";
    public static final String PAGE_ID = "Page Id";
    public static final String PAGE = "Page";

    ///////////////////////////////////////////////////////////////////////////////////////
    //                                                                                   //
    //                      Public Class methods                                         //
    //                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void startAnalytics(Context context, String apiKey, String hostUrl) {
        DebugLog.method(Log.ASSERT, context, apiKey);

        startCountlyAnalytics(context, apiKey, hostUrl);
        // Crash reporting is enabled even when init failed, because that failure is caught inside
        // startCountlyAnalytics.
        Countly.sharedInstance().enableCrashReporting();
    }

    @Override
    public void startSession(Context context) {
        DebugLog.method(Log.ASSERT, context);

        // The context must be an Activity. Any other Context throws ClassCastException.
        Countly.sharedInstance().onStart((Activity)context);
    }

    @Override
    public void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId) {
        DebugLog.method(Log.ASSERT, context, eventName, moduleTitle, moduleType, moduleId);

        HashMap<String, String> eventData = null;

        // A switch on a null eventName throws NullPointerException. The agent only calls this with
        // a non-empty name.
        switch (eventName) {
            case AnalyticsEvents.NEW_MODULE_EVENT:
            case AnalyticsEvents.NEW_PAGE_EVENT:
                // Page and block events need a title and a type, while the id is optional. Without
                // a title and type nothing is recorded.
                if (!TextUtils.isEmpty(moduleTitle) && !TextUtils.isEmpty(moduleType)) {
                    eventData = getNewModuleEventData(eventName, moduleTitle, moduleType, moduleId);
                }
                break;

            case AnalyticsEvents.APP_LAUNCH_EVENT:
                eventData = getAppLaunchEventData(context);
                break;

            default:
                // Other events also need an id. Such an event is built with the page keys, for
                // example "URL" gives Page, Page Type and Page Id.
                if (!TextUtils.isEmpty(moduleTitle) && !TextUtils.isEmpty(moduleType) && !TextUtils.isEmpty(moduleId)) {
                    eventData = getNewModuleEventData(eventName, moduleTitle, moduleType, moduleId);
                }
                break;
        }

        // A null eventData means the event is dropped silently.
        if(eventData != null) {
            Countly.sharedInstance().recordEvent(eventName, eventData, 1);
        }
    }

    @Override
    public void logEvent(Context context, String eventType, String eventName, String value) {
        DebugLog.method(Log.ASSERT, context, eventType, eventName, value);

        HashMap<String, String> eventData = new HashMap<>();
        eventData.put(MODULE, eventName);
        eventData.put(VALUE, value);

         // eventType becomes the Countly event key, with eventName stored under "AppBlock" and
         // value under "value". Each call counts once.
         Countly.sharedInstance().recordEvent(eventType, eventData, 1);
    }

    @Override
    public void endSession(Context context) {
        DebugLog.method(Log.ASSERT, context);

        Countly.sharedInstance().onStop();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                                                                                   //
    //                      Private Class methods                                        //
    //                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Starts up Countly analytics
     * @param currentActivity The current activity
     * @param appKey The key to the current app for Countly
     * @param hostUrl The host url for countly
     */
    private void startCountlyAnalytics(Context currentActivity, String appKey, String hostUrl) {
        Countly.sharedInstance();
        // onCreate needs an Activity and runs before init.
        Countly.onCreate((Activity) currentActivity);

        // Errors from reading the credentials or from init are only logged, so startup carries on
        // without a working Countly.
        try {
            String mdg = SmartApplication.sAppCredentials.getMDG();
            Countly.sharedInstance().init(currentActivity, hostUrl, appKey, mdg);
        }catch (Exception e) {
            DebugLog.ex(e);
        }
     }

    /**
     * Gathers the app launch event data and makes it in a format that common analytics providers also use
     * @param context The current activity
     * @return A map with the package id and build type.
     */
     private HashMap<String, String> getAppLaunchEventData (Context context) {
        String currentPackageId = context.getPackageName();
        String buildType = SmartApplication.sAppCredentials.getBackOfficeCredentials().compileMode;

        HashMap<String, String> analyticsEventData = new HashMap<>();
        analyticsEventData.put(PACKAGE_ID, currentPackageId);
        analyticsEventData.put(BUILD_TYPE, buildType);
        return analyticsEventData;
    }

    /**
     * Gathers a new page or new block event and pulls the event data about them
     * @param eventType The event type being logged
     * @param moduleTitle The title of the new module
     * @param moduleType The type of the new module
     * @param moduleId The id of the new module
     * @return Returned event data
     */
    private  HashMap<String, String> getNewModuleEventData (String eventType, String moduleTitle, String moduleType, String moduleId) {
        HashMap<String, String> analyticsEventData = new HashMap<>();

        // Only NEW_MODULE_EVENT uses the block keys. Every other event name falls through to the
        // page keys.
        if (eventType.equals(AnalyticsEvents.NEW_MODULE_EVENT)) {
            if (!TextUtils.isEmpty(moduleId)) {
                analyticsEventData.put(MODULE_ID, moduleId);
            }
            analyticsEventData.put(AnalyticsProvider.MODULE, moduleTitle);
            analyticsEventData.put(MODULE_TYPE, moduleType);

        } else {
            if (!TextUtils.isEmpty(moduleId)) {
                analyticsEventData.put(PAGE_ID, moduleId);
            }
            analyticsEventData.put(PAGE, moduleTitle);
            analyticsEventData.put(PAGE_TYPE, moduleType);
        }

        return analyticsEventData;
    }
}
