/*
 * Shows the weather for one saved location as a page of the home pager, or an ad page when the
 * address is flagged as an ad view. setAddress reads cached weather in LocalWeatherTask, and stale
 * or missing data leads through refreshWeather and CachedWeatherTask to a network request. That
 * request's response is parsed and stored by FetchWeatherTask, and applyWeather then fills the
 * views, charts, sun progress and radar. The fields weatherObj, currentlyData, dayData,
 * hourlyList, dailyList, timezone and timezoneOffset are shared by every renderer and dialog and
 * are set together in applyWeather. A radar WebView is built only for pages with index below 4 on
 * supported devices, and a 15-second timeout tears down a load that never finishes.
 */
package com.weather.forecast.daily.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.adapter.DailyChartAdapter;
import com.weather.forecast.daily.adapter.DetailItem;
import com.weather.forecast.daily.adapter.HourlyDetailAdapter;
import com.weather.forecast.daily.adapter.Next24HoursAdapter;
import com.weather.forecast.daily.ads.AdManager;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;
import com.weather.forecast.daily.radar.util.WeatherUnitHelper;
import com.weather.forecast.daily.location.BaseWeatherFragment;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.core.ui.ItemPositionListener;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.core.ui.ItemToggleListener;
import com.weather.forecast.daily.customview.CirSeekBar;
import com.weather.forecast.daily.customview.WindDirectView;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.model.BarChartField;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.weather.CurrentlyData;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.WeatherDataLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The implemented listener interfaces let one object take view clicks, the swipe-to-refresh
 * gesture and item callbacks from the hourly and daily adapters. Each of those adapters is given
 * this fragment. Most callbacks open a detail fragment through homeActivity and lock the
 * navigation drawer closed while it is shown.
 */
public class HomeWeatherFragment extends BaseWeatherFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemToggleListener, ItemPositionListener, ItemStateListener {
    private boolean userVisible;
    private ImageView rainTypeIcon;
    /**
     * radarLoaded and radarLoading together describe the radar WebView. The page is idle when both
     * are false, loading from showRadarMap until onPageFinished or the timeout, and loaded after
     * onPageFinished. setUserVisibleHint and applyWeather start a new load only in the idle state.
     * This stops a second WebView from being built while one is loading or already shown.
     */
    private boolean radarLoaded;
    private boolean radarLoading;
    /**
     * Offset of the location's clock from UTC in milliseconds. It is used by every time formatter
     * here and passed to the detail fragments. applyWeather derives it from the response offset in
     * hours, so "-4" becomes -14400000. For the saved current location it may be replaced by the
     * device zone's offset.
     */
    private int timezoneOffset;
    /**
     * Set after the first delayed scroll to the right end of the hour strip, so later layout
     * passes do not pull the user's scroll position back.
     */
    private boolean hasScrolledHours;
    /**
     * Page position read from the "IsPageCount" argument. Pages with index 4 or above hide the
     * radar frame in onCreateView and never create a radar WebView.
     */
    int pageIndex;
    /**
     * Set in bindViews on devices at API level KITKAT or below, or exactly O_MR1. When it is set,
     * neither radar start path calls showRadarMap.
     */
    boolean radarDisabled;
    /**
     * Static, so every instance shares the last "lat,lng" string built in showRadarMap, for
     * example "40.7,-74.0".
     */
    static String radarLocationKey;

    /**
     * Fires 15 seconds after scheduleRadarTimeout. It acts only while a load is still pending
     * (loading and not loaded) and a WebView exists. It stops and destroys the WebView, removes it
     * from the container and drops the reference, then shows the placeholder image and hides the
     * spinner. Both flags end false, which returns the radar to idle, so the next visibility
     * change or weather apply can try again.
     */
    private Runnable radarTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!radarLoaded && radarLoading) {
                if (radarWebView != null) {
                    radarLoading = false;
                    radarLoaded = false;
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    radarContainer.removeView(radarWebView);
                    radarWebView.destroy();
                    radarWebView = null;
                    fakeRadarImage.setVisibility(View.VISIBLE);
                    radarProgress.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * new Handler() binds to the looper of the calling thread, which here is the main thread from
     * showRadarMap. Any earlier pending timeout is removed first, so at most one 15000 ms
     * countdown is queued, and it restarts with each new load.
     */
    private void scheduleRadarTimeout() {
        if (radarHandler == null) radarHandler = new Handler();
        radarHandler.removeCallbacks(radarTimeoutRunnable);
        radarHandler.postDelayed(radarTimeoutRunnable, 15000);
    }

    /**
     * True from onCreateView until onDestroy. setAddress touches views and starts the cache read
     * only while this is true.
     */
    private boolean isViewActive = false;

    public boolean isViewActiveFlag() {
        return isViewActive;
    }

    /**
     * Builds a one-off dialog for the current conditions from currentlyData. The header time is
     * currentlyData's time, which applyWeather sets to the device's current second, shown on the
     * location clock through timezoneOffset. The temperature is rounded from Fahrenheit source
     * data, or converted first when the Fahrenheit setting is off, so a converted 20.4 shows as
     * "20°". The rows come from buildCurrentDetails and are listed vertically by
     * HourlyDetailAdapter.
     */
    private void showCurrentDetailDialog() {
        Context ctx = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dlg_today_weather_detail, null);
        builder.setView(view);

        ImageView ivClose = view.findViewById(R.id.iv_day_detail_bt_close);
        ImageView ivSummaryIcon = view.findViewById(R.id.iv_day_detail_img_summary);
        RecyclerView rvParams = view.findViewById(R.id.rv_day_detail_list_params);
        TextView tvHead1 = view.findViewById(R.id.tv_head1);
        TextView tvHead2 = view.findViewById(R.id.tv_head2);
        TextView tvTemper = view.findViewById(R.id.tv_temper);
        TextView tvSummary = view.findViewById(R.id.tv_summary);

        // The dialog is created before the content is filled so the close lambda can capture and
        // dismiss it. The inflated view is already set on the builder, so text set after create
        // still appears when show runs.
        AlertDialog dlg = builder.create();
        ivClose.setOnClickListener(v -> dlg.dismiss());

        tvHead1.setText(WeatherUtils.formatClockTime(ctx, currentlyData.getTime(), timezoneOffset));
        tvHead2.setVisibility(View.GONE);
        long currentTemp = WeatherUtils.isFahrenheit(ctx)
                ? Math.round(currentlyData.getTemperature())
                : Math.round(WeatherUtils.fahrenheitToCelsius(currentlyData.getTemperature()));
        tvTemper.setText(currentTemp + "°");
        ivSummaryIcon.setImageResource(WeatherUtils.getWeatherIconRes(currentlyData.getIcon()));
        WeatherUtils.showSummary(getContext(), currentlyData.getSummary(), tvSummary);

        ArrayList<DetailItem> detailItems = buildCurrentDetails();
        HourlyDetailAdapter adapter = new HourlyDetailAdapter(ctx, detailItems);
        rvParams.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        rvParams.setAdapter(adapter);
        dlg.show();
    }

    /**
     * The daily counterpart of showCurrentDetailDialog, reading dayData, which is the first day of
     * the forecast. The temperature line is the "min° ~ max°" range from formatDailyTempRange. The
     * rows come from buildDailyDetails and add sunrise, sunset and moon phase to the current set.
     */
    private void showDailyDetailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dlg_today_weather_detail, null);
        builder.setView(view);

        ImageView ivClose = view.findViewById(R.id.iv_day_detail_bt_close);
        ImageView ivSummaryIcon = view.findViewById(R.id.iv_day_detail_img_summary);
        RecyclerView rvParams = view.findViewById(R.id.rv_day_detail_list_params);
        TextView tvHead1 = view.findViewById(R.id.tv_head1);
        TextView tvHead2 = view.findViewById(R.id.tv_head2);
        TextView tvTemper = view.findViewById(R.id.tv_temper);
        TextView tvSummary = view.findViewById(R.id.tv_summary);

        AlertDialog dlg = builder.create();
        ivClose.setOnClickListener(v -> dlg.dismiss());

        tvHead2.setVisibility(View.GONE);
        tvHead1.setText(R.string.frag_home_lbl_today);
        tvTemper.setText(formatDailyTempRange());
        ivSummaryIcon.setImageResource(WeatherUtils.getWeatherIconRes(this.dayData.getIcon()));
        WeatherUtils.showSummary(getContext(), this.dayData.getSummary(), tvSummary);

        ArrayList<DetailItem> detailItems = buildDailyDetails();
        HourlyDetailAdapter adapter = new HourlyDetailAdapter(getContext(), detailItems);
        rvParams.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvParams.setAdapter(adapter);
        dlg.show();
    }

    /**
     * Returns ten rows in a fixed order: chance of precipitation, precipitation, humidity,
     * feels-like, dew point, cloud cover, UV index, wind speed, pressure and wind direction. The
     * adapter shows them in list order. Fractions from the data are multiplied by 100 and rounded,
     * so a humidity of 0.82 reads "82%".
     */
    private ArrayList<DetailItem> buildCurrentDetails() {
        Context ctx = getContext();
        ArrayList<DetailItem> items = new ArrayList<>();
        // When the Fahrenheit setting is on, raw values are shown with the F unit, and otherwise
        // they are converted and shown with the C unit.
        boolean isFahrenheit = WeatherUtils.isFahrenheit(ctx);

        // The precipitation icon is chosen first, and its resource id then picks the label. Only
        // the snow icon gives the snow wording, and every other icon uses the rain wording. A
        // probability of 0.37 becomes "37%".
        DetailItem chanceItem = new DetailItem();
        chanceItem.setIconRes(WeatherUtils.getCurrentPrecipIconRes(currentlyData));
        if (chanceItem.getIconRes() == R.drawable.ic_snow) {
            chanceItem.setDescription(ctx.getString(R.string.text_desc_chance_of_snow) + ": " + Math.round(currentlyData.getPrecipProbability() * 100) + "%");
        } else {
            chanceItem.setDescription(ctx.getString(R.string.text_desc_chance_of_rain) + ": " + Math.round(currentlyData.getPrecipProbability() * 100) + "%");
        }
        items.add(chanceItem);

        DetailItem precipItem = new DetailItem();
        precipItem.setIconRes(R.drawable.ic_rainy_2);
        // The current intensity is formatted as it is, while the daily views multiply the day's
        // intensity by 24 before formatting.
        precipItem.setDescription(ctx.getString(R.string.text_lbl_precipitation) + " " + WeatherUtils.formatPrecipitation(ctx, currentlyData.getPrecipIntensity()));
        items.add(precipItem);

        DetailItem humidityItem = new DetailItem();
        humidityItem.setIconRes(R.drawable.ic_humidity);
        humidityItem.setDescription(ctx.getString(R.string.text_lbl_humidity) + " " + Math.round(currentlyData.getHumidity() * 100) + "%");
        items.add(humidityItem);

        // The feels-like row shows the apparent temperature under the wind chill label. getText
        // returns a CharSequence, and concatenating it with strings flattens any styling to plain
        // text.
        DetailItem feelsLikeItem = new DetailItem();
        feelsLikeItem.setIconRes(R.drawable.ic_temperature);
        if (isFahrenheit) {
            feelsLikeItem.setDescription(ctx.getText(R.string.text_lbl_wind_chill) + " " + Math.round(currentlyData.getApparentTemperature()) + "°" + ctx.getString(R.string.text_unit_temperature_f));
        } else {
            feelsLikeItem.setDescription(ctx.getText(R.string.text_lbl_wind_chill) + " " + Math.round(WeatherUtils.fahrenheitToCelsius(currentlyData.getApparentTemperature())) + "°" + ctx.getString(R.string.text_unit_temperature_c));
        }
        items.add(feelsLikeItem);

        DetailItem dewItem = new DetailItem();
        dewItem.setIconRes(R.drawable.ic_dew_point);
        if (isFahrenheit) {
            dewItem.setDescription(ctx.getString(R.string.text_lbl_dew_point) + ": " + Math.round(currentlyData.getDewPoint()) + "°" + ctx.getString(R.string.text_unit_temperature_f));
        } else {
            dewItem.setDescription(ctx.getString(R.string.text_lbl_dew_point) + ": " + Math.round(WeatherUtils.fahrenheitToCelsius(currentlyData.getDewPoint())) + "°" + ctx.getString(R.string.text_unit_temperature_c));
        }
        items.add(dewItem);

        DetailItem cloudItem = new DetailItem();
        cloudItem.setIconRes(R.drawable.ic_cloudy);
        cloudItem.setDescription(ctx.getText(R.string.text_weather_info_cloud_cover) + " " + Math.round(currentlyData.getCloudCover() * 100) + "%");
        items.add(cloudItem);

        DetailItem uvItem = new DetailItem();
        uvItem.setIconRes(R.drawable.ic_uv_index);
        uvItem.setDescription(WeatherUtils.formatUvIndex(ctx, currentlyData.getUvIndex()));
        items.add(uvItem);

        DetailItem windItem = new DetailItem();
        windItem.setIconRes(R.drawable.ic_wind);
        windItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_wind_speed) + " " + WeatherUtils.formatWindSpeed(ctx, currentlyData.getWindSpeed()));
        items.add(windItem);

        DetailItem pressureItem = new DetailItem();
        pressureItem.setIconRes(R.drawable.ic_pressure);
        pressureItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_pressure) + " " + WeatherUtils.formatPressure(ctx, currentlyData.getPressure()));
        items.add(pressureItem);

        DetailItem bearingItem = new DetailItem();
        bearingItem.setIconRes(R.drawable.ic_wind_direction);
        // The bearing in degrees is turned into a localized compass name by the helper, so this
        // row has no number of its own.
        bearingItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_wind_direct) + " " + WeatherUtils.getCompassDirection(currentlyData.getWindBearing(), ctx));
        items.add(bearingItem);

        return items;
    }

    /**
     * Returns the same ten rows as buildCurrentDetails, filled from dayData, followed by sunrise,
     * sunset and moon phase. That makes 13 rows, or 12 when the moon phase cannot be parsed. The
     * unit choice here uses the base class isFahrenheit() rather than
     * WeatherUtils.isFahrenheit(ctx).
     */
    private ArrayList<DetailItem> buildDailyDetails() {
        ArrayList<DetailItem> items = new ArrayList<>();
        Context ctx = getContext();
        boolean isFahrenheit = isFahrenheit();

        DetailItem chanceItem = new DetailItem();
        chanceItem.setIconRes(WeatherUtils.getPrecipIconRes(dayData));
        if (chanceItem.getIconRes() == R.drawable.ic_snow) {
            chanceItem.setDescription(ctx.getString(R.string.text_desc_chance_of_snow) + ": " + Math.round(dayData.getPrecipProbability() * 100) + "%");
        } else {
            chanceItem.setDescription(ctx.getString(R.string.text_desc_chance_of_rain) + ": " + Math.round(dayData.getPrecipProbability() * 100) + "%");
        }
        items.add(chanceItem);

        DetailItem precipItem = new DetailItem();
        precipItem.setIconRes(R.drawable.ic_rainy_2);
        // The day's intensity is scaled by 24 before formatting. For example 0.05 becomes 1.2
        // before the helper adds its unit. The same scaling is used for the day summary text in
        // applyWeather and onDestroyed.
        precipItem.setDescription(ctx.getString(R.string.text_lbl_precipitation) + " " + WeatherUtils.formatPrecipitation(ctx, dayData.getPrecipIntensity() * 24));
        items.add(precipItem);

        DetailItem humidityItem = new DetailItem();
        humidityItem.setIconRes(R.drawable.ic_humidity);
        humidityItem.setDescription(ctx.getString(R.string.text_lbl_humidity) + " " + Math.round(dayData.getHumidity() * 100) + "%");
        items.add(humidityItem);

        DetailItem feelsLikeItem = new DetailItem();
        feelsLikeItem.setIconRes(R.drawable.ic_temperature);
        if (isFahrenheit) {
            // For a whole day the feels-like row uses the day's highest apparent temperature.
            feelsLikeItem.setDescription(ctx.getText(R.string.text_lbl_wind_chill) + " " + Math.round(dayData.getApparentTemperatureMax()) + "°" + ctx.getString(R.string.text_unit_temperature_f));
        } else {
            feelsLikeItem.setDescription(ctx.getText(R.string.text_lbl_wind_chill) + " " + Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getApparentTemperatureMax())) + "°" + ctx.getString(R.string.text_unit_temperature_c));
        }
        items.add(feelsLikeItem);

        DetailItem dewItem = new DetailItem();
        dewItem.setIconRes(R.drawable.ic_dew_point);
        if (isFahrenheit) {
            dewItem.setDescription(ctx.getString(R.string.text_lbl_dew_point) + ": " + Math.round(dayData.getDewPoint()) + "°" + ctx.getString(R.string.text_unit_temperature_f));
        } else {
            dewItem.setDescription(ctx.getString(R.string.text_lbl_dew_point) + ": " + Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getDewPoint())) + "°" + ctx.getString(R.string.text_unit_temperature_c));
        }
        items.add(dewItem);

        DetailItem cloudItem = new DetailItem();
        cloudItem.setIconRes(R.drawable.ic_cloudy);
        cloudItem.setDescription(ctx.getText(R.string.text_weather_info_cloud_cover) + " " + Math.round(dayData.getCloudCover() * 100) + "%");
        items.add(cloudItem);

        DetailItem uvItem = new DetailItem();
        uvItem.setIconRes(R.drawable.ic_uv_index);
        uvItem.setDescription(WeatherUtils.formatUvIndex(ctx, dayData.getUvIndex()));
        items.add(uvItem);

        DetailItem windItem = new DetailItem();
        windItem.setIconRes(R.drawable.ic_wind);
        windItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_wind_speed) + " " + WeatherUtils.formatWindSpeed(ctx, dayData.getWindSpeed()));
        items.add(windItem);

        DetailItem pressureItem = new DetailItem();
        pressureItem.setIconRes(R.drawable.ic_pressure);
        pressureItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_pressure) + " " + WeatherUtils.formatPressure(ctx, dayData.getPressure()));
        items.add(pressureItem);

        DetailItem bearingItem = new DetailItem();
        bearingItem.setIconRes(R.drawable.ic_wind_direction);
        bearingItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_wind_direct) + " " + WeatherUtils.getCompassDirection(dayData.getWindBearing(), ctx));
        items.add(bearingItem);

        DetailItem sunriseItem = new DetailItem();
        sunriseItem.setIconRes(R.drawable.ic_sunrise);
        // Sunrise and sunset are formatted with timezoneOffset, so they read on the location's
        // clock rather than the device's.
        sunriseItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_sunrise) + " " + WeatherUtils.formatClockTime(ctx, dayData.getSunriseTime(), timezoneOffset));
        items.add(sunriseItem);

        DetailItem sunsetItem = new DetailItem();
        sunsetItem.setIconRes(R.drawable.ic_sunset);
        sunsetItem.setDescription(ctx.getString(R.string.view_details_weather_lbl_sunset) + " " + WeatherUtils.formatClockTime(ctx, dayData.getSunsetTime(), timezoneOffset));
        items.add(sunsetItem);

        // The moon phase arrives as a string. A null value makes parseDouble throw
        // NullPointerException and a non-numeric one throws NumberFormatException. Either failure
        // is logged and only the moon row is left out, so the other rows still show.
        try {
            double moonPhaseValue = Double.parseDouble(dayData.getMoonPhase());
            DetailItem moonItem = new DetailItem();
            moonItem.setIconRes(R.drawable.ic_moon);
            moonItem.setDescription(ctx.getString(R.string.lbl_moon_phases) + " " + WeatherUtils.getMoonPhaseName(moonPhaseValue, ctx));
            items.add(moonItem);
        } catch (Exception e) {
            Log.d("weather app", "parse moom phases error: " + e.getMessage(), e);
        }

        return items;
    }

    /**
     * The result has the form "min° ~ max°", for example "12° ~ 21°". The conversion follows the
     * same isFahrenheit() rule as the top texts.
     */
    private String formatDailyTempRange() {
        long minTemp;
        long maxTemp;
        if (isFahrenheit()) {
            minTemp = Math.round(dayData.getTemperatureMin());
            maxTemp = Math.round(dayData.getTemperatureMax());
        } else {
            minTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMin()));
            maxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMax()));
        }
        return minTemp + "° ~ " + maxTemp + "°";
    }

    /**
     * Opens the full daily list with the whole forecast, the timezone name, the millisecond
     * offset, the address name and its coordinates. The fragment is stored on homeActivity before
     * it is shown. The address must have geometry with a location, or the coordinate reads throw.
     * The only caller checks just that dailyList is non-empty.
     */
    private void openDailyList() {
        homeActivity.dailyFragment = new DailyWeatherFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_weather_day", dailyList);
        args.putString("key_weather_timezone", timezone);
        args.putInt("key_weather_pos_offset", timezoneOffset);
        args.putString("key_weather_address_name", this.address.getFormatted_address());
        args.putDouble("key_longitude", this.address.getGeometry().getLocation().getLng());
        args.putDouble("key_latitude", this.address.getGeometry().getLocation().getLat());
        homeActivity.dailyFragment.setArguments(args);
        // NavigationFrag.drawerLayout is a static reference. Locking it closed keeps the side
        // drawer from opening over the detail fragment.
        NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeActivity.showFragment(homeActivity.dailyFragment, true);
    }


    ImageView fakeRadarImage, mapTypeSwitch;
    ProgressBar radarProgress;
    TextView overlayRadarText;
    LinearLayout mapBackground;
    FrameLayout radarFrame;
    /**
     * Created lazily in scheduleRadarTimeout or onPageFinished. Both run on the main thread, so
     * the timeout runnable runs there too.
     */
    private Handler radarHandler;
    LinearLayout addressButtonContainer;
    private String timezone;
    /**
     * The last parsed result given to applyWeather, and null until then. showRadarMap and
     * updateDailyChart check it for null. onTimeFormatChanged relies on timezone being set in the
     * same apply.
     */
    private WeatherObj weatherObj;
    TextView humidityDayText, precipitationText, windDirectionText, windSpeedDayText, cloudCoverText, rainMaybeText, uvIndexDayText, tvRadar;
    LinearLayout radarContainer;
    WebView radarWebView;
    /**
     * Kept so applyWeather can remove the listener it added on the previous apply before adding a
     * new one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private RecyclerView hourRecycler;
    private RecyclerView dailyRecycler;
    private TextView dateText;
    private TextView temperatureText;
    private TextView windSpeedText;
    private TextView summaryText;
    private ImageView precipUnitIcon;
    private ImageView refreshIcon;
    private ImageView refreshAnimation;
    private TextView uvIndexText;
    private TextView humidityText;
    ImageView radarAddressButton;
    /**
     * These model fields start as empty objects, so a dialog or unit callback that runs before the
     * first apply reads default values instead of a null reference.
     */
    private Address address = new Address();
    private CurrentlyData currentlyData = new CurrentlyData();
    private TextView sunriseTopText, sunsetTopText;
    private TextView maxTempTopText;
    private TextView minTempTopText;
    private DayData dayData = new DayData();
    private ArrayList<DataHour> hourlyList = new ArrayList<>();
    private ArrayList<DayData> dailyList = new ArrayList<>();
    private CirSeekBar sunProgress;
    private TextView currentTempUnitText;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView infoScroll;
    private HorizontalScrollView hourScroll;
    private ScrollView adsScroll;
    private WindDirectView windDirectView;
    private ViewGroup parentView, hourBackground, dayBackground, todayInfoArea, iconDescArea, rootAdsContainer;
    private TextView todaySummaryText;
    private TextView tvTempMinmax;
    private LinearLayout homeWeatherContainer, nativeAdContainer;
    private RelativeLayout adsContainer;

    /**
     * Takes the first 25 hours, which is the current hour plus the next 24, and hands them to the
     * inherited list and chart builders. When the hourly data holds fewer than 25 entries, get
     * throws IndexOutOfBoundsException. That is caught and logged, and neither the list nor the
     * chart is updated.
     */
    public void loadHourlyCards() {
        try {
            ArrayList<DataHour> shortHourly = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                shortHourly.add(hourlyList.get(i));
            }

            Next24HoursAdapter adapter = new Next24HoursAdapter(getContext(), shortHourly, timezoneOffset, isFahrenheit(), isTimeFormat12h(), this, this);
            populateHourlyList(shortHourly, R.layout.rv_item_next_24hours_data);
            updateHourlyChart(shortHourly);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * All four radar views open the full weather map through the hosting activity. The instanceof
     * test also handles a detached fragment, because a null context fails it. The hourly detail
     * gets the whole hourlyList, not the 25-hour slice shown on the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bg_map:
                if (getContext() instanceof HomeActivity) {
                    ((HomeActivity) getContext()).openWeatherMap();
                }
                break;
            case R.id.iv_btn_radar_address:
                if (getContext() instanceof HomeActivity) {
                    ((HomeActivity) getContext()).openWeatherMap();
                }
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof HomeActivity) {
                    ((HomeActivity) getContext()).openWeatherMap();
                }
                break;
            case R.id.tv_radar:
                if (getContext() instanceof HomeActivity) {
                    ((HomeActivity) getContext()).openWeatherMap();
                }
                break;
            case R.id.ll_bt_more_current_info:
                showCurrentDetailDialog();
                return;
            // The hourly screen opens only when data has arrived. It uses the same bundle keys
            // that onItemToggled uses for a tapped hour card.
            case R.id.tv_more_hour:
                if (hourlyList.size() != 0) {
                    homeActivity.hourlyFragment = new HourlyWeatherFragment();
                    Bundle homeBundle = new Bundle();
                    homeBundle.putSerializable("key_weather_hourly_option", hourlyList);
                    homeBundle.putString("key_weather_timezone", timezone);
                    homeBundle.putInt("key_weather_pos_offset", timezoneOffset);
                    homeBundle.putString("key_weather_address_name", address.getFormatted_address());
                    homeActivity.hourlyFragment.setArguments(homeBundle);
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    homeActivity.showFragment(homeActivity.hourlyFragment, true);
                    break;
                }
                break;
            case R.id.tv_more_day:
                if (dailyList.size() != 0) {
                    openDailyList();
                    break;
                }
                break;
            case R.id.tv_more_detail_day:
                showDailyDetailDialog();
                return;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mainHandler must exist before showFooterAd runs. onCreate always precedes
        // onCreateView, where that method is first called.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * bindViews must run right after inflation, because every later step here and in the other
     * methods reads the bound fields. The "Address" argument must be present, or the isAdView call
     * throws. An ad page hides the weather layout and shows the bottom banner, and a weather page
     * does the opposite and takes the shared footer ad at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_home, container, false);
        bindViews();
        isViewActive = true;
        address = (Address) getArguments().getSerializable("Address");
        pageIndex = getArguments().getInt("IsPageCount");
        if (address.isAdView()) {
            homeWeatherContainer.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);
            AdManager.showAdView(getContext(), nativeAdContainer, AdCache.bannerAdBottom);
        } else {
            homeWeatherContainer.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);
            showFooterAd(false);
        }
        // Pages at index 4 or above lose the radar frame, and the radar label is shown underlined
        // and in italics through simple HTML. Any failure here is ignored, so the page still
        // finishes creating.
        if (pageIndex >= 4) {
            try {
                radarFrame.setVisibility(View.GONE);
                tvRadar.setText(Html.fromHtml("<u><i>" + getString(R.string.text_label_radar) + "</i></u>"));
            } catch (Exception e) {
            }
        }
        // The loader is given this fragment, and its results come back through onSuccess, onError
        // and onErrorResponse.
        weatherRequest = new WeatherDataLoader(this);
        // The two static labels are reloaded from resources on every onCreateView, and their
        // template tokens are deleted. A resource text that contains "{rain}" keeps everything
        // except that token.
        chanceRainLabel = getString(R.string.frag_home_lbl_chance_rain);
        chanceSnowLabel = getString(R.string.frag_home_lbl_chance_snow);
        if (chanceRainLabel != null) {
            chanceRainLabel = chanceRainLabel.replace("{rain}", "");
        }
        if (chanceSnowLabel != null) {
            chanceSnowLabel = chanceSnowLabel.replace("{snow}", "");
        }
        return rootView;
    }

    /**
     * Static and public, so every page shares one pair. The English defaults apply until some
     * instance has run onCreateView.
     */
    public static String chanceRainLabel = "Chance of Rain";
    public static String chanceSnowLabel = "Chance of Snow";
    private WeatherDataLoader weatherRequest;
    /**
     * At most one cache-then-network refresh is tracked. refreshWeather cancels the previous task
     * before it starts a new one.
     */
    CachedWeatherTask refreshTask;

    /**
     * Clears isViewActive first, so a later setAddress no longer touches views. The WebView is
     * stopped, its cache cleared and destroyed only when it was loading or loaded. The flags are
     * reset either way, and exceptions from the WebView are ignored so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        isViewActive = false;
        try {
            if (radarWebView != null && (radarLoading || radarLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            radarLoading = false;
            radarLoaded = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    BroadcastReceiver receiver;
    Context receiverContext;
    LocalWeatherTask cachedWeatherTask;

    /**
     * The receiver is unregistered only when both it and its context are set. A failure is logged
     * rather than thrown. Both references are cleared, so a repeated call does nothing.
     */
    @Override
    public void onDestroyView() {
        if (receiver != null && receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.d("weather app", "unregister nativeAdsLoadedReceiver fail: " + e.getMessage(), e);
            }
        }
        receiverContext = null;
        receiver = null;
        super.onDestroyView();
    }

    /**
     * Network-level failure from the loader: the default background is shown and the
     * pull-to-refresh spinner stops.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        homeActivity.updateBackground(R.drawable.bg_home);
        this.swipeLayout.setRefreshing(false);
        this.setLoadingVisible(true);
    }

    /**
     * Pauses the radar WebView's processing, such as animations, together with the fragment.
     * onResume below resumes it.
     */
    @Override
    public void onPause() {
        if (radarWebView != null) {
            radarWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (radarWebView != null) {
            radarWebView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs only when AdManager allows ads. An ad page reloads its banner and scrolls back to the
     * top. A weather page takes the shared footer ad with the one-second delayed reveal.
     */
    public void refreshAds() {
        if (AdManager.isAdAllowed(getContext())) {
            if (address.isAdView()) {
                AdManager.showAdView(getContext(), nativeAdContainer, AdCache.bannerAdBottom);
                adsScroll.fullScroll(View.FOCUS_UP);
            } else {
                showFooterAd(true);
            }
        }
    }

    /**
     * Makes one bar per forecast day from its rounded high and low in the display unit, then
     * writes shared maxima into every bar so the adapter can draw them against one scale. Example
     * in °C with days (20,10), (25,12) and (18,15): the spreads are 10, 13 and 3, so progressMax
     * is 13, tempMax is 25 and tempMin is 10. tempMax starts at 0, so when every high is below
     * zero it stays 0. tempMin starts at 5000, above any real reading.
     */
    public void updateDailyChart() {
        if (weatherObj == null
                || weatherObj.getDaily() == null
                || weatherObj.getDaily().getData().isEmpty()) {
            return;
        }

        ArrayList<BarChartField> chartList = new ArrayList<>();
        long maxMaxTemp = 0, minMinTemp = 5000;
        int maxProgressDiff = 0;

        for (DayData day : weatherObj.getDaily().getData()) {
            long highTemp = Math.round(day.getTemperatureMax());
            long lowTemp = Math.round(day.getTemperatureMin());

            // Source temperatures are converted with fahrenheitToCelsius when isFahrenheit() is false
            // and used as they are otherwise.
            if (!isFahrenheit()) {
                highTemp = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
                lowTemp = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
            }

            // Math.abs keeps the spread non-negative even if a day lists its low above its high.
            int tempDiff = (int) (Math.abs(highTemp - lowTemp));
            if (maxProgressDiff < tempDiff) {
                maxProgressDiff = tempDiff;
            }
            if (maxMaxTemp < highTemp) {
                maxMaxTemp = highTemp;
            }
            if (minMinTemp > lowTemp) {
                minMinTemp = lowTemp;
            }
            chartList.add(new BarChartField(tempDiff, (int) lowTemp, (int) highTemp));
        }

        for (int i = 0; i < chartList.size(); i++) {
            chartList.get(i).progressMax = maxProgressDiff;
            chartList.get(i).tempMax = (int) maxMaxTemp;
            chartList.get(i).tempMin = (int) minMinTemp;
        }

        showDailyChart(chartList);
    }

    /**
     * The condition background is used only when the activity, currentlyData and its icon are all
     * present. Otherwise the default home background is requested.
     */
    public void updateBackground() {
        if (homeActivity != null && currentlyData != null && currentlyData.getIcon() != null) {
            homeActivity.updateBackground(WeatherUtils.getBackgroundRes(currentlyData.getIcon()));
        } else {
            homeActivity.updateBackground(R.drawable.bg_home);
        }
    }

    /**
     * The pager calls this as pages change. The radar is started only when the page is both
     * visible and resumed. A visible but not yet resumed page just records userVisible, and
     * applyWeather can start the radar later. The index, disabled and idle checks match the ones
     * at the end of applyWeather.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser || !isResumed()) {
            if (isVisibleToUser) {
                userVisible = true;
            }
        } else {
            userVisible = true;
            if (pageIndex < 4 && !radarLoaded && !radarLoading) {
                try {
                    if (!radarDisabled) {
                        showRadarMap();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Needs a network connection and a parsed weatherObj, or it only logs. The coordinates come
     * from the response strings. A malformed one makes parseDouble throw, which both callers
     * catch. Each call builds a new WebView and replaces the container's children. radarLoading is
     * set and the timeout scheduled before the page starts, and the placeholder image stays
     * visible until onPageFinished.
     */
    public void showRadarMap() {
        if (WeatherUtils.isNetworkConnected(getContext())) {
            if (weatherObj != null) {
                Log.d("showRadarMap", "showRadarMap");
                double lat = Double.parseDouble(weatherObj.getLatitude());
                double lng = Double.parseDouble(weatherObj.getLongitude());
                // The key is the plain concatenation of the two doubles, such as "51.5,-0.12".
                radarLocationKey = lat + "," + lng;
                if (radarLocationKey != null) {
                    radarLoading = true;
                    radarWebView = new WebView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    radarWebView.setLayoutParams(params);
                    radarContainer.removeAllViews();
                    radarContainer.addView(radarWebView);
                    String url = WeatherUnitHelper.buildRadarUrl(getContext(), lat, lng);
                    fakeRadarImage.setVisibility(View.VISIBLE);
                    scheduleRadarTimeout();
                    radarWebView.getSettings().setJavaScriptEnabled(true);
                    radarWebView.loadUrl(url);
                    radarWebView.getSettings().setSupportZoom(true);
                    radarWebView.getSettings().setAllowContentAccess(true);
                    radarWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                        }
                    });
                    radarWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            radarProgress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (radarHandler == null) {
                                radarHandler = new Handler();
                            }
                            radarHandler.removeCallbacks(radarTimeoutRunnable);
                            radarLoaded = true;
                            radarLoading = false;
                            fakeRadarImage.setVisibility(View.GONE);
                            if (radarProgress != null) {
                                radarProgress.setVisibility(View.GONE);
                            }
                        }
                    });
                    return;
                }
                radarLocationKey = lat + "," + lng;
                return;
            }
        }
        // Reached when offline or before any weather is parsed, and logs both conditions.
        Log.d("showRadarMapCheck", WeatherUtils.isNetworkConnected(getContext()) + " " + weatherObj);
    }

    /**
     * Base-class update hook that re-renders the top temperatures, the range, the hourly cards and
     * the daily chart in the current unit, then reloads the radar. Ad pages are skipped. In the
     * Celsius branch a value from 1 to 9 gets a leading zero, so 7 shows "07". Values of 0,
     * negatives and values of 10 or more show as they are. applyWeather does not pad this way.
     */
    @Override
    public void onUpdated() {
        super.onUpdated();
        if (this.address != null && !this.address.isAdView()) {
            String unit;
            if (isFahrenheit()) {
                unit = "°" + this.getContext().getString(R.string.text_unit_temperature_f);
                this.temperatureText.setText(String.valueOf(Math.round(this.currentlyData.getTemperature())));
                this.currentTempUnitText.setText(unit);
                this.minTempTopText.setText(String.valueOf(Math.round(this.dayData.getTemperatureMin())) + "°");
                this.maxTempTopText.setText(String.valueOf(Math.round(this.dayData.getTemperatureMax())) + "°");
            } else {
                boolean needZero = Math.round(WeatherUtils.fahrenheitToCelsius(this.currentlyData.getTemperature())) < 10;
                boolean isPositive = Math.round(WeatherUtils.fahrenheitToCelsius(this.currentlyData.getTemperature())) > 0;
                // The non-short-circuit & evaluates both flags, but the result is the same as &&.
                // For 7 both are true, and for 0 only needZero is true.
                if (needZero & isPositive) {
                    this.temperatureText.setText("0" + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.currentlyData.getTemperature()))));
                } else {
                    this.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.currentlyData.getTemperature()))));
                }

                unit = "°" + this.getContext().getString(R.string.text_unit_temperature_c);
                this.currentTempUnitText.setText(unit);
                this.minTempTopText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.dayData.getTemperatureMin()))) + "°");
                this.maxTempTopText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.dayData.getTemperatureMax()))) + "°");
            }

            this.tvTempMinmax.setText(this.formatDailyTempRange());
            this.loadHourlyCards();
            this.updateChart();
            this.reloadRadar();
        }
    }

    /**
     * When isHourlyReversed() reports true, the hour strip is scrolled fully to the right once,
     * 100 ms after the layout is ready, so the scroll runs after the children have been measured.
     * Exceptions in either the scheduling or the scroll are ignored.
     */
    @Override
    protected void onHourlyLayoutReady() {
        try {
            if (this.isHourlyReversed() && !this.hasScrolledHours) {
                this.hourScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HomeWeatherFragment.this.hourScroll.fullScroll(View.FOCUS_RIGHT);
                            HomeWeatherFragment.this.hasScrolledHours = true;
                        } catch (Exception ignored) {
                        }

                    }
                }, 100L);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Reads the auto-change-background preference, which defaults to true. It then gives the
     * parent view and six panels either the black rounded style or the blue rounded style. The
     * fields must already be bound by bindViews.
     */
    public void applyBackgroundStyle() {
        boolean autoChangeBg = (new PrefHelper()).getBooleanSPR("key_weather_auto_change_bg_flag", getContext(), true);
        if (autoChangeBg) {
            this.parentView.setBackgroundResource(R.drawable.bg_circle);
            this.hourBackground.setBackgroundResource(R.drawable.style_bg_black_corner);
            this.dayBackground.setBackgroundResource(R.drawable.style_bg_black_corner);
            this.todayInfoArea.setBackgroundResource(R.drawable.style_bg_black_corner);
            this.iconDescArea.setBackgroundResource(R.drawable.style_bg_black_corner);
            this.mapBackground.setBackgroundResource(R.drawable.style_bg_black_corner);
            this.rootAdsContainer.setBackgroundResource(R.drawable.style_bg_black_corner);
        } else {
            this.parentView.setBackgroundResource(R.drawable.bg_circle_lock_bg);
            this.hourBackground.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
            this.dayBackground.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
            this.todayInfoArea.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
            this.iconDescArea.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
            this.mapBackground.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
            this.rootAdsContainer.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }

    }

    private LinearLayout locationItem;
    private ViewGroup adContainer;
    private View adBackground;

    /**
     * Looks up every view field and attaches the listeners. Devices at or below KITKAT and devices
     * exactly at O_MR1 lose the map panel and get radarDisabled, which blocks WebView creation.
     * The refresh icon starts refreshWeather directly. The scroll listener enables pull-to-refresh
     * only while the info scroll sits at the top, so a downward drag inside scrolled content
     * scrolls it instead of refreshing.
     */
    public void bindViews() {
        locationItem = rootView.findViewById(R.id.ll_item_location);
        locationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.openLocationManager();
            }
        });
        nativeAdContainer = rootView.findViewById(R.id.ll_native_home_page);
        homeWeatherContainer = rootView.findViewById(R.id.ll_home_weather);
        adsContainer = rootView.findViewById(R.id.rl_ads_container);
        homeWeatherContainer.setVisibility(View.VISIBLE);
        radarContainer = rootView.findViewById(R.id.ll_web_radar_address);
        mapBackground = rootView.findViewById(R.id.ll_bg_map);
        radarFrame = rootView.findViewById(R.id.fr_radar_map);
        tvRadar = rootView.findViewById(R.id.tv_radar);
        final int DEVICE_LEVEL = Build.VERSION.SDK_INT;
        // For example API 27, which is O_MR1, and API 19 both take this branch, while API 26 and
        // API 28 keep the radar.
        if (DEVICE_LEVEL <= Build.VERSION_CODES.KITKAT || DEVICE_LEVEL == Build.VERSION_CODES.O_MR1) {
            mapBackground.setVisibility(View.GONE);
            radarDisabled = true;
        }
        fakeRadarImage = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_radar);
        radarAddressButton = rootView.findViewById(R.id.iv_btn_radar_address);
        chart = rootView.findViewById(R.id.line_chart_hourly);
        dailyRecycler = rootView.findViewById(R.id.rv_daily_chart);
        overlayRadarText = rootView.findViewById(R.id.tv_overlay_web_radar);
        swipeLayout = rootView.findViewById(R.id.ll_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.red_strip);
        infoScroll = rootView.findViewById(R.id.scroll_info_weather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        dateText = rootView.findViewById(R.id.tv_date);
        temperatureText = rootView.findViewById(R.id.iostv_temperature);
        windSpeedText = rootView.findViewById(R.id.tv_wind_speed);
        summaryText = rootView.findViewById(R.id.tv_summary);
        precipUnitIcon = rootView.findViewById(R.id.iv_precip_unit);
        refreshIcon = rootView.findViewById(R.id.iv_refresh);
        refreshAnimation = rootView.findViewById(R.id.iv_refresh_animation);
        refreshIcon.setOnClickListener(v -> {
            setLoadingVisible(false);
            refreshWeather();
        });
        rootView.findViewById(R.id.ll_bt_more_current_info).setOnClickListener(this);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        humidityText = rootView.findViewById(R.id.tv_humidity);
        mapTypeSwitch = rootView.findViewById(R.id.iv_switch_map_type);
        hourRecycler = rootView.findViewById(R.id.rv_hour);
        TextView viewMoreHour = rootView.findViewById(R.id.tv_more_hour);
        TextView viewMoreDay = rootView.findViewById(R.id.tv_more_day);
        sunriseTopText = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = rootView.findViewById(R.id.tv_min_temper_top);
        maxTempTopText = rootView.findViewById(R.id.tv_max_temper_top);
        currentTempUnitText = rootView.findViewById(R.id.tv_current_temper_unit);
        sunProgress = rootView.findViewById(R.id.cirsb_sun_progress);
        rainMaybeText = rootView.findViewById(R.id.tv_day_sumary_rain_maybe);
        precipitationText = rootView.findViewById(R.id.tv_day_sumary_precipitation);
        humidityDayText = rootView.findViewById(R.id.tv_day_sumary_humidity);
        windDirectionText = rootView.findViewById(R.id.tv_day_sumary_wind_direction);
        windSpeedDayText = rootView.findViewById(R.id.tv_day_sumary_wind_speed);
        uvIndexDayText = rootView.findViewById(R.id.tv_day_sumary_uv_index);
        rainTypeIcon = rootView.findViewById(R.id.iv_day_sumary_rain_type);
        cloudCoverText = rootView.findViewById(R.id.tv_day_sumary_cloud_cover);
        todaySummaryText = rootView.findViewById(R.id.tv_today_summary);
        tvTempMinmax = rootView.findViewById(R.id.tv_day_sumary_temp_minmax);
        rootView.findViewById(R.id.tv_more_detail_day).setOnClickListener(this);
        parentView = rootView.findViewById(R.id.fl_parent_view);
        hourBackground = rootView.findViewById(R.id.ll_bg_hour);
        dayBackground = rootView.findViewById(R.id.ll_bg_day);
        todayInfoArea = rootView.findViewById(R.id.ll_today_info_area);
        iconDescArea = rootView.findViewById(R.id.ll_icon_desc_area);
        rootAdsContainer = rootView.findViewById(R.id.fl_root_ads_container);
        radarProgress.setVisibility(View.GONE);
        // A color value of 0 is fully transparent, so the placeholder image behind the container
        // shows through until a page loads.
        radarContainer.setBackgroundColor(0);
        mapBackground.setOnClickListener(this);
        viewMoreHour.setOnClickListener(this);
        viewMoreDay.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        tvRadar.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        overlayRadarText.setOnClickListener(this);
        infoScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);
        // Returning false lets the ScrollView handle the touch as usual. This first listener lets
        // the swipe layout intercept again, and applyWeather later replaces it with one that
        // disallows interception.
        infoScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HomeWeatherFragment.this.swipeLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        infoScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (HomeWeatherFragment.this.infoScroll.getScrollY() == 0) {
                    HomeWeatherFragment.this.swipeLayout.setEnabled(true);
                } else {
                    HomeWeatherFragment.this.swipeLayout.setEnabled(false);
                }

            }
        });
        hourScroll = rootView.findViewById(R.id.scroll_view24_hour);
        windDirectView = rootView.findViewById(R.id.view_wind_direct);
        adContainer = rootView.findViewById(R.id.cv_native_ads_container);
        adBackground = rootView.findViewById(R.id.v_bg_ads);
    }

    /**
     * Chart building is wrapped so malformed daily data is only logged and does not abort the rest
     * of applyWeather or onUpdated.
     */
    public void updateChart() {
        try {
            updateDailyChart();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * A new adapter and layout manager are set on each call, so the list is rebuilt from
     * chartFields and dailyList. This fragment is passed in, and onItemStateChanged receives day
     * taps with the day index as itemId.
     */
    public void showDailyChart(ArrayList<BarChartField> chartFields) {
        DailyChartAdapter chartAdapter = new DailyChartAdapter(this.getContext(), chartFields, this.dailyList, this.timezone, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false);
        this.dailyRecycler.setLayoutManager(layoutManager);
        this.dailyRecycler.setItemAnimator(new DefaultItemAnimator());
        this.dailyRecycler.setAdapter(chartAdapter);
    }

    /**
     * Pull-to-refresh keeps the spinner on until a result or error handler turns it off, starts
     * the cache-then-network refresh and makes the title clickable.
     */
    @Override
    public void onRefresh() {
        this.swipeLayout.setRefreshing(true);
        this.refreshWeather();
        this.homeActivity.setTitleClickable(true);
    }

    /**
     * The arguments match the keys read in onCreateView: "Address" for the location and
     * "IsPageCount" for the page index that controls the radar.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean isLoaded, int pageCount) {
        HomeWeatherFragment homeFragment = new HomeWeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", isLoaded);
        bundle.putSerializable("Address", address);
        bundle.putInt("IsPageCount", pageCount);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * Base-class hook that re-renders the day precipitation and both wind speeds under the current
     * unit setting. The wind unit preference maps 0 to km/h, 1 to mph and any other value to m/s,
     * and the source speed is converted before rounding, so a converted 16.09 shows "16". Ad pages
     * are skipped.
     */
    @Override
    public void onDestroyed() {
        super.onDestroyed();
        if (this.address != null && !this.address.isAdView()) {
            this.precipitationText.setText(WeatherUtils.formatPrecipitation(this.getContext(), this.dayData.getPrecipIntensity() * 24.0));
            int windSpeedUnit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", this.getContext(), 0);
            if (windSpeedUnit == 0) {
                this.windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToKmh(this.currentlyData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_kmh));
                this.windSpeedDayText.setText(String.valueOf(Math.round(WeatherUtils.mphToKmh(this.dayData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_kmh));
            } else if (windSpeedUnit == 1) {
                this.windSpeedText.setText(String.valueOf(Math.round(this.currentlyData.getWindSpeed())) + " " + this.getContext().getString(R.string.frag_home_lbl_mph));
                this.windSpeedDayText.setText(String.valueOf(Math.round(this.dayData.getWindSpeed())) + " " + this.getContext().getString(R.string.frag_home_lbl_mph));
            } else {
                this.windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(this.currentlyData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_ms));
                this.windSpeedDayText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(this.dayData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_ms));
            }
        }

    }

    private void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            this.refreshAnimation.setVisibility(View.GONE);
            this.refreshIcon.setVisibility(View.GONE);
        } else {
            this.refreshAnimation.setVisibility(View.GONE);
            this.refreshIcon.setVisibility(View.GONE);
        }

    }

    /**
     * The address and save flag are stored even when the view is inactive, so later callbacks use
     * the new location. A current-location entry with no name gets the localized label. A weather
     * page with geometry cancels any earlier cache read and starts a new LocalWeatherTask keyed by
     * the address's location key. That task either applies fresh cached data or refreshes.
     */
    public void setAddress(Address address, boolean saveWeather) {
        this.address = address;
        this.saveWeather = saveWeather;
        boolean isAdView = address.isAdView();
        if (this.isViewActive) {
            Preference.getAddressList(this.getContext());
            if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
                this.address.setFormatted_address(this.getString(R.string.text_lbl_current_location));
            }

            this.homeActivity.showTitle(this.address.getFormatted_address());
            if (isAdView) {
                homeWeatherContainer.setVisibility(View.GONE);
                adsContainer.setVisibility(View.VISIBLE);
                AdManager.showAdView(getContext(), nativeAdContainer, AdCache.bannerAdBottom);
                adsScroll.fullScroll(View.FOCUS_UP);
            } else {
                homeWeatherContainer.setVisibility(View.VISIBLE);
                adsContainer.setVisibility(View.GONE);
                infoScroll.fullScroll(View.FOCUS_UP);
                showFooterAd(false);
                if (this.address != null && this.address.getGeometry() != null) {
                    String locationKey = address.getLocationKey();
                    if (this.cachedWeatherTask != null) this.cachedWeatherTask.cancel(true);
                    this.cachedWeatherTask = new LocalWeatherTask(this.getContext(), locationKey);
                    this.cachedWeatherTask.execute(new String[]{""});
                }
            }
        }

    }

    /**
     * When true, applyWeather stores the result under the added-weather preference key. For the
     * current address it also replaces the offset with the device zone and saves it.
     */
    private boolean saveWeather;
    private FetchWeatherTask weatherTask;

    /**
     * Only weather responses are parsed. A running FetchWeatherTask is cancelled with
     * cancel(true), and a cancelled AsyncTask calls onCancelled instead of onPostExecute, so only
     * the newest response is applied. The spinner and progress dialog are cleared before parsing
     * begins.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String httpMethod) {
        Log.d(HomeWeatherFragment.class.getSimpleName(), "onSuccess: " + this.address.getFormatted_address());
        WeatherUtils.dismissProgressDialog();
        this.swipeLayout.setRefreshing(false);
        this.setLoadingVisible(true);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (this.weatherTask != null) {
                this.weatherTask.cancel(true);
                this.weatherTask = null;
            }

            this.weatherTask = new FetchWeatherTask(response);
            this.weatherTask.execute(new String[]{""});
        }

        super.onSuccess(requestType, response, httpMethod);
    }

    /**
     * The central renderer, run on the main thread from the task callbacks. A null result changes
     * nothing. A failed offset parse keeps the previous timezoneOffset. currentlyData's time is
     * overwritten with the device's current second, so "now" on this page is device time. The
     * daily list must hold at least two days, because get(1) throws otherwise. The radar is
     * started last, once everything else has been filled.
     */
    private void applyWeather(WeatherObj result) {
        DebugLog.logd("updateUI");
        if (result == null) {
            return;
        }
        if (saveWeather) PrefHelper.saveObjectSPR(result, "key_weather_added_database_weather", getContext());
        weatherObj = result;
        try {
            // The response offset is in hours, possibly fractional. "5.75" becomes 5.75 × 3600000
            // = 20700000 ms.
            timezoneOffset = (int) (Float.parseFloat(result.getOffset()) * 3600000);
        } catch (NumberFormatException ignored) {
        }
        this.infoScroll.fullScroll(View.FOCUS_UP);
        this.adsScroll.fullScroll(View.FOCUS_UP);
        this.currentlyData = result.getCurrently();
        this.currentlyData.setTime(System.currentTimeMillis() / 1000);
        this.timezone = result.getTimezone();
        if (saveWeather && address.isCurrentAddress) {
            // getRawOffset is in milliseconds, which matches timezoneOffset. For the saved current
            // location, the device's own zone offset
            // replaces the one from the response.
            int deviceOffsetMillis = TimeZone.getDefault().getRawOffset();
            boolean inDaylightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
            if (inDaylightTime) {
                // When daylight time is active, the DST savings are added. A raw offset of 3600000
                // with 3600000 savings gives 7200000.
                deviceOffsetMillis += TimeZone.getDefault().getDSTSavings();
            }
            if (timezoneOffset != deviceOffsetMillis) {
                this.timezoneOffset = deviceOffsetMillis;
            }
            PrefHelper.saveIntSPR("key_weather_home_address_offset", this.timezoneOffset, this.getContext());
        }
        summaryText.setText(WeatherUtils.localizeCondition(this.currentlyData.getSummary(), this.getContext()));
        summaryText.setSelected(true);

        this.hourlyList = result.getHourly().getData();
        this.dailyList = result.getDaily().getData();
        dayData = this.dailyList.get(0);
        DayData tomorrow = this.dailyList.get(1);
        String sunriseTime;
        String sunsetTime;
        // Sunrise and sunset come in seconds and are multiplied by 1000 for the formatter. The
        // 12-hour strings are uppercased, so "06:42 am" becomes "06:42 AM". The 24-hour date line
        // formats currentlyData's time, and the 12-hour one formats the current time directly.
        // Both use the location offset.
        if (!isTimeFormat12h()) {
            sunriseTime = TimeFormatUtil.formatDateInZone(result.getDaily().getData().get(0).getSunriseTime() * 1000L, this.timezoneOffset, "HH:mm");
            sunsetTime = TimeFormatUtil.formatDateInZone(result.getDaily().getData().get(0).getSunsetTime() * 1000L, this.timezoneOffset, "HH:mm");
            sunriseTopText.setText(sunriseTime);
            sunsetTopText.setText(sunsetTime);
            dateText.setText(TimeFormatUtil.formatDateInZone(this.currentlyData.getTime() * 1000L, this.timezoneOffset, "HH:mm, EEE " + WeatherUtils.getLongDatePattern(this.getContext())));
        } else {
            sunriseTime = TimeFormatUtil.formatDateInZone(result.getDaily().getData().get(0).getSunriseTime() * 1000L, this.timezoneOffset, "hh:mm a");
            sunsetTime = TimeFormatUtil.formatDateInZone(result.getDaily().getData().get(0).getSunsetTime() * 1000L, this.timezoneOffset, "hh:mm a");
            sunriseTopText.setText(sunriseTime.toUpperCase());
            sunsetTopText.setText(sunsetTime.toUpperCase());
            dateText.setText(TimeFormatUtil.formatCurrentTimeInZone(this.timezoneOffset, "hh:mm a, EEE " + WeatherUtils.getLongDatePattern(this.getContext())));
        }

        String unit;
        if (isFahrenheit()) {
            unit = "°" + this.getContext().getString(R.string.text_unit_temperature_f);
            this.temperatureText.setText(String.valueOf(Math.round(this.currentlyData.getTemperature())));
            this.currentTempUnitText.setText(unit);
            this.minTempTopText.setText(String.valueOf(Math.round(this.dayData.getTemperatureMin())) + "°");
            this.maxTempTopText.setText(String.valueOf(Math.round(this.dayData.getTemperatureMax())) + "°");
        } else {
            unit = "°" + this.getContext().getString(R.string.text_unit_temperature_c);
            this.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.currentlyData.getTemperature()))));
            this.currentTempUnitText.setText(unit);
            this.minTempTopText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.dayData.getTemperatureMin()))) + "°");
            this.maxTempTopText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(this.dayData.getTemperatureMax()))) + "°");
        }

        // The preference defaults to 0, so km/h is shown when nothing is stored. The same
        // three-way mapping is repeated in onDestroyed.
        int windSpeedUnit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", this.getContext(), 0);

        if (windSpeedUnit == 0) {
            this.windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToKmh(this.currentlyData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_kmh));
            this.windSpeedDayText.setText(String.valueOf(Math.round(WeatherUtils.mphToKmh(this.dayData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_kmh));
        } else if (windSpeedUnit == 1) {
            this.windSpeedText.setText(String.valueOf(Math.round(this.currentlyData.getWindSpeed())) + " " + this.getContext().getString(R.string.frag_home_lbl_mph));
            this.windSpeedDayText.setText(String.valueOf(Math.round(this.dayData.getWindSpeed())) + " " + this.getContext().getString(R.string.frag_home_lbl_mph));
        } else {
            this.windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(this.currentlyData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_ms));
            this.windSpeedDayText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(this.dayData.getWindSpeed()))) + " " + this.getContext().getString(R.string.text_unit_speed_ms));
        }


        // The direction arrow is shown only for a positive wind speed. Calm air hides it because a
        // bearing means little without wind. invalidate makes it redraw at the new angle.
        if (this.currentlyData.getWindSpeed() > 0.0D) {
            this.windDirectView.setVisibility(View.VISIBLE);
            this.windDirectView.setDegree(this.currentlyData.getWindBearing());
            this.windDirectView.invalidate();
        } else {
            this.windDirectView.setVisibility(View.GONE);
        }

        // With reversed hourly order the percent sign is placed before the number: a cloud cover
        // of 0.45 shows "%45" instead of "45%".
        if (this.isHourlyReversed()) {
            this.cloudCoverText.setText('%' + String.valueOf(Math.round(this.dayData.getCloudCover() * 100.0)));
            this.humidityDayText.setText('%' + String.valueOf(Math.round(this.dayData.getHumidity() * 100.0)));
            this.rainMaybeText.setText('%' + String.valueOf(Math.round(this.dayData.getPrecipProbability() * 100.0)));
        } else {
            this.cloudCoverText.setText(String.valueOf(Math.round(this.dayData.getCloudCover() * 100.0)) + "%");
            this.humidityDayText.setText(String.valueOf(Math.round(this.dayData.getHumidity() * 100.0)) + "%");
            this.rainMaybeText.setText(String.valueOf(Math.round(this.dayData.getPrecipProbability() * 100.0)) + "%");
        }

        this.humidityText.setText(String.valueOf(Math.round(this.currentlyData.getHumidity() * 100.0)) + "%");
        this.loadHourlyCards();
        this.updateChart();
        this.windDirectionText.setText(WeatherUtils.getCompassDirectionShort(this.dayData.getWindBearing(), this.getContext()));

        this.uvIndexText.setText(this.currentlyData.getUvIndex());

        this.precipUnitIcon.setImageResource(WeatherUtils.getWeatherIconRes(this.currentlyData.getIcon()));

        this.homeActivity.updateBackground(WeatherUtils.getBackgroundRes(this.currentlyData.getIcon()));

        this.uvIndexDayText.setText(this.dayData.getUvIndex());

        this.precipitationText.setText(WeatherUtils.formatPrecipitation(this.getContext(), this.dayData.getPrecipIntensity() * 24.0));

        int iconRes = WeatherUtils.getPrecipIconRes(this.dayData);
        this.rainTypeIcon.setImageResource(iconRes);
        WeatherUtils.showSummary(this.getContext(), this.dayData.getSummary(), this.todaySummaryText);

        this.tvTempMinmax.setText(this.formatDailyTempRange());
        // This replaces the touch listener from bindViews.
        // requestDisallowInterceptTouchEvent(true) on the swipe layout also passes up to its
        // parents, so neither the refresh gesture nor the pager takes over a touch that began in
        // the info scroll.
        this.infoScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                HomeWeatherFragment.this.swipeLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The listener added by the previous apply is removed first, so refreshes do not pile them up.
        this.infoScroll.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        this.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (HomeWeatherFragment.this.infoScroll.getScrollY() == 0) {
                    HomeWeatherFragment.this.swipeLayout.setEnabled(true);
                } else {
                    HomeWeatherFragment.this.swipeLayout.setEnabled(false);
                }

            }
        };
        this.infoScroll.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        // The sun arc shows how far the current time is through daylight. Example: sunrise 1000,
        // sunset 44200 and now 22600 give 21600 × 100 / 43200 = 50. Before sunrise the result is
        // negative and is clamped to 0. After sunset it is over 100 and is clamped to 100. A zero
        // day length gives 0 to avoid dividing by zero.
        DayData dailyFirst = this.dailyList.get(0);
        int dayLength = (int) (dailyFirst.getSunsetTime() - dailyFirst.getSunriseTime());
        long currentTime = result.getCurrently().getTime();

        int percent;
        if (dayLength != 0) {
            percent = (int) ((currentTime - dailyFirst.getSunriseTime()) * 100L / dayLength);
        } else {
            percent = 0;
        }

        this.sunProgress.setMax(100);
        if (percent >= 0 && percent <= 100) {
            this.sunProgress.setProgress(percent);
        } else {
            if (percent > 100) {
                this.sunProgress.setProgress(100);
            }

            if (percent < 0) {
                this.sunProgress.setProgress(0);
            }
        }
        // Starts the radar after the first data arrives, when the page qualifies and no load is
        // running. Exceptions such as unparsable coordinates are swallowed so rendering is not
        // affected.
        if (pageIndex < 4 && !radarLoaded && !radarLoading) {
            try {
                if (!radarDisabled) {
                    showRadarMap();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-renders sunrise, sunset and the date line in the new time format. A non-null timezone
     * means applyWeather has run, which also sets weatherObj, so the daily data can be read.
     * Unlike applyWeather, the 12-hour date line here formats currentlyData's stored time.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (this.timezone != null) {
            String sunriseTime;
            String sunsetTime;
            if (this.isTimeFormat12h()) {
                sunriseTime = TimeFormatUtil.formatDateInZone(this.weatherObj.getDaily().getData().get(0).getSunriseTime() * 1000L, this.timezoneOffset, "hh:mm a");
                sunsetTime = TimeFormatUtil.formatDateInZone(this.weatherObj.getDaily().getData().get(0).getSunsetTime() * 1000L, this.timezoneOffset, "hh:mm a");
                this.sunriseTopText.setText(sunriseTime.toUpperCase());
                this.sunsetTopText.setText(sunsetTime.toUpperCase());
                this.dateText.setText(TimeFormatUtil.formatDateInZone(this.currentlyData.getTime() * 1000L, this.timezoneOffset, "hh:mm a, EEE " + WeatherUtils.getLongDatePattern(this.getContext())));
            } else {
                sunriseTime = TimeFormatUtil.formatDateInZone(this.weatherObj.getDaily().getData().get(0).getSunriseTime() * 1000L, this.timezoneOffset, "HH:mm");
                sunsetTime = TimeFormatUtil.formatDateInZone(this.weatherObj.getDaily().getData().get(0).getSunsetTime() * 1000L, this.timezoneOffset, "HH:mm");
                this.sunriseTopText.setText(sunriseTime);
                this.sunsetTopText.setText(sunsetTime);
                this.dateText.setText(TimeFormatUtil.formatDateInZone(this.currentlyData.getTime() * 1000L, this.timezoneOffset, "HH:mm, EEE " + WeatherUtils.getLongDatePattern(this.getContext())));
            }
        }

    }

    /**
     * Clears the spinners and marks the loader idle with setInProgress(false) so a new request can
     * start. The error type -101 keeps the current background, and other types reset it to the
     * default. An empty message shows no toast, and a null message would throw on isEmpty.
     */
    @Override
    public void onError(RequestType requestType, int errorType, String errorMessage) {
        WeatherUtils.dismissProgressDialog();
        this.swipeLayout.setRefreshing(false);
        this.setLoadingVisible(true);
        Log.d(HomeWeatherFragment.class.getSimpleName(), "onError: " + this.address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            this.weatherRequest.setInProgress(false);
            this.homeActivity.setTitleClickable(true);
            if (errorType != -101) {
                this.homeActivity.updateBackground(R.drawable.bg_home);
            }

            if (!errorMessage.isEmpty()) {
                this.showToast(errorMessage);
            }
        }

        super.onError(requestType, errorType, errorMessage);
    }

    /**
     * A tap on an hour card opens the hourly detail with the full hourly list, the same way the
     * "more hours" link does.
     */
    @Override
    public void onItemToggled(View view, boolean isChecked) {
        if (view.getId() == R.id.ll_hour_root_container) {
            homeActivity.hourlyFragment = new HourlyWeatherFragment();
            Bundle detailArgs = new Bundle();
            detailArgs.putSerializable("key_weather_hourly_option", hourlyList);
            detailArgs.putString("key_weather_timezone", timezone);
            detailArgs.putInt("key_weather_pos_offset", timezoneOffset);
            detailArgs.putString("key_weather_address_name", address.getFormatted_address());
            homeActivity.hourlyFragment.setArguments(detailArgs);
            NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            homeActivity.showFragment(homeActivity.hourlyFragment, true);
        }
    }

    /**
     * A tap on a day label opens that day's hourly forecast, and itemId is the index into the
     * daily data. An index out of range or an address without geometry throws, and the error is
     * logged with nothing opened.
     */
    @Override
    public void onItemStateChanged(View view, int itemId, boolean isSelected) {
        if (view.getId() == R.id.tv_day_of_week) {
            try {
                if (weatherObj != null) {
                    String addressName = this.address.getFormatted_address();
                    double latitude = this.address.getGeometry().getLocation().getLat();
                    double longitude = this.address.getGeometry().getLocation().getLng();
                    long timestamp = this.weatherObj.getDaily().getData().get(itemId).getTime();
                    homeActivity.forecastFragment = DayHourlyWeatherFragment.newInstance(addressName, timezone, latitude, longitude, timestamp, this.weatherObj.getDaily().getData().get(itemId));
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    homeActivity.showFragment(homeActivity.forecastFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

    }

    /**
     * Keeps the pager from taking over a horizontal drag that starts on an hour card, so the hour
     * strip scrolls instead of changing pages.
     */
    @Override
    public void onItemPositionChanged(View view, int itemId) {
        if (view.getId() == R.id.ll_hour_root_container) {
            this.homeActivity.getPager().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Fills one hourly card. If reading the probability or choosing its icon throws, the
     * precipitation section is hidden rather than half filled. The time uses the location offset,
     * and 12-hour times are lowercased, so "03:00 PM" shows "03:00 pm". The touch listener returns
     * false, so the click listener still fires after it blocks pager interception.
     */
    @Override
    protected void bindHourItem(View itemView, DataHour hour, boolean isTimeFormat12h) {
        TextView timeTextView = itemView.findViewById(R.id.tv_hour_item);
        ImageView iconImageView = itemView.findViewById(R.id.iv_hourly);
        TextView precipTextView = itemView.findViewById(R.id.tv_rain_chance);
        ImageView precipTypeImageView = itemView.findViewById(R.id.iv_rain_chance);
        LinearLayout containerLayout = itemView.findViewById(R.id.ll_hour_root_container);
        LinearLayout precipLayout = itemView.findViewById(R.id.ll_rain_chance);
        TextView humidityTextView = itemView.findViewById(R.id.tv_humidity);

        iconImageView.setImageResource(WeatherUtils.getAlternateWeatherIconRes(hour.getIcon()));

        try {
            precipTextView.setText(Math.round(hour.getPrecipProbability() * 100) + "%");
            precipTypeImageView.setImageResource(WeatherUtils.getHourPrecipIconRes(hour));
            precipLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            precipLayout.setVisibility(View.GONE);
        }

        humidityTextView.setText(Math.round(hour.getHumidity() * 100) + "%");

        if (isTimeFormat12h) {
            timeTextView.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, timezoneOffset, "hh:mm a").toLowerCase());
        } else {
            timeTextView.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, timezoneOffset, "HH:mm"));
        }

        containerLayout.setOnClickListener(v -> onItemToggled(v, false));
        containerLayout.setOnTouchListener((v, event) -> {
            if (HomeWeatherFragment.this.homeActivity != null) {
                HomeWeatherFragment.this.homeActivity.getPager().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    /**
     * Bound to the main looper in onCreate, so the delayed ad reveal runs on the UI thread.
     */
    Handler mainHandler;

    // Moves the shared footer ad view into this page's ad container.
    private void showFooterAd(boolean delayReveal) {
        // Acts only when the shared ad view exists, is visible and sits outside this page's
        // container. It leaves its old container, and that container's grandparent is hidden when
        // it is a FrameLayout, so the previous page does not keep an empty ad frame.
        // removeCallbacksAndMessages(null) drops any earlier pending reveal, so only the latest
        // one runs after 1000 ms, while the placeholder background covers the gap.
        if (AdCache.homeInlineAd != null && AdCache.homeInlineAd.getVisibility() == View.VISIBLE) {
            ViewGroup footerAdsContainer = (ViewGroup) AdCache.homeInlineAd.getParent();
            if (footerAdsContainer != adContainer) {
                if (footerAdsContainer != null) {
                    footerAdsContainer.removeAllViews();
                    ViewGroup footerAdsContainerView = (ViewGroup) footerAdsContainer.getParent();
                    if (footerAdsContainerView != null) {
                        ViewGroup rootScrollView = (ViewGroup) footerAdsContainerView.getParent();
                        if (rootScrollView != null && rootScrollView instanceof FrameLayout) {
                            rootScrollView.setVisibility(View.GONE);
                        }
                    }
                }

                adContainer.removeAllViews();
                adContainer.addView(AdCache.homeInlineAd);
                if (delayReveal) {
                    adContainer.setVisibility(View.GONE);
                    this.rootAdsContainer.setVisibility(View.VISIBLE);
                    adBackground.setVisibility(View.VISIBLE);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(() -> {
                        adBackground.setVisibility(View.GONE);
                        adContainer.setVisibility(View.VISIBLE);
                    }, 1000);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    this.rootAdsContainer.setVisibility(View.VISIBLE);
                    adBackground.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads stored weather for the location key on a background thread, and onPostExecute decides
     * on the main thread. Missing data or data at least 30 minutes old (1800000 ms) triggers a
     * network request with a progress dialog when connected. With no connection it shows the error
     * state and a toast. Fresh data is applied directly and the refresh UI is reset. The
     * constructor takes longitude before latitude, and refreshWeather passes them in that order.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherObj> {
        private Context context;
        private String locationKey;
        double longitude;
        double latitude;

        public CachedWeatherTask(Context context, String locationKey, double longitude, double latitude) {
            this.context = context;
            this.locationKey = locationKey;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected WeatherObj doInBackground(String... params) {
            return AppModule.getInstance().getWeatherData(context, this.locationKey);
        }

        @Override
        protected void onPostExecute(WeatherObj result) {
            // Cached data younger than 30 minutes is shown without a new request.
            if (result == null || System.currentTimeMillis() - result.getUpdatedTime() >= 1800000L) {
                // Example: data saved 45 minutes ago is 2700000 ms old, which is at least 1800000,
                // so a new request is made.
                if (WeatherUtils.isNetworkConnected(context)) {
                    WeatherUtils.showProgressDialog(context, context.getString(R.string.frag_home_msg_loading_data));
                    // The loader takes latitude first, which reverses the constructor's order.
                    weatherRequest.getWeatherData(this.latitude, this.longitude, 0L);
                } else {
                    homeActivity.updateBackground(R.drawable.bg_home);
                    swipeLayout.setRefreshing(false);
                    setLoadingVisible(true);
                    UtilsLib.showToast(this.context, this.context.getString(R.string.text_msg_network_not_found));
                }
            } else {
                DebugLog.logd("\nUse data in DB - Data updated: " + WeatherUtils.formatTimestamp(result.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                applyWeather(result);
                swipeLayout.setRefreshing(false);
                homeActivity.setTitleClickable(true);
                setLoadingVisible(true);
            }
        }
    }

    /**
     * Used by setAddress when a page is shown. A cached result sets the condition background at
     * once, even when it is stale. Data older than 30 minutes, or no data at all, calls
     * refreshWeather, which reads the cache again in CachedWeatherTask before going to the
     * network. This task's check is strictly greater than the limit, while CachedWeatherTask uses
     * greater than or equal.
     */
    private class LocalWeatherTask extends AsyncTask<String, Void, WeatherObj> {
        private String locationKey;

        public LocalWeatherTask(Context context, String locationKey) {
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherObj doInBackground(String... params) {
            return AppModule.getInstance().getWeatherData(getContext(), this.locationKey);
        }

        @Override
        protected void onPostExecute(WeatherObj result) {
            if (result != null) {
                homeActivity.updateBackground(WeatherUtils.getBackgroundRes(result.getCurrently().getIcon()));
                if (System.currentTimeMillis() - result.getUpdatedTime() > 1800000L) {
                    refreshWeather();
                } else {
                    applyWeather(result);
                    setLoadingVisible(true);
                }
            } else {
                refreshWeather();
            }
        }
    }

    /**
     * Reloads the existing WebView with a new URL built from the address coordinates.
     * buildRadarUrl also receives the context, so the URL can reflect the current settings after a
     * unit change. Nothing happens without a WebView, and a missing geometry throws and is logged.
     */
    private void reloadRadar() {
        try {
            if (radarWebView != null) {
                double lat = this.address.getGeometry().getLocation().getLat();
                double lng = this.address.getGeometry().getLocation().getLng();

                String url = WeatherUnitHelper.buildRadarUrl(getContext(), lat, lng);
                radarWebView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.d("weather app", "reload radar when unit temper change got error", e);
        }
    }

    /**
     * Needs the address geometry and location. Without them nothing happens and the refresh
     * spinner keeps its state. Any earlier refresh task is cancelled so only one cache check runs
     * at a time, and exceptions while starting are swallowed.
     */
    private void refreshWeather() {
        if (this.address != null && this.address.getGeometry() != null && this.address.getGeometry().getLocation() != null) {
            double lng = this.address.getGeometry().getLocation().getLng();
            double lat = this.address.getGeometry().getLocation().getLat();
            DebugLog.logd("\nlatitude, longitude: " + lat + "," + lng);
            try {
                if (refreshTask != null) {
                    refreshTask.cancel(true);
                }
                String locationKey = address.getLocationKey();
                refreshTask = new CachedWeatherTask(getContext(), locationKey, lng, lat);
                refreshTask.execute(new String[]{""});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses the response off the main thread, stamps it with the address name and the current
     * time, stores it and asks for a throttled widget refresh. The stored time is what the two
     * cache tasks compare against their 30-minute limit. A failed store is ignored so the data is
     * still shown. doInBackground returns true in every case, and the parsed result field is what
     * onPostExecute checks.
     */
    private class FetchWeatherTask extends AsyncTask<String, Void, Boolean> {
        private String json;
        private WeatherObj result;

        FetchWeatherTask(String jsonString) {
            result = null;
            this.json = jsonString;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            result = WeatherUtils.parseWeather(json);
            if (result != null) {
                result.setAddressFormatted(address.getFormatted_address());
                result.setUpdatedTime(System.currentTimeMillis());
                try {
                    AppModule.getInstance().saveWeatherData(getContext(), result);
                }catch(Exception ignored){}
                WeatherUtils.refreshWidgetsThrottled(getContext());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The refresh UI is reset even when parsing failed, so the spinner and title do not
            // stay stuck.
            if (result != null) {
                applyWeather(result);
            }
            swipeLayout.setRefreshing(false);
            setLoadingVisible(true);
            homeActivity.setTitleClickable(true);
        }
    }

}
