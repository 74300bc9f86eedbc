/*
 * Gives Unity code the device's default time-zone ID and the country code of the current
 * activity's primary locale, returning an empty string when a needed object is null.
 */
package com.ralvolin;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.TimeZone;

public class LocaleInfo {

    /****************************************
     * タイムゾーン取得
     ****************************************/
    public static String GetTimeZoneString()
    {
        // デフォルトのタイムゾーンを取得
        TimeZone timeZone = TimeZone.getDefault();
        // Returns an empty string rather than null, matching the other lookup in this class.
        if (timeZone == null)
        {
            return "";
        }
        // タイムゾーン文字列を取得
        return timeZone.getID();
    }

    /****************************************
     * 国コード取得
     ****************************************/
    public static String GetCountryCode()
    {
        Resources commonResources = UnityPlayer.currentActivity.getResources();
        if (commonResources == null)
        {
            return "";
        }
        Configuration config = commonResources.getConfiguration();
        if (config == null)
        {
            return "";
        }

        // From API 24 (N) the configuration holds a list of locales, and entry 0 is the primary
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return config.getLocales().get(0).getCountry();
        }

        // Before API 24 only the single locale field exists.
        return config.locale.getCountry();
    }
}
