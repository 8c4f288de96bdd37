/*
 * Checks MainActivity: its three tabs and banner, the storage permission request, the reload after
 * a grant, the toolbar menu, and the Music tab with its sliding player panel. setUp creates a real
 * MusicPlayBackService and registers its binder with Robolectric. When the activity binds to that
 * service it gets this same instance, so tests can check the service's state directly.
 * playFromMusicTab walks tab, album and track and is shared by all the panel tests. Back-button
 * tests check the order in which panels close before the activity would finish.
 */
package com.tw.pelrarix;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tw.pelrarix.host.MediaHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: tabs, banner, permissions, the toolbar menu, and the Music tab with its panel.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The same instance the activity binds to, so isPlaying and getPlaybackPosition show what the
     * screen's buttons did.
     */
    MusicPlayBackService service;

    @Before
    public void setUp() throws Exception {
        Media.install(tmp);
        // create() runs only onCreate; no start command is sent to the service.
        service = Robolectric.buildService(MusicPlayBackService.class).create().get();
        // Makes any bindService call for this component receive the binder from onBind. It must
        // run before the activity starts, because the activity binds during its start.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayBackService.class), service.onBind(null));
    }

    @Test
    public void opensWithTheBannerAndTheThreeTabs() {
        MainActivity main = Media.start(MainActivity.class, null);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Folder", tabs.getTabAt(1).getText());
        assertEquals("Music", tabs.getTabAt(2).getText());
        // The ad view is expected as the first child of the banner container.
        assertTrue(((LinearLayout) main.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void asksForStorageWhenNotGranted() {
        // Denying read access before the start makes the activity's permission check fail, so it
        // has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Media.start(MainActivity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request must use code 1 and ask for both read and write together;
        // onRequestPermissionsResult is later called with that same code.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }

    @Test
    public void aGrantReloadsTheShownTabsAndBackStillLeavesAnAlbum() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Media.start(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        MediaHost.settle(main);
        // The grant is made in the shadow first so the activity's own checks pass when it handles
        // the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED for both permissions, as the system would report
        // after the user allowed access.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, 0});
        MediaHost.settle(main);
        ((ListView) main.findViewById(R.id.lvalbums)).performItemClick(null, 0, 0);
        // With an album's tracks open, back must return to the album list and must not finish the
        // activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvalbums).getVisibility());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void menuRatesSharesAndShowsThePrivacyPolicy() {
        MainActivity main = Media.start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.Rate));
        // Each menu action is read back as the next started intent; Rate must open the store page
        // for this package.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tw.pelrarix", rate.getDataString());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.Share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a send intent in a chooser, and its text must be the same store link Rate
        // opens.
        assertEquals(rate.getDataString(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.privacy));
        // The privacy item must start PrivacyPolicyActivity, which is then started so its text can
        // be read.
        PrivacyPolicyActivity policy = Media.next(main, PrivacyPolicyActivity.class);
        assertTrue(MediaHost.screen(policy.getWindow().getDecorView()).startsWith("Privacy policy"));
    }

    /**
     * Opens the Music tab, the album at albumIndex, and taps the track at trackIndex.
     */
    static MainActivity playFromMusicTab(int albumIndex, int trackIndex) {
        // The activity starts with storage granted, so the Music tab can load albums from the
        // installed media.
        MainActivity main = Media.start(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Settles after each step so the next view lookup sees what that step produced.
        MediaHost.settle(main);
        ListView albums = main.findViewById(R.id.lvalbums);
        albums.performItemClick(null, albumIndex, 0);
        MediaHost.settle(main);
        RecyclerView tracks = main.findViewById(R.id.rvtracks);
        // The track is found by its laid-out child index, so trackIndex must be a row already on
        // screen.
        tracks.getChildAt(trackIndex).performClick();
        MediaHost.settle(main);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void musicListsAlbumsAndATrackTapPlaysItInThePanel() {
        // Album 0, track 1 is Song B.
        MainActivity main = playFromMusicTab(0, 1);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals("Song B", text(main, R.id.tvmptrackname));
        // "<unknown>" is what the media store stores when a file has no artist tag.
        assertEquals("<unknown>", text(main, R.id.tvmpartistname));
        // Song B lasts 210000 ms, which is 3 min 30 s and shows as "03:30". The seek bar's maximum
        // is set in the same milliseconds.
        assertEquals("03:30", text(main, R.id.tvmptotalduration));
        assertEquals(210000, ((SeekBar) main.findViewById(R.id.sbtrack)).getMax());
        assertTrue(service.isPlaying());
    }

    @Test
    public void panelButtonsPlayPauseNextPreviousShuffleAndTrackList() {
        MainActivity main = playFromMusicTab(0, 0);
        // The play button toggles, so one tap pauses the playing track and the next resumes it.
        main.findViewById(R.id.ibmpplay).performClick();
        assertTrue(!service.isPlaying());
        main.findViewById(R.id.ibmpplay).performClick();
        assertTrue(service.isPlaying());
        // From Song A, next goes to Song B and previous comes back to Song A.
        main.findViewById(R.id.ibmpnext).performClick();
        assertEquals("Song B", text(main, R.id.tvmptrackname));
        main.findViewById(R.id.ibmpprev).performClick();
        assertEquals("Song A", text(main, R.id.tvmptrackname));
        main.findViewById(R.id.ibshuffle).performClick();
        // getCreatedFromResId gives the resource the current drawable was made from, which shows
        // the shuffle icon switched on.
        assertEquals(R.drawable.shuffleon, shadowOf(((android.widget.ImageButton) main.findViewById(R.id.ibshuffle)).getDrawable()).getCreatedFromResId());
        View trackList = main.findViewById(R.id.rvtracklist);
        main.findViewById(R.id.ibtracklist).performClick();
        assertEquals(View.VISIBLE, trackList.getVisibility());
        // Settles before the third track-list row is tapped.
        MediaHost.settle(main);
        ((RecyclerView) trackList).getChildAt(2).performClick();
        assertEquals("Song C", text(main, R.id.tvmptrackname));
        // Choosing a track hides the list with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, trackList.getVisibility());
    }

    @Test
    public void seekBarSeeksThePlayer() {
        MainActivity main = playFromMusicTab(1, 0);
        SeekBar seekBar = main.findViewById(R.id.sbtrack);
        // Calls the activity's seek bar listener directly with fromUser true, as a drag to 60000
        // ms would.
        main.onProgressChanged(seekBar, 60000, true);
        // Runs all queued main-thread tasks before the service's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, service.getPlaybackPosition());
    }

    @Test
    public void backClosesTrackListThenPanelThenAlbumTracks() {
        MainActivity main = playFromMusicTab(0, 0);
        View trackList = main.findViewById(R.id.rvtracklist);
        main.findViewById(R.id.ibtracklist).performClick();
        // The first back only closes the track list.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, trackList.getVisibility());
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // The second back collapses the expanded panel; the test settles before reading the panel
        // state.
        main.onBackPressed();
        MediaHost.settle(main);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        // The third back leaves the album's tracks: the album list comes back and the track list
        // is GONE.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvalbums).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rvtracks).getVisibility());
        // Even the fourth back does not finish the activity.
        main.onBackPressed();
        assertTrue(!main.isFinishing());
    }
}
