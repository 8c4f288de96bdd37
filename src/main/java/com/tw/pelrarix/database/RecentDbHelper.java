/*
 * Keeps a list of recently played videos in a SQLite table named "recent", one row per title, path
 * and duration text, and holds it at no more than ten rows. insertVideo reads every row through
 * getAllVideos and, when ten or more exist, removes by path the first row returned before adding
 * the new one. deleteVideo removes rows by path, which the videos screen uses to drop an entry
 * before reinserting it so a path is not stored twice.
 */
package com.tw.pelrarix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tw.pelrarix.adapter.VideoItem;

import java.util.ArrayList;

public class RecentDbHelper extends SQLiteOpenHelper {

    public static String DB_NAME = "recent_db";
    private SQLiteDatabase db;


    public RecentDbHelper(Context context) {
        // Schema version 1; raising it makes onUpgrade drop and recreate the table, discarding
        // every stored entry.
        super(context, DB_NAME, null, 1);

        String CREATE_TABLE_QUERY = "CREATE TABLE "
                + "recent" + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "video_title" + " TEXT, "
                + "video_path" + " TEXT, "
                + "video_duration" + " TEXT "
                + ");";

        Log.d("table", CREATE_TABLE_QUERY);

    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created; the autoincrement
     * id gives each row a growing insertion number.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE_QUERY = "CREATE TABLE "
                + "recent" + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "video_title" + " TEXT, "
                + "video_path" + " TEXT, "
                + "video_duration" + " TEXT "
                + ");";

        sqLiteDatabase.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops the table outright, so an upgrade loses all recent entries before onCreate
        // rebuilds the empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" +"recent" + "'");
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insertVideo(String videoPath, String videoTitle, String videoDuration) {
        ArrayList<VideoItem> recentVideos = getAllVideos();


        // With ten rows stored, one is deleted and one inserted, leaving ten; deleteVideo removes
        // every row with that path, so duplicates of the first path would all go.
        if (recentVideos.size() >= 10) {

            Log.d("Size", String.valueOf(recentVideos.size()));

            // keep at most ten recent entries: drop the oldest one
            deleteVideo(recentVideos.get(0).getPath());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("video_title", videoTitle);
            contentValues.put("video_path", videoPath);
            contentValues.put("video_duration", videoDuration);

            return db.insert("recent", null, contentValues);
        } else {

            db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("video_title", videoTitle);
            contentValues.put("video_path", videoPath);
            contentValues.put("video_duration", videoDuration);

            return db.insert("recent", null, contentValues);
        }
    }

    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite returns them; an empty
     * table yields an empty list.
     */
    public ArrayList<VideoItem> getAllVideos() {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + "recent";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                VideoItem videoItem = new VideoItem();
                videoItem.setTitle(cursor.getString(cursor.getColumnIndex("video_title")));
                videoItem.setPath(cursor.getString(cursor.getColumnIndex("video_path")));
                videoItem.setDuration(cursor.getString(cursor.getColumnIndex("video_duration")));
                videoList.add(videoItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoList;
    }

    /**
     * Removes every row whose video_path equals path; does nothing when no row matches.
     */
    public void deleteVideo(String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("recent", "video_path = ?",
                new String[]{path});
    }

}
