/*
 * A started and bound service that owns one MediaPlayer. A client binds through LocalBinder, calls
 * setPlaylist, then setCallbacks and playTrack. Each completion calls playNext, so the album plays
 * round and round. From the first setCallbacks, a runnable on the main-thread handler reposts
 * itself every 1000 ms until onDestroy removes it. trackIndex stays -1 until a track is played,
 * and while it does, reportTrack is skipped and the notification shows the app name.
 */
package com.tw.pelrarix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Plays the tracks of one album with MediaPlayer, going on to the next when one ends, and
 * reports track changes and progress, once a second, through PlaybackCallbacks. It stays in the
 * foreground, with a notification whose Close action stops it and the activity.
 */
public class MusicPlayBackService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Action of the notification's Close intent, matched in onStartCommand.
     */
    static final String ACTION_STOP = "com.monk.saber.action.stopforeground";
    private static final String CHANNEL = "playback";
    public MediaPlayer mediaPlayer;
    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private List<Album> playlist;
    private int albumIndex;
    /**
     * -1 means no track has been played yet.
     */
    private int trackIndex = -1;
    private boolean shuffle;
    private PlaybackCallbacks callbacks;

    /**
     * Reposts itself even when no callbacks are set, so the loop runs until removeCallbacks in
     * onDestroy or setCallbacks.
     */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (callbacks != null)
                callbacks.updateProgress(getPlaybackPosition(), isPlaying());
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Hands back the service object itself, so clients in the same process call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MusicPlayBackService getService() {
            return MusicPlayBackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // Channels exist only from API 26, where the builder's CHANNEL id must already be
        // registered before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Playback", NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Close removes the notification, stops the service and asks the screen to close, if
        // callbacks are set.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            if (callbacks != null)
                callbacks.closeActivity();
        } else {
            // Any other start, including a null intent from a restart, puts the service in the
            // foreground.
            showNotification();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the progress loop before releasing, so the runnable no longer polls the player.
        handler.removeCallbacks(progressUpdate);
        mediaPlayer.release();
        super.onDestroy();
    }

    public void setPlaylist(List<Album> albums, int albumIndex) {
        this.playlist = albums;
        this.albumIndex = albumIndex;
    }

    /**
     * Reports the track already playing to the new callbacks at once, then progress every second.
     */
    public void setCallbacks(PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
        if (trackIndex >= 0)
            reportTrack();
        // Removing first keeps repeated setCallbacks calls from running two loops at once.
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    public void playTrack(int index) {
        trackIndex = index;
        try {
            // reset returns the player to idle, so a new data source can be set whatever state the
            // last track left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playlist.get(albumIndex).trackPaths.get(index));
            // Synchronous prepare, so the calling thread waits until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callbacks != null)
            reportTrack();
        showNotification();
    }

    private void reportTrack() {
        Album album = playlist.get(albumIndex);
        // The duration is in milliseconds, read from the player after prepare.
        callbacks.onTrackChanged(mediaPlayer.getDuration(), album.trackNames.get(trackIndex), album.artistNames.get(trackIndex));
    }

    private void showNotification() {
        // The same request code and intent each time yield the same PendingIntent, made immutable.
        PendingIntent close = PendingIntent.getService(this, 0,
                new Intent(this, MusicPlayBackService.class).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(trackIndex >= 0 ? playlist.get(albumIndex).trackNames.get(trackIndex) : getString(R.string.app_name))
                .addAction(0, "Close", close);
        // Always id 1, so each call replaces the one notification and updates its title.
        startForeground(1, builder.build());
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public int getPlaybackPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * From the first track, previous goes round to the last.
     */
    public void playPrevious() {
        int count = playlist.get(albumIndex).trackPaths.size();
        // Adding count keeps the dividend non-negative: with 5 tracks, from 0 it gives (0-1+5)%5 =
        // 4.
        playTrack((trackIndex - 1 + count) % count);
    }

    /**
     * From the last track, next goes round to the first. With shuffle on, it takes any other track
     * of the album at random.
     */
    public void playNext() {
        int count = playlist.get(albumIndex).trackPaths.size();
        // Draws from count-1 values and skips over the current one. With 5 tracks on track 2,
        // draws 0..3 map to 0, 1, 3, 4, so track 2 never repeats. With one track it replays via
        // the modulo.
        if (shuffle && count > 1) {
            int next = random.nextInt(count - 1);
            playTrack(next >= trackIndex ? next + 1 : next);
        } else {
            playTrack((trackIndex + 1) % count);
        }
    }

    /**
     * Returns the new state: true when shuffle is on.
     */
    public boolean toggleShuffle() {
        shuffle = !shuffle;
        return shuffle;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion always moves on, so the album loops rather than stopping after its last
        // track.
        playNext();
    }
}
