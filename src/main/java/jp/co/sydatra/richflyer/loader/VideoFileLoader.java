/*
 * Fetches a movie from a URL into memory on an AsyncTask launched by the constructor. When deliver
 * runs on the main thread, it stores the data as rf_movie_ plus the payload ID plus .mp4 in the
 * rf-movie-cache subdirectory from CacheDirectory. On success the listener receives onResult with
 * the file and then onBytes with the raw bytes; a failed download or write reports only onError.
 */
package jp.co.sydatra.richflyer.loader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.co.sydatra.richflyer.view.gif.CacheDirectory;

public class VideoFileLoader extends BaseLoader<byte[], File> {
    private String urlPath;
    private Context context;
    private String payloadId;

    public VideoFileLoader(Context context, String payloadId, String urlPath, Listener<File> listener) {
        super(listener);
        this.context = context;
        this.urlPath = urlPath;
        this.payloadId = payloadId;
        // Starting last ensures context and payloadId are set before deliver uses them to build
        // the cache file.
        this.start(this.urlPath);
    }

    private Result<File> saveToFile(byte[] data) {
        Result<File> result = new Result<>();
        File file = this.getCacheFile();
        if (file == null) {
            result.error = new Exception("Movie save file is null");
            return result;
        }
        try {
            // An existing file with the same name is overwritten, so repeating a download for one
            // payload ID replaces the cached movie.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(data);
            }
            result.value = file;
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    private byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;

        // The whole body is held in memory before saving; for example, 2500 bytes arrive in reads
        // of at most 1024 bytes each and are joined into one array.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    private File getCacheFile() {
        // This uses the same file naming that NotificationHistory.findCachedFile looks up for type
        // 2, rf_movie_ plus the ID plus .mp4.
        String fileName = "rf_movie_" + this.payloadId + ".mp4";
        if (fileName == null || fileName.equals("")) {
            return null;
        }
        File baseDir = CacheDirectory.baseDir(this.context);
        File dir = CacheDirectory.subDir(baseDir, "rf-movie-cache");
        return new File(dir, fileName);
    }

    @Override
    Result<byte[]> fetch(String... path) {
        Result<byte[]> result = new Result<>();
        try {
            URL url = new URL(path[0]);
            try (InputStream inputStream = url.openConnection().getInputStream()) {
                result.value = this.readAll(inputStream);
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    @Override
    void deliver(Result<byte[]> result) {
        if (listener == null) {
            return;
        }
        if (result.error != null) {
            listener.onError(result.error);
            return;
        }
        Result<File> fileResult = this.saveToFile(result.value);
        if (fileResult.error != null) {
            listener.onError(fileResult.error);
            return;
        }
        listener.onResult(fileResult.value);
        listener.onBytes(result.value);
    }
}
