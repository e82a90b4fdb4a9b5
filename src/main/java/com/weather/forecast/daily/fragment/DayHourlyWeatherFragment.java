/*
 * Shows a toolbar, a header with a chart and the hour list for one location and day. newInstance
 * packs the arguments; onCreate unpacks them and builds a WeatherDataLoader that reports back to
 * this fragment. onCreateView sets up the views and calls loadHourlyWeather, which uses cached
 * data or waits for onSuccess. Both paths end in showWeather, which fills the shared hours list,
 * header, chart and adapter. timeOffset, set there, is later used by bindHourItem to format each
 * hour.
 */
package com.weather.forecast.daily.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.adapter.HourlyChartAdapter;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.BaseWeatherFragment;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.WeatherDataLoader;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hourly weather screen for one location and day. It only builds its own layout when the arguments
 * carry "address_name"; otherwise the base class view is used.
 */
public class DayHourlyWeatherFragment extends BaseWeatherFragment {
    /**
     * A single instance that is never reassigned; setHours refills it, and it is handed to the
     * adapter and the chart.
     */
    private ArrayList<DataHour> hours = new ArrayList<>();
    /**
     * Null unless onCreate found "address_name".
     */
    private WeatherDataLoader weatherRequester;
    private PrefHelper prefHelper = new PrefHelper();
    private String address;
    private RelativeLayout rootLayout;
    private double latitude;
    private double longitude;
    private long time;
    private DayData dayData;
    private View progressBar;
    private ListView hourListView;
    private TextView timeText;
    private TextView addressText;
    private HourlyChartAdapter hourlyAdapter;
    private Toolbar toolbar;
    /**
     * In milliseconds; stays 0 until a weather offset is parsed.
     */
    private int timeOffset = 0;
    /**
     * Reset by initViews, so each new view sets its header date once.
     */
    private boolean timeFormatSet = false;

    /**
     * Arguments go into a Bundle so they survive recreation. Time is in seconds and dayData may be
     * null, in which case the day header is not bound.
     */
    public static DayHourlyWeatherFragment newInstance(String address, String timeZone, double latitude, double longitude, long time, DayData dayData) {

        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + address);
        args.putString("address_name", address);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        // DayData must be Serializable; onCreate casts the value back.
        args.putSerializable("data_day", dayData);
        DayHourlyWeatherFragment fragment = new DayHourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early when detached, since preferences and strings need a context. dayData
     * temperatures are treated as Fahrenheit and converted only when the Fahrenheit setting is
     * off.
     */
    private void bindDayHeader(View rootView) {
        if (getContext() == null) return;
        // The day header is found inside the view passed in, which is the list header inflated by
        // showWeather.
        LinearLayout layoutHeader = rootView.findViewById(R.id.ll_header_day);
        layoutHeader.setVisibility(View.VISIBLE);
        if (WeatherUtils.isAutoChangeBg(getContext())) {
            layoutHeader.setBackgroundResource(R.drawable.style_bg_black_corner);
        } else {
            layoutHeader.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }

        TextView tvSummary = rootView.findViewById(R.id.tv_header_day_summary);
        TextView tvTemp = rootView.findViewById(R.id.tv_header_day_temper);
        TextView tvHumidity = rootView.findViewById(R.id.tv_header_day_humidity);
        TextView tvPrecip = rootView.findViewById(R.id.tv_header_day_rain);
        ImageView ivPrecip = rootView.findViewById(R.id.iv_header_day_rain);

        // dayData is non-null here because showWeather calls this only when it is set.
        WeatherUtils.showSummary(getContext(), dayData.getSummary(), tvSummary);
        String maxTemp;
        String minTemp;
        if (WeatherUtils.isFahrenheit(getContext())) {
            int tempUnit = R.string.text_unit_temperature_f;
            // Math.round rounds halves up, so 26.5 shows as 27.
            maxTemp = Math.round(dayData.getTemperatureMax()) + "°" + getString(tempUnit);
            minTemp = Math.round(dayData.getTemperatureMin()) + "°" + getString(tempUnit);
        } else {
            maxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMax())) + "°" + getString(R.string.text_unit_temperature_c);
            minTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMin())) + "°" + getString(R.string.text_unit_temperature_c);
        }

        // Shown as "min ~ max", for example "18°C ~ 27°C".
        tvTemp.setText(minTemp + " ~ " + (maxTemp));
        // Humidity and precipitation are fractions from 0 to 1; 0.456 rounds to "46%".
        tvHumidity.setText((Math.round(dayData.getHumidity() * 100.0)) + "%");
        tvPrecip.setText((Math.round(dayData.getPrecipProbability() * 100.0)) + "%");
        // The icon is picked from the whole DayData, not from the percentage shown.
        ivPrecip.setImageResource(WeatherUtils.getPrecipIconRes(dayData));

    }

    /**
     * rootView must already be inflated. The context is cast to AppCompatActivity to install the
     * toolbar, so the host must be one.
     */
    private void initViews() {
        // Every lookup uses rootView, so it must be the frag_weather_hourly layout.
        progressBar = rootView.findViewById(R.id.progressbar_progress);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        hourListView = rootView.findViewById(R.id.lvHour);

        // Stays visible until loadHourlyWeather, onSuccess or onError hides it.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(address);
        // A placeholder title, replaced by the formatted date on the first result.
        timeText.setText(getContext().getString(R.string.frag_daily_title_hourly_weather));
        timeFormatSet = false;
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * The scroll to the right edge is posted 100 ms later, after the layout pass. Any failure is
     * swallowed, so a detached view cannot crash here.
     */
    @Override
    protected void onHourlyLayoutReady() {
        try {
            // Nothing is scrolled unless the base class reports the hourly layout as reversed.
            if (isHourlyReversed()) {
                final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // FOCUS_RIGHT scrolls to the far right edge of the strip.
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {

                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Cached hourly data for this time is shown at once. Otherwise a network fetch starts, and its
     * result arrives in onSuccess. With no connection, a toast is shown, the spinner is hidden
     * and nothing is requested.
     */
    public void loadHourlyWeather() {
        // The cache is looked up by the day's time, in seconds, not by location.
        WeatherObj cachedWeather = AppModule.getInstance().getHourlyWeatherData(getContext(), time);
        // On a cache hit the spinner is hidden before showWeather runs, because no onSuccess will
        // follow.
        if (cachedWeather != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(cachedWeather);
        } else {
            if (!WeatherUtils.isNetworkConnected(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.text_msg_network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // weatherRequester is non-null here because onCreateView only reaches this when
            // onCreate found "address_name", which is also where the requester is created.
            weatherRequester.fetchHourlyWeather(latitude, longitude, time);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Every field, including the requester, is set only in this branch. onCreateView uses a
        // null address to detect the other case.
        if (bundle != null && bundle.containsKey("address_name")) {
            address = bundle.getString("address_name");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");
            dayData = (DayData) bundle.getSerializable("data_day");
            // Passes this fragment as the callback, so results come back in onSuccess and onError.
            weatherRequester = new WeatherDataLoader(this);
            DebugLog.loge("address_name: " + address);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters. rootView is assigned before initViews looks up views, and those views
        // must exist before loadHourlyWeather, which may call showWeather synchronously.
        if (address != null) {
            rootView = inflater.inflate(R.layout.frag_weather_hourly, container, false);
            rootLayout = rootView.findViewById(R.id.rl_root_container);
            // Applied to the container so the content starts below the status bar.
            applyStatusBarPadding(rootLayout);
            initViews();
            loadHourlyWeather();
            return rootView;
        }
        // Without an address the base class builds the view, and none of this class's fields are
        // used.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A null list leaves the current hours untouched. Otherwise the contents are replaced in
     * place, so the list object shared with the adapter keeps its identity.
     */
    private void setHours(List<DataHour> hours) {
        if (hours != null) {
            // clear then addAll keeps the adapter's reference valid.
            this.hours.clear();
            this.hours.addAll(hours);
        }
    }

    private void showWeather(WeatherObj weather) {
        try {
            // offset is given in hours, stored in milliseconds
            float offset = Float.parseFloat(weather.getOffset());
            // For example, an offset of "5.5" becomes 5.5 × 3600 × 1000 = 19,800,000 ms. A
            // non-numeric offset keeps the previous value, which starts at 0.
            timeOffset = (int) (offset * 60.0f * 60.0f * 1000.0f);
        } catch (NumberFormatException e) {

        }
        // The header date is set only on the first result for this view. Time is in seconds, so it
        // is multiplied by 1000.
        if (!timeFormatSet) {
            // The date is formatted in the location's zone using timeOffset, which has just been
            // parsed.
            timeText.setText(TimeFormatUtil.formatLongDate(time * 1000L, timeOffset, getContext()));
            timeFormatSet = true;
        }
        // getHourly must not be null; only its data list may be null, in which case the old hours
        // stay.
        setHours(weather.getHourly().getData());
        // A new adapter on each call, with the unit and time-format settings as they are at that
        // moment.
        hourlyAdapter = new HourlyChartAdapter(getActivity(), hours, weather.getTimezone(), timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        // Inflated with a null parent because ListView.addHeaderView attaches it.
        View hourView = LayoutInflater.from(getActivity()).inflate(R.layout.view_hours_chart_header, null, false);
        // Every call to showWeather adds another header view to the list.
        hourListView.addHeaderView(hourView);
        showBannerAds(hourView);
        if (dayData != null) bindDayHeader(hourView);
        RecyclerView hourlyRecyclerView = hourView.findViewById(R.id.rv_hour);
        // Assigned to the base class field, presumably used by updateHourlyChart.
        chart = hourView.findViewById(R.id.line_chart_hour);
        LinearLayout layoutChart = hourView.findViewById(R.id.ll_chart_hour_wrapper);
        setupChart(getActivity(), chart, layoutChart, hourlyRecyclerView, hours, timeOffset, isFahrenheit(), isTimeFormat12h());
        showNativeAds(hourView, false);
        // Set after addHeaderView, so the header is part of the list.
        hourListView.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
        // An empty hour list hides the list. The background changes only when the auto-change
        // preference (default true) is on and daily data has at least one day; the first day's
        // icon chooses it.
        if (hours.size() == 0) {
            hourListView.setVisibility(View.GONE);
        } else {
            hourListView.setVisibility(View.VISIBLE);
            // The background is only ever changed; when the condition fails, the current one
            // stays.
            if (prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", getContext(), true) && weather.getDaily() != null && weather.getDaily().getData() != null && weather.getDaily().getData().size() > 0) {
                int backgroundRes = WeatherUtils.getBackgroundRes(weather.getDaily().getData().get(0).getIcon());
                rootLayout.setBackgroundResource(backgroundRes);
            }
        }
    }

    /**
     * The spinner is hidden for any request type, but only hourly responses are parsed.
     * setInProgress(false) runs before the context check, so the loader is released even when
     * detached. A response without a "currently" block is neither shown nor cached. Parse failures
     * are only logged.
     */
    @Override
    public void onSuccess(RequestType request, String response, String key) {
        // The base class handles the response first, whatever the request type.
        super.onSuccess(request, response, key);
        progressBar.setVisibility(View.GONE);
        if (request.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setInProgress(false);
            // Checked after the loader is released, but before anything that needs a context.
            if (getContext() == null) return;
            try {
                WeatherObj weather = WeatherUtils.parseWeather(response);
                if (weather != null && weather.getCurrently() != null) {
                    showWeather(weather);
                    // Cached only after showWeather returns without throwing; a failure inside it
                    // skips the save.
                    AppModule.getInstance().saveHourlyWeatherData(getContext(), key, weather);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onError(RequestType request, int code, String errMsg) {
        // Only the spinner is handled here; any message is left to the base class.
        super.onError(request, code, errMsg);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills the hour strip from the list using the per-hour item layout, then makes the chart
     * visible.
     */
    private void setupChart(final Activity context, LineChart chart, LinearLayout layoutChart, final RecyclerView recyclerView,
                            ArrayList<DataHour> hours, final int timeOffsetMilliseconds, final boolean isFahrenheit, final boolean is12hour) {
        // The hour strip is filled from the same shared hours list, and each item is bound through
        // bindHourItem.
        populateHourlyList(hours, R.layout.rv_item_hour_of_day_data);
        updateHourlyChart(hours);
        chart.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindHourItem(View view, DataHour hour, boolean isTimeFormat12h) {
        TextView hourTextView = view.findViewById(R.id.tv_hour_item);
        ImageView weatherIcon = view.findViewById(R.id.iv_hourly);
        View layoutTemperature = view.findViewById(R.id.ll_temperature_info);
        weatherIcon.setImageResource(WeatherUtils.getAlternateWeatherIconRes(hour.getIcon()));
        // The per-hour temperature block is hidden in this strip; only time, icon, rain chance and
        // humidity show.
        layoutTemperature.setVisibility(View.GONE);
        if (isTimeFormat12h) {
            // Time is in seconds, hence × 1000. 15:00 shows as "03:00 PM" in an English locale, or
            // as "15:00" with the 24-hour pattern.
            hourTextView.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        } else {
            hourTextView.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        }
        TextView tvRainChance = view.findViewById(R.id.tv_rain_chance);
        ImageView ivRainChance = view.findViewById(R.id.iv_rain_chance);
        TextView tvHumidity = view.findViewById(R.id.tv_humidity);
        // Fractions from 0 to 1, shown as rounded percentages; 0.05 becomes "5%".
        tvRainChance.setText((Math.round(hour.getPrecipProbability() * 100.0)) + "%");
        // The rain icon is chosen from the whole DataHour, separately from the percentage text.
        ivRainChance.setImageResource(WeatherUtils.getHourPrecipIconRes(hour));
        tvHumidity.setText((Math.round(hour.getHumidity() * 100.0)) + "%");
    }
}
