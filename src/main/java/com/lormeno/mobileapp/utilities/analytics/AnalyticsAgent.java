package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The analytics agent handles registering providers and logging of events to the correct providers.
 * In a lot of the methods in this class there are for loops over the static list of registered providers.
 * Some providers might not want to use every method and might have to override with an empty method.
 */
public final class AnalyticsAgent {
    /**
     * A list of providers the agent knows how to work with.
     */
    private static final Map<String, String> ANALYTICS_PROVIDERS = new HashMap<>();

    /**
     * The list of providers currently active.
     */
    private static ArrayList<AnalyticsProvider> sProviders = new ArrayList<>();

    static {
        // Adding a provider here will default it to inactive
        registerProvider(FlurryAnalyticsProvider.PROVIDER_NAME, FlurryAnalyticsProvider.class.getCanonicalName());
        // Registering only maps a provider name to a class name. No provider is created or started
        // until startAnalytics is called with that name.
        registerProvider(GoogleAnalyticsProvider.PROVIDER_NAME, GoogleAnalyticsProvider.class.getCanonicalName());
        registerProvider(CountlyAnalyticsProvider.PROVIDER_NAME, CountlyAnalyticsProvider.class.getCanonicalName());
    }

    /**
     * This class is a utilities class with only static methods and is not instantiated.
     */
    private AnalyticsAgent() {
    }

    /**
     * Call this method to add providers to the list of ones you know about
     * @param name The name of the provider you want to add
     * @param className The class that represents this provider
     */
    public static void registerProvider(String name, String className) {
        DebugLog.method(Log.ASSERT, name, className);

        // An empty name or class name is ignored without notice. Registering a name again replaces
        // its class name.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(className)) {
            ANALYTICS_PROVIDERS.put(name, className);
        }
    }

    /**
     * Start up one of the analytics providers
     * @param context The context we are running in
     * @param providerString The string used to identify a provider
     * @param apiKey The key used by the provider
     * @param hostUrl The url used by the provider if it is one that hosts its own data
     */
    public static void startAnalytics(Context context, String providerString, String apiKey, String hostUrl) {
        DebugLog.method(Log.ASSERT, providerString, apiKey, hostUrl);

        // Both the provider name and the key are required. hostUrl may be empty or null.
        if (!TextUtils.isEmpty(providerString) && !TextUtils.isEmpty(apiKey)) {
            // A name that was never registered gives null here, and that null is passed to the
            // factory as is.
            String classFullPath = ANALYTICS_PROVIDERS.get(providerString);
            DebugLog.d("Analytics", classFullPath);

            AnalyticsProvider currentProvider = AnalyticsProviderFactory.getProvider(classFullPath);

            if (currentProvider != null) {
                // The provider is added before it is started, so it stays in the list even if its
                // startup throws. Calling this twice with the same name adds a second instance,
                // and every later event then reaches both.
                sProviders.add(currentProvider);
                currentProvider.startAnalytics(context, apiKey, hostUrl);
            }
            DebugLog.d("Analytics", currentProvider);
        }
    }

    /**
     * Starts a session for any active providers
     * @param context The current context we are running in
     */
    public static void startSession(final Context context) {
        DebugLog.method(Log.ASSERT, context);

        // A null context skips every provider, so no session is started or ended.
        if (context != null) {
            for (AnalyticsProvider currentProvider : sProviders) {
                if (currentProvider != null) {
                    currentProvider.startSession(context);
                }
            }
        }
    }

    /**
     * Log an event for any active providers
     * @param context A context running
     * @param eventName The event that we want to log
     * @param moduleName the name of the module that was viewed
     * @param moduleType the module type of the module
     * @param moduleID the id of the module
     */
    public static void logEvent(final Context context, final String eventName, final String moduleName, final String moduleType, final String moduleID) {
        DebugLog.method(Log.ASSERT, context, eventName, moduleName, moduleType, moduleID, "LOG_ANALYTICS");

        for (AnalyticsProvider currentProvider : sProviders) {
            // An empty event name logs nothing. The context is not checked here, so providers may
            // receive null.
            if (!TextUtils.isEmpty(eventName) && currentProvider != null) {
                currentProvider.logEvent(context, eventName, moduleName, moduleType, moduleID);
            }
        }
    }

    /**
     * Log an event for any active providers
     * @param context A context running
     * @param eventType The event type that we want to log
     * @param eventName The name of the event we want to log
     * @param value The value of the event we want to log
     */
    public static void logEvent(final Context context, final String eventType, final String eventName, final String value) {
        DebugLog.method(Log.ASSERT, context, eventType, eventName, value, "LOG_ANALYTICS");

        for (AnalyticsProvider currentProvider : sProviders) {
            // Only eventType must be non-empty. eventName and value are passed on without checks.
            if (!TextUtils.isEmpty(eventType) && currentProvider != null) {
                currentProvider.logEvent(context, eventType, eventName, value);
            }
        }
    }

    /**
     * End a session for any active providers
     * @param context Stop the current session
     */
    public static void endSession(final Context context) {
        DebugLog.method(Log.ASSERT, context);

        if (context != null) {
            for (AnalyticsProvider currentProvider : sProviders) {
                if (currentProvider != null) {
                    currentProvider.endSession(context);
                }
            }
        }
    }
}
