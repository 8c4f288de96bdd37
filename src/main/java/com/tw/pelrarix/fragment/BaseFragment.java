/*
 * Shared base for the app's list fragments: it swaps fragments into the activity's containers,
 * picks a list or grid layout from the global BaseActivity.sLayout setting, and starts video
 * playback. playVideos and playVideosDB both turn a cursor into Track objects, the first from
 * MediaStore video columns and the second from the columns of the app's own table. When
 * BaseActivity.isBUiltInVideoViewer is set, every row becomes a Track and the whole list goes to
 * VideoPlayerActivity together with the tapped position. Otherwise only the cursor's current row
 * is used and its file is passed to MyUtils.opeVideo. Either path can record the chosen track
 * through MyUtils.addToLastView.
 */
package com.tw.pelrarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.tw.pelrarix.BaseActivity;
import com.tw.pelrarix.R;
import com.tw.pelrarix.model.Track;
import com.tw.pelrarix.player_video.VideoPlayerActivity;
import com.tw.pelrarix.utils.MyUtils;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    /**
     * Runtime simple name of the concrete subclass, so log tags name the actual fragment rather
     * than BaseFragment.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Adds the fragment on top of whatever is in R.id.main and records the transaction on the back
     * stack, so Back pops it and shows the page beneath. A null fragment is ignored, and the
     * fragment must be attached because getActivity() is dereferenced.
     */
    protected void addPage(Fragment fragment) {
        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.main, fragment)
                    .commit();
    }

    /**
     * Replaces the content of R.id.container with no back stack entry, so Back does not return to
     * the previous page.
     */
    protected void changePage(Fragment fragment) {
        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
    }

    /**
     * Works like changePage but targets the inner R.id.mainLayout container, which MainCategories
     * uses for the folder page below its spinner.
     */
    protected void changeSubPage(Fragment fragment) {
        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainLayout, fragment)
                    .commit();
    }

    /**
     * Maps the shared sLayout setting to a layout: 0 gives the list, and 1 to 3 give
     * fragment_grid_2, fragment_grid_3 and fragment_grid_4. Any other value, including a negative
     * one, falls back to the list.
     */
    protected int getLayout() {
        int layout;
        switch (BaseActivity.sLayout) {
            case 0:
                layout = R.layout.fragment_list;
                break;
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
            default:
                layout = R.layout.fragment_list;
                break;
        }
        return layout;
    }

    /**
     * A null item is ignored; otherwise the activity and the item go straight to
     * MyUtils.playVideo.
     */
    protected void playVideo(Track item) {
        if (item != null)
            MyUtils.playVideo(getActivity(), item, true);
    }

//==================================================================
// PLAY VIDEOS
//==================================================================

    protected void playVideos(Context context, Cursor cursor, int currentPos, boolean addToLastView) {
        // Reads the path from the cursor's current row before the built-in branch rewinds the
        // cursor. The caller must have positioned the cursor on the tapped row, and the external
        // branch opens this path.
        String location = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
        if (BaseActivity.isBUiltInVideoViewer) {
            ArrayList<Track> trackArrayList = new ArrayList<>();
            // moveToFirst rewinds the cursor, so after the loop it sits past its last row and the
            // caller's position is lost. An empty cursor yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                    String channelId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                    String channelTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    long publishedAt = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
                    Track track = new Track();
                    // The WIDTH and HEIGHT columns exist only from API 16, so older devices leave
                    // albumId unset. Otherwise albumId holds the frame size, for example 1920 by
                    // 1080 gives "1920_1080".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                        String albumId = width + "_" + height;
                        track.setAlbumId(albumId);
                    }
                    // DURATION is in milliseconds, and integer division drops the remainder, so
                    // 125400 becomes 125 seconds before formatting.
                    track.setDuration(MyUtils.secondsToString(duration / 1000));
                    track.setPublisgedAt(MyUtils.convertDateToString(publishedAt));
                    track.setId(id);
                    track.setTitle(title);
                    track.setChannelTitle(channelTitle);
                    track.setChannelId(channelId);
                    track.setPath(data);
                    track.setType("media");
                    trackArrayList.add(track);
                } while (cursor.moveToNext());
            }
            // The player receives the full list plus the start index, so it can move between rows.
            // List indexes match cursor row indexes because rows are added in cursor order.
            startActivity(new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", trackArrayList)
                    .putExtra("EXTRA_POSITION", currentPos));
            // An out-of-range currentPos throws IndexOutOfBoundsException, which is caught here.
            // The player still starts, but nothing is recorded as last viewed.
            try {
                Track track = trackArrayList.get(currentPos);
                if (addToLastView) MyUtils.addToLastView(context, track);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only the current row is read here, and the cursor is not moved.
            String channelId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
            String channelTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            long publishedAt = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
            Track track = new Track();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                String albumId = width + "_" + height;
                track.setAlbumId(albumId);
            }
            track.setDuration(MyUtils.secondsToString(duration / 1000));
            track.setPublisgedAt(MyUtils.convertDateToString(publishedAt));
            track.setId(id);
            track.setTitle(title);
            track.setChannelTitle(channelTitle);
            track.setChannelId(channelId);
            track.setPath(data);
            track.setType("media");
            try {
                // A failure while recording is printed and ignored, so the video still opens.
                if (addToLastView) MyUtils.addToLastView(context, track);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyUtils.opeVideo(getActivity(), location);
        }
    }

    /**
     * Uses the same two playback paths as playVideos, but reads rows of the app's own table. Every
     * column is read as a string and stored as-is, with no unit conversion. The stream column
     * serves both as the track path and as the location opened externally.
     */
    protected void playVideosDB(Context context, Cursor cursor, int currentPos, boolean addToLastView) {
        if (BaseActivity.isBUiltInVideoViewer) {
            ArrayList<Track> trackArrayList = new ArrayList<>();
            // Rewinds the cursor and walks every row, leaving it past its end; currentPos must
            // index these rows.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
                    String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
                    String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
                    String stream = cursor.getString(cursor.getColumnIndex("stream"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
                    String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
                    String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));
                    Track track = new Track();
                    track.setType("media");
                    track.setId(trackId);
                    // Every row from this table is marked as video.
                    track.setVideo(true);
                    track.setDuration(trackDuration);
                    track.setPath(stream);
                    track.setType(type);
                    track.setThumbnailURL(artwork);
                    track.setTitle(trackName);
                    track.setChannelId(channelId);
                    track.setChannelTitle(channelTitle);
                    track.setPublisgedAt(publishedAt);
                    trackArrayList.add(track);
                } while (cursor.moveToNext());
            }
            startActivity(new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", trackArrayList)
                    .putExtra("EXTRA_POSITION", currentPos));
            // An out-of-range currentPos is caught, so playback starts without a last-view entry.
            try {
                Track track = trackArrayList.get(currentPos);
                if (addToLastView) MyUtils.addToLastView(context, track);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reads the cursor's current row only, so the caller must position it on the chosen
            // row first.
            String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
            String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
            String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
            String stream = cursor.getString(cursor.getColumnIndex("stream"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
            String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
            String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
            String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));
            Track track = new Track();
            track.setType("media");
            track.setId(trackId);
            track.setVideo(true);
            track.setDuration(trackDuration);
            track.setPath(stream);
            track.setType(type);
            track.setThumbnailURL(artwork);
            track.setTitle(trackName);
            track.setChannelId(channelId);
            track.setChannelTitle(channelTitle);
            track.setPublisgedAt(publishedAt);
            try {
                if (addToLastView) MyUtils.addToLastView(context, track);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyUtils.opeVideo(getActivity(), stream);
        }
    }


}
