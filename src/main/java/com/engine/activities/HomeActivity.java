/*
 * Builds the app's home menu as a fragment and sends every navigation request through the host
 * activity's OnReplaceFragment callbacks, using the "paint" and "gallery" tags. onCreateView picks
 * a layout from the bundled picture assets, wires the category, drawing, gallery, saved-art,
 * sound, privacy and remove-ads buttons, fills promo tiles from the "promo" assets, and advances
 * the rate-us counter. Picking a photo runs from a permission request to a system picker, then
 * onActivityResult, then the local-gallery loader, whose onBitmapReady callback opens the paint
 * screen. Remove-ads visibility follows purchase state through an application callback that is
 * registered in onResume and cleared in onPause.
 */
package com.engine.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ext.SdkExtensions;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.engine.app_paint.PermissionUtils;
import com.engine.core.SettingsHelper;
import com.engine.core.Utils;
import com.engine.lib.MarketingHelper;
import com.engine.lib.Settings;
import com.engine.app_paint.SquareImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.photo.editors.games.abc.kids.tracing.MyApplication;
import com.photo.editors.games.abc.kids.tracing.R;
import com.wisesharksoftware.localgallery.ui.ImageGridActivity;
import com.wisesharksoftware.localgallery.util.ImageLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeActivity extends Fragment implements ImageLoadTask.OnCompleteListener
{
	/**
	 * Request code checked in onActivityResult; any result under it hides the remove-ads button,
	 * whatever the result code.
	 */
	public final static int REQUEST_BUY_SUB = 1100;
	/**
	 * Request code for the image picker started by selectPhoto; its result is loaded in
	 * onActivityResult.
	 */
	private final static int SELECT_PHOTO = 1;
	private List<View> btnPictures = new ArrayList<>();
	private View btnNew;
	private View btnArt;
	private View btnGallery;
	private View btnBGNew;
	private View btnBGHowToDraw;
	private ImageView btnSound;
	private View btnRemoveAds;
	private View btnPrivacyPolicy;
	public String[] allFiles;
	private static MarketingHelper marketingHelper;
	private OnReplaceFragment onReplaceFragment;
	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
	private MediaScannerConnection conn;
	private String SCAN_PATH;
	private static final String FILE_TYPE = "image/*";
	public static final int REQUEST_BUTTON_PHOTO = 100;
	public static String[] storage_permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	public static String[] storage_permissions_33 = {
			Manifest.permission.READ_MEDIA_IMAGES,
	};

	/**
	 * API 33 and up asks only for READ_MEDIA_IMAGES, and older releases ask for
	 * WRITE_EXTERNAL_STORAGE.
	 */
	public static String[] permissions() {
		String[] p;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			p = storage_permissions_33;
		} else p = storage_permissions;
		return p;
	}


	private final class Dialogs
	{
		private static final int RATE = 1;
	}

	@Override
	public void onAttach(Context activity)
	{

		super.onAttach(activity);
		// Every navigation and music call goes through the host, so a host that does not implement
		// OnReplaceFragment fails here at attach time.
		if (!(activity instanceof OnReplaceFragment))
		{
			throw new ClassCastException(activity.toString() + " must implement OnReplaceFragment");
		}

		onReplaceFragment = (OnReplaceFragment) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState)
	{

		// Counts the entries under "pictures" for which listing that same name from the asset root
		// returns nothing; an IOException leaves the count at whatever it had reached.
		int count = 0;
		try
		{
			String[] fileList = getActivity().getAssets().list("pictures");
			for (int i = 0; i < fileList.length; i++)
			{
				if (getActivity().getAssets().list(fileList[i]).length == 0)
				{
					count += 1;
				}
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Only counts of 1, 4 or 6 have their own layouts, and any other count, such as 0 or 3,
		// falls back to activity_home_0.
		int layout = R.layout.activity_home_0;
		if (count == 1)
		{
			layout = R.layout.activity_home_1;
		} else if (count == 4)
		{
			layout = R.layout.activity_home_4;
		} else if (count == 6)
		{
			layout = R.layout.activity_home_6;
		}

		final View view = inflater.inflate(layout, container, false);

		// The list is a field that outlives each inflation, so it is emptied first; otherwise
		// buttons from an earlier view would keep their listeners and shift the indexes.
		btnPictures.clear();
		addCategoryButton(view, R.id.btnPictures1);
		addCategoryButton(view, R.id.btnPictures2);
		addCategoryButton(view, R.id.btnPictures3);
		addCategoryButton(view, R.id.btnPictures4);
		addCategoryButton(view, R.id.btnPictures5);
		addCategoryButton(view, R.id.btnPictures6);

		// The folder number comes from a button's position among the buttons actually found, not
		// from its id: if btnPictures2 is absent, btnPictures3 gets index 1 and opens "pictures2".
		for (int i = 0; i < btnPictures.size(); i++)
		{

			final int ind = i;
			View b = btnPictures.get(i);
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The useGallery resource decides whether a category opens a drawing directly
					// or opens the gallery screen for that folder.
					if (!getResources().getBoolean(R.bool.useGallery)) {
						startHowToDraw("pictures" + (ind + 1));
					} else startGalleryForFolder("pictures" + (ind + 1));
				}
			});
		}

		final View btnHowTo = view.findViewById(R.id.btnHowToDraw);
		if (btnHowTo != null) {
			btnHowTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!getResources().getBoolean(R.bool.useGallery)) {
						startHowToDraw("pictures1");
					} else startGalleryForFolder("pictures1");
				}
			});
		}

		btnBGNew = view.findViewById(R.id.btnBGNew);
		if (btnBGNew != null) {
			btnBGNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startNextActivity(null);
				}
			});
		}

		btnBGHowToDraw = view.findViewById(R.id.btnBGHowToDraw);
		if (btnBGHowToDraw != null) {
			btnBGHowToDraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards to the how-to-draw button, so both buttons open "pictures1" in the
					// same way.
					btnHowTo.performClick();
				}
			});
		}

		btnNew = view.findViewById(R.id.btnNew);
		if (btnNew != null) {
			btnNew.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					startNextActivity(null);
				}
			});
		}

		btnGallery = view.findViewById(R.id.btnGallery);
		if (btnGallery != null) {
			btnGallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker opens only after the permissions for this API level are granted;
					// any throwable from selectPhoto is swallowed.
					PermissionUtils.askPermission(getActivity(), HomeActivity.permissions(), REQUEST_BUTTON_PHOTO, new Runnable() {
						@Override
						public void run() {
							try {
								selectPhoto();
							} catch (Throwable ignore) {
							}
						}
					});
				}
			});
		}

		btnArt = view.findViewById(R.id.btnArt);
		if (btnArt != null) {
			btnArt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File f = new File(getPath());

					// Shows a toast and stops when the saved folder is missing, cannot be listed
					// or is empty; otherwise the grid gets the path with a trailing slash and ads
					// turned off.
					if ((!f.exists()) || f.listFiles() == null || (f.listFiles().length <= 0)) {
						Toast.makeText(getActivity(), R.string.no_content, Toast.LENGTH_SHORT).show();
						return;
					}

					Intent galleryActivity = new Intent(getActivity(), ImageGridActivity.class);
					galleryActivity.putExtra("path", getPath() + "/");
					galleryActivity.putExtra("showAds", false);

					startActivity(galleryActivity);
				}
			});
		}

		btnPrivacyPolicy = view.findViewById(R.id.btnPrivacyPolicy);
		btnPrivacyPolicy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent =
							new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
					startActivity(intent);
				} catch (Exception e)
				{
				}
			}
		});

		btnSound = view.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sound and music are each flipped from their own stored value (both default
				// true), so they are toggled independently rather than forced to match.
				SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				boolean sound = sPref.getBoolean("sounds.boolean", true);
				boolean music = sPref.getBoolean("music.boolean", true);
				sound = !sound;
				music = !music;

				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putBoolean("sounds.boolean", sound).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putBoolean("music.boolean", music).commit();

				// Music follows the new music flag through the host, and the button icon then
				// reflects only the sound flag.
				if (onReplaceFragment != null)
				{
					if (music)
					{
						onReplaceFragment.onResumeMusic();
					} else
					{
						onReplaceFragment.onPauseMusic();
					}
				}

				updateSoundButton();
			}
		});
		updateSoundButton();


		// Promo tiles come from the "promo" asset folder; a listing failure leaves the list empty.
		List<String> imageUrls = new ArrayList<String>();
		try
		{
			String[] fileList = getActivity().getAssets().list("promo");
			for (int i = 0; i < fileList.length; i++)
			{
				imageUrls.add(fileList[i]);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// Sorts by the integer before the first underscore, so "2_x.png" comes before "10_y.png";
		// a name without a numeric prefix makes parseInt throw.
		Collections.sort(imageUrls, new Comparator<String>()
		{
			@Override
			public int compare(String o1, String o2)
			{
				int num1 = Integer.parseInt(o1.split("_")[0]);
				int num2 = Integer.parseInt(o2.split("_")[0]);
				return num1 - num2;
			}
		});

		// Configures the shared loader before getInstance is used for the tiles below.
		initImageLoader(getActivity());

		imageLoader = ImageLoader.getInstance();
		imagePicturesUrls = new ArrayList<>();
		for (int i = 0; i < imageUrls.size(); i++) {
			imagePicturesUrls.add("assets://promo/" + imageUrls.get(i));
		}

		SquareImageView image1 = view.findViewById(R.id.squareImageView1);
		SquareImageView image2 = view.findViewById(R.id.squareImageView2);
		SquareImageView image3 = view.findViewById(R.id.squareImageView3);
		SquareImageView image4 = view.findViewById(R.id.squareImageView4);
		ImageView line = view.findViewById(R.id.ivMargin5);
		SquareImageView image5 = view.findViewById(R.id.squareImageView5);
		images.clear();
		images.add(image1);
		images.add(image2);
		images.add(image3);
		images.add(image4);
		images.add(image5);

		// The first four tiles are bound in order, and the fifth tile and its separator are hidden
		// when there are fewer than five URLs; an exception ends the binding at that point with no
		// message.
		try {
			actionForPromoApp(image1, imagePicturesUrls.get(0));
			actionForPromoApp(image2, imagePicturesUrls.get(1));
			actionForPromoApp(image3, imagePicturesUrls.get(2));
			actionForPromoApp(image4, imagePicturesUrls.get(3));
			if (imagePicturesUrls.size() < 5) {
				image5.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				actionForPromoApp(image5, imagePicturesUrls.get(4));
			}
		} catch (Exception e) {

		}

		// The counter starts at -2 and rises by one on each view creation, so the dialog first
		// appears on the second creation (-1, then 0), at most twice in total.
		int counter = Settings.getInt(getActivity(), "rateUsCounter", -2);
		counter += 1;
		Settings.setInt(getActivity(), "rateUsCounter", counter);

		int rateDialogShownCount = Settings.getInt(getActivity(), "rateUsDialogShownCount", 0);
		if (counter == 0 && rateDialogShownCount < 2)
		{
			showRateUsDialog();
		}

		btnRemoveAds = view.findViewById(R.id.btnRemoveAds);
		btnRemoveAds.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// When ads are already hidden, the button just hides itself; otherwise the host
				// shows the purchase dialog.
				if (isAdsHidden())
				{
					btnRemoveAds.setVisibility(View.INVISIBLE);
				} else
				{
					if (onReplaceFragment != null)
					{
						onReplaceFragment.onShowBuyDialog();
					}
				}

			}
		});

		if (isAdsHidden()) {
			btnRemoveAds.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * The photo picker exists on API 33 and up, on API 30 to 32 only with SDK extension level 2 or
	 * higher, and never below API 30.
	 */
	private boolean isPhotoPickerAvailable() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
		} else {
			return false;
		}
	}

	/**
	 * Shows the custom rate-us dialog, which cannot be dismissed by an outside touch; choosing
	 * rate marks "rated" and opens the store page built from rateUrlPrefix and the package name.
	 */
	public void showRateUsDialog()
	{

		final Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.window);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_rateus);

		// The shown count is stored as soon as the dialog is built, so the cap of two in
		// onCreateView holds even if the dialog is never answered.
		final int rateDialogShownCount = Settings.getInt(getActivity(), "rateUsDialogShownCount", 0) + 1;
		Settings.setInt(getActivity(), "rateUsDialogShownCount", rateDialogShownCount);

		View btnDialogYes = dialog.findViewById(R.id.btnDialogYes);
		btnDialogYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Settings.setBoolean(getActivity(), "rated", true);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getActivity().getString(R.string.rateUrlPrefix) + getActivity().getPackageName()));
				getActivity().startActivity(intent);

				dialog.dismiss();

			}
		});

		View btnDialogClose = dialog.findViewById(R.id.btnDialogClose);
		btnDialogClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissing the first showing sets the counter to -4, so the dialog returns after
				// four more view creations (-3, -2, -1, 0); the second dismissal leaves the
				// counter alone.
				if (rateDialogShownCount == 1)
				{
					Settings.setInt(getActivity(), "rateUsCounter", -4);
				}

				dialog.dismiss();

			}
		});

		// Covers dismissal by the back key with the same reset rule that the close button uses.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (rateDialogShownCount == 1)
				{
					Settings.setInt(getActivity(), "rateUsCounter", -4);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Skips ids that the chosen layout lacks, so only existing buttons get listeners.
	 */
	private void addCategoryButton(View view, int id)
	{
		View b = view.findViewById(id);
		if (b != null)
		{
			btnPictures.add(b);
		}
	}

	/**
	 * Sets up the global ImageLoader singleton with a lower thread priority, MD5 names for
	 * disc-cache files, one cached size per image, and LIFO order so the most recently requested
	 * image loads first.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private DisplayImageOptions optionsPictures;
	private ImageLoader imageLoader;
	private ArrayList<SquareImageView> images = new ArrayList<>();
	public List<String> imagePicturesUrls;

	private void actionForPromoApp(final SquareImageView imageView, final String urlImageCurrent)
	{

		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageLoader.displayImage(urlImageCurrent, imageView, optionsPictures, null);

		// Gives a pressed-state highlight to one tile at a time; returning false lets the click
		// listener below still fire.
		imageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setSelected(true);
				}

				for (int k = 0; k < images.size(); k++)
				{
					if (images.get(k) != v)
					{
						images.get(k).setSelected(false);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setSelected(false);
				}
				return false;
			}
		});

		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String[] nameApp = urlImageCurrent.split("_");
				String url = "https://play.google.com/store/apps/" + "details?id=" + nameApp[1].replace(".png", "");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses the system photo picker when available and otherwise falls back to ACTION_PICK; the
	 * activity starts only if something on the device resolves the intent.
	 */
	public void selectPhoto() {
		try {
			Intent i = new Intent(MediaStore.ACTION_PICK_IMAGES, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (!isPhotoPickerAvailable()) {
				i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			i.setType(FILE_TYPE);
			if (i.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(i, SELECT_PHOTO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "sounds.boolean" key only, defaulting to the unmuted icon.
	 */
	private void updateSoundButton()
	{
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean sound = sPref.getBoolean("sounds.boolean", true);
		if (sound)
		{
			btnSound.setImageResource(R.drawable.btn_volume);
		} else
		{
			btnSound.setImageResource(R.drawable.btn_volume_mute);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		MarketingHelper.reportRetantion(getActivity(), null);
	}

	@Override
	public void onResume() {
		updateSoundButton();
		((MyApplication)(getActivity().getApplication())).setOnPurchaseUpdated(new MyApplication.OnPurchaseUpdated() {
			@Override
			public void update() {
				if (btnRemoveAds != null) {
					if (isAdsHidden()) {
						btnRemoveAds.setVisibility(View.INVISIBLE);
					} else {
						btnRemoveAds.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		((MyApplication)(getActivity().getApplication())).runOnResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		((MyApplication)(getActivity().getApplication())).setOnPurchaseUpdated(null);
		super.onPause();
	}

	/**
	 * Ads are hidden when the show_ads resource is false, when the package name marks a full
	 * build, or when the remove-ads item is stored as purchased.
	 */
	public boolean isAdsHidden()
	{
		if (!getResources().getBoolean(R.bool.show_ads))
			return true;
		return isFullVersion() || isItemPurchased(getActivity(), REMOVE_ADS_PUCHASE_ID);
	}

	private boolean isFullVersion()
	{
		// Any package name that contains "full" counts as the full version.
		return getActivity().getPackageName().contains("full");
	}

	/**
	 * Purchase state is a boolean stored under the SKU name and defaults to false.
	 */
	public static boolean isItemPurchased(Context context, String sku)
	{
		return SettingsHelper.getBoolean(context, sku, false);
	}

	private void startGalleryForFolder(String path)
	{
		if (onReplaceFragment != null)
		{
			// The folder name becomes the image path for the "gallery" fragment, with no image
			// list passed.
			onReplaceFragment.onReplace("gallery", path, null, false);
		}
	}

	private void startNextActivity(String path)
	{
		startNextActivity(path, false);
	}

	/**
	 * A null path opens an empty canvas; the external flag is true only for photos loaded from the
	 * picker.
	 */
	private void startNextActivity(String path, boolean isExternalPicture) {
		if (onReplaceFragment != null) {
			onReplaceFragment.onReplace("paint", path, null, isExternalPicture);
		}
	}

	private List<String> formImageUrls(String path) {
		List<String> imageUrls = new ArrayList<String>();
		try {
			String[] fileList = getActivity().getAssets().list("pictures/" + path);
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].endsWith(".png")) {
					imageUrls.add("assets://pictures/" + path + "/" + fileList[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageUrls;
	}

	private void startHowToDraw(String path)
	{
		if (onReplaceFragment != null)
		{
			List<String> images = formImageUrls(path);
			// The first image opens with its scheme stripped ("pictures/pictures1/a.png"), and the
			// full list is passed along for paging; an empty folder makes get(0) throw.
			onReplaceFragment.onReplace("paint", images.get(0).replace("assets://", ""), images, false);
		}
	}


	/**
	 * Folder where saved drawings and loaded photos live; both the art grid and the photo loader
	 * use it.
	 */
	public String getPath() {
		return Utils.getFolderPath(getContext(), getString(R.string.saved_dir));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECT_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null && data.getData() != null) {
						Uri uriPath = data.getData();
						// The loader copies or decodes the picked URI into the saved folder and
						// reports back through this fragment's OnCompleteListener methods.
						new com.wisesharksoftware.localgallery.util.ImageLoader(getPath()).load(getActivity(), uriPath, this);
					} else {
						// Reports a missing URI through the same error callback that the loader
						// uses.
						onBitmapLoadError(null, false, "Returned intent is null");
					}
				}
				break;

			case REQUEST_BUY_SUB:
				// Hides the remove-ads button after the purchase flow returns; any failure is
				// ignored.
				try {
					if (btnRemoveAds != null) {
						btnRemoveAds.setVisibility(View.INVISIBLE);
					}
				} catch (Throwable e) {}
				break;
		}
	}

	@Override
	public void onStartLoad() {
	}

	@Override
	public void onBitmapReady(String bmpPath) {
		// The loaded photo opens in the paint screen and is flagged as an external picture.
		startNextActivity(bmpPath, true);
	}

	@Override
	public void onBitmapLoadError(String bmpPath, boolean cameraPic, String error) {
	}
}
