/*
 * Robolectric tests for the home pager, its detail screens and the Back and exit flow. They use
 * Device and a stub WeatherServer whose recorded requests are counted by type. firstStart passes
 * the unit setup. Helpers then find views by resource name on the current page, on the detail
 * fragment in fl_fragment_container, or in the latest dialog still showing, and compare them with
 * the weather AppModule caches for the place. A request count taken before an action and compared
 * after it shows whether data came from the network or from the cache.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.weather.forecast.daily.adapter.WeatherPagerAdapter;
import com.weather.forecast.daily.ads.AdManager;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.fragment.DailyWeatherFragment;
import com.weather.forecast.daily.fragment.HourlyWeatherFragment;
import com.weather.forecast.daily.fragment.DayHourlyWeatherFragment;
import com.weather.forecast.daily.fragment.NavigationFrag;
import com.weather.forecast.daily.model.weather.CurrentlyData;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.util.rating.OldRatingActivity;
import com.weather.util.rating.RatingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubs.weatherserver.WeatherServer;

/** The home pages, hours, days, one day's hours, and Back and exit: from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * The key under which first start's weather is cached, and the title its page shows.
     */
    private static final String LONDON = "London,United Kingdom";

    /** First start: the unit setup, Celsius chosen when asked, then Done: the IP place's page. */
    private static Device firstStart(boolean celsius) throws Exception {
        // Celsius is picked by tapping the temperature row, then C. The default unit is left alone
        // otherwise, and tests that use it compare plain rounded cached values.
        Device device = new Device().launch();
        if (celsius) {
            device.tap("ll_temperature_setting").tap("C");
        }
        return device.tap("tv_button_done").run(3000);
    }

    private static HomeActivity home(Device device) {
        return (HomeActivity) device.top();
    }

    /** The page the pager shows. */
    private static View page(Device device) {
        HomeActivity home = home(device);
        // Asks the pager's own adapter for the fragment at the current item, so it always reads
        // the page on screen, not a neighbour kept alive.
        return ((WeatherPagerAdapter) home.getPager().getAdapter()).getFragment(home.getPager().getCurrentItem()).getView();
    }

    private static View view(View root, String name) {
        // Resolves the id from its resource name in the app package, so tests can use the layout
        // names as strings; an unknown name matches no view.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    private static Device tapOn(Device device, View root, String name) {
        // Clicks the view directly, then runs 1000 ms so the detail screen or dialog it opens is
        // in place before the next lookup.
        view(root, name).performClick();
        return device.run(1000);
    }

    /** The detail screen over the pager. */
    private static Fragment detail(Device device) {
        return home(device).getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    private static int rows(View root, String listName) {
        // These lists have header views, so ListView wraps the adapter; counting the wrapped
        // adapter gives data rows only.
        return ((HeaderViewListAdapter) ((ListView) view(root, listName)).getAdapter()).getWrappedAdapter().getCount();
    }

    private static List<Entry> line(View root, String chartName, int set) {
        // Returns the entries of data set number set; 0 is the single temperature line, and 1 on
        // the days chart is the highs.
        return ((LineDataSet) ((LineChart) view(root, chartName)).getData().getDataSetByIndex(set)).getValues();
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one was dismissed, so
        // assertNull(dialog()) proves a dialog closed.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static WeatherObj cached(Context app, String place) {
        return AppModule.getInstance().getWeatherData(app, place);
    }

    /**
     * Counts every recorded request of the type; tests take a count before acting and compare
     * after it, so earlier requests cancel out.
     */
    private static int requests(String type) throws Exception {
        int count = 0;
        for (WeatherServer.Request request : Device.server().requests()) {
            count += request.type().equals(type) ? 1 : 0;
        }
        return count;
    }

    /**
     * Keeps overwriting url, so the result is the newest request of that type, or null if there is
     * none.
     */
    private static String lastRequest(String type) throws Exception {
        String url = null;
        for (WeatherServer.Request request : Device.server().requests()) {
            url = request.type().equals(type) ? request.url() : url;
        }
        return url;
    }

    private static long celsius(double fahrenheit) {
        // Converts a cached Fahrenheit value the way the page should show it: 50°F gives (50 - 32)
        // * 5 / 9 = 10, and 33.8°F gives 1.0, which rounds to 1.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    private static void pull(View page) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, as a
        // finished pull would, without faking a drag; it depends on that field name in the
        // library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(page, "ll_refresh_layout"))).onRefresh();
    }

    private static void online(Device device, boolean on) {
        // Online means a connected Wi-Fi network is active; offline means no active network at
        // all.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        Shadows.shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
    }

    /** The app started again from the launcher, the earlier screen closed. */
    private static Device restart(Device device) throws Exception {
        // Finishes the old screen and runs 100 ms so it is gone before the relaunch, then allows
        // 3000 ms for the new start to load.
        device.top().finish();
        device.run(100);
        return new Device().launch().run(3000);
    }

    @Test
    public void homePagesShowEachPlacesWeatherInTheChosenUnitFromTheApiOrTheCache() throws Exception {
        // Counted before launch, so exactly one weather request, of type "2", is expected from
        // first start.
        int weatherCalls = requests("2");
        Device device = firstStart(true);
        assertEquals(weatherCalls + 1, requests("2"));
        assertTrue(lastRequest("2").contains("/51.5074,-0.1278?"));
        WeatherObj london = cached(device.app, LONDON);
        CurrentlyData now = london.getCurrently();
        DayData today = london.getDaily().getData().get(0);
        View page = page(device);
        assertEquals(LONDON, ((TextView) device.find("tv_title")).getText().toString());
        // With Celsius chosen, the page must show the cached value converted by celsius(), while
        // wind speed below stays in mph.
        assertEquals(String.valueOf(celsius(now.getTemperature())), text(page, "iostv_temperature"));
        assertEquals("°C", text(page, "tv_current_temper_unit"));
        assertEquals(celsius(today.getTemperatureMin()) + "°", text(page, "tv_min_temper_top"));
        assertEquals(now.getSummary(), text(page, "tv_summary"));
        assertEquals(WeatherUtils.getWeatherIconRes(now.getIcon()),
                Shadows.shadowOf(((ImageView) view(page, "iv_precip_unit")).getDrawable()).getCreatedFromResId());
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(page, "tv_humidity"));
        assertEquals(Math.round(now.getWindSpeed()) + " mph", text(page, "tv_wind_speed"));
        assertEquals(now.getWindSpeed() > 0 ? View.VISIBLE : View.GONE, view(page, "view_wind_direct").getVisibility());
        String[] compass = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        // Sixteen points of 22.5° each: a bearing of 100 gives 100 / 22.5 = 4.44, which rounds to
        // 4, "E"; a bearing of 350 gives 15.56, which rounds to 16, and % 16 wraps that to "N".
        assertEquals(compass[(int) Math.round(today.getWindBearing() / 22.5) % 16], text(page, "tv_day_sumary_wind_direction"));
        assertEquals(now.getUvIndex(), text(page, "tv_uv_index"));
        List<DataHour> hours = london.getHourly().getData();
        // The strip has 25 hours, and chart point 24 is the last of them, converted like the page
        // temperature.
        assertEquals(25, ((ViewGroup) view(page, "ll_hourly_info_list")).getChildCount());
        assertEquals(celsius(hours.get(24).getTemperature()), line(page, "line_chart_hourly", 0).get(24).getY(), 0);
        assertEquals(8, ((RecyclerView) view(page, "rv_daily_chart")).getAdapter().getItemCount());

        tapOn(device, page, "ll_bt_more_current_info");
        // The current-weather dialog shows one temperature and 10 parameters; the day dialog below
        // shows min ~ max and 13.
        assertEquals(celsius(now.getTemperature()) + "°", text(dialog(), "tv_temper"));
        assertEquals(10, ((RecyclerView) view(dialog(), "rv_day_detail_list_params")).getAdapter().getItemCount());
        device.tap("iv_day_detail_bt_close");
        tapOn(device, page, "tv_more_detail_day");
        assertEquals(celsius(today.getTemperatureMin()) + "° ~ " + celsius(today.getTemperatureMax()) + "°", text(dialog(), "tv_temper"));
        assertEquals(13, ((RecyclerView) view(dialog(), "rv_day_detail_list_params")).getAdapter().getItemCount());
        device.tap("iv_day_detail_bt_close");

        ImageView background = home(device).findViewById(R.id.iv_bg_home);
        // The background resource follows the current icon; two taps on the auto-change button
        // must clear the image and then restore it.
        assertEquals(WeatherUtils.getBackgroundRes(now.getIcon()), home(device).getBgResId());
        assertNotNull(background.getDrawable());
        device.tap("iv_auto_change_bg");
        assertNull(background.getDrawable());
        device.tap("iv_auto_change_bg");
        assertNotNull(background.getDrawable());

        // A second place; London again within 30 minutes comes from the cache, Tokyo when selected.
        device.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        // Restarting within 30 minutes must load London from the cache: the weather request count
        // stays as it was.
        device = restart(device);
        assertEquals(weatherCalls + 1, requests("2"));
        // Two places give 5 pages: London is item 1 and Tokyo item 2, and setting item 4 later
        // lands back on item 1.
        assertEquals(5, home(device).getPager().getAdapter().getCount());
        assertEquals(String.valueOf(celsius(now.getTemperature())), text(page(device), "iostv_temperature"));
        home(device).getPager().setCurrentItem(2);
        device.run(2000);
        // Only selecting Tokyo fetches it: exactly one new request, with its latitude and
        // longitude in the URL.
        assertEquals(weatherCalls + 2, requests("2"));
        assertTrue(lastRequest("2").contains("/35.6762,139.6503?"));
        assertEquals("Tokyo, Japan", ((TextView) device.find("tv_title")).getText().toString());
        assertEquals(String.valueOf(celsius(cached(device.app, "Tokyo, Japan").getCurrently().getTemperature())),
                text(page(device), "iostv_temperature"));
        // Past the last page the pager wraps round to the first place.
        home(device).getPager().setCurrentItem(4);
        device.run(1000);
        assertEquals(1, home(device).getPager().getCurrentItem());
        assertEquals(LONDON, ((TextView) device.find("tv_title")).getText().toString());
    }

    @Test
    public void pullToRefreshShowsACacheYoungerThanThirtyMinutesAndFetchesAnOlderOne() throws Exception {
        Device device = firstStart(false);
        int weatherCalls = requests("2");
        pull(page(device));
        device.run(1000);
        // A pull on a cache just written makes no request.
        assertEquals(weatherCalls, requests("2"));

        WeatherObj london = cached(device.app, LONDON);
        // Ages the cache to 31 minutes by rewriting its JSON under place + "-" + device language,
        // the key the test saves it under, so the next pull must fetch.
        london.setUpdatedTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        PrefHelper.saveWeatherData(device.app, LONDON + "-" + WeatherUtils.getDeviceLanguage(), new Gson().toJson(london));
        pull(page(device));
        device.run(2000);
        assertEquals(weatherCalls + 1, requests("2"));
        // After the fetch the spinner must stop and the cache must carry a new updated time, less
        // than one minute old.
        assertFalse(((SwipeRefreshLayout) view(page(device), "ll_refresh_layout")).isRefreshing());
        assertTrue(System.currentTimeMillis() - cached(device.app, LONDON).getUpdatedTime() < 60 * 1000L);
    }

    @Test
    public void offlinePagesAskNothingAndSayWhyThenPullToRefreshFetchesOnceOnline() throws Exception {
        Device device = firstStart(false);
        device.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        online(device, false);
        device = restart(device);
        // An offline start opens the no-network dialog, which Cancel dismisses.
        assertTrue(device.screenText().startsWith("No network connection\n"));
        device.tap("Cancel");
        int weatherCalls = requests("2");
        int machineCalls = requests("5");
        home(device).getPager().setCurrentItem(2);
        device.run(1000);
        // Tokyo was never fetched, so offline it makes no request, shows the toast and leaves the
        // temperature empty.
        assertEquals(weatherCalls, requests("2"));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(page(device), "iostv_temperature"));

        // London's cached page still opens its days, but a day's hours need the network.
        home(device).getPager().setCurrentItem(1);
        device.run(500);
        tapOn(device, page(device), "tv_more_day");
        // Child 1 is the first day; offline, it must neither send a type "5" request nor leave the
        // progress bar showing.
        tapOn(device, ((ViewGroup) view(detail(device).getView(), "ll_hourly_info_list")).getChildAt(1), "tv_day_of_week");
        assertEquals(machineCalls, requests("5"));
        assertEquals(View.GONE, view(detail(device).getView(), "progressbar_progress").getVisibility());
        // Two Backs leave the detail screens and return to the pager before going online again.
        device.back().back();

        online(device, true);
        home(device).getPager().setCurrentItem(2);
        device.run(1000);
        pull(page(device));
        device.run(2000);
        assertEquals(weatherCalls + 1, requests("2"));
        // The default unit is kept here, so the page shows the fetched Tokyo temperature only
        // rounded.
        assertEquals(String.valueOf(Math.round(cached(device.app, "Tokyo, Japan").getCurrently().getTemperature())),
                text(page(device), "iostv_temperature"));
    }

    @Test
    public void hoursScreenShowsTheChartTheStripAndARowPerHourWithItsDetails() throws Exception {
        Device device = firstStart(false);
        List<DataHour> hours = cached(device.app, LONDON).getHourly().getData();
        tapOn(device, page(device), "tv_more_hour");
        assertTrue(detail(device) instanceof HourlyWeatherFragment);
        View screen = detail(device).getView();
        assertEquals(LONDON, text(screen, "tv_address_name"));
        assertEquals(25, ((ViewGroup) view(screen, "ll_hourly_info_list")).getChildCount());
        // No unit was chosen, so the chart shows the cached value only rounded.
        assertEquals(Math.round(hours.get(24).getTemperature()), line(screen, "line_chart_hour", 0).get(24).getY(), 0);
        assertEquals(hours.size(), rows(screen, "lvHour"));

        ListView list = (ListView) view(screen, "lvHour");
        // Position 1 is the first data row because the header takes position 0, so its dialog must
        // show hours.get(0).
        tapOn(device, list.getAdapter().getView(1, null, list), "ll_bt_detail_day_or_hour");
        assertEquals(Math.round(hours.get(0).getTemperature()) + "°", text(dialog(), "tv_temper"));
        assertEquals(10, ((RecyclerView) view(dialog(), "rv_day_detail_list_params")).getAdapter().getItemCount());
    }

    @Test
    public void daysScreenChartsEachDayAndADayOpensItsHoursFromTheTimeMachineThenTheCache() throws Exception {
        Device device = firstStart(false);
        List<DayData> days = cached(device.app, LONDON).getDaily().getData();
        tapOn(device, page(device), "tv_more_day");
        assertTrue(detail(device) instanceof DailyWeatherFragment);
        View screen = detail(device).getView();
        assertEquals(days.size(), rows(screen, "lv_content_day"));
        // Data set 1 holds one high per day, and its formatter must turn the third day's value
        // into its rounded maximum with a degree sign.
        List<Entry> highs = line(screen, "line_chart_hour", 1);
        assertEquals(days.size(), highs.size());
        LineDataSet highLine = (LineDataSet) ((LineChart) view(screen, "line_chart_hour")).getData().getDataSetByIndex(1);
        assertEquals(Math.round(days.get(2).getTemperatureMax()) + "°",
                highLine.getValueFormatter().getFormattedValue(highs.get(2).getY(), highs.get(2), 1, null));

        int machineCalls = requests("5");
        // Child 2 opens day 2; exactly one type "5" request must carry the place's latitude,
        // longitude and that day's time, and the result has 24 rows and 24 points.
        tapOn(device, ((ViewGroup) view(screen, "ll_hourly_info_list")).getChildAt(2), "tv_day_of_week");
        device.run(1000);
        assertEquals(machineCalls + 1, requests("5"));
        assertTrue(lastRequest("5").contains("/51.5074,-0.1278," + days.get(2).getTime() + "?"));
        assertTrue(detail(device) instanceof DayHourlyWeatherFragment);
        View dayHours = detail(device).getView();
        assertEquals(24, rows(dayHours, "lvHour"));
        assertEquals(24, line(dayHours, "line_chart_hour", 0).size());

        device.back();
        screen = detail(device).getView();
        // Opening the same day again must send no new request and still show 24 rows.
        tapOn(device, ((ViewGroup) view(screen, "ll_hourly_info_list")).getChildAt(2), "tv_day_of_week");
        assertEquals(machineCalls + 1, requests("5"));
        assertEquals(24, rows(detail(device).getView(), "lvHour"));
    }

    /** Lets the drawer slide: the screen drawn frame by frame, as the device does. */
    private static void slide(Device device) {
        View screen = device.top().getWindow().getDecorView();
        // Draws the window into a bitmap ten times, 50 ms apart, so the drawer's slide keeps
        // advancing frame by frame for about half a second.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            screen.draw(new Canvas(frame));
            device.run(50);
        }
    }

    /** An unpaid user whose app came from the Play store, where ads show: the exit dialog carries one. */
    private static void adsAllowed() {
        Context app = RuntimeEnvironment.getApplication();
        // Both tests call this before launching.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    @Test
    public void backPopsADetailScreenThenClosesTheDrawerThenAsksBeforeExit() throws Exception {
        adsAllowed();
        Device device = firstStart(false);
        tapOn(device, page(device), "tv_more_hour");
        // Back pops the hours screen first, then closes an open drawer, and only after that asks
        // before exiting; Exit leaves no activity on the stack.
        device.back();
        assertNull(detail(device));
        slide(device.tap("iv_bt_navigation_setting"));
        assertTrue(NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START));
        slide(device.back());
        assertFalse(NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(HomeActivity.class, device.top().getClass());

        device.back();
        assertTrue(device.screenText().startsWith("Do you want to exit the app?\n"));
        device.tap("Exit");
        assertTrue(device.stack.isEmpty());
    }

    @Test
    public void neverShowAgainIsHonouredAndADueRatingPromptComesBeforeExit() throws Exception {
        adsAllowed();
        Device device = firstStart(false);
        device.back();
        // Ticking never-show-again and choosing Stay closes the dialog and keeps home, and the
        // next Back exits with no question.
        device.tap("cb_never_show_again").tap("Stay");
        assertNull(dialog());
        assertEquals(HomeActivity.class, device.top().getClass());
        device.back();
        assertTrue(device.stack.isEmpty());

        // On the next launch Back opens OldRatingActivity instead of exiting.
        device = new Device().launch().run(2000);
        device.back();
        assertEquals(OldRatingActivity.class, device.top().getClass());
    }
}
