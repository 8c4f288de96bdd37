/*
 * Shows a spinner of video folder names headed by an All entry. Picking an entry puts
 * MediaByCategory for that name into the sub page and saves the spinner position in preferences.
 * The names come from SqlLoader.initVideosAlbums through the activity's LoaderManager, and the
 * spinner is built only once that load finishes.
 */
package com.tw.pelrarix.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.SpinnerAdapter;
import com.tw.pelrarix.loader.SqlLoader;
import com.tw.pelrarix.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/******************************************************************************
 * <h1><strong>Categories (folders).</strong></h1>
 * Displays a list with categories, depending on our choice in Spinner,
 * initialized in {@link #initSpinner(HashSet)} .
 *****************************************************************************/

public class MainCategories extends BaseFragment {

    private static final String SPINNER_POSITION_CATEGORIES = "SPINNER_POSITION_CATEGORIES";
    /**
     * Hash of the class's simple name, the same across runs and instances.
     */
    private static final int LOADER_INIT_ID = MainCategories.class.getSimpleName().hashCode();
    private Spinner mSpinner;
    private ArrayAdapter<String> mAdapter;
    /**
     * Replaced by each loaded set. HashSet keeps no order, so the folder order in the spinner is
     * not fixed.
     */
    private HashSet<String> listAlbums = new HashSet<>();
    private LoaderManager.LoaderCallbacks<HashSet<String>> loaderCallback = new LoaderManager.LoaderCallbacks<HashSet<String>>() {
        @Override
        public Loader<HashSet<String>> onCreateLoader(int id, Bundle args) {
            return SqlLoader.initVideosAlbums(getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<HashSet<String>> loader, HashSet<String> strings) {
            // A null result leaves the previous set and spinner unchanged.
            if (strings != null) {
                listAlbums = strings;
                initSpinner(strings);
            }
        }

        @Override
        public void onLoaderReset(Loader<HashSet<String>> loader) {
        }
    };

    private void initSpinner(HashSet<String> albums) {
        List<String> items = new ArrayList<>();
        // The All label sits at position 0, so the fallback selection below lands on it. It is
        // passed to MediaByCategory like any folder name.
        items.add(getString(R.string.all));
        for (String s : albums) {
            items.add(s);
        }
        // A new adapter is built on every load, replacing the previous one.
        mAdapter = new SpinnerAdapter(getActivity(), items.toArray(new String[0]), SpinnerAdapter.PageType.FOLDERS);
        mAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        // The listener is attached before the selection is restored, so restoring the selection
        // also opens that folder's sub page and saves the position again.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                changeSubPage(MediaByCategory.newInstance(item));
                MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_CATEGORIES, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The position saved earlier may no longer fit: with 4 entries, a saved 5 fails the check
        // and the spinner goes back to All.
        int pos = MyUtils.getPrefInt(getActivity(), SPINNER_POSITION_CATEGORIES, 0);
        if (pos < mAdapter.getCount())
            mSpinner.setSelection(pos);
        else
            mSpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_videos_and_categories, container, false);

        mSpinner = (Spinner) v.findViewById(R.id.spinner);

        // initLoader alone would reuse a loader that had already finished and redeliver its cached
        // set, so forceLoad starts a fresh query each time the view is created. savedInstanceState
        // is passed as the args bundle, but onCreateLoader ignores it.
        getActivity().getLoaderManager().initLoader(LOADER_INIT_ID, savedInstanceState, loaderCallback).forceLoad();

        return v;
    }

}
