/*
 * Shows the device's videos grouped by folder in a ListView and opens a list screen for a tapped
 * folder, with an Audience Network interstitial ad. onCreateView initializes the ad SDK, prepares
 * the ad, finds the views and starts FolderLoadTask, which loads videos off the main thread
 * through VideoLoader and hands them to setupFolders on the main thread. setupFolders rebuilds the
 * static videoList and folderList and binds FolderAdapter2 to them. A tap stores the position in
 * Settings.folderPosition and in an intent extra, shows or loads the ad, and starts ListActivity.
 */
package com.tw.pelrarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.Folder;
import com.tw.pelrarix.adapter.FolderAdapter2;
import com.tw.pelrarix.adapter.ListActivity;
import com.tw.pelrarix.adapter.Settings;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.adapter.VideoLoader;

import java.util.ArrayList;

public class FoldersFragment extends Fragment {
    public InterstitialAd interstitialAd;
    Context context;
    View rootView;
     RecyclerView recyclerView;
     FolderAdapter2 folderAdapter;
    ListView folderListView;
    /**
     * Static, so these lists outlive this fragment instance; each setupFolders call replaces them.
     */
    public static  ArrayList<VideoItem> videoList;
    public static  ArrayList<Folder>  folderList;
    private final String tag = getTag();
    /**
     * The placement id comes from a string resource; the listener only acts on dismissal,
     * reloading so a later tap can show a fresh ad.
     */
    private void setupInterstitialAd(Context context) {
        this.interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_interstitial));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads only when no ad is already loaded, so a ready ad is not requested again.
                if (FoldersFragment.this.interstitialAd != null && !FoldersFragment.this.interstitialAd.isAdLoaded()) {
                    FoldersFragment.this.interstitialAd.loadAd();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * When no ad has loaded yet this starts a load instead of showing, so a tap before loading
     * finishes displays no ad.
     */
    public void showInterstitialAd() {
        if (this.interstitialAd == null || !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        } else {
            this.interstitialAd.show();
        }
    }
    protected void findViews(View rootView) {
        this.recyclerView = rootView.findViewById(R.id.rvList);
        this.folderListView = rootView.findViewById(R.id.listview_folders);
    }
    /**
     * Runs on the main thread from onPostExecute; findViews must already have set folderListView.
     * Folders appear in the order their first video appears.
     */
    protected void setupFolders(ArrayList<VideoItem> videoList) {
        this.videoList = videoList;
        folderList = new ArrayList<>();
        // group the videos by the folder they are in
        for (VideoItem video : this.videoList) {
            Folder probe = new Folder();
            probe.setPath(video.getFolderPath());
            // contains and indexOf rely on Folder.equals; the probe carries only the path, so
            // videos in /a, /a and /b give two folders, the first holding two videos.
            if (folderList.contains(probe)) {
                Folder folder = folderList.get(folderList.indexOf(probe));
                if (folder.videos == null) {
                    folder.videos = new ArrayList<>();
                }
                folder.videos.add(video);
            } else {
                Folder folder = new Folder();
                folder.setName(video.getFolderName());
                folder.setPath(video.getFolderPath());
                folder.videos = new ArrayList<>();
                folder.videos.add(video);
                folderList.add(folder);
            }
        }
        // The adapter wraps the static folderList itself, so the list shown is the one this call
        // just built.
        this.folderAdapter = new FolderAdapter2(getActivity(), folderList);
        this.folderListView.setAdapter(this.folderAdapter);
    }


    /**
     * doInBackground delegates to loadVideos on a worker thread; onPostExecute runs on the main
     * thread and passes the result to publishFolders.
     */
    private class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        protected ArrayList<VideoItem> loadVideos(Void... params) {
            return VideoLoader.loadVideos(getActivity());
        }

        protected void publishFolders(ArrayList<VideoItem> videoList) {
            FoldersFragment.this.setupFolders(videoList);
            super.onPostExecute(videoList);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            publishFolders(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from the container the view is inflated into.
        this.context = container.getContext();
        this.rootView = inflater.inflate(R.layout.folders_fragment, container, false);
        AudienceNetworkAds.initialize(getActivity());
        setupInterstitialAd(getActivity());
        findViews(this.rootView);
        // The load finishes later, so the list stays empty until onPostExecute fills it; findViews
        // has run by now, which setupFolders needs.
        new FolderLoadTask().execute();
        folderListView.setOnItemClickListener(new FolderClickListener());
        return this.rootView;
    }
    class FolderClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is passed both through Settings.folderPosition and the
            // "position" extra.
            Settings.folderPosition = position;
            Intent intent = new Intent(FoldersFragment.this.getActivity(), ListActivity.class);
            intent.putExtra("position", position);
            // The ad call comes before starting ListActivity, so a loaded ad is shown as the new
            // screen opens.
            FoldersFragment.this.showInterstitialAd();
            FoldersFragment.this.startActivity(intent);
        }
    }
}
