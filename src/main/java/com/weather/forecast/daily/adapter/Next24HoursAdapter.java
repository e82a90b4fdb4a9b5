/*
 * Binds each forecast hour to a compact rv_item_next_24hours_data row with a weather icon, a rain
 * or snow chance and a time label. onBindViewHolder does all the per-position work and sets its
 * listeners again on each bind. A click is passed to itemToggleListener, and every touch reports
 * the bound position to positionListener. The time format and the width of the time view depend on
 * the use12Hour flag fixed in the constructor.
 */
package com.weather.forecast.daily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.core.ui.ItemPositionListener;
import com.weather.forecast.daily.core.ui.ItemToggleListener;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;

import java.util.ArrayList;

public class Next24HoursAdapter extends RecyclerView.Adapter<Next24HoursAdapter.HourlyViewHolder> {

    protected Context context;
    private int timeOffset = 0;
    private ArrayList<DataHour> hours;
    private boolean use12Hour;
    /**
     * May be null, in which case clicks do nothing.
     */
    private ItemToggleListener itemToggleListener;
    private ItemPositionListener positionListener;

    public Next24HoursAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean use12Hour, ItemToggleListener itemToggleListener, ItemPositionListener positionListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.itemToggleListener = itemToggleListener;
        this.positionListener = positionListener;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_next_24hours_data, viewGroup, false);
        return new HourlyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder viewHolder, final int position) {
        DataHour weatherItem = hours.get(position);
        viewHolder.iconView.setImageResource(WeatherUtils.getAlternateWeatherIconRes(weatherItem.getIcon()));

        // Any exception while reading rain data hides this row's whole rain block instead of
        // failing the bind. The success path makes the block visible again, so a recycled row does
        // not stay hidden.
        try {
            viewHolder.rainText.setText(Math.round(weatherItem.getPrecipProbability() * 100.0) + "%");
            // snow icon for snow, rain icon otherwise
            if (weatherItem.getPrecipType() != null && weatherItem.getPrecipType().toLowerCase().equals("snow")) {
                viewHolder.rainIcon.setImageResource(R.drawable.ic_snow);
            } else {
                viewHolder.rainIcon.setImageResource(R.drawable.ic_rain_chance);
            }
            viewHolder.rainContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            viewHolder.rainContainer.setVisibility(View.GONE);
        }

        // The layout params are edited in place and then set back, so the new width takes effect.
        // The view is 50dp wide for HH:mm and 70dp wide for the longer 12-hour text.
        LinearLayout.LayoutParams hourTextParams = (LinearLayout.LayoutParams) viewHolder.hourText.getLayoutParams();
        if (!use12Hour) {
            hourTextParams.width = UtilsLib.convertDPtoPixel(context,50);
            viewHolder.hourText.setText(TimeFormatUtil.formatDateInZone(weatherItem.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            hourTextParams.width = UtilsLib.convertDPtoPixel(context,70);
            // The text is lowercased and its dots removed, so "07:00 P.M." becomes "07:00 pm".
            viewHolder.hourText.setText(TimeFormatUtil.formatDateInZone(weatherItem.getTime() * 1000L, this.timeOffset, "hh:mm a").toLowerCase().replace(".", ""));
        }
        viewHolder.hourText.setLayoutParams(hourTextParams);

        viewHolder.rootContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (itemToggleListener != null) {
                    itemToggleListener.onItemToggled(view, false);
                }
            }
        });
        // Each touch event reports the position captured at bind time. Returning false leaves the
        // event unconsumed, so the click listener still fires.
        viewHolder.rootContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                positionListener.onItemPositionChanged(v,position);
                return false;
            }
        });
    }


    public int getItemCount() {
        return hours.size();
    }


    public class HourlyViewHolder extends RecyclerView.ViewHolder {

        public TextView hourText;
        public ImageView iconView;
        public TextView rainText;
        public ImageView rainIcon;
        public LinearLayout rainContainer;
        private LinearLayout rootContainer;

        public HourlyViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.tv_hour_item);
            iconView = view.findViewById(R.id.iv_hourly);
            rainText = view.findViewById(R.id.tv_rain_chance);
            rainIcon = view.findViewById(R.id.iv_rain_chance);
            rootContainer = view.findViewById(R.id.ll_hour_root_container);
            rainContainer = view.findViewById(R.id.ll_rain_chance);
        }
    }
}
