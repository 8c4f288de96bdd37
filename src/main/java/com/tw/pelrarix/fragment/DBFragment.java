/*
 * Base for fragments that show rows from the app's own provider. The subclass supplies the loader,
 * and each result is swapped into the adapter and kept in currentCursor. LOADER_ID is derived from
 * the concrete class's simple name, so different subclasses normally get different ids.
 * CustomCursorAdapter binds rows through SimpleCursorAdapter and tags each row's menu button with
 * its list position for a shared click listener.
 */
package com.tw.pelrarix.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

import com.tw.pelrarix.R;

public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected final String TAG = getClass().getSimpleName();
    protected Class<?> clz = getClass();
    /**
     * The hash of the subclass's simple name gives each concrete fragment type its own stable id
     * across runs. Two names with the same hash would share an id.
     */
    protected int LOADER_ID = clz.getSimpleName().hashCode();
    protected Cursor currentCursor;
    protected SimpleCursorAdapter adapter;
    protected AbsListView grid;
    protected String id;
    protected int currentPosition;
    protected boolean isFirstCall = true;
    protected static final int REQUEST_SONG_MENU = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so a configuration change destroys it and rebuilds it with
        // fresh fields.
        setRetainInstance(false);
    }

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null adapter or a null cursor leaves both the adapter and currentCursor as they were.
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
            // Always matches what the adapter shows; a loader reset clears it.
            currentCursor = cursor;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) adapter.swapCursor(null);
        // Cleared together with the adapter, so nothing keeps a cursor the loader is about to
        // release.
        currentCursor = null;
    }


    protected class CustomCursorAdapter extends SimpleCursorAdapter {

        protected LayoutInflater mInflater;
        private int row;
        private Context mContext;
        private View.OnClickListener menuTrackListener;

        public CustomCursorAdapter(Context context, int layout, Cursor cc,
                                   String[] from, int[] to) {
            super(context, layout, cc, from, to, 0);
            // The row layout is kept so getView can inflate it directly.
            this.row = layout;
            mContext = context;
            mInflater = LayoutInflater.from(context);
            menuTrackListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Cursor cursor = (Cursor) getItem(position);
                }
            };
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Falls back to inflating the row layout when the superclass returns no view.
            if (view == null) view = View.inflate(mContext, row, null);
            ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
            if (menuButton != null) {
                // One listener serves every row. The tag is set again on each call because
                // recycled views arrive carrying a previous row's position.
                menuButton.setOnClickListener(menuTrackListener);
                menuButton.setTag(position);
            }
            return view;
        }
    }
}
