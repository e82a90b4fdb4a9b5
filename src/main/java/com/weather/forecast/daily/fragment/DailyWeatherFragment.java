/*
 * Shows a multi-day forecast screen: a list of daily rows under a header that holds a min/max
 * temperature line chart and ad slots. initViews reads the days and location details from the
 * fragment arguments and copies the days into visibleDays, which the adapter, the chart and the
 * click handler all share. It then builds the header and chart before attaching the adapter. The
 * chart path runs showDailyChart, loadTemperatures, configureChart, styleChartData and
 * updateChartData in that order. Tapping a day's label opens an hourly fragment for that day.
 */
package com.weather.forecast.daily.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.adapter.DayWeatherAdapter;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.location.BaseWeatherFragment;
import com.weather.forecast.daily.model.weather.DayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Forecast screen that also acts as its own ItemStateListener, so row clicks routed through
 * onItemStateChanged open the detail view for the tapped day.
 */
public class DailyWeatherFragment extends BaseWeatherFragment implements ItemStateListener {

    private Toolbar toolbar;
    private ListView dailyListView;
    /**
     * Position offset read from the arguments under "key_weather_pos_offset" and passed to every
     * adapter built here.
     */
    private int timeOffset;
    private DayWeatherAdapter dailyAdapter;
    private RelativeLayout rootLayout;

    /**
     * Days as delivered in the arguments; replaced by the deserialized list in initViews.
     */
    private ArrayList<DayData> weatherDays = new ArrayList<>();

    private String timeZone;
    private String addressName;
    private double longitude;
    private double latitude;

    private TextView addressNameView;
    private final PrefHelper prefHelper = new PrefHelper();
    /**
     * Working copy that the adapter, chart and click handler read; its contents are replaced, but
     * the list itself is never reassigned, so adapters built earlier still point at it.
     */
    private final ArrayList<DayData> visibleDays = new ArrayList<>();

    public DailyWeatherFragment() {
        super();
        timeOffset = 0;
    }

    /**
     * Hides the header's RecyclerView, fills the daily header list and then builds the temperature
     * chart.
     */
    private void showDailyChart(Activity activity, LineChart chart, LinearLayout view, RecyclerView rvDay, ArrayList<DayData> visibleDays, boolean isFahrenheit) {
        rvDay.setVisibility(View.GONE);

        populateDailyList(visibleDays, R.layout.rv_item_daily_header);

        loadTemperatures(activity, chart, view, visibleDays, isFahrenheit);
    }

    /**
     * Builds chart entries from values shifted down by the highest minimum, and keeps a map from
     * each shifted value back to its original so point labels show real temperatures. For example,
     * min [10, 14, 12] and max [20, 25, 22] give an offset of 14, shifted min [-4, 0, -2] and
     * shifted max [6, 11, 8]. Both series get the same offset, so equal shifted values always come
     * from equal originals and a shared map key cannot point to the wrong label.
     */
    private void updateChartData(Activity activity, LineChart chart, float[] max, float[] min) {
        ArrayList<Entry> minEntries = new ArrayList<>();
        // Uses the same offset as configureChart, so the entries stay inside the axis range it
        // set.
        float[] shiftedMin = offsetValues(min, WeatherUtils.findMax(min));
        float[] shiftedMax = offsetValues(max, WeatherUtils.findMax(min));
        final Map<Float, Float> minLabels = new HashMap<>();
        final Map<Float, Float> maxLabels = new HashMap<>();
        for (int i = 0; i < shiftedMin.length; i++) {
            minLabels.put(shiftedMin[i], min[i]);
            minEntries.add(new Entry(i, shiftedMin[i]));
        }
        ArrayList<Entry> maxEntries = new ArrayList<>();
        for (int i = 0; i < shiftedMax.length; i++) {
            maxLabels.put(shiftedMax[i], max[i]);
            maxEntries.add(new Entry(i, shiftedMax[i]));
        }

        // Reuse path: index 0 is the min set and index 1 is the max set, matching the order passed
        // to LineData in the else branch.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet minSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet maxSet = (LineDataSet) chart.getData().getDataSetByIndex(1);
            minSet.setValues(minEntries);
            maxSet.setValues(maxEntries);
            // Both notify calls are needed so the data recomputes its bounds and the chart
            // redraws.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet minSet = new LineDataSet(minEntries, "DataSet 1");
            minSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            minSet.setColor(ColorTemplate.getHoloBlue());
            minSet.setCircleColor(Color.WHITE);
            minSet.setLineWidth(2f);
            minSet.setValueTextSize(getResources().getDimensionPixelSize(R.dimen._11sdp));
            minSet.setCircleRadius(3f);
            minSet.setFillAlpha(65);
            minSet.setFillColor(ColorTemplate.getHoloBlue());
            minSet.setHighLightColor(Color.rgb(244, 117, 117));
            minSet.setDrawCircleHole(false);

            minSet.setDrawCircles(true);
            minSet.setDrawValues(true);
            // labels show the original temperature behind each shifted chart value
            minSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry yValue, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // An empty label is returned when the value has no entry in the map, because
                    // unboxing the null lookup throws and the exception is caught.
                    String result = "";
                    try {
                        float val = minLabels.get(value);
                        result = ((int) val) + "\u00b0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });

            minSet.setHighlightEnabled(true);

            // The max series uses its own line color but shares the circle, width and fill
            // settings of the min series.
            LineDataSet maxSet = new LineDataSet(maxEntries, "DataSet 2");
            maxSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            maxSet.setColor(Color.parseColor("#ead709"));
            maxSet.setCircleColor(Color.WHITE);
            maxSet.setLineWidth(2f);
            maxSet.setValueTextSize(getResources().getDimensionPixelSize(R.dimen._11sdp));
            maxSet.setCircleRadius(3f);
            maxSet.setFillAlpha(65);
            maxSet.setFillColor(ColorTemplate.getHoloBlue());
            maxSet.setDrawCircleHole(false);

            maxSet.setHighLightColor(Color.rgb(244, 117, 117));
            maxSet.setValueFormatter(new IValueFormatter() {

                @Override
                public String getFormattedValue(float value, Entry yValue, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String result = "";
                    try {
                        float val = maxLabels.get(value);
                        result = ((int) val) + "\u00b0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
            // create a data object with the data sets
            LineData data = new LineData(minSet, maxSet);
            data.setValueTextColor(Color.WHITE);

            // set data
            chart.setData(data);
        }
    }

    /**
     * Resets visibleDays to the full contents of weatherDays while keeping the same list instance.
     */
    private void copyVisibleDays() {
        visibleDays.clear();
        visibleDays.addAll(weatherDays);
    }

    /**
     * Needs rootView to be inflated first, and the arguments must carry the day list under
     * "key_weather_day". The host context must also be an AppCompatActivity for the toolbar casts
     * to work.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_main);
        addressNameView = rootView.findViewById(R.id.tv_address_name);
        dailyListView = rootView.findViewById(R.id.lv_content_day);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The fragment arguments supply the data for the screen and the location passed on when a
        // day is opened.
        Bundle bundle = getArguments();
        weatherDays = (ArrayList<DayData>) bundle.getSerializable("key_weather_day");
        timeOffset = bundle.getInt("key_weather_pos_offset");
        timeZone = bundle.getString("key_weather_timezone");
        addressName = bundle.getString("key_weather_address_name");
        longitude = bundle.getDouble("key_longitude");
        latitude = bundle.getDouble("key_latitude");

        addressNameView.setText(addressName);

        copyVisibleDays();

        dailyAdapter = new DayWeatherAdapter(getActivity(),visibleDays
                , timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());

        // Inflated without a parent, so the header's layout params come from the ListView when it
        // is added.
        View viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.view_hours_chart_header, null, false);

        // The header is added before setAdapter, because ListView on older platform versions only
        // accepts headers before an adapter is set.
        dailyListView.addHeaderView(viewHeader);
        showBannerAds(viewHeader);

        RecyclerView rvDay = viewHeader.findViewById(R.id.rv_hour);
        // Made visible here, but showDailyChart hides it again for the daily view.
        rvDay.setVisibility(View.VISIBLE);

        LineChart chart = viewHeader.findViewById(R.id.line_chart_hour);
        LinearLayout view = viewHeader.findViewById(R.id.ll_chart_hour_wrapper);


        showDailyChart(getActivity(), chart, view, rvDay, visibleDays, isFahrenheit());

        showNativeAds(viewHeader, false);
        dailyListView.setAdapter(dailyAdapter);

        // An empty forecast hides the whole list, and the chart header with it.
        if (visibleDays.size() == 0) {
            dailyListView.setVisibility(View.GONE);
        } else {
            dailyListView.setVisibility(View.VISIBLE);
        }
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the adapter so rows pick up the current unit, distance and 12/24-hour settings.
     */
    @Override
    public void onDestroyed() {
        super.onDestroyed();
        dailyAdapter = new DayWeatherAdapter(getActivity(), visibleDays, timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        dailyListView.setAdapter(dailyAdapter);
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as onDestroyed, so a settings change shows up without rebuilding the view.
     */
    @Override
    public void onUpdated() {
        super.onUpdated();

        dailyAdapter = new DayWeatherAdapter(getActivity(),visibleDays, timeZone, timeOffset, isFahrenheit(), isDistanceKm(), isTimeFormat12h());
        dailyListView.setAdapter(dailyAdapter);
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * The background image from HomeActivity is applied only when the auto-background preference
     * is on (true when unset) and the activity reports a non-zero resource id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_weather_daily, container, false);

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
        // Runs last because it reads rootView and the background has already been set.
        initViews();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds one header day cell; item.getTime() is in seconds, so it is multiplied by 1000 for
     * milliseconds and formatted as a short weekday name in the location's time zone.
     */
    @Override
    protected void bindDailyItem(View rootView, final DayData item, final int position) {
        TextView tvDayOfWeek = rootView.findViewById(R.id.tv_day_of_week);
        ImageView ivSummary = rootView.findViewById(R.id.iv_summary);
        TextView tvRainChance = rootView.findViewById(R.id.tv_rain_chance);
        ImageView ivRainChance = rootView.findViewById(R.id.iv_rain_chance);
        TextView tvHumid = rootView.findViewById(R.id.tv_humidity);

        tvDayOfWeek.setText(WeatherUtils.formatDateTime(item.getTime() * 1000L, timeZone, "EEE"));

        // A tap on the day label goes through onItemStateChanged with the cell's position, which
        // indexes visibleDays.
        tvDayOfWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemStateChanged(v, position, false);
            }
        });

        ivSummary.setImageResource(WeatherUtils.getAlternateWeatherIconRes(item.getIcon()));
        ivRainChance.setImageResource(WeatherUtils.getPrecipIconRes(item));
        // The probability is a fraction, so 0.456 becomes 46%.
        tvRainChance.setText(Math.round(item.getPrecipProbability() * 100.0) + "%");
        tvHumid.setText(Math.round(item.getHumidity() * 100.0) + "%");
    }

    /**
     * Fills max/min arrays from visibleDays, in reverse order when the hourly-reversed preference
     * is on, so index 0 holds the last day. Source temperatures are converted with
     * fahrenheitToCelsius unless Fahrenheit is selected, and each value is rounded to a whole
     * degree.
     */
    private void loadTemperatures(Activity activity, LineChart chart, LinearLayout view, ArrayList<DayData> visibleDays, boolean isFahrenheit) {
        float[] max = new float[visibleDays.size()];
        float[] min = new float[visibleDays.size()];

        if (isHourlyReversed()) {
            if (isFahrenheit) {
                int c = 0;
                for (int i = visibleDays.size() - 1; i >= 0; i--) {
                    max[c] = Math.round(visibleDays.get(i).getTemperatureMax());
                    min[c] = Math.round(visibleDays.get(i).getTemperatureMin());
                    c++;
                }
            } else {
                int c = 0;
                for (int i = visibleDays.size() - 1; i >= 0; i--) {
                    max[c] = Math.round(WeatherUtils.fahrenheitToCelsius(visibleDays.get(i).getTemperatureMax()));
                    min[c] = Math.round(WeatherUtils.fahrenheitToCelsius(visibleDays.get(i).getTemperatureMin()));
                    c++;
                }
            }
        } else {
            if (isFahrenheit) {
                for (int i = 0; i < visibleDays.size(); i++) {
                    max[i] = Math.round(visibleDays.get(i).getTemperatureMax());
                    min[i] = Math.round(visibleDays.get(i).getTemperatureMin());
                }
            } else {
                for (int i = 0; i < visibleDays.size(); i++) {
                    max[i] = Math.round(WeatherUtils.fahrenheitToCelsius(visibleDays.get(i).getTemperatureMax()));
                    min[i] = Math.round(WeatherUtils.fahrenheitToCelsius(visibleDays.get(i).getTemperatureMin()));
                }
            }
        }

        configureChart(activity, chart, view, max, min);

        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up gestures, legend and axes, all of which are hidden, fits the left axis to the
     * shifted values with one unit of margin, and then builds the data. With the example in
     * updateChartData the left axis spans -5 to 12. Scaling is turned on and then disabled per
     * axis, so the last calls decide that the chart does not zoom.
     */
    private void configureChart(Activity activity, LineChart chart, LinearLayout view, float[] max, float[] min) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(true);
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextColor(Color.WHITE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);

        // both series are shifted by the highest minimum temperature
        float highestMin = WeatherUtils.findMax(min);
        float[] shiftedMin = offsetValues(min, highestMin);
        float[] shiftedMax = offsetValues(max, highestMin);
        float shiftedTop = WeatherUtils.findMax(shiftedMax);
        float shiftedBottom = WeatherUtils.findMin(shiftedMin);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setAxisMaximum(shiftedTop + 1);
        leftAxis.setAxisMinimum(shiftedBottom - 1);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

        // The right axis keeps a fixed range and is disabled; both data sets depend on the left
        // axis.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);


        int padding = getResources().getDimensionPixelSize(R.dimen._12sdp);
        view.setPadding(padding, 0, padding, 0);
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.invalidate();
        // Data is set only after the axes are configured, so the first draw uses these limits.
        styleChartData(activity, chart, max, min);

    }

    /**
     * Returns a new array and leaves the input unchanged; an empty input gives an empty result.
     */
    private float[] offsetValues(float[] input, float offset) {
        float[] values = new float[input.length];

        for (int i = 0; i < input.length; i++) {
            values[i] = input[i] - offset;
        }
        return values;
    }

    /**
     * updateChartData must run first, because it creates the chart data on first use and the lines
     * below read it.
     */
    private void styleChartData(Activity activity, LineChart chart, float[] max, float[] min) {
        updateChartData(activity, chart, max, min);
        // Tapping a point highlights nothing, although each set enables highlighting on its own.
        chart.getData().setHighlightEnabled(false);
        // Each set is drawn as a smoothed, filled curve, both on first creation and on reuse.
        for (ILineDataSet iSet : chart.getData().getDataSets()) {
            LineDataSet set = (LineDataSet) iSet;
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setDrawFilled(true);
        }
    }

    /**
     * Opens the hourly detail for the day at position, passing the location and the day's
     * timestamp. A bad position or a failing transition is logged rather than allowed to crash the
     * screen.
     */
    @Override
    public void onItemStateChanged(View view, int position, boolean state) {
        try {
            long dayTime = visibleDays.get(position).getTime();
            DayHourlyWeatherFragment frag = DayHourlyWeatherFragment.newInstance(addressName, timeZone, latitude, longitude, dayTime, visibleDays.get(position));
            homeActivity.showFragment(frag, true);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
