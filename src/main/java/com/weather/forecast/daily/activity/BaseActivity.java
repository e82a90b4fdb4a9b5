/*
 * Supplies shared behaviour for the app's activities. It is built on BillingActivity and
 * registered as a weather-request and Volley error listener. A static reference tracks the
 * activity most recently created or resumed. After normal dispatch, each touch is checked so a tap
 * outside the focused text field closes the soft keyboard. Activity results are passed on to each
 * attached fragment, and the back key finishes through a guard that allows one finish until the
 * next onStop.
 */
package com.weather.forecast.daily.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.WeatherListener;

import java.util.List;

import app.billing.ads.BillingActivity;

public class BaseActivity extends BillingActivity implements WeatherListener, Response.ErrorListener {
    private boolean finishing = false;

    /**
     * Written in onCreate and onResume, so it points at whichever activity last passed through
     * either of them. getCurrentActivity returns null before any has been created.
     */
    private static BaseActivity currentActivity;

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    // Intercept touches to hide keyboard when tapping outside EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch so the check applies only when an EditText was focused as
        // the touch arrived. When the touch has cleared focus, no field is left to measure.
        View previousFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);
        if (previousFocus instanceof EditText && getCurrentFocus() != null) {
            View focused = getCurrentFocus();
            int[] screenCoords = new int[2];
            focused.getLocationOnScreen(screenCoords);
            // Converts the touch from screen coordinates into the space used by getLeft and getTop
            // (the parent's), so it can be compared directly with the field's bounds.
            float x = ev.getRawX() + focused.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focused.getTop() - screenCoords[1];

            // Only the lift of the finger counts, so the keyboard is closed once per tap rather
            // than on every move event.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < focused.getLeft() || x >= focused.getRight() || y < focused.getTop() || y > focused.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {

                }
            }
        }
        return handled;
    }


    /**
     * These are no-op defaults for the listener callbacks; SearchLocationActivity overrides
     * onSuccess to handle location results.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType type, int code, String msg) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String originalQuery) {

    }

    // Forward Activity Result to Fragments
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each non-null fragment receives the result before the superclass does. Any exception
        // thrown while forwarding is swallowed, so super still runs.
        try {
            List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().getFragments();
            for (androidx.fragment.app.Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception ignored) {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(null);
        currentActivity = this;

    }

    public Context asContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is diverted; every other key keeps its default handling.
        if (KeyEvent.KEYCODE_BACK != keyCode)
            return super.onKeyDown(keyCode, event);
        this.onBackKeyPressed();
        return false;
    }

    protected synchronized void onBackKeyPressed() {

        // The flag makes repeated back presses call finish once; onStop clears it again.
        if (finishing) return;

        finishing = true;

        super.finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
        finishing = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    protected boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }
}
