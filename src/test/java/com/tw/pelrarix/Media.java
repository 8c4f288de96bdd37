package com.tw.pelrarix;

import android.app.Activity;
import android.content.Intent;

import com.tw.pelrarix.host.MediaHost;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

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
     * The activity that the given one started last, started in its turn.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent);
        return start(type, intent);
    }
}
