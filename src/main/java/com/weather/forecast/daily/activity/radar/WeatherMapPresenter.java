/*
 * Supplies the map screen's unit settings and address to its listener. start first reads the
 * temperature unit (F or C) and the stored wind speed unit, which defaults to the name of
 * WindSpeed.Kmh. It packs both into an AppConfig and reports it, then reports the address if that
 * is non-null. The listener must be set before start is called.
 */
package com.weather.forecast.daily.activity.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.daily.location.ListenerHolder;
import com.weather.forecast.daily.model.AppConfig;
import com.weather.forecast.daily.model.WindSpeed;
import com.weather.forecast.daily.ads.WeatherUtils;

public class WeatherMapPresenter extends ListenerHolder<WeatherMapView> {
    private Context context;
    private String address = "";
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    private AppConfig config;

    WeatherMapPresenter(Context context, String address, Double lat, Double lon) {
        this.context = context;
        this.address = address;
        lat.doubleValue();
        lon.doubleValue();
    }

    private void notifyAddress() {
        try {
            // The address is null when the intent had no ADDRESS_NAME. The catch also absorbs a
            // missing listener, which would otherwise throw here.
            if (address != null) {
                getListener().showAddress(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void loadUnitSettings() {
        boolean isFahrenheit = WeatherUtils.isFahrenheit(context);
        if (isFahrenheit) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        config = new AppConfig(temperatureUnit, windSpeedUnit);
        // Unlike notifyAddress, this checks for a missing listener instead of catching the
        // failure.
        if (getListener() != null) {
            getListener().onConfigLoaded(config);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
    }

    void start() {
        loadUnitSettings();
        notifyAddress();
    }
}
