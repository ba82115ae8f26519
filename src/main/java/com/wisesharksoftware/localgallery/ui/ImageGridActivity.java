/*
 * Collects the .png, .jpg and .jpeg files found directly in the folder named by the "path" extra,
 * sorts them newest first by modification time, and shows them in a GridView. The adapter reads
 * the shared list by position and decodes a 256-pixel thumbnail each time a cell is bound. The
 * list is filled and sorted before setAdapter, so the grid never sees it change. A Unity banner
 * goes into the imageGridBanner container only when the "showAds" extra is true.
 */
package com.wisesharksoftware.localgallery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.engine.app_paint.SquareImageView;
import com.engine.core.Utils;
import com.photo.editors.games.abc.kids.tracing.R;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Shows the pictures of the folder in extra "path" as a grid of thumbnails. */
public class ImageGridActivity extends Activity {

    /**
     * Width and height in pixels asked of Utils.getThumbnailFromPath for every cell.
     */
    private static final int THUMB_SIZE = 256;
    /**
     * Count, items and ids of the adapter all index into this list, so its order is the grid's
     * order.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_grid);

        // listFiles gives null when the path is not a readable directory; the grid then stays
        // empty.
        File[] list = new File(getIntent().getStringExtra("path")).listFiles();
        if (list != null) {
            for (File f : list) {
                // Lower-casing first lets "PHOTO.JPG" match as well as "photo.jpg".
                String name = f.getName().toLowerCase();
                if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts newest first: a file modified at 2000 ms comes before
                // one modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        GridView grid = findViewById(R.id.imageGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell was made by this adapter, so the cast holds; only new cells need
                // the square view and center-crop.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new SquareImageView(ImageGridActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The thumbnail is decoded again on every bind, recycled cells included, on the
                // thread calling getView.
                view.setImageBitmap(Utils.getThumbnailFromPath(files.get(position).getAbsolutePath(),
                        THUMB_SIZE, THUMB_SIZE));
                return view;
            }
        });

        // The extra defaults to false, so callers that don't pass it get no banner.
        if (getIntent().getBooleanExtra("showAds", false)) {
            BannerView banner = new BannerView(this, "banner", new UnityBannerSize(320, 50));
            ((ViewGroup) findViewById(R.id.imageGridBanner)).addView(banner);
            banner.load();
        }
    }
}
