package com.engine;

import android.graphics.Bitmap;

import com.engine.activities.AllInOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on its host, Robolectric: creates MyApplication and the launcher activity,
 * runs the main looper until the home screen is up and writes the window to target/screen.png.
 * Run with `mvn -q test -Dtest=StartApp` (the normal test run does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AllInOneActivity activity = AppTestSupport.startApp();
        Bitmap screen = AppTestSupport.render(activity.getWindow().getDecorView());
        File file = new File("target/screen.png");
        // Creates target/ on a clean checkout. The path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + file.getAbsolutePath());
    }
}
