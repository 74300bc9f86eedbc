/*
 * Gives Unity code the battery level, scale and status by reading the sticky battery-changed
 * broadcast through the current Unity activity's application context. Each getter fetches a fresh
 * snapshot and returns -1 when its extra is absent.
 */
package com.ralvolin.BatteryManager;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryOverseer  {
    /**
     * Level is relative to BatteryScale; level 45 with scale 100 means 45 percent.
     */
    public static int BatteryLevel() {
        Intent batteryIntent = GetBatteryStatus();
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1 );
    }

    public static int BatteryScale() {
        Intent batteryIntent = GetBatteryStatus();
        return batteryIntent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );
    }

    public static int BatteryStatus() {
        Intent batteryIntent = GetBatteryStatus();
        return batteryIntent.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );
    }

    /**
     * Registering a null receiver registers nothing and just returns the last sticky
     * ACTION_BATTERY_CHANGED intent.
     */
    private static Intent GetBatteryStatus() {
        return UnityPlayer.currentActivity.getApplicationContext().registerReceiver(
                null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
    }
}
