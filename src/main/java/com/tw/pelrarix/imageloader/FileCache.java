package com.tw.pelrarix.imageloader;

import android.content.Context;

import java.io.File;

/**
 * One file a URL in the app's cache folder, named by the URL's hash.
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        this.cacheDir = context.getCacheDir();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
