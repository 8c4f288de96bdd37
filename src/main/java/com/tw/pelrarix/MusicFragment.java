/*
 * Reads the media store's audio into Album objects, lists them with their track counts, and on an
 * album tap swaps that list for a RecyclerView of the album's tracks built by TrackAdapter.
 * consumesBackPress and handleBackPress let the hosting activity go back from tracks to albums. A
 * track tap sends the whole album list, the album index saved by showAlbum and the track position
 * to MainActivity.playTrack. showAlbum therefore has to run before any track tap.
 */
package com.tw.pelrarix;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Music tab: the albums of the media store's audio, then the tracks of the album tapped. A
 * track tap hands the albums to MainActivity.playTrack.
 */
public class MusicFragment extends Fragment implements TrackClickListener {
    /**
     * True while an album's tracks are shown, so back returns to the albums.
     */
    public boolean consumesBackPress = false;
    /**
     * Replaced on each onCreateView. Row i of albumList shows albums.get(i), because the labels
     * are built in this list's order.
     */
    List<Album> albums = new ArrayList<>();
    ListView albumList;
    RecyclerView trackList;
    /**
     * The album whose tracks are shown. It is set by showAlbum and read on each track tap.
     */
    int albumIndex;

    /**
     * Groups the audio rows by album id, in album then title order, and takes each album's art
     * from the albums table.
     */
    static List<Album> loadAlbums(Context context) {
        // Keeps albums in the order of their first row. The query sorts by album then title, so
        // albums come out by name, with each album's tracks in title order.
        Map<Long, Album> byId = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.ALBUM + " ASC, " + MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor leaves the map empty, so the fragment shows no albums.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is ALBUM_ID, then album name, title,
                // artist and file path.
                Album album = byId.get(cursor.getLong(0));
                if (album == null) {
                    album = new Album();
                    album.name = cursor.getString(1);
                    byId.put(cursor.getLong(0), album);
                }
                // Every row appends to all three lists, so index i of each belongs to the same
                // track.
                album.trackNames.add(cursor.getString(2));
                album.artistNames.add(cursor.getString(3));
                album.trackPaths.add(cursor.getString(4));
            }
            cursor.close();
        }
        // A second query for art. Album rows whose id matches no audio album are skipped, and
        // albums with no row here keep a null art path.
        Cursor art = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
        if (art != null) {
            while (art.moveToNext()) {
                Album album = byId.get(art.getLong(0));
                if (album != null)
                    album.albumArtPath = art.getString(1);
            }
            art.close();
        }
        return new ArrayList<>(byId.values());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_fragment, container, false);
        albumList = rootView.findViewById(R.id.lvalbums);
        trackList = rootView.findViewById(R.id.rvtracks);
        trackList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Loads synchronously on each view creation, so both media store queries run on the main
        // thread.
        albums = loadAlbums(getActivity());
        List<String> names = new ArrayList<>();
        for (Album album : albums)
            names.add(album.name + "  (" + album.trackNames.size() + " tracks)");
        albumList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbum(position);
            }
        });
        return rootView;
    }

    /**
     * Builds a fresh adapter on each tap. position indexes albums directly, since the album rows
     * were built in that order.
     */
    void showAlbum(int position) {
        albumIndex = position;
        TrackAdapter adapter = new TrackAdapter(getActivity(), position, albums);
        adapter.setTrackClickListener(this);
        trackList.setAdapter(adapter);
        albumList.setVisibility(View.GONE);
        trackList.setVisibility(View.VISIBLE);
        consumesBackPress = true;
    }

    /**
     * Only swaps visibility back. The track adapter and albumIndex stay as they were until the
     * next album tap.
     */
    public void handleBackPress() {
        trackList.setVisibility(View.GONE);
        albumList.setVisibility(View.VISIBLE);
        consumesBackPress = false;
    }

    /**
     * position is the track's index within the shown album. The cast requires the hosting activity
     * to be MainActivity, or a ClassCastException is thrown.
     */
    @Override
    public void onTrackClick(View v, int position) {
        ((MainActivity) getActivity()).playTrack(albums, albumIndex, position);
    }
}
