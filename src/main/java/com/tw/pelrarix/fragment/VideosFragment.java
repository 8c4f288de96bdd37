/*
 * Lists every video in the MediaStore external collection and, on a tap, records it as recent and
 * opens the player. onCreateView queries MediaStore synchronously into videoList, then builds
 * VideoAdapter2 over that same list. VideoClickListener deletes any existing recent entry with the
 * tapped path before inserting, so RecentDbHelper holds one row per path, then passes the
 * position, title and full list to PlayerActivity. A context menu with share and delete items
 * shows a toast for each.
 */
package com.tw.pelrarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tw.pelrarix.R;
import com.tw.pelrarix.TimeFormatter;
import com.tw.pelrarix.adapter.VideoAdapter2;
import com.tw.pelrarix.adapter.VideoItem;
import com.tw.pelrarix.database.RecentDbHelper;
import com.tw.pelrarix.player_video.PlayerActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideosFragment extends Fragment {
    private final String tag = getTag();
    View rootView;
    ListView videoListView;
    VideoAdapter2 videoAdapter;
    public static boolean loaded;
    public ArrayList<VideoItem> videoList = new ArrayList<>();
    RecentDbHelper dbHelper;

    /**
     * Column indexes 0 to 3 follow the projection order: data path, display name, duration and
     * size. A null cursor leaves the list unchanged.
     */
    protected void loadVideosFromMediaStore(Context context) {
        Cursor videoCursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA, Media.DISPLAY_NAME, Media.DURATION, Media.SIZE}, null, null, null);
        if (videoCursor != null) {
            // Clearing first means repeated loads replace the list rather than append to it.
            this.videoList.clear();
            while (videoCursor.moveToNext()) {
                VideoItem video = new VideoItem();
                String videoPath = videoCursor.getString(0);
                String videoTitle = videoCursor.getString(1);
                // MediaStore reports duration in milliseconds, and it is passed to
                // TimeFormatter.formatDuration as read.
                int videoTime = videoCursor.getInt(2);
                int videoSize  = videoCursor.getInt(3);
                // videoSize / 1024 is integer division, then / 1024.0f is float: 1,572,864 bytes
                // gives 1536, then 1.5; under 1024 bytes gives 0.0. The result is only logged.
                double videoSizeMb =videoSize/ 1024/1024.0f;
                DecimalFormat df = new DecimalFormat("0.00");
                Log.d("VIDEO", ""+df.format(videoSizeMb));

                String videoDuration = TimeFormatter.formatDuration(videoTime);

                video.setTitle(videoTitle);
                video.setDuration(videoDuration);
                video.setPath(videoPath);

                this.videoList.add(video);
            }
            videoCursor.close();
        }
    }

    protected void findViews(View rootView) {
        this.videoListView = rootView.findViewById(R.id.listview_video);
    }

    /**
     * Returning true marks share and delete as handled; any other item returns false so other
     * handlers may process it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Context context;
        String message;
        if (item.getItemId() == R.id.share) {
            context = getContext();
            message = "calling code";
        } else if (item.getItemId() == R.id.delete) {
            context = getContext();
            message = "sending sms code";
        } else {
            return false;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return true;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.item_menu, menu);
        menu.setHeaderTitle("Select The Action");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.videos_fragment, container, false);
        // The list is filled before the adapter is built, and the adapter wraps the same list
        // object.
        loadVideosFromMediaStore(getActivity());
        findViews(this.rootView);
        this.dbHelper = new RecentDbHelper(getActivity());
        this.videoAdapter = new VideoAdapter2(getActivity(), this.videoList);
        this.videoListView.setAdapter(this.videoAdapter);
        this.videoListView.setOnItemClickListener(new VideoClickListener());
        return this.rootView;
    }


    class VideoClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Each tap reads the whole recent table and scans it by path.
            ArrayList<VideoItem> recentVideos = dbHelper.getAllVideos();

            boolean isDuplicate=false;

            String path = videoList.get(position).getPath();

            for (int i=0;i< recentVideos.size();i++){
                if (path.equals(recentVideos.get(i).getPath())){
                    isDuplicate=true;
                    break;
                }
            }

            // an already recent video is removed first so it is stored as the newest entry
            if (isDuplicate){
                dbHelper.deleteVideo(path);
                dbHelper.insertVideo(videoList.get(position).getPath(),videoList.get(position).getTitle(),videoList.get(position).getDuration());
            }
            if (!isDuplicate){
                dbHelper.insertVideo(videoList.get(position).getPath(),videoList.get(position).getTitle(),videoList.get(position).getDuration());
            }

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.setAction("video_folder");
            intent.putExtra("position", position);
            intent.putExtra("name", videoList.get(position).getTitle());
            // The whole list is passed as a Serializable extra, so PlayerActivity receives the
            // same order and the position indexes into it.
            Bundle args = new Bundle();
            args.putSerializable("ARRAYLIST",videoList);
            intent.putExtra("BUNDLE",args);
            getActivity().startActivity(intent);
        }
    }
}
