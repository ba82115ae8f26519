/*
 * Keeps one Google Play Billing connection for the whole app, for the single one-time product
 * remove_ads. onCreate builds the client and connects; a successful setup fetches that product's
 * details, which feed the price text and the purchase flow, and reads the purchases already owned.
 * Purchases come either from that query or from the update listener after a buy, and both go
 * through handlePurchases, which acknowledges new ones and then, on the main thread, stores the
 * remove_ads flag in SettingsHelper and calls the registered OnPurchaseUpdated callback. After a
 * disconnect, only a runOnResume call connects again.
 */
package com.photo.editors.games.abc.kids.tracing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.engine.core.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    public static final String REMOVE_ADS = "remove_ads";

    public interface OnPurchaseUpdated {
        void update();
    }

    /**
     * Starts empty and is replaced as a whole on the main thread once product details arrive;
     * until then the price is "" and buyInApp does nothing.
     */
    public List<ProductDetails> productDetailsInAppList = new ArrayList<>();

    private BillingClient billingClient;
    private OnPurchaseUpdated onPurchaseUpdated;
    /**
     * Posting through this handler keeps the list swap, the settings write and the callback on the
     * main thread, whatever thread the billing listeners run on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // The purchases listener is set here, so results of launchBillingFlow reach
        // onPurchasesUpdated; pending purchases are allowed but handlePurchases skips them until
        // they become PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        connect();
    }

    public void setOnPurchaseUpdated(OnPurchaseUpdated onPurchaseUpdated) {
        this.onPurchaseUpdated = onPurchaseUpdated;
    }

    /** Re-reads the owned purchases (connecting again if the store went away). */
    public void runOnResume() {
        // When the client is not ready, connect() runs the purchase query itself once setup
        // succeeds, so the purchase query needs no separate call here.
        if (billingClient.isReady()) {
            queryPurchases();
        } else {
            connect();
        }
    }

    public String getInAppFormattedPrice() {
        if (productDetailsInAppList == null || productDetailsInAppList.isEmpty()) {
            return "";
        }
        // Only remove_ads is queried, so the list holds at most that one product and index 0 is
        // it.
        ProductDetails.OneTimePurchaseOfferDetails offer =
                productDetailsInAppList.get(0).getOneTimePurchaseOfferDetails();
        return offer == null ? "" : offer.getFormattedPrice();
    }

    public void buyInApp(Activity activity) {
        // Returns silently when the client is not connected or details have not loaded yet, so a
        // tap before setup finishes launches nothing.
        if (!billingClient.isReady() || productDetailsInAppList.isEmpty()) {
            return;
        }
        BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsInAppList.get(0))
                .build();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product))
                .build();
        // The outcome of the purchase itself comes later through purchasesUpdatedListener; this
        // result only says whether the flow could start.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "launchBillingFlow: " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    private void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "billing setup: " + result.getResponseCode() + " " + result.getDebugMessage());
                // On any other setup code nothing is queried, and the list stays as it was.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; isReady() then turns false, and runOnResume is the path that calls
                // connect() again.
                Log.d(TAG, "billing service disconnected");
            }
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(REMOVE_ADS)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, final List<ProductDetails> list) {
                // A failed or null response leaves the previous list in place rather than clearing
                // it.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            productDetailsInAppList = new ArrayList<>(list);
                        }
                    });
                }
            }
        });
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(purchases);
                }
            }
        });
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int code = result.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchases);
            } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryPurchases();
            }
        }
    };

    private void handlePurchases(List<Purchase> purchases) {
        // A null list, possible on an OK result, changes nothing.
        if (purchases == null) {
            return;
        }
        boolean owned = false;
        for (Purchase purchase : purchases) {
            // Skips purchases of other products and those still PENDING, so a pending payment
            // never unlocks ads.
            if (!purchase.getProducts().contains(REMOVE_ADS)
                    || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Unacknowledged purchases get acknowledged here; the response is only logged, and
            // ownership is granted below even if acknowledgement fails.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult ack) {
                        Log.d(TAG, "acknowledge: " + ack.getResponseCode());
                    }
                });
            }
            owned = true;
        }
        // Only sets the flag to true; when no owned purchase is found, an earlier true value stays
        // stored.
        if (owned) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SettingsHelper.setBoolean(MyApplication.this, REMOVE_ADS, true);
                    // The callback is optional; without a registered one only the stored setting
                    // changes.
                    if (onPurchaseUpdated != null) {
                        onPurchaseUpdated.update();
                    }
                }
            });
        }
    }
}
