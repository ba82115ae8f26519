package com.wisesharksoftware.localgallery.util;

import android.app.Activity;
import android.net.Uri;

import com.engine.core.Utils;

import java.io.File;

/** Copies a picked image into a folder on a worker thread (see ImageLoadTask). */
public class ImageLoader {

    private final String folder;

    public ImageLoader(String folder) {
        this.folder = folder;
    }

    public void load(Activity activity, Uri uri, ImageLoadTask.OnCompleteListener listener) {
        listener.onStartLoad();
        File outFile = new File(folder, Utils.getDateFileName() + ".png");
        new Thread(new ImageLoadTask(activity, uri, outFile, listener)).start();
    }
}
