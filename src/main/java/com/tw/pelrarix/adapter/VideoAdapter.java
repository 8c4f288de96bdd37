/*
 * Binds one folder's videos into cards and carries out per-row actions: opening the player, and a
 * popup menu that deletes, renames or shares the file. Each row is filled in a runnable posted to
 * the main handler, which reads the row's views from its holder and wires listeners that capture
 * the bound position. The static allVideos keeps the folder's unfiltered list; filter copies it
 * back into the shown list, and delete trims both lists together. Tapping a card records the video
 * in the recent database if it is new, then starts PlayerActivity with the shown list.
 */
package com.tw.pelrarix.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.pelrarix.R;
import com.tw.pelrarix.TimeFormatter;
import com.tw.pelrarix.database.RecentDbHelper;
import com.tw.pelrarix.imageloader.ImageLoader;
import com.tw.pelrarix.player_video.PlayerActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists one folder's videos with play, delete, rename and share. Positions from binding index the
 * possibly filtered videos list that the rows show, so taps and menus act on the row shown.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    /**
     * Static and shared by every VideoAdapter; each constructor replaces its contents with its own
     * folder's videos, so the adapter built most recently decides what filter restores.
     */
    public static ArrayList<VideoItem> allVideos = new ArrayList<>();
    int selectedIndex;
    /**
     * File name, with extension, of the video being renamed; it is set when the rename dialog
     * opens.
     */
    String currentPath;
    final private String tag = "tag";
    int folderPosition;
    ImageLoader imageLoader;
    RecentDbHelper recentDb;
    private ImageView moreButton;

    private Context context;

    /**
     * The constructor replaces this initial list with the caller's list object itself, so filter
     * and delete change the caller's list too.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private CardView cardView;
    private TextView titleView;
    private TextView timeView;
    private ImageView thumbnailView;
    private TimeFormatter formatter = new TimeFormatter();

    public VideoAdapter(Context context, ArrayList<VideoItem> videos, int folderPosition) {
        this.context = context;
        this.folderPosition = folderPosition;
        this.videos = videos;
        this.imageLoader = new ImageLoader(context, 50, false);
        // filter rebuilds the shown list from this one, so it must hold only the current folder's videos
        allVideos.clear();
        allVideos.addAll(this.videos);
        this.recentDb = new RecentDbHelper(context);
    }

    /**
     * Looks up the media store row whose _data column matches the path and builds a content URI
     * from its id. For example, id 42 gives the external video collection URI followed by /42.
     * Returns null when no row matches.
     */
    public static String getVideoUri(Context context, String videoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Log.d("first log", "Loading file " + videoPath);
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d("second log", "videosUri = " + videosUri.toString());
        String[] projection = {MediaStore.Video.Media._ID};
        // Only the _ID column is fetched, and the path is passed as a LIKE argument rather than
        // joined into the selection.
        Cursor cursor = contentResolver.query(videosUri, projection, "_data LIKE ?", new String[]{videoPath}, null);
        // Only the first matching row is read; a path with no row keeps the id -1.
        long fileId = -1;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            fileId = cursor.getLong(columnIndex);
        }
        Log.d("third log", "Video ID is " + fileId);
        // The cursor is closed before either return, so it is released on both outcomes.
        cursor.close();
        if (fileId != -1) {
            return videosUri.toString() + "/" + fileId;
        }
        return null;
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_video_list_adapter_item, parent, false));
    }

    /**
     * Removes the shown row's video from the shown list and from allVideos.
     */
    public void removeVideo(int pos) {
        // The element that videos.remove returns is the one removed from allVideos, matched by
        // equals, so pos must be a valid index into the shown list.
        allVideos.remove(videos.remove(pos));
    }

    void showItemMenu(View v, final int position) {
        PopupMenu menu = new PopupMenu(this.context, v);
        // force the popup menu to show item icons
        try {
            // Scans PopupMenu's declared fields for mPopup and calls setForceShowIcon(true) on its
            // helper by reflection; if any step fails, the exception is printed and the menu shows
            // without forced icons.
            Field[] fields = menu.getClass().getDeclaredFields();
            int length = fields.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Field field = fields[i];
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class.forName(menuPopupHelper.getClass().getName()).getMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Items come from R.menu.item_menu; the listener below handles delete, rename and share by
        // id and returns false for any other item.
        menu.getMenuInflater().inflate(R.menu.item_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        try {
                            // Delete resolves the path through the shown list at the bound position.
                            String path = videos.get(position).getPath();
                            File fdelete = new File(path);
                            // Starts true, so a file already gone from disk still has its entry
                            // removed below.
                            boolean deleted = true;
                            if (fdelete.exists()) {
                                deleted = fdelete.delete();
                                if (deleted) {
                                    Toast.makeText(VideoAdapter.this.context, "file Deleted :" + path, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(VideoAdapter.this.context, "file not Deleted :" + path, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Scanning the path lets the media store drop or refresh its row for
                            // the file; this runs whether or not the delete succeeded.
                            MediaScannerConnection.scanFile(VideoAdapter.this.context, new String[]{path}, null, null);
                            // A file that could not be deleted keeps its entry. Otherwise the
                            // entry leaves both lists before the redraw; later entries shift down
                            // by one.
                            if (deleted) VideoAdapter.this.removeVideo(position);
                            VideoAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            // Any failure here, such as a position past the end of a changed list,
                            // is printed, and the menu still reports the click as handled.
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.rename:
                        try {
                            final Dialog dialog = new Dialog(VideoAdapter.this.context);
                            dialog.setContentView(R.layout.rename_dialog);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            final EditText text = dialog.findViewById(R.id.et_text);
                            Button cancel = dialog.findViewById(R.id.cancel);
                            Button ok = dialog.findViewById(R.id.ok);
                            // Worked example: for /sdcard/Movies/clip.mp4 this takes /clip.mp4,
                            // the next line drops the slash to give clip.mp4, and the box is
                            // prefilled with clip.
                            VideoAdapter.this.currentPath = videos.get(position).getPath().substring(videos.get(position).getPath().lastIndexOf("/"), videos.get(position).getPath().length());
                            VideoAdapter.this.currentPath = VideoAdapter.this.currentPath.substring(1);
                            text.setText(VideoAdapter.this.currentPath.substring(0, VideoAdapter.this.currentPath.lastIndexOf(".")));
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the name again from the list when OK is pressed, using
                                    // the same position the menu was opened for.
                                    String currentName = videos.get(position).getPath().substring(videos.get(position).getPath().lastIndexOf("/"), videos.get(position).getPath().length()).substring(1);
                                    Log.i("Current file name", currentName);
                                    File from = new File(videos.get(position).getPath());
                                    // source is the same file as from, rebuilt from its parent
                                    // directory and name.
                                    File source = new File(from.getParent(), currentName);
                                    // The new name keeps the old extension.
                                    File target = new File(from.getParent(), text.getText().toString() + currentName.substring(currentName.lastIndexOf(".")));
                                    // With clip.mp4 and the typed name holiday, target is
                                    // holiday.mp4 in the same folder; an existing file of that
                                    // name stops the rename before renameTo runs.
                                    if (target.exists()) {
                                        try {
                                            throw new IOException("File Already Exist");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // never overwrite another file
                                        Toast.makeText(VideoAdapter.this.context, "Couldn't Rename File", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // renameTo reports failure by returning false, which is shown
                                    // as a toast rather than thrown.
                                    if (source.renameTo(target)) {
                                        Toast.makeText(VideoAdapter.this.context, "File rename Successfully!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(VideoAdapter.this.context, "Couldn't Rename File", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Directory is", from.getParent());
                                    Log.i("Default path is", VideoAdapter.allVideos.get(VideoAdapter.this.selectedIndex).getPath());
                                    Log.i("From path is", source.toString());
                                    Log.i("To path is", target.toString());
                                    dialog.dismiss();
                                    // The dialog closes and the video scan reloads whether or not
                                    // the rename succeeded, and then the list is redrawn.
                                    VideoScanner.loadVideos(VideoAdapter.this.context);
                                    VideoAdapter.this.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    case R.id.share:
                        // Sharing is posted to the main handler, so the media store lookup runs
                        // after the menu click returns.
                        new Handler().post(new ShareRunnable());
                        return true;
                }
                return false;
            }

            class ShareRunnable implements Runnable {
                public void run() {
                    // A content URI is resolved because the share target is sent a media store URI
                    // rather than a file path.
                    String uri = VideoAdapter.getVideoUri(VideoAdapter.this.context, videos.get(position).getPath());
                    // A file that the media store has no row for is not shared.
                    if (uri == null) return;
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, "Title");
                    // The type is always video/mp4, whatever the file's actual format.
                    i.setType("video/mp4");
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                    try {
                        // The chooser lets the user pick the receiving app; if no app can handle
                        // the intent, the ActivityNotFoundException is ignored and nothing
                        // happens.
                        VideoAdapter.this.context.startActivity(Intent.createChooser(i, "Upload video via:"));
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
        menu.show();
    }

    public void bindVideoView(final VideoViewHolder holder, final int position) {
        // The same deferred bind as FolderAdapter: the shared view fields are read again from this
        // holder on each run, and the listeners capture the position. A bind that a filter has
        // since left past the end of the list is dropped.
        new Handler().post(new Runnable() {
            public void run() {
                if (position >= videos.size()) return;
                cardView = holder.itemView.findViewById(R.id.cardView);
                titleView = holder.itemView.findViewById(R.id.tvVideoTitle);
                timeView = holder.itemView.findViewById(R.id.tvVideoTime);
                thumbnailView = holder.itemView.findViewById(R.id.lvVideoImage);
                moreButton = holder.itemView.findViewById(R.id.more);

                // Rebinding a recycled row replaces its listeners, so each tap uses the position
                // from the latest bind.
                moreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showItemMenu(view, position);
                    }
                });

                VideoItem video = videos.get(position);
                titleView.setText(video.getTitle());
                // Duration is stored as a string and must parse as a long for formatDuration; a
                // non-numeric value throws NumberFormatException here.
                timeView.setText(formatter.formatDuration(Long.parseLong(video.getDuration())));
                // Rows whose layout has no thumbnail view skip image loading.
                if (thumbnailView != null) {
                    // Thumbnails are requested by the video id, not by its path.
                    imageLoader.displayImage(video.getId(), thumbnailView);
                }
                cardView.setOnClickListener(new CardClickListener());
            }

            class CardClickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    boolean isVideoPresent = false;
                    // Reads all recent entries and compares their paths; setting i to the size
                    // ends the loop at the first match.
                    ArrayList<VideoItem> items = recentDb.getAllVideos();
                    String videoPath = videos.get(position).getPath();
                    int i = 0;
                    while (i < items.size()) {
                        if (videoPath.equals(items.get(i).getPath())) {
                            isVideoPresent = true;
                            i = items.size();
                        }
                        i++;
                    }
                    // Only a path not yet in the recent list is inserted, so playing a video again
                    // adds no second entry.
                    if (!isVideoPresent) {
                        long time = Long.parseLong(videos.get(position).getDuration());
                        recentDb.insertVideo(videos.get(position).getPath(), videos.get(position).getTitle(), formatter.formatDuration(time));
                    }
                    // The player gets the whole shown list plus the index into it. Serialising
                    // the list requires VideoItem to be Serializable.
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.setAction("video_folder");
                    intent.putExtra("position", position);
                    intent.putExtra("name", videos.get(position).getTitle());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ARRAYLIST", videos);
                    intent.putExtra("BUNDLE", bundle);
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Matches titles case-insensitively under the default locale: the query cat keeps My Cat.mp4
     * and drops Dog.mp4, and an empty query restores every video from allVideos. The shown list is
     * rebuilt in place, and then all rows are redrawn.
     */
    public void filter(String text) {
        String query = text.toLowerCase(Locale.getDefault());
        videos.clear();
        if (query.length() == 0) {
            videos.addAll(allVideos);
        } else {
            for (VideoItem videoItem : allVideos) {
                if (videoItem.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                    videos.add(videoItem);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the shown, possibly filtered list, not allVideos.
     */
    public int getItemCount() {
        return this.videos.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast to VideoViewHolder holds.
        bindVideoView((VideoViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    /**
     * Holds only the row view; its child views are found by id on each bind.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
