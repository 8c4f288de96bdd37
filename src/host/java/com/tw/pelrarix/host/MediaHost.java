/*
 * The Robolectric host of the app: plays the device's part for the start command and the tests.
 */
package com.tw.pelrarix.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

public class MediaHost {
    public static Map<String, Integer> durations;

    /**
     * Registers the media store stand-in and fills it from folder, gives MediaPlayer each file's
     * duration, grants the storage permissions as a user would, and runs AsyncTasks at once.
     */
    public static void install(File folder) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        durations = MediaStoreProvider.scan(app.getContentResolver(), folder);
        for (Map.Entry<String, Integer> entry : durations.entrySet())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(entry.getKey()), new ShadowMediaPlayer.MediaInfo(entry.getValue(), 0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs what the main thread has queued, lays the screen out and lets its scrolls run, 800 ms of
     * the host's clock in all.
     */
    public static void settle(Activity activity) {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View decor = activity.getWindow().getDecorView();
            DisplayMetrics display = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, display.widthPixels, display.heightPixels);
            scroll(decor);
        }
    }

    private static void scroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                scroll(((ViewGroup) view).getChildAt(i));
    }

    /**
     * What the device's player does once the VideoView's file is open: it knows the duration,
     * reports prepared, then the first frame.
     */
    public static void prepare(VideoView videoView) {
        ShadowVideoView video = shadowOf(videoView);
        Integer duration = durations.get(video.getVideoURIString());
        video.setDuration(duration == null ? 0 : duration);
        video.getOnPreparedListener().onPrepared(null);
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(videoView, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    /**
     * The texts on screen, one a line, in layout order; an ad banner shows as [ad].
     */
    public static String screen(View root) {
        StringBuilder out = new StringBuilder();
        print(root, out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof AdView)
            out.append("[ad]\n");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), out);
    }
}
