package jp.co.sydatra.richflyer.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the frames of a GIF file, decoded by GifDecoder, each for its own delay.
 */
public class GifImageView extends ImageView {
    private GifDecoder decoder;
    private Bitmap bitmap;

    private final Runnable showNextFrame = new Runnable() {
        @Override
        public void run() {
            try {
                int[] frame = decoder.hasMoreFrames() ? decoder.nextFrame() : null;
                if (frame == null) {
                    return;
                }
                // GifDecoder packs 0xAABBGGRR; Bitmap wants 0xAARRGGBB.
                for (int i = 0; i < frame.length; i++) {
                    int p = frame[i];
                    frame[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
                }
                bitmap.setPixels(frame, 0, decoder.getWidth(), 0, 0, decoder.getWidth(), decoder.getHeight());
                setImageBitmap(bitmap);
                postDelayed(this, decoder.getDelay());
            } catch (IOException e) {
                CacheDirectory.log("GifImageView", e);
            }
        }
    };

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFile(File file) {
        stopAnimation();
        if (decoder != null) {
            decoder.release();
        }
        decoder = new GifDecoder(file);
        try {
            decoder.readHeader();
            bitmap = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            CacheDirectory.log("GifImageView", e);
            decoder = null;
        }
    }

    public void startAnimation() {
        if (decoder != null) {
            removeCallbacks(showNextFrame);
            post(showNextFrame);
        }
    }

    public void stopAnimation() {
        removeCallbacks(showNextFrame);
    }
}
