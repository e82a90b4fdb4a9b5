/*
 * Exercises the four home-screen widget providers through Robolectric's widget manager shadow. The
 * tests cover what each widget shows, the hourly columns, a refresh that reaches only the tapped
 * widget, and a tap that opens the app at the widget's place. They also cover a location request
 * that lapses, the update service serving two requests in turn, and a widget placed before any
 * place exists. Views come from getViewFor, and await polls them while the device runs.
 */
package com.weather.forecast.daily;

import static com.weather.forecast.daily.UnitSettingsTest.text;
import static com.weather.forecast.daily.UnitSettingsTest.weather;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.service.WidgetUpdateService;
import com.weather.forecast.daily.widgetprovider.BeautyBgWidget;
import com.weather.forecast.daily.widgetprovider.HourlyWidget;
import com.weather.forecast.daily.widgetprovider.TextWidgetCenter;
import com.weather.forecast.daily.widgetprovider.TextWidgetLarge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The four home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Runs the device until the widget's text with that id reads as expected (at most 10 s). */
    static String await(Device device, View widget, int id, String expected) {
        // Up to 50 polls of 200 ms, 10 s in all; it returns the last text read, so the caller's
        // assertEquals shows what was there.
        for (int i = 0; i < 50 && !expected.equals(text(widget, id)); i++) {
            device.run(200);
        }
        return text(widget, id);
    }

    static int iconOf(View widget, int id) {
        // The icon is identified by the resource id its drawable was created from.
        return Shadows.shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetsShowTheWeatherRefreshOneByOneAndOpenTheAppAtTheirPlace() throws Exception {
        Device device = new Device();
        device.savePlace("Tokyo,Japan", 35.6762, 139.6503);
        device.launch().tap("tv_button_done").run(3000);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(device.app));
        int beauty = widgets.createWidget(BeautyBgWidget.class, R.layout.widget_beauty_bg);
        int center = widgets.createWidget(TextWidgetCenter.class, R.layout.widget_text_center);
        // Two widgets of one kind, so the test can check that a refresh reaches only the tapped
        // one.
        int[] large = widgets.createWidgets(TextWidgetLarge.class, R.layout.widget_text_large, 2);
        int hourly = widgets.createWidget(HourlyWidget.class, R.layout.widget_hourly);

        // Without the location permission the widgets show the first saved place.
        for (int id : new int[]{beauty, center, large[0], large[1], hourly}) {
            View widget = widgets.getViewFor(id);
            assertEquals("Tokyo,Japan", await(device, widget, R.id.tv_address, "Tokyo,Japan"));
            WeatherObj tokyo = weather(device, "Tokyo,Japan");
            assertEquals("" + Math.round(tokyo.getCurrently().getTemperature()), text(widget, R.id.tv_temperature));
            assertEquals("°F", text(widget, R.id.tv_temperature_type));
            assertEquals(tokyo.getCurrently().getSummary(), text(widget, R.id.tv_summary));
            // The weather icon is checked on every widget but the hourly one.
            if (id != hourly) {
                assertEquals(WeatherUtils.getAlternateWeatherIconRes(tokyo.getCurrently().getIcon()), iconOf(widget, R.id.iv_weather_status));
            }
        }
        View hours = widgets.getViewFor(hourly);
        int[] times = {R.id.tv_time1, R.id.tv_time2, R.id.tv_time3, R.id.tv_time4, R.id.tv_time5, R.id.tv_time6};
        int[] temperatures = {R.id.tv_temper1, R.id.tv_temper2, R.id.tv_temper3, R.id.tv_temper4, R.id.tv_temp5, R.id.tv_temper6};
        // Times are in Tokyo's UTC+9 offset in 12-hour form, formatted from each hour's epoch
        // seconds.
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("hh:mm a", Locale.US).withZone(ZoneOffset.ofHours(9));
        // The first six hourly entries fill the six columns in order.
        for (int i = 0; i < 6; i++) {
            DataHour hour = weather(device, "Tokyo,Japan").getHourly().getData().get(i);
            assertEquals(clock.format(Instant.ofEpochSecond(hour.getTime())), text(hours, times[i]));
            assertEquals(Math.round(hour.getTemperature()) + "°F", text(hours, temperatures[i]));
        }

        // After a change to °C, a widget's refresh button reloads that widget, not its twin.
        device.tap("ll_item_unit_setting").tap("ll_temperature_setting").tap("C").tap("tv_button_done");
        // Only the first large widget is refreshed after the switch to °C.
        widgets.getViewFor(large[0]).findViewById(R.id.iv_refresh).performClick();
        assertEquals("°C", await(device, widgets.getViewFor(large[0]), R.id.tv_temperature_type, "°C"));
        // The twin keeps °F, since it was not refreshed.
        assertEquals("°F", text(widgets.getViewFor(large[1]), R.id.tv_temperature_type));

        // A tap on the widget opens the app on the page of the widget's place.
        Device phone = new Device();
        widgets.getViewFor(center).findViewById(R.id.layout_content_widget).performClick();
        HomeActivity home = (HomeActivity) phone.run(3000).top();
        // Index 2 is the saved Tokyo place's page, as the title check confirms.
        assertEquals(2, home.getPager().getCurrentItem());
        assertEquals("Tokyo,Japan", text(home.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void aRefreshWithoutAFixEndsWhenTheLocationRequestLapses() throws Exception {
        Device device = new Device();
        // With the permissions granted and current location on, a refresh asks for a location fix.
        Shadows.shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new PrefHelper().saveBooleanSPR("key_weather_current_loc", true, device.app);
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // on, but no fix indoors
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(device.app));
        int id = widgets.createWidget(BeautyBgWidget.class, R.layout.widget_beauty_bg);
        device.run(1000);
        widgets.getViewFor(id).findViewById(R.id.iv_refresh).performClick();
        device.run(300);
        // The refresh animation shows while the request waits.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_animation).getVisibility());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS); // the request lapses after 10 s
        device.run(300);
        // After the request lapses, the animation is hidden again.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_animation).getVisibility());
    }

    @Test
    public void aSecondRequestKeepsTheUpdateServiceUntilItsWeatherIsSaved() throws Exception {
        Device device = new Device();
        Intent update = new Intent(device.app, WidgetUpdateService.class)
                .putExtra("PARAM_LIST_WIDGET_IDS", new int[]{1}).putExtra("PARAM_WIDGET_CLASS", BeautyBgWidget.class.getName());
        Service service = device.runService(update); // no place yet: answered at once
        // Stop id 1 shows the first request was answered.
        device.runUntil(() -> Shadows.shadowOf(service).getStopSelfId() == 1, 5000);
        device.savePlace("Tokyo,Japan", 35.6762, 139.6503);
        // Start id 2 makes the later stopSelf(2) the one that ends this request.
        service.onStartCommand(update, 0, 2); // the same service takes the next request
        Thread.sleep(500); // the reply waits for the main looper, which does not run here
        // Still 1, so the second request has not stopped the service before its weather is saved.
        assertEquals(1, Shadows.shadowOf(service).getStopSelfId());
        // Waits up to 10 s for the stop with id 2.
        device.runUntil(() -> Shadows.shadowOf(service).getStopSelfId() == 2, 10000);
        // The weather is saved under the widget id as a string key.
        assertEquals("Tokyo,Japan", PrefHelper.getWidgetWeatherData(device.app, "1").getAddressFormatted());
    }

    @Test
    public void aWidgetPlacedBeforeAnyPlaceIsKnownShowsDashesAndItsRefreshButton() throws Exception {
        Device device = new Device();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(device.app));
        View widget = widgets.getViewFor(widgets.createWidget(BeautyBgWidget.class, R.layout.widget_beauty_bg));
        // Up to 10 polls of 200 ms, 2 s in all, for the refresh button to show.
        for (int i = 0; i < 10 && widget.findViewById(R.id.iv_refresh).getVisibility() != View.VISIBLE; i++) {
            device.run(200);
        }
        assertEquals("--", text(widget, R.id.tv_address));
        assertEquals("--", text(widget, R.id.tv_temperature));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
        // With no place, the loading animation is hidden, not left running.
        assertEquals(View.GONE, widget.findViewById(R.id.iv_refresh_animation).getVisibility());
    }
}
