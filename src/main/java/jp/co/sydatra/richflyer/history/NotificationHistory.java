/*
 * Rebuilds the notification history from the raw JSON strings that HistoryStorage.loadRaw returns.
 * loadContents parses each string into an RFContent and gives it two kinds of data: media paths
 * that findCachedFile finds already cached under the app's files directory, and a type from
 * contentTypeOf. It then sorts the list newest first. The list is kept in the static contents
 * field, which each call with non-null raw data replaces.
 */
package jp.co.sydatra.richflyer.history;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.sydatra.richflyer.RichFlyer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistory {
    static public String imagePrefix = "/rf-image-cache/rf_image_";
    static public String gifPrefix = "/rf-gif-cache/rf_gif_";
    static public String moviePrefix = "/rf-movie-cache/rf_movie_";
    static public String jpgSuffix = ".jpg";
    static public String pngSuffix = ".png";
    static public String gifSuffix = ".gif";
    static public String mp4Suffix = ".mp4";

    static public ArrayList<RFContent> contents;

    private static class NotificationDateComparator implements Comparator<RFContent> {
        @Override
        public int compare(RFContent left, RFContent right) {
            return Long.compare(left.getNotificationDate(), right.getNotificationDate());
        }
    }

    // 3: movie, 2: GIF, 1: image, 0: none
    private static int contentTypeOf(JSONObject jsonObject) throws JSONException {
        String imageURL = "";
        String gifURL = "";
        String movieURL = "";

        if (jsonObject.has("image_url")) {
            imageURL = jsonObject.getString("image_url");
        }
        if (jsonObject.has("gif_url")) {
            gifURL = jsonObject.getString("gif_url");
        }
        if (jsonObject.has("movie_url")) {
            movieURL = jsonObject.getString("movie_url");
        }
        // Order decides precedence: a movie URL wins over a GIF URL, and a GIF over an image; a
        // missing key and an empty string both count as absent.
        if (movieURL != null && movieURL.length() > 0) {
            return RichFlyer.CONTENT_TYPE_MOVIE;
        } else if (gifURL != null && gifURL.length() > 0) {
            return RichFlyer.CONTENT_TYPE_GIF;
        } else if (imageURL != null && imageURL.length() > 0) {
            return RichFlyer.CONTENT_TYPE_IMAGE;
        } else {
            return RichFlyer.CONTENT_TYPE_NO_IMAGE;
        }
    }

    // type 1: GIF, 2: movie, 3: PNG image, otherwise JPEG image
    public static String findCachedFile(Context context, String notificationID, int type) {
        String prefix;
        String suffix;
        // These codes are local to this method: loadContents passes 3 or 0 for the still image,
        // and 1 and 2 for the GIF and movie lookups.
        switch (type) {
            case 1:
                prefix = gifPrefix;
                suffix = gifSuffix;
                break;
            case 2:
                prefix = moviePrefix;
                suffix = mp4Suffix;
                break;
            case 3:
                prefix = imagePrefix;
                suffix = pngSuffix;
                break;
            default:
                prefix = imagePrefix;
                suffix = jpgSuffix;
                break;
        }
        // The prefixes start with a slash, so ID abc and type 1 give
        // filesDir/rf-gif-cache/rf_gif_abc.gif; when no such file exists the result is null, not
        // the path.
        String cachePath = context.getFilesDir().getPath() + prefix + notificationID + suffix;

        File file = new File(cachePath);
        if (file.exists()) {
            return cachePath;
        }
        return null;
    }

    public static ArrayList<RFContent> loadContents(Context context) {
        List<String> raws = HistoryStorage.loadRaw(context);

        // When loadRaw returns null, contents keeps whatever an earlier call stored, and that list
        // is returned if it is non-empty.
        if (raws != null) {
            NotificationHistory.contents = new ArrayList<>();
            for (String raw: raws) {
                // Parse errors are caught per record, so a record is skipped while the rest still
                // load if it lacks notification_id, title, message or the action fields of a
                // present button.
                try {

                    // JSONによるパース
                    JSONObject json = new JSONObject(raw);

                    // イメージURLを取得
                    String imageUrl = null;
                    String notificationID = json.getString("notification_id");

                    if (json.has("image_url")) {
                        imageUrl = json.getString("image_url");
                    }

                    ArrayList<ActionButton> buttonArray = new ArrayList<>();
                    // Each button keeps the index of its slot, so a record with only button 2
                    // yields a one-element array whose button has index 1.
                    if (json.has("button_1_title")) {
                        buttonArray.add(new ActionButton(json.getString("button_1_title"), json.getString("button_1_action_value"), json.getString("button_1_action_type"), 0));
                    }
                    if (json.has("button_2_title")) {
                        buttonArray.add(new ActionButton(json.getString("button_2_title"), json.getString("button_2_action_value"), json.getString("button_2_action_type"), 1));
                    }
                    if (json.has("button_3_title")) {
                        buttonArray.add(new ActionButton(json.getString("button_3_title"), json.getString("button_3_action_value"), json.getString("button_3_action_type"), 2));
                    }
                    ActionButton[] actionButtonArray = buttonArray.toArray( new ActionButton[buttonArray.size()]);
                    // The test is case-sensitive: an image URL ending in png looks for the PNG
                    // cache file, and anything else, including .PNG or no image, looks for the
                    // JPEG one.
                    int mode = (imageUrl != null) && imageUrl.endsWith("png") ? 3 : 0;
                    // A missing date becomes 0, so such records end up last after the reversal
                    // below.
                    String notificationDate = (json.has("notification_date")) ? json.getString("notification_date") : "0";
                    String receivedDate = (json.has("received_date")) ? json.getString("received_date") : "0";

                    RFContent content = new RFContent(
                            context,
                            json.getString("title"),
                            json.getString("message"),
                            findCachedFile(context, notificationID, mode),
                            findCachedFile(context, notificationID, 1),
                            findCachedFile(context, notificationID, 2),
                            Long.valueOf(notificationDate),
                            Long.valueOf(receivedDate),
                            notificationID,
                            actionButtonArray,
                            contentTypeOf(json)
                    );
                    contents.add(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An ascending sort followed by a reversal puts the newest first: dates 100, 300, 200
            // become 300, 200, 100, and records with equal dates come out opposite to their load
            // order.
            Collections.sort(contents, new NotificationDateComparator());
            Collections.reverse(contents); // 逆順に変更
        }
        // No records, or all records failing to parse, gives null rather than an empty list.
        if (contents != null && contents.size() > 0) {
            return contents;
        }
        return null;
    }
}
