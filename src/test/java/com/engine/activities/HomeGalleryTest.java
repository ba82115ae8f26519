/*
 * Exercises the home screen and the screens it opens, through Robolectric. Each test starts the
 * app afresh in start(), clicks views found by id, and then checks what shown(app) returns: its
 * tag, its arguments, toasts, recorded intents and rendered pixels. That screen is a fragment,
 * since the rebuild test detaches it. Saved pictures live in the folder resolved from the
 * saved_dir string, which the Art, import and load-error tests write or read. Tests that wait on
 * loading poll up to 500 times with a 10 ms sleep and an idle between polls, so they give up after
 * about 5 seconds.
 */
package com.engine.activities;

import static com.engine.AppTestSupport.idle;
import static com.engine.AppTestSupport.shown;
import static com.engine.AppTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.AppTestSupport;
import com.engine.core.Utils;
import com.photo.editors.games.abc.kids.tracing.R;
import com.wisesharksoftware.localgallery.ui.ImageGridActivity;
import com.wisesharksoftware.localgallery.util.ImageLoadTask;
import com.wisesharksoftware.localgallery.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeGalleryTest {

    /**
     * The host activity of every screen the test looks up, replaced before each test.
     */
    private AllInOneActivity app;
    /**
     * The directory for saved pictures, compared without a trailing slash. The Art test expects
     * the intent's path to be this value plus "/".
     */
    private String folder;

    @Before
    public void start() {
        app = AppTestSupport.startApp();
        // The same resolution the app is checked against. The import test requires the copy's
        // parent to equal this string exactly.
        folder = Utils.getFolderPath(app, app.getString(R.string.saved_dir));
    }

    @Test
    public void newOpensBlankPaintPage() {
        PaintActivity paint = AppTestSupport.openPaint(app);
        assertEquals("paint", paint.getTag());
        assertNull(paint.getArguments().getString("assetPath"));
        Bitmap page = AppTestSupport.render(AppTestSupport.paintView(app));
        // A blank page has one colour, so the pixel near the top-left corner must match the
        // centre. A picture drawn in the middle would break this.
        assertEquals(page.getPixel(2, 2), page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
    }

    @Test
    public void categoryGalleryPagesOpensPictureAndComesBack() {
        view(app, R.id.btnPictures1).performClick();
        idle();
        GalleryActivity gallery = (GalleryActivity) shown(app);
        assertEquals("gallery", gallery.getTag());
        // 8 pictures, padded to two pages of six
        assertEquals(12, gallery.imagePicturesUrls.size());
        // There is one circle per page of six: 12 / 6 = 2.
        ViewGroup circles = view(app, R.id.categoryCircles);
        assertEquals(2, circles.getChildCount());
        RecyclerView pager = view(app, R.id.picturesPager);
        // The starting adapter position need not be 0, so positions are mapped onto the two
        // circles with % 2. For example, position 5 lights circle 1.
        int first = page(pager);
        assertCircleOn(circles, first % 2);

        // The arrow lives inside the visible page item, so it is looked up there rather than on
        // the activity.
        pageView(pager).findViewById(R.id.btnRight).performClick();
        // The page is read only after settle(), so any delayed scroll work has run first.
        settle();
        assertEquals(first + 1, page(pager));
        assertCircleOn(circles, (first + 1) % 2);
        pageView(pager).findViewById(R.id.btnLeft).performClick();
        settle();
        assertEquals(first, page(pager));
        assertCircleOn(circles, first % 2);

        pageView(pager).findViewById(R.id.squareImageView3).performClick();
        idle();
        Bundle args = shown(app).getArguments();
        assertEquals("paint", shown(app).getTag());
        assertEquals("pictures/pictures1/picture3.png", args.getString("assetPath"));
        assertEquals("assets://pictures/pictures1/picture4.png", args.getString("picture_3"));
        Bitmap page = AppTestSupport.render(AppTestSupport.paintView(app));
        // The page centre must carry the asset's colour at pixel (1,1), which shows that the
        // picture itself is drawn on the page.
        assertEquals(Utils.getBitmapFromAsset(app, "pictures/pictures1/picture3.png").getPixel(1, 1),
                page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

        // back on an untouched page goes straight back to the category's gallery
        view(app, R.id.btnBack).performClick();
        idle();
        assertEquals("gallery", shown(app).getTag());
        // The gallery is reopened for the category the picture came from, not for a default one.
        assertEquals("pictures1", shown(app).getArguments().getString("folder"));
    }

    @Test
    public void categoryButtonsStillOpenTheirCategoryWhenHomeIsRebuilt() {
        HomeActivity home = (HomeActivity) shown(app);
        // Detaching and reattaching a fragment tears down and rebuilds its view. The category
        // button is therefore a new view, and its click handling must be set up again for the
        // assertion below to pass.
        app.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        app.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        view(app, R.id.btnPictures2).performClick();
        idle();
        assertEquals("pictures2", shown(app).getArguments().getString("folder"));
    }

    @Test
    public void soundButtonsToggleSoundsAndMusic() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        view(app, R.id.btnSound).performClick();
        // Reading with a default of true means this passes only if the click actually wrote false.
        // One click turns off both sounds and music.
        assertFalse(prefs.getBoolean("sounds.boolean", true));
        assertFalse(prefs.getBoolean("music.boolean", true));
        assertIcon(R.drawable.btn_volume_mute);

        view(app, R.id.btnPictures2).performClick();
        idle();
        // The mute icon must still show after moving to the pictures2 gallery, where a sound
        // button is again found by id.
        assertIcon(R.drawable.btn_volume_mute);
        view(app, R.id.btnSound).performClick();
        // The default is now false, so the second click must write true for both keys.
        assertTrue(prefs.getBoolean("sounds.boolean", false));
        assertTrue(prefs.getBoolean("music.boolean", false));
        assertIcon(R.drawable.btn_volume);

        view(app, R.id.btn_home).performClick();
        idle();
        // btn_home is reached from the gallery and leads back to the home screen.
        assertTrue(shown(app) instanceof HomeActivity);
    }

    @Test
    public void artSaysNoContentThenListsSavedPictures() throws Exception {
        view(app, R.id.btnArt).performClick();
        assertEquals(app.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
        // With an empty folder, only a toast appears and no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The modification times are 1,000,000 ms and 2,000,000 ms, so new.png is the newer file
        // and must come first in the grid.
        writePng(new File(folder, "old.png"), Color.RED).setLastModified(1000000);
        writePng(new File(folder, "new.png"), Color.BLUE).setLastModified(2000000);
        view(app, R.id.btnArt).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(folder + "/", intent.getStringExtra("path"));

        // Robolectric only records started intents, so the grid activity is built by hand from the
        // captured intent.
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        idle();
        GridView items = grid.findViewById(R.id.imageGrid);
        assertEquals(2, items.getChildCount());
        // newest first
        Bitmap thumb = ((BitmapDrawable) ((ImageView) items.getChildAt(0)).getDrawable()).getBitmap();
        // Child 0 must be the blue new.png, which confirms the newest-first order.
        assertEquals(Color.BLUE, thumb.getPixel(1, 1));
    }

    @Test
    public void galleryButtonAsksPermissionThenImportsPickedPhoto() throws Exception {
        view(app, R.id.btnGallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(HomeActivity.REQUEST_BUTTON_PHOTO, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // Pulls the recorded dialog intent out of the queue, so the next poll returns the picker
        // intent instead.
        shadowOf(app).getNextStartedActivityForResult(); // the system's permission dialog
        app.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows this exact toast text and nothing else is asserted.
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        app.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(MediaStore.ACTION_PICK_IMAGES,
                shadowOf(app).getNextStartedActivityForResult().intent.getAction());

        File photo = writePng(new File(app.getExternalFilesDir(null), "picked.png"), Color.GREEN);
        Uri uri = FileProvider.getUriForFile(app,
                app.getPackageName() + ".com.photo.editors.games.abc.kids.tracing.provider", photo);
        // The picked photo is handed straight to the shown screen with request code 1 and
        // RESULT_OK.
        shown(app).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
        // The paint screen does not appear within a single idle, so the test polls for it.
        for (int i = 0; i < 500 && !(shown(app) instanceof PaintActivity); i++) {
            Thread.sleep(10);
            idle();
        }
        Bundle args = shown(app).getArguments();
        // The flag is the string "true", not a boolean extra.
        assertEquals("true", args.getString("isExternalPicture"));
        File copy = new File(args.getString("imagePath"));
        // The photo is copied into the saved folder, and the paint screen opens the copy rather
        // than the picked URI.
        assertEquals(folder, copy.getParent());
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(copy.getPath()).getPixel(1, 1));
        Bitmap page = AppTestSupport.render(AppTestSupport.paintView(app));
        assertEquals(Color.GREEN, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
    }

    @Test
    public void unreadableUriReportsLoadError() throws Exception {
        final List<String> calls = new ArrayList<>();
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.png"));
        new ImageLoader(folder).load(app, missing, new ImageLoadTask.OnCompleteListener() {
            @Override
            public void onStartLoad() {
                calls.add("start");
            }

            @Override
            public void onBitmapReady(String path) {
                calls.add("ready " + path);
            }

            @Override
            public void onBitmapLoadError(String path, boolean cameraPic, String error) {
                calls.add("error " + path + " " + cameraPic);
            }
        });
        // The test waits for two callbacks: the start call and then either ready or error.
        for (int i = 0; i < 500 && calls.size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        // onStartLoad must come first. The error then reports the same URI, with cameraPic false.
        assertEquals("[start, error " + missing + " false]", calls.toString());
        // File.list() returns null when the path is not a directory, so this also requires the
        // folder to exist. Its length of 0 shows that a failed load leaves no file behind.
        assertEquals(0, new File(folder).list().length);
    }

    private static void settle() {
        // Advances the main looper's clock by two seconds and runs everything posted within that
        // time, so delayed work such as a smooth scroll completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int page(RecyclerView pager) {
        // The cast requires the pager to use a LinearLayoutManager. The call returns
        // RecyclerView.NO_POSITION (-1) if no item is visible.
        return ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static View pageView(RecyclerView pager) {
        // Returns null if that position has no laid-out view.
        return pager.getLayoutManager().findViewByPosition(page(pager));
    }

    private static void assertCircleOn(ViewGroup circles, int on) {
        for (int k = 0; k < circles.getChildCount(); k++) {
            // getCreatedFromResId is Robolectric's record of the resource a drawable came from.
            // Only the circle at index on may come from circle_select_on.
            assertEquals(k == on ? R.drawable.circle_select_on : R.drawable.circle_select_off,
                    shadowOf(circles.getChildAt(k).getBackground()).getCreatedFromResId());
        }
    }

    private void assertIcon(int drawable) {
        ImageView sound = view(app, R.id.btnSound);
        assertEquals(drawable, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    /**
     * Writes an 8×8 solid-colour PNG. It returns the file so callers can chain setLastModified on
     * it. The quality of 100 does not matter for lossless PNG.
     */
    private static File writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
