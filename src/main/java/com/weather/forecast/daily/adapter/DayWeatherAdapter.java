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
    private String dateFormat;
    private int hourFormat;
    private ArrayList<DayData> days;
    private Activity activity;
    private boolean summaryFlag;
    /**
     * Raw DayData temperatures are treated as Fahrenheit: Celsius mode converts them, Fahrenheit
     * mode shows them unchanged.
     */
    private boolean useFahrenheit;

    public DayWeatherAdapter(Activity activity2, ArrayList<DayData> days2, String dateFormat2, int hourFormat2, boolean useFahrenheit2, boolean cloudCoverEnabled, boolean newItem) {
        this.dateFormat = "";
        this.hourFormat = 0;
        this.activity = activity2;
        this.days = days2;
        this.dateFormat = dateFormat2;
        this.hourFormat = hourFormat2;
        this.useFahrenheit = useFahrenheit2;
        // Fixed at construction from the device language, so a later language change does not
        // affect this adapter.
        this.summaryFlag = WeatherUtils.isDeviceLanguageEnglish();
    }

    private void bindViewHolder(DayViewHolder holder, DayData day) {
        // Only wind chill and dew point carry the unit mark; max and min show bare numbers in both
        // modes.
        if (this.useFahrenheit) {
            String fahrenMark = "°" + this.activity.getString(R.string.text_unit_temperature_f);
            // The wind chill field shows the day's apparent maximum temperature.
            holder.windChillText.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())) + fahrenMark);
            holder.dewPointText.setText(String.valueOf(Math.round(day.getDewPoint())) + fahrenMark);
            holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
            holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
        } else {
            String celsimark = "°" + this.activity.getString(R.string.text_unit_temperature_c);
            holder.windChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))) + celsimark);
            holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))) + celsimark);
            holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
            holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
        }
        holder.windSpeedText.setText(WeatherUtils.formatWindSpeed(this.activity, day.getWindSpeed()));
        // Intensity is multiplied by 24 before formatting, e.g. 0.05 becomes 1.2. The detail
        // dialog uses the same factor, so both views agree.
        holder.precipitationText.setText(WeatherUtils.formatPrecipitation(this.activity, day.getPrecipIntensity() * 24.0d));
        // Fractions are shown as whole percent, e.g. 0.456 → 46%. The same scaling applies to
        // humidity and rain probability.
        holder.cloudCoverText.setText(Math.round(day.getCloudCover() * 100.0d) + "%");
        String day_string = WeatherUtils.getWeekdayName(day.getTime(), this.dateFormat, this.activity);
        // Cleared on every bind; the weekday name goes into dateText instead.
        holder.dayLabel.setText("");
        holder.dateText.setText(day_string);
        // Time is in seconds. The 1000L makes the product a long, e.g. 1700000000 → 1700000000000
        // ms, which would overflow an int.
        holder.hourText.setText(TimeFormatUtil.formatLongDate(day.getTime() * 1000L, this.hourFormat, this.activity));
        holder.humidityText.setText(Math.round(day.getHumidity() * 100.0d) + "%");
        holder.rainProbabilityText.setText(Math.round(day.getPrecipProbability() * 100.0d) + "%");
        holder.paramIcon.setImageResource(WeatherUtils.getPrecipIconRes(day));
        holder.uvIndexText.setText("" + day.getUvIndex());
        holder.pressureText.setText(WeatherUtils.formatPressure(this.activity, day.getPressure()));
        holder.windDirectionText.setText(WeatherUtils.getCompassDirection(day.getWindBearing(), this.activity));
        holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIconRes(day.getIcon()));
        WeatherUtils.setSummaryText(this.activity, day.getSummary(), this.summaryFlag, holder.summaryText);
        // A new dialog is built on every tap, and its close icon is the only control here that
        // dismisses it.
        holder.paramInfoButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View paramInfo = LayoutInflater.from(activity).inflate(R.layout.dlg_param_info, null);
                builder.setView(paramInfo);
                ImageView img_bt_del = (ImageView) paramInfo.findViewById(R.id.iv_bt_close);
                final AlertDialog ad = builder.create();
                img_bt_del.setOnClickListener(v ->
                    ad.dismiss()
                );
                ad.show();
        });
        holder.detailButton.setOnClickListener(view -> {
            showDetailDialog(day);
        });
    }

    /**
     * Looks up every child once per inflated row. Any id missing from rv_item_block_data leaves
     * its field null, and binding then fails.
     */
    private DayViewHolder createViewHolder(View convertView) {
        DayViewHolder viewHolder = new DayViewHolder();
        viewHolder.hourText = (TextView) convertView.findViewById(R.id.tv_time_hour);
        viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
        viewHolder.humidityText = (TextView) convertView.findViewById(R.id.tv_humidity);
        viewHolder.precipitationText = (TextView) convertView.findViewById(R.id.tv_precipitation);
        viewHolder.windSpeedText = (TextView) convertView.findViewById(R.id.tv_wind_speed);
        viewHolder.rainProbabilityText = (TextView) convertView.findViewById(R.id.tv_rain_probability);
        viewHolder.uvIndexText = (TextView) convertView.findViewById(R.id.tv_uv_index);
        viewHolder.windChillText = (TextView) convertView.findViewById(R.id.tv_will_chill);
        viewHolder.dewPointText = (TextView) convertView.findViewById(R.id.tv_dew_point);
        viewHolder.cloudCoverText = (TextView) convertView.findViewById(R.id.tv_cloud_cover);
        viewHolder.pressureText = (TextView) convertView.findViewById(R.id.tv_pressure);
        viewHolder.weatherIcon = (ImageView) convertView.findViewById(R.id.iv_weather_state);
        viewHolder.summaryText = (TextView) convertView.findViewById(R.id.tv_more_summary);
        viewHolder.temperatureText = (TextView) convertView.findViewById(R.id.iostv_temperature);
        viewHolder.minTemperatureText = (TextView) convertView.findViewById(R.id.tv_min_temperature);
        viewHolder.maxTemperatureText = (TextView) convertView.findViewById(R.id.tv_max_temperature);
        viewHolder.windDirectionText = (TextView) convertView.findViewById(R.id.tv_wind_direct);
        viewHolder.dayLabel = (TextView) convertView.findViewById(R.id.tv_day);
        viewHolder.temperatureUnit = (TextView) convertView.findViewById(R.id.tv_temperature_unit);
        viewHolder.temperatureItem = (LinearLayout) convertView.findViewById(R.id.ll_item_temperature);
        viewHolder.temperatureRange = (LinearLayout) convertView.findViewById(R.id.ll_range_temperature);
        viewHolder.blurBackground = convertView.findViewById(R.id.iv_bg_blur);
        viewHolder.paramIcon = (ImageView) convertView.findViewById(R.id.iv_param_icon_probab);
        viewHolder.paramInfoButton = (ImageView) convertView.findViewById(R.id.iv_bt_show_dlg_desc_param);
        viewHolder.detailButton = (ViewGroup) convertView.findViewById(R.id.ll_bt_detail_day_or_hour);
        viewHolder.rootView = (ViewGroup) convertView.findViewById(R.id.block_data_root_view);
        return viewHolder;
    }

    /**
     * getItemViewType must return values below this count; every row here is type 0.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getCount() {
        return this.days.size();
    }

    public Object getItem(int position) {
        return this.days.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder viewHolder;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.rv_item_block_data, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DayViewHolder) convertView.getTag();
        }
        // Visibility and background are reset on every call because the row may be recycled. This
        // list shows the min/max range, never the single temperature.
        viewHolder.blurBackground.setVisibility(View.GONE);
        viewHolder.dateText.setVisibility(View.VISIBLE);
        viewHolder.dayLabel.setVisibility(View.VISIBLE);
        viewHolder.temperatureItem.setVisibility(View.GONE);
        viewHolder.temperatureRange.setVisibility(View.VISIBLE);
        viewHolder.temperatureText.setVisibility(View.GONE);
        // The background preference is read on every bind, so a changed setting shows on the next
        // redraw.
        if (WeatherUtils.isAutoChangeBg(this.activity)) {
            viewHolder.rootView.setBackgroundResource(R.drawable.style_bg_black_corner);
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.style_bg_detail_blue_corner);
        }
        bindViewHolder(viewHolder, (DayData) getItem(position));
        return convertView;
    }

    /**
     * The unit comes from WeatherUtils.isFahrenheit rather than useFahrenheit, so the dialog
     * follows the current setting even if the row was built under the other one.
     */
    private void showDetailDialog(DayData item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dlg_today_weather_detail, null);
        builder.setView(dialogView);
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.iv_day_detail_bt_close);
        ImageView summaryIcon = (ImageView) dialogView.findViewById(R.id.iv_day_detail_img_summary);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_day_detail_list_params);
        TextView head_day = (TextView) dialogView.findViewById(R.id.tv_head1);
        TextView tv_day = (TextView) dialogView.findViewById(R.id.tv_head2);
        TextView temper_info = (TextView) dialogView.findViewById(R.id.tv_temper);
        TextView summary = (TextView) dialogView.findViewById(R.id.tv_summary);
        final AlertDialog alertDialog = builder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_day.setText(TimeFormatUtil.formatLongDate(item.getTime() * 1000L, this.hourFormat, this.activity));
        head_day.setText(WeatherUtils.getWeekdayName(item.getTime(), this.dateFormat, this.activity));
        long mx = 0;
        long min = 0;
        if (WeatherUtils.isFahrenheit(this.activity)) {
            min = Math.round(item.getTemperatureMin());
            mx = Math.round(item.getTemperatureMax());
        } else {
            min = Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMin()));
            mx = Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMax()));
        }
        // Example in Fahrenheit mode: min 49.6 and max 71.5 give "50° ~ 72°".
        temper_info.setText(min + "° ~ " + mx + "°");
        summaryIcon.setImageResource(WeatherUtils.getWeatherIconRes(item.getIcon()));
        WeatherUtils.showSummary(this.activity, item.getSummary(), summary);
        ArrayList<DetailItem> list_data = buildDetailItems(item);
        HourlyDetailAdapter detailAdapter = new HourlyDetailAdapter(this.activity, list_data);
        // 1 is LinearLayoutManager.VERTICAL; false keeps top-to-bottom order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        recyclerView.setAdapter(detailAdapter);
        alertDialog.show();
    }

    /**
     * The order of additions is the display order of rows in the dialog.
     */
    private ArrayList<DetailItem> buildDetailItems(DayData item) {
        ArrayList<DetailItem> list_data = new ArrayList<>();
        boolean isF = WeatherUtils.isFahrenheit(this.activity);

        DetailItem di_1 = new DetailItem();
        di_1.setIconRes(WeatherUtils.getPrecipIconRes(item));
        // The label choice relies on getPrecipIconRes returning exactly this literal id; any other
        // id gets the rain label.
        if(di_1.getIconRes() == 2131231005){
            // Probability 0.35 shows as "35%".
            di_1.setDescription(this.activity.getString(R.string.text_desc_chance_of_snow)+": "+Math.round(100*item.getPrecipProbability())+"%");
        }else{
            di_1.setDescription(this.activity.getString(R.string.text_desc_chance_of_rain)+": "+Math.round(100*item.getPrecipProbability())+"%");
        }
        list_data.add(di_1);

        DetailItem di_2 = new DetailItem();
        // The literal icon ids here must equal the generated resource ids of the intended
        // drawables.
        di_2.setIconRes(2131230994);
        di_2.setDescription(this.activity.getString(R.string.text_lbl_precipitation)+" "+ WeatherUtils.formatPrecipitation(this.activity,item.getPrecipIntensity()*24d));
        list_data.add(di_2);

        DetailItem di_3 = new DetailItem();
        di_3.setIconRes(2131230930);
        di_3.setDescription(this.activity.getString(R.string.text_lbl_humidity)+" "+ Math.round(item.getHumidity()*100d)+"%");
        list_data.add(di_3);

        DetailItem di_4 = new DetailItem();
        di_4.setIconRes(2131230970);
        if(isF){
            // Like the row, wind chill shows the apparent maximum temperature.
            String val = this.activity.getText(R.string.text_lbl_wind_chill)+" "+ Math.round(item.getApparentTemperatureMax())+"°"+this.activity.getString(R.string.text_unit_temperature_f);
            di_4.setDescription(val);
        }else{
            String val = this.activity.getText(R.string.text_lbl_wind_chill)+" "+ Math.round(WeatherUtils.fahrenheitToCelsius(item.getApparentTemperatureMax()))+"°"+this.activity.getString(R.string.text_unit_temperature_c);
            di_4.setDescription(val);
        }
        list_data.add(di_4);

        DetailItem di_7 = new DetailItem();
        di_7.setIconRes(2131230964);
        if(isF){
            String val =  this.activity.getString(R.string.text_lbl_dew_point)+": "+ Math.round(item.getDewPoint())+"°"+this.activity.getString(R.string.text_unit_temperature_f);
            di_7.setDescription(val);
        }else {
            String val =  this.activity.getString(R.string.text_lbl_dew_point)+": "+ Math.round(WeatherUtils.fahrenheitToCelsius(item.getDewPoint()))+"°"+this.activity.getString(R.string.text_unit_temperature_c);
            di_7.setDescription(val);
        }
        list_data.add(di_7);

        DetailItem di_5 = new DetailItem();
        di_5.setIconRes(2131230913);
        di_5.setDescription(this.activity.getText(R.string.text_weather_info_cloud_cover)+" "+ Math.round(item.getCloudCover()*100d)+"%");
        list_data.add(di_5);

        DetailItem di_6 = new DetailItem();
        di_6.setIconRes(2131231311);
        // The dialog shows a UV level name, while the row shows the raw index.
        di_6.setDescription(WeatherUtils.getUvLevelName(this.activity, Float.parseFloat(item.getUvIndex())));
        list_data.add(di_6);

        DetailItem di_8 = new DetailItem();
        di_8.setIconRes(2131231007);
        di_8.setDescription(this.activity.getString(R.string.view_details_weather_lbl_wind_speed)+" "+ WeatherUtils.formatWindSpeed(this.activity,item.getWindSpeed()));
        list_data.add(di_8);

        DetailItem di_9 = new DetailItem();
        di_9.setIconRes(2131230995);
        di_9.setDescription(this.activity.getString(R.string.view_details_weather_lbl_pressure)+" "+ WeatherUtils.formatPressure(this.activity,item.getPressure()));
        list_data.add(di_9);

        DetailItem di_10 = new DetailItem();
        di_10.setIconRes(2131231317);
        di_10.setDescription(this.activity.getString(R.string.view_details_weather_lbl_wind_direct)+" "+ WeatherUtils.getCompassDirection(item.getWindBearing(),this.activity));
        list_data.add(di_10);

        DetailItem di_12 = new DetailItem();
        di_12.setIconRes(2131230968);
        // Sunrise and sunset use the same hourFormat as the row's date line.
        di_12.setDescription(this.activity.getString(R.string.view_details_weather_lbl_sunrise)+" "+ WeatherUtils.formatClockTime(this.activity,item.getSunriseTime(),this.hourFormat));
        list_data.add(di_12);

        DetailItem di_11 = new DetailItem();
        di_11.setIconRes(2131230969);
        di_11.setDescription(this.activity.getString(R.string.view_details_weather_lbl_sunset)+" "+ WeatherUtils.formatClockTime(this.activity,item.getSunsetTime(),this.hourFormat));
        list_data.add(di_11);

        DetailItem di_14 = new DetailItem();
        di_14.setIconRes(2131230966);
        // Moon phase is stored as a string and parsed here. A non-numeric value throws, and
        // because this runs before show(), the dialog is not displayed.
        di_14.setDescription(this.activity.getString(R.string.lbl_moon_phases)+" "+ WeatherUtils.getMoonPhaseName(Double.parseDouble(item.getMoonPhase()),this.activity));
        list_data.add(di_14);
        return list_data;
    }

    /**
     * Stored as the row's tag, with all fields filled once by createViewHolder.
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
