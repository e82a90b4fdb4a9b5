/*
 * Inflates the radar menu list and acts as the adapter's listener, so every tap passes through
 * onRadarTypeSelected. There it saves the choice to preferences and then forwards it unchanged to
 * the listener passed to the constructor.
 */
package com.weather.forecast.daily.activity.radar.menu;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.activity.radar.RadarTypeListener;
import com.weather.forecast.daily.adapter.RadarMenuAdapter;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.BaseFrameLayout;
import com.weather.forecast.daily.model.radar.RadarType;
import com.weather.forecast.daily.radar.util.RadarTypeSource;

/**
 * Radar layer menu. Lists RadarTypeSource's layers with the stored one highlighted. A tap stores
 * the chosen layer before handing it to the listener, which reads it back.
 */
public class RadarMenuView extends BaseFrameLayout implements RadarTypeListener {
    private RadarTypeListener listener;

    public RadarMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.view_radar_menu, this, true);
        // The layout is inflated with attachToRoot true, so the RecyclerView can be found on this
        // view.
        RecyclerView list = findViewById(R.id.rv_radar_menu);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Passes this view, not the outer listener, to the adapter, so a tap cannot reach the
        // outer listener without being saved first. The stored radar type selects the initial
        // highlight.
        list.setAdapter(new RadarMenuAdapter(context, RadarTypeSource.getRadarTypes(context), this, PrefHelper.getRadarType(context)));
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Stores only the type field of the chosen RadarType, not the object.
        PrefHelper.setRadarType(getContext(), type.type);
        listener.onRadarTypeSelected(type);
    }
}
