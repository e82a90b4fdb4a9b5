/*
 * Runs the unit-setup screen, where the user picks temperature, time format, precipitation, wind
 * speed and pressure units, plus two notification switches. On a first run it writes locale-based
 * default units to preferences, then loadSettings reads preferences back into the labels and the
 * shared config object. If the remember option is already set, the screen goes straight to
 * HomeActivity instead. Each unit row opens an anchored tooltip menu; picking an option updates
 * both the label and config. Done writes config back to preferences, schedules or cancels the
 * notification services on a first run, signals the AdCache listeners and closes the screen.
 */
package com.weather.forecast.daily.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.TemperatureIcons;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.Config;
import com.weather.forecast.daily.model.LocationCode;
import com.weather.forecast.daily.network.LocationDetector;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.service.CurrentNotifyService;
import com.weather.forecast.daily.service.TodayNotifyService;

/**
 * Implements the tooltip click callback so that a menu closed by a tap on itself clears its stored
 * field. The row handlers rely on that field to tell whether the menu is open.
 */
public class ConfigUnitActivity extends BaseActivity implements ToolTipView.OnToolTipViewClickedListener {
    private TextView temperatureText;
    private TextView timeFormatText;
    private TextView precipitationText;
    private TextView windSpeedText;
    private TextView pressureText;
    private LinearLayout mainContent;
    private ScrollView settingArea;
    private LinearLayout statusBarOverlay;
    private Toolbar toolbar;
    /**
     * True only when the launching intent carries key_resetting_unit. Reset mode skips the
     * redirect and the locale defaults, hides the notification rows, shows the toolbar, and leaves
     * the notification preferences unsaved on Done.
     */
    private boolean resettingUnit = false;
    /**
     * Working copy of every choice on screen. loadSettings fills it, the menus and toggles change
     * it, and Done saves it both whole and field by field.
     */
    private Config config = new Config();
    ToggleButton dailyNotifyToggle;
    ToggleButton statusBarToggle;
    private LinearLayout temperatureSetting;
    private LinearLayout timeFormatSetting;
    private LinearLayout precipitationSetting;
    private LinearLayout windSpeedSetting;
    private LinearLayout pressureSetting;
    private ToolTipRelativeLayout tooltipContainer;
    /**
     * Asked twice about notification permission: once in onCreate to set whether the toggles are
     * clickable, and again on Done to decide between scheduling and showing a toast.
     */
    private TemperatureIcons notifyGate;
    /**
     * Each of the five tooltip fields is non-null only while its menu is open. Every path that
     * closes a menu sets the field back to null, so that the next row tap opens the menu again.
     */
    private ToolTipView temperatureTooltip;
    private ToolTipView timeFormatTooltip;
    private ToolTipView precipitationTooltip;
    private ToolTipView windSpeedTooltip;
    private ToolTipView pressureTooltip;
    /**
     * Pixel size applied to each menu option with COMPLEX_UNIT_PX, so the options match the
     * dimension resource and are not rescaled.
     */
    private int textSizePx;
    private PrefHelper prefHelper = new PrefHelper();
    private TextView doneButton;

    /**
     * Check if should redirect to home activity
     *
     * @return true if the unit setup should be shown, false if redirected
     */
    private boolean redirectIfRemembered() {
        // Boolean.parseBoolean gives true only for the text "true" in any letter case. A missing
        // or empty value reads as false, so the setup screen shows.
        boolean remember = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_remember_option", this));
        if (remember) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // A widget launch passes its location key on to HomeActivity and sets the has-widget
            // flag; other launches add no extras.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_weather_location_widget")) {
                intent.putExtra("key_weather_location_widget", getIntent().getExtras().getString("key_weather_location_widget"));
                intent.putExtra("key_weather_flag_has_widget", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from HomeActivity does
            // not return to setup.
            finish();
        } else {
            // Widgets are refreshed only when setup will stay on screen.
            WeatherUtils.refreshWidgetsThrottled(this);
        }
        // Returns the inverse of remember. onCreate stops before setContentView when this is
        // false, because the activity is already finishing.
        return !remember;
    }


    private void loadSettings() {
        // Any stored value other than "true" gives Celsius. On a first run the value read here is
        // the one saveUnitPrefs has just written.
        Boolean isFahrenheitTemperature = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", this));
        temperatureText.setText(isFahrenheitTemperature ? getString(R.string.text_unit_temperature_f) : getString(R.string.text_unit_temperature_c));
        config.isTemperatureF = isFahrenheitTemperature;

        Boolean isTimeFormat12h = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", this));
        timeFormatText.setText(isTimeFormat12h ? getString(R.string.activity_setting_lbl_twelve_hour_mode)
                : getString(R.string.activity_setting_lbl_24_hour_mode));
        config.isTimeFormat12 = isTimeFormat12h;

        // Precipitation code 0 is mm, and any other code shows inch. The default of 0 applies when
        // nothing has been stored.
        int precipitationUnit = PrefHelper.getIntSPR("key_weather_precipitation_unit", this, 0);
        precipitationText.setText(precipitationUnit == 0 ? getString(R.string.text_unit_preciptation_mm)
                : getString(R.string.text_unit_preciptation_inch));
        config.precipitationUnit = precipitationUnit;

        // Wind speed codes are 1 for mi/h, 2 for m/s, and anything else, including the default 0,
        // for km/h. These match the values the wind menu assigns.
        int windSpeedUnit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", this, 0);
        String windSpeedText = windSpeedUnit == 1 ?
            getString(R.string.text_unit_speed_mih) : windSpeedUnit == 2 ?
            getString(R.string.text_unit_speed_ms) : getString(R.string.text_unit_speed_kmh);
        this.windSpeedText.setText(windSpeedText);
        config.windSpeedUnit = windSpeedUnit;

        // Pressure codes are 0 mmHg, 1 hPa, 2 atm and 3 mbar, with 1 as the default. An
        // out-of-range code such as 7 shows the hPa label, but config keeps 7, and Done saves it
        // back unchanged.
        int pressureUnit = PrefHelper.getIntSPR("key_weather_pressure_unit", this, 1);
        String pressureText = pressureUnit == 0 ? getString(R.string.text_unit_pressure_mmhg)
                : pressureUnit == 1 ? getString(R.string.text_unit_pressure_hpa)
                : pressureUnit == 2 ? getString(R.string.text_unit_pressure_atm)
                : pressureUnit == 3 ? getString(R.string.text_unit_pressure_mbar)
                : getString(R.string.text_unit_pressure_hpa);
        this.pressureText.setText(pressureText);
        config.pressureUnit = pressureUnit;

        // The daily switch is stored as a string, while the status-bar switch below is stored as a
        // boolean; each is read with its own accessor.
        Boolean isDailyNotification = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", this));
        // The checked-change listener is attached before this call in onCreate. Setting the state
        // here therefore also runs it, which copies the same value into config and closes any open
        // menus.
        dailyNotifyToggle.setChecked(isDailyNotification);
        config.isDailyNotification = isDailyNotification;

        Boolean isOngoingNotification = prefHelper.getBooleanSPR("key_weather_notification_onoff", this);
        statusBarToggle.setChecked(isOngoingNotification);
        config.isOngoingNotification = isOngoingNotification;

        // This screen has no distance control either. In reset mode the stored choice is read so
        // that Done saves it back; first-run setup keeps the config's kilometres.
        if (resettingUnit) {
            config.isDistanceKm = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_distance_km", this));
        }

        // The lock-screen option has no control on this screen. It is read only so that Done
        // writes the same value back.
        Boolean isLockScreen = prefHelper.getBooleanSPR("key_weather_lock_screen_option", this);
        config.isLockScreen = isLockScreen;

        // In reset mode the notification rows are hidden and Done does not save them. The
        // toolbar's navigation icon then acts as Back.
        if (resettingUnit) {
            this.findViewById(R.id.ll_notify_setting).setVisibility(View.GONE);
            this.findViewById(R.id.ll_status_bar_setting).setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigUnitActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Builds a vertical list of two options and anchors it as a tooltip to the temperature
     * dropdown icon. The callers close any other menu first, so at most one menu is open at a
     * time.
     */
    private void showTemperatureMenu() {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final TextView celsiusOption = new TextView(this);
        celsiusOption.setText(getString(R.string.text_unit_temperature_c));
        celsiusOption.setTextColor(Color.parseColor("#E91E63"));
        celsiusOption.setPadding(50, 10, 50, 10);
        celsiusOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(celsiusOption);

        // Picking an option copies its label text into the row, sets config, and closes this menu.
        // The null check covers a menu that has already been closed.
        celsiusOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureText.setText(celsiusOption.getText());
                config.isTemperatureF = false;
                if (temperatureTooltip != null) {
                    temperatureTooltip.remove();
                    temperatureTooltip = null;
                }
            }
        });

        final TextView fahrenheitOption = new TextView(this);
        fahrenheitOption.setText(getString(R.string.text_unit_temperature_f));
        fahrenheitOption.setTextColor(Color.parseColor("#E91E63"));
        container.addView(fahrenheitOption);

        fahrenheitOption.setPadding(50, 10, 50, 10);
        fahrenheitOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

        fahrenheitOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureText.setText(fahrenheitOption.getText());
                config.isTemperatureF = true;
                if (temperatureTooltip != null) {
                    temperatureTooltip.remove();
                    temperatureTooltip = null;
                }
            }
        });
        // The tooltip shows the custom list in place of plain text.
        ToolTip builder = new ToolTip();
        builder.withContentView(container);
        // Keeps a handle on the shown tooltip so the row, scroll, background taps and the option
        // handlers can close it.
        temperatureTooltip = tooltipContainer.showToolTipForView(builder, findViewById(R.id.iv_temp_dropdown));
        // Registers this activity so that a tap on the tooltip itself clears temperatureTooltip in
        // onToolTipViewClicked.
        temperatureTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Same pattern as the temperature menu: the 12-hour option sets isTimeFormat12 to true and the
     * 24-hour option sets it to false.
     */
    private void showTimeFormatMenu() {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final TextView option12h = new TextView(this);
        option12h.setText(getString(R.string.activity_setting_lbl_twelve_hour_mode));
        option12h.setTextColor(Color.parseColor("#E91E63"));
        option12h.setPadding(50, 10, 50, 10);
        option12h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(option12h);

        option12h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeFormatText.setText(option12h.getText());
                config.isTimeFormat12 = true;
                if (timeFormatTooltip != null) {
                    timeFormatTooltip.remove();
                    timeFormatTooltip = null;
                }
            }
        });

        final TextView option24h = new TextView(this);
        option24h.setText(getString(R.string.activity_setting_lbl_24_hour_mode));
        option24h.setTextColor(Color.parseColor("#E91E63"));
        option24h.setPadding(50, 10, 50, 10);
        option24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(option24h);

        option24h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeFormatText.setText(option24h.getText());
                config.isTimeFormat12 = false;
                if (timeFormatTooltip != null) {
                    timeFormatTooltip.remove();
                    timeFormatTooltip = null;
                }
            }
        });
        ToolTip builder = new ToolTip();
        builder.withContentView(container);
        timeFormatTooltip = tooltipContainer.showToolTipForView(builder, findViewById(R.id.iv_timeformat_dropdown));
        timeFormatTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Offers two options, mm giving code 0 and inch giving code 1, the same codes loadSettings
     * decodes.
     */
    private void showPrecipitationMenu() {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final TextView mmOption = new TextView(this);
        mmOption.setText(getString(R.string.text_unit_preciptation_mm));
        mmOption.setTextColor(Color.parseColor("#E91E63"));
        mmOption.setPadding(50, 10, 50, 10);
        mmOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(mmOption);

        mmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationText.setText(mmOption.getText());
                config.precipitationUnit = 0;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        final TextView inchOption = new TextView(this);
        inchOption.setText(getString(R.string.text_unit_preciptation_inch));
        inchOption.setTextColor(Color.parseColor("#E91E63"));
        inchOption.setPadding(50, 10, 50, 10);
        inchOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(inchOption);

        inchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationText.setText(inchOption.getText());
                config.precipitationUnit = 1;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });
        ToolTip builder = new ToolTip();
        builder.withContentView(container);
        precipitationTooltip = tooltipContainer.showToolTipForView(builder, findViewById(R.id.iv_precipitation_dropdown));
        precipitationTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Offers three options in code order: km/h is 0, mi/h is 1 and m/s is 2.
     */
    private void showWindSpeedMenu() {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final TextView kmhOption = new TextView(this);
        kmhOption.setText(getString(R.string.text_unit_speed_kmh));
        kmhOption.setTextColor(Color.parseColor("#E91E63"));
        kmhOption.setPadding(50, 10, 50, 10);
        kmhOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(kmhOption);

        kmhOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(kmhOption.getText());
                config.windSpeedUnit = 0;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        final TextView mihOption = new TextView(this);
        mihOption.setText(getString(R.string.text_unit_speed_mih));
        mihOption.setTextColor(Color.parseColor("#E91E63"));
        mihOption.setPadding(50, 10, 50, 10);
        mihOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(mihOption);

        mihOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(mihOption.getText());
                config.windSpeedUnit = 1;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        final TextView msOption = new TextView(this);
        msOption.setText(getString(R.string.text_unit_speed_ms));
        msOption.setTextColor(Color.parseColor("#E91E63"));
        msOption.setPadding(50, 10, 50, 10);
        msOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(msOption);

        msOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(msOption.getText());
                config.windSpeedUnit = 2;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });
        ToolTip builder = new ToolTip();
        builder.withContentView(container);
        windSpeedTooltip = tooltipContainer.showToolTipForView(builder, findViewById(R.id.iv_wind_speed_dropdown));
        windSpeedTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Offers four options in code order: mmHg is 0, hPa is 1, atm is 2 and mbar is 3.
     */
    private void showPressureMenu() {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final TextView mmhgOption = new TextView(this);
        mmhgOption.setText(getString(R.string.text_unit_pressure_mmhg));
        mmhgOption.setTextColor(Color.parseColor("#E91E63"));
        mmhgOption.setPadding(50, 10, 50, 10);
        mmhgOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(mmhgOption);

        mmhgOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(mmhgOption.getText());
                config.pressureUnit = 0;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        final TextView hpaOption = new TextView(this);
        hpaOption.setText(getString(R.string.text_unit_pressure_hpa));
        hpaOption.setTextColor(Color.parseColor("#E91E63"));
        hpaOption.setPadding(50, 10, 50, 10);
        hpaOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(hpaOption);

        hpaOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(hpaOption.getText());
                config.pressureUnit = 1;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        final TextView atmOption = new TextView(this);
        atmOption.setText(getString(R.string.text_unit_pressure_atm));
        atmOption.setTextColor(Color.parseColor("#E91E63"));
        atmOption.setPadding(50, 10, 50, 10);
        atmOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(atmOption);

        atmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(atmOption.getText());
                config.pressureUnit = 2;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        final TextView mbarOption = new TextView(this);
        mbarOption.setText(getString(R.string.text_unit_pressure_mbar));
        mbarOption.setTextColor(Color.parseColor("#E91E63"));
        mbarOption.setPadding(50, 10, 50, 10);
        mbarOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        container.addView(mbarOption);

        mbarOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(mbarOption.getText());
                config.pressureUnit = 3;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });
        ToolTip builder = new ToolTip();
        builder.withContentView(container);
        pressureTooltip = tooltipContainer.showToolTipForView(builder, findViewById(R.id.iv_pressure_dropdown));
        pressureTooltip.setOnToolTipViewClickedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getExtras() is null when the intent has no extras. The resulting exception is
            // swallowed and resettingUnit stays false, which means a first run.
            resettingUnit = getIntent().getExtras().getBoolean("key_resetting_unit");
        } catch (Exception ignored) {
        }
        // The redirect check runs only outside reset mode. A resetting user always sees the
        // screen, even when remember is set.
        if (!resettingUnit && !redirectIfRemembered()) {
            return;
        }
        textSizePx = getResources().getDimensionPixelSize(R.dimen._12sdp);

        // The layout must be set before any findViewById below, and every view lookup and listener
        // depends on it.
        setContentView(R.layout.activity_config_unit);
        notifyGate = new TemperatureIcons(this);

        doneButton = findViewById(R.id.tv_button_done);
        temperatureSetting = findViewById(R.id.ll_temperature_setting);
        timeFormatSetting = findViewById(R.id.ll_timeformat_setting);
        precipitationSetting = findViewById(R.id.ll_precipitation_setting);
        windSpeedSetting = findViewById(R.id.ll_wind_speed_setting);
        pressureSetting = findViewById(R.id.ll_pressure_setting);
        dailyNotifyToggle = findViewById(R.id.tg_notify_settings);
        statusBarToggle = findViewById(R.id.tg_status_bar_settings);

        temperatureText = findViewById(R.id.tv_temp_setting);
        timeFormatText = findViewById(R.id.tv_timeformat_setting);
        precipitationText = findViewById(R.id.tv_precipitation_setting);
        windSpeedText = findViewById(R.id.tv_wind_speed_setting);
        pressureText = findViewById(R.id.tv_pressure_setting);

        settingArea = findViewById(R.id.scroll_setting_area);
        toolbar = findViewById(R.id.toolbar_main);
        mainContent = findViewById(R.id.ll_main_content);
        statusBarOverlay = findViewById(R.id.ll_status_bar_overlay);

        // Both switches close any open menu and mirror their state into config. They persist
        // nothing until Done.
        dailyNotifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dismissTooltips();
                config.isDailyNotification = isChecked;
            }
        });

        statusBarToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dismissTooltips();
                config.isOngoingNotification = isChecked;
            }
        });

        // Without notification permission both switches become non-clickable. They still show the
        // state loadSettings reads.
        if (notifyGate.areNotificationsEnabled()) {
            dailyNotifyToggle.setClickable(true);
            statusBarToggle.setClickable(true);
        } else {
            dailyNotifyToggle.setClickable(false);
            statusBarToggle.setClickable(false);
        }

        // Done persists everything in config and then finishes the screen.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First run only: opens home, sets the first-run flags, and sets the remember
                // option so that the next launch skips setup.
                if (!resettingUnit) {
                    Intent intent = new Intent(ConfigUnitActivity.this, HomeActivity.class);
                    startActivity(intent);
                    prefHelper.saveBooleanSPR("key_weather_current_loc", true, ConfigUnitActivity.this);
                    prefHelper.saveBooleanSPR("key_weather_flag_config_firsttime", true, ConfigUnitActivity.this);
                    PrefHelper.saveStringSPR("key_weather_remember_option", "true", BaseActivity.getCurrentActivity());
                }
                // Saves the whole config object, and then each field again under its own key,
                // because loadSettings and the redirect read the individual keys.
                PrefHelper.saveObjectSPR(config, "key_weather_settings", ConfigUnitActivity.this);
                PrefHelper.saveStringSPR("key_weather_format_time_12h_option", "" + config.isTimeFormat12, BaseActivity.getCurrentActivity());
                // isDistanceKm is never changed on this screen, so the value loadSettings read is
                // saved back.
                PrefHelper.saveStringSPR("key_weather_distance_km", "" + config.isDistanceKm, BaseActivity.getCurrentActivity());
                PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "" + config.isTemperatureF, BaseActivity.getCurrentActivity());
                prefHelper.saveBooleanSPR("key_weather_lock_screen_option", config.isLockScreen, ConfigUnitActivity.this);


                // Unit codes are saved as ints, in the same encoding the menus assign and
                // loadSettings decodes.
                PrefHelper.saveIntSPR("key_weather_precipitation_unit", config.precipitationUnit, ConfigUnitActivity.this);
                PrefHelper.saveIntSPR("key_weather_wind_speed_unit", config.windSpeedUnit, ConfigUnitActivity.this);
                PrefHelper.saveIntSPR("key_weather_pressure_unit", config.pressureUnit, ConfigUnitActivity.this);

                // Notification choices are saved and applied only on a first run, because reset
                // mode hides their rows.
                if (!resettingUnit) {
                    String dailyNotification = "" + config.isDailyNotification;
                    PrefHelper.saveStringSPR("key_weather_daily_notification_option", dailyNotification, ConfigUnitActivity.this);
                    prefHelper.saveBooleanSPR("key_weather_notification_onoff", config.isOngoingNotification, ConfigUnitActivity.this);
                    // With permission, each service is scheduled or cancelled to match its switch.
                    // Without permission the choices are still saved, neither service is touched,
                    // and a toast asks the user to enable notifications.
                    if (notifyGate.areNotificationsEnabled()) {
                        if (config.isDailyNotification) {
                            TodayNotifyService.scheduleDailyNotify(ConfigUnitActivity.this);
                            TodayNotifyService.onPrefChanged(ConfigUnitActivity.this, true);
                        } else {
                            TodayNotifyService.cancelAlarm(ConfigUnitActivity.this);
                            TodayNotifyService.onPrefChanged(ConfigUnitActivity.this, false);
                        }
                        if (config.isOngoingNotification) {
                            CurrentNotifyService.scheduleNotify(ConfigUnitActivity.this, false, true);
                        } else {
                            CurrentNotifyService.cancelAllNotify(ConfigUnitActivity.this);
                        }
                    } else {
                        Toast.makeText(ConfigUnitActivity.this, R.string.text_msg_enable_notification, Toast.LENGTH_LONG).show();
                    }
                }
                // Each AdCache listener group is notified before finish().
                AdCache.destroyListeners.notifyDestroyed();
                AdCache.updateListeners.notifyUpdated();
                AdCache.lifecycleListeners.notifyStart();
                // On a first run HomeActivity has already been started, so finishing here leaves
                // home showing. In reset mode the user returns to the previous screen.
                ConfigUnitActivity.this.finish();
            }
        });

        // The container must be visible for showToolTipForView to display menus in it.
        tooltipContainer = findViewById(R.id.tooltip_popup_container);
        tooltipContainer.setVisibility(View.VISIBLE);

        // Each unit row toggles its own menu. A tap closes that menu if it is open; otherwise the
        // tap closes every menu and opens this one.
        temperatureSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temperatureTooltip == null) {
                    dismissTooltips();
                    showTemperatureMenu();
                } else {
                    temperatureTooltip.remove();
                    temperatureTooltip = null;
                }
            }
        });

        timeFormatSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeFormatTooltip == null) {
                    dismissTooltips();
                    showTimeFormatMenu();
                } else {
                    timeFormatTooltip.remove();
                    timeFormatTooltip = null;
                }
            }
        });

        precipitationSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (precipitationTooltip == null) {
                    dismissTooltips();
                    showPrecipitationMenu();
                } else {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        windSpeedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windSpeedTooltip == null) {
                    dismissTooltips();
                    showWindSpeedMenu();
                } else {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        pressureSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pressureTooltip == null) {
                    dismissTooltips();
                    showPressureMenu();
                } else {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        // Tapping the background or scrolling the settings list closes any open menu.
        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTooltips();
            }
        });

        settingArea.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                dismissTooltips();
            }
        });
        // On a first run the locale defaults are written before loadSettings, so they become the
        // shown values. In reset mode the stored choices load unchanged.
        if (!resettingUnit) {
            saveUnitPrefs();
        }
        loadSettings();
    }

    /**
     * Closes every open menu and clears its handle, so any next row tap opens a fresh menu.
     */
    private void dismissTooltips() {
        if (temperatureTooltip != null) {
            temperatureTooltip.remove();
            temperatureTooltip = null;
        }
        if (timeFormatTooltip != null) {
            timeFormatTooltip.remove();
            timeFormatTooltip = null;
        }
        if (precipitationTooltip != null) {
            precipitationTooltip.remove();
            precipitationTooltip = null;
        }
        if (windSpeedTooltip != null) {
            windSpeedTooltip.remove();
            windSpeedTooltip = null;
        }
        if (pressureTooltip != null) {
            pressureTooltip.remove();
            pressureTooltip = null;
        }
    }

    /**
     * Overwrites the stored unit preferences with LocaleConfig's defaults. It runs only on a
     * first-run onCreate, when remember is not set.
     */
    private void saveUnitPrefs() {
        LocaleConfig localeConfig = LocaleConfig.forCurrentLocale();

        // Store default units before the saved settings are loaded
        PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature",
                "" + localeConfig.isFahrenheit(), this);

        PrefHelper.saveStringSPR("key_weather_format_time_12h_option",
                "" + localeConfig.isTwelveHour(), this);

        // The int codes from LocaleConfig are stored as they are, and loadSettings decodes them
        // with the mappings above.
        PrefHelper.saveIntSPR("key_weather_precipitation_unit",
                localeConfig.getPrecipitationUnit(), this);
        PrefHelper.saveIntSPR("key_weather_wind_speed_unit",
                localeConfig.getWindSpeedUnit(), this);
        PrefHelper.saveIntSPR("key_weather_pressure_unit",
                localeConfig.getPressureUnit(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a location lookup on every resume. Results arrive through onSuccess.
        new LocationDetector(this).detectLocation(this);
    }

    @Override
    protected synchronized void onBackKeyPressed() {
        // The base back-key handling runs first, and then this screen is always finished.
        super.onBackKeyPressed();
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String responseStr, String link) {
        super.onSuccess(requestType, responseStr, link);
        // Only IP-location responses whose text contains country_code are parsed. Other request
        // types fall through after the base handling.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && responseStr.contains("country_code")) {
            // A malformed or unexpected response body throws inside the try and is swallowed,
            // leaving the screen unchanged.
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(responseStr, JsonObject.class);
                LocationCode locationCode = gson.fromJson(jsonObject, new TypeToken<LocationCode>() {
                }.getType());
                String countryCode = locationCode.country_code;

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTip) {
        if (temperatureTooltip == toolTip) {
            temperatureTooltip = null;
        } else if (timeFormatTooltip == toolTip) {
            timeFormatTooltip = null;
        } else if (precipitationTooltip == toolTip) {
            precipitationTooltip = null;
        } else if (windSpeedTooltip == toolTip) {
            windSpeedTooltip = null;
        } else if (pressureTooltip == toolTip) {
            pressureTooltip = null;
        }
    }
}
