/*
 * Lists the favorite entries stored under one playlist name, loaded through the app's content
 * provider into a FavoriteAdapter. createInstance packs the playlist id and name into the
 * arguments, and onCreate reads them back. getCursorLoader filters on the name, so the arguments
 * must be read before the loader starts, which the onCreate-then-onCreateView order ensures.
 * Tapping a row rebuilds a Track from the cursor and plays it only if it is a video. initTracks
 * converts a whole cursor into Track objects and closes it.
 */
package com.tw.pelrarix.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.FavoriteAdapter;
import com.tw.pelrarix.db.MyProvider;
import com.tw.pelrarix.db.MySql;
import com.tw.pelrarix.model.Track;
import com.tw.pelrarix.utils.MyUtils;

import java.util.ArrayList;

/******************************************************************************
 * <h1><strong>A list with favorite videos and music.</strong></h1>
 *****************************************************************************/

public class Favorite extends DBFragment {

    /**
     * Hides the per-instance LOADER_ID inherited from DBFragment, and getLoaderId returns this one
     * instead. Because it is the same for every Favorite instance, a second Favorite page restarts
     * the first one's loader.
     */
    protected static int LOADER_ID = Favorite.class.getSimpleName().hashCode();
    /**
     * Hides DBFragment's grid field; this class assigns and reads only its own.
     */
    protected AbsListView grid;
    private String mPlaylistId;
    private String mPlaylistName;

    /**
     * Stores both values as arguments, so they survive the framework recreating the fragment.
     */
    public static Favorite createInstance(String playlistId, String playlistName) {
        Favorite fragment = new Favorite();
        Bundle args = new Bundle();
        args.putString("EXTRA_PLAYLIST_ID", playlistId);
        args.putString("EXTRA_PLAYLIST_NAME", playlistName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // The name is bound as a parameter, so quotes in it need no escaping. The null projection
        // returns all columns, and the null sort order leaves the row order to the provider.
        String selection = "playlist_name = ?";
        String[] selectionArgs = {mPlaylistName};
        return new CursorLoader(getActivity(), MyProvider.FAVORITE_URI, null, selection, selectionArgs, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, both fields stay null.
        if (args != null) {
            mPlaylistId = args.getString("EXTRA_PLAYLIST_ID");
            mPlaylistName = args.getString("EXTRA_PLAYLIST_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout follows the global list/grid setting, so every layout it can pick must
        // contain an AbsListView with the id grid.
        View v = inflater.inflate(getLayout(), container, false);
        grid = (AbsListView) v.findViewById(R.id.grid);
        initList();
        return v;
    }

    /**
     * The same id on every call, so restartLoader on a recreated view replaces the earlier view's
     * loader instead of leaving it running.
     */
    protected int getLoaderId() {
        return LOADER_ID;
    }

    protected void initList() {
        // Only track_name is bound automatically, to the title view; FavoriteAdapter also receives
        // the playlist name.
        String[] from = new String[]{"track_name"};
        int[] to = new int[]{R.id.title};

        adapter = new FavoriteAdapter(getActivity(), R.layout.row_video, null, from, to, mPlaylistName);

        grid.setAdapter(adapter);

        // The adapter is set first because onLoadFinished swaps a cursor in only when the adapter
        // is non-null. The activity's LoaderManager is used, so the loader outlives this
        // fragment's view until the next view restarts it.
        getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the adapter's cursor moved to row i, so
                // MySql.initTrack reads that row.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                Track trackList = MySql.initTrack(cursor);
                // Entries that are not videos are ignored on tap.
                if (trackList.isVideo())
                    MyUtils.playVideo(getActivity(), trackList, true);
            }
        });
    }

    /**
     * Copies every row into a Track, starting from the first row whatever the cursor's position.
     * It then closes the cursor, so the caller must not use it afterwards; a null cursor gives an
     * empty list.
     */
    protected ArrayList<Track> initTracks(Cursor cursor) {
        ArrayList<Track> listResult = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Track track = new Track();
                String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
                String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
                String stream = cursor.getString(cursor.getColumnIndex("stream"));
                String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
                String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
                String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                track.setId(trackId);
                track.setTitle(trackName);
                track.setPath(stream);
                track.setType(type);
                track.setThumbnailURL(artwork);
                track.setDuration(trackDuration);
                track.setPublisgedAt(publishedAt);
                listResult.add(track);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return listResult;
    }

}
