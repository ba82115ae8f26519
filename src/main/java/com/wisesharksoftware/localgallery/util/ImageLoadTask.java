/*
 * Runs on a worker thread started by ImageLoader.load, which calls onStartLoad before the thread
 * starts, so run() reports only the outcome. run() decodes the Uri into a Bitmap, writes it as PNG
 * to outFile and hands the path or an error string to answer(), which posts exactly one listener
 * call to the main thread.
 */
package com.wisesharksoftware.localgallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a picked image from its Uri on a worker thread, writes it as a PNG file and
 * reports the result to the listener on the main thread.
 */
public class ImageLoadTask implements Runnable {

    public interface OnCompleteListener {
        void onStartLoad();

        void onBitmapReady(String path);

        void onBitmapLoadError(String path, boolean cameraPic, String error);
    }

    private final Context context;
    private final Uri uri;
    private final File outFile;
    private final OnCompleteListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoadTask(Context context, Uri uri, File outFile, OnCompleteListener listener) {
        // The application context is kept so the task does not hold the picking Activity while the
        // thread runs.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.outFile = outFile;
        this.listener = listener;
    }

    @Override
    public void run() {
        String error;
        try {
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // decodeStream returns null for data it cannot decode, and also when openInputStream
            // gave null, so both end here.
            if (bitmap == null) {
                error = "Not an image: " + uri;
            } else {
                // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream
                // throws and the catch reports it.
                outFile.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(outFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Recycled only after compress has written the file, freeing the pixels since just
                // the path is passed on.
                bitmap.recycle();
                answer(outFile.getAbsolutePath(), null);
                return;
            }
        } catch (Exception e) {
            // Any failure, including a missing Uri or a write error, becomes the exception's text
            // for onBitmapLoadError.
            error = e.toString();
        }
        answer(null, error);
    }

    private void answer(final String path, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onBitmapReady(path);
                } else {
                    // On error the listener gets the source Uri instead of a file path, and
                    // cameraPic is always false from this task.
                    listener.onBitmapLoadError(uri.toString(), false, error);
                }
            }
        });
    }
}
