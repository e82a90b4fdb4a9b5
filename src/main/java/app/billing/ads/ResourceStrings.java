/*
 * Gives BillingActivity statically importable aliases for the titles, messages and button label of
 * its billing alerts and dialogs. Each constant holds exactly the value of the R.string field with
 * the same name.
 */
package app.billing.ads;

/**
 * Copies string ids from R.string under the same names.
 */
public final class ResourceStrings {
    public static final int iap_alert_title_failure = R.string.iap_alert_title_failure;
    public static final int iap_alert_title_success = R.string.iap_alert_title_success;
    public static final int iap_alert_title_user_cancel = R.string.iap_alert_title_user_cancel;
    public static final int iap_click_remove_ads_again_pay = R.string.iap_click_remove_ads_again_pay;
    /**
     * The only button label used, on every alert that BillingActivity shows.
     */
    public static final int iap_dlg_button_close = R.string.iap_dlg_button_close;
    /**
     * Shown in the processing dialog while the billing connection is polled.
     */
    public static final int iap_init_dialog_loading = R.string.iap_init_dialog_loading;
    public static final int iap_no_prom_ads_des = R.string.iap_no_prom_ads_des;
    public static final int iap_result_user_cancel_des = R.string.iap_result_user_cancel_des;
    public static final int iap_system_fail = R.string.iap_system_fail;
    public static final int iap_view_or_pay_success = R.string.iap_view_or_pay_success;
}
