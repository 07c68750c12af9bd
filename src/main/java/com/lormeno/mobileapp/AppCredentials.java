package com.lormeno.mobileapp;

/**
 * The credentials this app identifies itself with.
 */
public class AppCredentials {
    /**
     * The app's MDG, used as its device id by analytics.
     */
    private final String mMdg;

    /**
     * The back office credentials of this build.
     */
    private final BackOfficeCredentials mBackOfficeCredentials;

    public AppCredentials(String mdg, String compileMode) {
        mMdg = mdg;
        mBackOfficeCredentials = new BackOfficeCredentials(compileMode);
    }

    public String getMDG() {
        return mMdg;
    }

    public BackOfficeCredentials getBackOfficeCredentials() {
        return mBackOfficeCredentials;
    }

    /**
     * The credentials of the build the back office knows this app by.
     */
    public static class BackOfficeCredentials {
        /**
         * The mode this app was compiled in
         */
        public final String compileMode;

        public BackOfficeCredentials(String compileMode) {
            this.compileMode = compileMode;
        }
    }
}
