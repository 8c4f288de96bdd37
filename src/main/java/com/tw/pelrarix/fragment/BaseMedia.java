/*
 * Abstract cursor-loader base in which onCreateLoader defers to the subclass's getCursorLoader and
 * each finished cursor is swapped into the subclass's SimpleCursorAdapter. A null adapter or a
 * null result leaves the adapter untouched, and a loader reset empties it.
 */
package com.tw.pelrarix.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

public abstract class BaseMedia extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Order clause that sorts by date_added with the newest first.
     */
    protected final static String sort = "date_added DESC";
    protected final String TAG = getClass().getSimpleName();
    /**
     * Static, so every subclass shares this one loader id unless it declares its own.
     */
    protected static int LOADER_ID = 3242234;
    protected Class<?> clz = getClass();
    protected SimpleCursorAdapter adapter;
    protected AbsListView grid;
    protected String id;
    protected int currentPosition;
    protected boolean isFirstCall = true;

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader(id, args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (adapter != null && data != null) {
            // swapCursor does not close the cursor it replaces, which leaves closing to the loader
            // that owns it.
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) adapter.swapCursor(null);
    }

}
