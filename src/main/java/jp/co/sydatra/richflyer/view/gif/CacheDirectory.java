package jp.co.sydatra.richflyer.view.gif;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Where the SDK caches downloaded media: sub-directories of the app's files dir, the paths that
 * NotificationHistory.findCachedFile looks at.
 */
public class CacheDirectory {
    public static File baseDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Made on demand.
     */
    public static File subDir(File baseDir, String name) {
        File dir = new File(baseDir, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void log(String tag, Exception e) {
        Log.w(tag, e);
    }
}
