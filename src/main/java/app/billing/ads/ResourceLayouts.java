/*
 * Gives BillingActivity a statically importable alias for its processing dialog layout.
 */
package app.billing.ads;

/**
 * Copies layout ids from R.layout under the same names.
 */
public final class ResourceLayouts {
    public static final int dlg_iap_processing = R.layout.dlg_iap_processing;
}
