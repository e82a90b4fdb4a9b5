/*
 * Shows a weather radar web page for the location passed in the intent, with a drop menu for
 * choosing which weather layer the page overlays. onCreate reads the stored layer and the intent's
 * address and coordinates, then starts the presenter, which reports back through showAddress. It
 * then loads the page, whose start, progress and finish callbacks drive the progress overlay and a
 * load timeout. A menu choice arrives through onRadarTypeSelected, which closes the menu, switches
 * the layer by running JavaScript in the loaded page instead of reloading it, and refreshes the
 * colour scale image.
 */
package com.weather.forecast.daily.activity.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.activity.radar.menu.RadarMenuView;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.BaseActivity;
import com.weather.forecast.daily.model.AppConfig;
import com.weather.forecast.daily.model.radar.RadarType;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.WeatherUnitHelper;

import java.util.Locale;

/**
 * Serves as the presenter's view and the menu's selection target; the view fields below are filled
 * when onCreate binds, so they are null before that call.
 */
public class WeatherMapActivity extends BaseActivity implements WeatherMapView {
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressbar_progress)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.iv_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.iv_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fl_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.ll_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.iv_color_help)
    ImageView ivColorHelp;
    /**
     * Created on first use by scheduleLoadTimeout or onPageFinished, whichever runs first; it is
     * shared so the finish callback can cancel the timeout that the start callback posted.
     */
    private Handler handler;
    private Context context;
    private String address;
    /**
     * Tracks whether the drop menu is showing; toggleMenu flips it, and onRadarTypeSelected sets
     * it back to false because picking an item closes the menu.
     */
    private boolean menuOpen = false;
    private RadarMenuView radarMenuView;
    /**
     * Becomes true on the first finished page load, so only that load posts the step that hides
     * the progress overlay and shows the web view.
     */
    private boolean pageLoaded = false;
    /**
     * The coordinates stay 0 unless the intent carries ADDRESS_NAME, and reloadMap overwrites
     * them.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * The name of the current layer; onCreate replaces this default with the stored preference,
     * and each menu selection replaces it again.
     */
    private String radarType = WeatherUnitHelper.defaultParamName;
    private WeatherMapPresenter presenter;

    /**
     * Opening the menu needs a network connection; with none, a toast is shown and menuOpen stays
     * false. The check runs only while the menu is closed, so closing always works.
     */
    private void toggleMenu() {
        if (!menuOpen && !WeatherUtils.isNetworkConnected(context)) {
            UtilsLib.showToast(context, context.getString(R.string.text_msg_network_not_found));
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            openDropMenu();
        } else {
            closeDropMenu();
        }
    }

    /**
     * Picks the colour scale image from the layer stored in preferences, not from the radarType
     * field, and from the unit the user chose. Wind units 0, 1 and any other value give km/h, mph
     * and m/s. Rain unit 0 gives mm and any other value gives inches. Pressure defaults to 1
     * (hPa); 0 gives mmHg and 2 hides the scale. Clouds, waves, currents and an empty or missing
     * type hide it. An unrecognised type leaves the image as it was. Wind is matched
     * case-sensitively, the others ignore case.
     */
    private void updateRulerIcon() {
        String type = PrefHelper.getRadarType(this);
        if (type == null || type.isEmpty()) {
            ivColorHelp.setVisibility(View.GONE);
            return;
        }
        if (type.equals(WeatherUnitHelper.WeatherParam.WIND.toString())) {
            int windUnit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", this, 0);
            if (windUnit == 0) {
                ivColorHelp.setImageResource(R.drawable.ruler_speed_kmph);
            } else if (windUnit == 1) {
                ivColorHelp.setImageResource(R.drawable.ruler_speed_mph);
            } else {
                ivColorHelp.setImageResource(R.drawable.ruler_speed_mps);
            }
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.RAIN.toString())) {
            int rainUnit = PrefHelper.getIntSPR("key_weather_precipitation_unit", this, 0);
            if (rainUnit == 0) {
                ivColorHelp.setImageResource(R.drawable.ruler_rain_mm);
            } else {
                ivColorHelp.setImageResource(R.drawable.ruler_rain_in);
            }
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.TEMPERATURE.toString())) {
            if (WeatherUtils.isFahrenheit(this)) {
                ivColorHelp.setImageResource(R.drawable.ruler_temp_f);
            } else {
                ivColorHelp.setImageResource(R.drawable.ruler_temp_c);
            }
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.CLOUDS.toString())) {
            ivColorHelp.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.HUMIDITY.toString())) {
            ivColorHelp.setImageResource(R.drawable.ruler_humidity);
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.PRESSURE.toString())) {
            int pressUnit = PrefHelper.getIntSPR("key_weather_pressure_unit", this, 1);
            if (pressUnit == 2) {
                ivColorHelp.setVisibility(View.GONE);
            } else {
                if (pressUnit == 0) {
                    ivColorHelp.setImageResource(R.drawable.ruler_press_mmhg);
                } else if (pressUnit == 1) {
                    ivColorHelp.setImageResource(R.drawable.ruler_press_hpa);
                } else {
                    ivColorHelp.setImageResource(R.drawable.ruler_press_hpa);
                }
                ivColorHelp.setVisibility(View.VISIBLE);
            }
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.WAVES.toString())) {
            ivColorHelp.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase(WeatherUnitHelper.WeatherParam.CURRENTS.toString())) {
            ivColorHelp.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the address and coordinates only when the extras contain ADDRESS_NAME; absent
     * coordinates default to 0. Without that key the address stays null, and the presenter then
     * skips reporting it.
     */
    private void readIntentAddress() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_NAME")) {
                address = getIntent().getStringExtra("ADDRESS_NAME");
                latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0);
                longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0);
            }
        }
    }

    // Stops a page load that takes too long and hides the progress overlay
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // onDestroy clears webViewRadar without removing this callback, so the task can still
            // fire afterwards; this check makes it do nothing then.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs at each page start. Removing the pending task first leaves only the latest load's
     * deadline armed, 90 * 1000 = 90000 ms. onPageFinished cancels it.
     */
    private void scheduleLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 90 * 1000);
    }

    /**
     * Creating a WebView can reset this activity's resources to the system locale. Re-applies the
     * default locale, so the strings and unit names read next come in the app's language.
     */
    @SuppressWarnings("deprecation")
    private void refreshResources() {
        // Works on a copy and hands it to updateConfiguration, rather than editing the live
        // configuration object in place.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(Locale.getDefault());
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Removing the views discards the menu instance, so openDropMenu builds a fresh one on each
     * opening.
     */
    private void closeDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void openDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // Reapplies the default locale just before the menu is created, so whatever it reads
            // from resources comes in the app's language even after the WebView's creation.
            refreshResources();
            radarMenuView = new RadarMenuView(this, this);
            frDropMenuRadar.addView(radarMenuView);
        }
    }

    @OnClick(R.id.ll_btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_map);
        ButterKnife.bind(this);
        context = this;
        // The stored type replaces the field's default before the page URL, the label and the
        // ruler below are built from it.
        radarType = PrefHelper.getRadarType(this);
        // Must run before the presenter is constructed, because the presenter receives the address
        // read here.
        readIntentAddress();
        presenter = new WeatherMapPresenter(context, address, latitude, longitude);
        // The listener is set before start, because start reports the config and the address to it
        // synchronously; without a listener the address report is lost.
        presenter.setListener(this);
        presenter.start();
        btnRadarGift.setVisibility(View.GONE);
        // Needs radarType and the coordinates set above, and the bound web view.
        loadRadarPage();
        tvTypeRadar.setText(WeatherUnitHelper.getParamLabel(context, radarType));
        updateRulerIcon();
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the web view, then nulls the field so page callbacks and the timeout
        // task arriving later see null and return. Exceptions during teardown are ignored.
        try {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                webViewRadar.destroy();
                webViewRadar = null;
            }
        } catch (Exception e) {
        }
        presenter.clearListener();
        super.onDestroy();
    }

    @OnClick(R.id.iv_radar_reload)
    void onReload() {
        // Reuses the stored coordinates; the page is not reloaded, only re-centred and given its
        // layer again by script.
        reloadMap(latitude, longitude);
    }

    @OnClick(R.id.iv_radar_gift)
    void onShowGift() {
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleMenu();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        // For example, latitude 10.5 and longitude -3.25 become lat=10.5&lng=-3.25 in the URL.
        // String concatenation of a double uses Java's default formatting, so a missing coordinate
        // appears as 0.0.
        double lat = this.latitude;
        double lon = this.longitude;
        // The page takes the layer's API name, and the unit query for the same layer is appended
        // after it.
        String layer = WeatherUnitHelper.toApiParam(radarType);
        refreshResources();
        String url = "https://radar.mapservice.example/en/radar-mobile?lat=" + lat + "&lng=" + lon + "&overlay=" + layer + WeatherUnitHelper.buildUnitQuery(this, radarType);
        // JavaScript must be on, because changeOverlayLayer, changeOverlayMetric and reloadMap
        // drive the page through javascript: URLs.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            // Resumes the WebView's processing; any failure is only logged.
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // progress runs from 0 to 100, so 45 is shown as 45%. The doubled percent sign
                    // writes a literal percent sign.
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception e) {
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips callbacks that arrive after onDestroy has cleared the field.
                if (webViewRadar == null) {
                    return;
                }
                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // A finished load cancels its pending timeout, so loadTimeoutTask does not
                    // stop a page that has already loaded.
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception e) {
                }
                // Only the first finished load reveals the page. The reveal is posted with zero
                // delay, so it runs after this callback returns.
                if (!pageLoaded) {
                    pageLoaded = true;
                    handler.postDelayed(() -> {
                        if (rlProgress != null && webViewRadar != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }
                    }, 0);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webViewRadar == null) {
                    return;
                }
                // Each load start hides the page, shows the progress overlay and re-arms the 90
                // second timeout. If the load never finishes, the timeout task hides the overlay
                // and stops the load.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                scheduleLoadTimeout();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Switches the layer inside the already loaded page. If toApiParam returned rain, the script
     * would read W.store.set('overlay', 'rain'). It then sets that layer's unit, so the layer and
     * its unit always change together.
     */
    void changeOverlayLayer(String layer) {
        String script = "W.store.set('overlay', '" + WeatherUnitHelper.toApiParam(layer) + "')";
        webViewRadar.loadUrl("javascript:" + script);
        DebugLog.loge("changeLayer\n" + script);
        changeOverlayMetric(layer);
    }

    /**
     * Returns without running any script when the layer has no unit symbol. Otherwise it calls
     * setMetric on that layer's overlay object. For example, for the API name wind and the symbol
     * km/h, the script is W.overlays.wind.setMetric('km/h').
     */
    void changeOverlayMetric(String layer) {
        // Reapplies the default locale before reading the unit symbol, for the reason given on
        // refreshResources.
        refreshResources();
        String metric = WeatherUnitHelper.getUnitSymbol(this, layer);
        if (metric.isEmpty()) {
            return;
        }
        String script = "W.overlays." + WeatherUnitHelper.toApiParam(layer) + ".setMetric('" + metric + "')";
        webViewRadar.loadUrl("javascript:" + script);
        DebugLog.loge("changeMetric:\n" + script);
    }

    @Override
    public void onConfigLoaded(AppConfig config) {
    }

    /**
     * Called when a menu item is picked. It resets menuOpen directly because closeDropMenu does
     * not touch the flag. The new layer is applied by script without reloading the page, then the
     * ruler is updated.
     */
    @Override
    public void onRadarTypeSelected(RadarType item) {
        menuOpen = false;
        tvTypeRadar.setText(item.title);
        closeDropMenu();
        radarType = item.type;
        changeOverlayLayer(radarType);
        updateRulerIcon();
    }

    @Override
    public void showAddress(String address) {
        tvAddressRadar.setText(address);
        tvTypeRadar.setText(
                WeatherUnitHelper.getParamLabel(context, PrefHelper.getRadarType(context))
        );
    }

    /**
     * Stores the coordinates, re-centres the page's map on them and reapplies the current layer.
     * For example, 10.5 and -3.25 give W.maps.setView([10.5,-3.25]). Any exception is only logged.
     */
    public void reloadMap(double lat, double lon) {
        try {
            this.latitude = lat;
            this.longitude = lon;
            String script = "W.maps.setView([" + lat + "," + lon + "])";
            webViewRadar.loadUrl("javascript:" + script);
            changeOverlayLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
