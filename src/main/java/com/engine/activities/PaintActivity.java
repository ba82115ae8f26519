/*
 * Runs a drawing screen as a Fragment, stacking a freehand paint layer (the PaintView taken from
 * the PhotoEditorView) under an editor layer of text, emoji and sticker overlays. newInstance
 * packs the paths and picture list into arguments, onCreate reads them back, and onCreateView
 * wires the toolbar, builds the colour, brush, pattern and width panels, creates the PhotoEditor
 * and then clicks the first brush and the pencil button to set the starting tool. Undo and redo
 * are routed to one of the two layers by comparing the priorities each reports, and checkUndoRedo
 * is re-run after most actions so the buttons match that routing. The host activity must implement
 * OnReplaceFragment, which receives navigation, interstitial and purchase requests. Save and share
 * first write a PNG through the editor, and on Android 10 and later copy it into MediaStore.
 */
package com.engine.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.burhanrashid52.imageeditor.TextEditorDialogFragment;
import com.burhanrashid52.imageeditor.photoeditor.OnPhotoEditorListener;
import com.burhanrashid52.imageeditor.photoeditor.PhotoEditor;
import com.burhanrashid52.imageeditor.photoeditor.PhotoEditor.OnSaveListener;
import com.burhanrashid52.imageeditor.photoeditor.PhotoEditorView;
import com.burhanrashid52.imageeditor.photoeditor.ViewType;
import com.engine.app_paint.PermissionUtils;
import com.engine.app_paint.paint.BrushesGenerator;
import com.engine.app_paint.paint.PaintView;
import com.engine.core.SettingsHelper;
import com.engine.core.TypefaceManager;
import com.engine.core.Utils;
import com.engine.lib.MarketingHelper;
import com.engine.lib.Settings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photo.editors.games.abc.kids.tracing.MyApplication;
import com.photo.editors.games.abc.kids.tracing.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A Fragment despite its name; it is itself the click listener for the emoji, sticker and text
 * buttons registered in initViews.
 */
public class PaintActivity extends Fragment implements View.OnClickListener {
    public static final String EXTRA_IMAGE_PATHS = "extra_image_paths";
    /**
     * Key under which isItemPurchased looks up the stored purchase flag that turns off the
     * remove-ads button.
     */
    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
    public static final int REQUEST_BUY_SUB = 1100;
    private static final String TAG = "PaintActivity";
    private static MarketingHelper marketingHelper;
    /**
     * Static, so it is shared by every instance of this fragment; it is reset to zero when the
     * view is built and each time showSaveDialog runs.
     */
    public static long priority;
    /**
     * Storage permission requested before API 33; permissions() chooses between this and the next
     * array.
     */
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Media-image read permission requested on API 33 and later instead of the write permission
     * above.
     */
    public static String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES
    };
    /**
     * Travels through the arguments as the text "true" or "false"; when set, leaving the screen
     * goes to "home" rather than to a gallery folder.
     */
    boolean isExternalPicture = false;
    private PhotoEditor mPhotoEditor;
    private PaintView paintView;
    private BrushesGenerator brushesGenerator;
    /**
     * Path of an asset picture to colour; when set it is also copied into imagePath in
     * onCreateView.
     */
    private String assetPath;
    private String imagePath;
    private int bannerCount;
    private List<String> pictures;
    private boolean isPreview;
    private int[] brushColors;
    private int[] bgColors;
    /**
     * Index into brushesButtons of the last chosen brush, or -1 before any; the pencil button
     * re-applies it so leaving the eraser restores the old brush.
     */
    private int lastBrushNumber;
    /**
     * Seventeen brush buttons in panel order; each view's tag is its index, which brushClick turns
     * into a brush number and drawable names.
     */
    private List<View> brushesButtons;
    private int[] neonColors;
    private ImageView btnNew;
    private View btnBack;
    private ImageView btnPencil;
    private ImageView btnPencilWidth;
    private ImageView btnEraser;
    private View btnRevert;
    private View btnPreview;
    private View btnUndo;
    private View btnRedo;
    private View btnShare;
    private View btnSave;
    private View btnLeft;
    private View btnRight;
    private View btnRemoveAds;
    private View brushPanel;
    private ImageView pencilColor;
    private ImageView btnChooseColor;
    private ViewGroup colorPanel;
    private ViewGroup colorPanelScroll;
    private ViewGroup colorBGPanel;
    private ViewGroup colorBGPanelScroll;
    private PhotoEditorView mPhotoEditorView;
    private SeekBar sbStrokeWidth;
    private View seekBarContainer;
    private RecyclerView rvEmoji;
    private RecyclerView rvStickers;
    private ViewGroup okCancelTextEmojiPanel;
    private View btnOK;
    private View btnCancel;
    private Typeface mWonderFont;
    /**
     * Receives emoji and sticker picks from the two grid adapters; both check it for null before
     * calling.
     */
    private EmojiStickerListener mEmojiStickerListener;
    private ImageView btnEmoji;
    private ImageView btnText;
    private ImageView btnStickers;

    public void setEmojiListener(EmojiStickerListener emojiStickerListener) {
        mEmojiStickerListener = emojiStickerListener;
    }

    /**
     * Host activity, set in onAttach; every navigation, interstitial and purchase request of this
     * fragment goes through it.
     */
    private OnReplaceFragment onReplaceFragment;
    /**
     * Index into patternsButtons of the last chosen pattern, or -1 before any, re-applied when the
     * pattern panel button is pressed.
     */
    private int lastPatternNumber;
    private List<View> patternsButtons;
    private View patternPanel;
    private ImageView btnPatternPanel;

    /**
     * Static, written by newInstance before the new fragment attaches, so onAttach reads the value
     * given by the latest newInstance call.
     */
    private static boolean recreate = false;

    /**
     * Binds the host and asks it for a "video" interstitial. On a first open the request is made
     * each time; on a recreate the persisted "recreate_count" is bumped and the request is made
     * only when count % 4 == 3, so with a stored 0 the requests fall on the third, seventh,
     * eleventh recreation and so on. A host that does not implement OnReplaceFragment causes a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReplaceFragment) {
            onReplaceFragment = (OnReplaceFragment) context;
            if (recreate) {
                int count = Settings.getInt(context, "recreate_count", 0);
                count++;
                Settings.setInt(context, "recreate_count", count);
                if (onReplaceFragment != null && count % 4 == 3) {
                    onReplaceFragment.onNeedShowInterstitial("video");
                }
            } else {
                if (onReplaceFragment != null) {
                    onReplaceFragment.onNeedShowInterstitial("video");
                }
            }
        } else {
            throw new ClassCastException(context.toString() + " must implement OnReplaceFragment");
        }
    }

    /**
     * Builds the fragment with its arguments. The picture list is flattened into "picture_0",
     * "picture_1" and so on plus "picturesCount", so a null list is stored as a count of zero; the
     * boolean is stored as text and the recreate flag goes into the static field.
     */
    public static PaintActivity newInstance(String assetPath, String imagePath, List<String> pictures, boolean recreate, boolean isExternalPicture) {
        PaintActivity paintActivity = new PaintActivity();

        Bundle arguments = new Bundle();
        arguments.putString("assetPath", assetPath);
        arguments.putString("imagePath", imagePath);
        // Concatenation gives "true" or "false"; onCreate compares it with "true" ignoring case,
        // so a missing value reads as false.
        arguments.putString("isExternalPicture", isExternalPicture + "");
        int picturesCount = 0;
        if (pictures != null) {
            picturesCount = pictures.size();
        }
        arguments.putInt("picturesCount", picturesCount);
        for (int i = 0; i < picturesCount; i++) {
            arguments.putString("picture_" + i, pictures.get(i));
        }
        PaintActivity.recreate = recreate;
        paintActivity.setArguments(arguments);
        return paintActivity;
    }

    /**
     * Sets the defaults a new fragment starts from; -1 marks that no brush, pattern or banner
     * count has been recorded yet.
     */
    public PaintActivity() {
        isPreview = false;
        this.lastBrushNumber = -1;
        this.lastPatternNumber = -1;
        this.bannerCount = -1;
        pictures = new ArrayList<String>();
    }

    /**
     * Restores the arguments written by newInstance; getArguments() is null for a fragment made
     * without them, so creating it any other way throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assetPath = getArguments().getString("assetPath", null);
        imagePath = getArguments().getString("imagePath", null);
        isExternalPicture = "true".equalsIgnoreCase(getArguments().getString("isExternalPicture", null));
        // Rebuilds the list in index order from 0 to picturesCount - 1; a missing key adds a null
        // entry rather than shortening the list.
        pictures = new ArrayList<String>();
        int picturesCount = getArguments().getInt("picturesCount");
        for (int i = 0; i < picturesCount; i++) {
            String picture = getArguments().getString("picture_" + i, null);
            pictures.add(picture);
        }
    }

    /**
     * Order matters here: the panels must exist before the first brush button is clicked,
     * initViews must run before the pencil click because that click sets the text, emoji and
     * sticker icons, and mPhotoEditor must be built before the pencil click because it triggers
     * btnOK and so okClicked, which uses the editor. Calls made before the editor exists reach
     * checkUndoRedo, which returns early while mPhotoEditor is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.activity_paint, container, false);
        priority = 0;
        brushColors = getResources().getIntArray(R.array.brush_colors);
        bgColors = getResources().getIntArray(R.array.bg_colors);
        neonColors = getResources().getIntArray(R.array.neon_colors);
        btnBack = viewFragment.findViewById(R.id.btnBack);
        btnNew = viewFragment.findViewById(R.id.btnNew);
        btnRevert = viewFragment.findViewById(R.id.btnRevert);
        btnPreview = viewFragment.findViewById(R.id.btnPreview);
        btnLeft = viewFragment.findViewById(R.id.btnLeft);
        btnRight = viewFragment.findViewById(R.id.btnRight);
        btnPencil = viewFragment.findViewById(R.id.btnPencil);
        btnPatternPanel = viewFragment.findViewById(R.id.btnPattern);
        brushPanel = viewFragment.findViewById(R.id.brushPanel);
        patternPanel = viewFragment.findViewById(R.id.patternPanel);
        pencilColor = viewFragment.findViewById(R.id.pencilColor);
        btnChooseColor = viewFragment.findViewById(R.id.btnChooseColor);
        btnPencilWidth = viewFragment.findViewById(R.id.btnPencilWidth);
        btnEraser = viewFragment.findViewById(R.id.btnEraser);
        btnUndo = viewFragment.findViewById(R.id.btnUndo);
        btnRedo = viewFragment.findViewById(R.id.btnRedo);
        btnShare = viewFragment.findViewById(R.id.btnShare);
        btnSave = viewFragment.findViewById(R.id.btnSave);
        brushPanel = viewFragment.findViewById(R.id.brushPanel);
        colorPanel = viewFragment.findViewById(R.id.colorPanel);
        colorPanelScroll = viewFragment.findViewById(R.id.colorPanelScroll);
        colorBGPanel = viewFragment.findViewById(R.id.colorBGPanel);
        colorBGPanelScroll = viewFragment.findViewById(R.id.colorBGPanelScroll);
        mPhotoEditorView = viewFragment.findViewById(R.id.photoEditorView);
        // The paint layer is taken from the editor view, so strokes and overlays live in the same
        // container and are saved together.
        paintView = mPhotoEditorView.getPaintView();
        brushesGenerator = new BrushesGenerator(getActivity());

        btnRemoveAds = viewFragment.findViewById(R.id.btnRemoveAds);
        // If ads are already hidden the button is removed; otherwise the host is asked to show its
        // purchase dialog.
        btnRemoveAds.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAdsHidden()) {
                    btnRemoveAds.setVisibility(View.GONE);
                } else {
                    if (onReplaceFragment != null)
                        onReplaceFragment.onShowBuyDialog();
                }
            }
        });

        seekBarContainer = viewFragment.findViewById(R.id.seekBarContainer);
        sbStrokeWidth = viewFragment.findViewById(R.id.sbStrokeWidth);
        okCancelTextEmojiPanel = viewFragment.findViewById(R.id.okCancelTextEmojiPanel);
        btnOK = viewFragment.findViewById(R.id.btnOK);
        btnCancel = viewFragment.findViewById(R.id.btnCancel);
        btnOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                okClicked();
            }
        });

        // Takes back the overlay just added, since the OK/cancel panel is shown by
        // onAddViewListener right after an overlay is placed.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhotoEditor.removeLast();
                okCancelTextEmojiPanel.setVisibility(View.INVISIBLE);
            }
        });
        paintView.setOnPaintViewListener(new PaintView.OnPaintViewListener() {

            // A new stroke on the paint layer clears the editor's redo stack as well, so redo
            // cannot replay overlay steps that came before the stroke.
            @Override
            public void onRedoClear() {
                if (mPhotoEditor != null) {
                    mPhotoEditor.clearRedoViews();
                }
            }

            @Override
            public void onNeedCheckUndoRedo() {
                checkUndoRedo();
            }
        });

        // If both paths are given, the asset path is applied second and wins, and imagePath is
        // overwritten with it so arrow navigation and the new-sheet background logic treat the
        // asset as the open picture.
        if (imagePath != null) {
            paintView.setImagePath(imagePath);
        }

        if (assetPath != null) {
            paintView.setImagePath(assetPath);
            btnPreview.setVisibility(View.VISIBLE);
            imagePath = assetPath;
        }

        btnNew.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSaveDialog(false, false);
            }
        });

        btnRevert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSaveDialog(false, true);
            }
        });

        // Flips preview only on ACTION_DOWN, so one press toggles once and the release does
        // nothing; returning false leaves the touch unconsumed.
        btnPreview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isPreview = !isPreview;
                    paintView.setPreview(isPreview);
                    paintView.invalidate();
                    if (isPreview) {
                        ((ImageView) btnPreview).setImageResource(R.drawable.before_after_on);
                    } else {
                        ((ImageView) btnPreview).setImageResource(R.drawable.before_after_off);
                    }
                }
                return false;
            }
        });

        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = -1;
                int emptyPictures = 0;
                for (int i = 0; i < pictures.size(); i++) {
                    String path = pictures.get(i).replace("assets://", "");
                    if (path.equals(imagePath)) {
                        current = i;
                    }
                    if (pictures.get(i).equals("assets://null/")) {
                        emptyPictures++;
                    }
                }
                if (current != -1) {
                    int newIndex = current - 1;
                    if (newIndex < 0) {
                        newIndex = pictures.size() - emptyPictures - 1;
                    }
                    // The host rebuilds the paint fragment for the neighbour picture, passing the
                    // same list and external flag along.
                    if (onReplaceFragment != null)
                        onReplaceFragment.onReplace("recreate_paint", pictures.get(newIndex).replace("assets://", ""),
                                pictures, isExternalPicture);
                }
            }
        });

        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same search as the left arrow; stepping forward wraps to 0 once the new index
                // reaches size - empty. With five entries and one empty, index 3 goes to 4, which
                // is not below 4, so it becomes 0.
                int current = -1;
                int emptyPictures = 0;
                for (int i = 0; i < pictures.size(); i++) {
                    String path = pictures.get(i).replace("assets://", "");
                    if (path.equals(imagePath)) {
                        current = i;
                    }
                    if (pictures.get(i).equals("assets://null/")) {
                        emptyPictures++;
                    }
                }
                if (current != -1) {
                    int newIndex = current + 1;
                    if (newIndex >= pictures.size() - emptyPictures) {
                        newIndex = 0;
                    }
                    if (onReplaceFragment != null)
                        onReplaceFragment.onReplace("recreate_paint", pictures.get(newIndex).replace("assets://", ""),
                                pictures, isExternalPicture);
                }
            }
        });
        // Arrows appear only when the resource flag is on and an asset picture is open, and they
        // take the place of the preview toggle.
        if (getResources().getBoolean(R.bool.useArrows) && assetPath != null) {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnPreview.setVisibility(View.INVISIBLE);
        }

        // Back goes through the save dialog with backPressed set, so it either saves first or
        // navigates away.
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSaveDialog(true, false);
            }
        });

        // Each tool button first clicks OK so a pending overlay is committed and drawing is
        // re-enabled. This one toggles the brush panel, re-applies the last brush with hide false
        // so the panel stays open, marks only the pencil icon active and closes every other panel.
        btnPencil.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();
                if (brushPanel.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                    brushPanel.setVisibility(View.VISIBLE);
                    brushPanel.startAnimation(anim);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    brushPanel.startAnimation(anim);
                    brushPanel.setVisibility(View.INVISIBLE);
                }
                // Skipped until a brush has been chosen; in onCreateView the first brush button is
                // clicked before this handler first runs, so the index is 0 by then.
                if (lastBrushNumber >= 0) {
                    brushClick(brushesButtons.get(lastBrushNumber), false);
                }
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.pencil_active);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                btnStickers.setImageResource(R.drawable.btn_stickers);
                hideAllExcept(brushPanel);
            }
        });

        // Works like the pencil button for the pattern panel, re-applying the last pattern without
        // closing the panel.
        btnPatternPanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();
                if (patternPanel.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                    patternPanel.setVisibility(View.VISIBLE);
                    patternPanel.startAnimation(anim);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    patternPanel.startAnimation(anim);
                    patternPanel.setVisibility(View.INVISIBLE);
                }
                if (lastPatternNumber >= 0) {
                    patternClick(patternsButtons.get(lastPatternNumber), false);
                }
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.patterns_active);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                btnStickers.setImageResource(R.drawable.btn_stickers);
                hideAllExcept(patternPanel);
            }
        });

        // Toggles the brush colour panel with the show or hide animation and marks the colour icon
        // active.
        btnChooseColor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();
                if (colorPanelScroll.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                    colorPanelScroll.startAnimation(anim);
                    colorPanelScroll.setVisibility(View.VISIBLE);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    colorPanelScroll.startAnimation(anim);
                    colorPanelScroll.setVisibility(View.INVISIBLE);
                }
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.color_active);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                btnStickers.setImageResource(R.drawable.btn_stickers);
                hideAllExcept(colorPanelScroll);
            }
        });

        // Toggles the stroke width slider and marks the width icon active.
        btnPencilWidth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();
                if (seekBarContainer.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                    seekBarContainer.setVisibility(View.VISIBLE);
                    seekBarContainer.startAnimation(anim);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    seekBarContainer.startAnimation(anim);
                    seekBarContainer.setVisibility(View.INVISIBLE);
                }
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.size_active);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                btnStickers.setImageResource(R.drawable.btn_stickers);
                hideAllExcept(seekBarContainer);
            }
        });

        // Switches the paint layer to the eraser brush without touching lastBrushNumber or
        // lastPatternNumber, so the pencil and pattern buttons can restore the earlier brush. Open
        // brush, pattern and colour panels get the hide animation; hideAllExcept(null) then hides
        // every panel, the width slider included.
        btnEraser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();
                brushesGenerator.init();
                // -1 selects the eraser brush
                brushesGenerator.setBrush(-1);
                paintView.setMagicPaint(brushesGenerator.getMagicPaint());
                paintView.setBrushNumber(brushesGenerator.getBrush());
                if (brushPanel.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    brushPanel.startAnimation(anim);
                    brushPanel.setVisibility(View.INVISIBLE);
                }
                if (patternPanel.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    patternPanel.startAnimation(anim);
                    patternPanel.setVisibility(View.INVISIBLE);
                }
                if (colorPanelScroll.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    colorPanelScroll.startAnimation(anim);
                    colorPanelScroll.setVisibility(View.INVISIBLE);
                }
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.eraser_active);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                btnStickers.setImageResource(R.drawable.btn_stickers);
                hideAllExcept(null);
            }
        });

        // Sends the undo to the layer reporting the larger undo priority, and to the editor when
        // the two are equal: paint at 5 and editor at 3 undoes a stroke, both at 4 undoes an
        // overlay.
        btnUndo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();

                if (paintView.getMaxPriorityUndo() > mPhotoEditor.getMaxPriorityUndo()) {
                    paintView.undoMagicPath();
                } else {
                    mPhotoEditor.undo();
                }
                checkUndoRedo();
            }
        });

        // Sends the redo to the layer reporting the smaller redo priority, and to the editor on a
        // tie.
        btnRedo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOK.performClick();
                if (paintView.getMinPriorityRedo() < mPhotoEditor.getMinPriorityRedo()) {
                    paintView.redoMagicPath();
                } else {
                    mPhotoEditor.redo();
                }
                checkUndoRedo();
            }
        });

        // Saving runs from the runnable handed to PermissionUtils with the storage permission for
        // this API level; no callback runs after the save.
        btnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionUtils.askPermission(getActivity(), permissions(),
                        AllInOneActivity.REQUEST_SAVE, new Runnable() {
                            @Override
                            public void run() {
                                saveClick(null);
                            }
                        });

            }
        });

        // Sharing goes through the same permission step with its own request code and then saves
        // and shares.
        btnShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionUtils.askPermission(getActivity(), permissions(),
                        AllInOneActivity.REQUEST_SHARE, new Runnable() {
                            @Override
                            public void run() {
                                shareClick();
                            }
                        });

            }
        });

        // Panels are built before the default brush click below, which needs brushesButtons
        // filled.
        setBrushColorPanel();
        setBackgroundColorPanel();
        setBrushesPanel(viewFragment);
        setPatternsPanel(viewFragment);
        setStrokeWidthPanel();
        paintView.setBGColor(getResources().getColor(R.color.paint_screen_background));
        // Selecting brush 0 here sets lastBrushNumber to 0, which the pencil click near the end of
        // this method re-applies.
        brushesButtons.get(0).performClick();
        initViews(viewFragment);
        mWonderFont = Typeface.createFromAsset(getActivity().getAssets(), "beyond _wonderland.ttf");
        setEmojiListener(new EmojiStickerListener() {

            @Override
            public void onStickerClick(String sticker) {
                paintView.clearRedoViews();
                mPhotoEditor.addImage(Utils.getBitmapFromAsset(getActivity(), sticker.replace("assets://", "")));
                hideAllExcept(null);
                checkUndoRedo();
            }

            @Override
            public void onEmojiClick(String emoji) {
                paintView.clearRedoViews();
                mPhotoEditor.addEmoji(emoji);
                hideAllExcept(null);
                checkUndoRedo();
            }
        });
        Typeface emojiFont = Typeface.createFromAsset(getActivity().getAssets(), "emojione-android.ttf");

        // Overlay text can be resized with a pinch, as set on the builder.
        mPhotoEditor = new PhotoEditor.Builder(getActivity(), mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk

        mPhotoEditor.setOnPhotoEditorListener(new OnPhotoEditorListener() {
            @Override
            public void onEditTextChangeListener(final View rootView, String text, String fontName, int colorCode) {
                TextEditorDialogFragment textEditorDialogFragment =
                        TextEditorDialogFragment.show(getActivity(), text, fontName, colorCode);
                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(String text, String fontName, int colorCode) {
                        Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(), fontName);
                        mPhotoEditor.editText(rootView, textFont, fontName, text, colorCode);
                        checkUndoRedo();
                    }
                });
                hideAllExcept(null);
            }

            @Override
            public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
                Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
                hideAllExcept(null);
                okCancelTextEmojiPanel.setVisibility(View.VISIBLE);
                checkUndoRedo();
            }

            @Override
            public void onRemoveViewListener(int numberOfAddedViews) {
                Log.d(TAG, "onRemoveViewListener() called with: numberOfAddedViews = [" + numberOfAddedViews + "]");
                okCancelTextEmojiPanel.setVisibility(View.INVISIBLE);
                checkUndoRedo();
            }

            @Override
            public void onStartViewChangeListener(ViewType viewType) {
                Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
            }

            @Override
            public void onStopViewChangeListener(ViewType viewType) {
                Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
            }
        });
        // Sets the starting tool state after the editor exists: toggles the brush panel from its
        // layout visibility, re-applies brush 0 and marks the pencil active.
        btnPencil.performClick();

        if (isAdsHidden()) {
            btnRemoveAds.setVisibility(View.GONE);
        }

        checkUndoRedo();
        // Tells the host that the screen is built; onReplaceFragment was set in onAttach, which
        // throws rather than leaving it null.
        onReplaceFragment.onPaintReady();

        return viewFragment;
    }

    /**
     * Shows or hides the undo and redo buttons by the same layer choice the click handlers use, so
     * a visible button always acts on the layer whose state made it visible. Both null checks are
     * needed because setup code calls this before mPhotoEditor is built.
     */
    public void checkUndoRedo() {
        if (paintView == null) {
            return;
        }
        if (mPhotoEditor == null) {
            return;
        }
        if (paintView.getMaxPriorityUndo() > mPhotoEditor.getMaxPriorityUndo()) {
            if (paintView.isUndoActive()) {
                btnUndo.setVisibility(View.VISIBLE);
            } else {
                btnUndo.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mPhotoEditor.isUndoActive()) {
                btnUndo.setVisibility(View.VISIBLE);
            } else {
                btnUndo.setVisibility(View.INVISIBLE);
            }
        }

        if (paintView.getMinPriorityRedo() < mPhotoEditor.getMinPriorityRedo()) {
            if (paintView.isRedoActive()) {
                btnRedo.setVisibility(View.VISIBLE);
            } else {
                btnRedo.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mPhotoEditor.isRedoActive()) {
                btnRedo.setVisibility(View.VISIBLE);
            } else {
                btnRedo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On API 33 and later the media read permission is asked for; on older versions the external
     * storage write permission.
     */
    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return storage_permissions_33;
        }
        return storage_permissions;
    }

    /**
     * Registers a purchase callback that shows or hides the remove-ads button; it is removed again
     * in onPause so updates only reach a resumed fragment.
     */
    @Override
    public void onResume() {
        ((MyApplication) getActivity().getApplication()).setOnPurchaseUpdated(new MyApplication.OnPurchaseUpdated() {
            @Override
            public void update() {
                if (btnRemoveAds != null) {
                    if (isAdsHidden()) {
                        btnRemoveAds.setVisibility(View.GONE);
                    } else {
                        btnRemoveAds.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        ((MyApplication) getActivity().getApplication()).runOnResume();

        super.onResume();
    }

    @Override
    public void onPause() {
        ((MyApplication) getActivity().getApplication()).setOnPurchaseUpdated(null);
        super.onPause();
    }

    /**
     * Ads count as hidden when the show_ads resource is false, when the package name contains
     * "full", or when the remove-ads purchase flag is stored.
     */
    public boolean isAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads)) {
            return true;
        }
        return isFullVersion() || isItemPurchased(getActivity(), REMOVE_ADS_PUCHASE_ID);
    }

    /**
     * Reads the purchase as a stored boolean keyed by the SKU, false when nothing was stored.
     */
    public static boolean isItemPurchased(Context context, String SKU) {
        return SettingsHelper.getBoolean(context, SKU, false);
    }

    /**
     * Commits the overlay step: closes both grids, deselects the last overlay, hides OK/cancel and
     * re-enables drawing, which the emoji, sticker and text buttons turn off.
     */
    private void okClicked() {
        rvEmoji.setVisibility(View.INVISIBLE);
        rvStickers.setVisibility(View.INVISIBLE);
        mPhotoEditor.clearSelectionLast();
        okCancelTextEmojiPanel.setVisibility(View.INVISIBLE);
        paintView.setEnableDraw(true);
        checkUndoRedo();
    }

    /**
     * Commits pending overlays, then has the editor write a PNG to a new file. On success from
     * Android 10 on the file is copied into MediaStore and that URI is sent to the media scanner;
     * below that the file URI is scanned directly. afterSaved runs after the toast.
     */
    public void saveClick(final Runnable afterSaved) {
        okClicked();
        File file = new File(newImageFileName());
        mPhotoEditor.saveToFile(file, new OnSaveListener() {
            @Override
            public void onSuccess(@NonNull String imagePath) {
                FragmentActivity activity = getActivity();
                // The fragment may no longer be attached when the save callback runs, in which
                // case nothing more is done.
                if (activity == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Uri uri = copyBitmap(activity, imagePath);
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                }
                Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
                if (afterSaved != null) {
                    afterSaved.run();
                }
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(getActivity(), "Not saved", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Save path of the Yes button in the save dialog. It reads the backpressed and hideColorPanel
     * flags that the dialog stored in settings, then either leaves the screen or starts a fresh
     * sheet, posting the work to the UI thread since it changes views from the save callback.
     */
    public void saveClickDialog() {
        saveClick(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean backpressed = SettingsHelper.getBoolean(getActivity(), "backpressed",
                                false);
                        boolean hideColorPanel = SettingsHelper.getBoolean(getActivity(),
                                "hideColorPanel", false);
                        if (backpressed) {
                            // With the gallery enabled and an asset picture open, the folder is
                            // the middle segment of a three-part path, so "x/animals/cat.png"
                            // opens the "animals" folder; any other segment count opens
                            // "pictures". Without an asset path, or with an external picture, the
                            // host goes home.
                            if (getResources().getBoolean(R.bool.useGallery) && !isExternalPicture) {
                                if (assetPath == null) {
                                    onReplaceFragment.onReplace("home", assetPath, null, false);
                                } else {
                                    String[] paths = assetPath.split("/");
                                    String folder = "pictures";
                                    if (paths.length == 3) {
                                        folder = paths[1];
                                    }
                                    onReplaceFragment.onReplace("gallery", folder, null, false);
                                }
                            } else {
                                onReplaceFragment.onReplace("home", assetPath, null, false);
                            }
                        } else {
                            // A blank sheet with the colour panel allowed gets a random background
                            // different from the current one; otherwise the current colour is set
                            // again.
                            if (!hideColorPanel && imagePath == null) {
                                paintView.setBGColor(generateBGColor(paintView.getBGColor()));
                            } else {
                                paintView.setBGColor(paintView.getBGColor());
                            }
                            // Both layers are emptied and brush 0 is chosen again before the
                            // panels are arranged.
                            paintView.clearMagicPathes();
                            mPhotoEditor.clearAllViews();
                            brushesButtons.get(0).performClick();
                            if (hideColorPanel) {
                                hideAllExcept(null);
                            } else {
                                if (imagePath == null) {
                                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                                    colorBGPanelScroll.startAnimation(anim);
                                    colorBGPanelScroll.setVisibility(View.VISIBLE);
                                    hideAllExcept(colorBGPanelScroll);
                                } else {
                                    hideAllExcept(null);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Same save and scan as saveClick, then starts a share: the MediaStore URI on Android 10 and
     * later, a FileProvider URI for the saved file below that. A failed save is only logged.
     */
    public void shareClick() {
        btnOK.performClick();
        File file = new File(newImageFileName());
        Log.d("share", "btnShare click");
        mPhotoEditor.saveToFile(file, new OnSaveListener() {
            @Override
            public void onSuccess(@NonNull String imagePath) {
                Log.d("share", "onSuccess");
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Uri uri = copyBitmap(activity, imagePath);
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        share(uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(imagePath))));
                    share(imagePath);
                }
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("share", "onFailure");
            }
        });

    }

    /**
     * Inserts a MediaStore image row under DCIM plus the saved_dir string, named with the date
     * helper and the source extension ("x.png" gives "png"; a name without a dot keeps the whole
     * name as extension), then copies the file bytes into it. On any IOException a row already
     * created is deleted before rethrowing, and the stream is closed in every case.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private Uri copyBitmap(@NonNull Context context, @NonNull String fileName) throws IOException {
        String saveDir = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.saved_dir);
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        String name = Utils.getDateFileName() + "." + ext;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, saveDir);
        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            stream = resolver.openOutputStream(uri);
            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }
            Utils.copy(new File(fileName), stream);
        } catch (IOException e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return uri;
    }

    /**
     * The sticker button is removed when the stickers asset folder is empty or cannot be listed,
     * since the count stays 0 then. Both grids use five columns.
     */
    private void initViews(View root) {
        btnEmoji = root.findViewById(R.id.btnEmoji);
        btnEmoji.setOnClickListener(this);
        btnStickers = root.findViewById(R.id.btnStickers);
        btnStickers.setOnClickListener(this);
        int stickersCount = 0;
        try {
            stickersCount = getActivity().getAssets().list("stickers").length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickersCount == 0) {
            btnStickers.setVisibility(View.GONE);
        }
        btnText = root.findViewById(R.id.btnText);
        btnText.setOnClickListener(this);

        rvEmoji = root.findViewById(R.id.rvEmoji);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        rvEmoji.setLayoutManager(gridLayoutManager);
        EmojiAdapter emojiRvAdapter = new EmojiAdapter();
        rvEmoji.setAdapter(emojiRvAdapter);

        rvStickers = root.findViewById(R.id.rvStickers);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(getActivity(), 5);
        rvStickers.setLayoutManager(gridLayoutManager2);
        StickerAdapter stickerRvAdapter = new StickerAdapter(formImageUrls());
        rvStickers.setAdapter(stickerRvAdapter);
    }

    private List<String> formImageUrls() {
        List<String> imageUrls = new ArrayList<String>();
        try {
            String[] stickers = getActivity().getAssets().list("stickers");
            for (int i = 0; i < stickers.length; i++) {
                if (stickers[i].endsWith(".jpg") || stickers[i].endsWith(".png")) {
                    imageUrls.add("assets://" + "stickers/" + stickers[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUrls;
    }

    /**
     * The OK click at the start of each case closes both grids, so the chosen grid is reopened
     * after it. Emoji, sticker and text all disable drawing until okClicked turns it back on, so
     * touches go to the overlays.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEmoji:
                btnOK.performClick();
                rvEmoji.setVisibility(View.VISIBLE);
                rvStickers.setVisibility(View.INVISIBLE);
                paintView.setEnableDraw(false);
                hideAllExcept(null);
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.emoji_active);
                btnStickers.setImageResource(R.drawable.btn_stickers);
                checkUndoRedo();
                break;
            case R.id.btnStickers:
                btnOK.performClick();
                rvEmoji.setVisibility(View.INVISIBLE);
                rvStickers.setVisibility(View.VISIBLE);
                paintView.setEnableDraw(false);
                hideAllExcept(null);
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.btn_text);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                btnStickers.setImageResource(R.drawable.stickers_active);
                checkUndoRedo();
                break;
            case R.id.btnText:
                btnOK.performClick();
                // The text is added only when the dialog reports done, and the paint redo is
                // cleared then so a redo cannot replay strokes above it.
                TextEditorDialogFragment.show(getActivity()).setOnTextEditorListener(
                        new TextEditorDialogFragment.TextEditor() {
                            @Override
                            public void onDone(String inputText, String fontName, int colorCode) {
                                mPhotoEditor.addText(inputText, fontName, colorCode);
                                paintView.clearRedoViews();
                            }
                        });
                paintView.setEnableDraw(false);
                rvEmoji.setVisibility(View.INVISIBLE);
                rvStickers.setVisibility(View.INVISIBLE);
                btnNew.setImageResource(R.drawable.btn_paper_new);
                btnPencil.setImageResource(R.drawable.btn_pencil);
                btnPatternPanel.setImageResource(R.drawable.btn_pattern);
                btnChooseColor.setImageResource(R.drawable.btn_choose_color);
                btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
                btnEraser.setImageResource(R.drawable.btn_eraser);
                btnText.setImageResource(R.drawable.text_active);
                btnEmoji.setImageResource(R.drawable.btn_emoji);
                checkUndoRedo();
                break;
            default:
                break;
        }
    }

    /**
     * First swatch is random-colour mode: brush colour set to the first neon colour with random
     * mode on, and this is also applied right away so random colour is the starting state. One
     * swatch per brushColors entry follows.
     */
    private void setBrushColorPanel() {
        ImageView itemIV;
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        itemIV = new ImageView(getActivity());
        itemIV.setClickable(true);
        itemIV.setScaleType(ScaleType.CENTER_INSIDE);
        itemIV.setBackgroundResource(R.drawable.random_color);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.hole_on));
        states.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.hole_on));
        states.addState(new int[]{}, getResources().getDrawable(R.drawable.hole_off));
        itemIV.setImageDrawable(states);

        brushesGenerator.setBrushColor(neonColors[0]);
        paintView.setRandomColorMode(true);
        pencilColor.setImageResource(R.drawable.random_color);

        itemIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                brushesGenerator.setBrushColor(neonColors[0]);
                paintView.setRandomColorMode(true);
                pencilColor.setImageResource(R.drawable.random_color);
                // The panel is hidden only if open; the hide animation is started and
                // hideAllExcept(null) makes it invisible.
                if (colorPanelScroll.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    colorPanelScroll.startAnimation(anim);
                    hideAllExcept(null);
                }
                checkUndoRedo();
            }
        });
        itemIV.setLayoutParams(layoutParams);
        colorPanel.addView(itemIV);

        for (int i = 0; i < brushColors.length; i++) {
            itemIV = new ImageView(getActivity());
            itemIV.setClickable(true);
            itemIV.setScaleType(ScaleType.CENTER_INSIDE);
            itemIV.setBackgroundColor(brushColors[i]);
            itemIV.setImageDrawable(states);
            final int index = i;
            itemIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fixed colour turns random mode off and shows the colour as the background
                    // of the pencil colour indicator.
                    brushesGenerator.setBrushColor(brushColors[index]);
                    paintView.setPaintColor(brushColors[index]);
                    paintView.setRandomColorMode(false);
                    pencilColor.setImageResource(R.drawable.empty_color);
                    pencilColor.setBackgroundColor(brushColors[index]);
                    if (colorPanelScroll.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                        colorPanelScroll.startAnimation(anim);
                        hideAllExcept(null);
                    }
                    checkUndoRedo();
                }
            });
            itemIV.setLayoutParams(layoutParams);
            colorPanel.addView(itemIV);
        }
    }

    /**
     * One swatch per bgColors entry; picking one sets the canvas background and closes the
     * background panel with an animation.
     */
    private void setBackgroundColorPanel() {
        for (int i = 0; i < bgColors.length; i++) {
            ImageView itemIV = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            itemIV.setClickable(true);
            itemIV.setScaleType(ScaleType.CENTER_INSIDE);
            itemIV.setBackgroundColor(bgColors[i]);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.hole_on));
            states.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.hole_on));
            states.addState(new int[]{}, getResources().getDrawable(R.drawable.hole_off));
            itemIV.setImageDrawable(states);
            final int index = i;
            itemIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    paintView.setBGColor(bgColors[index]);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
                    colorBGPanelScroll.startAnimation(anim);
                    colorBGPanelScroll.setVisibility(View.INVISIBLE);
                    hideAllExcept(colorBGPanelScroll);
                    checkUndoRedo();
                }
            });
            itemIV.setLayoutParams(layoutParams);
            colorBGPanel.addView(itemIV);
        }
    }

    /**
     * Marks the button by looking up drawables by name, "brush3_on" for tag 2 and "brush1",
     * "brush2" and so on for the rest, skipping names that resolve to 0. The generator is reset,
     * set to the tag as brush number, and its paint and number are handed to the paint layer. hide
     * false keeps an open panel open.
     */
    private void brushClick(View v, boolean hide) {
        int i = (Integer) v.getTag();
        lastBrushNumber = i;

        int resId = getResources().getIdentifier("brush" + (i + 1) + "_on", "drawable", getActivity().getPackageName());
        if (resId != 0) {
            ((ImageView) v).setImageResource(resId);
        }
        for (int j = 0; j < brushesButtons.size(); j++) {
            if (brushesButtons.get(j) != v) {
                resId = getResources().getIdentifier("brush" + (j + 1), "drawable", getActivity().getPackageName());
                if (resId != 0) {
                    ((ImageView) brushesButtons.get(j)).setImageResource(resId);
                }
            }
        }
        brushesGenerator.init();
        brushesGenerator.setBrush(i);
        paintView.setMagicPaint(brushesGenerator.getMagicPaint());
        paintView.setBrushNumber(brushesGenerator.getBrush());
        if (brushPanel.getVisibility() == View.VISIBLE && hide) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
            brushPanel.startAnimation(anim);
            brushPanel.setVisibility(View.INVISIBLE);
        }
        checkUndoRedo();
    }

    /**
     * Same as brushClick for patterns, using "btn_pattern" drawable names; the brush number is the
     * tag plus 18, so tag 0 gives 18 and tag 2 gives 20.
     */
    private void patternClick(View v, boolean hide) {
        int i = (Integer) v.getTag();
        lastPatternNumber = i;
        int resId = getResources().getIdentifier("btn_pattern" + (i + 1) + "_on", "drawable", getActivity().getPackageName());
        if (resId != 0) {
            ((ImageView) v).setImageResource(resId);
        }
        for (int j = 0; j < patternsButtons.size(); j++) {
            if (patternsButtons.get(j) != v) {
                resId = getResources().getIdentifier("btn_pattern" + (j + 1), "drawable", getActivity().getPackageName());
                if (resId != 0) {
                    ((ImageView) patternsButtons.get(j)).setImageResource(resId);
                }
            }
        }
        brushesGenerator.init();
        // pattern brushes are numbered after the 17 regular brushes
        brushesGenerator.setBrush(i + 17 + 1);
        paintView.setMagicPaint(brushesGenerator.getMagicPaint());
        paintView.setBrushNumber(brushesGenerator.getBrush());
        if (patternPanel.getVisibility() == View.VISIBLE && hide) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
            patternPanel.startAnimation(anim);
            patternPanel.setVisibility(View.INVISIBLE);
        }
        checkUndoRedo();
    }

    /**
     * Button order fixes the brush numbers, so brush11 stays in the list even when hidden for
     * useSnakeTool false, keeping later buttons on numbers 11 to 16.
     */
    private void setBrushesPanel(View rootView) {
        brushesButtons = new ArrayList<>();
        brushesButtons.add(rootView.findViewById(R.id.brush1));
        brushesButtons.add(rootView.findViewById(R.id.brush2));
        brushesButtons.add(rootView.findViewById(R.id.brush3));
        brushesButtons.add(rootView.findViewById(R.id.brush4));
        brushesButtons.add(rootView.findViewById(R.id.brush5));
        brushesButtons.add(rootView.findViewById(R.id.brush6));
        brushesButtons.add(rootView.findViewById(R.id.brush7));
        brushesButtons.add(rootView.findViewById(R.id.brush8));
        brushesButtons.add(rootView.findViewById(R.id.brush9));
        brushesButtons.add(rootView.findViewById(R.id.brush10));

        View brush11 = rootView.findViewById(R.id.brush11);
        brushesButtons.add(brush11);
        if (!getActivity().getResources().getBoolean(R.bool.useSnakeTool)) {
            brush11.setVisibility(View.GONE);
        }

        brushesButtons.add(rootView.findViewById(R.id.brush12));
        brushesButtons.add(rootView.findViewById(R.id.brush13));
        brushesButtons.add(rootView.findViewById(R.id.brush14));
        brushesButtons.add(rootView.findViewById(R.id.brush15));
        brushesButtons.add(rootView.findViewById(R.id.brush16));
        brushesButtons.add(rootView.findViewById(R.id.brush17));

        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                brushClick(view, true);
                checkUndoRedo();
            }
        };

        for (int i = 0; i < brushesButtons.size(); i++) {
            brushesButtons.get(i).setTag(i);
            brushesButtons.get(i).setOnClickListener(listener);
        }
        checkUndoRedo();
    }

    /**
     * Probes "pattern1", "pattern2" and so on until one is missing, adding a button for each index
     * whose "_on" and "_off" drawables both exist. The check is at the loop head, so the run that
     * finds no "pattern" drawable still probes its on/off pair. With patterns 1 to 3, i ends at 5;
     * i of 2 or less means "pattern1" is missing and the pattern button is removed. Tags are list
     * positions, not drawable numbers.
     */
    private void setPatternsPanel(View rootView) {
        patternsButtons = new ArrayList<>();
        LinearLayout patternsContainer = rootView.findViewById(R.id.patternsContainer);
        int brushId = 1;
        int i = 1;
        while (brushId != 0) {
            ImageView button = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.pattern_button,
                    patternsContainer, false);
            brushId = getResources().getIdentifier("pattern" + i, "drawable", getActivity().getPackageName());
            int resOn = getResources().getIdentifier("pattern" + i + "_on", "drawable", getActivity().getPackageName());
            int resOff = getResources().getIdentifier("pattern" + i + "_off", "drawable", getActivity().getPackageName());
            if (resOn != 0 && resOff != 0) {
                StateListDrawable states2 = new StateListDrawable();
                states2.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(resOn));
                states2.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(resOn));
                states2.addState(new int[]{}, getResources().getDrawable(resOff));
                button.setImageDrawable(states2);
                patternsButtons.add(button);
                patternsContainer.addView(button);
            }
            i++;
        }
        if (i <= 2) {
            btnPatternPanel.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                patternClick(view, true);
                checkUndoRedo();
            }
        };
        for (i = 0; i < patternsButtons.size(); i++) {
            patternsButtons.get(i).setTag(i);
            patternsButtons.get(i).setOnClickListener(listener);
        }
        checkUndoRedo();
    }

    /**
     * Slider progress maps to width progress + 1, so progress 0 gives width 1 and progress 9 gives
     * 10. Width is only sent when progress changes.
     */
    private void setStrokeWidthPanel() {
        sbStrokeWidth.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushesGenerator.setStrokeWidth(progress + 1);
                paintView.setStrokeWidth(progress + 1);
                checkUndoRedo();
            }
        });
    }

    /**
     * Hides the five tool panels without animation, leaving v visible; null hides them all. The
     * emoji and sticker grids are not in this list.
     */
    private void hideAllExcept(View v) {
        List<View> panels = new ArrayList<>();
        panels.add(brushPanel);
        panels.add(patternPanel);
        panels.add(colorPanelScroll);
        panels.add(colorBGPanelScroll);
        panels.add(seekBarContainer);

        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i) != v) {
                panels.get(i).setVisibility(View.INVISIBLE);
            }
        }
        checkUndoRedo();
    }

    /**
     * Draws random entries until one differs from except; bgColors needs at least one such entry
     * or the loop never ends, and an empty array makes nextInt throw.
     */
    public int generateBGColor(int except) {
        Random rnd = new Random();
        int res = except;
        while (res == except) {
            res = bgColors[rnd.nextInt(bgColors.length)];
        }
        return res;
    }

    /**
     * Asks the shared helper for a new ".png" path under the saved_dir name; save and share both
     * write here before any MediaStore copy.
     */
    private String newImageFileName() {
        return Utils.getFullFileName(getActivity(), getString(R.string.saved_dir), "png");
    }

    /**
     * Pre-Android 10 share: the saved file is exposed through the app's FileProvider authority,
     * built from the package name, with read permission granted to the receiving app and a text
     * extra built from the package name.
     */
    private void share(String fileName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("image/png");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri pictureUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".com.photo.editors.games.abc.kids.tracing.provider",
                new File(fileName));
        sendIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Look over here! https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        startActivity(sendIntent);
    }

    /**
     * Android 10 and later share of the MediaStore URI; a null URI starts no share.
     */
    private void share(Uri pictureUri) {
        if (pictureUri != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("image/png");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Look over here! https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            startActivity(sendIntent);
        }
    }

    /**
     * Full version is detected only by the package name containing "full".
     */
    private boolean isFullVersion() {
        return getActivity().getPackageName().contains("full");
    }

    /**
     * Commits overlays, marks the new-sheet icon and closes panels. With both layers empty no
     * dialog is shown: back navigates, and otherwise the sheet is reset, keeping its background
     * colour. With content, a dialog asks whether to save: Yes stores both flags and saves through
     * saveClickDialog, No navigates or resets without saving.
     */
    public void showSaveDialog(boolean backPressed, boolean hideColorPanel) {
        okClicked();
        bannerCount++;
        priority = 0;
        btnNew.setImageResource(R.drawable.paper_active);
        btnPencil.setImageResource(R.drawable.btn_pencil);
        btnPatternPanel.setImageResource(R.drawable.btn_pattern);
        btnChooseColor.setImageResource(R.drawable.btn_choose_color);
        btnPencilWidth.setImageResource(R.drawable.btn_pencil_width);
        btnEraser.setImageResource(R.drawable.btn_eraser);
        btnText.setImageResource(R.drawable.btn_text);
        btnEmoji.setImageResource(R.drawable.btn_emoji);
        hideAllExcept(null);
        if (paintView.isClear() && mPhotoEditor.isEmpty()) {
            if (backPressed) {
                if (onReplaceFragment != null)
                    if (getResources().getBoolean(R.bool.useGallery) && !isExternalPicture) {
                        if (assetPath == null) {
                            onReplaceFragment.onReplace("home", assetPath, null, false);
                        } else {
                            String[] paths = assetPath.split("/");
                            String folder = "pictures";
                            if (paths.length == 3) {
                                folder = paths[1];
                            }
                            onReplaceFragment.onReplace("gallery", folder, null, false);
                        }
                    } else {
                        onReplaceFragment.onReplace("home", assetPath, null, false);
                    }
            } else {
                paintView.clearMagicPathes();
                mPhotoEditor.clearAllViews();
                brushesButtons.get(0).performClick();
                if (hideColorPanel) {
                    hideAllExcept(null);
                } else {
                    if (imagePath == null) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                        colorBGPanelScroll.startAnimation(anim);
                        colorBGPanelScroll.setVisibility(View.VISIBLE);
                        hideAllExcept(colorBGPanelScroll);
                    } else {
                        hideAllExcept(null);
                    }
                }
            }
            return;
        }
        // requestWindowFeature is called before setContentView because Android refuses window
        // features once content is set.
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.save_panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the dialog; only the close, yes and no buttons or the back
        // key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_save_exit);

        TextView tvTitle = dialog.findViewById(R.id.tvDialogText);
        Typeface typeface = TypefaceManager.createFromAsset(getActivity().getAssets(), "Nunito-Black.ttf");
        tvTitle.setTypeface(typeface);

        TextView tvYes = dialog.findViewById(R.id.tvDialogYes);
        tvYes.setTypeface(typeface);
        TextView tvNo = dialog.findViewById(R.id.tvDialogNo);
        tvNo.setTypeface(typeface);

        View btnClose = dialog.findViewById(R.id.btnDialogClose);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.btnDialogYes).setOnClickListener(v -> {
            // The flags go into settings because saveClickDialog runs later from the permission
            // runnable and reads them back from there.
            SettingsHelper.setBoolean(getActivity(), "backpressed", backPressed);
            SettingsHelper.setBoolean(getActivity(), "hideColorPanel", hideColorPanel);
            PermissionUtils.askPermission(getActivity(), permissions(),
                    AllInOneActivity.REQUEST_DIALOG_SAVE, new Runnable() {
                        @Override
                        public void run() {
                            saveClickDialog();
                        }
                    });
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnDialogNo).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backPressed) {
                    if (getResources().getBoolean(R.bool.useGallery) && !isExternalPicture) {
                        if (assetPath == null) {
                            onReplaceFragment.onReplace("home", assetPath, null, false);
                        } else {
                            String[] paths = assetPath.split("/");
                            String folder = "pictures";
                            if (paths.length == 3) {
                                folder = paths[1];
                            }
                            onReplaceFragment.onReplace("gallery", folder, null, false);
                        }
                    } else {
                        onReplaceFragment.onReplace("home", assetPath, null, false);
                    }
                } else {
                    if (!hideColorPanel && imagePath == null) {
                        paintView.setBGColor(generateBGColor(paintView.getBGColor()));
                    } else {
                        paintView.setBGColor(paintView.getBGColor());
                    }
                    paintView.clearMagicPathes();
                    mPhotoEditor.clearAllViews();
                    brushesButtons.get(0).performClick();
                    if (hideColorPanel) {
                        hideAllExcept(null);
                    } else {
                        if (imagePath == null) {
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.showbar);
                            colorBGPanelScroll.startAnimation(anim);
                            colorBGPanelScroll.setVisibility(View.VISIBLE);
                            hideAllExcept(colorBGPanelScroll);
                        } else {
                            hideAllExcept(null);
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(dialog1 -> dialog.dismiss());
        dialog.show();
    }

    public void showConfirmGoBackDialog() {
    }

    public interface EmojiStickerListener {
        void onEmojiClick(String emoji);

        void onStickerClick(String sticker);
    }

    /**
     * Loads the emoji list in its field initializer using getActivity(), so it must be created
     * while the fragment is attached, as initViews does.
     */
    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
        ArrayList<String> emojisList = PhotoEditor.getEmojis(getActivity());

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.txtEmoji.setText(emojisList.get(position));
        }

        @Override
        public int getItemCount() {
            return emojisList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtEmoji;

            ViewHolder(View itemView) {
                super(itemView);
                txtEmoji = itemView.findViewById(R.id.txtEmoji);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getLayoutPosition gives the row's current place in the list; the grid
                        // closes after each pick.
                        if (mEmojiStickerListener != null) {
                            mEmojiStickerListener.onEmojiClick(emojisList.get(getLayoutPosition()));
                        }
                        rvEmoji.setVisibility(View.INVISIBLE);
                        checkUndoRedo();
                    }
                });
            }
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
        private List<String> imagePicturesUrls;
        private ImageLoader imageLoader;
        private DisplayImageOptions optionsPictures;

        /**
         * Decodes thumbnails at a quarter of width and height (a sixteenth of the pixels) in
         * RGB_565, cached in memory, with placeholder images for empty, failed and loading
         * entries.
         */
        public StickerAdapter(List<String> imageUrls) {
            this.imagePicturesUrls = imageUrls;
            this.imageLoader = ImageLoader.getInstance();

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 4;
            optionsPictures = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error).decodingOptions(opt).cacheInMemory(true)
                    .showImageOnLoading(R.drawable.ic_load).resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true).build();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            imageLoader.displayImage(imagePicturesUrls.get(position), holder.ivSticker,
                    optionsPictures, null);
        }

        @Override
        public int getItemCount() {
            return imagePicturesUrls.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivSticker;

            ViewHolder(View itemView) {
                super(itemView);
                ivSticker = itemView.findViewById(R.id.ivSticker);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mEmojiStickerListener != null) {
                            mEmojiStickerListener.onStickerClick(imagePicturesUrls.get(getLayoutPosition()));
                        }
                        rvStickers.setVisibility(View.INVISIBLE);
                        checkUndoRedo();
                    }
                });
            }
        }
    }

    private final class Dialogs {
        private static final int RATE = 1;
    }
}
