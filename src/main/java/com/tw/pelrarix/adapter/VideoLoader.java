/*
 * Reads every video row from the media store's external table, then its internal table, into one
 * VideoItem list with the external rows first. For each row it copies id, title, path and
 * duration, and derives the folder path and name from the file path. Exceptions propagate to the
 * caller.
 */
package com.tw.pelrarix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class VideoLoader {
    public static String getParentDir(String path) {
        // Searches for the last separator before the final character, so a trailing slash is
        // skipped: "/sdcard/Movies/clip.mp4" gives "/sdcard/Movies" and "/sdcard/Movies/" gives
        // "/sdcard". A path with no separator yields -1 and substring throws.
        int endIndex = path.lastIndexOf(File.separatorChar, path.endsWith(File.separator) ? path.length() - 2 : path.length() - 1);
        return path.substring(0, endIndex);
    }

    public static ArrayList<VideoItem> loadVideos(Context context) {
        ArrayList<VideoItem> videoList = new ArrayList<>();

        String[] proj = {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC, MediaStore.Video.Media.DURATION
        };

        Cursor videoCursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (videoCursor != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body never
            // runs.
            videoCursor.moveToFirst();
            while (!videoCursor.isAfterLast()) {
                VideoItem video = new VideoItem();
                int columnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                if (videoCursor.getString(columnIndex) != null) {
                    video.setTitle(videoCursor.getString(columnIndex));
                }
                video.setPath(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
                video.setFolderPath(getParentDir(video.getPath()));
                video.setFolderName(getFolderName(video.getPath()));
                video.setId(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                // DURATION is kept as the raw string the cursor returns, in milliseconds, or null
                // when the column is empty.
                video.setDuration(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                videoList.add(video);
                videoCursor.moveToNext();
            }
            videoCursor.close();
        }

        // Internal-volume rows are appended after the external ones, with no merging of
        // duplicates.
        Cursor videoCursor2 = context.getContentResolver()
                .query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                        proj,
                        null,
                        null,
                        null
                                + " ASC");
        if (videoCursor2 != null) {
            videoCursor2.moveToFirst();
            while (!videoCursor2.isAfterLast()) {
                VideoItem video = new VideoItem();
                video.setTitle(videoCursor2.getString(videoCursor2.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                video.setPath(videoCursor2.getString(videoCursor2.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
                video.setFolderPath(getParentDir(video.getPath()));
                video.setFolderName(getFolderName(video.getPath()));
                video.setId(videoCursor2.getString(videoCursor2.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                video.setDuration(videoCursor2.getString(videoCursor2.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));

                videoList.add(video);
                videoCursor2.moveToNext();
            }
            videoCursor2.close();
        }


        return videoList;
    }

    public static String getFolderName(String path) {
        File file = new File(path);
        // Returns the immediate parent directory's name, "Movies" for "/sdcard/Movies/clip.mp4";
        // with no parent, getParentFile returns null and this throws NullPointerException.
        return file.getParentFile().getName();
    }


}
