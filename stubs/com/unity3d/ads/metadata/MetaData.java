// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no registry serves: only what the app calls.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
