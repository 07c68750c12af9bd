package com.lormeno.mobileapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The application: sets up the app-wide values that the rest of the app reads when it starts.
 */
public class SmartApplication extends Application {
    /**
     * The credentials of this app, read from its resources.
     */
    public static AppCredentials sAppCredentials;

    /**
     * The app's label.
     */
    private static String sAppName;

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.sDebugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        sAppName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        sAppCredentials = new AppCredentials(getString(R.string.mdg), getString(R.string.compile_mode));
    }

    /**
     * @return The name of the app
     */
    public static String getAppName() {
        return sAppName;
    }
}
