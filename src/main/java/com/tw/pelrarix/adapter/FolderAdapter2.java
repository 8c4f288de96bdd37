/*
 * Backs a list of folder rows, putting a banner ad row at every eighth position and a menu button
 * on each other row. The menu's delete, rename and share actions work on the file path of the
 * Folder at that row. Delete removes the file and its list entry, and rename renames the file
 * inside its own directory. Share turns the path into a media-store content URI through
 * getVideoUri and hands it to a chooser. The list sits in a static field that the constructor
 * replaces, so all instances share it.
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

public class FolderAdapter2 extends BaseAdapter {
    /**
     * Static, so each constructor call replaces the list for every FolderAdapter2 at once; all
     * reads and removals go through whichever list was passed last.
     */
    public static ArrayList<Folder> folders = new ArrayList<>();
    Context context;
    /**
     * Name of the selected file with its directory stripped, set when the rename dialog opens.
     */
    String fileName;
    int position;
    private ImageView moreButton;
    private AdView adView;
    /**
     * Stores the caller's list itself, not a copy, so removeItem also shrinks the caller's list.
     */
    public FolderAdapter2(Activity context, ArrayList<Folder> folderList) {
        this.folders = folderList;
        this.context = context;
    }

    /**
     * Holds the two text views of a folder row; getView builds a fresh one for each folder row and
     * keeps it only for that call.
     */
    private class FolderViewHolder {
        TextView nameText;
        TextView countText;
    }

    /**
     * Returns a content URI string for a video file path, or null when the external video table
     * has no row whose DATA column matches. It queries only _ID and appends that id to the table
     * URI.
     */
    public static String getVideoUri(Context context, String filePath) {
        Uri videosUri;
        String videoUri = null;
        ContentResolver contentResolver = context.getContentResolver();
        Log.d("first log", "Loading file " + filePath);
        videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d("second log", "videosUri = " + videosUri.toString());
        String[] projection = { MediaStore.Video.Media._ID };
        // look up the MediaStore id of the file so it can be shared as a content:// URI
        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[] { filePath }, null);
        // The first matching row supplies the id. Any further matches are ignored, and a path
        // with no row keeps the id -1.
        long videoId = -1L;
        // The selection passes the path as a LIKE pattern, so '%' or '_' in a file name act as
        // wildcards and can match other rows too.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getLong(columnIndex);
        }
        Log.d("third log", "Video ID is " + videoId);
        cursor.close();
        // -1 marks "no row found", so the method then returns null and callers must check for it.
        if (videoId != -1L) {
            // assumes URI to file will look like content://media/external/video/media/########
            videoUri = videosUri.toString() + "/" + videoId;
        }
        return videoUri;
    }

    /**
     * Removes by index, so the position must be inside the list or ArrayList throws
     * IndexOutOfBoundsException; callers redraw with notifyDataSetChanged afterwards.
     */
    public void removeItem(int position) {
        folders.remove(position);
    }
    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getItemViewType(int pos) {
        // Positions 0, 3, 6 and so on report view type 1, all others type 0.
        return (pos %3 == 0) ? 1 : 0;
    }
    /**
     * Builds and shows the popup for the row at position, anchored to the tapped view. The
     * listener reads folders.get(position) when an item is picked, so it uses whatever entry sits
     * at that index then.
     */
    void showPopupMenu(View view, final int position){
        PopupMenu popupMenu = new PopupMenu(context,view);
        try {
            // force the popup menu to show icons
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                // PopupMenu keeps its helper in a private field named mPopup; the helper's
                // setForceShowIcon(true) is found and invoked by reflection, and if the field or
                // method is absent the exception is printed and the menu is still shown.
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
                // Reads folders and position when run, not when created, and does the media-store
                // lookup and chooser launch for the share action.
                class ShareTask implements Runnable {

                    @Override
                    public void run() {
                        String videoUri = FolderAdapter2.getVideoUri(context,folders.get(position).getPath());
                        // A path that the media store has no row for is not shared.
                        if (videoUri == null) return;
                        // The stream extra carries the content URI from getVideoUri with MIME type
                        // video/mp4, whatever the file's real format.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUri));
                        String title = "Upload video via:";
                        try {
                            // If no app can take the intent, ActivityNotFoundException is caught
                            // and the share ends with no message.
                            context.startActivity(Intent.createChooser(shareIntent, title));
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                }
                // Delete and share return true to mark the click handled; rename breaks out and
                // reaches return false, as does any other id.
                switch (id){
                    case R.id.delete:
                        try {
                            final String path = folders.get(position).getPath();
                            File file = new File(path);
                            // deleted starts true, so a path with no file on disk is still dropped
                            // from the list; only a failed delete of an existing file keeps the
                            // row.
                            boolean deleted = true;
                            if (file.exists()) {
                                // The assignment inside the condition records the result of
                                // file.delete(), and the toast names the path either way.
                                Toast toast = (deleted = file.delete()) ? Toast.makeText(context, "file Deleted :" + path, Toast.LENGTH_LONG) : Toast.makeText(context, "file not Deleted :" + path, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            // Asks the media scanner to rescan the path so the media store can
                            // notice the file is gone; this runs whether or not the delete
                            // succeeded.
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
                            // If the rename_dialog layout lacks et_text, cancel or ok,
                            // findViewById returns null and the next call on it throws, which the
                            // catch below prints.
                            final Dialog rename = new Dialog(context);
                            rename.setContentView(R.layout.rename_dialog);
                            rename.setCanceledOnTouchOutside(true);
                            rename.show();

                            final EditText et = rename.findViewById(R.id.et_text);

                            Button cancel = rename.findViewById(R.id.cancel);
                            Button ok = rename.findViewById(R.id.ok);
                            // Takes the last path segment. For "/sdcard/Movies/clip.mp4" this
                            // gives "/clip.mp4", then "clip.mp4" after the leading slash is
                            // dropped, and the edit box shows "clip". A name without a dot shows
                            // whole.
                            fileName = folders.get(position).getPath().substring(folders.get(position).getPath()
                                    .lastIndexOf("/"), folders.get(position).getPath().length());
                            fileName = fileName.substring(1);
                            et.setText(fileName.contains(".") ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName);
                            // The OK handler rebuilds the current name from the list entry rather
                            // than reading fileName, then renames within the same directory.
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String folderPath = folders.get(position).getPath();
                                    File path = new File(folderPath);

                                    String fname = 	folderPath.substring(folderPath.lastIndexOf("/"), folderPath.length());
                                    fname = fname.substring(1);
                                    Log.i("Current file name", fname);
                                    File dir = new File(path.getParent());
                                    File from = new File(dir, fname);
                                    // The new name keeps the old extension, if any. Renaming
                                    // "clip.mkv" to "a" produces "a.mkv".
                                    File to = new File(dir,  et.getText().toString() + (fname.contains(".") ? fname.substring(fname.lastIndexOf(".")) : ""));
                                    // An existing target stops the rename here without closing the
                                    // dialog; leaving the name unchanged also lands here, because
                                    // the target is then the file itself.
                                    if (to.exists()) {
                                        try {
                                            throw new IOException("File Already Exist");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // never overwrite another file
                                        Toast.makeText(context, "Couldn't Rename File", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // File.renameTo reports failure by returning false rather than
                                    // throwing, so both outcomes get a toast.
                                    if(from.renameTo(to)){
                                        Toast.makeText(context, "File rename Successfully!", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, "Couldn't Rename File", Toast.LENGTH_LONG).show();
                                    }
                                    Log.i("Directory is", dir.toString());
                                    Log.i("Default path is", folders.get(FolderAdapter2.this.position).getPath());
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
                        // new Handler() binds to the calling thread's looper, the UI thread in a
                        // click callback, so ShareTask runs there after this callback returns.
                        new Handler().post(new ShareTask());
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holderFolder = null;
        View rowView = null;
        // Positions 0, 8, 16 and so on show a banner row instead of the folder at that index;
        // getCount is unchanged, so those folders get no row.
        if (position % 8 == 0) {
            // Each ad row gets a new AdView, and the adView field keeps only the latest one.
            rowView = LayoutInflater.from(context).inflate(R.layout.ads_layout, parent, false);
            // Instantiate an AdView view
            adView = new AdView(context,
                    "YOUR_PLACEMENT_ID",
                    AdSize.BANNER_HEIGHT_50);
            // Find the Ad Container
            LinearLayout adContainer = rowView.findViewById(R.id.banner_container);

            // Add the ad view to the row layout
            adContainer.addView(adView);

            // Only the error callback acts, showing the ad SDK's message in a long toast; load,
            // click and impression callbacks do nothing.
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
            holderFolder = new FolderViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.folder_listview_adapter_items, parent, false);
            holderFolder.nameText = rowView.findViewById(R.id.txt_folder_name);
            holderFolder.countText = rowView.findViewById(R.id.txt_videos_count);
            // moreButton is a field, so it ends up pointing at the button of the last folder row
            // built.
            moreButton = rowView.findViewById(R.id.more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v,position);
                }
            });
            Folder folder = folders.get(position);
            holderFolder.nameText.setText(folder.getName());
            // For a folder whose videos collection holds 3 items this shows "3  Videos", with two
            // spaces.
            holderFolder.countText.setText(folder.videos.size() + "  Videos");
        }

        return rowView;
    }



}
