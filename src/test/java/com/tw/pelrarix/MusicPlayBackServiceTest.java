/*
 * Drives MusicPlayBackService directly, with no activity. setUp creates the service, gives it the
 * album list loaded by MusicFragment.loadAlbums with album 0 selected, and installs callbacks. The
 * callbacks record each onTrackChanged as "name duration" and raise a flag on closeActivity. Each
 * test calls playback methods and then checks the last recorded change or the service's shadow
 * state.
 */
package com.tw.pelrarix;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music service's rules: the ends of an album, shuffle, completion, reports and stopping.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayBackServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ServiceController<MusicPlayBackService> controller;
    MusicPlayBackService service;
    /**
     * One entry per track change, in order, such as "Song C 165000".
     */
    final List<String> changes = new ArrayList<>();
    boolean closed;
    PlaybackCallbacks callbacks;

    @Before
    public void setUp() throws Exception {
        Media.install(tmp);
        controller = Robolectric.buildService(MusicPlayBackService.class).create();
        service = controller.get();
        // Album 0 holds Song A, Song B and Song C, in that order.
        service.setPlaylist(MusicFragment.loadAlbums(RuntimeEnvironment.getApplication()), 0);
        callbacks = new PlaybackCallbacks() {
            public void onTrackChanged(int duration, String trackName, String artistName) {
                changes.add(trackName + " " + duration);
            }

            public void updateProgress(int position, boolean playing) {
            }

            public void closeActivity() {
                closed = true;
            }
        };
        service.setCallbacks(callbacks);
    }

    private String current() {
        // The latest reported track; it throws if no change has been reported yet.
        return changes.get(changes.size() - 1);
    }

    @Test
    public void nextAndPreviousGoRoundAtTheEndsOfTheAlbum() {
        service.playTrack(2);
        assertEquals("Song C 165000", current());
        // From the last track, index 2, next wraps round to Song A.
        service.playNext();
        assertEquals("Song A 180000", current());
        // From the first track, previous wraps round to the last one.
        service.playPrevious();
        assertEquals("Song C 165000", current());
    }

    @Test
    public void shuffleNeverRepeatsTheTrackPlaying() {
        // toggleShuffle returns the new state: true when it turns shuffle on and false on the
        // second call.
        assertTrue(service.toggleShuffle());
        service.playTrack(1);
        // Twenty random steps; none may report the track that was just playing.
        for (int i = 0; i < 20; i++) {
            String before = current();
            service.playNext();
            assertNotEquals(before, current());
        }
        assertTrue(!service.toggleShuffle());
    }

    @Test
    public void anEndedTrackGoesOnToTheNext() {
        service.playTrack(0);
        // The shadow fires the player's completion listener, as if the track had played to its
        // end.
        shadowOf(service.mediaPlayer).invokeCompletionListener();
        assertEquals("Song B 210000", current());
    }

    @Test
    public void newCallbacksHearTheTrackPlayingAtOnce() {
        service.playTrack(1);
        // Setting the same callbacks again must report the current track at once, and only once.
        changes.clear();
        service.setCallbacks(callbacks);
        assertEquals("[Song B 210000]", changes.toString());
    }

    @Test
    public void closeActionStopsTheServiceAndTheScreen() {
        service.playTrack(0);
        // Playing a track puts the service in the foreground with a notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        // ACTION_STOP is sent as a start command, as a tap on the notification's close action
        // would send it.
        controller.withIntent(new Intent(MusicPlayBackService.ACTION_STOP)).startCommand(0, 1);
        assertTrue(closed);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
