/*
 * Connects each bound field of WeatherMapActivity to its view in the inflated layout, and attaches
 * click listeners that forward to the activity's handler methods. The constructor does all the
 * wiring at once. Each lookup is required, so a missing or wrongly typed view fails here rather
 * than later as a null field. The drop menu and close buttons both forward to
 * onShowMenuRadarOverlayType, so one toggle method serves both. Every listener extends
 * ButterKnife's debouncing base, which ignores rapid repeat clicks.
 */
package com.weather.forecast.daily.activity.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.daily.R;

public class WeatherMapActivity_ViewBinding implements Unbinder {
    private WeatherMapActivity target;
    /**
     * These keep the views that were given click listeners. The back button has no field in the
     * activity, so backView is its only reference here.
     */
    private View closeRadarView;
    private View dropMenuView;
    private View backView;
    private View giftView;
    private View reloadView;

    /**
     * source is the view tree searched for each id; every assignment below writes straight into
     * the activity's package-private fields.
     */
    public WeatherMapActivity_ViewBinding(final WeatherMapActivity target, View source) {
        this.target = target;
        target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        // The description string names the field and the method, and it is used in the error
        // raised when the id is absent from the layout.
        View view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        // castView checks that the found view is an ImageView before assigning it, and fails with
        // the given description otherwise.
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        this.dropMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShowMenuRadarOverlayType();
            }
        });
        // The close icon is wired to the same toggle as the drop icon; toggleMenu's flag decides
        // whether this opens or closes the menu.
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        this.closeRadarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShowMenuRadarOverlayType();
            }
        });
        target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.ll_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_progress, "field 'progressBar'", ProgressBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_radar_reload, "field 'btnRadarReload' and method 'onReload'");
        target.btnRadarReload = Utils.castView(view, R.id.iv_radar_reload, "field 'btnRadarReload'", ImageView.class);
        this.reloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onReload();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
        target.btnRadarGift = Utils.castView(view, R.id.iv_radar_gift, "field 'btnRadarGift'", ImageView.class);
        this.giftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShowGift();
            }
        });
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fl_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsRadar'", LinearLayout.class);
        target.ivColorHelp = Utils.findRequiredViewAsType(source, R.id.iv_color_help, "field 'ivColorHelp'", ImageView.class);
        // ll_btn_back_radar has only a click handler and no field, so only its view is looked up
        // and kept.
        this.backView = Utils.findRequiredView(source, R.id.ll_btn_back_radar, "method 'onBack'");
        this.backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBack();
            }
        });
    }

    public void unbind() {
    }
}
