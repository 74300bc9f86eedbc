/*
 * Keeps an in-memory, process-wide cache of notification payloads keyed by notification id, with
 * each payload held as a flat map of string fields. cacheNotification parses a JSON string and
 * copies a fixed set of known keys into a new map, while storeNotification puts a map the caller
 * built. Either call creates the shared static map on first use. Each getter looks up the id and
 * returns one field, or null when the id is not cached or the payload lacked that field. The
 * getters read payloadStore without creating it, so one of the two store methods must have run
 * before any getter is called.
 */
package jp.co.sydatra.richflyer.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知データ管理クラス。
 */
public class NotificationStore {

    /**
     * Created by whichever store method runs first; being static, it is shared by every caller and
     * lasts as long as the class stays loaded.
     */
    private static Map<String, Map<String, String>> payloadStore;

    public static void cacheNotification(String notificationId, String strJson) {
        if(payloadStore == null){
            payloadStore = new HashMap<>();
        }

        Map<String, String> item = payloadStore.get(notificationId);
        // First write wins here: if the id is already cached, the new JSON is ignored, so a later
        // payload for the same id cannot update the entry through this method (storeNotification
        // does overwrite).
        if(item != null){
            return;
        }

        try {
            // Malformed JSON raises a JSONException that is caught below, so nothing is stored for
            // this id and a later call with the same id parses again.
            JSONObject json = new JSONObject(strJson);
            Map<String, String> data = new HashMap<>();
            // The id comes from the argument, not from the JSON, so getNotificationId later
            // returns the same key the caller used here.
            data.put("notification_id", notificationId);
            // Each field is copied only when present, and keys outside this list are dropped. On
            // Android, getString turns a non-string JSON value into text, so use_custom given as
            // true is stored as "true".
            if(json.has("title")){
                data.put("title", json.getString("title"));
            }
            if(json.has("message")){
                data.put("message", json.getString("message"));
            }
            if(json.has("image_url")){
                data.put("image_url", json.getString("image_url"));
            }
            if(json.has("gif_url")){
                data.put("gif_url", json.getString("gif_url"));
            }
            if(json.has("movie_url")){
                data.put("movie_url", json.getString("movie_url"));
            }
            if(json.has("click_action")){
                data.put("click_action", json.getString("click_action"));
            }
            if(json.has("web_url")){
                data.put("web_url", json.getString("web_url"));
            }
            if(json.has("button_1_title")){
                data.put("button_1_title", json.getString("button_1_title"));
            }
            if(json.has("button_1_action_type")){
                data.put("button_1_action_type", json.getString("button_1_action_type"));
            }
            if(json.has("button_1_action_value")){
                data.put("button_1_action_value", json.getString("button_1_action_value"));
            }
            if(json.has("button_2_title")){
                data.put("button_2_title", json.getString("button_2_title"));
            }
            if(json.has("button_2_action_type")){
                data.put("button_2_action_type", json.getString("button_2_action_type"));
            }
            if(json.has("button_2_action_value")){
                data.put("button_2_action_value", json.getString("button_2_action_value"));
            }
            if(json.has("button_3_title")){
                data.put("button_3_title", json.getString("button_3_title"));
            }
            if(json.has("button_3_action_type")){
                data.put("button_3_action_type", json.getString("button_3_action_type"));
            }
            if(json.has("button_3_action_value")){
                data.put("button_3_action_value", json.getString("button_3_action_value"));
            }
            if(json.has("use_custom")){
                data.put("use_custom", json.getString("use_custom"));
            }
            if(json.has("show_detail")){
                data.put("show_detail", json.getString("show_detail"));
            }
            if(json.has("notification_date")){
                data.put("notification_date", json.getString("notification_date"));
            }
            if(json.has("received_date")){
                data.put("received_date", json.getString("received_date"));
            }

            // The map is stored only after every getString above succeeds, because an exception in
            // any of them jumps to the catch and skips this put.
            payloadStore.put(notificationId, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing entry for the id, without the first-write check that cacheNotification
     * applies. The caller's own map object is stored, so later changes the caller makes to it show
     * through the getters.
     */
    public static void storeNotification(String notificationId, Map<String, String> notification) {
        if(payloadStore == null){
            payloadStore = new HashMap<>();
        }
        payloadStore.put(notificationId, notification);
    }

    /**
     * cacheNotification sets notification_id to the lookup key itself. For a map from
     * storeNotification, it is whatever the caller put under that key, and null if the caller put
     * nothing there.
     */
    public static String getNotificationId(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("notification_id");
        }else{
            return null;
        }
    }

    public static String getTitle(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("title");
        }else{
            return null;
        }
    }

    public static String getMessage(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("message");
        }else{
            return null;
        }
    }

    /**
     * Media URLs are returned as the raw strings that were stored, with no format check, so the
     * caller must handle an empty or malformed value.
     */
    public static String getImageUrl(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("image_url");
        }else{
            return null;
        }
    }

    public static String getGifUrl(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("gif_url");
        }else{
            return null;
        }
    }

    public static String getMovieUrl(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("movie_url");
        }else{
            return null;
        }
    }

    public static String getClickAction(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("click_action");
        }else{
            return null;
        }
    }

    /**
     * Button data is stored flat in three numbered groups of title, action type and action value,
     * with the number inside the key, e.g. button_2_action_value. A group can be partly present,
     * so each getter may return null on its own.
     */
    public static String getButton1Title(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_1_title");
        }else{
            return null;
        }
    }
    public static String getButton1ActionType(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_1_action_type");
        }else{
            return null;
        }
    }
    public static String getButton1ActionValue(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_1_action_value");
        }else{
            return null;
        }
    }
    public static String getButton2Title(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_2_title");
        }else{
            return null;
        }
    }
    public static String getButton2ActionType(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_2_action_type");
        }else{
            return null;
        }
    }
    public static String getButton2ActionValue(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_2_action_value");
        }else{
            return null;
        }
    }
    public static String getButton3Title(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_3_title");
        }else{
            return null;
        }
    }
    public static String getButton3ActionType(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_3_action_type");
        }else{
            return null;
        }
    }
    public static String getButton3ActionValue(String notificationId) {
        Map<String, String> payload = payloadStore.get(notificationId);
        if(payload != null){
            return payload.get("button_3_action_value");
        }else{
            return null;
        }
    }
}
