/*
 * Base activity that hides the soft keyboard when a touch lifts outside the focused text field. It
 * passes every activity result to the fragments of its support fragment manager before the
 * framework handler runs. It stays registered with AdCache.UpdateRegistry and
 * AdCache.DialogDismisser from onCreate to onDestroy. Its listener callbacks are empty, so
 * subclasses override only the ones they need, and on destroy it closes any showing dialogs before
 * dropping them.
 */
package com.weather.forecast.daily.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.daily.m.listener.DestroyListener;
import com.weather.forecast.daily.m.listener.UpdateListener;
import com.weather.forecast.daily.core.ui.AdCache;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements WeatherListener, UpdateListener, DestroyListener {
    private MaterialDialog dialog;
    private ProgressDialog progressDialog;

    /**
     * Empty default for the UpdateListener callback; subclasses override it to react.
     */
    @Override
    public void onUpdated() {

    }

    public Context asContext() {
        return this;
    }

    public void onReady() {
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read before dispatch, so the check runs only when an EditText held focus before this
        // touch. When the touch has cleared focus, no field is left to measure.
        View previousFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);
        if (previousFocus instanceof EditText && getCurrentFocus() != null) {
            View focused = getCurrentFocus();
            int[] screenCoords = new int[2];
            focused.getLocationOnScreen(screenCoords);
            // Converts the raw screen point into the focused view's parent coordinates, the frame
            // that getLeft, getRight, getTop and getBottom use. Example: a view at 100 on screen
            // whose left is 20 in its parent turns a raw x of 150 into 150 + 20 - 100 = 70, which
            // lies inside when getRight is above 70.
            float x = ev.getRawX() + focused.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focused.getTop() - screenCoords[1];

            // hide the keyboard when touching outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < focused.getLeft() || x >= focused.getRight() || y < focused.getTop() || y > focused.getBottom())) {
                // Any exception thrown while finding the window token or hiding the keyboard is
                // dropped, so the touch result is still returned.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        }
        return handled;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to each non-null fragment returned by getFragments, then to the
        // framework handler.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are paired with the unregister calls in onDestroy.
        AdCache.UpdateRegistry.register(this);
        AdCache.DialogDismisser.register(this);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their fields are cleared, and super.onDestroy runs last,
        // after unregistering.
        dismissProgressDialog();
        dismissDialog();
        dialog = null;
        progressDialog = null;
        AdCache.UpdateRegistry.unregister(this);
        AdCache.DialogDismisser.unregister(this);
        super.onDestroy();
    }
}
