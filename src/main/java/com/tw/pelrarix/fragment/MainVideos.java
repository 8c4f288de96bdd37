/*
 * Hosts a sort spinner whose entries come from R.array.entries_sort. Each selection hands
 * VideosBySort.newInstance(position) to changeSubPage and saves the position under
 * SPINNER_POSITION_SORT. initSpinnerSort restores that saved position when the view is created, so
 * the previous sort page comes back. changePage is overridden to replace R.id.mainLayout through
 * the support fragment manager.
 */
package com.tw.pelrarix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.SpinnerAdapter;
import com.tw.pelrarix.utils.MyUtils;

public class MainVideos extends BaseFragment {

    private static final String SPINNER_POSITION_SORT = "SPINNER_POSITION_SORT";

    private ArrayAdapter<String> mAdapter;
    private Spinner mSpinner;
    private final static int LOADER_INIT_ID = "MainCategories".hashCode();

    @Override
    protected void changePage(Fragment fragment) {
        if (fragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainLayout, fragment)
                    .commit();
        }
    }

    private void initSpinnerSort(View view) {
        mSpinner = (Spinner) view.findViewById(R.id.spinner);

        String[] items = (getResources().getStringArray(R.array.entries_sort));
        mAdapter = new SpinnerAdapter(getActivity(), items, SpinnerAdapter.PageType.VIDEOS);
        mAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner position itself is the argument to VideosBySort, so the order of
                // R.array.entries_sort has to match what VideosBySort expects.
                changeSubPage(VideosBySort.newInstance(position));

                MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_SORT, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The saved index is used only if it is below the entry count, otherwise the first entry
        // is used. For example, a saved 5 with 4 sort entries gives 0.
        int i = MyUtils.getPrefInt(getActivity(), SPINNER_POSITION_SORT, 0);
        if (i < mAdapter.getCount()) mSpinner.setSelection(i);
        else mSpinner.setSelection(0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_videos_and_categories, container, false);
        initSpinnerSort(contentView);

        return contentView;

    }
}
