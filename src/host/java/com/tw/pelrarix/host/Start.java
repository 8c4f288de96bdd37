/*
 * The start command: runs the app on the Robolectric host with a folder of media files and prints
 * what the screen shows. See the README.
 */
package com.tw.pelrarix.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.VideoView;

import com.tw.pelrarix.MainActivity;
import com.tw.pelrarix.R;
import com.tw.pelrarix.extra.Main2Activity;
import com.tw.pelrarix.player_video.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric's test runner, so the start command is this single test, with the media
 * folder and the screen to open passed as system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The "media" property names the folder to scan, "example" by default. It is resolved
        // against the working directory before MediaHost scans it.
        MediaHost.install(new File(System.getProperty("media", "example")).getAbsoluteFile());
        String open = System.getProperty("open", "");
        Activity activity;
        // With no "open" property the main screen starts. The "tab" integer property picks its
        // ViewPager page (0 by default), and false jumps there without a smooth scroll.
        if (open.isEmpty()) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(Integer.getInteger("tab", 0), false);
        } else {
            // Content URIs are kept as given. Anything else is taken as a file path: its absolute
            // path is encoded with '/' left alone, so "clip one.mp4" becomes ".../clip%20one.mp4"
            // and has no scheme.
            Uri data = open.startsWith("content:") ? Uri.parse(open) : Uri.parse(Uri.encode(new File(open).getAbsolutePath(), "/"));
            activity = Robolectric.buildActivity(Main2Activity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
        }
        show(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only a started PlayerActivity is followed. The player is built from that same intent,
        // and its VideoView is prepared after setup, once it holds its URI and listeners.
        if (next != null && PlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
            MediaHost.prepare(player.findViewById(R.id.videoview));
            show(player);
            System.out.println("playing " + shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());
        }
    }

    /**
     * Settles first, so queued work and layout finish before the screen's text is printed under a
     * "=== ClassName" header.
     */
    private static void show(Activity activity) {
        MediaHost.settle(activity);
        System.out.println("=== " + activity.getClass().getSimpleName());
        System.out.print(MediaHost.screen(activity.getWindow().getDecorView()));
    }
}
