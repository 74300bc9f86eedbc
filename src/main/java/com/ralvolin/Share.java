/*
 * Opens the system share chooser for text and an optional image. The image is first copied under
 * its own file name into files/shared_images. It is then exposed through a FileProvider content
 * URI with the authority "<package>.fileprovider". If the path is null or empty, or the copy
 * fails, only the text and type are shared.
 */
package com.ralvolin;

import android.content.Context;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Share {
    public static void ShareImage(final String filepath, final String text, final String type) {
        // 共有インテントを発行
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(UnityPlayer.currentActivity);
        builder.setText(text);

        // A null result means no image is attached.
        File file = CopyImage(filepath);
        if (file != null) {
            // ファイルが存在しない場合は画像を共有イメージに含まない
            builder.setStream(FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", file));
        }
        builder.setType(type);
        builder.startChooser();
    }
    private static File CopyImage(final String filepath) {
        File copyFile = null;
        if (filepath != null && !filepath.isEmpty()) {
            File originalFile = new File(filepath);
            Context context = UnityPlayer.currentActivity;
            // A copy with the same file name overwrites an earlier one in this directory.
            File outputDir = new File(context.getFilesDir(), "shared_images");
            // The mkdirs result is ignored; a missing directory shows up as an IOException from
            // copy.
            outputDir.mkdirs();
            File outputFile = new File(outputDir, originalFile.getName());

            // On failure the error is printed and null is returned, so sharing goes on without the
            // image.
            try {
                copy(originalFile, outputFile);
                copyFile = outputFile;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return copyFile;
    }

    private static void copy(final File src, final File dst) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(src);
            inChannel = inStream.getChannel();

            outStream = new FileOutputStream(dst);
            outChannel = outStream.getChannel();

            // Transfers from position 0 for the whole source size in one call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
