/*
 * Builds the collapsed and expanded custom notification views from the payload stored under
 * payloadId, on the AsyncTask background thread. It then hands the image URL to a BitmapLoader, or
 * posts at once when there is no image. The views are written into fields of the owning
 * RFSendPushInformation, where showNotification and ImageLoadCallback read them. They must
 * therefore be filled before any post. ImageLoadCallback reaches the id, payload id and intent
 * through this task's fields.
 */
package jp.co.sydatra.richflyer;

import android.app.PendingIntent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import jp.co.sydatra.richflyer.loader.BitmapLoader;
import jp.co.sydatra.richflyer.util.NotificationStore;

class LoadNotificationTask extends AsyncTask<Void, Void, Void> {

    final String payloadId;
    final int id;
    final PendingIntent intent;
    final RFSendPushInformation owner;

    LoadNotificationTask(final RFSendPushInformation owner, final String payloadId,
                         final int id, final PendingIntent intent) {
        super();
        this.owner = owner;
        this.payloadId = payloadId;
        this.id = id;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // 3-1.RemoteViewsを生成
        owner.collapsedView = new RemoteViews(owner.context.getPackageName(), R.layout.notification_layout);
        // Both views are created fresh on every run, so a retry started by ImageLoadCallback
        // rebuilds them from the layouts instead of reusing the earlier attempt's changes.
        owner.expandedView = new RemoteViews(owner.context.getPackageName(), R.layout.notification_layout_ex1);

        // アプリ名
        if (owner.displayAppName != null) {
            owner.collapsedView.setTextViewText(R.id.push_app_name, owner.displayAppName);
            owner.collapsedView.setViewVisibility(R.id.push_app_name, View.VISIBLE);
        }
        // タイトル
        owner.collapsedView.setTextViewText(R.id.push_title, NotificationStore.getTitle(payloadId));
        owner.expandedView.setTextViewText(R.id.push_title, NotificationStore.getTitle(payloadId));

        // KitKat and below draw the title in opaque white.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // タイトルの色を白に
            owner.collapsedView.setTextColor(R.id.push_title, Color.WHITE);
        }

        // 本文
        owner.collapsedView.setTextViewText(R.id.push_massage,
                NotificationStore.getMessage(payloadId));
        owner.expandedView.setTextViewText(R.id.push_massage,
                NotificationStore.getMessage(payloadId));

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            owner.collapsedView.setViewVisibility(R.id.push_text, View.GONE);
        }

        // GIF・動画
        String movie = NotificationStore.getMovieUrl(payloadId);
        String gif = NotificationStore.getGifUrl(payloadId);
        // Null and empty URLs both count as absent here. For example, movie "" with gif null takes
        // the else branch and hides the play marker.
        if ((movie != null && !movie.equals("")) || (gif != null && !gif.equals(""))) {
            owner.collapsedView.setViewVisibility(R.id.notif_play, View.VISIBLE);
            owner.expandedView.setViewVisibility(R.id.notif_play, View.VISIBLE);
            owner.expandedView.setTextViewText(R.id.push_text, owner.context.getString(R.string.massage_notifcation_open_play));
        } else {
            owner.collapsedView.setViewVisibility(R.id.notif_play, View.INVISIBLE);
            owner.expandedView.setViewVisibility(R.id.notif_play, View.INVISIBLE);
            // Without playable media, the expanded view also drops both extra text lines.
            owner.expandedView.setViewVisibility(R.id.push_text, View.GONE);
            owner.expandedView.setViewVisibility(R.id.push_text2, View.GONE);
        }

        String url = NotificationStore.getImageUrl(payloadId);
        // Only a null URL skips loading. Any other value, even an empty string, is passed to the
        // loader.
        if (url != null) {
            // The callback posts the notification after a successful load, or retries or falls
            // back on failure.
            new BitmapLoader(owner.context, url, new ImageLoadCallback(this), BitmapLoader.SyncMode.SYNC);
        } else {
            // With no image, the prepared views are posted as they are.
            owner.showNotification(id, payloadId, intent);
        }
        return null;
    }
}
