/*
 * Static helpers that Unity calls through UnityPlayer.currentActivity. They open the app details
 * screen or the general settings screen, show a native two-button dialog that reports the choice
 * back to a Unity object, and return the device API level. Settings launches go through
 * startActivityChecked, which logs and skips a null intent.
 */
package com.ralvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class Util {

    public static void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI opens this app's details page rather than the settings list.
        intent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));

        // Settings opens in its own task, is dropped once left and stays out of recents, so the
        // user returns to the game.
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
     * Both callbacks receive an empty string. A cancel (back key, outside touch) sends
     * negativeCallback like the negative button.
     */
    public static void openDialog(final String title, final String text, final String positiveString, final String negativeString, final String gameObjectName, final String positiveCallback, final String negativeCallback) {

        // Build and show run on the calling thread with the current activity as the dialog's
        // context.
        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game object and method names are passed through unchanged; nothing
                        // checks them.
                        UnityPlayer.UnitySendMessage(gameObjectName, positiveCallback, "");
                    }
                })
                .setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(gameObjectName, negativeCallback, "");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UnityPlayer.UnitySendMessage(gameObjectName, negativeCallback, "");
                    }
                })
                .show();
    }
    /**
     * Returns the raw API level, for example 23 on Android 6.0.
     */
    public static int GetAndroidVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
    /**
     * Returns without starting anything when the intent is null.
     */
    public static void startActivityChecked(Activity receiver, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent== null)
        return;
        receiver.startActivity(intent);
    }
}
