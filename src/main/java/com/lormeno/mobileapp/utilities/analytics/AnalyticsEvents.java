package com.lormeno.mobileapp.utilities.analytics;

/**
 * The provider code switches on these values. Changing one changes which branch handles the event
 * and the name that gets recorded.
 */
public class AnalyticsEvents {
    /**
     * Event for new page viewed
     */
    public static final String NEW_PAGE_EVENT = "Pages";
    /**
     * Event for a new block viewed
     */
    public static final String NEW_MODULE_EVENT = "AppBlocks";
    /**
     * Event for a URL being clicked
     */
    public static final String URL_EVENT = "URL";
    /**
     * Event for an Email send
     */
    public static final String EMAIL_EVENT = "Email";
    /**
     * Event for an Address being clicked
     */
    public static final String ADDRESS_EVENT = "Map";
    /**
     * Event for A phone number clicked
     */
    public static final String PHONE_EVENT = "Phone";
    /**
     * Event for an app launch
     */
    public static final String APP_LAUNCH_EVENT = "App Launch";
}
