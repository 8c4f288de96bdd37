/*
 * Tests PlayerActivity by passing the scanned list and a start position in its intent under
 * "BUNDLE"/"ARRAYLIST" and "position", the keys the other screens use. open() builds and sets up
 * the activity and hands its VideoView to MediaHost.prepare. Checks read the shadows: the video
 * URI, playing state, icon resource ids, positions, toasts, dialogs, shared preferences and the
 * main looper's queue. Several tests send real touch events or lifecycle steps rather than calling
 * the activity's methods.
 */
package com.tw.pelrarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.adapter.VideoLoader;
import com.tw.pelrarix.host.MediaHost;
import com.tw.pelrarix.player_video.PlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player: playback controls, the seek bar's scale, the lock, the aspect and fullscreen
 * buttons, the saved position and the finish after repeated errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Loaded from the installed media; index 3 is Birthday party.mp4 and index 4 is Concert.mp4,
     * which lasts 3725000 ms.
     */
    ArrayList<VideoItem> videos;

    @Before
    public void setUp() throws Exception {
        Media.install(tmp);
        videos = VideoLoader.loadVideos(RuntimeEnvironment.getApplication());
    }

    private ActivityController<PlayerActivity> open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("position", position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARRAYLIST", videos);
        intent.putExtra("BUNDLE", bundle);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Done before the controller is returned, so every test starts from a prepared video.
        MediaHost.prepare(video(controller.get()));
        return controller;
    }

    private static VideoView video(PlayerActivity player) {
        return player.findViewById(R.id.videoview);
    }

    /**
     * The resource id that the start/pause button's current drawable was made from.
     */
    private static int icon(PlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.iv_start_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseTogglesPlaybackAndItsIcon() {
        PlayerActivity player = open(4).get();
        // Opening the player must load the video at the given position and start playing it.
        assertEquals(videos.get(4).getPath(), shadowOf(video(player)).getVideoURIString());
        assertTrue(video(player).isPlaying());
        player.findViewById(R.id.iv_start_pause).performClick();
        assertTrue(!video(player).isPlaying());
        // While paused the button shows the play icon; while playing it shows the stop icon.
        assertEquals(R.drawable.fm_ic_play_arrow_white_24dp, icon(player));
        player.findViewById(R.id.iv_start_pause).performClick();
        assertTrue(video(player).isPlaying());
        assertEquals(R.drawable.fm_ic_stop_white_24dp, icon(player));
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndSaveThePositionLeft() {
        PlayerActivity player = open(4).get();
        // Moves to 7000 ms so that leaving this video has a position to save.
        video(player).seekTo(7000);
        player.findViewById(R.id.iv_next).performClick();
        assertEquals(videos.get(5).getPath(), shadowOf(video(player)).getVideoURIString());
        assertEquals(videos.get(5).getTitle(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // The position is kept in the "LastVideoContinue" preferences under the file name. Mode 0
        // is MODE_PRIVATE, and the -1 default makes a missing entry fail.
        assertEquals(7000, player.getSharedPreferences("LastVideoContinue", 0).getInt("Concert.mp4", -1));
        player.findViewById(R.id.iv_prev).performClick();
        assertEquals(videos.get(4).getTitle(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void seekBarSeeksInProportionToTheDuration() {
        PlayerActivity player = open(4).get();
        // The expected value treats progress as thousandths of the duration: 250 of 1000 of
        // 3725000 ms is 931250 ms.
        player.onProgressChanged(player.<SeekBar>findViewById(R.id.sb_time), 250, true);
        assertEquals(3725000 / 4, video(player).getCurrentPosition());
        // A change with fromUser false, as when playback moves the bar, must not seek.
        player.onProgressChanged(player.<SeekBar>findViewById(R.id.sb_time), 500, false);
        assertEquals(3725000 / 4, video(player).getCurrentPosition());
    }

    private static void swipe(View view) {
        // A horizontal drag from x=100 to x=300 at y=200 in ten 20-pixel moves, timed so each move
        // comes x ms after the press and the release at 400 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int x = 120; x <= 300; x += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 200, 0));
        // Runs what the drag posted to the main thread before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockHidesTheControlsAndSwipesChangeNothingUntilUnlock() {
        PlayerActivity player = open(4).get();
        View container = player.findViewById(R.id.rl_allview);
        // The menu button locks the player: the bottom bar is hidden and only the unlock button is
        // shown.
        player.findViewById(R.id.iv_menu).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.ly_floor).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_unlock).getVisibility());
        swipe(container);
        // While locked, the same drag must leave playback at 0.
        assertEquals(0, video(player).getCurrentPosition());
        player.findViewById(R.id.img_unlock).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ly_floor).getVisibility());
        // After unlocking, the same drag must move playback forward.
        swipe(container);
        assertTrue(video(player).getCurrentPosition() > 0);
    }

    @Test
    public void aspectButtonCyclesStretchFitAndCropAndFullscreenTurnsTheScreen() {
        PlayerActivity player = open(4).get();
        // Four taps cycle through the three modes and back to the first, each named in a toast.
        String[] toasts = {"STRETCH", "FIT TO SCREEN", "CROP", "STRETCH"};
        for (String toast : toasts) {
            player.findViewById(R.id.crop).performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // The player starts in landscape; the fullscreen button switches to portrait and back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void backSavesThePositionAndReopeningOffersToResumeThere() {
        ActivityController<PlayerActivity> first = open(3);
        video(first.get()).seekTo(42000);
        first.get().onBackPressed();
        // One back press alone does not leave the player; a second press within the test does.
        assertTrue(!first.get().isFinishing());
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // Runs the rest of the lifecycle so the first instance is gone before a new one opens with
        // the same intent.
        first.pause().stop().destroy();

        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, first.getIntent()).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The saved position makes the new player ask first, under a title that is the file's
        // name.
        assertEquals("Birthday party.mp4", shadowOf(prompt).getTitle().toString());
        // Nothing is loaded until the question is answered.
        assertNull(shadowOf(video(again)).getVideoURIString());
        // The negative button is the one expected to resume from the saved position.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(videos.get(3).getPath(), shadowOf(video(again)).getVideoURIString());
        assertEquals(42000, video(again).getCurrentPosition());
    }

    @Test
    public void leavingThePlayerEndsItsProgressLoop() {
        open(4).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the player is destroyed and five seconds pass, ZERO means no task is left queued,
        // so the progress updates stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void sixErrorsReloadAndTheSeventhOffersOnlyToFinish() {
        PlayerActivity player = open(4).get();
        MediaPlayer.OnErrorListener errors = shadowOf(video(player)).getOnErrorListener();
        for (int i = 0; i < 6; i++) {
            // Each of the first six errors must be handled, with true returned, without showing a
            // dialog.
            assertTrue(errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The seventh error shows a dialog whose positive button must finish the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
