/*
 * Drives the app through one scripted session read from system properties. It sets the installer
 * if one is given, launches the app and runs the Device for a second, then applies each action in
 * order and prints the result. Each action maps to one Device call. Empty entries, such as those
 * from a trailing or doubled ';', are skipped, and an unknown action stops the run with an
 * exception.
 */
package com.weather.forecast.daily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher intent on the Robolectric host, with the weather API
 * answered by the stand-in server, and acts as the device. Kept out of the normal test run.
 * Actions come in -Dactions, separated by ';': tap:NAME (a view id name, or its text), type:NAME=TEXT,
 * enter:NAME, location:LAT,LNG, permission:grant|deny, back, wait:SECONDS. -Dinstaller names the app
 * that installed it on the device (com.android.vending: the Play store; none: side-loaded). It prints
 * the foreground screen's visible text and a screenshot's path, or that the app is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        String installer = System.getProperty("installer");
        if (installer != null) {
            device.app.getPackageManager().setInstallerPackageName(device.app.getPackageName(), installer);
        }
        device.launch().run(1000);
        for (String action : System.getProperty("actions", "").split(";")) {
            action = action.trim();
            if (action.startsWith("tap:")) {
                device.tap(action.substring(4));
            } else if (action.startsWith("type:")) {
                // Splits at the first '=' only, so the typed text may itself contain '='; an
                // action with no '=' fails at field[1] with an index error.
                String[] field = action.substring(5).split("=", 2);
                device.type(field[0], field[1]);
            } else if (action.startsWith("enter:")) {
                device.enter(action.substring(6));
            } else if (action.startsWith("location:")) {
                // Only the first two comma-separated parts are used: "51.5,-0.12" gives latitude
                // 51.5 and longitude -0.12.
                String[] at = action.substring(9).split(",");
                device.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            } else if (action.startsWith("permission:")) {
                // Only ":grant" is tested, so any other suffix, even a misspelt one, counts as
                // deny.
                device.answerPermissions(action.endsWith(":grant"));
            } else if (action.equals("back")) {
                device.back();
            } else if (action.startsWith("wait:")) {
                // Seconds may be fractional: "wait:1.5" runs the device for 1500 ms.
                device.run((long) (Double.parseDouble(action.substring(5)) * 1000));
                if (!device.stack.isEmpty()) { // nothing to draw once the app is closed
                    device.frame();
                }
            } else if (!action.isEmpty()) {
                throw new IllegalArgumentException("unknown action " + action);
            }
        }
        if (device.stack.isEmpty()) {
            System.out.println("=== the app is closed ===");
            return;
        }
        // Names the foreground activity's class, then its visible text; if a dialog is showing,
        // the text and screenshot come from the dialog.
        System.out.println("=== " + device.top().getClass().getSimpleName() + " ===");
        System.out.print(device.screenText());
        System.out.println("=== screenshot: " + device.screenshot("screen"));
    }
}
