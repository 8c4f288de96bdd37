/*
 * Stand-in for the device's media store and its scanner, which Robolectric lacks: a content
 * provider for the authority "media", backed by SQLite, with the video and audio rows and the
 * columns that the app's queries name. scan() fills it from a folder of media files.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT, _display_name TEXT,"
            + " title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER,"
            + " bucket_display_name TEXT, album TEXT, artist TEXT, mini_thumb_magic INTEGER";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE audio (" + COLUMNS + ", album_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, volume, album, artist, album_art FROM audio GROUP BY album_id");
        return true;
    }

    /**
     * Paths are volume/video/media, volume/audio/media or volume/audio/albums, and may end in a
     * row id.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String where = DatabaseUtils.concatenateWhere("volume = ?", selection);
        List<String> args = new ArrayList<>(Collections.singletonList(segments.get(0)));
        if (selectionArgs != null)
            args.addAll(Arrays.asList(selectionArgs));
        if (segments.size() > 3) {
            where = DatabaseUtils.concatenateWhere(where, "_id = ?");
            args.add(segments.get(3));
        }
        String table = "albums".equals(segments.get(2)) ? "albums" : segments.get(1);
        return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        values.put("volume", segments.get(0));
        return ContentUris.withAppendedId(uri, db.insert(segments.get(1), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Adds one external row per video or audio file below folder, in name order: its path, the title from its
     * name, size and date from the file, its folder as bucket and album, and the duration read
     * from the file where it is MP4 or M4A. An image beside the audio files is their album's art.
     * Returns each added file's duration in milliseconds, 0 where none could be read.
     */
    public static Map<String, Integer> scan(ContentResolver resolver, File folder) throws IOException {
        Map<String, Integer> durations = new HashMap<>();
        File[] files = folder.listFiles();
        if (files == null)
            return durations;
        Arrays.sort(files);
        String art = null;
        for (File file : files)
            if (file.getName().matches("(?i).*\\.(jpe?g|png)"))
                art = file.getPath();
        for (File file : files) {
            if (file.isDirectory()) {
                durations.putAll(scan(resolver, file));
                continue;
            }
            String name = file.getName();
            boolean video = name.matches("(?i).*\\.(mp4|m4v|3gp|mkv|webm|avi|mov)");
            if (!video && !name.matches("(?i).*\\.(mp3|m4a|aac|ogg|wav|flac)"))
                continue;
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_display_name", name);
            values.put("title", name.substring(0, name.lastIndexOf('.')));
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            long duration = name.matches("(?i).*\\.(mp4|m4v|m4a|3gp|mov)") ? readDuration(file) : -1;
            if (duration >= 0)
                values.put("duration", duration);
            values.put("bucket_display_name", folder.getName());
            values.put("album", folder.getName());
            values.put("artist", MediaStore.UNKNOWN_STRING);
            if (!video) {
                values.put("album_id", folder.getPath().hashCode() & 0x7fffffff);
                values.put("album_art", art);
            }
            resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            durations.put(file.getPath(), (int) Math.max(duration, 0));
        }
        return durations;
    }

    /**
     * The duration of an MP4 file from its movie header (moov/mvhd), in milliseconds, or -1 when
     * it has none.
     */
    static long readDuration(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long position = 0;
            while (position + 8 <= end) {
                in.seek(position);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - position;
                }
                if (size < header)
                    return -1;
                if (type == 0x6d6f6f76) { // moov: look inside it
                    end = position + size;
                    position += header;
                    continue;
                }
                if (type == 0x6d766864) { // mvhd
                    int version = in.readUnsignedByte();
                    in.skipBytes(version == 1 ? 3 + 16 : 3 + 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : duration * 1000 / timescale;
                }
                position += size;
            }
            return -1;
        }
    }
}
