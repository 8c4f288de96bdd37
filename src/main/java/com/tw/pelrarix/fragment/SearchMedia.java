/*
 * Searches MediaStore videos by title. newInstance stores the query under "EXTRA_QUERY", onCreate
 * reads it, and getCursorLoader turns it into a LIKE filter. onCreateView stores the grid before
 * initList, which sets a VideoAdapter with no cursor and restarts the loader under this class's
 * LOADER_ID. Because of that restart, a new search fragment replaces the previous loader's results
 * instead of reusing them.
 */
package com.tw.pelrarix.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.VideoAdapter;

public class SearchMedia extends VideoMedia {

    /**
     * One fixed id for every search, so restartLoader in initList discards the previous search's
     * loader.
     */
    protected static int LOADER_ID = "SearchMedia".hashCode();

    private String mQuery;

    private int mOrder;

    public static SearchMedia newInstance(String query) {

        Bundle args = new Bundle();
        args.putString("EXTRA_QUERY", query);
        SearchMedia fragment = new SearchMedia();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Missing arguments leave mQuery null, and getCursorLoader then treats it like an empty
        // query.
        if (arguments != null) {
            mQuery = arguments.getString("EXTRA_QUERY");
        }
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {

        String selection = null;
        String[] selectionArgs = null;
        // An empty or null query loads every video. Otherwise the query is wrapped in % on both
        // sides, so "cat" becomes "%cat%" and matches any title containing it. It is bound as an
        // argument, not concatenated into the SQL.
        if (!TextUtils.isEmpty(mQuery)) {
            selection = MediaStore.Video.Media.TITLE + " like ?";

            selectionArgs = new String[]{"%" + mQuery + "%"};
        }
        Log.i("getCursorLoader", mQuery + "");
        Log.i("getCursorLoader", selection + "");

        return new CursorLoader(getActivity()
                , MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , null
                , selection
                , selectionArgs
                , null
        );
    }

    @Override
    protected void initList() {
        String[] mFrom = new String[]{MediaStore.Video.Media.TITLE};
        int[] mTo = new int[]{R.id.title};

        // The adapter starts with a null cursor and is filled by the loader restarted next.
        adapter = new VideoAdapter(getActivity(), R.layout.row_video, null, mFrom, mTo);
        grid.setAdapter(adapter);

        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor itemAtPosition = (Cursor) parent.getItemAtPosition(position);
                // Starts playback from the clicked row's cursor and position, passing true as the
                // last argument.
                playVideos(getActivity(), itemAtPosition, position, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {

        View contentView = inflater.inflate(getLayout(), container, false);

        // grid must be assigned before initList, which sets its adapter and click listener.
        grid = (AbsListView) contentView.findViewById(R.id.grid);
        initList();

        return contentView;
    }

}
