/*
 * Shows the PNG assets under assets/pictures, or under one of its subfolders, as a horizontally
 * swiped gallery of six pictures per page. An adapter that reports Integer.MAX_VALUE items makes
 * the swiping endless, and every adapter position maps back to a real page by modulo.
 * formImageUrls builds the shared URL list and the page dots, and the adapter and the dot
 * highlighting both read that list. The current page is stored in the "gallery" preferences.
 * Tapping a picture, or the home button, hands control to the host activity through
 * OnReplaceFragment.
 */
package com.engine.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.engine.app_paint.RecyclerViewPageChangeListenerHelper;
import com.engine.app_paint.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photo.editors.games.abc.kids.tracing.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Fragment {

	private ImageLoader imageLoader = null;
	private DisplayImageOptions optionsPictures;
	public List<String> imagePicturesUrls;
	private RecyclerView picturesPager;
	/**
	 * Snaps each fling to one whole page, and RecyclerViewPageChangeListenerHelper uses it to
	 * report page changes.
	 */
	private SnapHelper snapHelper = new PagerSnapHelper();
	private PicturesPagerAdapter picturesPagerAdapter;
	private ViewGroup categoryCircles;
	private ImageView btnSound;
	/**
	 * Must equal the six SquareImageViews bound in MyViewHolder; the paging arithmetic and the dot
	 * count are derived from it.
	 */
	private int picturesOnPageCount = 6;
	private String folder;

	private OnReplaceFragment onReplaceFragment;

	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.d("Lifecycle", "OnAttach");
		// The host has to implement OnReplaceFragment, because picture taps, the home button and
		// the music toggle all call it.
		if (activity instanceof OnReplaceFragment) {
			onReplaceFragment = (OnReplaceFragment) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement OnReplaceFragment");
		}
		folder = getArguments().getString("folder", null);
		// The view does not exist yet at this point, so categoryCircles is still null and no dots
		// are built here; onCreateView calls formImageUrls again once they exist.
		formImageUrls(folder);
		if(picturesPagerAdapter!=null) picturesPagerAdapter.notifyDataSetChanged();
	}

	public static GalleryActivity newInstance(String folder){
		GalleryActivity fr = new GalleryActivity();
		Bundle bundle = new Bundle();
		bundle.putString("folder", folder);
		fr.setArguments(bundle);
		return fr;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folder = getArguments().getString("folder", null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Lifecycle", "OnCreateView");
		   
		final View view = inflater.inflate(R.layout.activity_gallery,container,false);

        imageLoader = ImageLoader.getInstance();


		categoryCircles = view.findViewById(R.id.categoryCircles);
		picturesPagerAdapter = new PicturesPagerAdapter(getActivity());
		picturesPager = view.findViewById(R.id.picturesPager);			
		// A horizontal LinearLayoutManager together with the snap helper makes each full-width
		// item behave as one page.
		picturesPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		snapHelper.attachToRecyclerView(picturesPager);
		picturesPager.setAdapter(picturesPagerAdapter);
		RecyclerViewPageChangeListenerHelper.OnPageChangeListener pageChangeListener = new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {


			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				
			}

			@Override
			public void onPageSelected(int position) {		
				// The position is saved before the dots are redrawn; pageSelected turns it into a
				// real page with the modulo.
				saveCurrPosition(position);
				pageSelected(position);
			}
		};
		RecyclerViewPageChangeListenerHelper onScrollListener = new RecyclerViewPageChangeListenerHelper(snapHelper, pageChangeListener);
		picturesPager.setOnScrollListener(onScrollListener);
		
		// This rebuilds the URL list now that categoryCircles exists, so the dots are created to
		// match the page count.
		formImageUrls(folder);
			
    	
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes assets at a quarter of their width and height, and RGB_565 halves the bytes per
        // pixel, to keep thumbnails cheap.
        options.inSampleSize =4 ;
		optionsPictures = new DisplayImageOptions.Builder()
			   			    .showImageForEmptyUri(R.drawable.ic_empty)
			                .showImageOnFail(R.drawable.ic_error)
			                .decodingOptions(options)
			                .cacheInMemory(true)
			                .showImageOnLoading(R.drawable.ic_load)
			                .resetViewBeforeLoading(true)
			                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		                    .bitmapConfig(Bitmap.Config.RGB_565)
		                    .considerExifParams(true)
			                .build();
		
		 
		// The saved or default position is applied only after optionsPictures exists, because the
		// adapter refresh inside goToPage binds images with those options.
		goToPage(loadCurrPosition());
		

		btnSound = view.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// isMusicOn holds the negated stored music flag, i.e. the new value; sound and
				// music are toggled together by this one button.
				boolean isSoundsOn = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true), isMusicOn = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("music.boolean", true);

                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sounds.boolean", !isSoundsOn).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("music.boolean", isMusicOn).commit();
                if (onReplaceFragment!=null) {
                    // Music resumes or pauses according to the new music value, not the old one.
                    if (isMusicOn) onReplaceFragment.onResumeMusic(); else onReplaceFragment.onPauseMusic();
                }

				updateSoundButton();
			}
		});
		updateSoundButton();
        View btnHome = view.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onReplaceFragment!=null) onReplaceFragment.onReplace("home",folder,null, false);

			}
		});

		return view;

	}
	
	private void updateSoundButton(){
		boolean isSoundsOn = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true);
		if (isSoundsOn) btnSound.setImageResource(R.drawable.btn_volume); else btnSound.setImageResource(R.drawable.btn_volume_mute);
	}
	
	/**
	 * Stays false until loadCurrPosition has succeeded, so that positions reported earlier do not
	 * overwrite the stored index.
	 */
	private boolean isIndexLoaded = false;

	private void saveCurrPosition(int index){
		if (isIndexLoaded) {
			SharedPreferences.Editor edit = getActivity().getSharedPreferences("gallery", 0).edit();
			edit.putInt("curr_index", index);
			edit.commit();
		}
	}
	
	/**
	 * With 3 pages, the loop walks up from 1073741823 to 1073741826, the first multiple of 3, so a
	 * first visit opens on page 0 with room to swipe both ways. If there are no pictures, the
	 * division by zero is caught and 0 is returned without setting isIndexLoaded.
	 */
	private int loadCurrPosition(){
		int index = 0;
		try {
			SharedPreferences p = getActivity().getSharedPreferences("gallery", 0);
			// start near the middle of the endless pager, aligned to the first page
			int startCount = Integer.MAX_VALUE/2;
			while (startCount % (imagePicturesUrls.size()/picturesOnPageCount)!=0) {
				startCount++;
			}
			index = p.getInt("curr_index", startCount);
			isIndexLoaded = true;
		} catch (Exception e) {}
		return index;
	}
	
	private void pageSelected(int i){
		int count = 0;
		try {
			// Adapter position 1073741827 with 3 pages gives count 2, the third dot; for an empty
			// list the exception leaves count at 0.
			count = i % (imagePicturesUrls.size()/picturesOnPageCount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (categoryCircles.getChildCount() == 0)
			return;

		for(int k=0; k<categoryCircles.getChildCount(); k++){
			if (k != count) {
	           categoryCircles.getChildAt(k).setBackgroundResource(R.drawable.circle_select_off);
            } else {
	            categoryCircles.getChildAt(k).setBackgroundResource(R.drawable.circle_select_on);
            }        
		}
	
	}
	
	/**
	 * The order is save, scroll, highlight the dot, then refresh the adapter so that visible pages
	 * rebind against the current list.
	 */
	public void goToPage(int pageIndex){
		saveCurrPosition(pageIndex);
		picturesPager.getLayoutManager().scrollToPosition(pageIndex);
		pageSelected(pageIndex);
		if(picturesPagerAdapter!=null) picturesPagerAdapter.notifyDataSetChanged();
	}
	
    @Override
    public void onResume() {
    	updateSoundButton();
    	super.onResume();
    }
	
	
	/**
	 * A picture path is reduced to its folder name, e.g. "pictures/animals/cat.png" becomes
	 * "animals". The page is then reloaded from preferences.
	 */
	public void updateGallery(String folder){
		if (folder!=null) {
			if (folder.endsWith(".png")) {
				folder = new File(folder).getParentFile().getName();
			}
		}
    	formImageUrls(folder);
      	if(picturesPagerAdapter!=null) picturesPagerAdapter.notifyDataSetChanged();
    	goToPage(loadCurrPosition());
	}

	/**
	 * With a null folder, the top-level pictures directory is listed; otherwise only that
	 * subfolder is listed. Any cached bitmaps are cleared first because the same URLs may now
	 * point to a different list.
	 */
	private void formImageUrls(String updateFolder) {
		try {
			if (imageLoader != null) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
			}
			String[] list;
			imagePicturesUrls = new ArrayList<>();
			list = getActivity().getAssets().list("pictures");

			if (updateFolder != null)
			// if a folder name is given, list assets/pictures/<folder>
			{
				list = getActivity().getAssets().list("pictures/" + updateFolder);
			}

			for (int i = 0; i < list.length; i++) {
				// only add to list if an image
				if (!list[i].endsWith(".png"))
					continue;

				if (updateFolder == null)
					imagePicturesUrls.add("assets://pictures/" + list[i]);
				else
					imagePicturesUrls.add("assets://pictures/" + updateFolder + "/" + list[i]);
			}

			// pad the last page with empty placeholders
			int delta = imagePicturesUrls.size()%picturesOnPageCount;
			// With 8 PNGs, delta is 2, so 4 placeholders are added, giving 12 entries and 2 pages.
			if (delta != 0){
				for (int i=0; i<picturesOnPageCount-delta; i++){
					imagePicturesUrls.add("assets://null/");
				}
			}

			if(categoryCircles!=null){
				// The dots are rebuilt only when the page count changes, which leaves the existing
				// highlight alone when the count is the same.
				if(categoryCircles.getChildCount() != imagePicturesUrls.size()/picturesOnPageCount){
					categoryCircles.removeAllViews();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;

					for(int k=0; k<imagePicturesUrls.size()/picturesOnPageCount; k++){
						ImageView categCircle = new ImageView(getActivity());
						categCircle.setLayoutParams(layoutParams);
						categCircle.setBackgroundResource(R.drawable.circle_select_off);
						categoryCircles.addView(categCircle);
					}
				}
			}
		} catch (IOException e) {e.printStackTrace();}
		if(picturesPagerAdapter!=null) picturesPagerAdapter.notifyDataSetChanged();
	}
	
	private void startNextActivity(String pictureName){
		// The full URL list is passed along with the chosen picture so the paint screen receives
		// the same set.
		if (onReplaceFragment!=null) onReplaceFragment.onReplace("paint", pictureName, imagePicturesUrls, false);
	}
	
	/**
	 * Each item is one page of six slots, and the same pages repeat across the huge item range.
	 */
	class PicturesPagerAdapter extends RecyclerView.Adapter<PicturesPagerAdapter.MyViewHolder> {
		private LayoutInflater inflater;

		public PicturesPagerAdapter(Context cx) {
			inflater = LayoutInflater.from(cx);
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = inflater.inflate(R.layout.gallery_pictures, viewGroup, false);

			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
			// the pager is endless, so map the adapter position onto a real page
			int position = 0;
			// With 12 entries, adapter position 5 maps to page 5 % 2 = 1, which shows entries 6 to
			// 11.
			try {
				position = i % (imagePicturesUrls.size()/picturesOnPageCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int k=0; k<picturesOnPageCount; k++){
				int r = position*picturesOnPageCount + k;
				if (imagePicturesUrls.size()>r) {
					// Placeholder slots are cleared of image, background and click handler because
					// recycled holders may still carry a previous page's picture.
					if (imagePicturesUrls.get(r).equals("assets://null/")){
						myViewHolder.squareImageViews[k].setImageBitmap(null);
						myViewHolder.squareImageViews[k].setBackground(null);
						myViewHolder.squareImageViews[k].setOnClickListener(null);
						continue;
					}
					myViewHolder.squareImageViews[k].setBackgroundResource(R.drawable.shadow_pictures_on);
					imageLoader.displayImage(imagePicturesUrls.get(r), myViewHolder.squareImageViews[k], optionsPictures,null);
					myViewHolder.squareImageViews[k].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The size is checked again on click because the list may have been
							// rebuilt after this page was bound.
							if (imagePicturesUrls.size()>r ) {
								// Dropping the scheme leaves an asset-relative path such as
								// "pictures/animals/cat.png".
								String imageUri = imagePicturesUrls.get(r).replace("assets://", "");
								startNextActivity(imageUri);
							}
						}
					});
				}

			}

			myViewHolder.btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls one item back from the first visible position, and because of the
					// snap helper that item is the previous page.
					picturesPager.smoothScrollToPosition(((LinearLayoutManager)picturesPager.getLayoutManager()).findFirstVisibleItemPosition()-1);
				}
			});
			myViewHolder.btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picturesPager.smoothScrollToPosition(((LinearLayoutManager)picturesPager.getLayoutManager()).findFirstVisibleItemPosition()+1);

				}
			});
		}

		@Override
		public int getItemCount() {
			// A count this large makes the pager effectively endless in both directions from the
			// middle start position.
			return Integer.MAX_VALUE;
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {
			/**
			 * The array has fixed length 6 to match the six slots in gallery_pictures and the
			 * value of picturesOnPageCount.
			 */
			final SquareImageView[] squareImageViews = new SquareImageView[6];
			final View btnLeft, btnRight;
			public MyViewHolder(View itemView) {
				super(itemView);

				squareImageViews[0] = itemView.findViewById(R.id.squareImageView1);
				squareImageViews[1] = itemView.findViewById(R.id.squareImageView2);
				squareImageViews[2] = itemView.findViewById(R.id.squareImageView3);
				squareImageViews[3] = itemView.findViewById(R.id.squareImageView4);
				squareImageViews[4] = itemView.findViewById(R.id.squareImageView5);
				squareImageViews[5] = itemView.findViewById(R.id.squareImageView6);

				btnLeft = itemView.findViewById(R.id.btnLeft);
				btnRight = itemView.findViewById(R.id.btnRight);
			}
		}
	}

	private final class Dialogs {
		private static final int RATE = 1;
	}



}
