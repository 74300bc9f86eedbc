/*
 * Downloads an image from a URL and decodes it to a Bitmap, either on an AsyncTask or directly in
 * the constructor, and reports the outcome through the listener.
 */
package jp.co.sydatra.richflyer.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoader extends BaseLoader<Bitmap,Bitmap> {

    public enum SyncMode { ASYNC, SYNC }

    public BitmapLoader(Context context, String path, Listener<Bitmap> listener, SyncMode mode) {
        super(listener);
        switch (mode) {
            case ASYNC:
                start(path);
                break;
            case SYNC:
                // SYNC fetches on the calling thread and delivers before the constructor returns,
                // with no onStart call.
                deliver(fetch(path));
                break;
        }
    }

    @Override
    Result<Bitmap> fetch(String... path) {
        Result<Bitmap> result = new Result<>();
        try {
            URL url = new URL(path[0]);
            try (InputStream inputStream = url.openConnection().getInputStream()) {
                // decodeStream returns null for data it cannot decode, which reaches the listener
                // as onResult(null), not onError.
                result.value = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    @Override
    void deliver(Result<Bitmap> result) {
        if (listener == null) {
            return;
        }
        if (result.error != null) {
            listener.onError(result.error);
        } else {
            listener.onResult(result.value);
        }
    }
}
