/*
 * Robolectric tests of what an unpaid and a paid app show: the banner in unityads_root, the
 * remove-ads buttons that open the BUY NOW dialog, buying with no store products, interstitial
 * counting, the rate-us dialog and the home screen's links. The interstitial count and rate-us
 * counter are read back from the values the app stores through Settings. The rate-us tests build
 * and destroy one activity first so that the next start counts as a second visit.
 */
package com.engine;

import static com.engine.AppTestSupport.idle;
import static com.engine.AppTestSupport.openPaint;
import static com.engine.AppTestSupport.startApp;
import static com.engine.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.activities.AllInOneActivity;
import com.engine.core.SettingsHelper;
import com.engine.lib.Settings;
import com.photo.editors.games.abc.kids.tracing.MyApplication;
import com.photo.editors.games.abc.kids.tracing.R;
import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {

    /**
     * getLatestDialog can return a dialog already dismissed; keeping only a showing one makes "no
     * dialog open" read as null.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void assertBuyNowDialogCloses() {
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals("BUY NOW", ((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString());
        dialog.findViewById(R.id.btnDialogClose).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static int interstitials(AllInOneActivity activity) {
        // The default 0 stands for no interstitial counted yet.
        return Settings.getInt(activity, "needShowInterstitial", 0);
    }

    @Test
    public void unpaidAppShowsBannerAndBuyDialogOnHomeAndPaint() {
        AllInOneActivity activity = startApp();
        ViewGroup adsRoot = activity.findViewById(R.id.unityads_root);
        assertEquals(1, adsRoot.getChildCount());
        assertTrue(adsRoot.getChildAt(0) instanceof BannerView);

        View homeRemoveAds = view(activity, R.id.btnRemoveAds);
        assertEquals(View.VISIBLE, homeRemoveAds.getVisibility());
        homeRemoveAds.performClick();
        idle();
        assertBuyNowDialogCloses();

        openPaint(activity);
        View paintRemoveAds = view(activity, R.id.btnRemoveAds);
        // The screens are stacked, so the paint screen's button is a different view from the home
        // screen's.
        assertTrue(paintRemoveAds != homeRemoveAds);
        paintRemoveAds.performClick();
        idle();
        assertBuyNowDialogCloses();
    }

    @Test
    public void withoutStoreBuyingDoesNothingAndAppStaysUnpaid() {
        AllInOneActivity activity = startApp();
        MyApplication app = (MyApplication) activity.getApplication();
        // No store product details are loaded in the test, so the list is empty and the price is
        // "".
        assertTrue(app.productDetailsInAppList.isEmpty());
        assertEquals("", app.getInAppFormattedPrice());

        view(activity, R.id.btnRemoveAds).performClick();
        idle();
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btnDialogYes).performClick();
        // After Yes the dialog closes but nothing is bought, and the remove-ads button stays
        // visible.
        app.runOnResume();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(AllInOneActivity.isItemPurchased(activity, "remove_ads"));
        assertEquals(View.VISIBLE, view(activity, R.id.btnRemoveAds).getVisibility());
    }

    @Test
    public void ownedRemoveAdsHidesButtonsBannerAndInterstitials() {
        // Stored before start so the app starts as already owning remove_ads.
        SettingsHelper.setBoolean(RuntimeEnvironment.getApplication(), "remove_ads", true);
        AllInOneActivity activity = startApp();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.unityads_root)).getChildCount());
        // The home screen hides its button with INVISIBLE, the paint screen with GONE.
        assertEquals(View.INVISIBLE, view(activity, R.id.btnRemoveAds).getVisibility());

        openPaint(activity);
        assertEquals(View.GONE, view(activity, R.id.btnRemoveAds).getVisibility());
        assertEquals(0, interstitials(activity));
    }

    @Test
    public void completedInterstitialsAreCountedAndFifthBringsBuyDialog() {
        AllInOneActivity activity = startApp();
        assertEquals(0, interstitials(activity));
        openPaint(activity);
        // Opening the paint screen already counts at least one; from a count of 1 the loop makes
        // three more calls to reach 4, with no dialog on any of them.
        int count = interstitials(activity);
        assertTrue(count >= 1);
        while (count < 4) {
            assertNull(shownDialog());
            activity.onNeedShowInterstitial("video");
            idle();
            assertEquals(++count, interstitials(activity));
        }
        assertNull(shownDialog());
        activity.onNeedShowInterstitial("video");
        idle();
        // The fifth counted interstitial brings the BUY NOW dialog.
        assertEquals(5, interstitials(activity));
        assertBuyNowDialogCloses();
    }

    @Test
    public void rateUsShowsOnSecondVisitAndYesOpensStore() {
        ActivityController<AllInOneActivity> first = Robolectric.buildActivity(AllInOneActivity.class).setup();
        idle();
        assertNull(shownDialog());
        // Destroying the first activity fully makes the next start a second visit.
        first.pause().stop().destroy();

        AllInOneActivity activity = startApp();
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btnDialogYes).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Yes opens the store page built from rateUrlPrefix and the package name, and the dialog
        // closes.
        assertEquals(activity.getString(R.string.rateUrlPrefix) + activity.getPackageName(),
                intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsCloseOnFirstShowPutsCounterBack() {
        Robolectric.buildActivity(AllInOneActivity.class).setup().pause().stop().destroy();
        AllInOneActivity activity = startApp();
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btnDialogClose).performClick();
        assertFalse(dialog.isShowing());
        // Closing on the first show leaves -4 stored as the counter.
        assertEquals(-4, Settings.getInt(activity, "rateUsCounter", 0));
    }

    @Test
    public void privacyPolicyAndPromoTilesOpenTheirPages() {
        AllInOneActivity activity = startApp();
        view(activity, R.id.btnPrivacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), intent.getDataString());

        view(activity, R.id.squareImageView1).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The promo tile opens the store page of this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                intent.getDataString());
    }
}
