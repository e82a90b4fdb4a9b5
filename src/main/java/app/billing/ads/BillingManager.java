/*
 * Wraps a Play Billing client for a single in-app product. The constructor connects, and when
 * setup succeeds it reports owned purchases to the listener and then loads product details into
 * skuDetailsMap asynchronously. launchPurchaseFlow uses those details to start checkout, and
 * results come back through the purchases listener, which acknowledges completed purchases and
 * forwards every outcome.
 */
package app.billing.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager {

    public interface BillingListener {
        void onPurchasesQueried(List<Purchase> list);
        void onPurchaseResult(List<Purchase> list, int result);
    }

    private String TAG = BillingManager.class.getSimpleName();
    private Context context;
    private BillingListener listener;
    private BillingClient billingClient;
    private List<String> productIds;
    private HashMap<String, SkuDetails> skuDetailsMap;

    /**
     * Set once setup has finished one way or another: after the details response on success, or at
     * once on failure or disconnect. It does not mean the connection works.
     */
    private boolean ready;


    public BillingManager(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        productIds = new ArrayList<>();
        // The only product whose details are queried, so launchPurchaseFlow succeeds only for this
        // id.
        productIds.add("item_remove_ads");
        skuDetailsMap = new HashMap<>();
        billingClient = BillingClient.newBuilder(context)
                                     .enablePendingPurchases()
                                     .setListener(createPurchasesListener())
                                     .build();

        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            ready = false;
            startConnection();
        } else {
            ready = true;
        }
    }

    private PurchasesUpdatedListener createPurchasesListener() {
        return new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                int resCode = result.getResponseCode();
                // Each purchase in a successful update is passed to acknowledgePurchase, which
                // acts only on purchased ones.
                if (resCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                } else if (resCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.d(TAG, "user cancelled");
                } else if (resCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    Log.d(TAG, "service disconnected");
                    // A disconnect during a purchase starts a new connection, which reruns the
                    // whole setup sequence.
                    startConnection();
                }

                // The listener gets every outcome, including cancels and errors, and purchases may
                // be null here.
                if (listener != null) listener.onPurchaseResult(purchases, resCode);
            }
        };
    }

    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int resCode = billingResult.getResponseCode();
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (resCode == BillingClient.BillingResponseCode.OK) {
                    // Owned purchases are reported first, and ready becomes true only when the
                    // details response below comes back.
                    queryPurchases();
                    querySkuDetails();
                } else {
                    ready = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ");
                ready = true;
            }
        });
    }

    public void queryPurchases() {
        // Runs as a blocking call and covers INAPP purchases only, handing the list to the
        // listener.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (listener != null) listener.onPurchasesQueried(purchasesResult.getPurchasesList());
    }

    public void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                                  .setType(BillingClient.SkuType.INAPP)
                                                  .setSkusList(productIds).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
                // Runs even when the query failed, so ready can be true while skuDetailsMap is
                // still empty.
                ready = true;
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns true only when checkout started; it needs details already loaded for productId and a
     * context that is an Activity, because of the cast below.
     */
    public boolean launchPurchaseFlow(String productId) {
        if (billingClient.isReady()) {
            SkuDetails skuDetails = skuDetailsMap.get(productId);
            if (skuDetails == null) {
                Log.d(TAG, "launchBillingFLow: no product id: " + productId);
                return false;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetails)
                                                            .build();

            BillingResult result = billingClient.launchBillingFlow((Activity) context, flowParams);
            if ((result == null) || (result.getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                Log.d(TAG, "launchBillingFLow: start flow fail: " + productId);
                return false;
            }
        } else {
            Log.d(TAG, "launchBillingFLow: billing client not ready");
            return false;
        }
        return true;
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Purchases in any other state, such as pending, are skipped.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                                 .setPurchaseToken(purchase.getPurchaseToken())
                                 .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("purchase", "Purchase Acknowledged");
                }
            });
        }

    }

    public void disconnect() {
        // Does nothing unless the client is ready; afterwards the field is null, so the manager
        // must not be used again.
        if ((billingClient != null) && (billingClient.isReady())) {
            billingClient.endConnection();
            billingClient = null;
        }
    }


}
