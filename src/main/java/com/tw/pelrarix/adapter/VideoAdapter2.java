/*
 * Backs a list of video rows with thumbnails, putting a banner ad row at every eighth position and
 * a menu button on each video row. The menu's delete, rename and share actions work on the
 * VideoItem's file path. Delete removes the file and its list entry, and rename renames it within
 * its directory, keeping the extension. Share resolves the path to a media-store content URI
 * through getVideoUri and offers it in a chooser. The videos list is a static field that each
 * constructor replaces, so every instance works on the same list.
 */
package com.tw.pelrarix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.tw.pelrarix.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class VideoAdapter2 extends BaseAdapter {
    /**
     * Static, so constructing a second VideoAdapter2 swaps the list out from under the first;
     * getCount, getView and removeItem all read this one field.
     */
    public static ArrayList<VideoItem> videos = new ArrayList<>();
    Context context;
    int spanCount = 2;
    String fileName;
    int position;
    private AdView adView;
    /**
     * Keeps the caller's ArrayList itself, so removals here show in it too.
     */
    public VideoAdapter2(Activity context, ArrayList<VideoItem> videoList) {
        this.videos = videoList;
        this.context = context;
    }

    /**
     * Views of one video row; getView fills a new holder per row and keeps it only for that call.
     */
    private class VideoViewHolder {
        private ImageView thumbnail;
        private TextView titleText;
        private TextView durationText;
        private TextView sizeText;
        private ImageView moreButton;
    }


    /**
     * Maps a file path to a content URI string by querying the _ID of the external video table
     * where DATA matches the path, returning null when there is no match.
     */
    public static String getVideoUri(Context context, String filePath) {
        Uri videosUri;
        String videoUri = null;

        ContentResolver contentResolver = context.getContentResolver();

        Log.d("first log", "Loading file " + filePath);

        videosUri = MediaStore.Video.Media.getContentUri("external");

        Log.d("second log", "videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.Media._ID};

        // look up the MediaStore id of the file so it can be shared as a content:// URI
        Cursor cursor = contentResolver.query(videosUri,
                projection,
                MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{filePath},
                null);

        // The first matching row supplies the id. Any further matches are ignored, and a path
        // with no row keeps the id -1.
        long videoId = -1L;
        // The path is a LIKE pattern here, so '%' or '_' in a file name match any run of
        // characters or any single character.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getLong(columnIndex);
        }

        Log.d("third log", "Video ID is " + videoId);

        cursor.close();

        // -1 stands for no row found, which leaves videoUri null for the caller to check.
        if (videoId != -1L) {
            // assumes URI to file will look like content://media/external/video/media/########
            videoUri = videosUri.toString() + "/" + videoId;
        }
        return videoUri;
    }

    /**
     * The index must be in range or ArrayList throws IndexOutOfBoundsException; redraw with
     * notifyDataSetChanged afterwards.
     */
    public void removeItem(int position) {
        videos.remove(position);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int pos) {
        // Positions 0, 3, 6 and so on report view type 1, others 0.
        return (pos %3 == 0) ? 1 : 0;
    }

    /**
     * Shows the delete, rename and share popup for the row at position, anchored to the tapped
     * more button. Actions index videos with that position at the time the item is picked.
     */
    void showPopupMenu(View view, final int position){
        PopupMenu popupMenu = new PopupMenu(context,view);
        try {
            // force the popup menu to show icons
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                // Looks up PopupMenu's private mPopup helper and calls setForceShowIcon(true) on
                // it by reflection; a missing field or method is printed and the menu still opens.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        popupMenu.getMenuInflater().inflate(R.menu.item_menu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int id = item.getItemId();
                // Local Runnable so share can be posted to a Handler; it reads
                // videos.get(position) only when run.
                class ShareTask implements Runnable {

                    @Override
                    public void run() {
                        String videoUri = VideoAdapter2.getVideoUri(context,videos.get(position).getPath());
                        // A path that the media store has no row for is not shared.
                        if (videoUri == null) return;
                        // ACTION_SEND with the content URI as EXTRA_STREAM and a fixed video/mp4
                        // type, whatever the file's extension.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUri));
                        String title = "Upload video via:";
                        try {
                            // With no app able to receive it, ActivityNotFoundException is
                            // swallowed and nothing is shown.
                            context.startActivity(Intent.createChooser(shareIntent, title));
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                }

                // Delete and share return true; rename breaks out to the return false below, as
                // does an unknown id.
                switch (id){
                    case R.id.delete:

                        try {
                            final String path = videos.get(position).getPath();
                            File file = new File(path);
                            // Starting at true means a row whose file is already gone is removed
                            // from the list too; only a failed delete of an existing file keeps
                            // it.
                            boolean deleted = true;
                            if (file.exists()) {
                                // The assignment stores the result of file.delete(), and the short
                                // toast names the path in both outcomes.
                                Toast toast = (deleted = file.delete()) ? Toast.makeText(context, "file Deleted :" + path, Toast.LENGTH_SHORT) : Toast.makeText(context, "file not Deleted :" + path, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            // Rescans the path so the media store can update its entry; it runs
                            // even when the delete failed.
                            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                            // An entry that could not be deleted stays in the list.
                            if (deleted) removeItem(position);
                            notifyDataSetChanged();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;

                    case R.id.rename:
                        try {
                            // The dialog is shown before its views are looked up; a missing
                            // et_text, cancel or ok makes a later call throw, which the catch
                            // below prints.
                            final Dialog rename = new Dialog(context);
                            rename.setContentView(R.layout.rename_dialog);
                            rename.setCanceledOnTouchOutside(true);
                            rename.show();

                            final EditText et = rename.findViewById(R.id.et_text);

                            Button cancel = rename.findViewById(R.id.cancel);
                            Button ok = rename.findViewById(R.id.ok);
                            // Takes the last path segment. For "/sdcard/Movies/clip.mp4" the edit
                            // box shows "clip". A name without a dot shows whole.
                            fileName = videos.get(position).getPath().substring(videos.get(position).getPath()
                                    .lastIndexOf("/"), videos.get(position).getPath().length());
                            fileName = fileName.substring(1);
                            // A name with several dots, like "a.b.mp4", is cut at the last one and
                            // shows "a.b".
                            et.setText(fileName.contains(".") ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName);
                            // The OK handler recomputes the current name from the list entry
                            // instead of reading fileName.
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String videopath = videos.get(position).getPath();
                                    File path = new File(videopath);

                                    String fname = 	videopath.substring(videopath.lastIndexOf("/"), videopath.length());
                                    fname = fname.substring(1);
                                    Log.i("Current file name", fname);
                                    // dir and fname together point at the same file as videopath.
                                    File dir = new File(path.getParent());
                                    File from = new File(dir, fname);
                                    // The new name keeps the old extension, if any. Renaming
                                    // "clip.mkv" to "a" produces "a.mkv".
                                    File to = new File(dir,  et.getText().toString() + (fname.contains(".") ? fname.substring(fname.lastIndexOf(".")) : ""));
                                    // Leaving the name unchanged also lands here, since the target
                                    // is the file itself; the dialog then stays open.
                                    if (to.exists()) {
                                        try {
                                            // Thrown and caught at once, so it only prints a stack
                                            // trace.
                                            throw new IOException("File Already Exist");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // never overwrite another file
                                        Toast.makeText(context, "Couldn't Rename File", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // renameTo returns false on failure instead of throwing;
                                    // either way a short toast reports it.
                                    if(from.renameTo(to)){
                                        Toast.makeText(context, "File rename Successfully!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Couldn't Rename File", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.i("Directory is", dir.toString());
                                    Log.i("Default path is", videos.get(VideoAdapter2.this.position).getPath());
                                    Log.i("From path is", from.toString());
                                    Log.i("To path is", to.toString());
                                    // The dialog closes after both outcomes of renameTo; only the
                                    // existing-target branch returns before this.
                                    rename.dismiss();
                                    VideoScanner.loadVideos(context);
                                    notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rename.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.share:
                        // new Handler() uses the current thread's looper, the UI thread in a click
                        // callback, so sharing runs right after this callback returns.
                        new Handler().post(new ShareTask());
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoViewHolder holderVideo;
        View rowView;
        // Positions 0, 8, 16 and so on get a banner ad row in place of the video at that index;
        // getCount is unchanged, so that video has no row.
        if (position % 8 == 0) {
            // Each ad row creates its own AdView; the adView field keeps only the newest.
            rowView = LayoutInflater.from(context).inflate(R.layout.ads_layout, parent, false);
            // Instantiate an AdView view
            adView = new AdView(context,
                    "YOUR_PLACEMENT_ID",
                    AdSize.BANNER_HEIGHT_50);
            // Find the Ad Container
            LinearLayout adContainer = rowView.findViewById(R.id.banner_container);

            // Add the ad view to the row layout
            adContainer.addView(adView);

            // Only onError acts, showing the SDK's message in a long toast.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Toast.makeText(context, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }
                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            // Request an ad
            adView.loadAd();

        }else {
            holderVideo = new VideoViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.videolist_adapter_item, parent, false);

            holderVideo.thumbnail = rowView.findViewById(R.id.imageview_thumn);

            holderVideo.titleText = rowView.findViewById(R.id.txt_video_title);

            holderVideo.durationText = rowView.findViewById(R.id.txt_video_duration);

            holderVideo.sizeText = rowView.findViewById(R.id.txt_video_size);

            holderVideo.moreButton = rowView.findViewById(R.id.more);
            holderVideo.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v,position);
                }
            });
            rowView.setTag(parent);

            // Glide loads the file path into the thumbnail view, showing ic_preview until the load
            // finishes.
            Glide.with(context).load(videos.get(position).getPath()).placeholder(R.drawable.ic_preview)
                    .into(holderVideo.thumbnail);

            holderVideo.titleText.setText(videos.get(position).getTitle());

            holderVideo.sizeText.setText(videos.get(position).getSize());
            // VideoLoader and VideoScanner store the DURATION column as read, in milliseconds, so
            // a 125-second clip shows "125000"; a missing value shows as empty text.
            holderVideo.durationText.setText(videos.get(position).getDuration());
        }
        return rowView;
    }
}
