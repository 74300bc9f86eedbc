/*
 * Static entry points for Unity that check and request Android runtime permissions and open system
 * settings, all working through UnityPlayer.currentActivity. On API 23 and above,
 * requestPermission starts the nested PermissionActivity with the permission and a Unity object
 * and method name as extras. That activity asks the system, sends "true" or "false" to the target,
 * then finishes. Below API 23 the target is sent "true" at once. Activity launches go through
 * startActivityChecked, which logs and ignores a null intent.
 */
package com.ralvolin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class RuntimePermission {

    /**
     * This request code is matched in onRequestPermissionsResult; a result with any other code
     * returns without finishing the activity.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    /**
     * 指定したパーミッションの許可状態を調べる
     *
     * @param permission
     * @return true:許可、false:不許可
     */
    public static boolean isGranted(final String permission) {
        // Only PERMISSION_GRANTED yields true; every other result from PermissionChecker,
        // including an app-op denial, yields false.
        if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, permission) == PermissionChecker.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 権限リクエストの理由を表示すべきかどうかを調べる
     *
     * @param permission
     * @return  true:理由を表示すべき, false:表示は不要
     */
    public static boolean shouldShowRequestPermissionRationale(final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
    }

    /**
     * 指定したNativeパーミッションのリクエストを行う
     * @param permission
     * @param goName
     * @param funcName
     */
    public static void requestPermission(final String permission, final String goName, final String funcName) {
        // Android 6.0以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // パーミッション許可のリクエスト
            Intent intent = new Intent(UnityPlayer.currentActivity, PermissionActivity.class);
            // These extra keys must match the ones read in PermissionActivity.onCreate.
            intent.putExtra("permission", permission);
            intent.putExtra("goName", goName);
            intent.putExtra("funcName", funcName);
            startActivityChecked(UnityPlayer.currentActivity, intent);
        } else {
            // Android 6.0未満の場合はただちにReceiverを呼ぶ
            UnityPlayer.UnitySendMessage(goName, funcName, String.valueOf(true));
        }
    }

    /**
     * アプリ設定画面起動
     */
    public static void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));

        // Opens settings in a new task that is neither kept in history nor shown in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityChecked(UnityPlayer.currentActivity, intent);
    }

    public static void goToSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityChecked(UnityPlayer.currentActivity, intent);
    }

    /**
     * A short-lived activity that serves one permission request and then finishes.
     */
    public static class PermissionActivity extends Activity {

        /**
         * The target is copied out of the intent so the result callback can still use it after the
         * system dialog closes.
         */
        private String gameObjectName;
        private String funcName;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            String permission = intent.getStringExtra("permission");
            gameObjectName = intent.getStringExtra("goName");
            funcName = intent.getStringExtra("funcName");
            // A one-element array is requested, so index 0 of the result belongs to this
            // permission.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_PERMISSION);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION:
                    // An empty grantResults, as when the request is interrupted, counts as not
                    // granted.
                    boolean isGranted = grantResults.length > 0 ? grantResults[0] == PackageManager.PERMISSION_GRANTED : false;
                    UnityPlayer.UnitySendMessage(gameObjectName, funcName, String.valueOf(isGranted));
                    // The target is cleared after one callback.
                    gameObjectName = "";
                    funcName = "";
                    break;
                default:
                    return;
            }
            // The activity finishes only after a matching request code has been handled.
            finish();
        }
    }
    /**
     * Returns quietly for a null intent; otherwise it starts the activity from the given receiver.
     */
    public static void startActivityChecked(Activity receiver, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent== null)
        return;
        receiver.startActivity(intent);
    }
}
