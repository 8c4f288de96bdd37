/*
 * Starts MainActivity on a fresh copy of the example media and tests its Videos tab list. Rows are
 * built by calling the adapter's getView with no view to reuse, so any position can be checked
 * without scrolling. A tap must start PlayerActivity with the whole list and record the video in
 * RecentDbHelper. The recent list is checked for its cap and ordering. Row menu actions go through
 * Media.menu and are checked against files on disk and the media store.
 */
package com.tw.pelrarix;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.pelrarix.adapter.VideoAdapter2;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.database.RecentDbHelper;
import com.tw.pelrarix.host.MediaHost;
import com.tw.pelrarix.player_video.PlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Videos tab: its rows, a tap that plays, the row menu, and the recent list.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity main;
    ListView list;

    @Before
    public void setUp() throws Exception {
        Media.install(tmp);
        main = Media.start(MainActivity.class, null);
        list = main.findViewById(R.id.listview_video);
    }

    private String title(int position) {
        // Builds a fresh row view for the position and reads its title.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_video_title)).getText().toString();
    }

    @Test
    public void rowsShowTitleAndDurationWithAnAdEveryEighth() {
        // The adapter reports 6 items for the installed media.
        assertEquals(6, list.getAdapter().getCount());
        // Position 0's view must contain a banner container.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.banner_container) != null);
        TextView duration = list.getAdapter().getView(4, null, list).findViewById(R.id.txt_video_duration);
        assertEquals("Concert.mp4", title(4));
        // 3725000 ms is 62 min 5 s, shown as "62:05" because minutes are not turned into hours.
        assertEquals("62:05", duration.getText().toString());
    }

    @Test
    public void tapPlaysTheVideoWithTheWholeListAndRecordsIt() {
        list.performItemClick(null, 4, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<VideoItem> videos = (ArrayList<VideoItem>) intent.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        assertEquals(6, videos.size());
        // The "position" extra must point at the tapped video inside the list that is passed
        // along.
        assertEquals("Concert.mp4", videos.get(intent.getIntExtra("position", -1)).getTitle());
        // The database starts empty in each test, so the first recent entry is the video just
        // tapped.
        assertEquals("Concert.mp4", new RecentDbHelper(main).getAllVideos().get(0).getTitle());
        assertEquals("Concert.mp4", ((TextView) Media.start(PlayerActivity.class, intent).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void recentListKeepsTenAndMovesAReplayedVideoLast() {
        RecentDbHelper recent = new RecentDbHelper(main);
        // Twelve entries are inserted so the two oldest must be dropped.
        for (int i = 0; i < 12; i++)
            recent.insertVideo("/v/" + i + ".mp4", "v" + i, "00:01");
        assertEquals(10, recent.getAllVideos().size());
        // Oldest first: with /v/0 and /v/1 dropped, /v/2 is the first entry.
        assertEquals("/v/2.mp4", recent.getAllVideos().get(0).getPath());
        list.performItemClick(null, 4, 0);
        list.performItemClick(null, 3, 0);
        // Replaying Concert.mp4 must not add a duplicate; it moves to the end, the newest slot.
        list.performItemClick(null, 4, 0);
        ArrayList<VideoItem> all = recent.getAllVideos();
        assertEquals(10, all.size());
        assertEquals("Concert.mp4", all.get(9).getTitle());
        assertEquals(1, all.stream().filter(v -> v.getTitle().equals("Concert.mp4")).count());
    }

    private void menu(int position, int item) {
        Media.menu(list.getAdapter().getView(position, null, list), item);
    }

    @Test
    public void menuDeletesTheFileAndItsRow() {
        // The path is read from the adapter's static list before the delete removes that entry.
        String path = VideoAdapter2.videos.get(4).getPath();
        menu(4, R.id.delete);
        assertFalse(new File(path).exists());
        // The deleted video's row is gone as well as its file.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void menuRenamesThroughTheDialog() {
        String path = VideoAdapter2.videos.get(4).getPath();
        menu(4, R.id.rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_text);
        // The rename box starts with the name without its extension.
        assertEquals("Concert", name.getText().toString());
        name.setText("Live");
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.ok)).performClick();
        assertFalse(new File(path).exists());
        // The new name keeps the old extension and stays in the same folder.
        assertTrue(new File(new File(path).getParent(), "Live.mp4").exists());
    }

    @Test
    public void menuSharesTheContentUriThroughAChooser() {
        menu(4, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the video's media store content Uri, not a file path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().matches("content://media/external/video/media/\\d+"));
        // Removes the file's media store row while the file stays on disk.
        Media.unindex(VideoAdapter2.videos.get(4).getPath());
        menu(4, R.id.share);
        // Without a media store row there is nothing to share, so no chooser is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
