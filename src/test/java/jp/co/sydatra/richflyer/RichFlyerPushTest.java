/*
 * These tests feed push payloads straight into RFListenerService.onMessageReceived. They then
 * inspect the notifications posted through Robolectric's NotificationManager shadow, the entries
 * in HistoryStorage, and the TranslucentDialogActivity detail screen. A local HttpServer serves
 * the media: paths ending ".png" get the app icon, ".gif" paths get GIF, and any other path gets a
 * four-byte body. Paths under /gone/ answer 404 only after answerGone is counted down, so a test
 * can keep a failing download open while the screen goes away. Downloads are saved in the files
 * directory under rf-image-cache, rf-gif-cache and rf-movie-cache, named after the notification
 * id. Foreground tests reuse moveProcess and awaitMain from RichFlyerApiTest.
 */
package jp.co.sydatra.richflyer;

import static jp.co.sydatra.richflyer.RichFlyerApiTest.awaitMain;
import static jp.co.sydatra.richflyer.RichFlyerApiTest.moveProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvolin.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.sydatra.richflyer.action.RFAction;
import jp.co.sydatra.richflyer.action.RFActionListener;
import jp.co.sydatra.richflyer.history.HistoryStorage;
import jp.co.sydatra.richflyer.history.RFContent;
import jp.co.sydatra.richflyer.util.RFPreferences;
import jp.co.sydatra.richflyer.view.TranslucentDialogActivity;
import jp.co.sydatra.richflyer.view.gif.GifImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RichFlyerPushTest {
    /**
     * Only payloads whose rfid equals this value are shown. A push from "another-app" posts
     * nothing.
     */
    private static final String APP_ID = "rf_73996004-B3FA-4C99-8D01-A62B9845B530";
    /** Two 1x1 frames, 100 ms each: colour 0x102030, then 0xc08040. */
    static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0x10, 0x20, 0x30, (byte) 0xc0, (byte) 0x80, 0x40,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0,
            0x3b};

    private Application context;
    private HttpServer media;
    private String mediaUrl;
    /** Holds back the 404 answers under /gone/ until counted down. */
    private final CountDownLatch answerGone = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // With a target activity set, content intents and button actions point at MainActivity, as
        // the tests assert.
        RFPreferences.setTargetActivity(context, MainActivity.class);
        // The path is relative, so the tests must run from the module directory or this read
        // throws.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/s_icon.png"));
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // For example, ".../banner.png" gets the icon, ".../g1.gif" gets GIF, and ".../m1.mp4"
            // gets the four bytes {0, 0, 0, 24}.
            byte[] body = path.endsWith(".png") ? png : path.endsWith(".gif") ? GIF : new byte[]{0, 0, 0, 24};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // HttpServer picks the longest matching context, so "/gone/..." reaches this handler and
        // not "/".
        media.createContext("/gone/", exchange -> {
            try {
                // If the latch is never released, the handler still answers 404 after 10 seconds.
                answerGone.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        media.start();
        mediaUrl = "http://127.0.0.1:" + media.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Releasing the latch first frees any handler still blocked, so stopping the server does
        // not leave a thread waiting out the 10 seconds.
        answerGone.countDown();
        media.stop(0);
    }

    /**
     * The extra arguments come as key/value pairs, and an odd count throws at more[i + 1]. For
     * example, push(APP_ID, "n2", "image_url", url) gives the title "Title n2" and the message
     * "Message n2".
     */
    private static Bundle push(String rfid, String id, String... more) {
        Bundle data = new Bundle();
        data.putString("rfid", rfid);
        data.putString("notification_id", id);
        data.putString("title", "Title " + id);
        data.putString("message", "Message " + id);
        for (int i = 0; i < more.length; i += 2) {
            data.putString(more[i], more[i + 1]);
        }
        return data;
    }

    private void receive(Bundle data) {
        // Each message goes to a freshly set-up service and runs on the test thread. Image
        // downloads it starts may finish later, which is why some tests wait.
        Robolectric.setupService(RFListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aReceivedPushIsPostedKeptInHistoryAndItsImageCached() throws Exception {
        receive(push("another-app", "n0"));
        // The foreign rfid is dropped before anything is posted.
        assertTrue(notifications().isEmpty());

        receive(push(APP_ID, "n1"));
        Notification text = notifications().get(0);
        assertEquals("Title n1", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message n1", text.extras.getString(Notification.EXTRA_TEXT));
        // The payload of the latest push is also saved as notification data, and it is the first
        // history entry.
        assertEquals("n1", new JSONObject(RFPreferences.getNotifData(context)).getString("notification_id"));
        assertEquals("n1", new JSONObject(HistoryStorage.loadRaw(context).get(0)).getString("notification_id"));

        receive(push(APP_ID, "n2", "image_url", mediaUrl + "banner.png"));
        // The notification with an image is posted only once the download completes, so the test
        // waits until there are two.
        awaitMain(() -> notifications().size() == 2);
        Notification image = notifications().stream()
                .filter(n -> "Title n2".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // An image push gets a custom content view, and the downloaded file stays in the image
        // cache.
        assertNotNull(image.contentView);
        assertTrue(new File(context.getFilesDir(), "rf-image-cache/rf_image_n2.png").exists());

        receive(push(APP_ID, "n3", "button_1_title", "Shop"));
        Notification titleOnly = notifications().stream()
                .filter(n -> "Title n3".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // A button title with no image still posts a notification whose tap opens the target
        // activity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(titleOnly.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void historyListsThePayloadsNewestFirstAndTrimKeepsTheNewest() throws Exception {
        receive(push(APP_ID, "old", "notification_date", "100"));
        // The notification_date values 100 and 200 decide the order. getHistory lists "new" first
        // although both arrive in the same test.
        receive(push(APP_ID, "new", "notification_date", "200", "image_url", mediaUrl + "new.png",
                "button_1_title", "Shop", "button_1_action_value", "shop://", "button_1_action_type", "url"));
        awaitMain(() -> notifications().size() == 2);

        ArrayList<RFContent> history = RichFlyer.getHistory(context);
        assertEquals("new", history.get(0).getNotificationId());
        assertEquals("old", history.get(1).getNotificationId());
        assertEquals("Shop", history.get(0).getActionButtonArray()[0].title);
        assertEquals("shop://", history.get(0).getActionButtonArray()[0].actionValue);
        // The history entry points at the cached file, not at the remote URL.
        assertEquals(new File(context.getFilesDir(), "rf-image-cache/rf_image_new.png").getPath(), history.get(0).getImagePath());

        // Pushing HISTORY_LIMIT more entries forces a trim.
        for (int i = 0; i < HistoryStorage.HISTORY_LIMIT; i++) {
            receive(push(APP_ID, "n" + i));
        }
        List<String> kept = HistoryStorage.loadRaw(context);
        assertEquals(HistoryStorage.HISTORY_LIMIT, kept.size());
        // The raw list is in arrival order and is trimmed from the front. Out of "old", "new" and
        // the new batch, "n0" comes first and the two older entries are gone.
        assertEquals("n0", new JSONObject(kept.get(0)).getString("notification_id"));
    }

    private Intent nextDetail() throws Exception {
        // Each call pops the next started intent from the application shadow, so repeated calls
        // walk through the activity starts in order.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(TranslucentDialogActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void historyAndLatestNotificationsOpenTheDetailScreen() throws Exception {
        receive(push(APP_ID, "a"));
        receive(push(APP_ID, "b"));
        RichFlyer.showHistoryNotification(context, "a");
        Intent history = nextDetail();
        assertEquals("a", history.getStringExtra("payloadId"));
        // Opening from history adds no FLAG_ACTIVITY_CLEAR_TASK, so the current task is kept.
        assertEquals(0, history.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("Title a", new JSONObject(history.getStringExtra("payload")).getString("title"));
        RichFlyer.showRecentlyNotificationDetail(context);
        // The most recent detail is the last push received, "b".
        assertEquals("b", nextDetail().getStringExtra("payloadId"));
    }

    /**
     * The controller is returned before create, so each caller chooses how far the lifecycle goes.
     * fromHistory is always true here.
     */
    private ActivityController<TranslucentDialogActivity> detail(String id, String... more) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("notification_id", id).put("title", "Title " + id).put("message", "Message " + id);
        for (int i = 0; i < more.length; i += 2) {
            payload.put(more[i], more[i + 1]);
        }
        Intent intent = new Intent(context, TranslucentDialogActivity.class);
        intent.putExtra("payloadId", id).putExtra("payload", payload.toString()).putExtra("fromHistory", true);
        return Robolectric.buildActivity(TranslucentDialogActivity.class, intent);
    }

    private TranslucentDialogActivity openDetail(String id, String... more) throws Exception {
        // setup runs create, start and resume, so the screen's downloads begin before this
        // returns.
        return detail(id, more).setup().get();
    }

    @Test
    public void theDetailScreenShowsTheTextAndEachKindOfMedia() throws Exception {
        TranslucentDialogActivity image = openDetail("i1", "image_url", mediaUrl + "i1.png");
        assertTrue((image.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Title i1", ((TextView) image.findViewById(R.id.reserve_title_view)).getText().toString());
        assertEquals("Message i1", ((TextView) image.findViewById(R.id.viewer_appendix_section_next_explain)).getText().toString());
        File cached = new File(context.getFilesDir(), "rf-image-cache/rf_image_i1.png");
        // The image loads in the background. Once the cache file exists, the ImageView should have
        // its drawable.
        awaitMain(() -> cached.exists());
        assertNotNull(((ImageView) image.findViewById(R.id.image_01)).getDrawable());

        // This payload has both a still image and a GIF, which is the case where the play button
        // appears.
        TranslucentDialogActivity gif = openDetail("g1", "image_url", mediaUrl + "g1.gif", "gif_url", mediaUrl + "g1.gif");
        GifImageView gifView = gif.findViewById(R.id.image_gif);
        awaitMain(() -> gifView.getDrawable() != null);
        assertTrue(new File(context.getFilesDir(), "rf-gif-cache/rf_gif_g1.gif").exists());
        View play = gif.findViewById(R.id.button_play);
        // The play button appears only after the GIF has loaded. Clicking it hides both play
        // controls.
        awaitMain(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.button_gif_play).getVisibility());

        GifImageView gifOnly = openDetail("g2", "gif_url", mediaUrl + "g2.gif").findViewById(R.id.image_gif);
        awaitMain(() -> gifOnly.getDrawable() != null);
        // Counting down lets the /gone/ request answer 404 at once. g3 has no image_url, so the
        // failed GIF hides the whole media frame.
        answerGone.countDown();
        View failedFrame = openDetail("g3", "gif_url", mediaUrl + "gone/g3.gif").findViewById(R.id.main_view_frame);
        awaitMain(() -> failedFrame.getVisibility() == View.GONE);

        TranslucentDialogActivity movie = openDetail("m1", "movie_url", mediaUrl + "m1.mp4");
        VideoView video = movie.findViewById(R.id.dialog_video_view);
        File movieFile = new File(context.getFilesDir(), "rf-movie-cache/rf_movie_m1.mp4");
        // The video view is pointed at the cached movie file once the download is done.
        awaitMain(() -> movieFile.getPath().equals(shadowOf(video).getVideoPath()));
    }

    @Test
    public void leavingTheDetailScreenDropsItsDownload() throws Exception {
        ActivityController<TranslucentDialogActivity> detail =
                detail("l1", "image_url", mediaUrl + "gone/l1.gif", "gif_url", mediaUrl + "gone/l1.gif").setup();
        // The screen is torn down while its /gone/ download is still held back.
        detail.pause().stop().destroy();
        // The 404 now comes too late: its fallback to the still image must not run without a screen.
        answerGone.countDown();
        long end = System.currentTimeMillis() + 1000;
        // The main looper runs for one second, so any late callback gets its chance. The test
        // passes only if none of them throws.
        awaitMain(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void gifImageViewShowsEachFrameInTheGifsColoursForItsDelay() throws Exception {
        File file = new File(context.getFilesDir(), "two.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(GIF);
        }
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A null AttributeSet is passed, so the view is built without XML attributes.
        GifImageView view = new GifImageView(screen, null);
        screen.setContentView(view);
        view.setFile(file);
        view.startAnimation();
        // Idling once draws the first frame.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixel returns ARGB, so the opaque first colour carries the 0xff alpha.
        assertEquals(0xff102030, frame.getPixel(0, 0));
        // Advancing the clock by the 100 ms frame delay moves the view to the second frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0xffc08040, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aButtonStartsTheTargetActivityWithTheActionAndCloseFinishes() throws Exception {
        TranslucentDialogActivity detail = openDetail("b1",
                "button_1_title", "Shop", "button_1_action_type", "url", "button_1_action_value", "shop://",
                "button_2_title", "Event", "button_2_action_type", "scheme", "button_2_action_value", "event://");
        // Only two buttons are defined, so the third stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_3).getVisibility());
        detail.findViewById(R.id.btn_2).performClick();
        // The button click starts the target activity with the action in its intent.
        Intent action = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), action.getComponent().getClassName());
        assertTrue(RichFlyer.richFlyerAction(action));
        AtomicReference<RFAction> parsed = new AtomicReference<>();
        AtomicReference<String> eventId = new AtomicReference<>();
        RichFlyer.parseAction(action, new RFActionListener() {
            @Override
            public void onRFEventOnClickButton(RFAction rfAction, String id) {
                parsed.set(rfAction);
                eventId.set(id);
            }

            @Override
            public void onRFEventOnClickStartApplication(String actionValue, String extendedProperty, String id) {
            }
        });
        assertEquals("Event", parsed.get().actionTitle);
        assertEquals("scheme", parsed.get().actionType);
        assertEquals("event://", parsed.get().actionValue);
        // The second button reports "NotifyAction2" as its event id, so the number in the id
        // follows the button's position.
        assertEquals("NotifyAction2", eventId.get());
        // A button click also finishes the detail screen.
        assertTrue(detail.isFinishing());

        TranslucentDialogActivity other = openDetail("b2");
        other.findViewById(R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void comingToTheForegroundOpensAnAllowedPendingNotificationOnce() throws Exception {
        RFPreferences.setDeviceId(context, "device-1");
        // A device id is stored before the constructor, and the target activity is given, so the
        // foreground check has what it needs.
        new RichFlyer(context, "token", "key", "#000000", MainActivity.class);
        // Allowing the text type is what lets the plain text push below open by itself.
        RichFlyer.setLaunchMode(context, new String[]{RichFlyer.TypeText});
        receive(push(APP_ID, "p1"));
        moveProcess(Lifecycle.Event.ON_START);
        // The first move to the foreground opens the pending notification.
        assertEquals("p1", nextDetail().getStringExtra("payloadId"));
        moveProcess(Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_START);
        // Going to the background and back again opens nothing, so a pending notification is shown
        // once.
        assertNull(shadowOf(context).getNextStartedActivity());

        // With showing the last notification turned off, a new push "p2" is not opened on the next
        // foreground.
        RichFlyer.settingShowLastNotification(context, false);
        receive(push(APP_ID, "p2"));
        moveProcess(Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_START);
        assertNull(shadowOf(context).getNextStartedActivity());
        // The test ends with the process in the background.
        moveProcess(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void theEnabledNotificationIdLastsADayAndTheNotificationPermissionIsAsked() {
        RichFlyer richFlyer = new RichFlyer(context);
        RichFlyer.setEnableNotificationID("n9");
        assertEquals("n9", richFlyer.getEnableNotificationID(context));
        // Resetting stores an empty string, not null.
        richFlyer.resetNotificationID(context);
        assertEquals("", RFPreferences.getEnableNotif(context));

        RichFlyer.setEnableNotificationID("n10");
        // The enable time is set 25 hours in the past, more than a day, so the stored id "n10"
        // reads back as null.
        RFPreferences.setEnableNotificationTime(context, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertNull(richFlyer.getEnableNotificationID(context));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The permission request is recorded by the activity shadow, so the first permission asked
        // for can be checked.
        RichFlyer.checkNotificationPermission(activity);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
