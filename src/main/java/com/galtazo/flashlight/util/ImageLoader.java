/*
 * Loads a remote image into an ImageView on a new background thread for each call and returns at
 * once.
 */
package com.galtazo.flashlight.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    /**
     * Shows the placeholder at once, then the image read from the URL off the main thread. The
     * placeholder stays when the read fails.
     */
    public static void load(Context context, final String url, int placeholder,
                            final ImageView imageView) {
        imageView.setImageResource(placeholder);
        // Views may only be touched on the main thread, so the decoded bitmap is handed back
        // through a handler on the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data that is not an image; then nothing is
                    // posted and the placeholder stays.
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and URL errors are only printed, which again leaves the placeholder.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
