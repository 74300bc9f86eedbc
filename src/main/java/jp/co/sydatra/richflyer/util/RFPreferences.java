/*
 * Stores SDK settings in the private SharedPreferences file RichFlyer_Preferences, with a typed
 * getter and setter for each key. When a stored string or long is missing, empty or zero, the
 * reader falls back to the app's default SharedPreferences under the same key with "richflyer_"
 * removed. ensureDefaults copies those defaults into the private file for keys not yet present.
 * String maps such as segments are stored as a single JSON object string. Writes go through
 * apply(), so they reach disk asynchronously but are visible at once to later reads in the same
 * process.
 */
package jp.co.sydatra.richflyer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RFPreferences {
    public static String defaultApiUrl = "https://api.push-service.example";

    // 未保存の項目をデフォルトのSharedPreferencesの値で補完する
    public static boolean ensureDefaults(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE);

        // A non-empty service key counts as proof that setup has already run, so once it is set no
        // other key is filled in here, including keys that are still absent.
        if (prefs.contains("richflyer_service_key_string") &&
                !prefs.getString("richflyer_service_key_string", "").equals("")) {
            return true;
        }

        // Each block copies a default only when the key is absent, so a key already stored with an
        // empty value is left as it is.
        if (!prefs.contains("richflyer_service_key_string")) {
            putString(context, "richflyer_service_key_string",
                    getDefaultString(context, "richflyer_service_key_string"));
        }

        if (!prefs.contains("richflyer_api_key_string")) {
            putString(context, "richflyer_api_key_string",
                    getDefaultString(context, "richflyer_api_key_string"));
        }

        if (!prefs.contains("richflyer_color_cord_setting")) {
            putString(context, "richflyer_color_cord_setting",
                    getDefaultString(context, "richflyer_color_cord_setting"));
        }

        if (!prefs.contains("richflyer_token_string")) {
            putString(context, "richflyer_token_string",
                    getDefaultString(context, "richflyer_token_string"));
        }

        if (!prefs.contains("richflyer_id_token")) {
            putString(context, "richflyer_id_token",
                    getDefaultString(context, "richflyer_id_token"));
        }

        if (!prefs.contains("richflyer_device_id")) {
            putString(context, "richflyer_device_id",
                    getDefaultString(context, "richflyer_device_id"));
        }

        if (!prefs.contains("richflyer_enable_nofif")) {
            putString(context, "richflyer_enable_nofif",
                    getDefaultString(context, "richflyer_enable_nofif"));
        }
        if (!prefs.contains("richflyer_enable_notification_time")) {
            // The long and boolean defaults use typed getters, and SharedPreferences throws
            // ClassCastException if the default store holds that name as another type.
            putLong(context, "richflyer_enable_notification_time",
                    getDefaultLong(context, "richflyer_enable_notification_time", 0));
        }

        if (!prefs.contains("richflyer_nofif_data")) {
            putString(context, "richflyer_nofif_data",
                    getDefaultString(context, "richflyer_nofif_data"));
        }
        if (!prefs.contains("richflyer_is_show_last_notification")) {
            putBoolean(context, "richflyer_is_show_last_notification",
                    getDefaultBoolean(context, "richflyer_is_show_last_notification", false));
        }
        if (!prefs.contains("richflyer_is_show_last_notification_setting")) {
            // This flag falls back to true, unlike richflyer_is_show_last_notification, which
            // falls back to false.
            putBoolean(context, "richflyer_is_show_last_notification_setting",
                    getDefaultBoolean(context, "richflyer_is_show_last_notification_setting", true));
        }

        if (!prefs.contains("richflyer_launchmode")) {
            putString(context, "richflyer_launchmode",
                    getDefaultString(context, "richflyer_launchmode"));
        }

        if (!prefs.contains("richflyer_targetActivity")) {
            putString(context, "richflyer_targetActivity",
                    getDefaultString(context, "richflyer_targetActivity"));
        }

        if (!prefs.contains("richflyer_openEventKey")) {
            putString(context, "richflyer_openEventKey",
                    getDefaultString(context, "richflyer_openEventKey"));
        }

        if (!prefs.contains("richflyer_segments")){
            // When the default store has no segments, the result is an empty map, which
            // saveStringMap stores as "{}".
            saveStringMap(context, "richflyer_segments",
                    getDefaultStringMap(context, "richflyer_segments"));
        }
        return true;
    }

    /**
     * An empty stored value is treated like a missing one. For example, a stored "" for
     * richflyer_device_id falls back to the default store's device_id, and returns "" if that key
     * is absent too. The default is read on every call, before the stored value is even checked.
     */
    private static String getStringPreference(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE);
        String defaultString = getDefaultString(context, key);
        // defaultValue is used only when the key is missing. Every caller passes "", which then
        // triggers the default-store fallback below.
        String value = prefs.getString(key, defaultValue);
        if(!value.equals("")){
            return value;
        }else{
            return defaultString;
        }
    }

    /**
     * Unlike strings and longs, booleans get no default-store fallback: only the defaultValue
     * passed in applies when the key is absent.
     */
    private static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
    private static Long getLongValue(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE);
        long defaultLong = getDefaultLong(context, key, defaultValue);
        long value = prefs.getLong(key, defaultValue);
        // Zero counts as unset, so a stored 0 also falls back to the default store's long under
        // the shortened key, or to defaultValue if that key is absent.
        if(value != 0){
            return value;
        }else{
            return defaultLong;
        }
    }


    private static void putString(Context context, String key, String setValue) {
        context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE).edit().putString(key, setValue).apply();
    }

    private static void putBoolean(Context context, String key, boolean setValue) {
        context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE).edit().putBoolean(key, setValue).apply();
    }

    private static void putLong(Context context, String key, long setValue) {
        context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE).edit().putLong(key, setValue).apply();
    }

    /**
     * This key has no "richflyer_" prefix, so the fallback reads api_domain_path from the default
     * store under the same name.
     */
    public static String getApiDomainPath(Context context) {
        return getStringPreference(context, "api_domain_path", "");
    }

    public static void setApiDomainPath(Context context, String value) {
        putString(context, "api_domain_path", value);
    }

    public static String getServiceKey(Context context) {
        return getStringPreference(context, "richflyer_service_key_string", "");
    }

    public static void setServiceKey(Context context, String value) {
        putString(context, "richflyer_service_key_string", value);
    }

    public static void setColorCodeSetting(Context context, String value){
        // This exact key string is also what ensureDefaults fills and getColorCodeSetting reads,
        // and the shortened name is looked up in the default store. Changing it in one place only
        // would leave saved values unread.
        putString(context, "richflyer_color_cord_setting", value);
    }

    public static String getColorCodeSetting(Context context){
        return getStringPreference(context, "richflyer_color_cord_setting", "");
    }

    public static String getTokenString(Context context) {
        return getStringPreference(context, "richflyer_token_string", "");
    }

    public static void setTokenString(Context context, String value) {
        putString(context, "richflyer_token_string", value);
    }

    public static String getIdToken(Context context) {
        return getStringPreference(context, "richflyer_id_token", "");
    }

    public static void setIdToken(Context context, String value) {
        putString(context, "richflyer_id_token", value);
    }

    public static String getDeviceId(Context context) {
        return getStringPreference(context, "richflyer_device_id", "");
    }

    public static void setDeviceId(Context context, String value) {
        putString(context, "richflyer_device_id", value);
    }

    public static String getEnableNotif(Context context) {
        return getStringPreference(context, "richflyer_enable_nofif", "");
    }

    public static void setEnableNotif(Context context, String value) {
        putString(context, "richflyer_enable_nofif", value);
    }

    public static String getNotifData(Context context) {
        return getStringPreference(context, "richflyer_nofif_data", "");
    }

    public static void setNotifData(Context context, String value) {
        putString(context, "richflyer_nofif_data", value);
    }

    public static boolean isShowLastNotification(Context context) {
        return getBooleanPreference(context, "richflyer_is_show_last_notification", false);
    }

    public static void setShowLastNotification(Context context, boolean value) {
        putBoolean(context, "richflyer_is_show_last_notification", value);
    }

    public static boolean isShowLastNotificationSetting(Context context) {
        return getBooleanPreference(context, "richflyer_is_show_last_notification_setting", true);
    }

    public static void setShowLastNotificationSetting(Context context, boolean value) {
        putBoolean(context, "richflyer_is_show_last_notification_setting", value);
    }

    public static long getEnableNotificationTime(Context context) {
        return getLongValue(context, "richflyer_enable_notification_time", 0);
    }

    public static void setEnableNotificationTime(Context context, long value) {
        putLong(context, "richflyer_enable_notification_time", value);
    }

    /**
     * Splits the comma-joined list written by setLaunchMode, so a stored "none" comes back as the
     * one-element array {"none"}. Returns null only when neither store has a value.
     */
    public static String[] getLaunchMode(Context context) {
        String value =getStringPreference(context, "richflyer_launchmode", "");
        if(value != null && value.length() != 0){
            return value.split(",");
        }else{
            return null;
        }
    }

    public static void setLaunchMode(Context context, String[] value) {
        // Joins the entries with commas: {"a","b"} builds "a,b," and the trailing comma is cut to
        // store "a,b". A null or empty array stores "none". An entry that itself contains a comma
        // would split into two on read.
        if(value != null && value.length != 0){
            StringBuffer sb = new StringBuffer();
            for(String str : value){
                sb.append(str + ",");
            }
            String launchMode = sb.toString();
            if (launchMode.isEmpty()){
                putString(context, "richflyer_launchmode", "none");
            }else{
                putString(context, "richflyer_launchmode", launchMode.substring(0, launchMode.length()-1));
            }
        }else{
            putString(context, "richflyer_launchmode", "none");
        }
    }

    /**
     * The stored value is the fully qualified class name written by setTargetActivity. Null is
     * returned when nothing is stored or the class cannot be loaded.
     */
    public static Class getTargetActivity(Context context) {
        String value =getStringPreference(context, "richflyer_targetActivity", "");
        try {
            if(value.length() > 0){
                return Class.forName(value);
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        return null;
    }

    public static void setTargetActivity(Context context, Class value) {
        // value must not be null, since getName is called on it directly.
        putString(context, "richflyer_targetActivity", value.getName());
    }

    public static String getOpenEventKey(Context context) {
        return getStringPreference(context, "richflyer_openEventKey", "");
    }

    public static void setOpenEventKey(Context context, String value) {
        putString(context, "richflyer_openEventKey", value);
    }

    /**
     * Reads the stored JSON object into a map, then replaces it with the default-store map
     * whenever that map is non-empty and its JSON text differs from the stored text. For example,
     * stored {"a":"1"} with default {"b":"2"} returns {"b":"2"}.
     */
    public static Map<String, String> getStringMap(Context context, String key) {
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences settings = context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE);
        String jsonString = settings.getString(key, new JSONObject().toString());
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String k = keysItr.next();
                // A non-string value throws ClassCastException, which the broad catch logs, so the
                // map keeps only the entries read before it.
                String v = (String)jsonObject.get(k);
                map.put(k, v);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        Map<String, String> defaultMap = getDefaultStringMap(context, key);
        String defaultString = new JSONObject(defaultMap).toString();
        if(new JSONObject(defaultMap).length() != 0 && !defaultString.equals("") && !defaultString.equals(jsonString)){
            map = defaultMap;
        }
        return map;
    }

    public static void setSegments(Context context, Map<String, String> value) {
        saveStringMap(context, "richflyer_segments", value);
    }

    public static Map<String, String> getSegments(Context context) {
        return getStringMap(context, "richflyer_segments");
    }

    /**
     * Every "richflyer_" in the key is removed, e.g. richflyer_token_string becomes token_string,
     * which is read from the app's default SharedPreferences and gives "" when absent.
     */
    private static String getDefaultString(Context context, String key) {
        String defaultKey = key.replace("richflyer_", "");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        return defaults.getString(defaultKey, "");
    }

    private static Long getDefaultLong(Context context, String key, long defaultValue) {
        String defaultKey = key.replace("richflyer_", "");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        return defaults.getLong(defaultKey, defaultValue);
    }

    private static boolean getDefaultBoolean(Context context, String key, boolean defaultValue) {
        String defaultKey = key.replace("richflyer_", "");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        return defaults.getBoolean(defaultKey, defaultValue);
    }

    /**
     * Uses the same key shortening as the other default readers. A missing key parses "{}" into an
     * empty map, and bad JSON or a non-string value is logged, returning whatever entries were
     * read up to that point.
     */
    public static Map<String, String> getDefaultStringMap(Context context, String key) {
        String defaultKey = key.replace("richflyer_", "");
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        if(defaults != null){
            try {
                String jsonString = defaults.getString(defaultKey, new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String k = keysItr.next();
                    String v = (String)jsonObject.get(k);
                    map.put(k, v);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return map;
    }

    public static void saveStringMap(Context context, String key, Map<String, String> inputMap){
        SharedPreferences pSharedPref = context.getSharedPreferences("RichFlyer_Preferences", Context.MODE_PRIVATE);
        if (pSharedPref != null){
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            // The removal is written synchronously with commit, then the new JSON string is put on
            // the same editor and written with apply.
            editor.remove(key).commit();
            editor.putString(key, jsonString);
            editor.apply();
        }
    }
}
