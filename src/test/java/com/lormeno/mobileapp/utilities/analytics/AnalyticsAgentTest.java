/*
 * Drives AnalyticsAgent end to end under Robolectric and checks what each provider receives:
 * Countly requests are caught by a local HTTP server into a queue, while Google Analytics and
 * FlurryAgent output is read back from the shadowed Android log. Each test starts providers
 * through the agent's static methods, opens a session, logs events and ends the session, then
 * waits on the queue or the log. The agent keeps its providers in a static list, so setUp empties
 * it by reflection, and tearDown halts the shared Countly instance and stops the server so no
 * state reaches the next test.
 */
package com.lormeno.mobileapp.utilities.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.lormeno.mobileapp.SmartApplication;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the agent with the real Countly (against a local server), Google Analytics (dry run) and the
 * Flurry stand-in (through its log), as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {
    /**
     * Decoded query strings of the requests the local server receives, in arrival order;
     * awaitRequest takes from it and discards those that don't match.
     */
    private final BlockingQueue<String> mRequests = new LinkedBlockingQueue<>();
    private HttpServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        providers().clear();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dry run keeps Google Analytics from sending hits; the tests only read what it writes
        // under the GAv4 tag.
        GoogleAnalytics.getInstance(mActivity).setDryRun(true);
    }

    @After
    public void tearDown() {
        Countly.sharedInstance().halt();
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void registerProviderMapsNameToClass() throws Exception {
        AnalyticsAgent.registerProvider("Stats", FlurryAnalyticsProvider.class.getCanonicalName());
        // Registering the name again with an empty class name is expected to keep the old mapping,
        // so the session below still reaches FlurryAgent.
        AnalyticsAgent.registerProvider("Stats", "");
        AnalyticsAgent.startAnalytics(mActivity, "Stats", "flurry-key", null);
        AnalyticsAgent.startSession(mActivity);
        awaitLog("FlurryAgent", "session start flurry-key");

        // A non-empty class name does replace the mapping, so the same name now starts Google
        // Analytics with the new key.
        AnalyticsAgent.registerProvider("Stats", GoogleAnalyticsProvider.class.getCanonicalName());
        AnalyticsAgent.startAnalytics(mActivity, "Stats", "UA-2-2", null);
        awaitLog("GAv4", "tid=UA-2-2");
    }

    @Test
    public void startAnalyticsStartsEachProvider() throws Exception {
        startAll();
        assertTrue(Countly.sharedInstance().isInitialized());
        awaitLog("GAv4", "cd=" + SmartApplication.getAppName());
        // Log level 2 is Log.VERBOSE; FlurryAgent writes this line only if logging was enabled
        // before setLogLevel was called.
        assertTrue(logged("FlurryAgent", "log level 2"));
    }

    @Test
    public void sessionsReachEveryProvider() throws Exception {
        startAll();
        AnalyticsAgent.startSession(mActivity);
        String begin = awaitSession();
        assertTrue(begin.contains("app_key=countly-key"));
        // Countly's device id is expected to be the MDG read from resources when the application
        // starts.
        assertTrue(begin.contains("device_id=" + SmartApplication.sAppCredentials.getMDG()));
        awaitLog("GAv4", "sc=start");
        assertTrue(logged("FlurryAgent", "session start flurry-key"));

        AnalyticsAgent.endSession(mActivity);
        awaitRequest("end_session=1");
        assertTrue(logged("FlurryAgent", "session end flurry-key"));
    }

    @Test
    public void pageAndBlockViewsReachEveryProvider() throws Exception {
        startAll();
        AnalyticsAgent.startSession(mActivity);
        awaitSession();
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.NEW_PAGE_EVENT, "Home", "page", "7");
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.NEW_MODULE_EVENT, "Gallery", "block", "8");
        AnalyticsAgent.endSession(mActivity);

        // Both events are expected in one events request sent after the session ends.
        String events = awaitRequest("events=");
        // A page view becomes a Countly event keyed Pages with Page, Page Type and Page Id
        // segments; a block view uses AppBlocks and AppBlock names.
        assertTrue(events.contains("\"key\":\"Pages\""));
        assertTrue(events.contains("\"Page\":\"Home\"") && events.contains("\"Page Type\":\"page\"") && events.contains("\"Page Id\":\"7\""));
        assertTrue(events.contains("\"key\":\"AppBlocks\""));
        assertTrue(events.contains("\"AppBlock\":\"Gallery\"") && events.contains("\"AppBlock Type\":\"block\"") && events.contains("\"AppBlock Id\":\"8\""));
        awaitLog("GAv4", "cd=Home");
        assertTrue(logged("FlurryAgent", "event PageView") && logged("FlurryAgent", "PageName=Home") && logged("FlurryAgent", "PageId=7"));
    }

    @Test
    public void actionsReachEveryProvider() throws Exception {
        startAll();
        AnalyticsAgent.startSession(mActivity);
        awaitSession();
        // The shorter form carries only a title and a link; Google Analytics gets the title as
        // action, URL as category and the link as label.
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.URL_EVENT, "Contact", "https://example.org");
        AnalyticsAgent.endSession(mActivity);

        String events = awaitRequest("events=");
        assertTrue(events.contains("\"key\":\"URL\"") && events.contains("\"AppBlock\":\"Contact\""));
        awaitLog("GAv4", "ea=Contact, ec=URL, el=https://example.org");
        assertTrue(logged("FlurryAgent", "event URL") && logged("FlurryAgent", "AppBlock=Contact"));
    }

    @Test
    public void countlyNeedsTitleAndTypeForViewsAndAlsoIdForOtherEvents() throws Exception {
        AnalyticsAgent.startAnalytics(mActivity, CountlyAnalyticsProvider.PROVIDER_NAME, "countly-key", startCountlyServer(new InetSocketAddress("127.0.0.1", 0)));
        AnalyticsAgent.startSession(mActivity);
        awaitSession();
        // Each call probes one rule: the page view lacks a type, the block view lacks only an id,
        // the phone event lacks an id, and the URL event has all three.
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.NEW_PAGE_EVENT, "Home", null, "7");
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.NEW_MODULE_EVENT, "Gallery", "block", null);
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.PHONE_EVENT, "Call", "phone", null);
        AnalyticsAgent.logEvent(mActivity, AnalyticsEvents.URL_EVENT, "Contact", "link", "9");
        AnalyticsAgent.endSession(mActivity);

        String events = awaitRequest("events=");
        // Expected: a view without a type and another event without an id are not sent, a view
        // without an id goes out without that segment, and the full URL event uses Page names.
        assertFalse(events.contains("\"Pages\"") || events.contains("\"Phone\"") || events.contains("AppBlock Id"));
        assertTrue(events.contains("\"key\":\"AppBlocks\""));
        assertTrue(events.contains("\"key\":\"URL\"") && events.contains("\"Page\":\"Contact\"") && events.contains("\"Page Id\":\"9\""));
    }

    @Test
    public void startAnalyticsNeedsNameKeyAndAProviderClass() throws Exception {
        // String doesn't implement AnalyticsProvider, so no provider can be made from it.
        AnalyticsAgent.registerProvider("Broken", String.class.getCanonicalName());
        // An empty key, an unknown name and an unmakeable class are each expected to add no
        // provider.
        AnalyticsAgent.startAnalytics(mActivity, FlurryAnalyticsProvider.PROVIDER_NAME, "", null);
        AnalyticsAgent.startAnalytics(mActivity, "Nobody", "key", null);
        AnalyticsAgent.startAnalytics(mActivity, "Broken", "key", null);
        assertTrue(providers().isEmpty());

        // A Countly host that init refuses is only logged: the provider stays, without a session.
        AnalyticsAgent.startAnalytics(mActivity, CountlyAnalyticsProvider.PROVIDER_NAME, "key", "");
        assertEquals(1, providers().size());
        assertFalse(Countly.sharedInstance().isInitialized());
    }

    @Test
    public void nullContextAndEmptyEventNameReachNoProvider() throws Exception {
        AnalyticsAgent.startAnalytics(mActivity, FlurryAnalyticsProvider.PROVIDER_NAME, "flurry-key", null);
        // A null context for session calls and an empty event name are expected to reach no
        // provider.
        AnalyticsAgent.startSession(null);
        AnalyticsAgent.logEvent(mActivity, "", "Home", "page", "7");
        AnalyticsAgent.logEvent(mActivity, "", "Contact", "https://example.org");
        AnalyticsAgent.endSession(null);
        assertFalse(logged("FlurryAgent", "session") || logged("FlurryAgent", "event"));
    }

    @Test
    public void appStartLogsLaunchAndSessions() throws Exception {
        // The fixed address must match the Countly host in the app's analytics_hosts resource,
        // since the launcher reads hosts from there.
        startCountlyServer(new InetSocketAddress("localhost", 8765));
        Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
        // Launches whichever activity the package's launch intent names, running its create and
        // start steps as the app would.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        assertTrue(awaitSession().contains("app_key=YOUR_COUNTLY_APP_KEY&"));
        // Stopping the activity ends its session, which the events and end_session requests
        // awaited below depend on.
        controller.pause().stop();

        assertEquals(RuntimeEnvironment.getApplication().getString(com.lormeno.mobileapp.R.string.app_name), SmartApplication.getAppName());
        assertEquals("debug", SmartApplication.sAppCredentials.getBackOfficeCredentials().compileMode);
        String events = awaitRequest("events=");
        assertTrue(events.contains("\"key\":\"App Launch\""));
        assertTrue(events.contains("\"packageID\":\"com.lormeno.mobileapp\"") && events.contains("\"build type\":\"debug\""));
        awaitRequest("end_session=1");
        awaitLog("GAv4", "cd=Mobile App");
        assertTrue(logged("FlurryAgent", "session start YOUR_FLURRY_API_KEY") && logged("FlurryAgent", "session end"));
    }

    private void startAll() throws Exception {
        // Only Countly needs a host; port 0 lets the system pick a free port for each test.
        AnalyticsAgent.startAnalytics(mActivity, CountlyAnalyticsProvider.PROVIDER_NAME, "countly-key", startCountlyServer(new InetSocketAddress("127.0.0.1", 0)));
        AnalyticsAgent.startAnalytics(mActivity, GoogleAnalyticsProvider.PROVIDER_NAME, "UA-1-1", null);
        AnalyticsAgent.startAnalytics(mActivity, FlurryAnalyticsProvider.PROVIDER_NAME, "flurry-key", null);
    }

    private String startCountlyServer(InetSocketAddress address) throws Exception {
        mServer = HttpServer.create(address, 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
            byte[] body = "{\"result\":\"Success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        // Builds the host from the bound port, so an address given with port 0 still yields the
        // port actually in use.
        return "http://" + address.getHostString() + ":" + mServer.getAddress().getPort();
    }

    private String awaitRequest(String part) throws InterruptedException {
        // Each poll waits up to five seconds; requests that don't match are consumed and lost to
        // later waits, and the method fails only after five quiet seconds.
        for (String request; (request = mRequests.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (request.contains(part)) {
                return request;
            }
        }
        throw new AssertionError("Countly sent no request with " + part);
    }

    /**
     * Waits for Countly's begin_session, then lets Countly drop it from its store: 20.11.8 loses requests
     * that are queued while it does.
     */
    private String awaitSession() throws InterruptedException {
        String begin = awaitRequest("begin_session=1");
        Thread.sleep(300);
        return begin;
    }

    private static void awaitLog(String tag, String part) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, before the assertion reports the
        // missing line.
        for (int i = 0; i < 50 && !logged(tag, part); i++) {
            Thread.sleep(100);
        }
        assertTrue(tag + " logged no " + part, logged(tag, part));
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(part));
    }

    private static List<?> providers() throws Exception {
        // The field name must stay in step with AnalyticsAgent's private static list, or every
        // test fails in setUp.
        Field field = AnalyticsAgent.class.getDeclaredField("sProviders");
        field.setAccessible(true);
        return (List<?>) field.get(null);
    }
}
