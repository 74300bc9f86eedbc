/*
 * Finishes the notification prepared by LoadNotificationTask once its image download ends. On
 * success it puts the bitmap into both custom views, saves it to the cache file and posts the
 * notification. On failure it reruns the whole image task while the owner's retry count lasts, and
 * otherwise falls back to a plain text notification.
 */
package jp.co.sydatra.richflyer;

import android.graphics.Bitmap;
import android.view.View;

import jp.co.sydatra.richflyer.loader.BaseLoader;

class ImageLoadCallback implements BaseLoader.Listener<Bitmap> {

    final LoadNotificationTask task;

    ImageLoadCallback(final LoadNotificationTask task) {
        this.task = task;
    }

    @Override
    public void onStart() {
        // ignore
    }

    @Override
    public void onResult(final Bitmap result) {
        // 3-3.イメージをセット
        task.owner.collapsedView.setImageViewBitmap(R.id.push_image_area, result);
        task.owner.expandedView.setImageViewBitmap(R.id.push_image_area, result);
        task.owner.image = result;
        task.owner.saveImage(task.owner.image,task.payloadId);
        task.owner.showNotification(task.id, task.payloadId, task.intent);
    }

    @Override
    public void onError(final Exception e) {
        // failed to download image
        e.printStackTrace();
        // retryCount starts at 1, so the first failure reruns the task once and a second failure
        // takes the text fallback.
        if (task.owner.retryCount > 0) {  // 一度だけ再試行
            task.owner.retryCount--;
            task.owner.showImageNotification(task.id,task.payloadId,task.intent);
        } else {
            task.owner.collapsedView.setViewVisibility(R.id.push_image_area, View.GONE);
            task.owner.showTextNotification(task.id,task.payloadId,task.intent); // イメージなしの通知表示
        }
    }

    @Override
    public void onBytes(final byte[] bytes) {
        // ignore
    }
}
