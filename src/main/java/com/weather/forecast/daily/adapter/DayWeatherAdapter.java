/*
 * Fills the rows of a daily-forecast list from a list of DayData, with one reused row view per
 * day, and opens dialogs from buttons inside each row. getView inflates or reuses a row, resets
 * its visibility and background, then hands the day to bindViewHolder, which writes every text and
 * icon and attaches the two button listeners. Temperatures are treated as Fahrenheit and go
 * through fahrenheitToCelsius only in the Celsius branch, and fractional values are multiplied by
 * 100 and rounded to whole percents. The detail dialog gets its rows from buildDetailItems and
 * shows them in a RecyclerView through HourlyDetailAdapter.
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
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;

import java.util.ArrayList;

/**
 * List adapter for the daily forecast.
 *
 * <p>Binds each {@link DayData} to a row that shows a summary,
 * weather icon, and key parameters (humidity, wind, UV, pressure, etc.).
 * Tapping the detail button opens a dialog listing the day's parameters
 * as icon + description rows.
 */
public class DayWeatherAdapter extends BaseAdapter {
    /**
     * Zone id passed to getWeekdayName to pick the weekday shown for each day.
     */
    private String timeZoneId;
    /**
     * Offset passed, together with each timestamp, to formatLongDate and formatClockTime.
     */
    private int timeOffset;
    /**
     * The caller's list itself, not a copy; getCount and getItem read it on every call.
     */
    private ArrayList<DayData> days;
    private Activity activity;
    /**
     * Read once, in the constructor, from the device language and passed to setSummaryText on
     * every bind.
     */
    private boolean isEnglish;
    /**
     * Chooses the unit branch in bindViewHolder; the detail dialog reads the unit from
     * WeatherUtils.isFahrenheit instead.
     */
    private boolean useFahrenheit;

    /**
     * The language check runs only here, so every row keeps that result for the adapter's
     * lifetime.
     */
    public DayWeatherAdapter(Activity activity, ArrayList<DayData> days, String timeZoneId, int timeOffset, boolean isFahrenheit, boolean isDistanceKm, boolean isTimeFormat12h) {
        this.activity = activity;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.timeOffset = timeOffset;
        this.useFahrenheit = isFahrenheit;
        this.isEnglish = WeatherUtils.isDeviceLanguageEnglish();
    }

    /**
     * Writes every field of a row from one day, so a reused row keeps nothing from its previous
     * day. Both button listeners are set again on each bind and capture this day, so a reused row
     * opens the dialogs for the day it now shows.
     */
    private void bindViewHolder(DayViewHolder holder, DayData day) {
        // Fahrenheit values are only rounded: a max of 71.6 shows as 72. Only wind chill and dew
        // point get the unit mark; max and min are shown as bare numbers.
        if (this.useFahrenheit) {
            String unitMark = "°" + this.activity.getString(R.string.text_unit_temperature_f);
            holder.windChillText.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())) + unitMark);
            holder.dewPointText.setText(String.valueOf(Math.round(day.getDewPoint())) + unitMark);
            holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
            holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
        } else {
            // The Celsius path converts first and rounds the converted value, so rounding happens
            // once.
            String unitMark = "°" + this.activity.getString(R.string.text_unit_temperature_c);
            holder.windChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))) + unitMark);
            holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))) + unitMark);
            holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
            holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
        }
        holder.windSpeedText.setText(WeatherUtils.formatWindSpeed(this.activity, day.getWindSpeed()));
        // The intensity is multiplied by 24 before formatting, so 0.05 is passed on as 1.2.
        holder.precipitationText.setText(WeatherUtils.formatPrecipitation(this.activity, day.getPrecipIntensity() * 24.0d));
        // A fraction becomes a rounded percent: 0.456 gives 46%.
        holder.cloudCoverText.setText(Math.round(day.getCloudCover() * 100.0d) + "%");
        String weekdayName = WeatherUtils.getWeekdayName(day.getTime(), this.timeZoneId, this.activity);
        // The day label is emptied, and the weekday name goes into dateText instead.
        holder.dayLabel.setText("");
        holder.dateText.setText(weekdayName);
        // The timestamp is scaled by 1000L for formatLongDate, while getWeekdayName above gets the
        // unscaled value.
        holder.hourText.setText(TimeFormatUtil.formatLongDate(day.getTime() * 1000L, this.timeOffset, this.activity));
        holder.humidityText.setText(Math.round(day.getHumidity() * 100.0d) + "%");
        holder.rainProbabilityText.setText(Math.round(day.getPrecipProbability() * 100.0d) + "%");
        holder.paramIcon.setImageResource(WeatherUtils.getPrecipIconRes(day));
        // Concatenating with an empty string turns the UV value into text, whatever its type.
        holder.uvIndexText.setText("" + day.getUvIndex());
        holder.pressureText.setText(WeatherUtils.formatPressure(this.activity, day.getPressure()));
        holder.windDirectionText.setText(WeatherUtils.getCompassDirection(day.getWindBearing(), this.activity));
        holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIconRes(day.getIcon()));
        WeatherUtils.setSummaryText(this.activity, day.getSummary(), this.isEnglish, holder.summaryText);
        // Each tap builds a new dialog from a fresh layout; its close icon dismisses only that
        // dialog.
        holder.paramInfoButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View paramInfo = LayoutInflater.from(activity).inflate(R.layout.dlg_param_info, null);
                builder.setView(paramInfo);
                ImageView closeButton = paramInfo.findViewById(R.id.iv_bt_close);
                final AlertDialog dialog = builder.create();
                closeButton.setOnClickListener(v ->
                    dialog.dismiss()
                );
                dialog.show();
        });
        holder.detailButton.setOnClickListener(view -> {
            showDetailDialog(day);
        });
    }

    /**
     * Looks up every child view once, right after inflation. getView stores the holder as the
     * view's tag, so reused rows skip these lookups.
     */
    private DayViewHolder createViewHolder(View convertView) {
        DayViewHolder viewHolder = new DayViewHolder();
        viewHolder.hourText = convertView.findViewById(R.id.tv_time_hour);
        viewHolder.dateText = convertView.findViewById(R.id.tv_date);
        viewHolder.humidityText = convertView.findViewById(R.id.tv_humidity);
        viewHolder.precipitationText = convertView.findViewById(R.id.tv_precipitation);
        viewHolder.windSpeedText = convertView.findViewById(R.id.tv_wind_speed);
        viewHolder.rainProbabilityText = convertView.findViewById(R.id.tv_rain_probability);
        viewHolder.uvIndexText = convertView.findViewById(R.id.tv_uv_index);
        viewHolder.windChillText = convertView.findViewById(R.id.tv_will_chill);
        viewHolder.dewPointText = convertView.findViewById(R.id.tv_dew_point);
        viewHolder.cloudCoverText = convertView.findViewById(R.id.tv_cloud_cover);
        viewHolder.pressureText = convertView.findViewById(R.id.tv_pressure);
        viewHolder.weatherIcon = convertView.findViewById(R.id.iv_weather_state);
        viewHolder.summaryText = convertView.findViewById(R.id.tv_more_summary);
        viewHolder.temperatureText = convertView.findViewById(R.id.iostv_temperature);
        viewHolder.minTemperatureText = convertView.findViewById(R.id.tv_min_temperature);
        viewHolder.maxTemperatureText = convertView.findViewById(R.id.tv_max_temperature);
        viewHolder.windDirectionText = convertView.findViewById(R.id.tv_wind_direct);
        viewHolder.dayLabel = convertView.findViewById(R.id.tv_day);
        viewHolder.temperatureUnit = convertView.findViewById(R.id.tv_temperature_unit);
        viewHolder.temperatureItem = convertView.findViewById(R.id.ll_item_temperature);
        viewHolder.temperatureRange = convertView.findViewById(R.id.ll_range_temperature);
        viewHolder.blurBackground = convertView.findViewById(R.id.iv_bg_blur);
        viewHolder.paramIcon = convertView.findViewById(R.id.iv_param_icon_probab);
        viewHolder.paramInfoButton = convertView.findViewById(R.id.iv_bt_show_dlg_desc_param);
        viewHolder.detailButton = convertView.findViewById(R.id.ll_bt_detail_day_or_hour);
        viewHolder.rootView = convertView.findViewById(R.id.block_data_root_view);
        return viewHolder;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every position reports type 0, so all rows come from the same pool of reusable views.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public int getCount() {
        return this.days.size();
    }

    public Object getItem(int position) {
        return this.days.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the slot and not the day in it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no view is offered for reuse, and otherwise takes the holder from
     * the view's tag. The visibility and background steps run on every call because a reused row
     * keeps whatever state it was last given. For example, a row bound while auto background is on
     * gets the first drawable and switches to the second on its next bind once that setting is
     * off.
     */
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied against the list.
            convertView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rv_item_block_data, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DayViewHolder) convertView.getTag();
        }
        // Hides the blur and the single-temperature item and shows the min-max range and both date
        // labels, so each row is in the same layout state before binding.
        viewHolder.blurBackground.setVisibility(View.GONE);
        viewHolder.dateText.setVisibility(View.VISIBLE);
        viewHolder.dayLabel.setVisibility(View.VISIBLE);
        viewHolder.temperatureItem.setVisibility(View.GONE);
        viewHolder.temperatureRange.setVisibility(View.VISIBLE);
        viewHolder.temperatureText.setVisibility(View.GONE);
        if (WeatherUtils.isAutoChangeBg(this.activity)) {
            viewHolder.rootView.setBackgroundResource(R.drawable.style_bg_black_corner);
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }
        // getItem returns Object; the cast back to DayData holds because the list is typed as
        // DayData.
        bindViewHolder(viewHolder, (DayData) getItem(position));
        return convertView;
    }

    /**
     * Builds and shows a new dialog for one day with the weekday and date headers, a min ~ max
     * range, an icon, the summary and a list of parameter rows from buildDetailItems. The unit
     * here comes from WeatherUtils.isFahrenheit at the time of the call, not from the flag given
     * to the constructor.
     */
    private void showDetailDialog(DayData item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dlg_today_weather_detail, null);
        builder.setView(dialogView);
        ImageView closeButton = dialogView.findViewById(R.id.iv_day_detail_bt_close);
        ImageView summaryIcon = dialogView.findViewById(R.id.iv_day_detail_img_summary);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_day_detail_list_params);
        TextView weekdayText = dialogView.findViewById(R.id.tv_head1);
        TextView dateText = dialogView.findViewById(R.id.tv_head2);
        TextView temperatureText = dialogView.findViewById(R.id.tv_temper);
        TextView summary = dialogView.findViewById(R.id.tv_summary);
        // The dialog is created before the close listener is set, because the listener needs the
        // dialog reference to dismiss it.
        final AlertDialog alertDialog = builder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dateText.setText(TimeFormatUtil.formatLongDate(item.getTime() * 1000L, this.timeOffset, this.activity));
        weekdayText.setText(WeatherUtils.getWeekdayName(item.getTime(), this.timeZoneId, this.activity));
        // Both bounds are rounded the same way as in the list row: in Fahrenheit mode a min of
        // 41.4 and a max of 59.6 show as "41° ~ 60°".
        long max = 0;
        long min = 0;
        if (WeatherUtils.isFahrenheit(this.activity)) {
            min = Math.round(item.getTemperatureMin());
            max = Math.round(item.getTemperatureMax());
        } else {
            min = Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMin()));
            max = Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMax()));
        }
        temperatureText.setText(min + "° ~ " + max + "°");
        summaryIcon.setImageResource(WeatherUtils.getWeatherIconRes(item.getIcon()));
        WeatherUtils.showSummary(this.activity, item.getSummary(), summary);
        ArrayList<DetailItem> detailItems = buildDetailItems(item);
        HourlyDetailAdapter detailAdapter = new HourlyDetailAdapter(this.activity, detailItems);
        // false keeps top-to-bottom order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(detailAdapter);
        alertDialog.show();
    }

    /**
     * Returns 13 rows in a fixed order: rain or snow chance, precipitation, humidity, wind chill,
     * dew point, cloud cover, UV level, wind speed, pressure, wind direction, sunrise, sunset and
     * moon phase. The unit is read once at the top and used by the two temperature rows.
     */
    private ArrayList<DetailItem> buildDetailItems(DayData item) {
        ArrayList<DetailItem> detailItems = new ArrayList<>();
        boolean isFahrenheit = WeatherUtils.isFahrenheit(this.activity);

        DetailItem rainItem = new DetailItem();
        // The chance row reuses the precipitation icon choice: when that icon is the snow drawable
        // the label says snow, otherwise rain. The percent is rounded, so 0.375 gives 38%.
        rainItem.setIconRes(WeatherUtils.getPrecipIconRes(item));
        if(rainItem.getIconRes() == R.drawable.ic_snow){
            rainItem.setDescription(this.activity.getString(R.string.text_desc_chance_of_snow)+": "+Math.round(100*item.getPrecipProbability())+"%");
        }else{
            rainItem.setDescription(this.activity.getString(R.string.text_desc_chance_of_rain)+": "+Math.round(100*item.getPrecipProbability())+"%");
        }
        detailItems.add(rainItem);

        DetailItem precipitationItem = new DetailItem();
        precipitationItem.setIconRes(R.drawable.ic_rainy_2);
        // The precipitation row uses the same multiply-by-24 step as the list row, so both show
        // the same amount.
        precipitationItem.setDescription(this.activity.getString(R.string.text_lbl_precipitation)+" "+ WeatherUtils.formatPrecipitation(this.activity,item.getPrecipIntensity()*24d));
        detailItems.add(precipitationItem);

        DetailItem humidityItem = new DetailItem();
        humidityItem.setIconRes(R.drawable.ic_humidity);
        humidityItem.setDescription(this.activity.getString(R.string.text_lbl_humidity)+" "+ Math.round(item.getHumidity()*100d)+"%");
        detailItems.add(humidityItem);

        DetailItem windChillItem = new DetailItem();
        windChillItem.setIconRes(R.drawable.ic_temperature);
        if(isFahrenheit){
            // getText returns a CharSequence, and concatenating it keeps only its plain text,
            // without any styling.
            windChillItem.setDescription(this.activity.getText(R.string.text_lbl_wind_chill)+" "+ Math.round(item.getApparentTemperatureMax())+"°"+this.activity.getString(R.string.text_unit_temperature_f));
        }else{
            windChillItem.setDescription(this.activity.getText(R.string.text_lbl_wind_chill)+" "+ Math.round(WeatherUtils.fahrenheitToCelsius(item.getApparentTemperatureMax()))+"°"+this.activity.getString(R.string.text_unit_temperature_c));
        }
        detailItems.add(windChillItem);

        DetailItem dewPointItem = new DetailItem();
        dewPointItem.setIconRes(R.drawable.ic_dew_point);
        if(isFahrenheit){
            dewPointItem.setDescription( this.activity.getString(R.string.text_lbl_dew_point)+": "+ Math.round(item.getDewPoint())+"°"+this.activity.getString(R.string.text_unit_temperature_f));
        }else {
            dewPointItem.setDescription( this.activity.getString(R.string.text_lbl_dew_point)+": "+ Math.round(WeatherUtils.fahrenheitToCelsius(item.getDewPoint()))+"°"+this.activity.getString(R.string.text_unit_temperature_c));
        }
        detailItems.add(dewPointItem);

        DetailItem cloudCoverItem = new DetailItem();
        cloudCoverItem.setIconRes(R.drawable.ic_cloudy);
        cloudCoverItem.setDescription(this.activity.getText(R.string.text_weather_info_cloud_cover)+" "+ Math.round(item.getCloudCover()*100d)+"%");
        detailItems.add(cloudCoverItem);

        DetailItem uvItem = new DetailItem();
        uvItem.setIconRes(R.drawable.ic_uv_index);
        // The UV value is parsed from text: Float.parseFloat throws NumberFormatException on text
        // that isn't a number and NullPointerException on null.
        uvItem.setDescription(WeatherUtils.getUvLevelName(this.activity, Float.parseFloat(item.getUvIndex())));
        detailItems.add(uvItem);

        DetailItem windSpeedItem = new DetailItem();
        windSpeedItem.setIconRes(R.drawable.ic_wind);
        windSpeedItem.setDescription(this.activity.getString(R.string.view_details_weather_lbl_wind_speed)+" "+ WeatherUtils.formatWindSpeed(this.activity,item.getWindSpeed()));
        detailItems.add(windSpeedItem);

        DetailItem pressureItem = new DetailItem();
        pressureItem.setIconRes(R.drawable.ic_pressure);
        pressureItem.setDescription(this.activity.getString(R.string.view_details_weather_lbl_pressure)+" "+ WeatherUtils.formatPressure(this.activity,item.getPressure()));
        detailItems.add(pressureItem);

        DetailItem windDirectionItem = new DetailItem();
        windDirectionItem.setIconRes(R.drawable.ic_wind_direction);
        windDirectionItem.setDescription(this.activity.getString(R.string.view_details_weather_lbl_wind_direct)+" "+ WeatherUtils.getCompassDirection(item.getWindBearing(),this.activity));
        detailItems.add(windDirectionItem);

        DetailItem sunriseItem = new DetailItem();
        sunriseItem.setIconRes(R.drawable.ic_sunrise);
        // Sunrise and sunset pass their raw time together with the adapter's offset to
        // formatClockTime.
        sunriseItem.setDescription(this.activity.getString(R.string.view_details_weather_lbl_sunrise)+" "+ WeatherUtils.formatClockTime(this.activity,item.getSunriseTime(),this.timeOffset));
        detailItems.add(sunriseItem);

        DetailItem sunsetItem = new DetailItem();
        sunsetItem.setIconRes(R.drawable.ic_sunset);
        sunsetItem.setDescription(this.activity.getString(R.string.view_details_weather_lbl_sunset)+" "+ WeatherUtils.formatClockTime(this.activity,item.getSunsetTime(),this.timeOffset));
        detailItems.add(sunsetItem);

        DetailItem moonPhaseItem = new DetailItem();
        moonPhaseItem.setIconRes(R.drawable.ic_moon);
        // The moon phase is parsed with Double.parseDouble, which throws on text that isn't a
        // number.
        moonPhaseItem.setDescription(this.activity.getString(R.string.lbl_moon_phases)+" "+ WeatherUtils.getMoonPhaseName(Double.parseDouble(item.getMoonPhase()),this.activity));
        detailItems.add(moonPhaseItem);
        return detailItems;
    }

    /**
     * Holds the child views of one inflated row so bindViewHolder can write to them without
     * further lookups; getView only shows or hides some of them.
     */
    public class DayViewHolder {
        TextView rainProbabilityText;
        View blurBackground;
        TextView pressureText;
        TextView dateText;
        TextView temperatureUnit;
        ImageView paramInfoButton;
        LinearLayout temperatureItem;
        ImageView weatherIcon;
        TextView maxTemperatureText;
        ViewGroup detailButton;
        TextView cloudCoverText;
        TextView dewPointText;
        TextView humidityText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView windDirectionText;
        TextView dayLabel;
        ViewGroup rootView;
        TextView precipitationText;
        TextView hourText;
        LinearLayout temperatureRange;
        TextView windChillText;
        ImageView paramIcon;
        TextView summaryText;
        TextView windSpeedText;
        TextView uvIndexText;

        public DayViewHolder() {

        }
    }
}
