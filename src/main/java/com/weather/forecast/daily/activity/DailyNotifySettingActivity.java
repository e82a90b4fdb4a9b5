/*
 * Screen for the daily weather notification: it shows the stored morning time, opens a time picker
 * for the morning, afternoon or night slot, and switches the notification on or off. Settings live
 * in PrefHelper preferences, and refreshTimeDisplay copies them into the views, so onCreate must
 * look up the views before calling it. A picker returns through onActivityResult, which redisplays
 * the time and then cancels, reschedules and reports the alarm through TodayNotifyService. The
 * toggle listener is attached only when the TemperatureIcons gate reports notifications enabled;
 * otherwise switching the toggle writes no preference.
 */
package com.weather.forecast.daily.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.TemperatureIcons;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.service.TodayNotifyService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyNotifySettingActivity extends AppCompatActivity {
    private  LinearLayout morningTimeLayout;
    private  LinearLayout afternoonTimeLayout;
    private  LinearLayout nightTimeLayout;
    private Toolbar toolbar;
    private  TextView morningTimeText;
    private  TextView afternoonTimeText;
    private  TextView nightTimeText;
    /**
     * Checked in refreshTimeDisplay and onCreate; when it reports notifications disabled, the
     * toggle is not made clickable here and gets no listener.
     */
    private TemperatureIcons notifyGate;
    private  ToggleButton notifyToggle;

    /** Refresh UI with current notification time setting. */
    private void refreshTimeDisplay() {
        // Only the morning time is read and shown; this method does not set the afternoon or night
        // labels. The defaults are 7 and 0, so with nothing stored the label reads 7:00 AM in an
        // English locale.
        int hour = PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", this,
                7);
        int minute = PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", this,0);
        // The Calendar starts at the current date and time and only hour and minute are replaced;
        // the date part does not matter because the pattern prints only hour, minute and the AM/PM
        // marker, e.g. hour 19 and minute 5 give 7:05 PM.
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        morningTimeText.setText(format.format(alarmTime.getTime()));
        // Clickable is only ever set to true here, never back to false, so with the gate closed
        // the toggle keeps its layout default.
        if (notifyGate.areNotificationsEnabled()) {
            notifyToggle.setClickable(true);
        }
        // The option is stored as text; Boolean.parseBoolean returns false for anything but "true"
        // in any case, including null, so an unset option shows the toggle off and hides the time
        // section.
        boolean enabled = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", this));
        notifyToggle.setChecked(enabled);
        if (enabled) {
            findViewById(R.id.ll_time_setting).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.ll_time_setting).setVisibility(View.GONE);
        }
    }

    /** Set the status bar color from the given color resource. */
    protected void applyStatusBarColor(int colorResId) {
        // Window.setStatusBarColor exists from API 21; on older versions the call is skipped and
        // the bar keeps its theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorResId));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // requestCode is not checked; all three time pickers use 200, so any OK reply from them
        // redisplays the time and restarts the alarm.
        if (resultCode == RESULT_OK) {
            refreshTimeDisplay();
            // Restart the alarm with the new time.
            TodayNotifyService.cancelAlarm(this);
            TodayNotifyService.scheduleDailyNotify(this);
            TodayNotifyService.onPrefChanged(this, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before refreshTimeDisplay runs, because it writes to the morning
        // label and the toggle.
        setContentView(R.layout.activity_daily_notify_setting);
        applyStatusBarColor(R.color.temperature_color9);
        notifyGate = new TemperatureIcons(getApplicationContext());
        morningTimeLayout = findViewById(R.id.ll_morning_time);
        afternoonTimeLayout = findViewById(R.id.ll_afternoon_time);
        nightTimeLayout = findViewById(R.id.ll_night_time);
        morningTimeText = findViewById(R.id.tv_morning_time);
        afternoonTimeText = findViewById(R.id.tv_afternoon_time);
        nightTimeText = findViewById(R.id.tv_night_time);
        notifyToggle = findViewById(R.id.toggle_notify_onoff);
        // This runs before the toggle listener is attached below, so restoring the saved checked
        // state does not rewrite the preference or reschedule the alarm.
        refreshTimeDisplay();
        morningTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyNotifySettingActivity.this, SelectTimeActivity.class);
                // The extra tells SelectTimeActivity which slot to edit: 0 for morning, 1 for
                // afternoon, 2 for night.
                intent.putExtra("key_time_type_notify", 0);
                startActivityForResult(intent, 200);
            }
        });
        afternoonTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyNotifySettingActivity.this, SelectTimeActivity.class);
                intent.putExtra("key_time_type_notify", 1);
                startActivityForResult(intent, 200);
            }
        });
        nightTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyNotifySettingActivity.this, SelectTimeActivity.class);
                intent.putExtra("key_time_type_notify", 2);
                startActivityForResult(intent, 200);
            }
        });
        toolbar = findViewById(R.id.toolbar_main);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The listener is registered once, at creation, so if the gate opens later while this
        // screen stays up, toggling writes nothing until the activity is created again.
        if (notifyGate.areNotificationsEnabled()) {
            notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Saved as the text "true" or "false", which refreshTimeDisplay parses back
                    // into the checked state.
                    PrefHelper.saveStringSPR("key_weather_daily_notification_option",""+isChecked,DailyNotifySettingActivity.this);
                    if (isChecked) {
                        // Restart the daily alarm after toggling on.
                        TodayNotifyService.cancelAlarm(DailyNotifySettingActivity.this);
                        TodayNotifyService.scheduleDailyNotify(DailyNotifySettingActivity.this);
                        TodayNotifyService.onPrefChanged(DailyNotifySettingActivity.this, true);
                        findViewById(R.id.ll_time_setting).setVisibility(View.VISIBLE);
                    }
                    else {
                        // Cancel daily alarm when the toggle is turned off.
                        TodayNotifyService.cancelAlarm(DailyNotifySettingActivity.this);
                        TodayNotifyService.onPrefChanged(DailyNotifySettingActivity.this, false);
                        findViewById(R.id.ll_time_setting).setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
