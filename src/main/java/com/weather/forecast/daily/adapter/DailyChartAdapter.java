/*
 * Fills a daily temperature chart in which each row shows a weekday label, the min and max
 * temperatures, a vertical bar sized by layoutBars, a weather icon, the rain chance and the
 * humidity. Row data comes from two parallel lists read at the same position. chartFields sets the
 * row count and the bar geometry, and dayDataList supplies the date and weather values. Tapping
 * the weekday label reports that row to the ItemStateListener.
 */
package com.weather.forecast.daily.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.model.BarChartField;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.ads.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.DailyChartViewHolder> {

    private List<BarChartField> chartFields;
    /**
     * Read at the same index as chartFields, so it must hold at least as many entries as
     * getItemCount returns.
     */
    private ArrayList<DayData> dayDataList;
    private Context context;
    private String timeZone;
    private ItemStateListener itemClickListener;
    /**
     * 100dp converted to pixels once, in the constructor; layoutBars maps the whole chart
     * temperature range onto this many pixels of vertical space.
     */
    private int itemWidth = 0;

    public DailyChartAdapter(Context context, List<BarChartField> chartFields, ArrayList<DayData> dayDataList, String timeZone, ItemStateListener itemClickListener) {
        this.context = context;
        this.chartFields = chartFields;
        this.dayDataList = dayDataList;
        this.timeZone = timeZone;
        this.itemClickListener = itemClickListener;
        itemWidth = UtilsLib.convertDPtoPixel(context, 100);
    }

    @Override
    public int getItemCount() {
        // The row count follows chartFields alone, not dayDataList.
        return chartFields.size();
    }

    @Override
    public void onBindViewHolder(DailyChartViewHolder holder, final int position) {
        DayData dayData = dayDataList.get(position);
        // DayData time is in seconds, so it is scaled to milliseconds; the "EEE" pattern yields
        // the short weekday name in the given time zone.
        String dayDayOfWeek = WeatherUtils.formatDateTime(dayData.getTime() * 1000L, timeZone, "EEE");
        holder.dayOfWeekText.setText(dayDayOfWeek);
        holder.dayOfWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the position passed is the one captured when the
                // row was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemStateChanged(v, position, false);
                }
            }
        });
        StringBuilder minTemperatureBuilder = new StringBuilder();
        StringBuilder maxTemperatureBuilder = new StringBuilder();
        // In RTL the degree sign goes before the number, for example " °25", while LTR gives "
        // 25°"; the leading space is trimmed away before display.
        if (WeatherUtils.isRtlLayout(context)) {
            minTemperatureBuilder.append(" ");
            maxTemperatureBuilder.append(" ");

            // The degree sign is appended only on API 21 and above; older devices show the bare
            // number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                minTemperatureBuilder.append("°");
                maxTemperatureBuilder.append("°");
            }
            minTemperatureBuilder.append(chartFields.get(position).min);
            maxTemperatureBuilder.append(chartFields.get(position).max);
        } else {
            minTemperatureBuilder.append(" ");
            minTemperatureBuilder.append(chartFields.get(position).min);

            maxTemperatureBuilder.append(" ");
            maxTemperatureBuilder.append(chartFields.get(position).max);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                minTemperatureBuilder.append("°");
                maxTemperatureBuilder.append("°");
            }
        }
        holder.minTempText.setText(minTemperatureBuilder.toString().trim());
        holder.maxTempText.setText(maxTemperatureBuilder.toString().trim());
        layoutBars(holder.chartItemIcon, holder.minTempText, holder.maxTempText, chartFields.get(position));
        holder.summaryIcon.setImageResource(WeatherUtils.getAlternateWeatherIconRes(dayData.getIcon()));
        holder.rainChanceIcon.setImageResource(WeatherUtils.getPrecipIconRes(dayData));
        // The probability is a 0–1 fraction, so 0.456 becomes 45.6, which rounds to "46%".
        holder.rainChanceText.setText((Math.round(dayData.getPrecipProbability() * 100.0)) + "%");
        holder.humidityText.setText((Math.round(dayData.getHumidity() * 100.0)) + "%");
    }

    @Override
    public DailyChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyChartViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_daily_chart_full, parent, false));
    }

    // Bar height and label margins are scaled to the whole chart's temperature range
    private void layoutBars(View chartItemIcon, View tvTemperMin, View tvTemperMax, BarChartField barChartField) {
        // Example with itemWidth 300 px, chart range tempMin 10 to tempMax 30 (scale 20) and a day
        // from 15 to 25: the bar is 300*10/20 = 150, the top margin is 300*5/20 = 75 and the
        // bottom margin is 300*5/20 = 75, and these add up to itemWidth.
        int min = barChartField.min;
        int max = barChartField.max;
        double scale = Math.abs(barChartField.tempMax - barChartField.tempMin);
        int barHeight = (int) (itemWidth * Math.abs(max - min) / scale);
        int barTopMargin = (int) (itemWidth * Math.abs(barChartField.tempMax - max) / scale);
        int barBottomMargin = (int) (itemWidth * Math.abs(min - barChartField.tempMin) / scale);
        int barLeftMargin = 0;

        try {
            // The casts need LinearLayout parents; a failed cast is logged and any params not yet
            // applied stay unchanged.
            LinearLayout.LayoutParams barLayoutParam = (LinearLayout.LayoutParams) chartItemIcon.getLayoutParams();
            barLayoutParam.height = barHeight;
            chartItemIcon.setLayoutParams(barLayoutParam);

            LinearLayout.LayoutParams textTopLayoutParam = (LinearLayout.LayoutParams) tvTemperMax.getLayoutParams();
            // The top margin pushes the max label down by the gap between the chart maximum and
            // this day's max, so it lines up with the bar top.
            textTopLayoutParam.setMargins(barLeftMargin, barTopMargin, 0, 0);
            tvTemperMax.setLayoutParams(textTopLayoutParam);

            LinearLayout.LayoutParams textBottomLayoutParam = (LinearLayout.LayoutParams) tvTemperMin.getLayoutParams();
            // The bottom margin lifts the min label by the gap between this day's min and the
            // chart minimum.
            textBottomLayoutParam.setMargins(barLeftMargin, 0, barLeftMargin, barBottomMargin);
            tvTemperMin.setLayoutParams(textBottomLayoutParam);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class DailyChartViewHolder extends RecyclerView.ViewHolder {

        public TextView maxTempText;
        public TextView minTempText;
        public ImageView chartItemIcon;
        public TextView dayOfWeekText;
        public ImageView summaryIcon;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public TextView humidityText;

        public DailyChartViewHolder(View view) {
            super(view);
            maxTempText = view.findViewById(R.id.tv_temper_max);
            minTempText = view.findViewById(R.id.tv_temper_min);
            chartItemIcon = view.findViewById(R.id.iv_chart_item_daily);
            dayOfWeekText = view.findViewById(R.id.tv_day_of_week);
            summaryIcon = view.findViewById(R.id.iv_daily_chart_summary);
            rainChanceText = view.findViewById(R.id.tv_daily_chart_rain_chance);
            rainChanceIcon = view.findViewById(R.id.iv_daily_chart_rain_chance);
            humidityText = view.findViewById(R.id.tv_daily_chart_humidity);
        }
    }
}
