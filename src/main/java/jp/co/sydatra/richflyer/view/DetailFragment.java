/*
 * Shows the detail screen for one rich notification inside its host activity: a movie, an animated
 * GIF, a still image or nothing, with a title, a message and up to three action buttons plus a
 * close button. onActivityCreated runs the steps in a fixed order: it caches the payload from the
 * activity intent under payloadId, binds the media frame, picks the media branch, fills the texts,
 * then wires and shows the buttons. Every later lookup reads NotificationStore by payloadId, and
 * one shared loader field holds the download in flight so that it can be cancelled. Button taps
 * start the configured target activity with a new-task intent and then finish the host activity.
 */
package jp.co.sydatra.richflyer.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.sydatra.richflyer.R;
import jp.co.sydatra.richflyer.action.RFActionParser;
import jp.co.sydatra.richflyer.common.NotificationIdHolder;
import jp.co.sydatra.richflyer.history.NotificationHistory;
import jp.co.sydatra.richflyer.loader.BaseLoader;
import jp.co.sydatra.richflyer.loader.BitmapLoader;
import jp.co.sydatra.richflyer.loader.GifDownloadTask;
import jp.co.sydatra.richflyer.loader.VideoFileLoader;
import jp.co.sydatra.richflyer.util.NotificationStore;
import jp.co.sydatra.richflyer.util.RFColorSetting;
import jp.co.sydatra.richflyer.util.RFPreferences;
import jp.co.sydatra.richflyer.view.gif.CacheDirectory;
import jp.co.sydatra.richflyer.view.gif.GifImageView;

/**
 * Depends on the host activity's launch intent for its "payloadId", "payload" and "fromHistory"
 * extras, and on the dialog_layout view ids looked up below.
 */
public class DetailFragment extends Fragment {
    private VideoView videoView;
    private View videoOverView;
    private ImageButton controllerPlayButton;
    private ProgressBar progressBar;
    private FrameLayout mainViewFrame;
    private GifImageView gifImageView;
    private ImageView imageView;
    /**
     * Holds the last bitmap delivered by BitmapLoader so that it can be shown and then written to
     * the cache file.
     */
    private Bitmap loadedBitmap;
    /**
     * Starts as "" and stays so if the activity or its intent is missing; it is the key for every
     * NotificationStore lookup here.
     */
    private String payloadId = "";
    /**
     * The single current download (bitmap, GIF or video). Each show path replaces it, and
     * closeDetail, onDestroy and the GIF paths cancel it before dropping it.
     */
    private BaseLoader loader = null;
    /**
     * True when opened from the history list. Cached GIF and movie files are then reused, the
     * Wi-Fi prompt is skipped, and the fallback third button is hidden.
     */
    private boolean fromHistory;

    // ボタンの描画
    private TextView firstButton;
    /**
     * These and firstButton stay null until setupButtonListeners runs; updateButtons returns early
     * while any of the three action buttons is null.
     */
    private TextView secondButton;
    private TextView thirdButton;
    private TextView closeButton;

    /**
     * Builds the intent for the fallback "start application" button. It carries the click action
     * as the extended property and no action title, type or value; with i = 3 the NotifyAction
     * extra is "NotifyAction3".
     */
    private Intent createNotifyIntent(int i, String rfActionType, String extendedProperty, String notificationId) {

        Class targetActivity = RFPreferences.getTargetActivity(getContext());
        Intent intent = new Intent(getContext(), targetActivity);
        intent.putExtra(RFActionParser.RFItemKey.NotifyAction.getString(),
                "NotifyAction" + i);
        intent.putExtra(RFActionParser.RFACTION_TYPE, rfActionType);
        intent.putExtra(RFActionParser.RFItemKey.ExtendedProperty.getString(),
                extendedProperty);
        intent.putExtra(RFActionParser.RFItemKey.NotificationId.getString(),
                notificationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RFActionParser.RFItemKey.ActionId.getString(), RFActionParser.RFACTION_IDENTIFIER);
        return intent;

    }

    /**
     * Builds the intent for a configured action button. It carries that button's title, action
     * type and action value along with the notification id, and it tags the NotifyAction extra
     * with the button index, for example "NotifyAction2" for i = 2.
     */
    private Intent createActionIntent(int i, String rfActionType, String actionTitle, String actionType,String actionValue, String notificationId) {

        Class targetActivity = RFPreferences.getTargetActivity(getContext());
        Intent intent = new Intent(getContext(), targetActivity);
        intent.putExtra(RFActionParser.RFItemKey.NotifyAction.getString(),
                "NotifyAction" + i);
        intent.putExtra(RFActionParser.RFACTION_TYPE, rfActionType);
        intent.putExtra(RFActionParser.RFItemKey.NotificationId.getString(),
                notificationId);
        intent.putExtra(RFActionParser.RFItemKey.ActionTitle.getString(),
                actionTitle);
        intent.putExtra(RFActionParser.RFItemKey.ActionType.getString(),
                actionType);
        intent.putExtra(RFActionParser.RFItemKey.ActionValue.getString(),
                actionValue);
        intent.putExtra(RFActionParser.RFItemKey.ActionId.getString(), RFActionParser.RFACTION_IDENTIFIER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;

    }

    /**
     * Returns null when there is no view yet or the id is missing. The button background is only
     * replaced when RFColorSetting has a title background set; otherwise the layout's own
     * background remains.
     */
    private TextView findAndStyleButton(int resId) {
        if (getView() == null) return null;
        TextView button = getView().findViewById(resId);
        if (button == null) return null;
        if (RFColorSetting.ColorBackTitle(getContext()) != null) {
            button.setBackground(RFColorSetting.ColorBackButton(getContext()));
        }
        return button;
    }

    /**
     * 指定したファイル名のキャッシュファイルを取得
     *
     * @param url cache file name
     * @return cache file (video, gif or image)
     */
    private File getCacheFile(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        File file = new File(url);
        // The cache sub-directory is made on demand, so that saveBitmap can write there.
        CacheDirectory.subDir(file.getParentFile().getParentFile(), file.getParentFile().getName());
        return file;
    }

    /**
     * Stops the animation. It is posted 100 ms after startAnimation, so the GIF shows its first
     * frames and then waits for the play button.
     */
    private final Runnable stopGifRunnable = new Runnable() {
        @Override
        public void run() {
            if (gifImageView != null) {
                gifImageView.stopAnimation();
            }
        }
    };

    /**
     * Runs 100 ms after the prepared video starts, so the first frames are drawn before it pauses.
     * It then schedules hideOverlayRunnable 800 ms later, which puts the play button about 900 ms
     * after preparation.
     */
    private final Runnable pauseVideoRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                videoView.pause();
            }
            new Handler().postDelayed(hideOverlayRunnable, 800);
        }
    };

    /**
     * Removes the cover view over the video so that the paused frame shows, then shows the play
     * control and hides the spinner. It uses controllerPlayButton and progressBar as bound by
     * showVideo.
     */
    private final Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoOverView != null) {
                videoOverView.setVisibility(View.GONE);
            }
            controllerPlayButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All binding waits for onActivityCreated, because it needs both
        // the view and the activity intent.
        return inflater.inflate(R.layout.dialog_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before anything else, because showContent, showGifArea, showVideo and updateButtons
        // all branch on it.
        fromHistory = getActivity().getIntent().getBooleanExtra("fromHistory", false);
        // Must run first: it stores the payload under payloadId, and every following step reads
        // NotificationStore with that key.
        readPayload();
        // Binds mainViewFrame before showContent, which clears it and inflates the chosen media
        // layout into it.
        bindMainFrame();
        applyDetailBackground();
        showContent();
        showReserveTitle();
        showNextExplain();
        // Must precede updateButtons, which relies on the bound button fields and may replace the
        // third button's click listener with the "start application" one.
        setupButtonListeners();
        updateButtons();
    }

    /**
     * A button is shown only when both its title and its action value are non-null and non-empty.
     * For example, a title "Open" with an empty action value hides that button. Visible buttons
     * get their text color from RFColorSetting.createTextColor.
     */
    private void updateButtons() {
        if (firstButton == null || secondButton == null || thirdButton == null) return;
        // 1つ目ボタン
        if (NotificationStore.getButton1ActionValue(payloadId) == null ||
                NotificationStore.getButton1Title(payloadId) == null ||
                NotificationStore.getButton1ActionValue(payloadId).equals("") ||
                NotificationStore.getButton1Title(payloadId).equals("")) {
            firstButton.setVisibility(View.GONE);
        } else {
            firstButton.setText(NotificationStore.getButton1Title(payloadId));
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));
        }
        // 2つ目ボタン
        if (NotificationStore.getButton2ActionValue(payloadId) == null ||
                NotificationStore.getButton2Title(payloadId) == null ||
                NotificationStore.getButton2ActionValue(payloadId).equals("") ||
                NotificationStore.getButton2Title(payloadId).equals("")) {
            secondButton.setVisibility(View.GONE);
        } else {
            secondButton.setText(NotificationStore.getButton2Title(payloadId));
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));
        }
        // 3つ目ボタン
        if (NotificationStore.getButton3ActionValue(payloadId) == null ||
                NotificationStore.getButton3Title(payloadId) == null ||
                NotificationStore.getButton3ActionValue(payloadId).equals("") ||
                NotificationStore.getButton3Title(payloadId).equals("")) {
            // With no third action configured, a screen not opened from history turns the third
            // button into a "start application" button. Its new listener replaces the one set in
            // setupButtonListeners. From history the button is simply hidden.
            if (!fromHistory) {
                thirdButton.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));
                thirdButton.setText(getString(R.string.btn_start_application));
                thirdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickAction = NotificationStore.getClickAction(payloadId);
                        // Sends the stored click action as the extended property under the
                        // OnClickStartApplication type, then finishes the host activity through
                        // closeDetail.
                        Intent intent = createNotifyIntent(
                                3,
                                RFActionParser.RFActionType.OnClickStartApplication.getString(),
                                clickAction,
                                NotificationStore.getNotificationId(payloadId)
                        );
                        launchIntent(intent);
                        closeDetail();
                    }
                });
            } else {
                thirdButton.setVisibility(View.GONE);
            }
        } else {
            thirdButton.setText(NotificationStore.getButton3Title(payloadId));
            thirdButton.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));
            thirdButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the launch when the fragment has no context, for example once detached.
     */
    private void launchIntent(Intent intent) {
        if (getContext() == null) {
            return;
        }
        startActivitySafely(getContext(), intent);
    }

    /**
     * Writes the bitmap to the cache path at quality 100 and overwrites any existing file. A
     * missing directory or a close failure is swallowed, so the image still shows even if nothing
     * is cached.
     */
    private void saveBitmap(Bitmap bitmap, String imageUrl) {
        if (bitmap == null) {
            return;
        }
        File dir = getCacheFile(imageUrl);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(dir, false);
            // The format follows the path's ending, so a path ending in "png" is written as PNG
            // and any other path as JPEG.
            bitmap.compress(imageUrl.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (FileNotFoundException ignore) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Callers only reach this with a non-null image URL, which is checked in showContent and in
     * the GIF error fallback. When isGif is true, a play button is added that swaps the still
     * image for the GIF.
     */
    private void showImageArea(LayoutInflater inflater, Boolean isGif) {
        if (getView() == null) {
            return;
        }
        imageView = getView().findViewById(R.id.image_01);
        progressBar = getView().findViewById(R.id.progressBar);
        final String imageUrl = NotificationStore.getImageUrl(payloadId);
        if (isGif) {
            ImageButton imageGifPlayButton = getView().findViewById(R.id.button_gif_play);
            imageGifPlayButton.setVisibility(View.VISIBLE);
            imageGifPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels any bitmap download still running so that its result cannot arrive
                    // after the GIF layout has replaced the image.
                    if (loader != null) {
                        loader.cancel();
                        loader = null;
                    }
                    imageView.setVisibility(View.GONE);
                    // Adds the GIF layout on top in the same frame and animates it at once
                    // (false), with no first-frame pause.
                    inflater.inflate(R.layout.image_area_gif, mainViewFrame);
                    showGifArea(false);
                }
            });
        }

        // 画像はキャッシュに存在したらbitmapで表示
        String filename;
        // The cache file name comes from payloadId, not from the URL. Only the URL's ending
        // chooses the png or jpg suffix, so the same payload always maps to the same file.
        if (imageUrl.endsWith("png")) {
            filename = getContext().getFilesDir().getPath() + NotificationHistory.imagePrefix + payloadId + NotificationHistory.pngSuffix;
        } else {
            filename = getContext().getFilesDir().getPath() + NotificationHistory.imagePrefix + payloadId + NotificationHistory.jpgSuffix;
        }
        File cacheFile = getCacheFile(filename);
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        // Downloads when the cache file is absent or cannot be decoded; otherwise the cached
        // bitmap is shown at once without any network call.
        if (!cacheFile.exists() || bitmap == null) {
            loader = new BitmapLoader(getContext(), imageUrl, new BaseLoader.Listener<Bitmap>() {
                @Override
                public void onStart() {
                    if (getView() != null) {
                        progressBar = getView().findViewById(R.id.progressBar);
                    }
                }

                @Override
                public void onResult(Bitmap result) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    loadedBitmap = result;
                    if (imageView != null) {
                        imageView.setImageBitmap(loadedBitmap);
                    }
                    // Saves only when no cache file exists yet, so an existing file that failed to
                    // decode is not overwritten here.
                    if (!cacheFile.exists() && loadedBitmap != null) {
                        saveBitmap(loadedBitmap, filename);
                    }
                }

                @Override
                public void onBytes(byte[] bytes) {
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                    // A failed image download hides the whole media frame rather than leaving an
                    // empty area.
                    mainViewFrame.setVisibility(View.GONE);
                }
            }, BitmapLoader.SyncMode.ASYNC);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            imageView.setImageBitmap(bitmap);
        }
    }


    /**
     * isImageArea true means the GIF is the primary media: it plays briefly, stops, and waits for
     * a play tap. False means it was opened from the image's play button and animates
     * continuously.
     */
    private void showGifArea(final boolean isImageArea) {
        gifImageView = getView().findViewById(R.id.image_gif);
        final ImageButton imageGifPlayButton = getView().findViewById(R.id.button_gif_play);
        final ImageButton imagePlayButton = getView().findViewById(R.id.button_play);
        progressBar = getView().findViewById(R.id.progressBar);

        // キャッシュが存在したらキャッシュから取得
        String filePath = getContext().getFilesDir().getPath() + NotificationHistory.gifPrefix + payloadId + NotificationHistory.gifSuffix;
        File cacheFile = getCacheFile(filePath);
        // A cached GIF file is reused only when the screen was opened from history; otherwise it
        // is always downloaded again through GifDownloadTask.
        if (fromHistory && cacheFile.exists()) {
            gifImageView.setFile(cacheFile);
            if (isImageArea) {
                gifImageView.startAnimation();
                // Posts stopGifRunnable so that the animation halts 100 ms after starting and
                // leaves a frame visible beneath the play button.
                new Handler().postDelayed(stopGifRunnable, 100);
                progressBar.setVisibility(View.GONE);
                imagePlayButton.setVisibility(View.VISIBLE);
                imagePlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        imagePlayButton.setVisibility(View.GONE);
                    }
                });
            } else {
                gifImageView.startAnimation();
                progressBar.setVisibility(View.GONE);
                imageGifPlayButton.setVisibility(View.GONE);
            }
            return;
        }
        // キャッシュが存在しない場合ダウンロード
        if (getView() == null || getContext() == null) return;
        final String gifUrl = NotificationStore.getGifUrl(payloadId);
        if (gifUrl == null) return;
        // GifDownloadTask receives payloadId as well as the URL, and delivers the file it produced
        // to onResult.
        loader = new GifDownloadTask(getContext(), payloadId, gifUrl, new BaseLoader.Listener<File>() {
            @Override
            public void onStart() {
                if (getView() != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(File result) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (gifImageView != null) {
                    gifImageView.setFile(result);
                    if (isImageArea) {
                        gifImageView.startAnimation();
                        new Handler().postDelayed(stopGifRunnable, 100);
                        progressBar.setVisibility(View.GONE);
                        imagePlayButton.setVisibility(View.VISIBLE);
                        imagePlayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gifImageView.startAnimation();
                                imagePlayButton.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        gifImageView.startAnimation();
                        imageGifPlayButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBytes(byte[] bytes) {
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // With no still image to fall back to, a failed GIF download hides the media
                // frame.
                if (NotificationStore.getImageUrl(payloadId) == null) {
                    mainViewFrame.setVisibility(View.GONE);
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // On GIF failure this falls back to the still image, if any, without a play button
                // (false), so it cannot loop back into the GIF download.
                inflater.inflate(R.layout.image_area_one, mainViewFrame);
                showImageArea(inflater, false);
            }
        });
    }

    /**
     * Returns true only when an active network exists, is connected and is of Wi-Fi type. A null
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMngr == null) return false;
        final NetworkInfo networkInfo = connMngr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public void onDestroy() {
        // Leaving by Back skips closeDetail, so a running download is dropped here.
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        super.onDestroy();
    }

    /**
     * Shared exit for every button. It cancels the current download and finishes the host
     * activity.
     */
    private void closeDetail() {
        // Clearing videoView makes a video download that finishes later skip setVideoPath in its
        // onResult.
        videoView = null;
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * viewが生成されてから呼ばれなければならない
     */
    private void applyDetailBackground() {
        if (getView() == null) {
            return;
        }
        LinearLayout baseBackground = getView().findViewById(R.id.detail_base_background);
        if (baseBackground == null) return;

        if (RFColorSetting.ColorBackDetail(getContext()) != null) {
            baseBackground.setBackground(RFColorSetting.ColorBackDetail(getContext()));
        }
    }

    /**
     * Wires the three action buttons to createActionIntent with their own index and stored values,
     * then the close button. Each tap launches its intent and then closes the screen.
     */
    private void setupButtonListeners() {
        firstButton = findAndStyleButton(R.id.btn_1);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createActionIntent(
                        1,
                        RFActionParser.RFActionType.OnClickButton.getString(),
                        NotificationStore.getButton1Title(payloadId), // タイトル
                        NotificationStore.getButton1ActionType(payloadId),
                        NotificationStore.getButton1ActionValue(payloadId),
                        NotificationStore.getNotificationId(payloadId)
                );
                launchIntent(intent);
                closeDetail();
            }
        });


        secondButton = findAndStyleButton(R.id.btn_2);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createActionIntent(
                        2,
                        RFActionParser.RFActionType.OnClickButton.getString(),
                        NotificationStore.getButton2Title(payloadId), // タイトル
                        NotificationStore.getButton2ActionType(payloadId),
                        NotificationStore.getButton2ActionValue(payloadId),
                        NotificationStore.getNotificationId(payloadId)
                );
                launchIntent(intent);
                closeDetail();
            }
        });

        thirdButton = findAndStyleButton(R.id.btn_3);
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createActionIntent(
                        3,
                        RFActionParser.RFActionType.OnClickButton.getString(),
                        NotificationStore.getButton3Title(payloadId), // タイトル
                        NotificationStore.getButton3ActionType(payloadId),
                        NotificationStore.getButton3ActionValue(payloadId),
                        NotificationStore.getNotificationId(payloadId)
                );
                launchIntent(intent);
                closeDetail();
            }
        });

        // The close button gets its text from resources and is not restyled by findAndStyleButton.
        closeButton = getView().findViewById(R.id.btn_close);
        closeButton.setText(getString(R.string.btn_close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDetail();
            }
        });
    }

    private void bindMainFrame() {
        if (getView() == null) {
            return;
        }
        mainViewFrame = getView().findViewById(R.id.main_view_frame);
    }

    /**
     * Fills the message text only when the payload has a message; otherwise the layout's text is
     * left unchanged.
     */
    private void showNextExplain() {
        if (getView() == null) {
            return;
        }
        if (NotificationStore.getMessage(payloadId) != null) {
            TextView view = getView().findViewById(R.id.viewer_appendix_section_next_explain);
            if (view == null) return;
            view.setText(NotificationStore.getMessage(payloadId));
        }
    }

    /**
     * The title view is made visible only when the payload has a title, so its layout visibility
     * applies otherwise.
     */
    private void showReserveTitle() {
        if (getView() == null) {
            return;
        }
        if (NotificationStore.getTitle(payloadId) != null) {
            String data = NotificationStore.getTitle(payloadId);
            TextView view = getView().findViewById(R.id.reserve_title_view);
            if (view == null) return;
            view.setVisibility(View.VISIBLE);
            view.setText(data);
        }
    }

    /**
     * Takes payloadId and the raw payload string from the activity intent and caches the payload
     * in NotificationStore under that id.
     */
    private void readPayload() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return;
        }
        this.payloadId = intent.getStringExtra("payloadId");
        String payload = intent.getStringExtra("payload");
        NotificationStore.cacheNotification(this.payloadId, payload);
        // Publishes the notification id through NotificationIdHolder; String.valueOf turns a
        // missing id into the text "null".
        NotificationIdHolder.setNotificationId(String.valueOf(NotificationStore.getNotificationId(this.payloadId)));
    }

    /**
     * Picks one media branch in priority order: movie, then GIF, then still image, else the frame
     * is hidden. For example, a payload with both a GIF URL and a ".jpg" image URL shows the image
     * with a GIF play button.
     */
    private void showContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mainViewFrame.removeAllViews();
        if (NotificationStore.getMovieUrl(payloadId) != null) {
            // A movie that is not from history and not on Wi-Fi first shows a confirmation layout;
            // the download starts only when its button is tapped.
            if (!fromHistory && !isWifiConnected(getContext())) {
                inflater.inflate(R.layout.image_area_wifi_confirm, mainViewFrame);
                if (getView() != null) {
                    if (RFColorSetting.ColorBackTitle(getContext()) != null) {
                        getView().findViewById(R.id.btn_downLoad).setBackground(RFColorSetting.ColorBackButton(getContext()));
                    }
                    getView().findViewById(R.id.btn_downLoad).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the confirmation layout before the video layout is inflated
                            // into the same frame.
                            mainViewFrame.removeAllViews();
                            showVideo();
                        }
                    });
                }
            } else {
                showVideo();
            }
        } else if (NotificationStore.getGifUrl(payloadId) != null) {
            // A GIF URL without an image URL, or with one ending in "gif", animates directly.
            // Otherwise the still image is shown with a play button.
            if (NotificationStore.getImageUrl(payloadId) == null || NotificationStore.getImageUrl(payloadId).endsWith("gif")) {
                // Drops any running download before the GIF becomes the primary media.
                if (loader != null) {
                    loader.cancel();
                    loader = null;
                }
                inflater.inflate(R.layout.image_area_gif, mainViewFrame);
                showGifArea(true);
            } else {
                inflater.inflate(R.layout.image_area_one, mainViewFrame);
                showImageArea(inflater, true);
            }
        } else if (NotificationStore.getImageUrl(payloadId) != null) {
            inflater.inflate(R.layout.image_area_one, mainViewFrame);
            showImageArea(inflater, false);
        } else {
            // No media URL at all hides the frame, so only the texts and buttons are shown.
            mainViewFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the video layout, loads a cached or downloaded file into the VideoView, and sets it
     * to play briefly, pause, and then toggle on each touch.
     */
    private void showVideo() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.image_area_video, mainViewFrame);
        if (getView() != null) {
            videoView = getView().findViewById(R.id.dialog_video_view);
            videoOverView = getView().findViewById(R.id.dialog_video_over_view);
            controllerPlayButton = getView().findViewById(R.id.controller_play);
            progressBar = getView().findViewById(R.id.progressBar);
        }
        // キャッシュが存在したらキャッシュから取得
        String filePath = getContext().getFilesDir().getPath() + NotificationHistory.moviePrefix + payloadId + NotificationHistory.mp4Suffix;
        File cacheFile = getCacheFile(filePath);
        // The cached movie is used only from history; the spinner stays visible until
        // hideOverlayRunnable hides it after preparation.
        if (fromHistory && cacheFile.exists()) {
            progressBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(cacheFile.getPath());
        } else {
            final String url = NotificationStore.getMovieUrl(payloadId);
            // The downloaded file's path is handed to the VideoView in onResult, which then leads
            // to onPrepared below.
            loader = new VideoFileLoader(getContext(), payloadId, url, new BaseLoader.Listener<File>() {

                @Override
                public void onStart() {
                    if (getView() != null) {
                        progressBar = getView().findViewById(R.id.progressBar);
                    }
                }

                @Override
                public void onResult(File result) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (videoView != null) {
                        videoView.setVideoPath(result.getPath());
                    }
                }

                @Override
                public void onBytes(byte[] bytes) {
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                    mainViewFrame.setVisibility(View.GONE);
                }
            });
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                // Starting and then pausing 100 ms later renders a first frame, which stands in as
                // a preview.
                new Handler().postDelayed(pauseVideoRunnable, 100);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // エラー時消す
                mainViewFrame.setVisibility(View.GONE);
                // Returning false leaves the MediaPlayer's default error handling in place after
                // the frame is hidden.
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                videoView.setZOrderOnTop(false);
                // The play control's visibility serves as the play state: hidden means playing, so
                // a touch pauses and shows it; visible means paused, so a touch plays and hides
                // it.
                if (getView().findViewById(R.id.controller_play).getVisibility() != View.VISIBLE) {
                    videoView.pause();
                    getView().findViewById(R.id.controller_play).setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    getView().findViewById(R.id.controller_play).setVisibility(View.INVISIBLE);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    /**
     * Logs a fixed debug line, then starts the activity from the given context unless the intent
     * is null. launchIntent calls it only after checking that a context exists.
     */
    public static void startActivitySafely(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }
}
