/*
 * Starts each analytics provider listed in the app's resources when the activity is created and
 * logs the launch event, then opens an analytics session on every start and closes it on every
 * stop.
 */
package com.lormeno.mobileapp;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsEvents;

/**
 * The launcher activity: starts the analytics providers named in the settings and runs their sessions.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        String[] providers = resources.getStringArray(R.array.analytics_providers);
        String[] keys = resources.getStringArray(R.array.analytics_keys);
        String[] hosts = resources.getStringArray(R.array.analytics_hosts);
        // The three arrays are read in parallel by index, so keys and hosts need at least as many
        // entries as providers, or the loop throws.
        for (int i = 0; i < providers.length; i++) {
            AnalyticsAgent.startAnalytics(this, providers[i], keys[i], hosts[i]);
        }
        AnalyticsAgent.logEvent(this, AnalyticsEvents.APP_LAUNCH_EVENT, null, null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsAgent.startSession(this);
    }

    @Override
    protected void onStop() {
        AnalyticsAgent.endSession(this);
        super.onStop();
    }
}
