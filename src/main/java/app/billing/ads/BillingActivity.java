/*
 * Runs the remove-ads purchase and the rewarded ad for any activity that extends it.
 * BillingManager reports back through onPurchasesQueried and onPurchaseResult, which store the
 * outcome in RemoveAdsPrefs and show alerts. A purchase either uses a manager that already exists,
 * or creates one and polls it every second for up to 20 s behind a processing dialog.
 * billingManager and progressDialog are shared by all of these paths, and each uses null to mean
 * "none". An alert built with result true finishes the activity when it is dismissed.
 */
package app.billing.ads;

import static app.billing.ads.ResourceIds.tv_title;
import static app.billing.ads.ResourceLayouts.dlg_iap_processing;
import static app.billing.ads.ResourceStrings.iap_alert_title_failure;
import static app.billing.ads.ResourceStrings.iap_alert_title_success;
import static app.billing.ads.ResourceStrings.iap_alert_title_user_cancel;
import static app.billing.ads.ResourceStrings.iap_click_remove_ads_again_pay;
import static app.billing.ads.ResourceStrings.iap_dlg_button_close;
import static app.billing.ads.ResourceStrings.iap_init_dialog_loading;
import static app.billing.ads.ResourceStrings.iap_no_prom_ads_des;
import static app.billing.ads.ResourceStrings.iap_result_user_cancel_des;
import static app.billing.ads.ResourceStrings.iap_system_fail;
import static app.billing.ads.ResourceStrings.iap_view_or_pay_success;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.List;

public class BillingActivity extends androidx.appcompat.app.AppCompatActivity implements BillingManager.BillingListener {

    /**
     * Created and loaded outside this class; every use here checks it for null first.
     */
    protected RewardedVideoAd rewardedVideoAd;
    /**
     * Null until initBilling or launchRemoveAdsPurchase creates it, and reset to null in
     * onDestroy.
     */
    protected BillingManager billingManager;
    /**
     * Non-null only while the processing dialog is shown, because its dismiss listener clears it
     * again.
     */
    protected Dialog progressDialog;

    /**
     * The polling runnable in launchRemoveAdsPurchase treats a null progressDialog as a signal to
     * stop. Touching outside the dialog cannot close it, but a back press still cancels it, and
     * cancelling also runs the dismiss listener.
     */
    private void showProcessingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(dlg_iap_processing, null);
        builder.setView(view);
        ((TextView)view.findViewById(tv_title)).setText(iap_init_dialog_loading);
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BillingActivity.this.progressDialog = null;
            }
        });
        progressDialog.show();
    }

    /**
     * Saves locally whether the queried purchases contain the remove-ads item.
     */
    @Override
    public void onPurchasesQueried(List<Purchase> list) {
        if (list != null) {
            if (hasPurchasedRemoveAds(list)) {
                RemoveAdsPrefs.setRemoveAdsState(this, 1);
                return;
            }
        } else {
            return;
        }
        RemoveAdsPrefs.setRemoveAdsState(this, 0);
    }

    /**
     * Both conditions must hold, so a remove-ads purchase in any state other than PURCHASED, such
     * as PENDING, does not count.
     */
    private static boolean hasPurchasedRemoveAds(List<Purchase> list) {
        if (list == null) return false;
        for (Purchase purchase : list) {
            if (purchase.getSkus().contains("item_remove_ads")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * colorId is a color resource, resolved through ContextCompat. Below API 21 the method does
     * nothing, because Window.setStatusBarColor does not exist there.
     */
    protected void applyStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, colorId));
        }
    }


    protected void initBilling() {
        // The manager is built only when the stored state is -1. With 0 or 1 stored,
        // billingManager stays null until a purchase is launched.
        int removeState = RemoveAdsPrefs.getRemoveAdsState(this);
        if (removeState == -1) {
            billingManager = new BillingManager(this, this);
        }
    }

    /**
     * Same as launchRemoveAdsPurchase; it is kept so subclasses have a protected entry point.
     */
    protected void purchaseRemoveAds() {
        launchRemoveAdsPurchase();
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy while the activity is still a valid context.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        if (billingManager != null) {
            // Disconnects the manager and then nulls it, so a polling runnable that is still
            // queued sees null and stops without launching.
            billingManager.disconnect();
            billingManager = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Forwarded to the ad so its playback follows the activity lifecycle.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        super.onResume();
    }


    /**
     * When no ad is loaded, shows a failure alert with result false, so the activity stays open.
     */
    protected void showRewardedAd() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();

        } else {
            showAlertRes(this, iap_alert_title_failure,
                         iap_no_prom_ads_des, false);

        }
    }

    public void launchRemoveAdsPurchase() {
        // With an existing manager, the flow launches at once. A false return from
        // launchPurchaseFlow is shown as a system failure.
        if (billingManager != null) {
            // already start connection
            boolean success = billingManager.launchPurchaseFlow("item_remove_ads");
            if (!success) {
                showAlertRes(this, iap_alert_title_failure,
                             iap_system_fail, false);
            }
        } else {
            // have not connection yet
            showProcessingDialog();
            billingManager = new BillingManager(this, this);
            // wait about 20s
            final Handler handler = new Handler();
            // The first check runs 1 s after posting. The same Runnable is re-posted, so elapsedMs
            // keeps counting across checks.
            handler.postDelayed(new Runnable() {
                private int elapsedMs = 0;
                @Override
                public void run() {
                    // Counted before the stop check. Checks run at 1, 2, … 20 s; on the 20th,
                    // elapsedMs reaches 20000, so the timeout branch runs.
                    elapsedMs += 1000;
                    // stop if billing was released or the dialog was dismissed
                    if ((billingManager == null) || (progressDialog == null)) return;
                    // check billing manager ready or not
                    if (billingManager.isReady()) {
                        // already ready/completion
                        progressDialog.dismiss();
                        // Runs after the dismiss, which has already set progressDialog to null
                        // through the listener.
                        boolean success = billingManager.launchPurchaseFlow("item_remove_ads");
                        if (!success) {
                            showAlertRes(BillingActivity.this, iap_alert_title_failure,
                                         iap_system_fail, false);
                        }
                    } else if (elapsedMs < 20000) {
                        // still loading, waiting 1s than check again
                        handler.postDelayed(this, 1000L);
                    } else {
                        // timeout
                        progressDialog.dismiss();
                        showAlertRes(BillingActivity.this, iap_alert_title_failure,
                                     iap_system_fail, false);
                    }
                }
            }, 1000L);
        }
    }



    @Override
    public void onPurchaseResult(List<Purchase> list, int responseCode) {
        // Needs OK and a non-empty list; OK with a null or empty list falls through to the failure
        // alert. The success alert appears even when the list has no remove-ads item, but the
        // state is written only when it has one.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
            if (hasPurchasedRemoveAds(list)) {
                RemoveAdsPrefs.setRemoveAdsState(this, 1);
            }
            // result true, so dismissing this alert finishes the activity.
            showAlertRes(this, iap_alert_title_success,
                         iap_view_or_pay_success, true);
        } else if (responseCode ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            showAlertRes(this, iap_alert_title_user_cancel,
                         iap_result_user_cancel_des, false);
        }  else {
            // handle error
            showAlertRes(this, iap_alert_title_failure,
                         iap_system_fail, false);

        }
    }

    /**
     * Resolves msgId through this activity's getString, whatever context is passed for the dialog.
     */
    protected void showAlertRes(final Context context, int titleId, int msgId, final boolean result) {
        showAlert(context, titleId, getString(msgId), result);
    }

    protected void showAlert(final Context context, int titleId, String msg, final boolean result) {
        // Skips the alert once the activity is finishing or destroyed, so no dialog is attached to
        // a window that is going away.
        if (!isFinishing() && !isDestroyed()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(titleId)
                        .setMessage(msg)
                         //dialog will only be closed
                        .setPositiveButton(iap_dlg_button_close, null);
                         //set attributes for dialog and show it
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            /*
             * operation after dismiss dialog
             * if result/purchasing success, finish the activity
             * if result/purchasing fail or user cancel, stay in activity
             */
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // result was captured when the alert was built, so each alert decides on its
                    // own whether to finish.
                    if (result) {
                        BillingActivity.this.finish();
                    }
                }
            });

            alertDialog.show();

        }
    }

    /**
     * Static, with no finishing check; the caller must pass a context that can host a dialog.
     */
    public static void showMessageDialog(Context context, int msgId) {
        //set attributes for dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(msgId)
                     .setPositiveButton(iap_dlg_button_close, null);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static void startActivityUnlessAdFree(Context context, Class pageClass) {
        // When ads are already removed, shows a message instead of opening pageClass. The second
        // argument is passed to RemoveAdsChecker as it stands.
        if (RemoveAdsChecker.isRemoveAdsActive(context, true)) {
            showMessageDialog(context, iap_click_remove_ads_again_pay);
        } else {
            context.startActivity(new Intent(context, pageClass));
        }
    }


}
