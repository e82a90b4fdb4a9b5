/*
 * Builds and runs the app's side navigation drawer: it inflates the drawer layout, binds its menu
 * rows and settings toggles, and sends each tap to another screen, to an outside intent, or back
 * to the host activity through NavigationDrawerCallbacks. Calls must come in order: onCreate
 * creates the notification checker and registers a broadcast receiver on the host, onCreateView
 * inflates rootView and binds the views, and the host must then call setupDrawer to attach the
 * DrawerLayout and its toolbar toggle. Toggle states are loaded from preferences, or from a stored
 * Config when the remember option is off, and written back when they change. onResume and the
 * unlock broadcast bring the toggles back in line with preferences, and selectedPosition survives
 * recreation through the saved instance state.
 */
package com.weather.forecast.daily.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.weather.forecast.daily.BuildFlags;
import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.activity.ConfigUnitActivity;
import com.weather.forecast.daily.activity.DailyNotifySettingActivity;
import com.weather.forecast.daily.ads.TemperatureIcons;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.location.BaseWeatherFragment;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.core.ui.Marker;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.Config;
import com.weather.forecast.daily.service.CurrentNotifyService;

import java.util.Locale;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class NavigationFrag extends BaseWeatherFragment implements View.OnClickListener, Marker {

    /**
     * Shared preference key recording that the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Static and null until setupDrawer runs. closeDrawer and selectItem check for null, but the
     * remove-ads and location branches of onClick call it directly, so those rows need setupDrawer
     * to have run first.
     */
    public static DrawerLayout drawerLayout;
    /**
     * The drawer's own view, looked up by fragment id in setupDrawer and passed to closeDrawer on
     * the DrawerLayout.
     */
    public static View drawerContentView;

    /**
     * Cached copy of the PREF_USER_LEARNED_DRAWER flag, so the preference is written only once, on
     * the first open.
     */
    private boolean hasLearnedDrawer;

    /**
     * Starts at 1, the position the home row passes to selectItem. selectItem updates it, and it
     * is saved across recreation under "selected_navigation_drawer_position".
     */
    private int selectedPosition = 1;

    private ToggleButton timeFormatToggle, temperatureToggle, distanceToggle, notifyDailyToggle,
            alarmToggle, autoBgToggle;

    private TextView changeBgLabel, removeAdsLabel;

    private LinearLayout notifyItem, unitSettingItem;

    /**
     * Instance helper used for the boolean preferences. The string preferences go through
     * PrefHelper's static methods instead.
     */
    private PrefHelper prefs = new PrefHelper();
    /**
     * Registered on the host in onCreate for the "com.weather.forecast.daily.unlock" action and
     * unregistered in onDestroy. On receipt it sets settingsChanged and reloads the
     * daily-notification toggle from its stored string. That toggle is assigned in
     * bindDrawerViews, so a broadcast that arrives before onCreateView has nothing bound to
     * update.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            settingsChanged = true;
            String isDailyNotification = PrefHelper.getStringKey("key_weather_daily_notification_option", getActivity());
            notifyDailyToggle.setChecked(Boolean.parseBoolean(isDailyNotification));
        }
    };

    private boolean settingsChanged;
    /**
     * Cast from getActivity in onCreate and kept so that onDestroy can unregister the receiver
     * from the same activity that registered it.
     */
    private HomeActivity hostActivity;

    /**
     * Created in onCreate. Its areNotificationsEnabled result decides whether the daily and alarm
     * toggles can be clicked, and whether an alarm change is saved or answered with a toast.
     */
    private TemperatureIcons notifyChecker;
    /**
     * The remove-ads row and its divider line are always hidden together when ads cannot be shown.
     */
    private ViewGroup removeAdsItem;
    private View removeAdsLine;


    /**
     * Looks up every drawer view through rootView and wires its listeners, so rootView must
     * already be inflated and notifyChecker already created. Steps: version label, remove-ads
     * visibility, toggle lookup, row listeners, initial toggle states from preferences or Config,
     * then listeners for the distance and alarm toggles.
     */
    public void bindDrawerViews() {
        TextView versionText = rootView.findViewById(R.id.tv_version);
        // If the package lookup throws, the exception is swallowed and the label keeps the text it
        // has in the layout.
        try {
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            versionText.setText(getResources().getString(R.string.text_lbl_app_version)
                    + " " + packageInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout mainNavigationLayout = rootView.findViewById(R.id.ll_navigation);
        LinearLayout homeItem = rootView.findViewById(R.id.ll_item_home);
        LinearLayout shareItem = rootView.findViewById(R.id.ll_item_share);
        LinearLayout feedbackItem = rootView.findViewById(R.id.ll_item_feedback);
        LinearLayout reportProblemItem = rootView.findViewById(R.id.ll_item_report_problem);
        LinearLayout rateItem = rootView.findViewById(R.id.ll_item_rate);
        LinearLayout moreAppItem = rootView.findViewById(R.id.ll_item_more_app);
        LinearLayout locationManagerItem = rootView.findViewById(R.id.ll_item_location);
        LinearLayout proVersionItem = rootView.findViewById(R.id.ll_item_get_pro_version);
        LinearLayout radarItem = rootView.findViewById(R.id.ll_item_radar);
        LinearLayout websiteItem = rootView.findViewById(R.id.ll_item_website);
        removeAdsItem = rootView.findViewById(R.id.ll_item_remove_ads);
        removeAdsItem.setOnClickListener(this);
        removeAdsLine = rootView.findViewById(R.id.line_item_remove_ads);
        removeAdsLabel = rootView.findViewById(R.id.tv_label_item_remove_ads);
        if (!com.weather.forecast.daily.ads.AdManager.canShowAds(getContext())) {
            removeAdsItem.setVisibility(View.GONE);
            removeAdsLine.setVisibility(View.GONE);
        }

        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        distanceToggle = rootView.findViewById(R.id.tg_distance);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);
        notifyDailyToggle = rootView.findViewById(R.id.tg_notify_daily_onoff);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        changeBgLabel = rootView.findViewById(R.id.tv_change_bg);
        changeBgLabel.setSelected(true);

        autoBgToggle = rootView.findViewById(R.id.tg_backround_by_weather);
        // The first auto-background listener. Checking it saves the flag as true and asks the host
        // to update its icon. A null activity returns early, and any exception is swallowed.
        // Unchecking goes to disableAutoChangeBg. refreshBgToggle replaces this listener on every
        // onResume.
        autoBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        HomeActivity activity = (HomeActivity) getActivity();
                        if (activity == null)
                            return;
                        prefs.saveBooleanSPR("key_weather_auto_change_bg_flag", true,
                                activity);

                        activity.updateAutoBgIcon();
                    } catch (Exception e) {

                    }
                } else {
                    disableAutoChangeBg();
                }
            }
        });

        notifyItem = rootView.findViewById(R.id.ll_item_notify);
        // The drawer is closed before the settings screen starts, so it is not left open when the
        // user comes back.
        notifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                Intent intent = new Intent(getActivity(), DailyNotifySettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        unitSettingItem = rootView.findViewById(R.id.ll_item_unit_setting);
        unitSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                Intent intent = new Intent(getActivity(), ConfigUnitActivity.class);
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
            }
        });

        websiteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device's language code, such as "fr", is appended as the last path segment
                // of the site address.
                String langCode = Locale.getDefault().getLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forecast-site.example/" + langCode));
                startActivity(intent);
            }
        });

        locationManagerItem.setOnClickListener(this);
        homeItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        reportProblemItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        moreAppItem.setOnClickListener(this);
        proVersionItem.setOnClickListener(this);
        // When BuildFlags.alwaysOn is true the pro-version row is hidden, although its click
        // listener stays set.
        if (BuildFlags.alwaysOn) {
            proVersionItem.setVisibility(View.GONE);
        }
        radarItem.setOnClickListener(this);

        // The stored settings object is read back with a Gson TypeToken. If nothing is stored, the
        // result is null and the defaults of a fresh Config are used.
        Config config = (Config) PrefHelper.getObjectSPR("key_weather_settings",
                new TypeToken<Config>() {
                }.getType(), getContext());
        if (config == null) {
            config = new Config();
        }

        // Boolean.parseBoolean returns true only for "true" in any letter case. A missing value
        // (null) or any other text gives false, so the Config branch below is used.
        String rememberMenuSetting = PrefHelper.getStringKey("key_weather_remember_option",
                getActivity());
        boolean isRememberMenuSetting = Boolean.parseBoolean(rememberMenuSetting);

        // Without notification permission both toggles stop responding to taps, but they still
        // show the state loaded below.
        if (notifyChecker.areNotificationsEnabled()) {
            notifyDailyToggle.setClickable(true);
            alarmToggle.setClickable(true);
        } else {
            notifyDailyToggle.setClickable(false);
            alarmToggle.setClickable(false);
        }

        // With the remember option on, each toggle is loaded from its own preference. Missing
        // string preferences parse to false.
        if (isRememberMenuSetting) {
            String isTimeFormat12 = PrefHelper.getStringKey("key_weather_format_time_12h_option",
                    getActivity());
            timeFormatToggle.setChecked(Boolean.parseBoolean(isTimeFormat12));

            String isFahrenheit = PrefHelper.getStringKey("key_weather_fahrenheit_temperature",
                    getActivity());
            temperatureToggle.setChecked(Boolean.parseBoolean(isFahrenheit));

            String isDistanceKm = PrefHelper.getStringKey("key_weather_distance_km",
                    getActivity());
            distanceToggle.setChecked(Boolean.parseBoolean(isDistanceKm));

            String isDailyNotification = PrefHelper.getStringKey("key_weather_daily_notification_option",
                    getActivity());
            notifyDailyToggle.setChecked(Boolean.parseBoolean(isDailyNotification));

            boolean isOngoingNotify = prefs.getBooleanSPR("key_weather_notification_onoff",
                    getActivity());
            alarmToggle.setChecked(isOngoingNotify);

            // Passing true as the default means a missing flag shows auto-background as on.
            boolean autoBg = prefs.getBooleanSPR("key_weather_auto_change_bg_flag",
                    getActivity(), true);
            autoBgToggle.setChecked(autoBg);
        } else {
            timeFormatToggle.setChecked(config.isTimeFormat12);
            temperatureToggle.setChecked(config.isTemperatureF);
            distanceToggle.setChecked(config.isDistanceKm);

            boolean isDailyNotification = config.isDailyNotification;
            notifyDailyToggle.setChecked(isDailyNotification);

            boolean isOngoingNotification = config.isOngoingNotification;
            alarmToggle.setChecked(isOngoingNotification);
        }

        // isRememberMenuSetting is captured when the views are bound, so distance changes are
        // saved only if the remember option was on at that moment. The values are stored as the
        // strings "true" and "false" so that the parseBoolean read above gets them back.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRememberMenuSetting) {
                    if (isChecked) {
                        PrefHelper.saveStringSPR("key_weather_distance_km", "true",
                                getActivity());
                    } else {
                        PrefHelper.saveStringSPR("key_weather_distance_km", "false",
                                getActivity());
                    }

                    // The change is then announced through the shared destroyListeners on AdCache.
                    AdCache.destroyListeners.notifyDestroyed();
                }
            }
        });

        // The permission is checked again on every change. With it, turning the toggle on saves
        // true, cancels the current alarm and schedules a new one, and turning it off saves false
        // and cancels all notifications. Without it only a toast is shown and nothing is saved,
        // though the toggle still shows the new state until onResume reloads it.
        alarmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notifyChecker.areNotificationsEnabled()) {
                    if (isChecked) {
                        prefs.saveBooleanSPR("key_weather_notification_onoff", true,
                                getActivity());
                        CurrentNotifyService.cancelAlarm(getContext());
                        CurrentNotifyService.scheduleNotify(getContext(), true, true);
                    } else {
                        prefs.saveBooleanSPR("key_weather_notification_onoff", false,
                                getActivity());
                        CurrentNotifyService.cancelAllNotify(getContext());
                    }
                } else {
                    Toast.makeText(getActivity(),
                            R.string.text_msg_enable_notification,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Does nothing until setupDrawer has set the static DrawerLayout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContentView);
        }
    }

    /**
     * Saves false, reads the flag back and sets the toggle from it. A CompoundButton only notifies
     * its listener when the checked state actually changes, so setting an unchecked toggle to
     * false does not call back into this method. The cast requires the host to be a HomeActivity.
     */
    private void disableAutoChangeBg() {
        prefs.saveBooleanSPR("key_weather_auto_change_bg_flag", false,
                getActivity());
        boolean autoBg = prefs.getBooleanSPR("key_weather_auto_change_bg_flag",
                getActivity(), true);
        autoBgToggle.setChecked(autoBg);

        ((HomeActivity) getActivity()).updateAutoBgIcon();
    }

    /**
     * "OK" and "no thanks" both set GET_PRO_APP_VERSION_DISABLE to true, and "OK" also opens the
     * pro app. The neutral "later" button only dismisses the dialog, so the flag stays unset.
     */
    public void showGetProDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(R.string.dlg_get_pro_version_content);
        builder.neutralText(getString(R.string.dlg_get_pro_button_later));
        builder.positiveText(getString(R.string.dlg_get_pro_button_ok));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                com.weather.forecast.daily.ads.AppIntents.openProApp(getContext());
            }
        });
        builder.negativeText(getString(R.string.dlg_get_pro_button_nothanks));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
            }
        });
        builder.build().show();

    }

    /**
     * The host must implement NavigationDrawerCallbacks. A failed cast is thrown again with a
     * clearer message, so a wrong host fails when the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Sends each row tap to its action. Home passes position 1, location passes 0 and remove-ads
     * passes 100 to selectItem, which forwards the number to the host. The other rows close the
     * drawer and start an outside action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_item_home:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.ll_item_share:

                closeDrawer();
                com.weather.forecast.daily.ads.AppIntents.shareApp(getActivity());
                break;
            case R.id.ll_item_feedback:
                closeDrawer();
                // The feedback subject is the localized subject text followed by a fixed version
                // suffix, and mail goes to AdCache.feedbackEmail through a mail-client chooser.
                String feedbackSubject = getString(R.string.text_email_subject_feedback) + " 2.3";
                String feedbackChooserTitle = getString(R.string.text_hint_select_mail_client_to_feedback);
                WeatherUtils.sendEmail(getContext(), AdCache.feedbackEmail,
                        feedbackSubject, feedbackChooserTitle);
                break;
            case R.id.ll_item_report_problem:
                closeDrawer();
                // The report subject joins three parts with spaces: the report label, the app name
                // and the same fixed version suffix.
                String reportSubject = getString(R.string.menu_radar_item_report_problem)
                        + " " + getString(R.string.app_name) + " 2.3";
                String reportChooserTitle = getString(R.string.text_hint_select_mail_client_to_report_problem);
                WeatherUtils.sendEmail(getContext(), AdCache.feedbackEmail,
                        reportSubject, reportChooserTitle);
                break;
            case R.id.ll_item_rate:
                closeDrawer();
                com.weather.forecast.daily.ads.AppIntents.openAppPage(getContext());
                break;
            case R.id.ll_item_more_app:
                closeDrawer();
                com.weather.forecast.daily.ads.AppIntents.openDeveloperPage(getContext());
                break;
            case R.id.ll_item_remove_ads:
                // Locking the drawer closed stops it from being swiped open while the selected
                // screen is shown. selectItem is passed true, so it closes the drawer even without
                // a closeDrawer call here.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(100, true);
                break;
            case R.id.ll_item_location:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.ll_item_radar:
                closeDrawer();
                // The instanceof check guards the cast, so a host of another type simply ignores
                // the radar row.
                if (getContext() instanceof HomeActivity)
                    ((HomeActivity) getContext()).openWeatherMap();
                break;
            case R.id.ll_item_get_pro_version:
                closeDrawer();
                showGetProDialog();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // notifyChecker must exist before onCreateView, because bindDrawerViews queries it while
        // binding the toggles.
        notifyChecker = new TemperatureIcons(getContext());
        // Loads the learned-drawer flag from the default SharedPreferences, with false when it has
        // never been stored.
        hasLearnedDrawer = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Restores the position saved by onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        // The receiver is registered on the host activity, and the same activity is kept in
        // hostActivity for the unregister call in onDestroy.
        hostActivity = (HomeActivity) getActivity();
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.daily.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before bindDrawerViews, which looks up every drawer view
        // through it.
        rootView = inflater.inflate(R.layout.frag_menu_home, container, false);
        setHasOptionsMenu(true);
        bindDrawerViews();

        // The host is told about the fragment only after the views are bound, so it sees a fully
        // wired drawer.
        hostActivity.onCallbackRegistered(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate on the
        // same activity.
        hostActivity.unregisterReceiver(unlockReceiver);

        super.onDestroy();
    }

    /**
     * Replaces the callbacks set in onAttach. onDetach clears them again, and selectItem skips the
     * forward while they are null.
     */
    public void setCallbacks(NavigationDrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * The static drawerToggle is created in setupDrawer, so that call must have run. The toggle
     * handles the item first, and only if it does not is the item passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the toggles from preferences each time the fragment comes back, since other screens
     * can change them. If the stored alarm value differs from the toggle, setChecked fires the
     * alarm listener, which saves the same value and schedules or cancels again.
     */
    @Override
    public void onResume() {
        super.onResume();
        String isDailyNotification = PrefHelper.getStringKey("key_weather_daily_notification_option", getActivity());
        notifyDailyToggle.setChecked(Boolean.parseBoolean(isDailyNotification));

        boolean isOngoingNotify = prefs.getBooleanSPR("key_weather_notification_onoff", getActivity());
        alarmToggle.setChecked(isOngoingNotify);

        refreshBgToggle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }


    /**
     * Returns early when the fragment has no context. The listener is removed before setChecked,
     * so loading the stored value does not save the flag or update the host icon. A new listener
     * is then attached to handle taps from the user.
     */
    public void refreshBgToggle() {
        final Context context = getContext();
        if (context == null)
            return;

        autoBgToggle.setOnCheckedChangeListener(null);
        boolean autoBg = prefs.getBooleanSPR("key_weather_auto_change_bg_flag",
                context, true);
        autoBgToggle.setChecked(autoBg);
        autoBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.saveBooleanSPR("key_weather_auto_change_bg_flag", true,
                            getActivity());
                    ((HomeActivity) getActivity()).updateAutoBgIcon();
                } else {
                    disableAutoChangeBg();
                }
            }
        });
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The activity's layout must already contain the view with this id, or drawerContentView
        // is null and later closeDrawer calls get null.
        drawerContentView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // The two string resources are the descriptions for the drawer's open and closed states.
        // The toggle is kept in a static field so that onOptionsItemSelected can reach it.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.frag_navi_drawer_open, R.string.frag_navi_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Drawer events can arrive after the fragment has been removed, so getActivity
                // would give null.
                if (!isAdded()) {
                    return;
                }

                if (!hasLearnedDrawer) {
                    // The user manually opened the drawer; remember it.
                    hasLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // Asks the activity to rebuild its options menu for the new drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Configure the toggle once pending UI work has run.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // The toggle's drawer indicator is turned off, and syncState then matches the
                // toggle to the drawer's current open or closed state.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Records the position, closes the drawer only for menu selections and only once setupDrawer
     * has run, then forwards the position to the host if callbacks are attached. For example,
     * selectItem(0, true) from the location row stores 0, closes the drawer and calls
     * onDrawerItemSelected(0).
     */
    public void selectItem(int position, boolean isMenuItemSelection) {
        selectedPosition = position;
        if (drawerLayout != null && isMenuItemSelection) {
            drawerLayout.closeDrawer(drawerContentView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    /**
     * Hooks from Marker and BaseWeatherFragment are passed straight to the base class without
     * further work here.
     */
    @Override
    public void onDestroyed() {
        super.onDestroyed();
    }

    /**
     * Left empty, so UI refresh requests are ignored by the drawer.
     */
    public void onUiRefresh(Marker listener) {

    }

    /**
     * Passes the update straight to the base class.
     */
    @Override
    public void onUpdated() {
        super.onUpdated();
    }

    /**
     * Passes the refresh straight to the base class.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }
}
