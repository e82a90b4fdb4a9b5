package com.weather.forecast.daily.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

/**
 * ListView adapter showing a full block of readings for each hour. DataHour temperatures are
 * treated as Fahrenheit, and Celsius is derived only for display.
 */
public class HourlyChartAdapter extends BaseAdapter {

    private Activity activity;
    private boolean useFahrenheit;
    private boolean use12Hour;
    private boolean isEnglish;
    private ArrayList<DataHour> hours;
    private int timeZone = 0;

    /**
     * i is stored as the time zone and z as the Fahrenheit flag. The flag and use12Hour are fixed
     * here, so rows follow a later setting change only through a new adapter.
     */
    public HourlyChartAdapter(Activity activity, ArrayList<DataHour> arrayList, String str, int i, boolean z, boolean isEnglish, boolean shouldUse12Hour) {
        this.activity = activity;
        hours = arrayList;
        timeZone = i;
        useFahrenheit = z;
        use12Hour = shouldUse12Hour;
        this.isEnglish = WeatherUtils.isDeviceLanguageEnglish();
    }

    /**
     * Fills every view of one row. Click listeners are reassigned on each call, so a recycled row
     * acts on the hour it now shows.
     */
    private void fillViewHolder(HourViewHolder holder, DataHour hour) {
        if (useFahrenheit) {
            String degree = "°" + activity.getString(R.string.text_unit_temperature_f);
            // Dew point and feels-like carry the unit inline. The main temperature shows only the
            // number, with the unit in temperatureUnit.
            holder.dewPointText.setText(Math.round(hour.getDewPoint()) + degree);
            holder.windChillText.setText(Math.round(hour.getApparentTemperature()) + degree);
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
            holder.temperatureUnit.setText(activity.getString(R.string.text_unit_temperature_f));
        } else {
            String degree = "°" + activity.getString(R.string.text_unit_temperature_c);
            // Conversion happens before rounding, so each Celsius value is rounded once, from the
            // unrounded Fahrenheit input.
            holder.dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint())) + degree);
            holder.windChillText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature())) + degree);
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
            holder.temperatureUnit.setText(activity.getString(R.string.text_unit_temperature_c));
        }

        holder.windSpeedText.setText(WeatherUtils.formatWindSpeed(activity, hour.getWindSpeed()));
        holder.precipText.setText(WeatherUtils.formatPrecipitationFine(activity,hour.getPrecipIntensity()));

        if (!use12Hour) {
            // Seconds become milliseconds. The 1000L keeps the product long.
            holder.hourText.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeZone, "HH:mm"));
        } else {
            holder.hourText.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeZone, "hh:mm a"));
        }
        holder.dateText.setText(TimeFormatUtil.formatLongDate(hour.getTime() * 1000L, this.timeZone, this.activity));
        // Cloud cover and humidity are fractions, so 0.8 shows as "80%".
        holder.cloudCoverText.setText(Math.round(hour.getCloudCover() * 100.0) + "%");
        holder.humidityText.setText(Math.round(hour.getHumidity() * 100.0) + "%");
        holder.rainProbIcon.setImageResource(WeatherUtils.getHourPrecipIconRes(hour));
        holder.rainProbText.setText(Math.round(hour.getPrecipProbability() * 100.0)  + "%");
        // The UV index is printed as stored, without rounding.
        holder.uvIndexText.setText(hour.getUvIndex() +"");
        holder.pressureText.setText(WeatherUtils.formatPressure(activity, hour.getPressure()));
        holder.windDirectionText.setText(WeatherUtils.getCompassDirection(hour.getWindBearing(), activity));
        holder.weatherStateIcon.setImageResource(WeatherUtils.getWeatherIconRes(hour.getIcon()));

        WeatherUtils.setSummaryText(activity,hour.getSummary(), isEnglish, holder.moreSummaryText);
        // Opens a static info dialog. In code, only its close button dismisses it.
        holder.showDescButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View layout = LayoutInflater.from(activity).inflate(R.layout.dlg_param_info, null);
            builder.setView(layout);
            ImageView btClose = layout.findViewById(R.id.iv_bt_close);
            final AlertDialog dialog = builder.create();
            btClose.setOnClickListener(v1 -> dialog.dismiss());
            dialog.show();
        });

        holder.detailButton.setOnClickListener(v -> showDetailDialog(hour));
    }

    private HourViewHolder createViewHolder(View view) {
        HourViewHolder holder = new HourViewHolder();
        holder.hourText = (TextView) view.findViewById(R.id.tv_time_hour);
        holder.dateText = (TextView) view.findViewById(R.id.tv_date);
        holder.humidityText = (TextView) view.findViewById(R.id.tv_humidity);
        holder.precipText = (TextView) view.findViewById(R.id.tv_precipitation);
        holder.windSpeedText = (TextView) view.findViewById(R.id.tv_wind_speed);
        holder.rainProbText = (TextView) view.findViewById(R.id.tv_rain_probability);
        holder.uvIndexText = (TextView) view.findViewById(R.id.tv_uv_index);
        holder.windChillText = (TextView) view.findViewById(R.id.tv_will_chill);
        holder.dewPointText = (TextView) view.findViewById(R.id.tv_dew_point);
        holder.cloudCoverText = (TextView) view.findViewById(R.id.tv_cloud_cover);
        holder.pressureText = (TextView) view.findViewById(R.id.tv_pressure);
        holder.weatherStateIcon = (ImageView) view.findViewById(R.id.iv_weather_state);
        holder.temperatureText = (TextView) view.findViewById(R.id.iostv_temperature);
        holder.minTempText = (TextView) view.findViewById(R.id.tv_min_temperature);
        holder.maxTempText = (TextView) view.findViewById(R.id.tv_max_temperature);
        holder.windDirectionText = (TextView) view.findViewById(R.id.tv_wind_direct);
        holder.dayText = (TextView) view.findViewById(R.id.tv_day);
        holder.temperatureUnit = (TextView) view.findViewById(R.id.tv_temperature_unit);
        holder.itemTempLayout = (LinearLayout) view.findViewById(R.id.ll_item_temperature);
        holder.rangeTempLayout = (LinearLayout) view.findViewById(R.id.ll_range_temperature);
        holder.blurBackground = view.findViewById(R.id.iv_bg_blur);
        holder.rainProbIcon = (ImageView) view.findViewById(R.id.iv_param_icon_probab);
        holder.showDescButton = (ImageView) view.findViewById(R.id.iv_bt_show_dlg_desc_param);
        holder.detailButton = (ViewGroup) view.findViewById(R.id.ll_bt_detail_day_or_hour);
        holder.moreSummaryText = view.findViewById(R.id.tv_more_summary);

        holder.blockRootView = view.findViewById(R.id.block_data_root_view);
        return holder;
    }


    public int getCount() {
        return hours.size();
    }


    public Object getItem(int i) {
        return hours.get(i);
    }

    /**
     * The id is the position, so ids are not stable when the list changes.
     */
    public long getItemId(int i) {
        return (long) i;
    }


    /**
     * A recycled view reuses the holder stored in its tag. Only a fresh view is inflated and has
     * its holder built.
     */
    @SuppressLint({"SetTextI18n"})
    public View getView(int i, View view, ViewGroup viewGroup) {
        HourViewHolder holder;
        HourViewHolder viewHolder;
        if (view == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            viewHolder = createViewHolder(view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.rv_item_block_data, null));
            view.setTag(viewHolder);
            holder = viewHolder;
        } else {
            holder = (HourViewHolder) view.getTag();
        }
        // Visibility is reset on every call because convertView may come from any row. This
        // adapter always uses the hour form: date and a single temperature shown, with day name,
        // range and blur hidden.
        holder.blurBackground.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.dayText.setVisibility(View.GONE);
        holder.itemTempLayout.setVisibility(View.VISIBLE);
        holder.rangeTempLayout.setVisibility(View.GONE);
        // The background is read from the setting on every bind.
        if (WeatherUtils.isAutoChangeBg(activity)){
            holder.blockRootView.setBackgroundResource(R.drawable.style_bg_black_corner);
        } else {
            holder.blockRootView.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }
        fillViewHolder(holder, (DataHour) getItem(i));

        return view;
    }

    /**
     * The unit here comes from WeatherUtils.isFahrenheit at the moment the dialog opens, not from
     * the constructor flag. The dialog can therefore differ from the row after a setting change.
     */
    private void showDetailDialog(DataHour hour) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dlg_today_weather_detail, null);
        dialog.setView(layout);
        ImageView btClose = layout.findViewById(R.id.iv_day_detail_bt_close);
        ImageView imgSummary = layout.findViewById(R.id.iv_day_detail_img_summary);
        RecyclerView listParametricRV = layout.findViewById(R.id.rv_day_detail_list_params);
        TextView head1 = layout.findViewById(R.id.tv_head1);
        TextView head2 = layout.findViewById(R.id.tv_head2);
        TextView temper = layout.findViewById(R.id.tv_temper);
        TextView summary = layout.findViewById(R.id.tv_summary);
        final AlertDialog dialog1 = dialog.create();
        btClose.setOnClickListener(v -> dialog1.dismiss());
        if (!use12Hour) {
            head1.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeZone, "HH:mm"));
        } else {
            head1.setText(TimeFormatUtil.formatDateInZone(hour.getTime() * 1000L, this.timeZone, "hh:mm a"));
        }
        head2.setText(TimeFormatUtil.formatLongDate(hour.getTime() * 1000L, this.timeZone, this.activity));
        temper.setText((WeatherUtils.isFahrenheit(activity) ?
                                Math.round(hour.getTemperature()) :
                                Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))) + "°");

        imgSummary.setImageResource(WeatherUtils.getWeatherIconRes(hour.getIcon()));

        WeatherUtils.showSummary(activity, hour.getSummary(), summary);

        // Rows appear in the order buildDetailItems adds them.
        ArrayList<DetailItem> listResource = buildDetailItems(hour);
        HourlyDetailAdapter dailyAdapter = new HourlyDetailAdapter(activity, listResource);
        listParametricRV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        listParametricRV.setAdapter(dailyAdapter);
        dialog1.show();
    }

    /**
     * Builds the detail rows in display order. The snow/rain label is chosen only by an exact
     * match between getHourPrecipIconRes and the literal compared below, so any other return value
     * gets the rain label.
     */
    private ArrayList<DetailItem> buildDetailItems(DataHour hour) {
        ArrayList<DetailItem> paramList = new ArrayList();
        boolean useFahrenheit = WeatherUtils.isFahrenheit(activity);
        DetailItem item1 = new DetailItem();
        item1.setIconRes(WeatherUtils.getHourPrecipIconRes(hour));
        // snow icon selects the snow label
        if (item1.getIconRes() == 2131231005){
            item1.setDescription(activity.getString(R.string.text_desc_chance_of_snow) + ": "+ Math.round(hour.getPrecipProbability() * 100.0) + "%");
        } else {
            item1.setDescription(activity.getString(R.string.text_desc_chance_of_rain) + ": "+  Math.round(hour.getPrecipProbability() * 100.0) + "%");
        }
        paramList.add(item1);

        DetailItem item2 = new DetailItem();
        item2.setIconRes(2131230994);
        item2.setDescription(activity.getString(R.string.text_lbl_precipitation) + " "+WeatherUtils.formatPrecipitation(activity, hour.getPrecipIntensity()));
        paramList.add(item2);

        DetailItem item3 = new DetailItem();
        item3.setIconRes(2131230930);
        item3.setDescription(activity.getString(R.string.text_lbl_humidity) + " "+ Math.round(hour.getHumidity()* 100.0) + "%");
        paramList.add(item3);

        // The wind-chill row shows the apparent temperature, converted the same way as in the row
        // view.
        DetailItem item5 = new DetailItem();
        item5.setIconRes(2131230970);
        if (useFahrenheit) {
            item5.setDescription(activity.getText(R.string.text_lbl_wind_chill) + " " + Math.round(hour.getApparentTemperature()) + "°" + activity.getString(R.string.text_unit_temperature_f));
        } else {
            item5.setDescription(activity.getText(R.string.text_lbl_wind_chill) + " " + Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature())) + "°" + activity.getString(R.string.text_unit_temperature_c));
        }
        paramList.add(item5);

        DetailItem item6 = new DetailItem();
        item6.setIconRes(2131230964);
        if (useFahrenheit) {
            item6.setDescription(activity.getString(R.string.text_lbl_dew_point) + ": " + Math.round(hour.getDewPoint()) + "°" + activity.getString(R.string.text_unit_temperature_f));
        } else {
            item6.setDescription(activity.getString(R.string.text_lbl_dew_point) + ": " + Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint())) + "°" + activity.getString(R.string.text_unit_temperature_c));
        }
        paramList.add(item6);

        DetailItem item7 = new DetailItem();
        item7.setIconRes(2131230913);
        item7.setDescription(activity.getText(R.string.text_weather_info_cloud_cover) + " " + Math.round(hour.getCloudCover() * 100.0) + "%");
        paramList.add(item7);

        DetailItem item8 = new DetailItem();
        item8.setIconRes(2131231311);
        item8.setDescription(WeatherUtils.getUvLevelName(activity  , hour.getUvIndex()));
        paramList.add(item8);

        DetailItem item9 = new DetailItem();
        item9.setIconRes(2131231007);
        item9.setDescription(activity.getString(R.string.view_details_weather_lbl_wind_speed) + " " + WeatherUtils.formatWindSpeed(activity, hour.getWindSpeed()));
        paramList.add(item9);

        DetailItem item10 = new DetailItem();
        item10.setIconRes(2131230995);
        item10.setDescription(activity.getString(R.string.view_details_weather_lbl_pressure) + " " + WeatherUtils.formatPressure(activity, hour.getPressure()));
        paramList.add(item10);

        DetailItem item11 = new DetailItem();
        item11.setIconRes(2131231317);
        item11.setDescription(activity.getString(R.string.view_details_weather_lbl_wind_direct) + " " + WeatherUtils.getCompassDirection(hour.getWindBearing(), activity));
        paramList.add(item11);

        return paramList;
    }

    /**
     * Every row shares one type. Whatever value is returned must stay below getViewTypeCount.
     */
    public int getItemViewType(int i) {
        return 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Plain holder for getView. createViewHolder sets its fields once for each inflated view, and
     * the view's tag keeps it for reuse.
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
