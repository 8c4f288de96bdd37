/*
 * Lists recently viewed videos by joining two queries. It first reads the track_id values stored
 * under LAST_VIEW_URI, newest date_added first. It then gives a CursorLoader a MediaStore query
 * limited to those ids. onCreateView stores the grid before initList, which sets a VideoAdapter
 * with no cursor and restarts the loader with this fragment as callbacks.
 */
package com.tw.pelrarix.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.VideoAdapter;
import com.tw.pelrarix.db.MyProvider;

public class MainLastView extends DBFragment {

    protected static int LOADER_ID = "MainLastView".hashCode();

    protected AbsListView grid;

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // Builds a comma-separated id list with no trailing comma, because a comma is added only
        // when the row is not the last. For example, track ids 12, 7 and 30 give "_id IN
        // (12,7,30)". With no rows the selection becomes "_id IN ()".
        StringBuilder IDs = new StringBuilder();
        String ids;

        // This lookup runs synchronously inside getCursorLoader, and its cursor is closed before
        // the loader is created.
        Cursor cursor = getActivity().getContentResolver()
                .query(MyProvider.LAST_VIEW_URI, null, null, null, "date_added DESC");


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    IDs.append(cursor.getString(cursor.getColumnIndex("track_id")));

                    if (!cursor.isLast()) {
                        IDs.append(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        ids = IDs.toString();

        String selection = MediaStore.Video.Media._ID + " IN (" + ids + ")";

        return new CursorLoader(getActivity()
                , MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , null
                , selection
                , null
                , null
        );
    }

    /**
     * The same id on every call, so each initList restarts the one loader instead of leaving the
     * earlier ones running.
     */
    protected int getLoaderId() {
        return LOADER_ID;
    }


    protected void initList() {
        String[] mFrom = new String[]{MediaStore.Video.Media.TITLE};
        int[] mTo = new int[]{R.id.title};

        // The adapter starts with a null cursor and gets its rows from the loader restarted just
        // below.
        adapter = new VideoAdapter(getActivity(), R.layout.row_video, null, mFrom, mTo);
        grid.setAdapter(adapter);

        getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor itemAtPosition = (Cursor) parent.getItemAtPosition(position);
                // Starts playback from the clicked row's cursor and position, passing false as the
                // last argument.
                playVideos(getActivity(), itemAtPosition, position, false);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {

        View contentView = inflater.inflate(getLayout(), container, false);

        grid = (AbsListView) contentView.findViewById(R.id.grid);
        initList();

        return contentView;
    }

}
