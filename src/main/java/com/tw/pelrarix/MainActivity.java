/*
 * Hosts the app's main screen: a three-tab pager of video, folder and music fragments above a
 * sliding-up player panel, plus a banner ad and menu actions. Fragments start playback through
 * playTrack, passing a list of albums and two indices. The first call binds and starts
 * MusicPlayBackService, and its connection callback hands the service the stored playlist and
 * track; later calls update the bound service directly. The service reports back through
 * onTrackChanged and updateProgress, which drive the seek bar, time labels and play icon. Button
 * clicks and seek-bar drags go the other way, straight to musicService, so they expect playTrack
 * to have connected it.
 */
package com.tw.pelrarix;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tw.pelrarix.fragment.FoldersFragment;
import com.tw.pelrarix.fragment.VideosFragment;

import java.util.List;

/**
 * Acts as its own listener for the player buttons, the seek bar, track-list taps and service
 * callbacks, so one instance links the player panel to the service.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TrackClickListener, PlaybackCallbacks {

    Toolbar toolbar;
    ViewPager viewPager;
    FoldersFragment folderFragment;
    MusicFragment musicFragment;
    RecyclerView trackList;
    TrackAdapter trackAdapter;
    VideosFragment videoFragment;
    SlidingUpPanelLayout slidingLayout;
    List<Album> playlist;
    ImageButton trackListButton, playButton, prevButton, nextButton, shuffleButton;
    SquareImageView albumArt;
    TextView trackNameView, artistNameView, currentTimeView, totalTimeView, drawerTrackNameView;
    SeekBar seekBar;
    /**
     * Album and track positions from the last playTrack call, kept so the service connection,
     * which arrives later, can start the same track.
     */
    int playlistIndex = 0;
    int trackIndex = 0;
    /**
     * Both storage permissions are requested together under request code 1, but
     * onRequestPermissionsResult looks only at the first result, the read permission.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Intent serviceIntent;
    private MusicPlayBackService musicService;
    /**
     * Becomes true only in onServiceConnected; until then musicService is null and playTrack only
     * stores the selection.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs after the bindService call in playTrack: it loads the saved playlist, plays the
            // saved track, then registers this activity for callbacks. serviceBound is set last,
            // so a playTrack call made before this point relies on these lines to start playback.
            MusicPlayBackService.LocalBinder binder = (MusicPlayBackService.LocalBinder) service;
            musicService = binder.getService();
            musicService.setPlaylist(playlist, playlistIndex);
            musicService.playTrack(trackIndex);
            musicService.setCallbacks(MainActivity.this);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes here; musicService keeps its last reference, and the
            // serviceBound checks in playTrack, getPlaybackPosition and onBackPressed then skip
            // the service.
            serviceBound = false;
        }
    };

    /**
     * With read access it creates new fragment instances; otherwise it asks for both storage
     * permissions, and the answer arrives in onRequestPermissionsResult with code 1.
     */
    private void initFragments() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            videoFragment = new VideosFragment();
            folderFragment = new FoldersFragment();
            musicFragment = new MusicFragment();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }
    private AdView adView;
    /**
     * Builds a 50-high banner from the ad unit id in string resources and adds it to
     * banner_container. The container must already exist, so onCreate calls this right after
     * setContentView.
     */
    public void loadBannerAd() {

        String id = this.getString(R.string.fb_banner);
        adView = new AdView(this, id, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);

        adContainer.addView(adView);
        adView.loadAd();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes other than 1 are ignored.
        switch (requestCode) {
            // Only the first result, for READ_EXTERNAL_STORAGE, decides whether the fragments are
            // reloaded.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted: the fragments the pager shows build their views
                    // again, which loads the media
                    for (Fragment fragment : new Fragment[]{videoFragment, folderFragment, musicFragment})
                        if (fragment.isAdded())
                            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                }
                break;
        }
    }

    /**
     * Called when a new track begins. The duration becomes the seek bar's maximum, so the
     * positions passed to updateProgress and seekTo are in the same unit as this duration.
     */
    @Override
    public void onTrackChanged(int duration, String trackName, String artistName) {
        seekBar.setMax(duration);
        totalTimeView.setText(TimeFormatter.formatDuration(duration));
        trackNameView.setText(trackName);
        // For a track "Song" by "Band", the drawer label reads "Now Playing • Song - Band".
        drawerTrackNameView.setText("Now Playing • " + trackName + " - " + artistName);
        artistNameView.setText(artistName);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int position, boolean fromUser) {
        // Only drags by the user seek. setProgress in updateProgress also fires this listener, but
        // with fromUser false, so it does not seek again.
        if (fromUser) {
            musicService.seekTo(position);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void updateProgress(final int position, final boolean playing) {
        // The label and the play/pause icon are set through runOnUiThread, which runs the block at
        // once on the UI thread and queues it otherwise. playing true shows the pause icon; false
        // shows the play icon.
        seekBar.setProgress(position);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentTimeView.setText(TimeFormatter.formatDuration(position));
                if (playing)
                    playButton.setImageResource(R.drawable.pause);
                else
                    playButton.setImageResource(R.drawable.play);
            }
        });
    }

    @Override
    public void onTrackClick(View v, int position) {
        // Plays the tapped position in the service's current playlist, then hides the list again.
        musicService.playTrack(position);
        TimeFormatter.hideView(trackList);
    }
    /**
     * Stores the selection, expands the panel, shows the names and art at once, and rebuilds the
     * track list for the chosen album. For example, playTrack(albums, 2, 5) shows track 5 of
     * albums.get(2) and hands the same two indices to the service. Both indices must fit their
     * lists, or get throws.
     */
    public void playTrack(List<Album> albums, int albumPosition, int trackPosition) {
        this.playlist = albums;
        playlistIndex = albumPosition;
        trackIndex = trackPosition;
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        trackNameView.setText(playlist.get(albumPosition).trackNames.get(trackPosition));
        artistNameView.setText(playlist.get(albumPosition).artistNames.get(trackPosition));
        trackAdapter = new TrackAdapter(this, albumPosition, playlist);
        trackAdapter.setTrackClickListener(this);
        trackList.setAdapter(trackAdapter);
        // A missing or unreadable art file makes decodeFile return null, which selects the bundled
        // default image.
        Bitmap bitmap = BitmapFactory.decodeFile(playlist.get(albumPosition).albumArtPath);
        if (bitmap != null)
            albumArt.setImageBitmap(bitmap);
        else
            albumArt.setImageResource(R.drawable.defaultalbumimage);
        // The list height is set to the art's current width; this is 0 if the art has not been
        // laid out yet.
        trackList.getLayoutParams().height = albumArt.getWidth();

        // serviceIntent doubles as a started flag. On the first call it binds and starts the
        // service, and the connection callback then plays the stored track.
        if (serviceIntent == null) {

            serviceIntent = new Intent(MainActivity.this, MusicPlayBackService.class);
            serviceIntent.setAction("com.monk.saber.action.startforeground");
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
        // On later calls the bound service is updated here directly. Between the first bind and
        // the connection this branch is skipped, and onServiceConnected covers it instead.
        if (serviceBound) {
            musicService.setPlaylist(playlist, playlistIndex);
            musicService.playTrack(trackIndex);
            playButton.setImageResource(R.drawable.pause);
        }

    }

    public void openPlayStore() {

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing for this app, built from its package name.
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(i);
    }

    public void openPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    public void shareApp() {

        // Shares the same listing link as plain text through the system chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id="
                        + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,
                "Share the link of App"));
    }

    /**
     * Implements PlaybackCallbacks, so whoever holds the callbacks can close this screen.
     */
    @Override
    public void closeActivity() {
        finish();
    }

    public void expandPanel() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Returns -1 until the service that playTrack binds is connected.
     */
    public int getPlaybackPosition() {
        if (serviceBound)
            return musicService.getPlaybackPosition();
        else
            return -1;
    }

    /**
     * Returns -1 before the first playTrack call, because serviceIntent is set only there. After
     * that it returns the album index even if the service is not yet connected.
     */
    public int getPlaylistIndex() {
        if (serviceIntent != null)
            return playlistIndex;
        else
            return -1;
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer, in this order: hide the track list, collapse the expanded
        // panel, let the music fragment handle it, or, while bound, move the task to the
        // background so playback continues. Only if none applies does the default handling finish
        // the activity.
        if (trackList.getVisibility() == View.VISIBLE)
            TimeFormatter.hideView(trackList);
        else if (slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (musicFragment.consumesBackPress)
            musicFragment.handleBackPress();
        else if (serviceBound)
            moveTaskToBack(true);
        else
            super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // Play pauses or starts the service's player directly and flips the icon to match;
        // updateProgress later sets the same icon from the reported state.
        switch (v.getId()) {
            case R.id.ibmpplay:
                if (musicService.isPlaying()) {
                    musicService.mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.play);
                } else {
                    musicService.mediaPlayer.start();
                    playButton.setImageResource(R.drawable.pause);
                }
                break;
            case R.id.ibmpprev:
                musicService.playPrevious();
                break;
            case R.id.ibmpnext:
                musicService.playNext();
                break;
            case R.id.ibshuffle:
                // toggleShuffle returns the new state, and true shows the shuffle-on icon.
                if (musicService.toggleShuffle())
                    shuffleButton.setImageResource(R.drawable.shuffleon);
                else
                    shuffleButton.setImageResource(R.drawable.shuffle);
                break;
            case R.id.ibtracklist:
                // Only INVISIBLE counts as closed and shows the list; any other visibility hides
                // it.
                if (trackList.getVisibility() == View.INVISIBLE)
                    TimeFormatter.showView(trackList);
                else
                    TimeFormatter.hideView(trackList);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, since loadBannerAd and every findViewById below look
        // up views in it.
        setContentView(R.layout.activity_main);
        
        loadBannerAd();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getItem reads the fragment fields when it is called, so it returns whichever instances
        // they hold at that time.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        folderFragment = new FoldersFragment();
        musicFragment = new MusicFragment();
        videoFragment = new VideosFragment();

        trackNameView = findViewById(R.id.tvmptrackname);
        artistNameView = findViewById(R.id.tvmpartistname);
        drawerTrackNameView = findViewById(R.id.tvdrawertrackname);
        currentTimeView = findViewById(R.id.tvmpcurrentduration);
        totalTimeView = findViewById(R.id.tvmptotalduration);
        // Selected text views let long names scroll as a marquee, if the layout enables it.
        drawerTrackNameView.setSelected(true);
        trackNameView.setSelected(true);
        artistNameView.setSelected(true);
        seekBar = findViewById(R.id.sbtrack);
        trackList = findViewById(R.id.rvtracklist);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setHasFixedSize(true);
        albumArt = findViewById(R.id.ivmpalbumart);
        trackListButton = findViewById(R.id.ibtracklist);
        playButton = findViewById(R.id.ibmpplay);
        prevButton = findViewById(R.id.ibmpprev);
        nextButton = findViewById(R.id.ibmpnext);
        shuffleButton = findViewById(R.id.ibshuffle);
        trackListButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        slidingLayout = findViewById(R.id.sliding_layout);
        // The player panel starts hidden and is first shown by playTrack.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The drawer label fades as the panel opens: an offset of 0 gives alpha 1, and a
                // fully open panel with offset 1 gives alpha 0.
                drawerTrackNameView.setAlpha(1 - slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Collapsing the panel also hides the track list, so the list is closed when the
                // panel opens again.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    TimeFormatter.hideView(trackList);
            }
        });
        // With read access, fresh fragment instances replace the ones made above; otherwise
        // initFragments asks for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            videoFragment = new VideosFragment();
            folderFragment = new FoldersFragment();
            musicFragment = new MusicFragment();
        } else {
            initFragments();
        }
        initFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound and stopped only if playTrack started it.
        if (serviceIntent != null) {
            // Both calls are needed because playTrack both bound and started the service, and a
            // service runs until it is stopped and no longer bound.
            unbindService(serviceConnection);
            stopService(serviceIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Menu ids open the store listing, the share chooser or the privacy screen; any other item
        // goes to the superclass.
        switch (id) {
            case R.id.Rate:
                openPlayStore();
                return true;
            case R.id.Share:
                shareApp();
                return true;
            case R.id.privacy:
                openPrivacyPolicy();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps tabs 0 to 2 to the video, folder and music fragments. As an inner class it reads those
     * activity fields directly.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Fragment shown at the given tab position
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return videoFragment;
                case 1:
                    return folderFragment;
                case 2:
                    return musicFragment;
            }
            // Positions outside 0 to 2 are beyond getCount and give null.
            return null;
        }

        // Number of tabs
        @Override
        public int getCount() {
            return 3;
        }

        // Title of the tab at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Videos";
                case 1:
                    return "Folder";
                case 2:
                    return "Music";
            }
            return null;
        }
    }
    /**
     * Created in onCreate before the pager receives it.
     */
    private TabPagerAdapter pagerAdapter;
}
