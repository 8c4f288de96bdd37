/*
 * Loads every video the media store lists, external table first and then internal, into a
 * VideoItem list. Each item gets its id, title, path and duration, plus the folder path and name
 * derived from the path. The whole load sits in one try block, so an exception on any row is
 * printed and the list built so far is returned rather than an error.
 */
package com.tw.pelrarix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class VideoScanner {
    public static String getParentDir(String path) {
        // "/a/b/c.mp4" gives "/a/b"; a trailing separator is skipped, so "/a/b/" gives "/a"; a
        // path with no separator gives -1 and substring throws.
        int endIndex = path.lastIndexOf(File.separatorChar, path.endsWith(File.separator) ? path.length() - 2 : path.length() - 1);
        return path.substring(0, endIndex);
    }

    public static ArrayList<VideoItem> loadVideos(Context context) {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        try {
            String[] proj = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
                    MediaStore.Video.Media.DURATION
            };

            Cursor videoCursor = context.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            proj,
                            null,
                            null,
                            null
                                    + " ASC");
            if (videoCursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so no item is
                // added.
                videoCursor.moveToFirst();
                while (!videoCursor.isAfterLast()) {
                    VideoItem video = new VideoItem();
                    int columnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                    if(videoCursor.getString(columnIndex)!=null) {

                        video.setTitle(videoCursor.getString(columnIndex));
                    }
                    video.setPath(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
                    video.setFolderPath(getParentDir(video.getPath()));
                    video.setFolderName(getFolderName(video.getPath()));
                    video.setId(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                    // The duration string is stored unformatted, in milliseconds as the media
                    // store keeps it.
                    video.setDuration(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));

                    videoList.add(video);
                    videoCursor.moveToNext();
                }
                videoCursor.close();
            }

            // Internal-volume videos follow the external ones in the same list, with no merging of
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

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoList;
    }

    public static String getFolderName(String path) {
        File file = new File(path);
        // "/a/b/c.mp4" gives "b"; a bare name with no parent makes getParentFile null and throws
        // NullPointerException, which loadVideos catches.
        return file.getParentFile().getName();
    }


}
