/*
 * Static helpers for images and files: decode a subsampled bitmap from a path or a bitmap from
 * assets, get or create a folder in the app's external files dir with an internal fallback, build
 * a timestamped file name that does not clash with an existing file, and copy a file into a
 * stream.
 */
package com.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Decodes an image file, subsampled to about w x h; null when there is no such file. */
    public static Bitmap getThumbnailFromPath(String path, int w, int h) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If reading the bounds fails, outWidth and outHeight are -1, the loop never runs, and the
        // sample stays 1.
        int sample = 1;
        if (w > 0 && h > 0) {
            // Doubles the sample while halving once more would still reach the target. For a 4000
            // x 3000 image with w = h = 500 it goes 2, 4, 8, and stops because 4000/16 = 250 and
            // 3000/16 = 187 are both below 500; the decode is 500 x 375.
            while (options.outWidth / (sample * 2) >= w || options.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The folder dirName in the app's own external files dir (no permission needed), created. */
    public static String getFolderPath(Context context, String dirName) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // dir is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getFullFileName(Context context, String dirName, String ext) {
        String folder = getFolderPath(context, dirName);
        String name = getDateFileName();
        File file = new File(folder, name + "." + ext);
        // Appends _1, _2 and so on until the name is free, for example name_1.png.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + "." + ext);
        }
        return file.getAbsolutePath();
    }

    public static String getDateFileName() {
        // Millisecond resolution; Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream is = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the bytes of src to out; out stays open. */
    public static void copy(File src, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
        }
    }
}
