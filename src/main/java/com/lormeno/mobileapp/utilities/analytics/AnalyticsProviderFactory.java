package com.lormeno.mobileapp.utilities.analytics;

import android.util.Log;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Makes the analytics providers that the agent knows by class name.
 */
public final class AnalyticsProviderFactory {
    /**
     * This class is a utilities class with only static methods and is not instantiated.
     */
    private AnalyticsProviderFactory() {
    }

    /**
     * Creates a provider
     * @param className The full name of a class that implements AnalyticsProvider
     * @return A new provider, or null when the name is null or the class can't be made
     */
    public static AnalyticsProvider getProvider(String className) {
        DebugLog.method(Log.ASSERT, className);

        if (className != null) {
            try {
                return Class.forName(className).asSubclass(AnalyticsProvider.class).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }
        return null;
    }
}
