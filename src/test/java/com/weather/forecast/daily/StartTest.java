/*
 * Checks the launch path. A first launch shows the unit setup screen, and Done leads to a home
 * pager with pages and a HomeWeatherFragment. A fresh launch afterwards opens home directly.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weather.forecast.daily.activity.ConfigUnitActivity;
import com.weather.forecast.daily.fragment.HomeWeatherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's first-run unit setup, then straight to the home pages once remembered. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunSetupOpensHomeAndIsRememberedAtTheNextStart() throws Exception {
        Device device = new Device().launch();
        assertEquals(ConfigUnitActivity.class, device.top().getClass());

        device.tap("tv_button_done").run(3000);
        HomeActivity home = (HomeActivity) device.top();
        assertTrue(home.getPager().getAdapter().getCount() > 0);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeWeatherFragment));

        // A new Device in the same test sees the finished setup and skips it.
        Device again = new Device().launch().run(500);
        assertEquals(HomeActivity.class, again.top().getClass());
    }
}
