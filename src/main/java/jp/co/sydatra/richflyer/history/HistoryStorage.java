package jp.co.sydatra.richflyer.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.richflyer.RFSendPushInformation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The notification history: the payload JSON strings that RFSendPushInformation.saveHistory
 * appends to one JSON array in preferences, oldest first.
 */
public class HistoryStorage {
    /**
     * trim keeps this many of the newest entries.
     */
    public static final int HISTORY_LIMIT = 30;

    public static List<String> loadRaw(Context context) {
        String stored = context.getSharedPreferences(RFSendPushInformation.historyPrefName, Context.MODE_PRIVATE)
                .getString(RFSendPushInformation.historyKey, "[]");
        List<String> raws = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                raws.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return raws;
    }

    /**
     * True when the history, with the payload just saved, holds more than HISTORY_LIMIT entries.
     */
    public static boolean shouldTrim(Context context, String json) {
        return loadRaw(context).size() > HISTORY_LIMIT;
    }

    public static void trim(Context context) {
        List<String> raws = loadRaw(context);
        JSONArray newest = new JSONArray(raws.subList(Math.max(0, raws.size() - HISTORY_LIMIT), raws.size()));
        context.getSharedPreferences(RFSendPushInformation.historyPrefName, Context.MODE_PRIVATE).edit()
                .putString(RFSendPushInformation.historyKey, newest.toString()).commit();
    }
}
