/*
 * Drives the Folder tab and ListActivity against media that Media.install puts in a temporary
 * folder, with MainActivity started before each test. The tests read the static lists
 * FoldersFragment.folderList and ListActivity.videos as the app fills them. They build rows
 * through adapters and act through row menus and dialogs. After a search, MediaHost.settle runs
 * queued work and layout so the RecyclerView's children show the filtered rows. Counts and titles
 * expected here depend on the files Media.install creates.
 */
package com.tw.pelrarix;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.pelrarix.adapter.Folder;
import com.tw.pelrarix.adapter.ListActivity;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.fragment.FoldersFragment;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Folder tab and a folder's video list (ListActivity) with its search.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity main;
    ListView folders;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity starts, so the app's queries see the files.
        Media.install(tmp);
        main = Media.start(MainActivity.class, null);
        folders = main.findViewById(R.id.listview_folders);
    }

    @Test
    public void foldersGroupTheVideosWithTheirCounts() {
        ArrayList<Folder> list = FoldersFragment.folderList;
        // Three folders, and each video's folder path must equal its folder's path exactly.
        assertEquals(3, list.size());
        for (Folder folder : list)
            for (VideoItem video : folder.videos)
                assertEquals(folder.getPath(), video.getFolderPath());
        // A null convertView makes the adapter inflate a fresh row, so no layout pass is needed to
        // read it.
        View row = folders.getAdapter().getView(1, null, folders);
        assertEquals(list.get(1).getName(), ((TextView) row.findViewById(R.id.txt_folder_name)).getText().toString());
        // The exact label, with two spaces before "Videos".
        assertEquals(list.get(1).videos.size() + "  Videos", ((TextView) row.findViewById(R.id.txt_videos_count)).getText().toString());
    }

    @Test
    public void folderEqualityIgnoresCaseOfThePath() {
        // Case is ignored, but a different name is not: "/sd/Movie" is not equal to "/sd/Movies".
        Folder a = new Folder(), b = new Folder();
        a.setPath("/sd/Movies");
        b.setPath("/SD/movies");
        assertTrue(a.equals(b));
        b.setPath("/sd/Movie");
        assertTrue(!a.equals(b));
    }

    @Test
    public void aFolderThatCannotBeDeletedOrSharedKeepsItsRow() {
        Folder folder = FoldersFragment.folderList.get(1);
        // Delete and share on this folder must leave it on disk, keep all three rows, and start no
        // activity.
        Media.menu(folders.getAdapter().getView(1, null, folders), R.id.delete);
        assertTrue(new File(folder.getPath()).exists());
        assertEquals(3, folders.getAdapter().getCount());
        Media.menu(folders.getAdapter().getView(1, null, folders), R.id.share);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private ListActivity open(int position) {
        // A null view is enough to run the list's item click listener for that position.
        folders.performItemClick(null, position, 0);
        return Media.next(main, ListActivity.class);
    }

    private static RecyclerView rows(ListActivity list) {
        return list.findViewById(R.id.rvList);
    }

    private static SearchView search(ListActivity list, String query) {
        SearchView search = list.findViewById(R.id.search);
        // Opening the field first lets the query take. Submit is false, so only the text-change
        // path filters.
        search.setIconified(false);
        search.setQuery(query, false);
        return search;
    }

    private static String title(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tvVideoTitle)).getText().toString();
    }

    @Test
    public void tapOpensTheFolderWithItsVideos() {
        Folder folder = FoldersFragment.folderList.get(1);
        ListActivity list = open(1);
        assertEquals(folder.getName(), ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(folder.videos.size(), rows(list).getChildCount());
        // Two digits, a colon, two digits, e.g. "02:05".
        assertTrue(((TextView) rows(list).getChildAt(0).findViewById(R.id.tvVideoTime)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void searchKeepsMatchingTitlesAndATapPlaysTheRowShown() {
        ListActivity list = open(2);
        assertEquals("Movies", ((TextView) list.findViewById(R.id.title)).getText().toString());
        search(list, "birth");
        // Needed so the filtered rows are laid out before children are counted.
        MediaHost.settle(list);
        assertEquals(1, rows(list).getChildCount());
        assertEquals("Birthday party", title(rows(list), 0));
        rows(list).getChildAt(0).findViewById(R.id.cardView).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the list under "ARRAYLIST" in the "BUNDLE" extra, plus an index under
        // "position". The index must point at the row tapped in the filtered list, and the started
        // player must show that title.
        ArrayList<VideoItem> videos = (ArrayList<VideoItem>) play.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        assertEquals("Birthday party", videos.get(play.getIntExtra("position", -1)).getTitle());
        assertEquals("Birthday party", ((TextView) Media.start(PlayerActivity.class, play).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aSearchThatShrinksTheListBeforeItsRowsAreBoundShowsTheMatch() {
        ListActivity list = open(2);
        SearchView search = search(list, "a");
        RecyclerView rows = rows(list);
        // Lays the RecyclerView out with the rows matching "a" before narrowing to "birth". The
        // first child must then show the match, not a row left from the wider list.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        search.setQuery("birth", false);
        MediaHost.settle(list);
        assertEquals("Birthday party", title(rows, 0));
    }

    @Test
    public void theRowMenuActsOnTheVideoShownAndOverwritesNoFile() {
        ListActivity list = open(2);
        search(list, "holi");
        MediaHost.settle(list);
        // After the "holi" filter, index 0 of ListActivity.videos is the one row shown. The rename
        // target sits in the same directory.
        File holiday = new File(ListActivity.videos.get(0).getPath()), concert = new File(holiday.getParent(), "Concert.mp4");
        // Once the file is taken out of the index by Media.unindex, share on its row starts no
        // activity.
        Media.unindex(holiday.getPath());
        Media.menu(rows(list).getChildAt(0), R.id.share);
        assertNull(shadowOf(list).getNextStartedActivity());
        // Renaming onto a name whose file already exists must leave both files in place.
        Media.menu(rows(list).getChildAt(0), R.id.rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("Concert");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(holiday.exists() && concert.exists());
        // Delete removes only the shown video's file, and its row goes from the filtered list.
        Media.menu(rows(list).getChildAt(0), R.id.delete);
        assertTrue(!holiday.exists() && concert.exists());
        assertEquals(0, rows(list).getChildCount());
    }

    @Test
    public void backClosesTheSearchFirstThenTheScreen() {
        ListActivity list = open(1);
        SearchView search = list.findViewById(R.id.search);
        search.setIconified(false);
        // The first back only closes the search; the second finishes the screen.
        list.onBackPressed();
        assertTrue(search.isIconified());
        assertTrue(!list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }
}
