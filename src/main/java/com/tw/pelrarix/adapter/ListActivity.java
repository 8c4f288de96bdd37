/*
 * Shows the videos of one folder chosen on another screen, with a search box that filters them by
 * title. On create it inflates the layout, loads a banner ad and opens a local database. When
 * Settings.folderPosition names a folder in FoldersFragment.folderList, it hands that folder's
 * videos to a VideoAdapter. The search listeners hide the title while a search is open and pass
 * each query to the adapter's filter. Back or the up arrow first collapses an open search and only
 * then finishes with RESULT_OK.
 */
package com.tw.pelrarix.adapter;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.tw.pelrarix.R;
import com.tw.pelrarix.fragment.FoldersFragment;

import java.util.ArrayList;

public class ListActivity extends BaseActivity {
    /**
     * Static; it holds the folder's own list object from FoldersFragment.folderList, which the
     * adapter filters in place.
     */
    public static ArrayList<VideoItem> videos;
    int position;
    RecyclerView recyclerView;
    SearchView searchView;
    TextView titleView;
    SQLiteDatabase database;
    private AdView adView;
    private VideoAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    public void loadBannerAd() {
        // Banner of fixed 50dp height, with its placement id read from string resources.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onBackPressed() {
        // An iconified search box means no search is open, so back leaves the screen.
        if (this.searchView.isIconified()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Otherwise back only collapses the search and shows the title again.
        this.searchView.setIconified(true);
        this.titleView.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        loadBannerAd();
        // Opens or creates the local database, which is closed again in onDestroy.
        database = openOrCreateDatabase("max player", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        database.execSQL("create table if not exists maxplayer(id text ,time integer)");
        recyclerView = findViewById(R.id.rvList);
        titleView = findViewById(R.id.title);
        searchView = findViewById(R.id.search);
        // The folder index comes from Settings.folderPosition. With a negative index or no folder
        // list, the screen stays empty and the search box gets no listeners.
        position = Settings.folderPosition;
        if (position >= 0 && FoldersFragment.folderList != null) {
            videos = FoldersFragment.folderList.get(position).videos;
            adapter = new VideoAdapter(this, videos, position);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new SpacingDecoration(0));
            recyclerView.setAdapter(adapter);
            titleView.setText(FoldersFragment.folderList.get(position).getName());
            // The listeners are attached only after the adapter exists, since the close and query
            // listeners call its filter.
            searchView.setOnSearchClickListener(new SearchClickListener());
            searchView.setOnCloseListener(new SearchCloseListener());
            searchView.setOnQueryTextListener(new QueryTextListener());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            titleView.setVisibility(View.GONE);
        }
    }

    class SearchCloseListener implements SearchView.OnCloseListener {
        @Override
        public boolean onClose() {
            titleView.setVisibility(View.VISIBLE);
            adapter.filter("");
            // Returning false keeps SearchView's default close behaviour of clearing the text and
            // collapsing.
            return false;
        }
    }

    class QueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // False lets SearchView run its default submit action; filtering has already happened
            // as the text changed.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // An empty query restores the full list; any other text narrows it by title.
            if (newText.length() != 0) {
                adapter.filter(newText);
                return false;
            }
            adapter.filter("");
            return false;
        }
    }

    @Override 
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same rule as back.
        onBackPressed();
        return true;
    }
}
