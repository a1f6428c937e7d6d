/*
 * The cache is static, so every loader instance shares it, and every access locks on the map
 * because the download threads write to it. A hit is returned at once. A miss starts a new thread
 * per call, stores a successful download and posts the result back through a main-looper Handler.
 */
package com.mirivan.gamesdk.api.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from a URL off the main thread and keeps them in a soft cache.
 */
public class AsyncImageLoader {
    /**
     * Soft references let the collector free drawables under memory pressure; a cleared entry
     * counts as a miss and is overwritten on the next successful load.
     */
    private static final HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached drawable at once, or null; then it loads the image and hands it, or null
     * on failure, to the callback on the main thread.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback callback) {
        synchronized (mImageCache) {
            SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
            if (softReference != null && softReference.get() != null) {
                return softReference.get();
            }
        }
        // Concurrent misses for the same URL each download separately. Failures are not cached, so
        // a later call tries again.
        new Thread() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (mImageCache) {
                        mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }
                }
                // Posting to the main looper lets the callback touch the ImageView; the view and
                // URL are handed back unchanged so the callback can match them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(drawable, imageView, imageUrl);
                    }
                });
            }
        }.start();
        return null;
    }

    private static Drawable loadImageFromUrl(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return Drawable.createFromStream(in, "src");
            } finally {
                // The stream is closed whether decoding succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
            LogManager.e("loadImageFromUrl:" + e.toString());
            return null;
        }
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
    }
}
