/*
 * Checks the weather map screen and the radar preview on the home pages by recording everything
 * each WebView is asked to load. The class-wide Config installs RecordingWebView for every
 * WebView, so tests compare whole, ordered sequences. These include the javascript: commands the
 * map sends when the layer changes or reload is tapped. start runs the first-run unit setup
 * through its popups. The other helpers reach into the current home page's fragment view. Two
 * tests call WeatherUnitHelper directly to pin the unit query for each layer and the API name of
 * each layer.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weather.forecast.daily.activity.radar.WeatherMapActivity;
import com.weather.forecast.daily.adapter.WeatherPagerAdapter;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.radar.util.WeatherUnitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The weather map and the radar preview: the page and commands asked of the WebView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarTest.RecordingWebView.class)
public class RadarTest {
    /**
     * Prefix of the full map page; the coordinates, the overlay and the unit parameters follow it.
     */
    static final String MAP = "https://radar.mapservice.example/en/radar-mobile?";
    /**
     * Prefix of the smaller preview embedded in each home page.
     */
    static final String PREVIEW = "http://radar.weatherapp.example/en/radar-mobile?";

    /** Keeps every URL and javascript: command a WebView is asked to load, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per shadow, and so one per WebView.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps ShadowWebView's own record, which preview reads through
            // getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    @Test
    public void weatherMapShowsThePlaceAndSwitchesLayerInTheChosenUnits() throws Exception {
        // The map opens on the first page's place; the temperature layer only adds the temperature
        // unit to its URL.
        Device device = start("F", "mph", "hPa");
        tapOnPage(device, R.id.iv_btn_radar_address);
        WeatherMapActivity map = (WeatherMapActivity) device.top();
        RecordingWebView web = webOf(map.findViewById(R.id.web_view_radar));
        assertEquals(Arrays.asList(MAP + "lat=51.5074&lng=-0.1278&overlay=temp&metric=F"), web.loaded);
        assertEquals("London,United Kingdom\nTemperature\n", titles(map));
        assertEquals(R.drawable.ruler_temp_f, legend(map));

        device.tap("iv_drop_menu").tap("Pressure");
        // The chosen layer is stored upper case.
        assertEquals("PRESSURE", PrefHelper.getRadarType(map));
        assertEquals("London,United Kingdom\nPressure\n", titles(map));
        assertEquals(R.drawable.ruler_press_hpa, legend(map));
        device.tap("iv_radar_reload");
        // The first entry, the page load, is skipped. Choosing Pressure sends the overlay and its
        // metric; reload first recentres on the place, then repeats both commands.
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'pressure')", "javascript:W.overlays.pressure.setMetric('hPa')",
                "javascript:W.maps.setView([51.5074,-0.1278])", "javascript:W.store.set('overlay', 'pressure')",
                "javascript:W.overlays.pressure.setMetric('hPa')"), web.loaded.subList(1, web.loaded.size()));

        device.tap("ll_btn_back_radar");
        assertEquals(HomeActivity.class, device.top().getClass());
    }

    @Test
    public void eachHomePagePreviewsItsPlaceInTheChosenLayerAndOpensTheMap() throws Exception {
        // The preview waits until its WebView has loaded something, then must show the temperature
        // layer in °C.
        Device device = start("C", "m/s", "mmHg");
        waitFor(device, () -> preview(device) != null);
        assertEquals(PREVIEW + "lat=51.5074&lng=-0.1278&overlay=temp&metric=C", preview(device));
        tapOnPage(device, R.id.tv_overlay_web_radar);
        // Wind chosen on the map must carry over to the home previews.
        device.tap("iv_drop_menu").tap("Wind").back();

        device.tap("Locations").tap("iv_add_location").type("et_search_location", "Tokyo");
        // The search result row appears only once the device has run; waitFor allows up to 15 s.
        waitFor(device, () -> device.find("Tokyo, Japan") != null);
        device.tap("Tokyo, Japan").back();
        ((HomeActivity) device.top()).getPager().setCurrentItem(2);
        waitFor(device, () -> preview(device) != null);
        // The layer name is lower-cased in the preview, and m/s is sent as "ms" in the wind
        // parameter.
        assertEquals(PREVIEW + "lat=35.6762&lng=139.6503&overlay=wind&metric=C&metricWind=ms", preview(device));

        tapOnPage(device, R.id.tv_overlay_web_radar);
        WeatherMapActivity map = (WeatherMapActivity) device.top();
        assertEquals(MAP + "lat=35.6762&lng=139.6503&overlay=wind&metric=C&metricWind=ms",
                webOf(map.findViewById(R.id.web_view_radar)).loaded.get(0));
        assertEquals("Tokyo, Japan\nWind\n", titles(map));
        assertEquals(R.drawable.ruler_speed_mps, legend(map));
    }

    /** The unit query per layer, from the indices the unit settings store. */
    @Test
    public void unitQueryFollowsTheUnitSettingsForEachLayer() {
        // Fahrenheit is on for every row, so every layer starts with metric=F.
        Context context = RuntimeEnvironment.getApplication();
        PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "true", context);
        String[] layers = {"TEMPERATURE", "WIND", "CURRENTS", "PRESSURE", "CLOUDS", "RAIN", "WAVES", "HUMIDITY"};
        // Each row is {wind, pressure, precipitation} as stored indices. Wind 0, 1, 2 give kmh,
        // mph, ms, also used for currents. Pressure 0 gives mmHg, 1 and 2 give hPa, 3 gives mBar.
        // Precipitation 0 gives mm and m, and 1 gives in and ft, for clouds, rain and waves.
        int[][] settings = {{0, 0, 0}, {1, 1, 1}, {2, 2, 0}, {2, 3, 0}};
        String[] expected = {
                "&metric=F|&metric=F&metricWind=kmh|&metric=F&metricWind=kmh|&metric=F&metricPressure=mmHg"
                        + "|&metric=F&metricClouds=mm|&metric=F&metricRain=mm|&metric=F&metricWaves=m|&metric=F&",
                "&metric=F|&metric=F&metricWind=mph|&metric=F&metricWind=mph|&metric=F&metricPressure=hPa"
                        + "|&metric=F&metricClouds=in|&metric=F&metricRain=in|&metric=F&metricWaves=ft|&metric=F&",
                "&metric=F|&metric=F&metricWind=ms|&metric=F&metricWind=ms|&metric=F&metricPressure=hPa"
                        + "|&metric=F&metricClouds=mm|&metric=F&metricRain=mm|&metric=F&metricWaves=m|&metric=F&",
                "&metric=F|&metric=F&metricWind=ms|&metric=F&metricWind=ms|&metric=F&metricPressure=mBar"
                        + "|&metric=F&metricClouds=mm|&metric=F&metricRain=mm|&metric=F&metricWaves=m|&metric=F&"};
        for (int i = 0; i < settings.length; i++) {
            PrefHelper.saveIntSPR("key_weather_wind_speed_unit", settings[i][0], context);
            PrefHelper.saveIntSPR("key_weather_pressure_unit", settings[i][1], context);
            PrefHelper.saveIntSPR("key_weather_precipitation_unit", settings[i][2], context);
            List<String> got = new ArrayList<>();
            for (String layer : layers) {
                got.add(WeatherUnitHelper.buildUnitQuery(context, layer));
            }
            // The layers are joined with "|", so one assertion covers all eight layers for each
            // row; humidity's query ends with a bare "&".
            assertEquals(expected[i], String.join("|", got));
        }
    }

    /** Each layer, stored upper case or lower-cased by the home preview, gets its API name. */
    @Test
    public void layersMapToTheirApiNamesInEitherCase() {
        List<String> got = new ArrayList<>();
        for (WeatherUnitHelper.WeatherParam layer : WeatherUnitHelper.WeatherParam.values()) {
            // Each enum value must map to the same API name whether passed as declared or lower
            // case, as the home preview stores it.
            got.add(WeatherUnitHelper.toApiParam(layer.name()) + "/" + WeatherUnitHelper.toApiParam(layer.name().toLowerCase()));
        }
        // The order follows the enum's declaration order.
        assertEquals("wind/wind rain/rain temp/temp clouds/clouds rh/rh pressure/pressure waves/waves currents/currents",
                String.join(" ", got));
    }

    /** Starts the app, picks the temperature, wind and pressure units on the first-run setup, Done. */
    private static Device start(String temperature, String wind, String pressure) throws Exception {
        // The first launch opens the unit setup screen, where each row gets its option before
        // Done.
        Device device = new Device().launch();
        pick(device, "ll_temperature_setting", temperature);
        pick(device, "ll_wind_speed_setting", wind);
        pick(device, "ll_pressure_setting", pressure);
        device.tap("tv_button_done");
        // Returns only once HomeActivity is on top with a current page view, or after the 15 s
        // limit.
        waitFor(device, () -> device.top() instanceof HomeActivity && page(device) != null);
        return device;
    }

    /** Lets the device run until the condition holds, for at most 15 s of its time. */
    private static void waitFor(Device device, BooleanSupplier condition) {
        // 75 polls of 200 ms of device time each, 15 s in all. It returns silently if the
        // condition never holds, leaving the caller's next assertion to fail.
        for (int i = 0; i < 75 && !condition.getAsBoolean(); i++) {
            device.run(200);
        }
    }

    private static void pick(Device device, String row, String option) {
        device.tap(row);
        // The option list for a setup row appears in a tooltip popup container inside the top
        // activity.
        ViewGroup popup = device.top().findViewById(R.id.tooltip_popup_container);
        List<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the option, ignoring case, and needs an
        // ArrayList, hence the double cast.
        popup.findViewsWithText((ArrayList<View>) (List<?>) found, option, View.FIND_VIEWS_WITH_TEXT);
        // Only an exact match is clicked, so "C" cannot hit a longer label; get throws if no
        // option reads exactly so.
        found.stream().filter(v -> option.contentEquals(((TextView) v).getText())).findFirst().get().performClick();
        device.run(300);
    }

    /** The current home page's view. */
    private static View page(Device device) {
        HomeActivity home = (HomeActivity) device.top();
        WeatherPagerAdapter pages = (WeatherPagerAdapter) home.getPager().getAdapter();
        // The adapter and the fragment's view can be missing while the pager is still being set
        // up, so this returns null until the page exists.
        Fragment page = pages == null ? null : pages.getFragment(home.getPager().getCurrentItem());
        return page == null ? null : page.getView();
    }

    private static void tapOnPage(Device device, int id) {
        // Callers must wait for the page first, or this throws; the second of device time lets the
        // click's effects run.
        page(device).findViewById(id).performClick();
        device.run(1000);
    }

    private static String preview(Device device) {
        // Null unless the home screen is in front with a page, so waitFor can poll it from any
        // screen.
        View page = device.top() instanceof HomeActivity ? page(device) : null;
        ViewGroup frame = page == null ? null : page.findViewById(R.id.ll_web_radar_address);
        // The preview is the first child of its frame; an empty frame means no preview has been
        // added yet.
        return frame == null || frame.getChildCount() == 0 ? null : webOf(frame.getChildAt(0)).getLastLoadedUrl();
    }

    private static RecordingWebView webOf(View view) {
        // The cast holds because Config installs RecordingWebView for every WebView.
        return (RecordingWebView) Shadows.shadowOf((WebView) view);
    }

    private static String titles(WeatherMapActivity map) {
        // Each title ends with a newline, matching the expected strings.
        return ((TextView) map.findViewById(R.id.tv_address_radar)).getText() + "\n"
                + ((TextView) map.findViewById(R.id.tv_type_radar)).getText() + "\n";
    }

    private static int legend(WeatherMapActivity map) {
        ImageView legend = map.findViewById(R.id.iv_color_help);
        // The legend is identified by the resource id its drawable was created from.
        return Shadows.shadowOf(legend.getDrawable()).getCreatedFromResId();
    }
}
