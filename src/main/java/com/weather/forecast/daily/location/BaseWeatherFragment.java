/*
 * Base fragment for weather screens. It fills ll_hourly_info_list with inflated items that
 * subclasses bind through bindHourItem or bindDailyItem, draws an hourly temperature line into the
 * chart field, and places native and banner ads taken from AdCache. Between onCreate and onDestroy
 * the fragment sits in the three AdCache listener registries, and a start notification from the
 * lifecycle registry is routed to onTimeFormatChanged. Context lookups go through the overridden
 * getContext, which returns the current activity. Hourly item widths, once measured, are cached
 * per time format in hourWidth12h and hourWidth24h.
 */
package com.weather.forecast.daily.location;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.activity.BaseActivity;
import com.weather.forecast.daily.ads.AdManager;
import com.weather.forecast.daily.ads.StatusBarUtils;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.core.ui.ConfigHolder;
import com.weather.forecast.daily.customview.DegreeValueFormatter;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.m.listener.DestroyListener;
import com.weather.forecast.daily.m.listener.LifecycleListener;
import com.weather.forecast.daily.m.listener.UpdateListener;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.WeatherListener;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

public class BaseWeatherFragment extends androidx.fragment.app.Fragment
        implements WeatherListener, Response.ErrorListener, UpdateListener, DestroyListener, LifecycleListener {
    public HomeActivity homeActivity;

    /**
     * Nothing here assigns chart; while it is null, updateHourlyChart builds the value list but
     * draws nothing.
     */
    protected LineChart chart;
    /**
     * Cached minimum widths for hourly items in each time format; 0 means not yet measured, which
     * makes populateHourlyList measure after layout.
     */
    protected int hourWidth12h;
    protected int hourWidth24h;
    /**
     * The native ad view currently shown; it is destroyed before being replaced and again in
     * onDestroy.
     */
    private NativeAdView adView;

    /**
     * populateHourlyList, populateDailyList and the placeholder lookup in showNativeAds search
     * this view; nothing here assigns it, so it must be set before those calls.
     */
    protected View rootView;

    public BaseWeatherFragment() {
        this.hourWidth12h = 0;
        this.hourWidth24h = 0;
        // The activity is read once at construction, so a later HomeActivity instance is not seen
        // through this field.
        this.homeActivity = HomeActivity.getInstance();
    }

    /**
     * The network and Volley callbacks are no-ops here; subclasses may override them.
     */
    @Override
    public void onError(RequestType requestType, int code, String errMsg) {

    }

    @Override
    public void onSuccess(RequestType requestType, String url, String res) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    protected void bindHourItem(View view, DataHour item, boolean is12HourFormat){

    }

    protected void bindDailyItem(View view, DayData dayData, int position){

    }

    protected void onHourlyLayoutReady() {

    }

    /**
     * Always uses the HomeActivity instance as context; a null msg is shown as the text null.
     */
    public void showToast(String msg){
        Toast.makeText(HomeActivity.getInstance(),""+msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the list and adds one item per entry. With a cached width for the current format,
     * each item gets it as minimum width at once; otherwise widths are equalized 100 ms later.
     * onHourlyLayoutReady runs only in that delayed case.
     */
    protected void populateHourlyList(ArrayList<DataHour> list, int layoutId) {
        LinearLayout llHourly = rootView.findViewById(R.id.ll_hourly_info_list);
        llHourly.removeAllViews();

        boolean is12HourFormat = isTimeFormat12h();
        final int minWidth = (is12HourFormat? hourWidth12h : hourWidth24h);
        for (DataHour item : list) {
            // Inflated with a null root, so the item root's layout_ attributes are ignored and
            // addView supplies default layout params.
            final View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
            bindHourItem(view, item, is12HourFormat);

            // Set min width and add to parent
            if (minWidth > 0) {
                view.setMinimumWidth(minWidth);
            }
            llHourly.addView(view);
        }

        // Example: measured widths of 80, 95 and 90 px give 95, which becomes every item's minimum
        // width and is cached for the current format, so the next call skips this pass.
        if (minWidth == 0) {
            // Item widths are known only after layout, so equalize them later
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // looper thread such as the main thread, where the runnable then touches views.
            handler.postDelayed(() -> {
                final int childCount = llHourly.getChildCount();
                int maxWidth = 0;
                for (int i = 0; i < childCount; i++) {
                    final int currentWidth = llHourly.getChildAt(i).getWidth();
                    if (maxWidth < currentWidth) {
                        maxWidth = currentWidth;
                    }
                }

                // If nothing has been laid out yet, every width reads 0 and nothing is cached, so
                // the next call measures again.
                if (maxWidth > 0) {
                    for (int i = 0; i < childCount; i++) {
                        llHourly.getChildAt(i).setMinimumWidth(maxWidth);
                    }
                    llHourly.requestLayout();

                    if(is12HourFormat){
                        hourWidth12h = maxWidth;
                    }else{
                        hourWidth24h = maxWidth;
                    }
                }

                onHourlyLayoutReady();

            }, 100);
        }
    }

    /**
     * Uses the same container as the hourly list, so daily items replace hourly ones;
     * bindDailyItem also receives each item's index.
     */
    protected void populateDailyList(ArrayList<DayData> list, int layoutId) {
        LinearLayout llHourly = rootView.findViewById(R.id.ll_hourly_info_list);
        llHourly.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            DayData item = list.get(i);
            final View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);

            bindDailyItem(view, item, i);

            // Add to parent
            llHourly.addView(view);
        }
    }

    /**
     * Leaves everything untouched when either container is missing, and hides the ad root when no
     * native ad is cached or ads are not allowed for this context.
     */
    protected void showNativeAds(View rootView, boolean showBackground){
        final ViewGroup adsRoot = rootView.findViewById(R.id.fl_root_ads_container);
        final ViewGroup adsContainer = rootView.findViewById(R.id.cv_native_ads_container);

        if(adsContainer == null || adsRoot == null){
            return;
        }

        if(AdCache.nativeAds == null || AdCache.nativeAds.size() == 0 || !AdManager.isAdAllowed(getContext())){
            adsRoot.setVisibility(View.GONE);
            return;
        }

        // The previous ad view is destroyed before a new one is inflated, so only one is held.
        if (adView != null) {
            adView.destroy();
        }

        adView = AdManager.inflateNativeAd(getContext());
        AdManager.populateNativeAd(adView, AdCache.nextNativeAd());
        adsContainer.removeAllViews();
        adsContainer.addView(adView);

        // The background follows the auto-change-background setting: black corner style when on,
        // blue otherwise.
        if (WeatherUtils.isAutoChangeBg(getContext())){
            adsRoot.setBackgroundResource(R.drawable.style_bg_black_corner);
        }else{
            adsRoot.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }

        adsRoot.setVisibility(View.VISIBLE);

        // With showBackground, the placeholder v_bg_ads is shown for 1000 ms, then swapped for the
        // ad container. The placeholder is looked up in the rootView field, not in the parameter.
        if(showBackground){
            View bgView = this.rootView.findViewById(R.id.v_bg_ads);
            bgView.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);

            new Handler().postDelayed(() -> {
                bgView.setVisibility(View.GONE);
                adsContainer.setVisibility(View.VISIBLE);
            },1000);
        }else{
            adsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the ad root only when AdCache holds an inline ad whose own visibility is VISIBLE;
     * otherwise the root is hidden.
     */
    protected void showBannerAds(View rootView){
        ViewGroup vgAdsContainer = rootView.findViewById(R.id.vg_ads_container2);
        ViewGroup vgAdsRoot = rootView.findViewById(R.id.vg_ads_root);

        if(AdCache.detailInlineAd != null && AdCache.detailInlineAd.getVisibility() == View.VISIBLE){
            vgAdsRoot.setVisibility(View.VISIBLE);
            AdManager.showAdView(getContext(), vgAdsContainer, AdCache.detailInlineAd);
        }else{
            vgAdsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * On API 21 and above, the top padding becomes the status bar height and the other three
     * paddings are set to 0.
     */
    protected void applyStatusBarPadding(View rootView){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            rootView.setPadding(0,statusBarHeight,0,0);
        }
    }

    @Override
    public void onStarted() {
        // AdCache.lifecycleListeners fires this when the unit settings are saved, time format included.
        onTimeFormatChanged();
    }

    @Override
    public void onUpdated() {
        // Do nothing. Sub-class should override
    }

    @Override
    public void onStopped() {

    }

    public void onTimeFormatChanged() {
        // Do nothing. Sub-class should override
    }

    public void onRefresh() {
        // Do nothing. Sub-class should override
    }

    /**
     * The setting is stored as a string; Boolean.parseBoolean is true only for true in any letter
     * case, so null or any other value means 24-hour format.
     */
    public boolean isTimeFormat12h(){
        String strPref = PrefHelper.getStringKey("key_weather_format_time_12h_option", getContext());
        return Boolean.parseBoolean(strPref);
    }

    /**
     * Returns the current activity rather than the host, so every helper here that calls
     * getContext inflates views, reads preferences and builds ads through that activity.
     */
    @Override
    public Context getContext() {
        return BaseActivity.getCurrentActivity();
    }

    // True when the Fahrenheit setting is on: temperatures are then shown as the API sends them.
    public boolean isFahrenheit(){
        return WeatherUtils.isFahrenheit(getContext());
    }

    /**
     * Same string-to-boolean rule as isTimeFormat12h.
     */
    public boolean isDistanceKm(){
        String strPref = PrefHelper.getStringKey("key_weather_distance_km", getContext());
        return Boolean.parseBoolean(strPref);
    }



    /**
     * Returns early for a null chart or an empty list; otherwise turns off touch, drag, zoom,
     * legend and x-axis drawing, so the chart is a static line.
     */
    private void initHourlyChart(ArrayList<Integer> tempList) {
        Log.d("initChartHourly",""+tempList.size());
        if (this.chart == null || tempList.isEmpty()) {
            return;
        }

        applyChartMargins();

        this.chart.getDescription().setEnabled(false);
        this.chart.setDragEnabled(false);
        this.chart.setScaleEnabled(false);
        this.chart.setPinchZoom(false);
        this.chart.setTouchEnabled(false);
        this.chart.setDrawGridBackground(false);
        this.chart.setDragDecelerationEnabled(false);

        setupChartData(tempList);

        this.chart.getLegend().setEnabled(false);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Color int 0 is fully transparent, so the labels are invisible even before the axis is
        // disabled.
        xAxis.setTextColor(0);

        this.chart.getXAxis().setEnabled(false);

    }

    private void applyChartMargins() {
        // The chart's parent must be a LinearLayout for this cast.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams)chart.getLayoutParams();
        // 12-hour format uses the _13sdp side margins, 24-hour format the _5sdp ones.
        if(isTimeFormat12h()){
            layoutParams.rightMargin = layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen._13sdp);
        }else{
            layoutParams.rightMargin = layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen._5sdp);
        }
        chart.setLayoutParams(layoutParams);
    }

    /**
     * Point i has x = i and y = the i-th temperature. The left axis is hidden, but its range still
     * sets the vertical scale.
     */
    private void setupChartData(ArrayList<Integer> itemList) {
        YAxis axisLeft = chart.getAxisLeft();
        setAxisRange(itemList, axisLeft);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setEnabled(false);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < itemList.size(); i++) {
            values.add(new Entry(i, itemList.get(i), null));
        }

        // An existing first data set keeps its styling and only gets new values; only the first
        // call creates and styles one.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet;

            // create a dataset
            dataSet = new LineDataSet(values, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2.0F);
            dataSet.setValueTextSize(getResources().getDimensionPixelSize(R.dimen._11sdp));
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new DegreeValueFormatter(getContext()));

            // On API 18 and above the area under the line is filled with the fill_white drawable;
            // older versions fill with plain white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fill_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);

            // set data
            chart.setData(data);
        }

        chart.invalidate();
    }

    /**
     * The range comes from a sorted copy, so the caller's list, which sets the drawing order,
     * keeps its order. Example: 18, 25, 21 sorts to 18, 21, 25, giving a maximum of 27 and a
     * minimum of 13, so the lowest point sits 5 units above the bottom.
     */
    private void setAxisRange(ArrayList<Integer> itemList, YAxis axisLeft) {
        // Set min-max range
        ArrayList<Integer> sortedList = new ArrayList<>(itemList);
        Collections.sort(sortedList);

        if (!sortedList.isEmpty()) {
            axisLeft.setAxisMaximum(sortedList.get(sortedList.size() - 1) + 2);
            axisLeft.setAxisMinimum(sortedList.get(0) - 5);
        }
    }

    /**
     * Each temperature is rounded to an int, so 21.5 becomes 22 and -0.5 becomes 0. When
     * isFahrenheit() is false, each value is first passed through fahrenheitToCelsius.
     */
    public void updateHourlyChart(ArrayList<DataHour> hourDataList){

        ArrayList<Integer> temps = new ArrayList<>();

        boolean isCelsius = !isFahrenheit();
        // In an RTL layout the values are taken last to first, so the chart's left-most point is
        // the last hour.
        if (isHourlyReversed()) {
            for (int i = hourDataList.size() - 1; i >= 0; i--) {
                DataHour currentHourData = hourDataList.get(i);
                int temperature = (int) Math.round(currentHourData.getTemperature());
                if (isCelsius) {
                    // Rounding happens after conversion, so the Celsius value comes from the raw
                    // temperature, not from an already rounded one.
                    temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currentHourData.getTemperature()));
                }
                temps.add(temperature);
            }
        } else {
            for (DataHour currentHourData : hourDataList) {
                int temperature = (int) Math.round(currentHourData.getTemperature());
                if (isCelsius) {
                    temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currentHourData.getTemperature()));
                }
                temps.add(temperature);
            }
        }

        initHourlyChart(temps);
    }

    public boolean isHourlyReversed() {
        return WeatherUtils.isRtlLayout(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ConfigHolder(this);

        // The fragment joins all three AdCache registries here; onDestroy removes it from the same
        // three, so notifications stop once it is destroyed.
        AdCache.updateListeners.addListener(this);
        AdCache.destroyListeners.addListener(this);
        AdCache.lifecycleListeners.addListener(this);
    }

    @Override
    public void onDestroy() {
        AdCache.updateListeners.removeListener(this);
        AdCache.destroyListeners.removeListener(this);
        AdCache.lifecycleListeners.removeListener(this);
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyed() {

    }

}
