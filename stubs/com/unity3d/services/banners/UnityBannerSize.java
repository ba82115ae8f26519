// Stand-in for the Unity Ads SDK banners (com.unity3d.services.banners), which no registry serves: only what the app calls.
package com.unity3d.services.banners;

public class UnityBannerSize {

    public UnityBannerSize(int width, int height) {
    }
}
