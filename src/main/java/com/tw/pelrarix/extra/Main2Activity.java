/*
 * Lists the device's videos grouped by folder, lets the user search them, and opens a video in
 * PlayerActivity when launched with a view intent. onCreate checks storage permissions and starts
 * VideoLoadTask, whose result populateFolders groups into folders and shows in the RecyclerView.
 * populateFolders then wires the search listeners and handles the launch intent. A separate
 * MediaStore scan in loadVideos fills videoList, which only search and swipe refresh use. The
 * static videos and folders lists hold the last background scan, and that is what the player
 * receives.
 */
package com.tw.pelrarix.extra;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.FolderAdapter;
import com.tw.pelrarix.adapter.Folder;
import com.tw.pelrarix.adapter.SpacingDecoration;
import com.tw.pelrarix.adapter.VideoAdapter;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.adapter.VideoLoader;
import com.tw.pelrarix.player_video.PlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

public class Main2Activity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView titleView;
    SearchView searchView;
    VideoAdapter adapter;
    private FolderAdapter folderAdapter;
    /**
     * Set by populateFolders from the background scan; handleIntent searches it and sends it whole
     * to the player, so it must be filled before handleIntent runs.
     */
    public static ArrayList<VideoItem> videos;
    /**
     * Holds one entry per distinct folder path in videos; the search close and clear paths rebuild
     * the folder adapter from it.
     */
    public static ArrayList<Folder> folders;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Order matters: onRequestPermissionsResult checks only grantResults[0], which is the read
     * permission.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isLoaded = false;

    /**
     * Filled by loadVideos straight from MediaStore; it backs the search results list, not the
     * folder grid.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();

    /**
     * Builds a fresh list on each call rather than appending, so repeated refreshes or keystrokes
     * never duplicate entries. Each MediaStore row gives its title, duration, id and file path to
     * one VideoItem. Any exception is swallowed and only stops the refresh spinner, and videoList
     * keeps whatever rows were added before the failure.
     */
    public void loadVideos() {

        videoList = new ArrayList<>();


        try {

            String videoTitle;
            String videoDuration;
            String videoId;
            String videoPath;

            Cursor videoCursor = getContentResolver().query(
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);

            videoCursor.moveToFirst();
            if (videoCursor != null) {
                int videoTitleIndex = videoCursor
                        .getColumnIndex(android.provider.MediaStore.Video.Media.TITLE);

                int videoDurationIndex = videoCursor
                        .getColumnIndex(android.provider.MediaStore.Video.Media.DURATION);
                int videoIdIndex = videoCursor
                        .getColumnIndex(android.provider.MediaStore.Video.Media._ID);

                int videoDataIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);

                // The first row is read before moveToNext is called; with no rows, that first
                // getString throws and the catch below stops the spinner.
                do {
                    videoTitle = videoCursor.getString(videoTitleIndex);
                    videoDuration = videoCursor.getString(videoDurationIndex);
                    videoId = videoCursor.getString(videoIdIndex);
                    videoPath = videoCursor.getString(videoDataIndex);

                    VideoItem video = new VideoItem();
                    video.setDuration(videoDuration);
                    video.setTitle(videoTitle);
                    video.setId(videoId);
                    video.setPath(videoPath);

                    videoList.add(video);

                } while (videoCursor.moveToNext());
                videoCursor.close();

                swipeRefresh.setRefreshing(false);

            } else {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "Video Not Found", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles only request code 200, a video capture result. On success the activity restarts
        // itself so a fresh scan picks up the new file, and the toast shows the returned URI.
        if (requestCode == 200) {
            String resultMessage;
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, Main2Activity.class));
                finish();
                resultMessage = "Video saved to:\n" + data.getData();
            } else if (resultCode == RESULT_CANCELED) {
                resultMessage = "User cancelled the video capture.";
            } else {
                resultMessage = "Video capture failed.";
            }
            Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search and restores the title; the activity closes only
        // when the search is already collapsed.
        if (searchView.isIconified()) {
            super.onBackPressed();
            return;
        }
        searchView.setIconified(true);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Must be found before loadVideos runs, because it calls setRefreshing on this view.
        swipeRefresh = findViewById(R.id.swiperefresh);

        loadVideos();
        int permissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission(Main2Activity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = android.support.v4.content.ContextCompat.checkSelfPermission(Main2Activity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both are
        // granted; otherwise the prompt is shown and the scan waits for
        // onRequestPermissionsResult.
        if ((permissionWrite | permissionRead) == PackageManager.PERMISSION_GRANTED)
            new VideoLoadTask().execute();
        else
            requestStoragePermissions();


        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener());

        // The task's onPostExecute runs on the main thread after onCreate returns, so
        // recyclerView, titleView and searchView are set by the time populateFolders uses them.
        recyclerView = findViewById(R.id.rvList);
        titleView = findViewById(R.id.title);
        titleView.setText("MaxPlayer");
        searchView = findViewById(R.id.search);

    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Swipe refresh reruns only the MediaStore scan into videoList; the folder grid built
            // from VideoLoader's result is left as it is.
            loadVideos();

        }
    }

    /**
     * Runs VideoLoader's scan off the main thread and hands the result to populateFolders on the
     * main thread.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        protected ArrayList<VideoItem> scanVideos(Void... params) {
            return VideoLoader.loadVideos(Main2Activity.this);
        }

        protected void showVideos(ArrayList<VideoItem> result) {
            populateFolders(result);
            super.onPostExecute(result);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            return scanVideos(params);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            showVideos(videos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Hides the title while the search field is expanded.
            titleView.setVisibility(View.GONE);
        }
    }

    class CloseListener implements SearchView.OnCloseListener {
        @Override
        public boolean onClose() {
            titleView.setVisibility(View.VISIBLE);
            // Listeners are registered only in populateFolders, after folderAdapter is set, so it
            // is non-null here. The search results are replaced by a new one-column folder grid
            // over folders, and returning false lets SearchView collapse as usual.
            folderAdapter.filter("");
            recyclerView = findViewById(R.id.rvList);
            folderAdapter = new FolderAdapter(Main2Activity.this, folders);
            recyclerView.setLayoutManager(new GridLayoutManager(Main2Activity.this, 1));
            recyclerView.setAdapter(folderAdapter);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the one requestStoragePermissions uses. Only the first result, the read
            // permission, decides whether the scan starts, and a denial starts nothing.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new VideoLoadTask().execute();
                }
            }
        }
    }

    class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Every item spans one column, so in the one-column grids used here each folder takes
            // a full row.
            return 1;
        }
    }

    class QueryTextListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each keystroke rescans MediaStore before filtering. Non-empty text swaps in a linear
            // VideoAdapter over the fresh videoList and filters it, and cleared text goes back to
            // the folder grid. Returning false leaves the default handling to SearchView.
            titleView.setVisibility(View.GONE);
            loadVideos();
            if (newText.length() != 0) {
                recyclerView = findViewById(R.id.rvList);
                adapter = new VideoAdapter(Main2Activity.this, videoList, 0);
                recyclerView.setLayoutManager(new LinearLayoutManager(Main2Activity.this));
                recyclerView.setAdapter(adapter);
                adapter.filter(newText);

            } else {
                folderAdapter.filter("");

                recyclerView = findViewById(R.id.rvList);
                folderAdapter = new FolderAdapter(Main2Activity.this, folders);
                recyclerView.setLayoutManager(new GridLayoutManager(Main2Activity.this, 1));
                recyclerView.setAdapter(folderAdapter);

            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }

    /**
     * Groups the scan by folder path. Each video builds a probe Folder holding only its path, and
     * contains/indexOf look that probe up in folders. A match appends the video to the existing
     * folder; no match adds a new folder named from the video. For videos in /a, /a and /b the
     * result is two folders, /a with two videos and /b with one, in first-seen order.
     */
    private void populateFolders(ArrayList<VideoItem> result) {
        videos = result;
        folders = new ArrayList<>();
        Folder folder;
        for (VideoItem video : videos) {
            folder = new Folder();
            folder.setPath(video.getFolderPath());

            if (folders.contains(folder)) {
                folder = folders.get(folders.indexOf(folder));
                if (folder.videos == null) folder.videos = new ArrayList<>();
                folder.videos.add(video);
            } else {
                folder = new Folder();
                folder.setName(video.getFolderName());
                folder.setPath(video.getFolderPath());
                folder.videos = new ArrayList<>();
                folder.videos.add(video);
                folders.add(folder);
            }
        }

        folderAdapter = new FolderAdapter(this, folders);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(5));
        recyclerView.setAdapter(folderAdapter);
        gridLayoutManager.setSpanSizeLookup(new GridSpanLookup());

        // Runs after videos is set, so a launch intent can be matched against the scan.
        handleIntent();

        // Search listeners are wired only here, after folderAdapter exists, because the close and
        // clear handlers call it.
        searchView.setOnSearchClickListener(new SearchClickListener());
        searchView.setOnCloseListener(new CloseListener());
        searchView.setOnQueryTextListener(new QueryTextListener());

    }

    private void requestStoragePermissions() {
        // Re-checks both permissions, prompts with request code 1 if either is missing, and
        // otherwise starts the scan directly.
        int permissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        } else {
            new VideoLoadTask().execute();
        }
    }

    private void handleIntent() {
        // Resolves the launch intent's data to a location string, then opens it in PlayerActivity;
        // intents whose action is not ACTION_VIEW are ignored.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            String location = null;

            if (getIntent().getData() != null && getIntent().getData().getScheme() != null &&
                    getIntent().getData().getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                // For content URIs, the authority decides how a path is obtained.
                String authority = getIntent().getData().getHost();

                // Media and MMS providers expose the file path in the DATA column; a missing row
                // or a failed query leaves location null, so nothing is opened.
                if (authority.equals("media") || authority.equals("mms")) {
                    location = null;

                    try {
                        Cursor cursor = getContentResolver().query(getIntent().getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                            if (cursor.moveToFirst()) location = cursor.getString(columnIndex);
                            cursor.close();
                        }

                    } catch (Exception e) {
                        Log.e("Media File: ", "Couldn't read the file from media or MMS");
                    }

                } else if (authority.equals("com.fsck.k9.attachmentprovider")
                        || authority.equals("gmail-ls")) {
                    // These attachments have no file path, so the content is copied into the
                    // Download folder under its display name and that copy is played.
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(getIntent().getData(), new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            final String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                            cursor.close();

                            Log.i("Media File: ", "Getting file " + filename + " from content:// URI");
                            File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/");
                            File target = new File(downloadDir, filename);
                            // Rejects a display name whose canonical path leaves the Download
                            // folder, such as one holding ../; the catch below then logs it and
                            // location stays null.
                            if (!target.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                                throw new IOException("Invalid file name: " + filename);
                            }
                            InputStream is = getContentResolver().openInputStream(getIntent().getData());
                            OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Download/" + filename);
                            byte[] buffer = new byte[1024];
                            int len;
                            // read returns -1 at end of stream, which ends the loop; a read of 0
                            // writes nothing and the loop continues.
                            while ((len = is.read(buffer)) >= 0) {
                                os.write(buffer, 0, len);
                            }
                            os.close();
                            is.close();
                            location = Environment.getExternalStorageDirectory().getPath() + "/Download/" + filename;
                        } else {
                            location = null;
                        }
                    } catch (Exception e) {
                        Log.e("Media File: ", "Couldn't download file from mail URI");

                    }
                } else {
                    // Any other content authority falls back to the URI's path component.
                    location = getIntent().getData().getPath();
                }
            } else if (getIntent().getDataString() != null) {
                // Non-content data is used in its string form. A string with no slash is taken as
                // percent-encoded, so %2Fstorage%2Fa.mp4 decodes to /storage/a.mp4.
                location = getIntent().getDataString();
                if (!location.contains("/")) {
                    try {
                        location = URLDecoder.decode(location, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.w("Media File: ", "UnsupportedEncodingException while decoding MRL " + location);
                    }
                }
            } else {
                Log.e("Media File: ", "Couldn't understand the intent");
            }

            if (location != null) {
                VideoItem video = null;
                for (VideoItem item : videos) {
                    // Each scanned path is percent-encoded like a URL, keeping the listed
                    // characters, so /storage/My Movies/a.mp4 becomes /storage/My%20Movies/a.mp4.
                    // The location loses any file:/ scheme prefix before /storage, the two are
                    // compared ignoring case, and the first match wins.
                    String path = Uri.encode(item.getPath(), "@#&=*+-_.,:!?()/~'%");
                    path = path.replace("{", "%7b"); path = path.replace("}", "%7d");
                    if (path.equalsIgnoreCase(location.replace("file:///storage", "/storage").replace("file://storage", "/storage").replace("file:/storage", "/storage"))) {
                        video = item;
                        break;
                    }
                }
                // A file found in the scan opens with its position in the static videos list.
                // Anything else opens as a single URL, in a list of its own.
                Bundle bundle = new Bundle();
                if (video != null) {
                    // The position is an index into videos, the same list sent as ARRAYLIST, so
                    // the player starts at the matched file.
                    int position = videos.indexOf(video);
                    Intent i = new Intent(this, PlayerActivity.class);
                    i.setAction("video_list");
                    i.putExtra("position", position);
                    i.putExtra("name", video.getTitle());
                    bundle.putSerializable("ARRAYLIST", videos);
                    i.putExtra("BUNDLE", bundle);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, PlayerActivity.class);
                    i.setAction("video_single");
                    i.putExtra("url", location);
                    // The last path segment names the video, for example clip.mp4 from
                    // /storage/x/clip.mp4.
                    i.putExtra("name", Uri.parse(location).getLastPathSegment());
                    VideoItem single = new VideoItem();
                    single.setPath(location);
                    bundle.putSerializable("ARRAYLIST", new ArrayList<>(Collections.singletonList(single)));
                    i.putExtra("BUNDLE", bundle);
                    startActivity(i);
                }
            }
        }
    }

}
