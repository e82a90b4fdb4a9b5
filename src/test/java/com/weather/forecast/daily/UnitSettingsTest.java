/*
 * Checks the unit settings. It covers the defaults proposed on first run for several device
 * locales, and that a change dismissed with Back is dropped. It also checks that a change
 * confirmed from the drawer's unit screen reaches the open hours screen, the current home page and
 * the saved place's page. The static helpers read a TextView's text, wait for the weather the app
 * saved for a place, and format a Fahrenheit value the way the home page shows Celsius. The other
 * test classes import text and weather from here. restoreLocale undoes the locale changes after
 * each test.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.weather.forecast.daily.adapter.WeatherPagerAdapter;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.weather.WeatherObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The unit setup, its defaults per locale, and a change from the drawer reaching open screens. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {
    /**
     * Recorded per test instance, so each test's locale changes are undone.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The weather the app saved for that place (it is saved just after it is shown). */
    static WeatherObj weather(Device device, String place) {
        // Up to 25 polls of 200 ms, 5 s in all; returns null if nothing was saved for that place.
        for (int i = 0; i < 25 && AppModule.getInstance().getWeatherData(device.app, place) == null; i++) {
            device.run(200);
        }
        return AppModule.getInstance().getWeatherData(device.app, place);
    }

    /** A temperature as the home page shows it in °C: 1 to 9 with a leading zero. */
    static String celsius(double fahrenheit) {
        // 41°F gives 5 and "05"; 50°F gives 10 and "10"; 32°F gives "0", and negative values get
        // no padding.
        long celsius = Math.round((fahrenheit - 32) * 5 / 9);
        return (celsius > 0 && celsius < 10 ? "0" : "") + celsius;
    }

    @Test
    public void unitsChangedFromTheDrawerShowOnTheOpenHomePageAndHoursScreen() throws Exception {
        Device device = new Device();
        device.savePlace("Tokyo,Japan", 35.6762, 139.6503);
        device.launch().tap("tv_button_done").run(3000);
        HomeActivity home = (HomeActivity) device.top();
        home.getPager().setCurrentItem(2); // a swipe to the saved place and back
        device.run(2000);
        home.getPager().setCurrentItem(1);
        // The hours screen opens from page 1 and stays in front while the units change.
        device.tap("tv_more_hour").run(500);

        // Set before the unit screen, so the distance check below sees miles as km "false".
        device.tap("tg_distance"); // miles, which the unit screen does not show
        // A change left with Back is not saved.
        device.tap("ll_item_unit_setting").tap("ll_temperature_setting").tap("C").back();
        // Still "true": the Back above discarded the Celsius choice.
        assertEquals("true", PrefHelper.getStringKey("key_weather_fahrenheit_temperature", device.app));

        device.tap("ll_item_unit_setting").tap("ll_temperature_setting").tap("C")
                .tap("ll_timeformat_setting").tap("24 hour").tap("ll_precipitation_setting").tap("mm")
                .tap("ll_wind_speed_setting").tap("km/h").tap("ll_pressure_setting").tap("hPa")
                .tap("tv_button_done").run(500);
        assertEquals(home, device.top());
        // 24-hour time is stored as the 12-hour option being "false".
        assertEquals("false", PrefHelper.getStringKey("key_weather_format_time_12h_option", device.app));
        // mm is index 0, km/h is index 0 and hPa is index 1, matching the unit query rows in the
        // radar test.
        assertEquals(0, PrefHelper.getIntSPR("key_weather_precipitation_unit", device.app, -1));
        assertEquals(0, PrefHelper.getIntSPR("key_weather_wind_speed_unit", device.app, -1));
        assertEquals(1, PrefHelper.getIntSPR("key_weather_pressure_unit", device.app, -1));
        assertEquals("false", PrefHelper.getStringKey("key_weather_distance_km", device.app));

        // The hours screen in front shows its rows in the new units (scrolled to its first row).
        ((android.widget.ListView) device.find("lvHour")).setSelection(1);
        String hours = device.screenText();
        // The hours rows show the new pressure and wind units, and the old mbar label is gone.
        assertTrue(hours, hours.contains(" hPa") && hours.contains(" km/h") && !hours.contains("mbar"));

        device.back();
        WeatherPagerAdapter pages = (WeatherPagerAdapter) home.getPager().getAdapter();
        View page = pages.getFragment(home.getPager().getCurrentItem()).getView();
        WeatherObj london = weather(device, "London,United Kingdom");
        assertEquals(celsius(london.getCurrently().getTemperature()), text(page, R.id.iostv_temperature));
        assertEquals("°C", text(page, R.id.tv_current_temper_unit));
        // The stored wind speed is in mph; 10 mph becomes 16 km/h.
        assertEquals(Math.round(london.getCurrently().getWindSpeed() * 1.609344) + " km/h", text(page, R.id.tv_wind_speed));
        // The 24-hour setting gives a two-digit hour.
        assertTrue(text(page, R.id.tv_date), text(page, R.id.tv_date).matches("\\d\\d:\\d\\d, .*"));
        assertTrue(text(page, R.id.tv_sunrise_top).matches("\\d\\d:\\d\\d"));
        assertTrue(text(page, R.id.tv_day_sumary_precipitation).endsWith(" mm"));
        // The saved place's page follows it too.
        View tokyo = pages.getFragment(2).getView();
        assertEquals(celsius(weather(device, "Tokyo,Japan").getCurrently().getTemperature()), text(tokyo, R.id.iostv_temperature));
        assertEquals("°C", text(tokyo, R.id.tv_current_temper_unit));
    }

    @Test
    public void firstRunProposesTheUnitsOfTheDeviceLocale() throws Exception {
        Device device = new Device();
        // en_US is listed by language and country, ru by language, en_AU not at all.
        String[][] cases = {{"en", "US", "F,12 hour,in,mph,mbar"}, {"ru", "RU", "C,24 hour,mm,m/s,mmHg"},
                {"en", "AU", "C,24 hour,mm,km/h,hPa"}};
        for (String[] locale : cases) {
            // The same Device is launched once per case, each time under a new default locale, and
            // the setup screen reads its proposals from that locale.
            Locale.setDefault(new Locale(locale[0], locale[1]));
            View screen = device.launch().screen();
            assertEquals(locale[2], String.join(",", text(screen, R.id.tv_temp_setting), text(screen, R.id.tv_timeformat_setting),
                    text(screen, R.id.tv_precipitation_setting), text(screen, R.id.tv_wind_speed_setting),
                    text(screen, R.id.tv_pressure_setting)));
        }
    }
}
