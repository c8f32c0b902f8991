/*
 * Each showImage call records the URL as the view's latest request in mPending. It then downloads
 * and decodes the picture on a new thread and posts the bitmap to the main thread. The bitmap is
 * set only if the view's entry still holds that URL. Nothing is cached, so showing the same URL
 * again downloads it again.
 */
package com.ralbelia.client.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralbelia.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows network images: the view gets the default image at once, the picture is fetched on a
 * background thread and set on the main thread, unless the view was given another URL meanwhile.
 * When the URL cannot be fetched or decoded the default image stays.
 */
public class ImageUtility {
    private static ImageUtility instance;
    /**
     * Weak keys drop the entry of a view that is otherwise unreachable.
     */
    private final Map<ImageView, String> mPending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ImageUtility getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUtility();
        }
        return instance;
    }

    public void showImage(String url, ImageView imageView) {
        showImage(url, imageView, R.drawable.ic_launcher);
    }

    public void showImage(final String url, final ImageView imageView, int defaultResId) {
        imageView.setImageResource(defaultResId);
        // The URL is recorded before the empty check, so an empty URL also cancels a fetch still
        // running for this view: when that fetch ends, the stored entry no longer equals its URL.
        mPending.put(imageView, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Take a view asked for URL A and then B: A's late result fails this
                        // check, so it does not overwrite B's picture.
                        if (url.equals(mPending.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
