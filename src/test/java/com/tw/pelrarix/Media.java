package com.tw.pelrarix;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;

import com.tw.pelrarix.host.MediaHost;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * A copy of the example media, installed on the host, for each test.
 */
class Media {
    static File install(TemporaryFolder tmp) throws IOException {
        Path from = new File("example").toPath(), to = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        MediaHost.install(tmp.getRoot());
        return tmp.getRoot();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        MediaHost.settle(activity);
        return activity;
    }

    /**
     * Picks the item from the row's popup menu and lets the screen settle.
     */
    static void menu(View row, int item) {
        row.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        MediaHost.settle((Activity) row.getContext());
    }

    /**
     * Drops the file's row from the media store, as for a file that the index no longer has.
     */
    static void unindex(String path) {
        SQLiteDatabase db = ReflectionHelpers.getField(ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI), "db");
        db.delete("video", "_data = ?", new String[]{path});
    }

    /**
     * The activity that the given one started last, started in its turn.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent);
        return start(type, intent);
    }
}
