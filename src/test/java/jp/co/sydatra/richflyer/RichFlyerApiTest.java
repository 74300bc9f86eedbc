/*
 * These tests run RichFlyer against a local PushApiServer on a free port. The server's base URL is
 * written into default SharedPreferences under api_domain_path before each test. Each SDK call
 * reports through a RichFlyerResultListener on the main thread. await stores the RFResult in an
 * AtomicReference, and awaitMain idles the main looper until that result arrives. Most tests first
 * call startSetting to register a device, then read server.device(id) and server.events() to see
 * what reached the server. moveProcess drives ProcessLifecycleOwner's registry to send the process
 * to the foreground or background.
 */
package jp.co.sydatra.richflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ralvolin.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.co.sydatra.richflyer.util.RFPreferences;
import jp.co.sydatra.richflyer.util.RFResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushapi.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class RichFlyerApiTest {
    private PushApiServer server;
    private Context context;

    /** Runs the main looper until the condition holds; HttpClient answers there from a pool thread. */
    static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // The 10-second deadline turns a lost callback into a "timed out" failure instead of a
        // hung test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the callbacks already posted to the main looper. The 5 ms sleep gives
            // the pool thread time to post its answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. "service-key" is the key the server accepts,
        // and the same string is passed to RichFlyer, so changing one breaks registration.
        server = new PushApiServer(0, "service-key").start();
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before RichFlyer reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("api_domain_path", "http://127.0.0.1:" + server.getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RichFlyer startSetting(String token) throws Exception {
        RichFlyer richFlyer = new RichFlyer(context, token, "service-key", "#1a2b3c", MainActivity.class);
        // startSetting fits Consumer<RichFlyerResultListener> because it takes only the listener.
        RFResult result = await(richFlyer::startSetting);
        assertTrue(result.getMessage(), result.isResult());
        return richFlyer;
    }

    private RFResult await(Consumer<RichFlyerResultListener> call) throws Exception {
        AtomicReference<RFResult> result = new AtomicReference<>();
        // The listener is result::set. The first RFResult ends the wait, and a later one would
        // simply overwrite it.
        call.accept(result::set);
        awaitMain(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void startSettingSavesTheSettingsAndRegistersTheDevice() throws Exception {
        startSetting("token-1");
        assertEquals("service-key", RFPreferences.getServiceKey(context));
        assertEquals("#1a2b3c", RFPreferences.getColorCodeSetting(context));
        assertEquals(MainActivity.class, RFPreferences.getTargetActivity(context));
        String deviceId = RFPreferences.getDeviceId(context);
        // The server keeps each device's JSON under its device id, so this confirms the token was
        // sent with the id the SDK saved.
        assertEquals("token-1", server.device(deviceId).getString("token"));
    }

    @Test
    public void tokenRefreshRegistersAgainOnlyForANewToken() throws Exception {
        RichFlyer richFlyer = startSetting("token-1");
        String firstId = RFPreferences.getDeviceId(context);

        assertTrue(await(listener -> richFlyer.tokenRefresh("token-2", listener)).isResult());
        String secondId = RFPreferences.getDeviceId(context);
        // A new token yields a new device id, not an update of the old one.
        assertFalse(firstId.equals(secondId));
        assertEquals("token-2", server.device(secondId).getString("token"));

        AtomicReference<RFResult> unchanged = new AtomicReference<>();
        // Refreshing with the same token gives no callback, so await cannot be used. The test
        // sleeps 200 ms, idles the looper, then checks that nothing arrived.
        richFlyer.tokenRefresh("token-2", unchanged::set);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(unchanged.get());
        assertEquals(secondId, RFPreferences.getDeviceId(context));
    }

    @Test
    public void registerSegmentsSendsThemAndMergesThemLocally() throws Exception {
        startSetting("token-1");
        Map<String, String> first = new HashMap<>();
        first.put("level", "10");
        first.put("guild", "red");
        // The first call sends level=10 and guild=red.
        assertTrue(await(listener -> RichFlyer.registerSegments(first, context, listener)).isResult());
        Map<String, String> second = new HashMap<>();
        second.put("level", "11");
        // The second call sends only level=11. It overwrites level and leaves guild in place, both
        // on the server and in getSegments.
        assertTrue(await(listener -> RichFlyer.registerSegments(second, context, listener)).isResult());

        JSONObject onServer = server.device(RFPreferences.getDeviceId(context)).getJSONObject("segments");
        assertEquals("11", onServer.getString("level"));
        assertEquals("red", onServer.getString("guild"));
        Map<String, String> expected = new HashMap<>();
        expected.put("level", "11");
        expected.put("guild", "red");
        assertEquals(expected, RichFlyer.getSegments(context));
    }

    @Test
    public void deviceCallsReportTheServersAnswer() throws Exception {
        startSetting("token-1");
        assertTrue(await(listener -> RichFlyer.updateDevice(context, listener)).isResult());
        assertTrue(await(listener -> RichFlyer.registerDevice(context, listener)).isResult());

        RFPreferences.setDeviceId(context, "unknown-device");
        // A device id the server has never seen produces error code 404.
        RFResult unknown = await(listener -> RichFlyer.updateDevice(context, listener));
        assertEquals(404, unknown.getErrorCode());

        RFPreferences.setServiceKey(context, "wrong-key");
        // A service key the server rejects makes the call fail with code 401.
        RFResult refused = await(listener -> RichFlyer.registerDevice(context, listener));
        assertFalse(refused.isResult());
        assertEquals(401, refused.getErrorCode());

        // With the server stopped, the connection itself fails, and the SDK reports -1 instead of
        // an HTTP status.
        server.stop();
        RFResult noServer = await(listener -> RichFlyer.updateDevice(context, listener));
        assertFalse(noServer.isResult());
        assertEquals(-1, noServer.getErrorCode());
    }

    /**
     * Moves the process as ProcessLifecycleOwner sees it. Robolectric creates no manifest provider,
     * so its initializer never runs here and the test drives the owner's registry itself.
     */
    static void moveProcess(Lifecycle.Event... events) {
        // Main-thread work still pending is run first, so it happens before the lifecycle events
        // it could depend on.
        shadowOf(Looper.getMainLooper()).idle();
        for (Lifecycle.Event event : events) {
            ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
        }
    }

    @Test
    public void goingToTheBackgroundSendsTheLaunchEventOncePerNotification() throws Exception {
        startSetting("token-1");
        // The notification id is set before the process moves, so the launch event can carry it.
        RichFlyer.setEnableNotificationID("notif-7");
        // A start followed by a stop puts the process in the background, which sends the launch
        // event. Exactly one event is awaited.
        moveProcess(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP);
        awaitMain(() -> server.events().size() == 1);
        JSONObject event = server.events().get(0);
        assertEquals("richflyer_launch_app", event.getString("event_name"));
        assertEquals("notif-7", event.getString("notification_id"));
        assertEquals(RFPreferences.getDeviceId(context), event.getString("device_id"));

        // A second background move for the same notification must send no further event. This is
        // checked after a 200 ms wait and an idle.
        moveProcess(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.events().size());
    }
}
