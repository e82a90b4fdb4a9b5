/*
 * Robolectric tests that drive the app through the Device helper and check how it names the
 * current place from GPS or from an IP lookup, how the location manager deletes and opens pages,
 * and how search adds places. A shared server records every request as a type and a URL. Tests
 * read the request count first and then look only at requests made after that mark, so earlier
 * traffic in the same run can't satisfy an assertion. Places are checked in three spots: the saved
 * address list in Preference, the current address in AppModule and the title view of the top
 * activity.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.weather.forecast.daily.activity.LocationMgrActivity;
import com.weather.forecast.daily.activity.SearchLocationActivity;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.service.DetectLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.weatherserver.WeatherServer;

/** The current place by GPS and by IP, the location manager, search and add. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    /**
     * Reads the tv_title text of whatever activity is on top; the tests use it as the visible name
     * of the current pager page.
     */
    private static String title(Device device) {
        return ((TextView) device.top().findViewById(R.id.tv_title)).getText().toString();
    }

    /** The server requests made since the first `from` ones: "type url" each. */
    private static String requestsSince(int from) {
        List<WeatherServer.Request> all;
        try {
            // A failing fetch of the recorded requests is rethrown unchecked, so this helper can
            // run inside the runUntil lambdas.
            all = Device.server().requests();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Example: with 5 requests recorded and from = 3, only the 4th and 5th are joined, one per
        // line; from equal to the size gives an empty string.
        return all.subList(from, all.size()).stream().map(r -> r.type() + " " + r.url()).collect(Collectors.joining("\n"));
    }

    /** Runs the device until a request since the first `from` ones contains part (the weather for a place). */
    private static void assertRequested(Device device, int from, String part) {
        // Waits up to 10 s because the weather request may come after the location lookup; if the
        // part never shows up, the assertion prints all new requests as its message.
        device.runUntil(() -> requestsSince(from).contains(part), 10000);
        assertTrue(requestsSince(from), requestsSince(from).contains(part));
    }

    private static List<String> saved(Device device) {
        // Saved places in stored order, as their formatted addresses; the delete and add tests
        // compare this order.
        return Preference.getAddressList(device.app).stream().map(Address::getFormatted_address).collect(Collectors.toList());
    }

    private static Device home(Device device) {
        // Launches, passes the first setup screen with Done and waits up to 20 s for the first
        // page; with no GPS fix, the shared server's IP answer names it London.
        device.launch().tap("tv_button_done");
        return device.runUntil(() -> title(device).startsWith("London"), 20000);
    }

    // Current location by GPS

    @Test
    public void locateAsksForThePermissionThenShowsTheGpsPlaceOnTheFirstPage() throws Exception {
        Device device = new Device();
        // The fix is set before launch, so it is ready as soon as permission is granted.
        device.locate(48.8584, 2.2945);
        device.launch().tap("tv_button_done");
        HomeActivity home = (HomeActivity) device.top();
        // The first page asks for location permission at once, and the test expects request code
        // 1004.
        assertEquals(1004, Shadows.shadowOf(home).getLastRequestedPermission().requestCode);
        // Permission is refused on this first ask, yet the page must still get a name within 20 s.
        device.answerPermissions(false).runUntil(() -> title(device).startsWith("London"), 20000);
        assertEquals("London,United Kingdom", title(device)); // denied: the IP lookup's place

        // Marks the request count so the checks below see only the traffic caused by the second,
        // granted attempt.
        int from = Device.server().requests().size();
        // Tapping the location item asks again; granting it lets the GPS fix replace the IP place.
        device.tap("ll_item_location").answerPermissions(true).runUntil(() -> title(device).startsWith("Paris"), 20000);
        assertEquals("Paris, Île-de-France", AppModule.getCurrentAddress(device.app).getFormatted_address());
        assertEquals("Paris, Île-de-France", title(device));
        // Index 1, not 0: with loop pages at both ends, the first real page sits at 1, as in the
        // manager test where London, Nairobi and Tokyo take 1 to 3.
        assertEquals(1, home.getPager().getCurrentItem());
        String requests = requestsSince(from);
        // The reverse geocoding request was sent before the title changed, so a plain check is
        // enough; the forecast request can come later and is waited for.
        assertTrue(requests, requests.contains("4 https://maps.googleapis.com/maps/api/geocode/json?latlng=48.8584,2.2945&"));
        assertRequested(device, from, "2 https://api.forecast.io/forecast/APP_KEY/48.8584,2.2945?");

        // A new fix while permission is already granted: one more tap must rename the page without
        // answering a permission prompt.
        device.locate(35.6895, 139.6917);
        device.tap("ll_item_location").runUntil(() -> title(device).startsWith("Tokyo"), 20000);
        assertEquals("Tokyo, Tokyo", title(device));
    }

    /** A phone's geocoder with a street address: its one address line names the place. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for the one test that names this shadow; it ignores
         * the coordinates and max and always returns one French address with a single line.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(Locale.FRANCE);
            address.setAddressLine(0, "5 Av. Anatole France, 75007 Paris, France");
            return List.of(address);
        }
    }

    /**
     * Runs the locate job directly with both permissions granted; the name must come from the
     * geocoder's address line, and no server request may be made after the mark.
     */
    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void theGeocodersAddressLinesNameThePlaceWithoutTheApi() throws Exception {
        Device device = new Device();
        Shadows.shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        device.locate(48.8584, 2.2945);
        int from = Device.server().requests().size();
        device.runJob(new Intent(device.app, DetectLocationService.class));
        device.runUntil(() -> AppModule.getCurrentAddress(device.app) != null, 10000);
        assertEquals("5 Av. Anatole France, 75007 Paris, France", AppModule.getCurrentAddress(device.app).getFormatted_address());
        // Empty means not one request reached the server while locating.
        assertEquals("", requestsSince(from));
    }

    @Test
    public void withOnlyApproximateLocationTheLocateJobStillNamesThePlace() throws Exception {
        Device device = new Device();
        // Only coarse permission: the job must still locate, and the name must match the one the
        // API path gave in the GPS test.
        Shadows.shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        device.locate(48.8584, 2.2945);
        device.runJob(new Intent(device.app, DetectLocationService.class));
        device.runUntil(() -> AppModule.getCurrentAddress(device.app) != null, 10000);
        assertEquals("Paris, Île-de-France", AppModule.getCurrentAddress(device.app).getFormatted_address());
    }

    // Current location by IP

    @Test
    public void withoutGpsTheIpLookupNamesTheFirstPage() throws Exception {
        // With no fix set, the first page comes from the IP lookup alone.
        Device device = home(new Device());
        String requests = requestsSince(0);
        // Pulls the auth value of the ipfind-type request out of the joined log; the checks below
        // then show that a lookup with APP_KEY was made and that the ipfind one used a different
        // key.
        String key = requests.replaceAll("(?s).*ipfind https://ipfind.co/me\\?auth=(\\w+).*", "$1");
        assertTrue(requests, requests.contains("1 https://ipfind.co/me?auth=APP_KEY"));
        assertFalse(key.equals("APP_KEY"));
        Address current = AppModule.getCurrentAddress(device.app);
        assertEquals("London,United Kingdom", current.getFormatted_address());
        // Longitude is checked to 1e-9, so the stored coordinates come from the lookup and not
        // just the name; the forecast request below uses 51.5074,-0.1278.
        assertEquals(-0.1278, current.getGeometry().getLocation().getLng(), 1e-9);
        assertRequested(device, 0, "2 https://api.forecast.io/forecast/APP_KEY/51.5074,-0.1278?");
    }

    @Test
    public void anIpLookupErrorLeavesTheSavedPlaces() throws Exception {
        Device device = new Device();
        device.savePlace("Nairobi, Kenya", -1.2921, 36.8219);
        // One saved place plus the key "stale" stored for the ipfind lookup; the test expects that
        // lookup to fail and leave no current address.
        PrefHelper.saveApiKeyFindLocation(device.app, "stale");
        int from = Device.server().requests().size();
        device.launch().tap("tv_button_done").runUntil(() -> title(device).startsWith("Nairobi"), 20000);
        assertTrue(requestsSince(from).contains("ipfind https://ipfind.co/me?auth=stale"));
        assertNull(AppModule.getCurrentAddress(device.app));
        assertEquals(List.of("Nairobi, Kenya"), saved(device));
        assertEquals("Nairobi, Kenya", title(device));
    }

    @Test
    public void aPlaceAddedBeforeTheAppClosedShowsWithoutAKnownCurrentPlace() throws Exception {
        // Same start as above, but with the update-all flag stored too; the first page must still
        // show Nairobi while the current place stays unknown.
        Device device = new Device();
        device.savePlace("Nairobi, Kenya", -1.2921, 36.8219);
        PrefHelper.saveKeyWeatherDataCurAllChange(device.app, AppModule.IS_NEED_UPDATE_ALL); // as the search's add leaves it
        PrefHelper.saveApiKeyFindLocation(device.app, "stale");
        device.launch().tap("tv_button_done").runUntil(() -> title(device).startsWith("Nairobi"), 20000);
        assertEquals("Nairobi, Kenya", title(device));
    }

    @Test
    public void anIpLookupThatTimesOutLetsTheNextOneRun() throws Exception {
        Device device = new Device();
        // The HTTPS proxy port is saved so the finally block can point the app back at the shared
        // server.
        String port = System.getProperty("https.proxyPort");
        // Port 0 lets the system pick a free port; the app's HTTPS traffic goes to it only while
        // the try block runs.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the connection, never answers
            System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
            // Half a second lets the launch start the IP lookup against the silent port.
            device.launch().tap("tv_button_done").run(500);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS); // the lookup's 10 s timeout
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // With the port restored, denying permission starts a fresh lookup; it must finish, which
        // shows the timed-out lookup did not leave the next one blocked.
        device.answerPermissions(false).runUntil(() -> title(device).startsWith("London"), 20000); // denied: a new IP lookup
        assertEquals("London,United Kingdom", title(device));
    }

    // Location manager

    @Test
    public void managerDeletesAfterConfirmingAndATapShowsThatPage() throws Exception {
        Device device = new Device();
        // Three saved places in this order; the manager lists them in the same order, so the first
        // delete button belongs to Paris.
        device.savePlace("Paris, France", 48.8566, 2.3522).savePlace("Nairobi, Kenya", -1.2921, 36.8219).savePlace("Tokyo, Japan", 35.6762, 139.6503);
        home(device).tap("ll_toolbar_title");
        assertEquals(LocationMgrActivity.class, device.top().getClass());

        device.tap("iv_btn_delete").tap("Cancel"); // first row: Paris
        assertEquals(3, saved(device).size());
        // Only the dialog's Delete removes the place; Cancel left all three.
        device.tap("iv_btn_delete").tap("Delete");
        assertEquals(List.of("Nairobi, Kenya", "Tokyo, Japan"), saved(device));
        assertFalse(device.screenText().contains("Paris"));

        // Tapping a row closes the manager and opens that place's page on the home pager.
        device.tap("Tokyo, Japan").run(1000);
        HomeActivity home = (HomeActivity) device.top();
        assertEquals("Tokyo, Japan", title(device));
        assertEquals(3, home.getPager().getCurrentItem()); // London (current), Nairobi, Tokyo, add
        // Four real pages plus the two loop pages make 6.
        assertEquals(6, home.getPager().getAdapter().getCount());
    }

    @Test
    public void autoDetectSwitchAndCheckboxSaveTheSettingForHome() throws Exception {
        // Turning the current-location switch off stores false under key_weather_current_loc
        // before the manager is left.
        Device device = home(new Device()).tap("ll_toolbar_title").tap("tg_current_location");
        assertFalse(new PrefHelper().getBooleanSPR("key_weather_current_loc", device.app));
        device.back();
        HomeActivity home = (HomeActivity) device.top();
        assertEquals(1, home.getPager().getAdapter().getCount()); // only "add location" is left
        assertEquals("Add location", title(device));

        // The checkbox turns the same setting back on; on return the current place is looked up
        // again and London comes back.
        device.run(1000).tap("ll_toolbar_title").tap("chb_onoff_auto_detect_loc").back();
        assertTrue(new PrefHelper().getBooleanSPR("key_weather_current_loc", device.app));
        device.runUntil(() -> title(device).startsWith("London"), 10000);
        assertEquals(4, home.getPager().getAdapter().getCount()); // London, add and the two loop pages
    }

    // Search and add

    @Test
    public void searchFindsFamousCitiesLocallyAndOthersThroughTheApiAndAddsThePick() throws Exception {
        // Opens search from the manager; the mark below keeps the home screen's earlier requests
        // out of the checks.
        Device device = home(new Device()).tap("ll_toolbar_title").tap("tv_add_location");
        int from = Device.server().requests().size();
        // Three letters find Paris in the local list; the check further down shows no API call was
        // made for "Par".
        device.type("et_search_location", "Par").runUntil(() -> device.find("Paris, France") != null, 5000);
        device.tap("Paris, France");
        assertEquals(LocationMgrActivity.class, device.top().getClass());
        assertEquals(List.of("Paris, France"), saved(device));

        // Searching with an empty field does nothing: the search page stays open and nothing is
        // saved.
        device.tap("tv_add_location").enter("et_search_location"); // Search on an empty field
        assertEquals(SearchLocationActivity.class, device.top().getClass());
        device.back();
        assertEquals(List.of("Paris, France"), saved(device));

        // Nairobi has no local match, so the list is filled from the geocoding API within 10 s.
        device.tap("tv_add_location").type("et_search_location", "Nairobi");
        device.runUntil(() -> device.find("Nairobi, Nairobi County, Kenya") != null, 10000);
        assertTrue(requestsSince(from).contains("4 https://maps.googleapis.com/maps/api/geocode/json?address=Nairobi&"));
        assertFalse(requestsSince(from).contains("address=Par"));
        device.tap("Nairobi, Nairobi County, Kenya");
        assertEquals(List.of("Paris, France", "Nairobi, Nairobi County, Kenya"), saved(device));
        // The second saved place keeps the API's latitude, -1.2921, not only its name.
        assertEquals(-1.2921, Preference.getAddressList(device.app).get(1).getGeometry().getLocation().getLat(), 1e-9);

        device.back().run(1000);
        // Paris, Nairobi, the current London and the add page make four, plus two loop pages: 6.
        assertEquals(6, ((HomeActivity) device.top()).getPager().getAdapter().getCount());
    }

    @Test
    public void localSearchCoversTheIpCountrysCitiesAndEarlierSearchesAndAddsNoDuplicate() throws Exception {
        // A second server named Paris on a free port; putting its JVM properties in place
        // redirects the app to it, so the IP lookup places the device in France and its log counts
        // only this test's calls.
        WeatherServer paris = WeatherServer.start(0, "Paris");
        System.getProperties().putAll(paris.jvmProperties());
        try {
            Device device = new Device().launch().tap("tv_button_done");
            device.runUntil(() -> title(device).startsWith("Paris"), 20000).tap("ll_toolbar_title").tap("tv_add_location");
            // Marseille appears for "Mars" because local search also covers cities of the IP
            // lookup's country.
            device.type("et_search_location", "Mars").runUntil(() -> device.find("Marseille, France") != null, 5000);
            device.tap("Marseille, France");
            assertEquals(List.of("Marseille, France"), saved(device));

            device.tap("tv_add_location").type("et_search_location", "Reykjavik"); // no local match: the API
            device.runUntil(() -> device.find("Reykjavik, Capital Region, Iceland") != null, 10000).back();
            // "Rey" must now match Reykjavik from the earlier search's results.
            device.tap("tv_add_location").type("et_search_location", "Rey");
            device.runUntil(() -> device.find("Reykjavik, Capital Region, Iceland") != null, 5000).back();
            // Exactly one type-4 request, for the Reykjavik API search; "Rey" and both "Mars"
            // searches stayed local.
            assertEquals(1, paris.requests().stream().filter(r -> r.type().equals("4")).count());

            // Picking Marseille again leaves a single entry, because a place already saved is not
            // added twice.
            device.tap("tv_add_location").type("et_search_location", "Mars").runUntil(() -> device.find("Marseille, France") != null, 5000);
            device.tap("Marseille, France");
            assertEquals(List.of("Marseille, France"), saved(device));
        } finally {
            // Restores the shared server's properties before this one stops, so later tests reach
            // a running server.
            System.getProperties().putAll(Device.server().jvmProperties());
            paris.stop();
        }
    }

    @Test
    public void searchingTextWithATrailingSpaceShowsTheApiAnswerBeforeTheTimeout() throws Exception {
        Device device = new Device();
        // Opens search directly with no home screen behind it; half a second lets it lay out.
        device.start(new Intent(device.app, SearchLocationActivity.class), null, -1).run(500);
        // With the trailing space, the local list still matches "Par".
        device.type("et_search_location", "Par ").runUntil(() -> device.find("Paris, France") != null, 5000);
        device.enter("et_search_location"); // Search: the API is asked for "Par"
        // The progress bar must hide within 8 s, once the API answer arrives.
        device.runUntil(() -> device.find("progressbar_progress").getVisibility() == android.view.View.GONE, 8000);
        assertEquals(android.view.View.GONE, device.find("progressbar_progress").getVisibility());
    }

    @Test
    public void aShortCityRecordIsSkippedAndTheOthersAreStored() throws Exception {
        Device device = new Device();
        // Feeds raw record text to the famous-cities store; the only city that may come out is
        // Paris, France.
        com.weather.forecast.daily.ads.PlaceRepository.insertFamousCities(device.app, "0;\"France\";\"Paris\";\"48.85\";\"2.35\"[dev]\n");
        assertEquals(List.of("Paris, France"), AppModule.getInstance().getFamousCities(device.app).stream().map(c -> c.address_name).collect(Collectors.toList()));
    }

    @Test
    public void aFailedApiSearchFallsBackToTheLocalList() throws Exception {
        Device device = new Device();
        device.start(new Intent(device.app, SearchLocationActivity.class), null, -1).run(500);
        String port = System.getProperty("http.proxyPort");
        // The HTTP proxy is pointed at a port whose socket is closed at once, so the API search's
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            TextView field = (TextView) device.find("et_search_location");
            field.setText("Par"); // and Search at once, before the local search
            device.enter("et_search_location");
            // Even though the API call fails, the local list must show Paris within 15 s.
            device.runUntil(() -> device.find("Paris, France") != null, 15000);
            assertNotNull(device.find("Paris, France"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
