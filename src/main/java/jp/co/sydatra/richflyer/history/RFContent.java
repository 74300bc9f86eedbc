package jp.co.sydatra.richflyer.history;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of a history entry. context is not written to the parcel, so instances made by
 * CREATOR have a null context.
 */
public class RFContent implements Parcelable {

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public RFContent(Context context) {
        // All other fields keep their defaults: null strings and array, and 0 for the dates and
        // type.
        this.context = context;
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param title Title of the notification
     * @param message Message of the notification
     * @param imagePath Path of the cached image
     * @param gifPath Path of the cached animated GIF
     * @param moviePath Path of the cached video
     * @param notificationDate Date of the notification
     * @param receivedDate Date the notification was received
     * @param notificationId Unique id of the notification
     * @param button Button array of the notification
     * @param contentType Type of the notification
     */
    public RFContent(Context context, String title, String message, String imagePath, String gifPath, String moviePath, long notificationDate, long receivedDate, String notificationId, ActionButton[] button, int contentType) {
        // The URL fields are not set here and stay null until their setters are called.
        this.setTitle(title);
        this.setMessage(message);

        this.setImagePath(imagePath);
        this.setMoviePath(moviePath);
        this.setGifPath(gifPath);

        this.setNotificationDate(notificationDate);
        this.setReceivedDate(receivedDate);
        this.setNotificationId(notificationId);

        this.setActionButtonArray(button);

        // As filled by NotificationHistory: 3 movie, 2 GIF, 1 image, 0 none.
        this.setContentType(contentType);

        this.context = context;
    }

    //region Private properties

    private Context context;
    private String title;
    private String message;
    private String imageUrl;
    private String imagePath;
    private String movieUrl;
    private String moviePath;
    private String gifUrl;
    private String gifPath;
    /**
     * NotificationHistory uses 0 when the stored entry has no date.
     */
    private long notificationDate;
    private long receivedDate;
    private String notificationId;
    private ActionButton[] actionButtons;
    private int contentType;
    //endregion

    //region Getter/Setter

    /**
     * Gets the button array of this notification.
     * @return Button array
     */
    public ActionButton[] getActionButtonArray() {
        return this.actionButtons;
    }

    /**
     * Gets the type of this notification.
     * @return The type of this notification.
     */
    public int getContentType() {
        return this.contentType;
    }

    /**
     * Gets the path of the cached animated GIF.
     * @return The path of the animated GIF
     */
    public String getGifPath() {
        // For entries from NotificationHistory, this is null when no cached file exists.
        return this.gifPath;
    }

    /**
     * Gets the URL of the animated GIF.
     * @return The URL of the animated GIF
     */
    public String getGifUrl() {
        return this.gifUrl;
    }

    /**
     * Gets the path of the cached image.
     * @return The path of the image
     */
    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Gets the URL of the image.
     * @return The URL of the image
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Gets the message of the notification.
     * @return The message of the notification
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Gets the path of the cached movie.
     * @return The path of the movie
     */
    public String getMoviePath() {
        return this.moviePath;
    }

    /**
     * Gets the URL of the movie.
     * @return The URL of the movie
     */
    public String getMovieUrl() {
        return this.movieUrl;
    }

    /**
     * Gets the date of the notification.
     * @return Date
     */
    public long getNotificationDate() {
        return this.notificationDate;
    }

    /**
     * Gets the id of the notification.
     * @return Id
     */
    public String getNotificationId() {
        return this.notificationId;
    }

    /**
     * Gets the date the notification was received.
     * @return Date
     */
    public long getReceivedDate() { return this.receivedDate; }

    /**
     * Gets the title of the notification.
     * @return Title of the notification
     */
    public String getTitle() { return this.title; }

    /**
     * Sets the button array of this notification.
     * @param actionButton Button array
     */
    public void setActionButtonArray(ActionButton[] actionButton) {
        // The array is stored as given, not copied, so changes to it show through
        // getActionButtonArray.
        this.actionButtons = actionButton;
    }

    /**
     * Sets the type of this notification.
     * @param type The type of this notification
     */
    public void setContentType(int type) {
        this.contentType = type;
    }

    /**
     * Sets the path of the animated GIF.
     * @param gifPath The path of the animated GIF
     */
    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    /**
     * Sets the URL of the animated GIF.
     * @param gifUrl The URL of the animated GIF
     */
    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    /**
     * Sets the path of the image.
     * @param imagePath The path of the image
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Sets the URL of the image.
     * @param imageUrl The URL of the image
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets the message of the notification.
     * @param message The message of the notification
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the path of the movie.
     * @param moviePath The path of the movie
     */
    public void setMoviePath(String moviePath) {
        this.moviePath = moviePath;
    }

    /**
     * Sets the URL of the movie.
     * @param movieUrl The URL of the movie
     */
    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    /**
     * Sets the date of the notification.
     * @param notificationDate Date
     */
    public void setNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
    }

    /**
     * Sets the id for the notification.
     * @param notificationId Id
     */
    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Sets the date the notification was received.
     * @param receivedDate Date
     */
    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * Sets the title for the notification.
     * @param title Title of the notification
     */
    public void setTitle(String title) {
        this.title = title;
    }
    //endregion

    protected RFContent(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. A new field needs
        // the same position in both.
        title = in.readString();
        message = in.readString();
        imageUrl = in.readString();
        imagePath = in.readString();
        movieUrl = in.readString();
        moviePath = in.readString();
        gifUrl = in.readString();
        gifPath = in.readString();
        notificationDate = in.readLong();
        receivedDate = in.readLong();
        notificationId = in.readString();
        // Gives null when a null array was written.
        actionButtons = in.createTypedArray(ActionButton.CREATOR);
        contentType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(imageUrl);
        dest.writeString(imagePath);
        dest.writeString(movieUrl);
        dest.writeString(moviePath);
        dest.writeString(gifUrl);
        dest.writeString(gifPath);
        dest.writeLong(notificationDate);
        dest.writeLong(receivedDate);
        dest.writeString(notificationId);
        // flags are passed on to each button's writeToParcel.
        dest.writeTypedArray(actionButtons, flags);
        dest.writeInt(contentType);
    }

    /**
     * Parcel looks this field up by the name CREATOR, so it must stay public and static.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static final Creator<RFContent> CREATOR = new Creator<RFContent>() {
        @Override
        public RFContent createFromParcel(Parcel in) {
            return new RFContent(in);
        }

        @Override
        public RFContent[] newArray(int size) {
            return new RFContent[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are set.
        return 0;
    }
}
