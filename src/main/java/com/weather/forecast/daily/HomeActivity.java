/*
 * Runs the app's main weather screen: a pager of saved locations that always ends in an "add
 * location" item, plus the navigation drawer, the toolbar title, the background image, banner and
 * rectangle ads, the exit flow and notification scheduling. onCreate registers four broadcast
 * receivers and binds the views, then posts the list load and pager setup; hiding the splash
 * starts location setup (permission, GPS check, device detection or an IP lookup). Location
 * results come back through locateReceiver or onSuccess, and both refill addressList, keep the add
 * item last and refresh the adapter. BaseModule is disabled in onPause and enabled in onResume, so
 * a connectivity change while paused is deferred to the next resume. The back key first pops the
 * fragment back stack, then closes the drawer, then runs the interstitial, rating or exit-dialog
 * path.
 */
package com.weather.forecast.daily;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.daily.activity.BaseActivity;
import com.weather.forecast.daily.activity.LocationMgrActivity;
import com.weather.forecast.daily.activity.RemoveAdsActivity;
import com.weather.forecast.daily.activity.radar.WeatherMapActivity;
import com.weather.forecast.daily.adapter.WeatherPagerAdapter;
import com.weather.forecast.daily.ads.AdManager;
import com.weather.forecast.daily.ads.AppIntents;
import com.weather.forecast.daily.ads.PlaceRepository;
import com.weather.forecast.daily.ads.StatusBarUtils;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.m.listener.UpdateListener;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.core.ui.CirPageIndicator;
import com.weather.forecast.daily.core.ui.Marker;
import com.weather.forecast.daily.core.ui.SafeClickListener;
import com.weather.forecast.daily.customview.CustomPager;
import com.weather.forecast.daily.customview.LoopPageChangeListener;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.fragment.DailyWeatherFragment;
import com.weather.forecast.daily.fragment.HomeWeatherFragment;
import com.weather.forecast.daily.fragment.HourlyWeatherFragment;
import com.weather.forecast.daily.fragment.DayHourlyWeatherFragment;
import com.weather.forecast.daily.fragment.NavigationFrag;
import com.weather.forecast.daily.model.LocationCode;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.loc.Geometry;
import com.weather.forecast.daily.model.loc.Position;
import com.weather.forecast.daily.network.BaseModule;
import com.weather.forecast.daily.network.LocationDetector;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.service.CurrentNotifyService;
import com.weather.forecast.daily.service.DetectLocationService;
import com.weather.forecast.daily.service.TodayNotifyService;
import com.weather.util.rating.RatingHelper;

import app.billing.ads.BillingActivity;

import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Main host activity: weather pager, locations, ads, drawer and notifications.
 */
public class HomeActivity extends BaseActivity implements NavigationFrag.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback, Marker, UpdateListener {

    /**
     * Static reference set in setupViews from the fragment manager; unlockReceiver and
     * updateAutoBgIcon call into it only when it is non-null.
     */
    public static NavigationFrag navigationFrag;
    public HourlyWeatherFragment hourlyFragment;
    public DailyWeatherFragment dailyFragment;
    public DayHourlyWeatherFragment forecastFragment;

    /**
     * Delay in milliseconds before the task posted by showSplash hides the splash, if hideSplash
     * has not already run.
     */
    private static int splashDelay;
    /**
     * Backing list for the pager, refilled in place by every reload path; setupPager passes this
     * same reference to the adapter and the page listener, and ensureAddButton keeps the
     * add-location item as its last element.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private CustomPager pager;
    private CirPageIndicator pageIndicator;
    private WeatherPagerAdapter pagerAdapter;
    FrameLayout loadingLayout;
    private View splashView;
    private LocationDetector ipLocator;
    private Toolbar toolbar;
    private TextView titleView;
    private LinearLayout locationItemLayout;
    private RelativeLayout optionLayout;
    private LinearLayout toolbarTitleLayout;
    private ImageView bgImage, locationImage, giftImage;
    private String currentTitle;
    private ImageView autoChangeBgButton;

    /**
     * Read once in onCreate; the wifi-settings result path (request 100) uses it to decide whether
     * to ask for GPS.
     */
    private boolean firstTimeConfig = false;
    /**
     * Set when the user taps the current-location item; the next location result then jumps the
     * pager to item 1, and the flag is cleared after that result, on permission denial or on
     * cancelling the low-accuracy dialog.
     */
    private boolean pendingLocationChange = false;
    /**
     * Set by localeReceiver; onRestoreInstanceState relaunches the activity in a fresh task when
     * it is true.
     */
    public volatile boolean restartRequested = false;
    /**
     * Cleared first in onDestroy; onError and onSuccess check it before they touch views or
     * dialogs.
     */
    public volatile boolean isAlive = true;
    private Handler mainHandler = new Handler();
    private ProgressDialog progressDialog;
    private boolean currentLocEnabled;
    private String widgetLocation;
    private boolean fromWidget;
    Handler marqueeHandler;

    private boolean splashFinished;
    private ConnectivityManager connectivityManager;
    private boolean networkAvailable = false;
    private PrefHelper prefHelper = new PrefHelper();
    private LoopPageChangeListener pageChangeListener;
    /**
     * Becomes true only when the exit rectangle ad finishes loading; showExitDialog attaches the
     * ad view only in that case.
     */
    private boolean exitAdLoaded = false;
    /**
     * Timestamp of the last pager refresh on resume; zero means no resume has happened yet, and
     * onResume uses it to refresh at most once a minute.
     */
    private long lastResumeTime = 0;
    /**
     * Zero lets onBack show the interstitial; onBack sets it to 2 right before showing, so the
     * interstitial is offered once per activity.
     */
    private int interstitialState;
    private InterstitialAd interstitialAd;
    /**
     * Must be true, with permission granted and GPS off, for checkLocationSetup to show the GPS
     * dialog instead of starting detection.
     */
    private boolean askGpsOnStart;

    public static HomeActivity instance;
    private AlertDialog exitDialog;

    public HomeActivity() {
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AdCache.DialogDismisser.dismissDialog();
            }
        };
        askGpsOnStart = false;
        openSettingsRequested = false;
    }

    public static HomeActivity getInstance() {
        if (instance == null)
            instance = new HomeActivity();
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means fragments saved by the system are not
        // recreated, so the pager and drawer always start from scratch.
        super.onCreate(null);
        DebugLog.DEBUG = false;

        RatingHelper.countOpen(this);
        initBilling();

        setContentView(R.layout.activity_home);
        AdCache.UpdateRegistry.register(this);
        
        // Posted rather than run inline so that the notification cancel and reschedule run after
        // onCreate returns and do not delay the first layout.
        Handler handler = new Handler();
        handler.post(() -> {
            TodayNotifyService.cancelNotification(HomeActivity.this);
            startNotifications();
        });
        
        // Resets the lock-screen option to false on every launch of this screen.
        prefHelper.saveBooleanSPR("key_weather_lock_screen_option", false, this);
        splashView = findViewById(R.id.rl_home_splash);
        splashView.setVisibility(View.VISIBLE);
        loadingLayout = findViewById(R.id.fl_progress_loading);
        networkAvailable = WeatherUtils.isNetworkConnected(this);


        // Makes the status bar transparent and draws behind it; the root container is then padded
        // by the status bar height so the toolbar is not covered. Any failure is ignored and the
        // default window decor stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout rootView = findViewById(R.id.rl_root_container);
                rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            } catch (Exception e) {

            }
        }

        ipLocator = new LocationDetector(this);
        firstTimeConfig = prefHelper.getBooleanSPR("key_weather_flag_config_firsttime", this);
        // Each of these four registrations has a matching unregisterReceiver in onDestroy; adding
        // a receiver here without removing it there would leak it.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locateReceiver, new IntentFilter("com.weather.forecast.daily.locate.service"));
        registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.daily.unlock"));
        // Static handle to the running activity, overwritten on each onCreate.
        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Order matters: bindViews fills the view fields that setupViews and showSplash use, and
        // setupViews must run before showSplash because hideSplash can call checkLocationSetup,
        // which depends on the drawer set up there.
        bindViews();
        setupViews();
        showSplash();

        clearOldHourlyData();

        giftImage.setVisibility(View.GONE);

        AdCache.clearAdViews();

        // networkAvailable was captured earlier in onCreate; when the device starts offline no ads
        // are requested on this launch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkAvailable) {
                    loadBannerAds();
                }
            }
        }, 0);

    }

    /**
     * Polls every 100 ms after a rating prompt was shown, so the activity finishes only once the
     * rating flow reports it is done.
     */
    private void scheduleExitCheck() {
        mainHandler.postDelayed(ratingWaitRunnable, 100);
    }

    /**
     * Checks RatingHelper.isEnabled; if false it re-posts itself on mainHandler after 100 ms,
     * otherwise it finishes the activity. It has no limit on how many times it re-posts.
     */
    private Runnable ratingWaitRunnable = new Runnable() {
        @Override
        public void run() {
            if (RatingHelper.isEnabled()) {

                finish();

            } else {

                mainHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Besides finding views, reads the widget extras: when the screen is opened from a widget, the
     * pager later jumps to the page whose formatted address matches widgetLocation.
     */
    private void bindViews() {
        widgetLocation = getIntent().getStringExtra("key_weather_location_widget");
        fromWidget = getIntent().getBooleanExtra("key_weather_flag_has_widget", false);
        pager = findViewById(R.id.pager_home);
        pageIndicator = findViewById(R.id.pi_indicator_home);
        locationItemLayout = findViewById(R.id.ll_item_location);
        optionLayout = findViewById(R.id.rl_option_home);
        toolbarTitleLayout = findViewById(R.id.ll_toolbar_title);
        bgImage = findViewById(R.id.iv_bg_home);
        locationImage = findViewById(R.id.iv_location);
        giftImage = findViewById(R.id.iv_gift_home);
        toolbar = findViewById(R.id.toolbar_main);
        autoChangeBgButton = findViewById(R.id.iv_auto_change_bg);
        titleView = toolbar.findViewById(R.id.tv_title);
    }

    /**
     * Re-enables the title area and shows or hides the current-location item from the stored
     * preference; used when the last back-stack overlay closes.
     */
    private void refreshLocationToggle() {
        toolbarTitleLayout.setEnabled(true);
        setLocationVisible(prefHelper.getBooleanSPR("key_weather_current_loc", this));
    }

    /**
     * Runs once the splash hides. With network and location permission it either asks for GPS or
     * starts device detection; without permission it requests both location permissions under code
     * 1004, which onRequestPermissionsResult handles. The settings extra and pro promotion checks
     * run whether or not there is a network.
     */
    private void checkLocationSetup() {
        if (WeatherUtils.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(this)) {
                if (!isGpsEnabled() && askGpsOnStart) {
                    askGpsOnStart = false;
                    prefHelper.saveBooleanSPR("key_weather_flag_config_firsttime", false, this);
                    showGpsSettingsDialog();
                } else {
                    detectLocation();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1004);
            }
        }
        checkOpenSettingsExtra();

        if (!BuildFlags.alwaysOn) {
            checkProPromotion();
        }
    }

    /**
     * Counts launches in GET_PRO_APP_VERSION after a 500 ms delay. Trace: launches 1 and 2 store 1
     * and 2; launch 3 stores 3, resets the counter to 5 and shows the dialog; launches 4 to 8
     * store 6 to 10, and 10 is a multiple of 5, so it shows again, then every fifth launch (15,
     * 20, ...) until the disable flag is set.
     */
    private void checkProPromotion() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean disableNoProShow = SharedPreference.getBoolean(HomeActivity.this, "GET_PRO_APP_VERSION_DISABLE", false);
                if (!disableNoProShow) {
                    int numOpen = SharedPreference.getInt(HomeActivity.this, "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(HomeActivity.this, "GET_PRO_APP_VERSION", numOpen);
                    if (numOpen > 0) {
                        if (numOpen == 3 || numOpen % 5 == 0) {
                            if (numOpen == 3) {
                                SharedPreference.setInt(HomeActivity.this, "GET_PRO_APP_VERSION", 5);
                            }
                            showGetProDialog();
                        }
                    }
                }

            }
        }, 500);
    }

    /**
     * Both the OK and "no thanks" buttons set GET_PRO_APP_VERSION_DISABLE, which stops
     * checkProPromotion for good; the neutral "later" button sets nothing, so counting goes on.
     */
    public void showGetProDialog() {
        try {
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
            dialog.content(R.string.dlg_get_pro_version_content);
            dialog.neutralText(getString(R.string.dlg_get_pro_button_later));
            dialog.positiveText(getString(R.string.dlg_get_pro_button_ok));
            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dlg, DialogAction which) {
                    SharedPreference.setBoolean(HomeActivity.this, "GET_PRO_APP_VERSION_DISABLE", true);
                    AppIntents.openProApp(HomeActivity.this);
                }
            });
            dialog.negativeText(getString(R.string.dlg_get_pro_button_nothanks));
            dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dlg, DialogAction which) {
                    SharedPreference.setBoolean(HomeActivity.this, "GET_PRO_APP_VERSION_DISABLE", true);
                }
            });
            dialog.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nulls the field even if the dialog was not showing, so showProgress always builds a fresh
     * dialog and a second dismiss does nothing.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted with zero delay so the stored hourly cleanup runs after onCreate completes rather
     * than during it.
     */
    private void clearOldHourlyData() {
        new Handler().postDelayed(() -> {
            AppModule instants = AppModule.getInstance();
            instants.clearOldDataOfHourlyWeather(this);
        }, 0);
    }

    /**
     * Finishes 150 ms later so a dismissed dialog can close before the activity goes away.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Removes the loaded image and shows the plain nobg drawable; used whenever automatic
     * background changes are off.
     */
    private void clearBackground() {
        bgImage.setImageDrawable(null);
        bgImage.setBackgroundResource(R.drawable.nobg);
    }

    /**
     * The list load and pager setup are posted so they run after the drawer and toolbar below are
     * configured. If the screen came from a widget, the widget's location page is selected once
     * the pager exists.
     */
    private void setupViews() {
        boolean isCurrentLocEnable = prefHelper.getBooleanSPR("key_weather_current_loc", this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadAddresses();
                setupPager();
                if (fromWidget)
                    selectAddressPage(widgetLocation);
            }
        }, 0);

        DrawerLayout drawerLayout = findViewById(R.id.drl_child);
        View drawerView = findViewById(R.id.frag_navigation_drawer);

        updateAutoBgIcon();
        autoChangeBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-background flag defaults to true when never stored, so the first tap
                // turns it off; updateAutoBgIcon then swaps the icon and clears or reapplies the
                // background.
                if (prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", HomeActivity.this, true)) {
                    prefHelper.saveBooleanSPR("key_weather_auto_change_bg_flag", false, HomeActivity.this);
                } else {
                    prefHelper.saveBooleanSPR("key_weather_auto_change_bg_flag", true, HomeActivity.this);
                }
                updateAutoBgIcon();
            }
        });

        titleView.setText(getString(R.string.text_title_add_loc));
        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);

        // The drawer fragment comes from the layout; setCallbacks routes drawer item taps to
        // onDrawerItemSelected.
        navigationFrag = (NavigationFrag) getSupportFragmentManager().findFragmentById(R.id.frag_navigation_drawer);
        navigationFrag.setCallbacks(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Drawer width is 80% of the screen width in pixels, using integer math: a 1080 px wide
        // screen gives (8 * 1080) / 10 = 864 px.
        drawerView.getLayoutParams().width = (8 * screenWidth) / 10;

        setLocationVisible(isCurrentLocEnable);

        navigationFrag.setupDrawer(R.id.frag_navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // While the drawer is open the pager is made unclickable so taps do not reach the page
        // behind it.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }
        });
        findViewById(R.id.iv_bt_navigation_setting).setOnClickListener(view -> toggleNavigationDrawer());

        // Opens the location manager when online, or the no-network dialog when offline; taps are
        // ignored while the drawer is open.
        toolbarTitleLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (NavigationFrag.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (WeatherUtils.isNetworkConnected(HomeActivity.this)) {
                    openLocationManager();
                } else {
                    showNoNetworkDialog();
                }
            }
        });

        // Tapping the current-location item marks a pending change so the result jumps to page 1.
        // Without permission it asks for it; with GPS off it shows the GPS dialog, whose cancel
        // button then falls back to an IP lookup.
        locationItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromWidget = false;
                pendingLocationChange = true;
                if (WeatherUtils.isNetworkConnected(HomeActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(HomeActivity.this)) {
                        if (isGpsEnabled()) {
                            showProgress(getString(R.string.activity_home_msg_detecting_data));
                            detectLocation();
                        } else {
                            showGpsSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(HomeActivity.this);
                    }
                } else {
                    showNoNetworkDialog();
                }
            }
        });
    }

    /**
     * setTitleLocked(false) makes the title clickable in the same way.
     */
    public void setTitleClickable(boolean clickable) {
        toolbarTitleLayout.setClickable(clickable);
    }

    /**
     * Fallback used by onError when the IP lookup fails and no stored current address has a
     * geometry. A null saved list keeps the old entries, and the add item is still ensured before
     * the pager is rebuilt.
     */
    private void loadAddressesFromPrefs() {
        try {
            dismissProgress();
            List<Address> savedList = Preference.getAddressList(HomeActivity.this);
            if (savedList != null) {
                addressList.clear();
                addressList.addAll(savedList);
            }
            ensureAddButton(addressList);
            setupPager();
        } catch (Exception e) {
        }
    }

    /**
     * Needs ad permission and the click cooldown from PrefHelper. The three rectangle ads load
     * only when the screen is at least 320 dp wide; narrower screens get only the bottom banner.
     */
    private void loadBannerAds() {
        if (!AdManager.isAdAllowed(this) || !PrefHelper.canLoadAdsAfterClick(this))
            return;

        loadMainBanner(getString(R.string.banner_main));

        int screenWidth = StatusBarUtils.getScreenWidthDp(this);
        if (screenWidth >= 320) {
            loadExitAd(getString(R.string.banner_medium_exit_dialog));
            loadDetailInlineAd(getString(R.string.banner_adaptive_inline_detail));
            loadHomeInlineAd(getString(R.string.banner_med_home_inline));
        }
    }

    private void loadMainBanner(String adUnitId) {
        if (!AdManager.isAdAllowed(this))
            return;

        // onAdOpened forwards to onAdClicked, so opening the ad counts as a click: the banner is
        // hidden and dropped, and the click time is saved, which canLoadAdsAfterClick checks on
        // later launches.
        AdCache.mainBannerAd = AdManager.createBannerAd(this,
                adUnitId, new AdListener() {
                    @Override
                    public void onAdOpened() {
                        onAdClicked();
                    }

                    @Override
                    public void onAdClicked() {
                        if (AdCache.mainBannerAd != null) {
                            AdCache.mainBannerAd.setVisibility(View.GONE);
                            AdCache.mainBannerAd = null;
                            PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adRetryCount = 0;
                        // On first load a background placeholder shows for 1000 ms and is then
                        // swapped for the banner; if the placeholder view is missing the banner
                        // shows at once.
                        if (AdCache.mainBannerAd != null && AdCache.mainBannerAd.getVisibility() != View.VISIBLE) {
                            View vBg = findViewById(R.id.v_bg_ads_home);
                            if (vBg != null) {
                                vBg.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(() -> {
                                    vBg.setVisibility(View.GONE);
                                    if (AdCache.mainBannerAd != null) {
                                        AdCache.mainBannerAd.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);
                            } else {
                                AdCache.mainBannerAd.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        AdManager.showAdView(this, findViewById(R.id.rl_ads_container_bottom_main), AdCache.mainBannerAd);
    }

    /**
     * Builds a new adapter each time on the shared addressList, keeps up to 4 pages offscreen on
     * each side, and wires the indicator to the looping page listener. With at least one real
     * location plus the add item (size 2 or more) it selects item 1, which selectAddressPage
     * treats as list index 0. Any exception leaves the old pager state.
     */
    private void setupPager() {
        try {
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addressList);
            pager.setAdapter(pagerAdapter);
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            pageChangeListener = new LoopPageChangeListener(pager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets splashFinished first, so the delayed task in showSplash does nothing if hideSplash has
     * already run, then starts location setup and the forced rating check.
     */
    private void hideSplash() {
        splashFinished = true;
        splashView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        checkLocationSetup();
        RatingHelper.showForcedRating(this);
    }

    private void showSplash() {
        splashView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        splashFinished = false;

        new Handler().postDelayed(() -> {
            if (!splashFinished) {
                hideSplash();
            }
        }, splashDelay);
    }

    /**
     * A locale change only sets a flag; the relaunch happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartRequested = true;
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (restartRequested) {
            Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * On the unlock broadcast, calls the drawer fragment's onResume so its items reflect the new
     * state.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (navigationFrag != null) {
                navigationFrag.onResume();
            }
        }
    };

    /**
     * Reloads the stored addresses into addressList, keeps the add item last and updates or
     * creates the adapter. It moves to item 1 when a pending tap asked for it and at least one
     * real location exists, or when the list went from only the add item (size 1) to one real
     * location plus add (size 2). Item 1 is then asked to refresh its data.
     */
    private BroadcastReceiver locateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            List<Address> locations = AppModule.getInstance().getAddressList(context);
            int oldSize = addressList.size();
            addressList.clear();
            addressList.addAll(locations);
            ensureAddButton(addressList);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.onDataChanged();
            }
            if (pager != null && ((addressList.size() >= 2 && pendingLocationChange) || (oldSize == 1 && addressList.size() == 2))) {
                pager.setCurrentItem(1);
            }
            pendingLocationChange = false;
            if (pager.getCurrentItem() == 1) {
                pagerAdapter.updateFragment(1);
            }
        }
    };

    /**
     * If BaseModule is disabled, as it is between onPause and onResume, the change is only noted
     * in pendingNetworkRefresh and onResume handles it. On reconnect it dismisses the network
     * dialog and either runs an IP lookup (current location on but none stored) or rebuilds the
     * list; on disconnect it shows a toast.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky broadcast delivered right at registration, so no toast or reload
            // happens when onCreate registers the receiver.
            if (isInitialStickyBroadcast()) {
                return;
            }
            boolean isConnected = false;
            try {
                isConnected = WeatherUtils.isNetworkConnected(HomeActivity.this);
            } catch (Exception e) {

            }
            try {

                if (!BaseModule.isEnabled()) {
                    pendingNetworkRefresh = true;
                    return;
                }

                if (isConnected) {
                    pendingNetworkRefresh = false;
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    boolean isCurrentLocEnable = prefHelper.getBooleanSPR("key_weather_current_loc", HomeActivity.this);
                    if (AppModule.getCurrentAddress(HomeActivity.this) == null && isCurrentLocEnable) {
                        detectLocationByIp(true);
                    } else {
                        List<Address> locations = AppModule.getAddressList(HomeActivity.this);
                        ArrayList<Address> newList = new ArrayList<>(locations);
                        setAddressList(newList);
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getString(R.string.text_msg_network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    };

    private int adRetryCount = 0;
    boolean pendingNetworkRefresh = false;

    public boolean isLocationEnabled() {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Only high-accuracy mode counts as enabled. Any other value, including a missing
            // setting (left at 0), returns false.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            // Before KitKat, location counts as enabled when the allowed-providers setting lists
            // any provider at all.
            String locationProviders;

            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Checks only the GPS provider; network-based location being on does not make this true.
     */
    public boolean isGpsEnabled() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.logd("Location enable:  " + enabled);
        return enabled;
    }

    /**
     * With fragments on the back stack it pops one and restores the pager, options and background;
     * otherwise it toggles the drawer. Any exception is logged and ignored.
     */
    public void toggleNavigationDrawer() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                WeatherUtils.loadImageInto(this, bgResId, bgImage);
                WeatherUtils.toggleKeyboard(this, false);
                // popBackStack is asynchronous, so the count read here still includes the entry
                // being popped; more than 1 means another overlay stays open, and otherwise the
                // home state (unlocked drawer, menu icon, title) is restored.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    onDrawableReady(getResources().getDrawable(R.drawable.ic_back_white_scale));
                } else {
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    applyBackground(false);
                    onDrawableReady(getResources().getDrawable(R.drawable.ic_home_menu));
                    refreshLocationToggle();
                    showTitle(currentTitle);
                    setTitleLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationFrag.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationFrag.drawerLayout.closeDrawer(NavigationFrag.drawerContentView);
            } else {
                NavigationFrag.drawerLayout.openDrawer(NavigationFrag.drawerContentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onError(RequestType requestType, int responseCode, String errorMessage) {
        super.onError(requestType, responseCode, errorMessage);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {
            dismissProgress();
            Type addressType = new TypeToken<Address>() {
            }.getType();
            Address currentAddress = (Address) PrefHelper.getObjectSPR("key_weather_address_object", addressType, this);
            if (currentAddress == null || currentAddress.getGeometry() == null)
                loadAddressesFromPrefs();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
    }


    /**
     * Parses in two steps, text to JsonObject and then to LocationCode; returns null when either
     * step throws.
     */
    private LocationCode parseLocationCode(String jsonResponse) {
        LocationCode locationCode;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonResponse, JsonObject.class);
            locationCode = gson.fromJson(jsonObject, new TypeToken<LocationCode>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return locationCode;
    }

    /**
     * Pager item i + 1 maps to addressList index i, so a match at index 0 selects item 1. The name
     * match ignores case; with no match the current page stays, and an exception (such as a null
     * formatted address) is swallowed.
     */
    private void selectAddressPage(String addressName) {
        try {
            if (pager == null) {
                return;
            }
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getFormatted_address().
                        equalsIgnoreCase(addressName)) {
                    pager.setCurrentItem(i + 1);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses any earlier dialog first so only one progress dialog is ever held; it cannot be
     * cancelled by back or by an outside tap, so it stays until dismissProgress.
     */
    private void showProgress(String msg) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title ellipsized at first, then after 3000 ms switches to an endless marquee.
     * Removing the pending runnable first means repeated calls restart the 3-second wait instead
     * of stacking.
     */
    public void startMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (marqueeHandler == null) {
            marqueeHandler = new Handler();
        }
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000);
    }

    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    /**
     * Settings opens the location source screen under code 102; onActivityResult then detects by
     * GPS or falls back to IP. Cancel uses the IP lookup when the user tapped the location item,
     * otherwise it queues the background detection service.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_setting_gps_title);
        builder.setMessage(R.string.dlg_setting_gps_content);
        builder.setPositiveButton(R.string.dlg_button_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 102);
            }
        });

        builder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pendingLocationChange) {
                    detectLocationByIp(true);
                } else {
                    DetectLocationService.enqueueWork(HomeActivity.this,
                            new Intent(HomeActivity.this, DetectLocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shown when GPS is on but the mode is not high accuracy. Cancel drops the pending location
     * change and the progress dialog; Settings reuses request code 102.
     */
    private void showLowAccuracyDialog() {
        try {
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
            dialog.content(R.string.dlg_alert_gps_low_accuracy_mode_content);
            dialog.cancelable(false);
            dialog.neutralText(R.string.text_button_cancel);
            dialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dlg, DialogAction which) {
                    pendingLocationChange = false;
                    dismissProgress();
                }
            });

            dialog.positiveText(R.string.text_lbl_setting);

            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dlg, DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 102);
                }
            });

            dialog.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept so connectivity and settings results can dismiss it once the network returns.
     */
    private AlertDialog networkDialog;

    /**
     * Title, checkbox and the exit rectangle ad if it has loaded. Yes finishes the activity after
     * a short delay; No only cancels.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_exit_content);
        View customView = getLayoutInflater().inflate(R.layout.dlg_confirm_exit_app, null);
        LinearLayout adsContainer = customView.findViewById(R.id.ll_ads_container);
        if (exitAdLoaded) {
            AdManager.showAdView(this, adsContainer, AdCache.exitDialogAd);
        }
        CheckBox cbNeverShowAgain = customView.findViewById(R.id.cb_never_show_again);
        cbNeverShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state goes straight to PREF_WEATHER_ROOT; when it is true, onBack
                // later finishes without showing this dialog.
                SharedPreferences preferences = getSharedPreferences("PREF_WEATHER_ROOT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("key_weather_option_show_exit", isChecked);
                editor.apply();
            }
        });
        builder.setView(customView);

        builder.setPositiveButton(R.string.dlg_exit_btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finishDelayed();
            }
        });
        builder.setNegativeButton(R.string.dlg_exit_btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Not shown once the activity is finishing or destroyed, because a dialog attached to a dead
     * window would fail.
     */
    private void showNoNetworkDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_msg_network_not_found);
        builder.setMessage(R.string.dlg_network_settting_content);
        builder.setPositiveButton(R.string.dlg_button_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Opens Wi-Fi settings under code 100 only when no network is connected, and returns whether
     * it did.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null || !activeInfo.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
            return true;
        }
        return false;
    }

    /**
     * Warns about low accuracy when GPS is on but location mode is not high accuracy, but still
     * queues detection in either case; the list is reloaded when locateReceiver gets its
     * broadcast. Always returns true.
     */
    public boolean detectLocation() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        DetectLocationService.enqueueWork(this,
                new Intent(this, DetectLocationService.class));
        return true;
    }

    public void openLocationManager() {
        Intent intent = new Intent(this, LocationMgrActivity.class);
        // Request code 101. The drawer stays locked closed until the back/restore path unlocks it
        // again.
        startActivityForResult(intent, 101);
        NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The auto-background flag defaults to true. When off, the background is cleared; in both
     * cases the current page, if it is a home weather fragment, redraws its background and the
     * drawer toggle is refreshed.
     */
    public void updateAutoBgIcon() {
        if (autoChangeBgButton != null) {
            if (prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", HomeActivity.this, true)) {
                autoChangeBgButton.setImageResource(R.drawable.ic_bg_auto_change_on);
            } else {
                autoChangeBgButton.setImageResource(R.drawable.ic_bg_auto_change_off);
                clearBackground();
            }
            if (pagerAdapter != null) {
                if (pagerAdapter.getFragment(pager.getCurrentItem()) instanceof HomeWeatherFragment) {
                    try {
                        ((HomeWeatherFragment) pagerAdapter.getFragment(pager.getCurrentItem())).updateBackground();
                    } catch (Exception e) {

                    }
                }
            }
        }
        if (navigationFrag != null) {
            navigationFrag.refreshBgToggle();
        }
    }

    /**
     * Resolves the real list index of the current pager item, reloading the list first if it is
     * empty. A missing address or geometry gets a 0.0, 0.0 position so the extras below can be
     * read. Results return under request code 888.
     */
    public void openWeatherMap() {
        if (pagerAdapter != null) {
            try {
                int realPosition = pagerAdapter.getRealPosition(pager.getCurrentItem());
                if (addressList != null && addressList.size() == 0) {
                    List<Address> locations = AppModule.getAddressList(this);
                    addressList.clear();
                    addressList.addAll(locations);
                    ensureAddButton(addressList);
                }

                Address currentAddress = addressList.get(realPosition);

                if (currentAddress == null || currentAddress.getGeometry() == null || currentAddress.getGeometry().getLocation() == null) {
                    currentAddress = currentAddress == null ? new Address() : currentAddress;
                    Position location = new Position(0.0, 0.0);
                    Geometry geometry = new Geometry(location);
                    currentAddress.setGeometry(geometry);
                }

                String addressName = "";
                try {
                    addressName = addressList.get(realPosition).getFormatted_address();
                    // The last index holds the add-location item; that item, or an ad item when
                    // real locations exist, is replaced by the first list entry so the map opens
                    // on a real place.
                    if (realPosition == addressList.size() - 1 ||
                            (currentAddress.isAdView() && addressList.size() >= 2)) {
                        currentAddress = addressList.get(0);
                        addressName = addressList.get(0).getFormatted_address();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(this, WeatherMapActivity.class);
                intent.putExtra("ADDRESS_NAME", addressName);
                intent.putExtra("ADDRESS_LAT", currentAddress.getGeometry().getLocation().getLat());
                intent.putExtra("ADDRESS_LNG", currentAddress.getGeometry().getLocation().getLng());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isCurrentLocEnable = prefHelper.getBooleanSPR(
                "key_weather_current_loc", HomeActivity.this);
        // Handled whatever the result code, since the Wi-Fi settings screen does not return
        // RESULT_OK.
        if (requestCode == 100) {
            Address currentAddress = AppModule.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }

                if (RuntimePermissions.checkAccessLocationPermission(this)
                        && isCurrentLocEnable) {
                    if (!isGpsEnabled() && firstTimeConfig) {
                        showGpsSettingsDialog();
                    }
                }
                // && binds tighter than ||: the current page is refreshed when a current address
                // with geometry exists or when current location is turned off; otherwise a new
                // location is detected by GPS or IP.
                if (currentAddress != null && currentAddress.getGeometry() != null
                        || !isCurrentLocEnable) {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateFragment(pager.getCurrentItem());
                    }
                } else {
                    if (WeatherUtils.isGpsEnabled(HomeActivity.this)) {
                        if (RuntimePermissions.checkAccessLocationPermission(HomeActivity.this)) {
                            detectLocation();
                        } else {
                            detectLocationByIp(true);
                        }
                    } else {
                        detectLocationByIp(true);
                    }
                }
            } else {
                showNoNetworkDialog();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (data.hasExtra("key_weather_flag_address_list_changed")) {
                reloadAddressList();
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.GONE);
                }
                setupPager();
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                if (addressList.size() == 1
                        && addressList.get(0).isAdView()) {
                    showTitle(getString(R.string.text_title_add_loc));
                }
                WeatherUtils.refreshWidgetsThrottled(this);
            }
            if (data.hasExtra("key_weather_formatted_address")) {
                selectAddressPage(data.getStringExtra("key_weather_formatted_address"));
            }
        } else if (requestCode == 102) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.activity_home_msg_detecting_data));
                detectLocation();
            } else {
                detectLocationByIp(true);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("key_weather_flag_address_list_changed")) {
                    reloadAddressList();
                    if (pageIndicator != null) {
                        pageIndicator.setVisibility(View.GONE);
                    }
                    setupPager();
                    if (pageIndicator != null) {
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                    WeatherUtils.refreshWidgetsThrottled(this);
                }
                selectAddressPage(data.getExtras().getString(
                        "ADDRESS_NAME"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up action through onBackPressed so it follows the same back handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public synchronized void onBackKeyPressed() {
        onBack();
    }

    /**
     * Back order: pop a fragment overlay, else close the open drawer, else the exit path.
     * Exceptions are swallowed, so a failure leaves the activity open.
     */
    public void onBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                WeatherUtils.toggleKeyboard(this, false);
                // Because the pop is asynchronous, a count of 1 or less here means the last
                // overlay is closing, so the home toolbar and drawer state come back.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    applyBackground(false);
                    showTitle(currentTitle);
                    onDrawableReady(getResources().getDrawable(R.drawable.ic_home_menu));
                    refreshLocationToggle();
                    optionLayout.setVisibility(View.VISIBLE);
                    setTitleLocked(false);
                }
            } else if (NavigationFrag.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationFrag.drawerLayout.closeDrawer(NavigationFrag.drawerContentView);
            } else {
                // The interstitial is shown only while its state is 0, ads are allowed, no rating
                // is due and the direct-exit option is off; it then returns and leaves the
                // activity open.
                if (interstitialAd != null && interstitialState == 0 && AdManager.isAdAllowed(this)) {
                    boolean shouldShowRating = RatingHelper.isRatingDue(this);
                    SharedPreferences preferences = getSharedPreferences("PREF_WEATHER_ROOT", Context.MODE_PRIVATE);
                    boolean showExit = preferences.getBoolean("key_weather_option_show_exit", false);
                    if (!shouldShowRating && !showExit) {
                        interstitialState = 2;
                        interstitialAd.show(this);
                        return;
                    }
                }
                // If a rating prompt appears, scheduleExitCheck finishes the activity once rating
                // is done. Otherwise the direct-exit option or disallowed ads finish at once, and
                // the remaining case shows the exit dialog.
                boolean ratingShown = RatingHelper.showRatingPrompt(this);
                if (!ratingShown) {
                    SharedPreferences preferences = getSharedPreferences("PREF_WEATHER_ROOT", Context.MODE_PRIVATE);
                    boolean showExit = preferences.getBoolean("key_weather_option_show_exit", false);
                    if (showExit || !AdManager.isAdAllowed(this)) {
                        finish();
                    } else {
                        exitApp();
                    }
                } else {
                    scheduleExitCheck();
                }
            }
        } catch (Exception e) {

        }
    }

    public void exitApp() {
        showExitDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004:
                // An empty results array, which happens when the request is interrupted, counts as
                // denied.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        prefHelper.saveBooleanSPR("key_weather_flag_config_firsttime", false, this);
                    } else {
                        detectLocation();
                    }
                } else {
                    pendingLocationChange = false;
                    detectLocationByIp(true);
                }
                break;
            case 1010:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    UtilsLib.showToast(this, getString(R.string.text_msg_alert_phone_state_permission_denied));
                }
                break;
        }
    }

    /**
     * The extra sets a flag and the drawer opens 200 ms later, giving the drawer setup time to
     * finish first.
     */
    public void checkOpenSettingsExtra() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                openSettingsRequested = true;
            }
        }
        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
                toggleNavigationDrawer();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so IP lookup callbacks that arrive late (onError, onSuccess) do nothing.
        isAlive = false;
        AdCache.UpdateRegistry.unregister(this);
        unregisterReceiver(locateReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        if (billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }
        clearAdCache();
        super.onDestroy();
    }

    private void clearAdCache() {
        AdCache.destroyNativeAds();
    }


    @Override
    protected void onPause() {
        // Disabling BaseModule marks the paused state that connectivityReceiver and onResume
        // check.
        super.onPause();
        BaseModule.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        if (!BaseModule.isEnabled()) {
            if (pendingNetworkRefresh) {
                refreshAfterNetworkChange();
            }
            if (System.currentTimeMillis() - lastResumeTime > 60000) {
                if (pagerAdapter != null) {
                    lastResumeTime = System.currentTimeMillis();
                    pagerAdapter.refreshFragment(pager.getCurrentItem());
                }
            }
        }
        BaseModule.enable();
    }

    /**
     * Same reconnect handling as connectivityReceiver, run on resume for a change seen while
     * paused; the pending flag clears only once connected.
     */
    private void refreshAfterNetworkChange() {
        boolean isConnected = false;
        try {
            isConnected = WeatherUtils.isNetworkConnected(HomeActivity.this);
        } catch (Exception e) {

        }
        if (isConnected) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            boolean isCurrentLocEnable = prefHelper.getBooleanSPR("key_weather_current_loc", HomeActivity.this);
            if (AppModule.getCurrentAddress(HomeActivity.this) == null && isCurrentLocEnable) {
                detectLocationByIp(true);
            } else {
                List<Address> locations = AppModule.getAddressList(HomeActivity.this);
                ArrayList<Address> newList = new ArrayList<>(locations);
                setAddressList(newList);
            }
            pendingNetworkRefresh = false;
        } else {
            dismissProgress();
        }
    }

    @Override
    protected void onStop() {
        WeatherUtils.toggleKeyboard(this, false);
        super.onStop();
    }

    public void onCallbackRegistered(Marker cb) {
    }


    /**
     * Zero until updateBackground stores a resource while auto-change is on; applyBackground and
     * the back-stack restore use it.
     */
    public int getBgResId() {
        return bgResId;
    }

    private int bgResId;

    /**
     * Stores and loads the image only when auto-change is on; otherwise it clears the background
     * without remembering resId. The current home page, if any, then restyles itself.
     */
    public void updateBackground(int resId) {
        if (prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", HomeActivity.this, true)) {
            bgResId = resId;
            WeatherUtils.loadImageInto(this, bgResId, bgImage);
        } else {
            clearBackground();
        }
        if (pagerAdapter != null) {
            if (pagerAdapter.getFragment(pager.getCurrentItem()) instanceof HomeWeatherFragment) {
                try {
                    ((HomeWeatherFragment) pagerAdapter.getFragment(pager.getCurrentItem())).applyBackgroundStyle();
                } catch (Exception e) {

                }
            }
        }
    }

    public void setTitleLocked(boolean locked) {
        // true makes the title not clickable, and false makes it clickable.
        if (locked) {
            toolbarTitleLayout.setClickable(false);
        } else {
            toolbarTitleLayout.setClickable(true);
        }
    }

    /**
     * Remembers the text so closing an overlay can restore it, and restarts the marquee delay.
     */
    public void showTitle(String title) {
        titleView.setText(title);
        startMarquee();
        currentTitle = title;
    }

    public ViewPager getPager() {
        return pager;
    }

    /**
     * With auto-change on, the search image is used while searching; otherwise the stored
     * background, or bg_home when none is stored. With auto-change off the background is cleared.
     */
    public void applyBackground(boolean isSearching) {

        if (prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", HomeActivity.this, true)) {
            if (!isSearching) {
                if (bgResId != 0) {
                    WeatherUtils.loadImageInto(this, bgResId, bgImage);
                } else {
                    WeatherUtils.loadImageInto(this, R.drawable.bg_home, bgImage);
                }
            } else {
                WeatherUtils.loadImageInto(this, R.drawable.bg_home_loc_search, bgImage);
            }
        } else {
            clearBackground();
        }
    }

    /**
     * ensureAddButton returns on null by itself, so a null list changes nothing. Note that it adds
     * the add item to the caller's list before copying it in.
     */
    public void setAddressList(ArrayList<Address> addressList) {
        ensureAddButton(addressList);
        if (addressList != null) {
            this.addressList.clear();
            this.addressList.addAll(addressList);
            setupPager();
            if (fromWidget)
                selectAddressPage(widgetLocation);
        }
    }

    public void onDrawableReady(Drawable icon) {
    }

    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkConnected(HomeActivity.this)) {
                    openLocationManager();
                } else {
                    showNoNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
            case 100:
                BillingActivity.startActivityUnlessAdFree(this, RemoveAdsActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Moves the "add location" item to the end of the list, creating it if missing.
     */
    private void ensureAddButton(ArrayList<Address> addressList) {
        if (addressList == null) return;
        try {
            Address adItem = null;
            // Only the first ad item found is moved. Trace: [A, add, B] becomes [A, B, add]; an
            // empty list becomes [add]; [A] gains a new add item.
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adItem = address;
                    addressList.remove(i);
                    break;
                }
            }
            if (adItem != null) {
                addressList.add(adItem);
            } else {
                Address addNewLoc = new Address(getString(R.string.text_title_add_loc), true);
                addressList.add(addNewLoc);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Cancels and reschedules the repeating alarm, then starts the notification service 5000 ms
     * later only if the option is still on at that moment.
     */
    public void startNotifications() {
        if (prefHelper.getBooleanSPR("key_weather_notification_onoff", this)) {
            CurrentNotifyService.cancelAlarm(this);
            CurrentNotifyService.scheduleRepeating(HomeActivity.this, true);
            new Handler().postDelayed(() -> {
                if (prefHelper.getBooleanSPR("key_weather_notification_onoff", HomeActivity.this)) {
                    CurrentNotifyService.startNotifyService(this, true);
                }
            }, 5000);
        }
    }

    /**
     * On update data completed.
     */
    @Override
    public void onUpdated() {
        // Posted so that the notification service starts after this callback returns, and only
        // while notifications are enabled.
        if (prefHelper.getBooleanSPR("key_weather_notification_onoff", this)) {
            new Handler().post(() -> CurrentNotifyService.startNotifyService(HomeActivity.this, true));
        }
    }

    /**
     * Called from the posted setup task. With network and current location on but no stored
     * geometry, it starts an IP lookup; without network it shows the network dialog.
     */
    private void reloadAddresses() {
        List<Address> locations = AppModule.getAddressList(this);
        addressList.clear();
        addressList.addAll(locations);
        ensureAddButton(addressList);
        currentLocEnabled = prefHelper.getBooleanSPR("key_weather_current_loc", this);
        if (networkAvailable && currentLocEnabled) {
            Address currentLoc = AppModule.getCurrentAddress(HomeActivity.this);
            if (currentLoc == null || currentLoc.getGeometry() == null) {
                detectLocationByIp(true);
            }
        } else if (!networkAvailable) {
            showNoNetworkDialog();
        }
    }

    /**
     * Null entries from storage are dropped. A first entry marked as the current address but
     * lacking geometry triggers an IP lookup to fill it.
     */
    private void reloadAddressList() {
        List<Address> currentAddressList = AppModule.getAddressList(this);
        addressList.clear();
        for (Address address : currentAddressList) {
            if (address != null)
                addressList.add(address);
        }
        ensureAddButton(addressList);
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress
                && addressList.get(0).getGeometry() == null) {
            detectLocationByIp(true);
        }
        setLocationVisible(prefHelper.getBooleanSPR("key_weather_current_loc", this));
    }

    /**
     * Does nothing while a lookup is already running, so repeated triggers do not stack requests
     * or progress dialogs; offline it also does nothing.
     */
    private void detectLocationByIp(boolean withProgress) {
        if (ipLocator.isBusy()) {
            return;
        }
        if (WeatherUtils.isNetworkConnected(this)) {
            DebugLog.loge("requestLocationIP");
            if (withProgress) {
                showProgress(getString(R.string.activity_home_msg_detecting_data));
            }
            ipLocator.detectLocation(this);
        }
    }

    /**
     * INVISIBLE keeps the item's layout space so the title does not shift when it is hidden.
     */
    private void setLocationVisible(boolean visible) {
        if (visible) {
            locationItemLayout.setVisibility(View.VISIBLE);
        } else {
            locationItemLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        super.onSuccess(requestType, response, tag);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive
                    && response.contains("country_code")) {
                setLocationVisible(true);

                LocationCode locationObject = parseLocationCode(response);
                Address currentAddress = AppModule.getCurrentAddress(this);
                if (currentAddress == null) {
                    currentAddress = new Address();
                }
                currentAddress.isCurrentAddress = true;
                currentAddress.setUpdateTime(System.currentTimeMillis());
                try {
                    // If building the name or geometry throws, the catch still stores the address,
                    // labelled "current location" when it has no name.
                    currentAddress.setFormatted_address(locationObject.getCity() + "," + locationObject.getCountry());
                    currentAddress.setGeometry(new Geometry(new Position(locationObject.getLatitude(), locationObject.getLongitude())));
                    PrefHelper.saveObjectSPR(currentAddress, "key_weather_address_object", this);
                } catch (Exception e) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty())
                        currentAddress.setFormatted_address(getString(R.string.text_lbl_current_location));
                    PrefHelper.saveObjectSPR(currentAddress, "key_weather_address_object", this);
                }
                // Marks the current-location weather as needing an update so it is fetched for the
                // new coordinates.
                PrefHelper.saveKeyWeatherDataCurAllChange(HomeActivity.this, AppModule.IS_NEED_UPDATE_CURRENT);
                List<Address> storedAddresses = AppModule.getAddressList(this);
                int oldCount = addressList.size();
                addressList.clear();
                addressList.addAll(storedAddresses);
                ensureAddButton(addressList);
                dismissProgress();
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.onDataChanged();
                }
                // Same page rule as locateReceiver: jump to item 1 on a pending tap with a real
                // location, or when the list grows from only the add item to one location.
                if (pager != null && ((addressList.size() >= 2 && pendingLocationChange) || (oldCount == 1 && addressList.size() == 2))) {
                    pager.setCurrentItem(1);
                }
                pendingLocationChange = false;
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.updateFragment(1);
                }
                if (fromWidget)
                    selectAddressPage(widgetLocation);

                // Loads the local city list for the detected country.
                PlaceRepository.loadLocalCitiesIfNeeded(this, locationObject.getCountry());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opening counts as a click. A click hides the ad's frame three levels up (ad parent, card,
     * frame) only when that frame is a FrameLayout, then drops the ad and records the click time.
     */
    private void loadHomeInlineAd(String adUnitId) {
        if (!AdManager.isAdAllowed(this))
            return;
        AdCache.homeInlineAd = AdManager.createMediumRectangleAd(this, adUnitId, new AdListener() {
            @Override
            public void onAdOpened() {
                onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdCache.homeInlineAd != null) {
                    AdCache.homeInlineAd.setVisibility(View.VISIBLE);
                    // Resuming the current page lets it pick up the ad that has just loaded.
                    notifyPageSelected();
                }
            }

            @Override
            public void onAdClicked() {
                if (AdCache.homeInlineAd != null) {
                    ViewGroup container = (ViewGroup) AdCache.homeInlineAd.getParent();
                    if (container != null) {
                        ViewParent cardView = container.getParent();
                        if (cardView != null) {
                            ViewGroup frame = (ViewGroup) cardView.getParent();
                            if (frame != null && frame instanceof FrameLayout) {
                                frame.setVisibility(View.GONE);
                            }
                        }
                    }
                    AdCache.homeInlineAd.setVisibility(View.GONE);
                    AdCache.homeInlineAd = null;
                    PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                }
            }
        });
    }

    /**
     * The animate flag only decides whether the replacement goes on the back stack, so that onBack
     * and toggleNavigationDrawer can pop it; without it the fragment cannot be popped.
     */
    public void showFragment(androidx.fragment.app.Fragment fragment, boolean animate) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_fragment_container, fragment);
            if (animate) {
                ft.addToBackStack(null);
            }
            ft.commit();
        } catch (Exception e) {

        }
    }

    private void notifyPageSelected() {
        if (pagerAdapter != null && pager != null) {
            pagerAdapter.resumeFragment(pager.getCurrentItem());
        }
    }

    /**
     * Resets exitAdLoaded so the exit dialog shows the ad only after this new load completes.
     */
    private void loadExitAd(String adUnitId) {
        if (!AdManager.isAdAllowed(this))
            return;
        exitAdLoaded = false;
        AdCache.exitDialogAd = AdManager.createMediumRectangleAd(
                this, adUnitId,
                new AdListener() {
                    @Override
                    public void onAdOpened() {
                        onAdClicked();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        exitAdLoaded = true;
                        if (AdCache.exitDialogAd != null)
                            AdCache.exitDialogAd.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked() {
                        if (AdCache.exitDialogAd == null)
                            return;
                        PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        AdCache.exitDialogAd.setVisibility(View.GONE);
                        AdCache.exitDialogAd = null;
                        finishDelayed();
                    }
                }
        );
    }

    /**
     * Opening counts as a click; a click hides the container two levels above the ad, drops it and
     * records the click time.
     */
    private void loadDetailInlineAd(String adUnitId) {
        if (!AdManager.isAdAllowed(this))
            return;
        AdCache.detailInlineAd = AdManager.createMediumRectangleAd(this, adUnitId, new AdListener() {
            @Override
            public void onAdOpened() {
                onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdCache.detailInlineAd != null) {
                    AdCache.detailInlineAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked() {
                if (AdCache.detailInlineAd != null) {
                    ViewGroup container = (ViewGroup) AdCache.detailInlineAd.getParent();
                    if (container != null) {
                        ViewGroup outerContainer = (ViewGroup) container.getParent();
                        if (outerContainer != null) {
                            outerContainer.setVisibility(View.GONE);
                        }
                    }
                    AdCache.detailInlineAd.setVisibility(View.GONE);
                    AdCache.detailInlineAd = null;
                    PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                }
            }
        });
    }

    /**
     * Set from the OPEN_APP_SETTINGS extra; while true the delayed task in checkOpenSettingsExtra
     * opens the drawer.
     */
    public boolean openSettingsRequested;
}
