/*
 * Turns a push data map into a shown notification. setPushData is the entry point: it checks that
 * notifications are allowed, picks the activity a tap opens, stamps the receive time, stores the
 * payload in history and preferences, then calls dispatchNotification. That method chooses a text
 * notification or the image path. The image path runs LoadNotificationTask and ImageLoadCallback,
 * which share this object's views, image, retryCount and notificationId fields. Each instance
 * therefore holds the state of one message, and RFListenerService creates a new instance per
 * message.
 */
package jp.co.sydatra.richflyer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import jp.co.sydatra.richflyer.history.HistoryStorage;
import jp.co.sydatra.richflyer.util.NotificationStore;
import jp.co.sydatra.richflyer.util.RFPreferences;
import jp.co.sydatra.richflyer.view.TranslucentDialogActivity;
import jp.co.sydatra.richflyer.view.gif.CacheDirectory;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFSendPushInformation {
    /**
     * Preferences file and key under which the notification history is kept as a single JSON array
     * string.
     */
    public static final String historyPrefName = "NotifJsonHistory";
    public static final String historyKey = "NotifHistoryString";

    private String channelId = "richFlyerChannel";
    private String notificationId;

    /**
     * The "rfid" value of incoming data must equal this string exactly for isRichFlyerNotification
     * to accept the message.
     */
    private String richFlyerAppId = "rf_73996004-B3FA-4C99-8D01-A62B9845B530";

    Context context;
    private int smallIconId;

    /**
     * Static, so a name set once through setAppName applies to every instance and every later
     * notification.
     */
    public static String displayAppName;

    /**
     * Filled by LoadNotificationTask, then changed by ImageLoadCallback and read by
     * showNotification when the notification is built.
     */
    RemoteViews collapsedView;
    RemoteViews expandedView;

    /**
     * ImageLoadCallback lowers this on each image failure. Starting at 1, an image load is tried
     * at most twice before the text fallback.
     */
    int retryCount = 1; // 失敗再試行回数
    Bitmap image; // 保存処理用に使う

    public RFSendPushInformation(Context context, int smallIconId) {
        this.context = context;
        this.smallIconId = smallIconId;
    }

    private long currentTimeSeconds() {
        // Whole seconds since the epoch; the milliseconds are truncated.
        return System.currentTimeMillis() / 1000;
    }

    private Notification.Builder createBuilder(Context context) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 以上はチャンネル ID の設定が必要
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    private File getImageFile(String url) {
        String filename = "";
        // The extension comes from a case-sensitive suffix check: ".../a.png" gives
        // rf_image_<id>.png, and anything else, such as ".../a.PNG" or ".../a.gif", is named .jpg.
        // url must be non-null.
        if (url.endsWith("png")) {
            // The name uses the notificationId field set in setPushData. There is one file per
            // notification id, and it is overwritten when the same id arrives again.
            filename = "rf_image_" + notificationId + ".png";
        } else {
            filename = "rf_image_" + notificationId + ".jpg";
        }
        if (filename == null || filename.equals("")) {
            return null;
        }

        // キャッシュディレクトリ配下の画像保存先
        File dir = CacheDirectory.baseDir(context);
        dir = CacheDirectory.subDir(dir, "rf-image-cache");
        return new File(dir, filename);
    }

    private String getNotificationId(Map<String, String> notification) {
        // Returns null when the data has no "notification_id" key.
        return notification.get("notification_id");
    }

    final void showNotification(final int id, final String payloadId, final PendingIntent intent) {
        // Callers reach here from the AsyncTask background thread, so the build and notify are
        // posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Notification.Builder builder = createBuilder(context);
                Notification notification;
                // There are three builder shapes. From O onward: the channel plus the decorated
                // custom style with no defaults, because sound and lights come from the channel.
                // Below N: only the collapsed view through setContent, and the expanded view is
                // unused. N up to before O: the decorated style with both views plus sound,
                // vibration and light defaults.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = builder.setCustomContentView(collapsedView)
                                          .setStyle(new Notification.DecoratedCustomViewStyle())
                                          .setCustomBigContentView(expandedView)
                                          .setContentTitle(NotificationStore.getTitle(payloadId))
                                          .setContentText(NotificationStore.getMessage(payloadId))
                                          .setSmallIcon(smallIconId)
                                          .setContentIntent(intent)
                                          .setChannelId(channelId)
                                          .setShowWhen(true).build();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    notification = builder.setContent(collapsedView)
                                          .setContentTitle(NotificationStore.getTitle(payloadId))
                                          .setContentText(NotificationStore.getMessage(payloadId))
                                          .setSmallIcon(smallIconId)
                                          .setContentIntent(intent)
                                          .setShowWhen(true)
                                          .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                                  | Notification.DEFAULT_LIGHTS).build();
                } else {
                    notification = builder.setCustomContentView(collapsedView)
                                          .setStyle(new Notification.DecoratedCustomViewStyle())
                                          .setCustomBigContentView(expandedView)
                                          .setContentTitle(NotificationStore.getTitle(payloadId))
                                          .setContentText(NotificationStore.getMessage(payloadId))
                                          .setSmallIcon(smallIconId)
                                          .setContentIntent(intent)
                                          .setShowWhen(true)
                                          .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                                  | Notification.DEFAULT_LIGHTS).build();
                }
                // Tapping the notification removes it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // On O and later, a notification posted to an unregistered channel is not shown,
                // so the channel is created or refreshed before notify. Here it has default
                // importance with lights and vibration on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            context.getString(R.string.notifcation_channel_info),
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    manager.createNotificationChannel(channel);
                }
                if (manager != null) {
                    // id is the random id from setPushData, so each message gets its own entry
                    // instead of replacing an earlier one.
                    manager.notify(id, notification);
                }
            }
        });
    }

    private void dispatchNotification(Context context, int id, String payloadId, Intent intent) {
        // The notification id doubles as the request code. PendingIntents that differ only in
        // extras would otherwise be merged, so this keeps each payload's extras distinct.
        PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        // The image URL comes from the payload stored by saveHistory, which runs before this call.
        // Null means text-only.
        if (NotificationStore.getImageUrl(payloadId) == null) {
            showTextNotification(id, payloadId, pIntent);
        } else {
            showImageNotification(id, payloadId, pIntent);
        }
    }

    void saveImage(Bitmap bitmap, String payloadId) {
        if (bitmap == null) return;
        String url = NotificationStore.getImageUrl(payloadId);
        File file = getImageFile(url);
        FileOutputStream os = null;
        try {
            // false opens the file for overwrite, not append.
            os = new FileOutputStream(file, false);
            // PNG is lossless and ignores the quality argument, so 100 matters only for JPEG. The
            // format choice mirrors the suffix check in getImageFile, keeping file name and
            // content format in step.
            if (url.endsWith("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
        } catch ( FileNotFoundException e) {
            // ignore
        } finally {
            // close
            if (os != null) {
                try {
                    // Closing in finally releases the file even when compress throws.
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // お知らせ履歴を保存する
    private void saveHistory(final Map<String,String> data,String payloadId) {
        // Stores the payload under its id, where later NotificationStore lookups read it. It then
        // loads the existing raw history, appends this message's JSON (already carrying
        // received_date) at the end and writes the whole list back.
        NotificationStore.storeNotification(payloadId, data);
        ArrayAdapter<String> history = new ArrayAdapter<>(context, 0, HistoryStorage.loadRaw(context));
        history.add(toJson(data));
        setSharedPreferencesJSONArray(context, historyPrefName, Context.MODE_PRIVATE, historyKey, history);
    }

    private int randomId() {
        // Any int, possibly negative. It is used both as the notification id and as the
        // PendingIntent request code.
        return new Random().nextInt();
    }

    private String toJson(Map<String, String> data) {
        // A null map yields null, which is then stored as the payload extra and history entry.
        if (data == null) return null;
        JSONObject json = new JSONObject(data);
        return json.toString();
    }

    final void showImageNotification(final int id, final String payloadId, final PendingIntent intent) {
        // An AsyncTask can execute only once, so every call, including the retry from
        // ImageLoadCallback, creates a new task.
        final LoadNotificationTask task = new LoadNotificationTask(this,payloadId,id,intent);
        task.execute();
    }

    /**
     * Shows title and message with BigTextStyle, so the full message appears when expanded. It
     * uses no custom views, so nothing from LoadNotificationTask is needed.
     */
    final void showTextNotification(final int id, final String payloadId,
                                    final PendingIntent intent) {
        // 1.ビルダークラスで通知パネルに表示する情報を保持する
        Notification.Builder builder = createBuilder(context);
        // smallアイコン、タイトル、本文
        builder.setSmallIcon(smallIconId)
                .setContentTitle(NotificationStore.getTitle(payloadId))
                .setContentText(NotificationStore.getMessage(payloadId))
                .setStyle(new Notification.BigTextStyle().bigText(NotificationStore.getMessage(payloadId)))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setShowWhen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    context.getString(R.string.notifcation_channel_info),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // After creation, a channel keeps its first importance, lights and vibration settings,
            // and only name and description update. Whichever of this method and showNotification
            // creates the channel first therefore fixes those settings.
            manager.createNotificationChannel(channel);
        }
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    public static void setAppName (String name) {
        // Static, so it affects notifications built later by any instance.
        displayAppName = name;
    }

    /**
     * Copies each adapter item into a JSON array and saves its string form under keyJSON in the
     * preferences file named key. For example, items "{\"a\":\"1\"}" and "{\"b\":\"2\"}" are
     * stored as an array of two escaped strings, not nested objects. commit writes synchronously,
     * and any exception returns false.
     */
    public static boolean setSharedPreferencesJSONArray(Context context, String key, int mode, String keyJSON, ArrayAdapter<?> array) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i=0; i<array.getCount(); i++) {
                jsonArray.put(array.getItem(i));
            }

            SharedPreferences preferences = context.getSharedPreferences(key, mode);
            preferences.edit().putString(keyJSON, jsonArray.toString()).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * RichFlyerからのプッシュ通知か判定
     *
     * @param data お知らせ情報
     */
    public boolean isRichFlyerNotification(Map<String, String> data) {
        String rfid = data.get("rfid");
        // A missing key gives false. The comparison is exact and case-sensitive.
        return rfid != null && rfid.equals(richFlyerAppId);
    }

    /**
     * お知らせ表示処理
     *
     * @param data お知らせ情報
     */
    public void setPushData(Map<String, String> data) {
        // The permission check runs only from Lollipop on. Returning here, before anything is
        // stored, leaves a blocked message out of history and preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 許可されているか判定
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return;
            }
        }

        Intent intentRichFlyer = null;
        // お知らせに動画・ボタンが無い・アンドロイドAPIレベルが20以下の場合は、そのままアプリを開く
        String gif = data.get("gif_url");
        String movie = data.get("movie_url");

        String buttonTitle1 = data.get("button_1_title");
        String buttonTitle2 = data.get("button_2_title");
        String buttonTitle3 = data.get("button_3_title");
        String actionValue1 = data.get("button_1_action_value");
        String actionValue2 = data.get("button_2_action_value");
        String actionValue3 = data.get("button_3_action_value");

        // Above API 20, buttons are checked in order 1, 2, 3, stopping at the first null title. A
        // button with a non-empty title and a non-empty action value opens the translucent dialog.
        // If none qualifies, any non-null GIF or movie URL also opens the dialog, and otherwise
        // the target activity opens. For example, title1 "" with title2 "Buy" and action "x" gives
        // the dialog, while title1 null with the same button 2 never looks at button 2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (buttonTitle1 == null) {
                // Only null counts as no media here. An empty URL still routes to the dialog,
                // unlike the empty check in LoadNotificationTask.
                if (gif == null && movie == null) {
                    intentRichFlyer = new Intent(context, RFPreferences.getTargetActivity(context));
                } else {
                    intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
                }
            } else if (!buttonTitle1.equals("") && actionValue1 != null && !actionValue1.equals("")) {
                intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
            } else if (buttonTitle2 != null) {
                if (!buttonTitle2.equals("") && actionValue2 != null && !actionValue2.equals("")) {
                    intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
                } else if (buttonTitle3 != null) {
                    if (!buttonTitle3.equals("") && actionValue3 != null && !actionValue3.equals("")) {
                        intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
                    } else if (gif == null && movie == null) {
                        intentRichFlyer = new Intent(context, RFPreferences.getTargetActivity(context));
                    } else {
                        intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
                    }
                } else if (gif == null && movie == null) {
                    intentRichFlyer = new Intent(context, RFPreferences.getTargetActivity(context));
                } else {
                    intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
                }
            } else if (gif == null && movie == null) {
                intentRichFlyer = new Intent(context, RFPreferences.getTargetActivity(context));
            } else {
                intentRichFlyer = new Intent(context, TranslucentDialogActivity.class);
            }
        } else {
            // API 20 and below always open the target activity directly.
            intentRichFlyer = new Intent(context, RFPreferences.getTargetActivity(context));
        }

        // Starting an activity from a non-activity context needs NEW_TASK. CLEAR_TASK also removes
        // any existing task of that activity first.
        intentRichFlyer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // JSONデータに受信日時をセットする
        data.put("received_date", String.valueOf(currentTimeSeconds()));
        // intent bundleにキーを登録
        final int id = randomId();
        intentRichFlyer.putExtra("notificationId", id);
        // ペイロードIDの取り出し
        notificationId = getNotificationId(data);
        intentRichFlyer.putExtra("payloadId", notificationId);

        String json = toJson(data);
        intentRichFlyer.putExtra("payload", json);

        // お知らせ履歴を保存する
        saveHistory(data,notificationId);
        RFPreferences.setNotifData(context, json);
        RFPreferences.setEnableNotif(context, notificationId);
        RFPreferences.setShowLastNotification(context, true);

        // Trimming runs after the new entry is saved, so it sees the history with this message
        // included.
        if (HistoryStorage.shouldTrim(context, json)) {
            HistoryStorage.trim(context);
        }
        // Dispatch comes last, so the payload and history are stored before the notification can
        // be tapped.
        dispatchNotification(context, id, notificationId, intentRichFlyer);
    }
}
