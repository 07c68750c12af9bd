package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;

/**
 * This interface must be implemented by any class that wants to be an analytics provider for the front end.
 */
public interface AnalyticsProvider {
    /**
     * The name of the event / module / map data that should be used for logging any of the values
     */
    String MODULE = "AppBlock";

    /**
     * The name of the module/event/map data that should be used when putting a value into the log event data
     */
    String VALUE = "value";

    /**
     * The name of the module/event/map data that should be used when putting a value into the log event data
     */
    String EVENT_TYPE = "eventType";

    /**
     * Method should set up the provider.
     */
    void startAnalytics(Context context, String apiKey, final String hostUrl);

    /**
     * Call to start a session for the provider
     * @param context The current context we are running in
     */
    void startSession(Context context);

    /**
     * Call to log a module or page view event
     * @param context The current context we are running in
     * @param eventName The name of the event
     * @param moduleTitle The title of the module
     * @param moduleType The type of the module
     * @param moduleId The id of the module
     */
    void logEvent(Context context, String eventName, String moduleTitle, String moduleType, String moduleId);

    /**
     * Call to log an event for actions like clicking on an address or url
     * @param context The current context we are running in
     * @param eventName The name of the event
     * @param actionName The name of the action
     * @param actionData The data of the action
     */
    void logEvent(Context context, String eventName, String actionName, String actionData);

    /**
     * Ends a session with for this provider
     * @param context The current context we are running in
     */
    void endSession(Context context);
}
