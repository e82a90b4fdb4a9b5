/*
 * Lets the user pick an hour and minute, stores both in preferences only when Done is tapped, and
 * then closes.
 */
package com.weather.forecast.daily.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.data.PrefHelper;

/**
 * Picks the morning time of the daily notification, the one TodayNotifyService reads, and returns
 * RESULT_OK so DailyNotifySettingActivity reschedules the alarm.
 */
public class SelectTimeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        final TimePicker timePicker = findViewById(R.id.time_picker);
        // Starts at the saved time, with the same 7:00 default as the readers.
        timePicker.setCurrentHour(PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", this, 7));
        timePicker.setCurrentMinute(PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", this, 0));
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentHour returns 0 to 23, so 3 PM is saved as 15. Backing out without Done
                // saves nothing and leaves the result unset.
                PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", timePicker.getCurrentHour(), SelectTimeActivity.this);
                PrefHelper.saveIntSPR("key_weather_temp_data_notify_minutes_morning", timePicker.getCurrentMinute(), SelectTimeActivity.this);
                // Set before finish so the caller receives it in onActivityResult.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
