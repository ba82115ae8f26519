/*
 * Starts the app and checks that the home screen is the top fragment, visible and laid out with a
 * height. It must show the layout for four picture categories: a button for the fourth and none
 * for a fifth. That count relies on AssetListShadow listing asset folders the way Android does.
 */
package com.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.engine.activities.AllInOneActivity;
import com.engine.activities.HomeActivity;
import com.photo.editors.games.abc.kids.tracing.MyApplication;
import com.photo.editors.games.abc.kids.tracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheHomeScreenForTheFourCategories() {
        AllInOneActivity activity = AppTestSupport.startApp();

        assertTrue(activity.getApplication() instanceof MyApplication);
        HomeActivity home = (HomeActivity) AppTestSupport.shown(activity);
        assertTrue(home.isVisible());
        assertNotNull(AppTestSupport.view(activity, R.id.btnPictures4));
        // No fifth button means the four-category layout was chosen.
        assertNull(AppTestSupport.view(activity, R.id.btnPictures5));
        assertTrue(home.requireView().getHeight() > 0);
    }
}
