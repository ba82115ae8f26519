/*
 * Callbacks that a host activity provides so fragments can switch screens, control music, show ads
 * and start purchases.
 */
package com.engine.activities;

import java.util.List;

public interface OnReplaceFragment
{
	public void onPaintReady();
	public void onBack();
	public void onNeedShowInterstitial(String placement);
	public void onResumeMusic();
	public void onPauseMusic();
	public void onShowBuyDialog();
	public void onReplace(String fragmentTag, String pathImage, List<String> imageUrls, boolean isExternalPicture);
}
