/*
 * Acts as the entry point of a push-notification SDK. It stores configuration (service key, theme
 * color, target activity, API domain path, token) through RFPreferences, registers or updates the
 * device through RFApiClient, and opens a detail screen for stored notification payloads. The
 * five-argument constructor also schedules a process lifecycle observer. On each foreground start
 * the observer may reopen the last stored notification. On each background stop it registers a
 * device that has no ID yet and sends a launch event once per enabled notification ID. appContext
 * is static and overwritten by every constructor, so the static setEnableNotificationID relies on
 * some instance having been built first.
 */
package jp.co.sydatra.richflyer;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.sydatra.richflyer.common.NotificationIdHolder;
import jp.co.sydatra.richflyer.action.RFActionListener;
import jp.co.sydatra.richflyer.action.RFActionParser;
import jp.co.sydatra.richflyer.api.RFApiClient;
import jp.co.sydatra.richflyer.history.NotificationHistory;
import jp.co.sydatra.richflyer.history.HistoryStorage;
import jp.co.sydatra.richflyer.history.RFContent;
import jp.co.sydatra.richflyer.util.AssetConfigReader;
import jp.co.sydatra.richflyer.util.NotificationStore;
import jp.co.sydatra.richflyer.util.RFEventLogSender;
import jp.co.sydatra.richflyer.util.RFPreferences;
import jp.co.sydatra.richflyer.util.RFResult;
import jp.co.sydatra.richflyer.view.TranslucentDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RichFlyer {
    public static final String RF_API_DOMAIN_PATH = "api_domain_path";
    public static final int CONTENT_TYPE_NO_IMAGE = 0;
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_GIF = 2;
    public static final int CONTENT_TYPE_MOVIE = 3;
    /**
     * テキストコンテンツのタイプ
     */
    public static final String TypeText = "text";
    /**
     * 画像コンテンツのタイプ
     */
    public static final String TypeImage = "image";
    /**
     * GIFコンテンツのタイプ
     */
    public static final String TypeGif = "gif";
    /**
     * 動画コンテンツのタイプ
     */
    public static final String TypeMovie = "movie";

    /**
     * Shared by every instance and by static callers; the most recent constructor call decides
     * which context is used.
     */
    private static Context appContext;
    private String serviceKey;
    private Class targetActivityClass;
    private String themeColor;
    private String token;
    /**
     * Used when no launch mode is stored, so by default only gif and movie payloads are reopened
     * automatically on a foreground start; text and image payloads are not.
     */
    private static String[] defaultContentTypes = {TypeGif, TypeMovie};

    /**
     * @param context コンテキスト
     */
    public RichFlyer(Context context) {

        // Only the context is set here; serviceKey, token, themeColor and targetActivityClass stay
        // null. startSetting and the token methods need the five-argument constructor.
        appContext = context;
    }

    /**
     * @param context          コンテキスト
     * @param token            登録用トークン
     * @param serviceKey       RichFlyerから通知された SDK用ServiceKey
     * @param themeColor       カラーコード文字列
     * @param targetActivity 通知を表示するActivityクラス
     */
    public RichFlyer(Context context, String token, String serviceKey, String themeColor, Class targetActivity) {

        this.themeColor = themeColor;
        this.token = token;
        this.serviceKey = serviceKey;
        appContext = context;
        this.targetActivityClass = targetActivity;
        // アプリの状態変更を監視
        try {
            // The observer is added from the main looper rather than the calling thread. Because
            // LifecycleRegistry brings a new observer up to the current state, adding it while the
            // process is already started delivers ON_START at once, which triggers the
            // pending-notification check.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerLifecycleObserver(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the screen by API level: above KITKAT_WATCH (API 21 and later) the translucent dialog
     * activity is used; on older versions it uses the activity class stored by
     * updateTargetActivity.
     */
    private static void launchNotificationActivity(Context context, String payloadID, String notifData) {

        Intent intent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            intent = new Intent(context, TranslucentDialogActivity.class);
        } else {
            intent = new Intent(context, RFPreferences.getTargetActivity(context));
        }
        // NEW_TASK is needed because the context may be the application context rather than an
        // Activity. The activities already in that task stay under the new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int rand = generateRandomId();
        intent.putExtra("payload", notifData);
        intent.putExtra("payloadId", payloadID);
        // Every launch from this class passes an empty notificationId and fromHistory=true,
        // whether the payload comes from history or from the last stored notification.
        intent.putExtra("notificationId", "");
        intent.putExtra("fromHistory", true);
        // The payload is cached under its ID before the activity starts, so the cache already
        // holds it when the activity is created.
        NotificationStore.cacheNotification(payloadID, notifData);
        startActivityChecked(context, intent);
    }

    /**
     * 通知を受け取る Activity の表示設定
     *
     * @param activityClass 対象のActivity
     */
    private void updateTargetActivity(final Class activityClass) {

        // Compared by class name, so an equal class is not rewritten. activityClass must not be
        // null because getName is called on it.
        Class storedClass = RFPreferences.getTargetActivity(appContext);
        if (storedClass == null || !storedClass.getName().equals(activityClass.getName())) {
            // 保存
            RFPreferences.setTargetActivity(appContext, activityClass);
        }
    }

    /**
     * テーマカラーを設定する
     *
     * @param newColorCodeSetting カラーコード
     */
    private void updateThemeColor(final String newColorCodeSetting) {

        String storedColorCode = RFPreferences.getColorCodeSetting(appContext);
        // A null color leaves the stored value alone; a stored empty string counts as unset and is
        // always replaced.
        if (newColorCodeSetting != null) {
            // 異なるカラーコードの場合は設定を更新する
            if (storedColorCode == null || storedColorCode.equals("") || !storedColorCode.equals(newColorCodeSetting)) {
                RFPreferences.setColorCodeSetting(appContext, newColorCodeSetting);
            }
        }
    }

    /**
     * トークンを更新し、端末情報を登録する
     *
     * @param currentToken トークン情報
     * @param listener     端末情報登録完了の通知リスナー
     */
    private void refreshToken(final String currentToken, final RichFlyerListener listener) {

        // Nothing happens when the token is unchanged or currentToken is empty, and then the
        // listener is never called. currentToken must not be null. A changed token triggers a full
        // registerDevice, not updateDevice, and the listener gets only the boolean outcome.
        String storedToken = RFPreferences.getTokenString(appContext);
        // 異なるトークンの場合は設定を更新する
        if (storedToken == null || storedToken.equals("") || !storedToken.equals(currentToken)) {
            if (!currentToken.equals("")) {

                token = currentToken;
                RFPreferences.setTokenString(appContext, currentToken);

                // 端末登録更新
                RFApiClient task = new RFApiClient(appContext);
                task.registerDevice(new RFApiClient.ApiCallback() {

                    @Override
                    public void onCompleted(RFResult result) {
                        if (listener != null) {
                            listener.onCompleted(result.isResult());
                        }
                    }
                });
            }
        }
    }

    /**
     * トークンを更新し、端末情報を登録する
     *
     * @param currentToken トークン情報
     * @param listener     端末情報登録完了の通知リスナー
     */
    private void refreshToken(final String currentToken, final RichFlyerResultListener listener) {

        // Same logic as the RichFlyerListener overload, except that the listener receives the
        // whole RFResult.
        String storedToken = RFPreferences.getTokenString(appContext);
        // 異なるトークンの場合は設定を更新する
        if (storedToken == null || storedToken.equals("") || !storedToken.equals(currentToken)) {
            if (!currentToken.equals("")) {

                token = currentToken;
                RFPreferences.setTokenString(appContext, currentToken);

                // 端末登録更新
                RFApiClient task = new RFApiClient(appContext);
                task.registerDevice(new RFApiClient.ApiCallback() {

                    @Override
                    public void onCompleted(RFResult result) {
                        if (listener != null) {
                            listener.onCompleted(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * 通知IDの設定から24時間経過しているかを判定する
     *
     * @return  true:期限切れ
     */
    private boolean isNotificationIdExpired() {
        long currentTime = System.currentTimeMillis();
        currentTime -= RFPreferences.getEnableNotificationTime(appContext);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. Example: enabled at T and
        // checked at T + 25 h leaves 3,600,000 > 0, so it is expired. Checked at exactly T + 24 h
        // leaves 0, so it is not expired yet.
        currentTime = currentTime - (24 * 60 * 60 * 1000);

        return currentTime > 0;
    }


    /**
     * The type is decided by the last matching key, so the priority is movie > gif > image > text.
     * Example: a payload with both image_url and movie_url is classed as movie. If the JSON does
     * not parse, the type stays text.
     */
    private static boolean isContentTypeAllowed(Context context, String notifData) {
        String type = TypeText;
        try {
            JSONObject data = new JSONObject(notifData);
            // 画像
            if (data.has("image_url")) {
                String imgUrl = data.getString("image_url");
                if (imgUrl != null && imgUrl.length() > 0) {
                    type = TypeImage;
                }
            }
            // gif
            if (data.has("gif_url")) {
                String gifUrl = data.getString("gif_url");
                if (gifUrl != null && gifUrl.length() > 0) {
                    type = TypeGif;
                }
            }
            // 動画
            if (data.has("movie_url")) {
                String movieUrl = data.getString("movie_url");
                if (movieUrl != null && movieUrl.length() > 0) {
                    type = TypeMovie;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A stored array replaces the defaults completely, and an empty stored array allows
        // nothing. The match is exact and case-sensitive against the Type constants.
        String[] contentTypes = RFPreferences.getLaunchMode(context);
        if (contentTypes == null) {
            contentTypes = defaultContentTypes;
        }
        List<String> allowedTypes = Arrays.asList(contentTypes);
        return allowedTypes.contains(type);
    }

    private static int generateRandomId() {
        return new Random().nextInt();
    }

    private void registerLifecycleObserver(final Context context) {
        try {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void onPause() {
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                public void onMoveToForeground() {
                    // Runs on every foreground start, not only the first one.
                    showPendingNotification(context);

                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                public void onMoveToBackground() {
                    // 端末未登録の場合は登録する
                    String deviceId = RFPreferences.getDeviceId(context);
                    if (deviceId == null || deviceId.length() == 0) {
                        RFApiClient task = new RFApiClient(context);
                        task.registerDevice(null);
                    }

                    // openKey records the last ID for which the launch event was sent, so each
                    // enabled ID is reported once, on the first background stop after it is set.
                    // The raw stored ID is used here without the 24-hour expiry check done by
                    // getEnableNotificationID.
                    String openKey = RFPreferences.getOpenEventKey(context);
                    String notifID = RFPreferences.getEnableNotif(context);

                    if (notifID != null && notifID.length() != 0
                            && !notifID.equals(openKey)) {

                        // The holder is set before the event is sent, and the open key is written
                        // after the send call is issued.
                        NotificationIdHolder.setNotificationId(notifID);
                        sendEventLog("richflyer_launch_app", null, null, context);

                        // OpenEvent送信済みIDを保存
                        RFPreferences.setOpenEventKey(context, notifID);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * サービスキーをセットする
     *
     * @param newServiceKey サービスキー
     */
    private void updateServiceKey(String newServiceKey) {

        // An empty stored key counts as unset. Any difference, including a null newServiceKey,
        // overwrites the stored value.
        String storedServiceKey = RFPreferences.getServiceKey(appContext);
        // 未登録または異なる場合は設定を保存
        if (storedServiceKey == null || storedServiceKey.equals("") || !storedServiceKey.equals(newServiceKey)) {
            // 保存
            RFPreferences.setServiceKey(appContext, newServiceKey);
        }
    }

    private static void sendEventLog(String eventName, Bundle bundle, RFEventLogSender sender, Context context) {
        RFApiClient task = new RFApiClient(context);
        task.sendEventLog(eventName, bundle, sender);
    }

    private static void saveSegments(Map<String, String> segments, Context context) {

        // Merges into the stored map: incoming keys overwrite existing values, and keys absent
        // from segments are kept. Example: stored {a=1,b=2} plus {b=3} gives {a=1,b=3}.
        Map<String, String> storedSegments = RFPreferences.getSegments(context);
        storedSegments.putAll(segments);

        // 保存
        RFPreferences.setSegments(context, storedSegments);
    }

    private void saveDeviceIdentifier() {
        // The length check alone requires at least two characters, so a one-character path such as
        // "a" is not saved and any earlier value is kept.
        String apiDomainPath = AssetConfigReader.getApiDomainPath(appContext);
        if (!apiDomainPath.equals("") && apiDomainPath.length() > 1) {
            // 保存
            RFPreferences.setApiDomainPath(appContext, apiDomainPath);
        }
    }

    private static void showPendingNotification(Context context) {

        // The flag is cleared only after a launch. If the payload's type is not allowed, the flag
        // stays set and the check repeats on every foreground start. settingShowLastNotification
        // turns the whole check off.
        if (RFPreferences.isShowLastNotification(context) && RFPreferences.isShowLastNotificationSetting(context)) {
            // If the stored data does not parse or lacks notification_id, payloadID stays null.
            // The payload is then classed as text, so it opens only when the launch mode includes
            // text.
            String notifData = RFPreferences.getNotifData(context);
            String payloadID = null;
            try {
                JSONObject data = new JSONObject(notifData);
                payloadID = data.getString("notification_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isContentTypeAllowed(context, notifData)) {

                launchNotificationActivity(context, payloadID, notifData);
                // The flag is cleared after launchNotificationActivity returns; if starting the
                // activity throws, the flag stays set.
                RFPreferences.setShowLastNotification(context, false);
            }
        }
    }

    /**
     * 通知の許可状態を確認し、未許可の場合は権限をリクエストする。
     *
     * @param activity 任意のActivity
     */
    public static void checkNotificationPermission(Activity activity) {
        // 権限許可を確認
        PackageManager packageManager = activity.getPackageManager();
        // If the package lookup fails, apiLevel stays 0, and on Android 13 and later the channel
        // branch runs instead of the permission request.
        String packageName = activity.getPackageName();
        int apiLevel = 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            apiLevel = applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (apiLevel >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request is made only when no rationale is suggested, which is the case on the
            // first ask and after a permanent denial. Request code 1 comes back to the activity's
            // permission result callback. Devices below Android 13 do nothing here.
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.POST_NOTIFICATIONS);
                if (!shouldShowRationale) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This branch covers Android 13 and later with a target SDK below 33. For such apps,
            // the system shows the notification permission prompt when the first channel is
            // created. An existing channel is left unchanged.
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel existingChannel = manager.getNotificationChannel("richFlyerChannel");
            if (existingChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel =
                        new NotificationChannel("richFlyerChannel",
                                "お知らせ", importance);
                channel.enableLights(true);
                channel.enableVibration(true);
                manager.createNotificationChannel(channel);
            }
        }
    }

    /** 通知履歴
     *
     * @param context Context
     * @return ArrayList
     */
    public static ArrayList<RFContent> getHistory(Context context){
        return NotificationHistory.loadContents(context);
    }

    /** notification_idのみ取得
     *
     * @param payloadData      ペイロードデータ
     * @return String notification_id抜き取ったもの
     */
    public static String getPayloadId(Map<String, String> payloadData) {
        // Returns null when the map has no notification_id entry.
        return payloadData.get("notification_id");
    }

    public static Map<String, String> getSegments(Context context) {
        return RFPreferences.getSegments(context);
    }

    /**
     * インテントに含まれるアクションを解析する
     *
     * @param intent   インテント
     * @param listener アクションの通知を受け取るリスナー
     */
    public static void parseAction(Intent intent, final RFActionListener listener) {

        RFActionParser.parseAction(intent, listener);
    }

    /**
     * Always performs a registration call and does not compare tokens, unlike refreshToken.
     */
    public static void registerDevice(Context context, final RichFlyerResultListener listener) {
        RFApiClient task = new RFApiClient(context);
        task.registerDevice(new RFApiClient.ApiCallback() {

            @Override
            public void onCompleted(RFResult result) {
                if (listener != null) {
                    listener.onCompleted(result);
                }
            }
        });
    }


    /**
     * セグメント情報登録
     *
     * @param segments セグメント
     * @param context  app Context
     * @param listener 登録完了の通知を受け取るリスナー
     */
    @Deprecated
    public static void registerSegments(final Map<String, String> segments, final Context context, final RichFlyerListener listener) {
        // The listener runs before the segments are saved locally. The merge with stored segments
        // happens whether or not the server call succeeded.
        RFApiClient task = new RFApiClient(context);
        task.registerSegments(segments, new RFApiClient.ApiCallback() {

            @Override
            public void onCompleted(RFResult result) {
                if (listener != null) {
                    listener.onCompleted(result.isResult());
                }

                // セグメントを保存（登録している情報のマージ）
                saveSegments(segments, context);
            }
        });
    }

    /**
     * セグメント情報登録
     *
     * @param segments セグメント
     * @param context  app Context
     * @param listener 登録完了の通知を受け取るリスナー
     */
    public static void registerSegments(final Map<String, String> segments, final Context context, final RichFlyerResultListener listener) {
        // Same order as the deprecated overload: the listener is notified first, then the segments
        // are merged into local storage whatever the result.
        RFApiClient task = new RFApiClient(context);
        task.registerSegments(segments, new RFApiClient.ApiCallback() {

            @Override
            public void onCompleted(RFResult result) {
                if (listener != null) {
                    listener.onCompleted(result);
                }

                // セグメントを保存（登録している情報のマージ）
                saveSegments(segments, context);
            }
        });
    }

    /**
     * インテントをRFActionParserに渡して処理する
     *
     * @param data インテント情報
     * @return RFActionParserの処理結果
     */
    public static boolean richFlyerAction(Intent data) {
        return RFActionParser.richFlyerAction(data);
    }

    /**
     * A null intent is ignored after the log call. A non-null intent is started with the given
     * context, so launches from a non-Activity context need FLAG_ACTIVITY_NEW_TASK, as
     * launchNotificationActivity sets.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * リッチプッシュのオープンIDを設定値
     *
     * @param notificationID リッチプッシュのオープンID
     */
    public static void setEnableNotificationID(String notificationID) {
        // The timestamp is reset only when the ID changes, so setting the same ID again does not
        // extend its 24-hour window. A null ID with nothing stored still writes null and a fresh
        // timestamp.
        String storedNotifID = RFPreferences.getEnableNotif(appContext);
        if (storedNotifID == null || !storedNotifID.equals(notificationID)) {
            RFPreferences.setEnableNotif(appContext, notificationID);
            RFPreferences.setEnableNotificationTime(appContext, System.currentTimeMillis());
        }
    }

    /**
     * アプリがフォアグラウンドに戻ったときに最新の通知を表示するコンテンツタイプを設定する
     * （未設定の場合は gif, movie）
     *
     * @param contentTypes 表示するコンテンツタイプ
     */
    public static void setLaunchMode(Context context, String[] contentTypes) {
        if (contentTypes == null) {
            RFPreferences.setLaunchMode(context, null);
        } else {
            // The array is copied element by element, so the array passed to RFPreferences is not
            // the caller's. A null argument clears the setting, which brings back the gif/movie
            // default.
            String[] launchMode = new String[contentTypes.length];
            for (int i = 0; i < contentTypes.length; i++) {
                launchMode[i] = contentTypes[i];
            }
            RFPreferences.setLaunchMode(context, launchMode);
        }
    }

    /**
     * 最新の通知を表示するかを設定する
     *
     * @param isShow 表示する場合はtrue
     */
    public static void settingShowLastNotification(Context context, boolean isShow) {
        // This is the master switch checked together with the pending flag in
        // showPendingNotification.
        RFPreferences.setShowLastNotificationSetting(context, isShow);
    }

    /**
     * notificationIDを指定してリッチプッシュ通知詳細表示
     *
     * @param notifId 通知ID
     */
    public static void showHistoryNotification(final Context context, String notifId) {
        // notifId must not be null. Every stored payload whose ID matches is launched, so
        // duplicate entries open more than once.
        for (String data : HistoryStorage.loadRaw(context)) {
            String payloadID = null;
            try {
                JSONObject jObject = new JSONObject(data);
                payloadID = jObject.getString("notification_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Payloads that fail to parse or lack an ID give a null payloadID and never match.
            if (notifId.equals(payloadID)) {

                launchNotificationActivity(context, payloadID, data);
            }
        }
    }

    /**
     * 最新リッチプッシュ通知詳細表示
     */
    public static void showRecentlyNotificationDetail(Context context) {

        // Unlike showPendingNotification, this ignores the content type and both show flags, and
        // does not clear the pending flag.
        String notifData = RFPreferences.getNotifData(context);
        String payloadID = null;
        try {
            JSONObject data = new JSONObject(notifData);
            payloadID = data.getString("notification_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        launchNotificationActivity(context, payloadID, notifData);
    }

    /**
     * 端末情報を更新する
     *
     * @param context  Context
     * @param listener  端末情報更新完了の通知リスナー
     */
    public static void updateDevice(Context context, final RichFlyerResultListener listener) {
        // Always issues an update call; the stored token is neither compared nor changed here.
        RFApiClient task = new RFApiClient(context);
        task.updateDevice(new RFApiClient.ApiCallback() {

            @Override
            public void onCompleted(RFResult result) {
                if (listener != null) {
                    listener.onCompleted(result);
                }
            }
        });
    }

    /**
     * 設定された通知IDを取得する（設定から24時間経過している場合はnull）
     * @return notificationID
     */
    public String getEnableNotificationID(Context context){

        // Expiry is judged from the time stored through appContext, while the ID is read and
        // cleared through the context argument. An expired ID is erased, so later calls also
        // return null.
        if(isNotificationIdExpired()){
            RFPreferences.setEnableNotif(context , null);
            return  null;
        }else{
            return RFPreferences.getEnableNotif(context);
        }
    }

    /**
     * 通知を受けたRichFlyerID削除
     */
    public void resetNotificationID(Context context){
        // Clears only the ID; the stored timestamp and the open-event key stay as they are.
        RFPreferences.setEnableNotif(context , null);
    }


    /**
     * SDKの環境設定を実施する
     *
     * @param listener 端末情報登録完了の通知リスナー
     */
    @Deprecated
    public void startSetting(final RichFlyerListener listener) {
        // All configuration is skipped when ensureDefaults returns false. The listener is called
        // only when a server request is made, so with an unchanged token or an empty token it is
        // never invoked.
        boolean isExists = RFPreferences.ensureDefaults(appContext);
        if (isExists) {
            // Service keyの設定
            updateServiceKey(serviceKey);

            // テーマカラーの設定
            updateThemeColor(themeColor);

            // 受信Activityの設定
            updateTargetActivity(targetActivityClass);

            // APIドメインパスの設定
            saveDeviceIdentifier();

            // 端末登録済み端末の場合
            String deviceID = RFPreferences.getDeviceId(appContext);
            if (deviceID != null && deviceID.length() > 0) {
                // A device that is already registered needs a non-null token here, because equals
                // is called on it. An unchanged token sends nothing.
                if (!token.equals(RFPreferences.getTokenString(appContext))) {
                    // トークンが変わった場合は保存して端末情報を更新
                    RFPreferences.setTokenString(appContext, token);

                    RFApiClient task = new RFApiClient(appContext);
                    task.updateDevice(new RFApiClient.ApiCallback() {

                        @Override
                        public void onCompleted(RFResult result) {
                            if (listener != null) {
                                listener.onCompleted(result.isResult());
                            }
                        }
                    });
                }
            } else {

                // A device without an ID and without a token is not registered here; the ON_STOP
                // handler later registers it with a null callback.
                if (token != null && token.length() > 0) {

                    // 保存
                    RFPreferences.setTokenString(appContext, token);
                    // 端末情報を登録
                    RFApiClient task = new RFApiClient(appContext);
                    task.registerDevice(new RFApiClient.ApiCallback() {

                        @Override
                        public void onCompleted(RFResult result) {
                            if (listener != null) {
                                listener.onCompleted(result.isResult());
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * SDKの環境設定を実施する
     *
     * @param listener 端末情報登録完了の通知リスナー
     */
    public void startSetting(final RichFlyerResultListener listener) {
        // Same flow as the deprecated overload, but the listener receives the full RFResult
        // instead of a boolean.
        boolean isExists = RFPreferences.ensureDefaults(appContext);
        if (isExists) {
            // Service keyの設定
            updateServiceKey(serviceKey);

            // テーマカラーの設定
            updateThemeColor(themeColor);

            // 受信Activityの設定
            updateTargetActivity(targetActivityClass);

            // APIドメインパスの設定
            saveDeviceIdentifier();

            // 端末登録済み端末の場合
            String deviceID = RFPreferences.getDeviceId(appContext);
            if (deviceID != null && deviceID.length() > 0) {
                if (!token.equals(RFPreferences.getTokenString(appContext))) {
                    // トークンが変わった場合は保存して端末情報を更新
                    RFPreferences.setTokenString(appContext, token);

                    RFApiClient task = new RFApiClient(appContext);
                    task.updateDevice(new RFApiClient.ApiCallback() {

                        @Override
                        public void onCompleted(RFResult result) {
                            if (listener != null) {
                                listener.onCompleted(result);
                            }
                        }
                    });
                }
            } else {

                if (token != null && token.length() > 0) {

                    // 保存
                    RFPreferences.setTokenString(appContext, token);
                    // 端末情報を登録
                    RFApiClient task = new RFApiClient(appContext);
                    task.registerDevice(new RFApiClient.ApiCallback() {

                        @Override
                        public void onCompleted(RFResult result) {
                            if (listener != null) {
                                listener.onCompleted(result);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * トークン更新
     *
     * @param currentToken トークン情報
     * @param listener     端末情報登録完了の通知リスナー
     */
    @Deprecated
    public void tokenRefresh(String currentToken, final RichFlyerListener listener) {

        // Delegates to refreshToken, which ignores unchanged or empty tokens and then never calls
        // the listener.
        this.refreshToken(currentToken, listener);
    }

    /**
     * トークン更新
     *
     * @param currentToken トークン情報
     * @param listener     端末情報登録完了の通知リスナー
     */
    public void tokenRefresh(String currentToken,final RichFlyerResultListener listener){

        this.refreshToken(currentToken , listener);
    }

}
