/*
 * Hosts the app's fragments on one portrait screen and ties in Unity Ads banners and
 * interstitials, a remove-ads purchase dialog, background music, and a small sprite game drawn
 * over the content. onCreate sets the ad privacy metadata, creates the sound manager, builds the
 * GameEngine once the game view has run its posted task, adds the home fragment, and starts Unity
 * Ads; when initialisation completes, the banner loads unless ads are hidden. Fragments call back
 * through OnReplaceFragment to change screens, control music and report readiness, and the first
 * onPaintReady shows an interstitial and starts the game. Touches on the game view take sprites
 * from a fixed pool, and each sprite puts itself back when the engine removes it. Finished
 * interstitials are counted in Settings, and the fifth one opens the buy dialog.
 */
package com.engine.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import balloongame.BalloonsSoundManager;
import balloongame.GameController;

import com.android.billingclient.api.ProductDetails;
import com.engine.app_paint.PermissionUtils;
import com.engine.core.SettingsHelper;
import com.engine.lib.Settings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.photo.editors.games.abc.kids.tracing.MyApplication;
import com.photo.editors.games.abc.kids.tracing.R;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.banners.UnityBanners;

import java.util.ArrayList;
import java.util.List;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;
import sage.StandardGameView;
import sage.sound.SoundManager;

public class AllInOneActivity extends AppCompatActivity
        implements OnReplaceFragment, View.OnTouchListener, IUnityAdsInitializationListener {

    /**
     * Null until the runnable posted to gameView in onCreate runs, which is why onDestroy checks
     * it before stopping the engine.
     */
    public GameEngine mGameEngine;

    //pool of dummy objects
    private final static int DUMMY_OBJECT_POOL_SIZE = 10;
    /**
     * Filled with DUMMY_OBJECT_POOL_SIZE sprites in prepareAndStartGame. onTouch removes sprites
     * from it, and DummyObject.onRemovedFromGameEngine adds them back, so at most ten touch
     * sprites are on screen at once.
     */
    private List<DummyObject> mDummyObjectPool = new ArrayList<>();

    private SoundManager mSoundManager;
    private StandardGameView gameView;
    private GameController gameController;
    private boolean stopped;
    /**
     * Makes onPaintReady build and start the game only once for each activity instance, however
     * many times the paint screen reports it is ready.
     */
    private boolean gameStarted = false;
    /**
     * Set by the legacy UnityBanners listener. While it is non-null, later banner-loaded events
     * are ignored, until an unload event clears it.
     */
    private View bannerView;
    /**
     * Kept so each onReplace can remove the listener registered by the previous call, leaving only
     * one listener, which holds the latest path.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    static {
        // The Error is caught so class initialisation still finishes if the library cannot load;
        // the native methods below would then throw UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("processing");
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented in the "processing" native library that the static block loads.
     */
    public static native float[] processing3(Context context, int w, int h, float lastX, float lastY, int currentX, int currentY);

    public static native byte[] processing2(Context context, int[] pixel, long allocationHandle, long smallestAllocation);

    public static native int[] processing1(Context context, int[] lastPixel, long allocationHandle, long smallestAllocation);

    /**
     * Matched against requestCode in onRequestPermissionsResult to decide which paint action to
     * run again after the user answers the permission prompt.
     */
    public static int REQUEST_SAVE = 10;
    public static int REQUEST_SHARE = 20;
    public static int REQUEST_DIALOG_SAVE = 30;

    public static final int REQUEST_BUY_SUB = 1100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_allinone);
        // The privacy metadata is committed before UnityAds.initialize runs at the end of
        // onCreate, so the SDK receives it during initialisation.
        final MetaData gdprMetaData = new MetaData(this);
        gdprMetaData.set("privacy.mode", "app");
        gdprMetaData.commit();
        //set volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //create instance of sound manager
        mSoundManager = createSoundManager();
        //create instance of a Game Engine
        gameView = findViewById(R.id.gameView);

        // Posting defers building the engine until gameView has handled its queued work, after the
        // view is attached; mGameEngine stays null until then.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
            }
        });
        // Configures the global ImageLoader singleton before any fragment asks it for images.
        initImageLoader(getApplicationContext());

        //create instance of sound manager
        mSoundManager = createSoundManager();
        //create instance of a Game Engine
        gameView = findViewById(R.id.gameView);

        gameView.post(new Runnable() {
            @Override
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
            }
        });
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        // The home fragment is added without addToBackStack, so it is the base screen that back
        // navigation returns to and never pops.
        transaction.add(R.id.fragment_container, new HomeActivity(), "home");
        transaction.commit();
        // Cleared again in onDestroy so the static listener does not keep pointing at this
        // activity.
        UnityBanners.setBannerListener(new UnityBannerListener());
        // Passing this as the listener routes the result to onInitializationComplete or
        // onInitializationFailed.
        UnityAds.initialize(this, getString(R.string.AdUnityGameId), getResources().getBoolean(R.bool.test_unity_ads), this);
    }

    /**
     * Protected factory so a subclass can supply its own SoundManager.
     */
    protected SoundManager createSoundManager() {
        return new BalloonsSoundManager(getApplicationContext());
    }

    /** Universal image loader stuff */
    public static void initImageLoader(Context context) {
        // LIFO order serves the newest request first, which suits scrolling lists; disk cache file
        // names are MD5 hashes of the image URIs, and only one size of each image is kept in the
        // memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onResumeMusic() {
        if (mSoundManager != null) {
            mSoundManager.resumeBgMusic();
        }
    }

    @Override
    public void onPauseMusic() {
        if (mSoundManager != null) {
            mSoundManager.pauseBgMusic();
        }
    }

    @Override
    public void onBack() {
        // Pops only the top back stack entry; the base home fragment is not on the stack.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onReplace(String tag, final String path, final List<String> paths, final boolean isExternalPicture) {
        // Every screen is added on top of the container instead of replacing the one below, so
        // earlier fragments stay added underneath, and every transaction goes on the back stack.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (backStackListener != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
        // Captures the path of this call. For example, if the gallery opens and then paint opens
        // with path p, popping back to the gallery calls updateGallery(p) once the stack changes
        // and the gallery is visible.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                GalleryActivity fragment = (GalleryActivity) fragmentManager.findFragmentByTag("gallery");
                if (fragment != null && fragment.isVisible()) {
                    if (path != null) {
                        fragment.updateGallery(path);
                    }
                }
            }
        };
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // An unrecognised tag adds no fragment but the transaction below still pushes an empty
        // back stack entry. A null tag throws here.
        if (tag.equals("home")) {
            transaction.add(R.id.fragment_container, new HomeActivity(), "home");
        } else if (tag.equals("gallery")) {
            transaction.add(R.id.fragment_container, GalleryActivity.newInstance(path), "gallery");
        } else if (tag.equals("paint")) {
            // The same path is passed as both of the first two arguments, and the false flag marks
            // a new paint screen rather than a recreated one.
            transaction.add(R.id.fragment_container,
                    PaintActivity.newInstance(path, path, paths, false, isExternalPicture), "paint");
        } else if (tag.equals("recreate_paint")) {
            // The pop and the transaction below are queued on the fragment manager in this order,
            // so the old paint entry is removed before the new paint fragment is added with the
            // recreate flag set to true.
            fragmentManager.popBackStack();
            transaction.add(R.id.fragment_container,
                    PaintActivity.newInstance(path, path, paths, true, isExternalPicture), "paint");
        }

        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onNeedShowInterstitial(String name) {
        if (!isAdsHidden()) {
            displayInterstitialAd(name);
        }
    }

    /**
     * Ads are hidden when the show_ads resource is false. Otherwise they are hidden when the
     * package name marks a full version or when the "remove_ads" purchase flag is stored as true.
     */
    public boolean isAdsHidden() {
        if (getResources().getBoolean(R.bool.show_ads)) {
            return isFullVersion() || isItemPurchased(this, "remove_ads");
        } else {
            return true;
        }
    }

    @Override
    public void onPaintReady() {
        // The interstitial request is asynchronous, so the game starts at once and does not wait
        // for the ad.
        if (!gameStarted) {
            onNeedShowInterstitial("coloring");
            gameStarted = true;
            prepareAndStartGame();
        }
    }

    @Override
    public void onShowBuyDialog() {
        showBuyDialog();
    }

    @Override
    public void onResume() {
        // Static, so the flag is shared across instances and tells other code whether this
        // activity is between onResume and onPause.
        active = true;
        // Not null-checked, because onCreate always creates the sound manager before onResume
        // runs.
        mSoundManager.resumeBgMusic();
        super.onResume();
    }

    /**
     * Passed to each BannerView that loadBannerAd creates; every callback is empty.
     */
    private final BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {

        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }
    };

    /**
     * Builds a 320x50 banner for the "banner" placement and starts loading it, then clears
     * unityads_root and adds the banner centred horizontally. Clearing also removes any view the
     * legacy UnityBannerListener put there.
     */
    public void loadBannerAd() {
        final BannerView bannerView = new BannerView(this, "banner", new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        final ViewGroup bannerContainer = findViewById(R.id.unityads_root);
        bannerView.load();

        bannerContainer.removeAllViews();

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bannerContainer.addView(bannerView, layoutParams);

    }

    @Override
    public void onPause() {
        active = false;
        mSoundManager.pauseBgMusic();
        super.onPause();
    }

    /**
     * Uses mGameEngine, so it assumes the posted engine creation in onCreate has already run. The
     * controller goes on layer 2 and touch sprites on layer 0.
     */
    private void prepareAndStartGame() {
        //create instance of GameController
        gameController = new GameController(mGameEngine);
        //add game controller to the game engine
        gameController.addToGameEngine(mGameEngine, 2);
        //set OnStopGame to know when it is time to stop the game
        gameController.setOnStopGame(new GameController.OnStopGame() {
            @Override
            public void onStop() {
                //stopping a game should be called from main activity thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopped = true;
                        mGameEngine.stopGame();
                        gameView.setVisibility(View.GONE);
                    }
                });
            }
        });
        //start the game engine
        mGameEngine.startGame();
        gameView.setVisibility(View.VISIBLE);
        //invalidate the drawing surface
        gameView.postInvalidate();
        //add some objects to the dummy objects pool
        for (int i = 0; i < DUMMY_OBJECT_POOL_SIZE; i++) {
            mDummyObjectPool.add(new DummyObject(mGameEngine));
        }
        //handle touch events on the game view
        findViewById(R.id.gameView).setOnTouchListener(this);
    }

    /**
     * Synchronized because the pool is also refilled from onRemovedFromGameEngine. Each down or
     * pointer-down takes one sprite. With all ten in use, for example an eleventh finger within
     * 200 ms, no sprite appears, but the event still counts as handled.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        //check for down and pointer down
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            //to create more than one sprite, we are going to use a pool
            //check if any available sprite can be reused
            if (!mDummyObjectPool.isEmpty()) {
                //get the first item in the pool and remove it
                DummyObject avatar = mDummyObjectPool.remove(0);
                //init the dummy object
                avatar.init(event);
                //drop the dummy object to the game engine
                avatar.addToGameEngine(mGameEngine, 0);
            }
            //touch event was handled
            handled = true;
        }
        // Returning true for the down event keeps the later events of that gesture coming to this
        // view; any other action returns false.
        return handled;
    }

    @Override
    public void onInitializationComplete() {
        // Runs once initialisation succeeds, so the banner is loaded only for users who see ads.
        if (!isAdsHidden()) {
            loadBannerAd();
        }
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError,
                                       String message) {

    }

    public void displayInterstitialAd(String name) {
        // Loads the placement named by name; loadListener shows it as soon as it has loaded, so
        // every call leads to a show attempt.
        UnityAds.load(name, loadListener);
    }

    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            UnityAds.show(AllInOneActivity.this, placementId, new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {

        }
    };

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {

        }

        @Override
        public void onUnityAdsShowStart(String placementId) {

        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {

            // Reads the stored count before adding one, so the dialog opens when the stored value
            // is 4. For example, completions one to five read 0, 1, 2, 3 and 4, and only the fifth
            // triggers it, because later reads are 5 or more.
            int completeCount = Settings.getInt(AllInOneActivity.this, "needShowInterstitial", 0);
            if (completeCount == 4) {
                showBuyDialog();
            }
            completeCount++;
            Settings.setInt(AllInOneActivity.this, "needShowInterstitial", completeCount);
        }
    };

    /**
     * An inner class, so it can reach mDummyObjectPool to return itself when the engine removes
     * it.
     */
    public class DummyObject extends Sprite {

        /**
         * Time since init in milliseconds; onUpdate uses it to remove the sprite.
         */
        private long totalMillis;

        public DummyObject(GameEngine gameEngine) {
            //call the general Sprite constructor and pass it a sprite resource
            super(gameEngine, R.drawable.touch_visual, BodyType.Circular);

        }

        @Override
        public void startGame(GameEngine gameEngine) {
            //not required instructions in this method
        }

        @Override
        public void onRemovedFromGameEngine() {
            // Putting the sprite back here makes it available to onTouch again as soon as the
            // engine removes it.
            super.onRemovedFromGameEngine();
            //return the dummy object to the pool
            mDummyObjectPool.add(this);
        }

        @Override
        public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
            //keep track of time
            totalMillis += elapsedMillis;
            //after 0.2 seconds remove the dummy object
            if (totalMillis > 200) {
                // Removal waits for the first update that pushes the total past 200 ms. At 16 ms
                // per frame, 12 updates give 192 and the 13th gives 208, which triggers removal.
                gameEngine.removeGameObject(this);
            }
        }

        /**
         * getActionIndex picks the pointer that just went down, so a second finger's sprite
         * appears under that finger rather than the first one.
         */
        public void init(MotionEvent event) {
            //initialise dummy object at the touch point
            mX = event.getX(event.getActionIndex());
            mY = event.getY(event.getActionIndex());
            // reset total millis
            totalMillis = 0;
        }
    }

    /**
     * A modal dialog that only closes through its buttons or the back key, because touching
     * outside does not cancel it.
     */
    public void showBuyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.removeads_window);
        // Android requires window features to be requested before the content view is set, so this
        // comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_removeads);
        dialog.findViewById(R.id.btnDialogYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase flow starts only if the application has already loaded product
                // details; the dialog closes either way.
                List<ProductDetails> productList = ((MyApplication) getApplication()).productDetailsInAppList;
                if (productList != null && productList.size() > 0) {
                    ((MyApplication) getApplication()).buyInApp(AllInOneActivity.this);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView priceView = dialog.findViewById(R.id.tvPrice);
        // Falls back to the fixed label when the application returns an empty price string.
        String priceText = ((MyApplication) getApplication()).getInAppFormattedPrice();
        if (!priceText.isEmpty()) {
            priceView.setText(priceText);
        } else {
            priceView.setText("BUY NOW");
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the static banner listener so the SDK stops holding a
        // reference to it.
        UnityBanners.setBannerListener(null);
        if (mGameEngine != null) {
            mGameEngine.stopGame();
        }
        super.onDestroy();
    }

    public static boolean active;

    /**
     * Reads a flag stored under the item id, defaulting to false when nothing has been saved.
     */
    public static boolean isItemPurchased(Context context, String itemId) {
        return SettingsHelper.getBoolean(context, itemId, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each of the four calls passes whether requestCode matches its own request code, followed
        // by two runnables: one repeats the action on the fragment currently in fragment_container
        // if it has the expected type, and the other shows a toast.
        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_SAVE, grantResults, new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof PaintActivity) {
                    ((PaintActivity) fragment).saveClick(null);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AllInOneActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
            }
        });
        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_DIALOG_SAVE, grantResults, new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof PaintActivity) {
                    ((PaintActivity) fragment).saveClickDialog();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AllInOneActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
            }
        });
        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_SHARE, grantResults, new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof PaintActivity) {
                    ((PaintActivity) fragment).shareClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AllInOneActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
            }
        });
        PermissionUtils.onRequestPermissionsResult(requestCode == HomeActivity.REQUEST_BUTTON_PHOTO, grantResults, new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof HomeActivity) {
                    ((HomeActivity) fragment).selectPhoto();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AllInOneActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decides the full version from the package name alone: any package name containing "full"
     * counts.
     */
    private boolean isFullVersion() {
        return this.getPackageName().contains("full");
    }

    /**
     * Listener for the legacy UnityBanners API. It adds the first loaded banner view to
     * unityads_root, detaching it from any old parent first, and ignores further loads until an
     * unload clears bannerView.
     */
    private class UnityBannerListener implements IUnityBannerListener {
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            if (bannerView == null) {
                bannerView = view;
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeAllViews();
                }
                ViewGroup bannerContainer = findViewById(R.id.unityads_root);
                bannerContainer.addView(view);
            }
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            bannerView = null;
        }

        @Override
        public void onUnityBannerShow(String placementId) {
        }

        @Override
        public void onUnityBannerClick(String placementId) {

        }

        @Override
        public void onUnityBannerHide(String placementId) {
        }

        @Override
        public void onUnityBannerError(String message) {

        }
    }
}
