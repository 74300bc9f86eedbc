package com.ralvolin;

import static com.ralvolin.MainActivityTest.sentToEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.ralvolin.BatteryManager.BatteryOverseer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeInfoGivesTheTimeZoneAndTheConfigurationsCountry() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", LocaleInfo.GetTimeZoneString());
        assertEquals("CA", LocaleInfo.GetCountryCode());
    }

    private void assertStartedWithThreeFlags(String action, Uri data) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getData());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        assertEquals(flags, started.getFlags() & flags);
    }

    @Test
    public void settingsPagesOpenWithTheirFlags() {
        assertEquals(Build.VERSION.SDK_INT, Util.GetAndroidVersion());
        Uri details = Uri.parse("package:com.solrodex.game.android.obeyme");
        Util.goToAppSetting();
        assertStartedWithThreeFlags(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details);
        Util.goToSettings();
        assertStartedWithThreeFlags(Settings.ACTION_SETTINGS, null);
        RuntimePermission.goToAppSetting();
        assertStartedWithThreeFlags(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details);
        RuntimePermission.goToSettings();
        assertStartedWithThreeFlags(Settings.ACTION_SETTINGS, null);
    }

    private AlertDialog openDialog() {
        Util.openDialog("Update", "A new version is out", "Yes", "No", "Dialogs", "onYes", "onNo");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A new version is out", shadowOf(dialog).getMessage());
        assertEquals("Update", shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void openDialogSendsOneCallbackPerAnswer() {
        openDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("UnitySendMessage Dialogs onYes "), sentToEngine());

        openDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("UnitySendMessage Dialogs onYes ", "UnitySendMessage Dialogs onNo ",
                "UnitySendMessage Dialogs onNo "), sentToEngine());
    }

    @Test
    public void permissionChecksAskTheActivity() {
        assertFalse(RuntimePermission.isGranted(Manifest.permission.POST_NOTIFICATIONS));
        assertFalse(RuntimePermission.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(RuntimePermission.isGranted(Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void requestPermissionRelaysTheAnswerThroughPermissionActivity() {
        RuntimePermission.requestPermission(Manifest.permission.POST_NOTIFICATIONS, "Permissions", "onAnswer");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimePermission.PermissionActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RuntimePermission.PermissionActivity> controller =
                Robolectric.buildActivity(RuntimePermission.PermissionActivity.class, intent).setup();
        RuntimePermission.PermissionActivity permissionActivity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("UnitySendMessage Permissions onAnswer true"), sentToEngine());
        assertTrue(permissionActivity.isFinishing());

        RuntimePermission.PermissionActivity denied = Robolectric.buildActivity(RuntimePermission.PermissionActivity.class, intent).setup().get();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals("UnitySendMessage Permissions onAnswer false", sentToEngine().get(1));
    }

    @Test
    public void shareImageCopiesThePictureAndSharesItThroughTheFileProvider() throws Exception {
        File picture = new File(activity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Share.ShareImage(picture.getPath(), "Look at this", "image/png");

        File copy = new File(activity.getFilesDir(), "shared_images/screenshot.png");
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath())));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solrodex.game.android.obeyme.fileprovider/shared_images/screenshot.png", stream.toString());

        Share.ShareImage(new File(activity.getCacheDir(), "missing.png").getPath(), "Text only", "text/plain");
        Intent textOnly = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Text only", textOnly.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(textOnly.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void batteryOverseerReadsTheStickyBatteryBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        assertEquals(42, BatteryOverseer.BatteryLevel());
        assertEquals(100, BatteryOverseer.BatteryScale());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BatteryOverseer.BatteryStatus());
    }

    @Test
    public void providerInstallerCallsPlayServicesOnlyAtApi19OrLower() {
        // Play services' installIfNeeded refuses a null context; above API 19 it is not called.
        UnityPlayer.currentActivity = null;
        ProviderInstaller.Install();

        // At API 19 Play services answers that it is not available here, and Install catches that.
        UnityPlayer.currentActivity = activity;
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            ProviderInstaller.Install();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
