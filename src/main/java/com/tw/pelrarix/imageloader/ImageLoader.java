/*
 * Loads bitmaps into ImageViews on a pool of five worker threads, either video thumbnails from
 * MediaStore, where the key is a video id, or images downloaded over HTTP and cached to files,
 * scaled toward requiredSize. displayImage records the key each ImageView currently wants in
 * imageViews, serves a MemoryCache hit at once, or shows the stub drawable and queues a
 * PhotosLoader. The loader fetches the bitmap, stores it in MemoryCache and posts a
 * BitmapDisplayer to the handler; both steps check imageViewReused so a recycled view never
 * receives a bitmap for an earlier key.
 */
package com.tw.pelrarix.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tw.pelrarix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    boolean useNetwork;
    int requiredSize;
    final int stubResId = R.drawable.adele;
    /**
     * A Handler made with no argument binds to the looper of the thread that constructs this
     * loader, where BitmapDisplayer then runs.
     */
    Handler handler = new Handler();
    ExecutorService executor;
    FileCache fileCache;
    Context context;
    /**
     * Weak keys let discarded views drop out; the map is synchronized because worker threads read
     * it while the UI thread writes.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<>());
    MemoryCache memoryCache = new MemoryCache();

    public ImageLoader(Context context, int requiredSize, boolean useNetwork) {

        this.fileCache = new FileCache(context);
        this.requiredSize = requiredSize;
        this.executor = Executors.newFixedThreadPool(5);
        this.useNetwork = useNetwork;
        this.context=context;
    }

    /**
     * videoId must parse as a long; a NumberFormatException here is caught and printed in
     * PhotosLoader.run.
     */
    public Bitmap getThumbnail(String videoId) {
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();

        return MediaStore.Video.Thumbnails.getThumbnail(resolver,Long.parseLong(videoId),kind,options);
    }


    public void displayImage(String url, ImageView imageView) {
        // Recording the key before anything else makes any earlier pending load for this view
        // count as reused and be skipped.
        this.imageViews.put(imageView, url);
        Bitmap bitmap = this.memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        queuePhoto(url, imageView);
        imageView.setImageResource(this.stubResId);
    }

    private void queuePhoto(String url, ImageView imageView) {
        this.executor.submit(new PhotosLoader(new PhotoToLoad(url, imageView)));
    }

    /**
     * Tries the file cache first; a missing file fails to open inside decodeFile and yields null,
     * which falls through to the download.
     */
    private Bitmap downloadBitmap(String url) {

        File file = this.fileCache.getFile(url);

        // from file cache
        Bitmap b = decodeFile(file);
        if (b != null)
            return b;

        // from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            // 5 * 60 * 1000 is 300,000 ms, five minutes, for both connecting and reading.
            conn.setConnectTimeout(5 * 60 * 1000);
            conn.setReadTimeout(5 * 60 * 1000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Utils.copyStream(is, os);
            os.close();
            conn.disconnect();
            return decodeFile(file);

        } catch (Throwable ex) {
            ex.printStackTrace();
            // On OutOfMemoryError the memory cache is emptied to free bitmaps; every failure
            // returns null.
            if (ex instanceof OutOfMemoryError)
                this.memoryCache.clear();
            return null;
        }
    }

    /**
     * Decodes twice: first only the bounds to read the size, then the pixels with a power-of-two
     * sample size.
     */
    private Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, bounds);
            stream.close();

            //Find largest dimension
            int scale = 1;
            int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;

            if (originalSize > this.requiredSize) {
                // Example: requiredSize 100 and largest side 800 give ratio 0.125, log ratio / log
                // 0.5 = 3, scale 8, about 100 px; side 300 gives 1.585, rounded to 2, scale 4,
                // about 75 px, below requiredSize.
                scale = (int)Math.pow(2, (int)Math.round(Math.log(this.requiredSize /
                        (double)originalSize) / Math.log(0.5)));
            }

            //decode bitmap using inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            stream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, sampleOptions);
            stream.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the view now maps to a different key or to none, meaning this load's result must
     * not be shown.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = this.imageViews.get(photoToLoad.imageView);
        return tag == null || !tag.equals(photoToLoad.url);
    }

    private class PhotoToLoad {
        public ImageView imageView;
        public String url;

        public PhotoToLoad(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            try {
                // Checked before fetching so work is skipped for views already reused.
                if (imageViewReused(photoToLoad)) {
                    return;
                }

                Bitmap bmp;

                if(useNetwork){
                    bmp = downloadBitmap(photoToLoad.url);
                } else{
                    bmp = getThumbnail(photoToLoad.url);
                }

                // Cached even when the view has moved on, so a later request for the same key is
                // served from memory.
                memoryCache.put(photoToLoad.url, bmp);
                if (imageViewReused(photoToLoad)) {
                    return;
                }
                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);

                handler.post(bd);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            this.bitmap = b;
            this.photoToLoad = p;
        }

        @Override
        public void run() {
            // The final check runs on the handler's thread just before the view is touched; a null
            // bitmap shows the stub instead.
            if (imageViewReused(photoToLoad))
                return;
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
            } else {
                photoToLoad.imageView.setImageResource(stubResId);
            }
        }
    }
}
