/*
 * Checks the screen that opens a video handed over by another app through ACTION_VIEW, and the
 * folder list it shows when the Uri names no file. Each test gets a fresh copy of the example
 * media from setUp. view() starts the screen from a Uri. played() follows the activity the screen
 * started into PlayerActivity and folds what it plays into one string, so each playback test is a
 * single comparison. The folder tests read row text, drive the refresh listener and the search
 * box, and follow a folder tap into ListActivity.
 */
package com.tw.pelrarix;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.tw.pelrarix.adapter.ListActivity;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.extra.Main2Activity;
import com.tw.pelrarix.host.MediaHost;
import com.tw.pelrarix.player_video.PlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video opened from another app, and the folder screen behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    /**
     * JUnit gives each test an empty folder and deletes it afterwards, so a test that changes
     * files never affects the next one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the installed media copy; expected absolute paths are built from it.
     */
    File media;

    @Before
    public void setUp() throws Exception {
        // Copies the example tree into the temporary folder and registers that root with MediaHost
        // before any activity starts.
        media = Media.install(tmp);
    }

    private static Main2Activity view(Uri data) {
        // Media.start builds the activity with the intent, runs setup() through create, start and
        // resume, then lets it settle.
        return Media.start(Main2Activity.class, new Intent(Intent.ACTION_VIEW, data));
    }

    /**
     * The one player the screen started, with the path of the video it plays and the title shown.
     */
    private static String played(Main2Activity screen) {
        // getNextStartedActivity takes intents off a queue, so this call returns the first one
        // started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // A second call returning null proves the screen started exactly one activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The player reads its list from the bundle under "BUNDLE" and the key "ARRAYLIST", so the
        // test reads the same keys.
        ArrayList<VideoItem> list = (ArrayList<VideoItem>) intent.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        // Starting the player with the very same intent checks what it really plays, not only what
        // the intent asks for.
        PlayerActivity player = Media.start(PlayerActivity.class, intent);
        String playing = shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString();
        // The video played must be the list entry at "position", which counts as 0 when the extra
        // is missing.
        assertEquals(list.get(intent.getIntExtra("position", 0)).getPath(), playing);
        // Folds the outcome into "action size path title", for example "video_list 6
        // <root>/Movies/Holiday.mp4 Holiday".
        return intent.getAction() + " " + list.size() + " " + playing + " " + ((TextView) player.findViewById(R.id.tv_title)).getText();
    }

    @Test
    public void aScannedFilePlaysFromTheScannedList() {
        String path = new File(media, "Movies/Holiday.mp4").getPath();
        // A plain path to a scanned file must start the whole scanned list of 6 with action
        // "video_list", and the title must drop the ".mp4".
        assertEquals("video_list 6 " + path + " Holiday", played(view(Uri.parse(path))));
    }

    @Test
    public void aMediaStoreUriPlaysItsFile() {
        // The media store Uri must lead to the same file and the same 6-item list as the plain
        // path in the test above.
        assertEquals("video_list 6 " + new File(media, "Movies/Holiday.mp4").getPath() + " Holiday",
                played(view(Uri.parse("content://media/external/video/media/6"))));
    }

    @Test
    public void aFileOutsideTheScanPlaysAlone() throws Exception {
        // Allowing "/" keeps the slashes but escapes the space as %20, and the player must report
        // this escaped form. The title keeps the raw name with its extension, and the list holds
        // only this file.
        String other = Uri.encode(tmp.newFile("other clip.mp4").getPath(), "/");
        assertEquals("video_single 1 " + other + " other clip.mp4", played(view(Uri.parse(other))));
    }

    private static RecyclerView rows(Main2Activity screen) {
        return screen.findViewById(R.id.rvList);
    }

    private static String text(RecyclerView rows, int row, int id) {
        // getChildAt only sees rows that the RecyclerView has laid out, so row indexes count from
        // the first row on screen.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsFoldersAndRefreshes() {
        // A path that names no file leaves the screen on its folder list.
        Main2Activity screen = view(Uri.parse("/nowhere.mp4"));
        assertEquals(3, rows(screen).getChildCount());
        assertEquals("Camera", text(rows(screen), 0, R.id.tvVideoTitle));
        // The expected count text has two spaces before "Videos", exactly as the row shows it.
        assertEquals("2  Videos", text(rows(screen), 0, R.id.tvVideoTime));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // by reflection and called as a pull-down would call it. The screen must then switch the
        // spinner off.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void searchListsMatchingVideosAndClearingBringsTheFoldersBack() {
        Main2Activity screen = view(Uri.parse("/nowhere.mp4"));
        SearchView search = screen.findViewById(R.id.search);
        // The search view is expanded before a query is typed into it.
        search.setIconified(false);
        // Passing false means the query is only typed, not submitted, so only the text-change path
        // runs.
        search.setQuery("clip", false);
        MediaHost.settle(screen);
        // "clip" matches "Clip 1", so the expected match ignores letter case.
        assertEquals(2, rows(screen).getChildCount());
        assertEquals("Clip 1", text(rows(screen), 0, R.id.tvVideoTitle));
        // Clearing the query must bring back the three folder rows in their first order.
        search.setQuery("", false);
        MediaHost.settle(screen);
        assertEquals(3, rows(screen).getChildCount());
        assertEquals("Camera", text(rows(screen), 0, R.id.tvVideoTitle));
    }

    /**
     * Collects the text of every TextView under a view, depth first, one line each. Views that are
     * not text add nothing. A TextView subclass counts as a leaf, so nothing beneath it is
     * searched.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void aFolderTapShowsThatFolderAndItsInfoShowsNameAndPath() {
        Main2Activity screen = view(Uri.parse("/nowhere.mp4"));
        // Row 2 is the Movies folder; its option button opens the info dialog.
        rows(screen).getChildAt(2).findViewById(R.id.opmenu).performClick();
        String info = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Label spacing must match exactly. The whole dialog text is used as the failure message
        // so a mismatch shows what was really shown.
        assertTrue(info, info.contains("Folder Name :Movies\nFolder Path   :" + new File(media, "Movies").getPath()));
        rows(screen).getChildAt(2).findViewById(R.id.cardView).performClick();
        // Opening a folder finishes this screen instead of leaving it on the back stack.
        assertTrue(screen.isFinishing());
        // Fails unless the started activity is ListActivity, then starts that activity from the
        // same intent.
        ListActivity list = Media.next(screen, ListActivity.class);
        assertEquals("Movies", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // The Movies folder must list its 3 videos under the folder name.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rvList)).getChildCount());
    }
}
