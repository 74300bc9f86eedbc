/*
 * On Android 4.4 (KitKat) and older, asks Google Play services to install or update the security
 * provider through the current Unity activity. On newer versions it does nothing.
 */
package com.ralvolin;

import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

public class ProviderInstaller {

    public static void Install()
    {
        // Android L 未満で実行
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            // Both exceptions mean the provider was not updated; they are only printed, so callers
            // continue either way.
            try
            {
                com.google.android.gms.security.ProviderInstaller.installIfNeeded(UnityPlayer.currentActivity);
            } catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            }
        }
    }
}
