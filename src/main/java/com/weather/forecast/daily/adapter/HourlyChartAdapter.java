/*
 * Shows one block per forecast hour in a list of detailed hourly readings. getView inflates or
 * reuses a row, resets which sub-views are visible, picks a background and hands the hour to
 * fillViewHolder, which writes each reading into the row's cached HourViewHolder. Readings arrive
 * in Fahrenheit and are converted to Celsius only when the unit flag fixed at construction says
 * so. Each row's detail button opens a dialog from showDetailDialog, whose readings are built by
 * buildDetailItems and shown through HourlyDetailAdapter in a vertical RecyclerView. The activity
 * supplies strings, inflation and dialogs, and the hour list is kept by reference and read by
 * position.
 */
package com.weather.forecast.daily.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;

import java.util.ArrayList;

public class HourlyChartAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * fillViewHolder reads this flag, but the detail dialog ignores it and asks
     * WeatherUtils.isFahrenheit again each time it opens, so the row and the dialog can show
     * different units.
     */
    private boolean useFahrenheit;
    private boolean use12Hour;
    /**
     * Found once from the device language and passed to setSummaryText on every bind.
     */
    private boolean isEnglish;
    private ArrayList<DataHour> hours;
    /**
     * Passed with each timestamp to TimeFormatUtil, both for row labels and for the detail dialog
     * header.
     */
    private int timeOffset = 0;

    /**
     * The Fahrenheit flag and use12Hour are fixed here, so rows follow a later setting change only
     * through a new adapter.
     */
    public HourlyChartAdapter(Activity activity, ArrayList<DataHour> hours, String timeZoneId, int timeOffset, boolean isFahrenheit, boolean isDistanceKm, boolean use12Hour) {
        this.activity = activity;
        this.hours = hours;
        this.timeOffset = timeOffset;
        useFahrenheit = isFahrenheit;
        this.use12Hour = use12Hour;
        this.isEnglish = WeatherUtils.isDeviceLanguageEnglish();
    }

    /**
     * Writes every reading of one hour into a holder. Rows are recycled, so each field and both
     * click listeners are set again on every call, and nothing from the hour shown before
     * survives.
     */
    private void fillViewHolder(HourViewHolder holder, DataHour hour) {
        // The raw values are treated as Fahrenheit. This branch only rounds them, so 68.4 becomes
        // 68, while the other branch first passes each value through fahrenheitToCelsius.
        if (useFahrenheit) {
            String degree = "°" + activity.getString(R.string.text_unit_temperature_f);
            holder.dewPointText.setText(Math.round(hour.getDewPoint()) + degree);
            holder.windChillText.setText(Math.round(hour.getApparentTemperature()) + degree);
            // The main temperature has no degree sign, because its unit letter goes into the
            // separate temperatureUnit view.
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
            holder.temperatureUnit.setText(activity.getString(R.string.text_unit_temperature_f));
        } else {
            String degree = "°" + activity.getString(R.string.text_unit_temperature_c);
            holder.dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint())) + degree);
            holder.windChillText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature())) + degree);
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
            holder.temperatureUnit.setText(activity.getString(R.string.text_unit_temperature_c));
        }

        holder.windSpeedText.setText(WeatherUtils.formatWindSpeed(activity, hour.getWindSpeed()));
        holder.precipText.setText(WeatherUtils.formatPrecipitationFine(activity,hour.getPrecipIntensity()));

        // The time is scaled by 1000 before formatting. 1000L keeps the product in long
        // arithmetic, so a value near 1,700,000,000 does not overflow int. HH:mm gives a 24-hour
        // time, and hh:mm a adds the AM/PM marker.
        if (!use12Hour) {
            holder.hourText.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            holder.hourText.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeOffset, "hh:mm a"));
        }
        holder.dateText.setText(TimeFormatUtil.formatLongDate(hour.getTime() * 1000L, this.timeOffset, this.activity));
        // Cloud cover, humidity and rain chance are treated as fractions: 0.375 × 100 = 37.5,
        // which Math.round turns into 38%.
        holder.cloudCoverText.setText(Math.round(hour.getCloudCover() * 100.0) + "%");
        holder.humidityText.setText(Math.round(hour.getHumidity() * 100.0) + "%");
        holder.rainProbIcon.setImageResource(WeatherUtils.getHourPrecipIconRes(hour));
        holder.rainProbText.setText(Math.round(hour.getPrecipProbability() * 100.0)  + "%");
        // The UV index is concatenated as it is, without rounding.
        holder.uvIndexText.setText(hour.getUvIndex() +"");
        holder.pressureText.setText(WeatherUtils.formatPressure(activity, hour.getPressure()));
        holder.windDirectionText.setText(WeatherUtils.getCompassDirection(hour.getWindBearing(), activity));
        holder.weatherStateIcon.setImageResource(WeatherUtils.getWeatherIconRes(hour.getIcon()));

        WeatherUtils.setSummaryText(activity,hour.getSummary(), isEnglish, holder.moreSummaryText);
        // This dialog inflates only the static dlg_param_info layout and its close button. It
        // shows nothing from this hour.
        holder.showDescButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View layout = LayoutInflater.from(activity).inflate(R.layout.dlg_param_info, null);
            builder.setView(layout);
            ImageView btClose = layout.findViewById(R.id.iv_bt_close);
            final AlertDialog dialog = builder.create();
            btClose.setOnClickListener(v1 -> dialog.dismiss());
            dialog.show();
        });

        // The lambda captures the hour bound now, so a recycled row opens the detail dialog for
        // its current hour.
        holder.detailButton.setOnClickListener(v -> showDetailDialog(hour));
    }

    /**
     * Looks up each sub-view once per inflated row. getView keeps the result as the view's tag, so
     * recycled rows skip these lookups.
     */
    private HourViewHolder createViewHolder(View view) {
        HourViewHolder holder = new HourViewHolder();
        holder.hourText = view.findViewById(R.id.tv_time_hour);
        holder.dateText = view.findViewById(R.id.tv_date);
        holder.humidityText = view.findViewById(R.id.tv_humidity);
        holder.precipText = view.findViewById(R.id.tv_precipitation);
        holder.windSpeedText = view.findViewById(R.id.tv_wind_speed);
        holder.rainProbText = view.findViewById(R.id.tv_rain_probability);
        holder.uvIndexText = view.findViewById(R.id.tv_uv_index);
        holder.windChillText = view.findViewById(R.id.tv_will_chill);
        holder.dewPointText = view.findViewById(R.id.tv_dew_point);
        holder.cloudCoverText = view.findViewById(R.id.tv_cloud_cover);
        holder.pressureText = view.findViewById(R.id.tv_pressure);
        holder.weatherStateIcon = view.findViewById(R.id.iv_weather_state);
        holder.temperatureText = view.findViewById(R.id.iostv_temperature);
        holder.minTempText = view.findViewById(R.id.tv_min_temperature);
        holder.maxTempText = view.findViewById(R.id.tv_max_temperature);
        holder.windDirectionText = view.findViewById(R.id.tv_wind_direct);
        holder.dayText = view.findViewById(R.id.tv_day);
        holder.temperatureUnit = view.findViewById(R.id.tv_temperature_unit);
        holder.itemTempLayout = view.findViewById(R.id.ll_item_temperature);
        holder.rangeTempLayout = view.findViewById(R.id.ll_range_temperature);
        holder.blurBackground = view.findViewById(R.id.iv_bg_blur);
        holder.rainProbIcon = view.findViewById(R.id.iv_param_icon_probab);
        holder.showDescButton = view.findViewById(R.id.iv_bt_show_dlg_desc_param);
        holder.detailButton = view.findViewById(R.id.ll_bt_detail_day_or_hour);
        holder.moreSummaryText = view.findViewById(R.id.tv_more_summary);

        holder.blockRootView = view.findViewById(R.id.block_data_root_view);
        return holder;
    }


    public int getCount() {
        return hours.size();
    }


    public Object getItem(int position) {
        return hours.get(position);
    }

    /**
     * The position is used as the id, so ids follow list order and not the hour itself.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * Inflates rv_item_block_data only when no recycled view is given, and attaches a fresh holder
     * as its tag. A reused view's tag is cast back to HourViewHolder, so any view passed in must
     * have come from this method.
     */
    @SuppressLint({"SetTextI18n"})
    public View getView(int position, View view, ViewGroup parent) {
        HourViewHolder holder;
        if (view == null) {
            view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rv_item_block_data, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HourViewHolder) view.getTag();
        }
        // Visibility is reset on every bind to the hourly arrangement: the single temperature and
        // the date are shown, while the day label and the min/max range are hidden.
        holder.blurBackground.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.dayText.setVisibility(View.GONE);
        holder.itemTempLayout.setVisibility(View.VISIBLE);
        holder.rangeTempLayout.setVisibility(View.GONE);
        // WeatherUtils.isAutoChangeBg is asked again on every bind, so a change takes effect on
        // the next redraw without building a new adapter.
        if (WeatherUtils.isAutoChangeBg(activity)){
            holder.blockRootView.setBackgroundResource(R.drawable.style_bg_black_corner);
        } else {
            holder.blockRootView.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }
        fillViewHolder(holder, (DataHour) getItem(position));

        return view;
    }

    /**
     * Builds a fresh dialog on each tap from dlg_today_weather_detail. The header time and long
     * date use the same format flag and offset as the row, and the large temperature, icon and
     * summary come from the hour. The remaining readings go into the RecyclerView. The close
     * listener captures the dialog, so it is attached after create().
     */
    private void showDetailDialog(DataHour hour) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dlg_today_weather_detail, null);
        builder.setView(layout);
        ImageView btClose = layout.findViewById(R.id.iv_day_detail_bt_close);
        ImageView imgSummary = layout.findViewById(R.id.iv_day_detail_img_summary);
        RecyclerView listParametricRV = layout.findViewById(R.id.rv_day_detail_list_params);
        TextView head1 = layout.findViewById(R.id.tv_head1);
        TextView head2 = layout.findViewById(R.id.tv_head2);
        TextView temper = layout.findViewById(R.id.tv_temper);
        TextView summary = layout.findViewById(R.id.tv_summary);
        final AlertDialog dialog = builder.create();
        btClose.setOnClickListener(v -> dialog.dismiss());
        if (!use12Hour) {
            head1.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            head1.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeOffset, "hh:mm a"));
        }
        head2.setText(TimeFormatUtil.formatLongDate(hour.getTime() * 1000L, this.timeOffset, this.activity));
        // The unit comes from WeatherUtils.isFahrenheit at tap time and not from the constructor
        // flag. Only a bare degree sign follows the number.
        temper.setText((WeatherUtils.isFahrenheit(activity) ?
                                Math.round(hour.getTemperature()) :
                                Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))) + "°");

        imgSummary.setImageResource(WeatherUtils.getWeatherIconRes(hour.getIcon()));

        WeatherUtils.showSummary(activity, hour.getSummary(), summary);

        ArrayList<DetailItem> detailItems = buildDetailItems(hour);
        HourlyDetailAdapter detailAdapter = new HourlyDetailAdapter(activity, detailItems);
        listParametricRV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        listParametricRV.setAdapter(detailAdapter);
        dialog.show();
    }

    /**
     * Returns ten items in a fixed order: rain or snow chance, precipitation, humidity, wind
     * chill, dew point, cloud cover, UV, wind speed, pressure and wind direction.
     * HourlyDetailAdapter receives them in this order.
     */
    private ArrayList<DetailItem> buildDetailItems(DataHour hour) {
        ArrayList<DetailItem> paramList = new ArrayList<>();
        // This local flag shadows the field, so these items follow the same unit as the dialog
        // header rather than the row.
        boolean useFahrenheit = WeatherUtils.isFahrenheit(activity);
        DetailItem rainItem = new DetailItem();
        rainItem.setIconRes(WeatherUtils.getHourPrecipIconRes(hour));
        // snow icon selects the snow label
        if (rainItem.getIconRes() == R.drawable.ic_snow){
            rainItem.setDescription(activity.getString(R.string.text_desc_chance_of_snow) + ": "+ Math.round(hour.getPrecipProbability() * 100.0) + "%");
        } else {
            rainItem.setDescription(activity.getString(R.string.text_desc_chance_of_rain) + ": "+  Math.round(hour.getPrecipProbability() * 100.0) + "%");
        }
        paramList.add(rainItem);

        DetailItem precipitationItem = new DetailItem();
        precipitationItem.setIconRes(R.drawable.ic_rainy_2);
        // Formatted with formatPrecipitation, while the row formats the same intensity with
        // formatPrecipitationFine.
        precipitationItem.setDescription(activity.getString(R.string.text_lbl_precipitation) + " "+WeatherUtils.formatPrecipitation(activity, hour.getPrecipIntensity()));
        paramList.add(precipitationItem);

        DetailItem humidityItem = new DetailItem();
        humidityItem.setIconRes(R.drawable.ic_humidity);
        humidityItem.setDescription(activity.getString(R.string.text_lbl_humidity) + " "+ Math.round(hour.getHumidity()* 100.0) + "%");
        paramList.add(humidityItem);

        DetailItem windChillItem = new DetailItem();
        windChillItem.setIconRes(R.drawable.ic_temperature);
        if (useFahrenheit) {
            windChillItem.setDescription(activity.getText(R.string.text_lbl_wind_chill) + " " + Math.round(hour.getApparentTemperature()) + "°" + activity.getString(R.string.text_unit_temperature_f));
        } else {
            windChillItem.setDescription(activity.getText(R.string.text_lbl_wind_chill) + " " + Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature())) + "°" + activity.getString(R.string.text_unit_temperature_c));
        }
        paramList.add(windChillItem);

        DetailItem dewPointItem = new DetailItem();
        dewPointItem.setIconRes(R.drawable.ic_dew_point);
        if (useFahrenheit) {
            dewPointItem.setDescription(activity.getString(R.string.text_lbl_dew_point) + ": " + Math.round(hour.getDewPoint()) + "°" + activity.getString(R.string.text_unit_temperature_f));
        } else {
            dewPointItem.setDescription(activity.getString(R.string.text_lbl_dew_point) + ": " + Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint())) + "°" + activity.getString(R.string.text_unit_temperature_c));
        }
        paramList.add(dewPointItem);

        DetailItem cloudCoverItem = new DetailItem();
        cloudCoverItem.setIconRes(R.drawable.ic_cloudy);
        cloudCoverItem.setDescription(activity.getText(R.string.text_weather_info_cloud_cover) + " " + Math.round(hour.getCloudCover() * 100.0) + "%");
        paramList.add(cloudCoverItem);

        DetailItem uvItem = new DetailItem();
        uvItem.setIconRes(R.drawable.ic_uv_index);
        // The UV item text is only what getUvLevelName returns for the index, with no label in
        // front.
        uvItem.setDescription(WeatherUtils.getUvLevelName(activity  , hour.getUvIndex()));
        paramList.add(uvItem);

        DetailItem windSpeedItem = new DetailItem();
        windSpeedItem.setIconRes(R.drawable.ic_wind);
        windSpeedItem.setDescription(activity.getString(R.string.view_details_weather_lbl_wind_speed) + " " + WeatherUtils.formatWindSpeed(activity, hour.getWindSpeed()));
        paramList.add(windSpeedItem);

        DetailItem pressureItem = new DetailItem();
        pressureItem.setIconRes(R.drawable.ic_pressure);
        pressureItem.setDescription(activity.getString(R.string.view_details_weather_lbl_pressure) + " " + WeatherUtils.formatPressure(activity, hour.getPressure()));
        paramList.add(pressureItem);

        DetailItem windDirectionItem = new DetailItem();
        windDirectionItem.setIconRes(R.drawable.ic_wind_direction);
        windDirectionItem.setDescription(activity.getString(R.string.view_details_weather_lbl_wind_direct) + " " + WeatherUtils.getCompassDirection(hour.getWindBearing(), activity));
        paramList.add(windDirectionItem);

        return paramList;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches the sub-views of one inflated row. One instance sits in each row's tag and is
     * refilled on every bind.
     */
    public class HourViewHolder {

        View blurBackground;

        TextView dateText;

        TextView dayText;

        TextView dewPointText;

        LinearLayout itemTempLayout;

        TextView precipText;

        TextView rainProbText;

        TextView temperatureText;

        TextView temperatureUnit;

        TextView uvIndexText;

        TextView windChillText;

        TextView windDirectionText;

        TextView windSpeedText;

        TextView cloudCoverText;
        TextView pressureText;
        ImageView rainProbIcon;
        TextView hourText;
        TextView humidityText;
        TextView maxTempText;
        TextView minTempText;
        LinearLayout rangeTempLayout;
        ImageView showDescButton;

        ViewGroup detailButton;

        TextView moreSummaryText;

        ImageView weatherStateIcon;

        ViewGroup blockRootView;
    }
}
