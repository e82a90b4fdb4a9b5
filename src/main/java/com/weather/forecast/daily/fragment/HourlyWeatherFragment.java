/*
 * Shows an hourly forecast screen: a list of hour rows under a header that holds a chart of up to
 * 25 hours and ad slots. initViews reads the hours, time zone, offset and address from the
 * fragment arguments into visibleHours, which the adapter and chart share. The lifecycle and
 * refresh callbacks rebuild the adapter so rows use the current unit and time settings. When the
 * hourly order is reversed, the horizontal header strip scrolls to its right end once laid out.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.adapter.HourlyChartAdapter;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;
import com.weather.forecast.daily.location.BaseWeatherFragment;
import com.weather.forecast.daily.model.weather.DataHour;

import java.util.ArrayList;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private Toolbar toolbar;
    private ListView hourlyListView;
    private HourlyChartAdapter hourlyAdapter;

    private RelativeLayout rootLayout;

    private String timeZone;

    /**
     * Starts as an empty list and is replaced by the deserialized list in initViews, which may be
     * null if the argument is missing.
     */
    private ArrayList<DataHour> hourlyData ;
    private String addressName;

    private int timeOffset;

    private TextView tvDateTime;
    private TextView addressNameView;

    private final PrefHelper prefHelper = new PrefHelper();

    /**
     * Working copy shared by the adapter and the chart; it is refilled but never reassigned.
     */
    private final ArrayList<DataHour> visibleHours  = new ArrayList<>();

    public HourlyWeatherFragment() {
        super();
        hourlyData = new ArrayList<>();
        timeOffset = 0;
    }

    /**
     * When the hours are null, visibleHours keeps its current contents, so the screen shows an
     * empty list instead of failing.
     */
    private void copyVisibleHours() {
        if (hourlyData == null) {
            return;
        }

        visibleHours.clear();
        visibleHours.addAll(hourlyData);
    }

    /**
     * Needs rootView to be inflated first and a host that is an AppCompatActivity for the toolbar
     * casts.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = rootView.findViewById(R.id.tv_address_name);
        tvDateTime = rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = rootView.findViewById(R.id.lvHour);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        Bundle bundle = getArguments();
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("key_weather_hourly_option");
        // Copied before the adapter is built, so the adapter and chart see the argument data.
        copyVisibleHours();
        timeZone = bundle.getString("key_weather_timezone");
        timeOffset = bundle.getInt("key_weather_pos_offset");
        addressName = bundle.getString("key_weather_address_name");

        addressNameView.setText(addressName);
        tvDateTime.setText(getContext().getString(R.string.frag_daily_title_hourly_weather));

        hourlyAdapter = new HourlyChartAdapter(getActivity(), visibleHours, timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        // The header is added before setAdapter, as ListView requires on older platform versions.
        View viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.view_hours_chart_header, null, false);
        hourlyListView.addHeaderView(viewHeader);
        showBannerAds(viewHeader);

        RecyclerView rvHour = viewHeader.findViewById(R.id.rv_hour);
        chart = viewHeader.findViewById(R.id.line_chart_hour);
        LinearLayout view = viewHeader.findViewById(R.id.ll_chart_hour_wrapper);

        // the chart shows at most the first 25 hours
        ArrayList<DataHour> chartHours = new ArrayList<>();
        // Both bounds apply, so 10 available hours give 10 chart points and 40 give 25.
        for (int i = 0; i < 25 && i < visibleHours.size(); i++) {
            chartHours.add(visibleHours.get(i));
        }
        populateHourlyChart(getActivity(), chart, view, rvHour, chartHours, timeOffset, isFahrenheit(), isTimeFormat12h());

        showNativeAds(viewHeader, false);

        hourlyListView.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
        // An empty hour list hides the whole list, including the header.
        if (visibleHours.size() == 0) {
            hourlyListView.setVisibility(View.GONE);
        } else {
            hourlyListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each refresh path builds a new adapter over the same visibleHours so formatting follows the
     * current preferences.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        hourlyAdapter = new HourlyChartAdapter(getActivity(), visibleHours, timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        hourlyListView.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        hourlyAdapter = new HourlyChartAdapter(getActivity(), visibleHours, timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        hourlyListView.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdated() {
        super.onUpdated();

        hourlyAdapter = new HourlyChartAdapter(getActivity(), visibleHours, timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        hourlyListView.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
    }

    /**
     * Only when the hourly order is reversed, the header strip scrolls to its right end, where
     * that ordering places the first hours. The post delay lets the scroll run after the current
     * layout pass, and any failure is ignored so it cannot break the screen.
     */
    @Override
    protected void onHourlyLayoutReady() {
        try {
            if (isHourlyReversed()) {
                final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same background and padding rule as the daily screen: the image applies only when the
     * preference is on and the activity id is non-zero.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_weather_hourly, container, false);

        rootLayout = rootView.findViewById(R.id.rl_root_container);
        if (getActivity() != null) {
            if (prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", getActivity(), true)) {
                if (((HomeActivity) getActivity()).getBgResId()!=0)
                    rootLayout.setBackgroundResource(((HomeActivity) getActivity()).getBgResId());
            }


            applyStatusBarPadding(rootLayout);
        }
        // Counts one ad-eligible screen view each time this view is created.
        AdCache.adShowCount++;
        initViews();
        return rootView;
    }

    /**
     * Fills the header hour strip with the given hours and then draws the chart from the same
     * list, so the cells and points line up.
     */
    private void populateHourlyChart(Activity activity, LineChart chart, LinearLayout view, RecyclerView rvHour,
                                     ArrayList<DataHour> chartHours, int timeOffset, boolean isFahrenheit, boolean isTimeFormat12h) {
        populateHourlyList(chartHours, R.layout.rv_item_hour_of_day_data);

        updateHourlyChart(chartHours);

        chart.setVisibility(View.VISIBLE);

    }

    /**
     * Binds one header hour cell with the icon, the time, the rain chance and the humidity, and
     * hides the temperature block.
     */
    @Override
    protected void bindHourItem(View rootView, DataHour item, boolean isTimeFormat12h) {
        TextView tvTimeData = rootView.findViewById(R.id.tv_hour_item);
        ImageView imvHour = rootView.findViewById(R.id.iv_hourly);
        View llTempInfo = rootView.findViewById(R.id.ll_temperature_info);
        imvHour.setImageResource(WeatherUtils.getAlternateWeatherIconRes(item.getIcon()));
        llTempInfo.setVisibility(View.GONE);
        // The timestamp is in seconds, so it is multiplied by 1000 and formatted with timeOffset,
        // not the time-zone name, as "hh:mm a" or "HH:mm".
        if (isTimeFormat12h)
            tvTimeData.setText(TimeFormatUtil.formatDateInZone(item.getTime() * 1000L, timeOffset, "hh:mm a"));
        else
            tvTimeData.setText(TimeFormatUtil.formatDateInZone(item.getTime() * 1000L, timeOffset, "HH:mm"));
        TextView tvRainData = rootView.findViewById(R.id.tv_rain_chance);
        ImageView ivRain = rootView.findViewById(R.id.iv_rain_chance);

        TextView tvHumid = rootView.findViewById(R.id.tv_humidity);

        // The fractions are shown as whole percentages, so 0.07 becomes 7%.
        tvRainData.setText(Math.round(item.getPrecipProbability() * 100.0) + "%");
        ivRain.setImageResource(WeatherUtils.getHourPrecipIconRes(item));
        tvHumid.setText(Math.round(item.getHumidity() * 100.0) + "%");
    }
}
