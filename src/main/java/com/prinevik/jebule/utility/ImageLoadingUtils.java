/*
 * Fetches a remote image once into the app's cache directory and shows it in an ImageView.
 * getUniqueImagePath maps a URL to a stable file name, so later calls for the same URL find the
 * file and skip the download. getImage sets a default image right away, then downloads and decodes
 * on a background thread and posts the bitmap back to the view's thread.
 */
package com.prinevik.jebule.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.prinevik.jebule.JebuleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

/**
 * Loads head images: each URL is fetched once into its own file in the cache, which the friends
 * list then shows.
 */
public class ImageLoadingUtils {
    private static final String TAG = "ImageLoadingUtils";

    /** The cache file of a URL; a path that is already a file stands for itself. */
    public static String getUniqueImagePath(String url) {
        // Paths beginning with "/" are taken as local files and used unchanged.
        if (url.startsWith("/")) {
            return url;
        }
        // nameUUIDFromBytes is name-based, so the same URL always yields the same file name.
        // getBytes uses the platform default charset.
        return new File(JebuleApplication.getInstance().getCacheDir(),
                UUID.nameUUIDFromBytes(url.getBytes()).toString()).getPath();
    }

    /** Shows the default image at once, then the loaded one. */
    public static void getImage(final ImageView view, final String url, int defaultRes) {
        // The default appears synchronously, so the view never shows a stale image while the load
        // runs.
        view.setImageResource(defaultRes);
        final File file = new File(getUniqueImagePath(url));
        // Network and file work runs off the main thread, where Android forbids network access.
        new Thread() {
            public void run() {
                try {
                    // An existing file counts as already cached and is decoded without any network
                    // access.
                    if (!file.exists()) {
                        InputStream in = new URL(url).openStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        out.close();
                        in.close();
                    }
                } catch (IOException e) {
                    // On an I/O failure, the default image stays in place.
                    Log.w(TAG, "can't load " + url, e);
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                // decodeFile returns null when the file is not a decodable image; the default
                // image then stays.
                if (bitmap != null) {
                    // The bitmap is handed to the view's own thread, since views may only be
                    // changed there.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }.start();
    }
}
