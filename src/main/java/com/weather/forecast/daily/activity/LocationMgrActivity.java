/*
 * Screen for managing saved locations and the use-current-location setting. The saved list is
 * loaded from Preference into addresses, copied into displayedAddresses and shown through a
 * LocationAdapter in a RecyclerView; the adapter is rebuilt after a search returns and after a
 * data change while in delete mode. The current-location toggle and checkbox both write the same
 * preference, mark the list as changed, pass 3 to saveKeyWeatherDataCurAllChange, refresh widgets
 * and restart the current-weather notification when it is on. The screen closes either through
 * onBack, which returns RESULT_OK with an optional changed flag, or through a tapped row, which
 * also returns that row's formatted address.
 */
package com.weather.forecast.daily.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.adapter.LocationAdapter;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.service.CurrentNotifyService;

import java.util.ArrayList;
import java.util.List;

public class LocationMgrActivity extends BaseActivity implements ItemStateListener, LocationAdapter.OnDataChangedListener {
    Toolbar toolbar;
    private LinearLayout bannerEditLayout;
    private TextView addLocationText;
    private ToggleButton currentLocationToggle;
    private ImageView editLocationIcon;
    private ImageView deleteLocationIcon;
    private RecyclerView locationList;
    private ImageView helpIcon;
    private CheckBox autoDetectCheckBox;
    /**
     * The stored location list; onItemStateChanged indexes it by adapter position, so its order
     * has to match displayedAddresses.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ViewGroup currentLocationComment;
    private ImageView addLocationIcon;

    /* locations shown in the app */
    private ArrayList displayedAddresses = new ArrayList();

    /**
     * Replaced by a new adapter rather than updated in place whenever the list is reloaded after a
     * search or a delete-mode change.
     */
    private LocationAdapter locationAdapter;

    // true while in the multiple selection mode for deleting locations
    private boolean editMode = false;
    /**
     * Mirrors the key_weather_current_loc preference; set in initViews and by both
     * current-location listeners.
     */
    private boolean currentLocationEnabled = false;

    private PrefHelper prefHelper = new PrefHelper();

    /**
     * Set by any location or current-location change; when true, the result Intent carries the
     * key_weather_flag_address_list_changed extra.
     */
    private boolean addressListChanged = false;

    /**
     * Assigned this activity in onCreate and passed to saveKeyWeatherDataCurAllChange.
     */
    private Context appContext ;

    /**
     * return to the parent activity
     */
    private void onBack()
    {
        // The toast shows only when the stored list is null or addresses is empty and current
        // location is also off; either way the screen still closes with RESULT_OK.
        boolean useCurrentLocation = prefHelper.getBooleanSPR("key_weather_current_loc", this);

        if( Preference.getAddressList(this) == null
                || (addresses != null && addresses.size() == 0 ))
        {
            if(!useCurrentLocation) {
                Toast.makeText(LocationMgrActivity.this,this.getString(R.string.text_msg_chose_1_loc), Toast.LENGTH_LONG).show();

            }
        }

        Intent resultIntent = new Intent();
        setResult(RESULT_OK,resultIntent);

        if( addressListChanged ) {
            resultIntent.putExtra("key_weather_flag_address_list_changed"
                    , "KEY_ADDRESS_LIST_BE_CHANGED");
        }

        finish();
    }

    /**
     * enter multiple selection mode for deleting locations
     */
    private void enterDeleteMode()
    {
        // A second call while already in delete mode does nothing; the edit icon is hidden while
        // rows are being selected.
        if( editMode == false ) {

            editMode = true;
            editLocationIcon.setVisibility(View.GONE);

            UtilsLib.showToast( LocationMgrActivity.this
                    , getString(R.string.activity_userloc_msg_select_addresses_to_delete) );

            // An existing adapter only has its multi-select flag switched; otherwise a new one is
            // built from a fresh copy of addresses in selection mode.
            if( locationAdapter == null ) {
                refreshDisplayedAddresses();
                locationAdapter = new LocationAdapter(LocationMgrActivity.this
                        , displayedAddresses, editMode
                        , this, LocationMgrActivity.this);
                locationList.setAdapter(locationAdapter);
            } else {
                locationAdapter.setMultiSelect(editMode);
            }

            locationAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {

        // Null and empty both become a new empty list, so later code can call size() on addresses
        // without a null check.
        addresses = Preference.getAddressList(this);

        if( addresses == null
                || (addresses != null && addresses.size() == 0 ))
        {
            addresses = new ArrayList<>();

        } else if( addresses.size() > 0) {
            Address mAddress = addresses.get(0);

        }

        toolbar = findViewById(R.id.toolbar_main);

        bannerEditLayout = findViewById(R.id.ll_banner_edit);
        addLocationText = findViewById(R.id.tv_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationIcon = findViewById(R.id.iv_edit_location);
        deleteLocationIcon = findViewById(R.id.iv_delete_location);
        locationList = findViewById(R.id.rv_my_location);
        helpIcon = findViewById(R.id.iv_bt_show_help);
        autoDetectCheckBox = findViewById(R.id.chb_onoff_auto_detect_loc);
        currentLocationComment = findViewById(R.id.ll_current_loc_comment);
        addLocationIcon = findViewById(R.id.iv_add_location);

        // displayedAddresses is filled before the adapter is built, since the adapter is handed
        // that list object.
        refreshDisplayedAddresses();
        locationAdapter = new LocationAdapter(this,
                displayedAddresses, editMode,this,LocationMgrActivity.this);
        /* Setting the layoutManager */
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false) ;
        locationList.setLayoutManager(layoutManager);
        locationList.setItemAnimator(new DefaultItemAnimator());

        /* Setting the adapter */
        locationList.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();
        // Both the delete and edit icons start hidden; the delete handler hides the delete icon
        // again when it leaves delete mode.
        deleteLocationIcon.setVisibility(View.GONE);

        // The toggle and the checkbox both start from the same preference, so they agree when the
        // screen opens.
        boolean useCurrentLocation = prefHelper.getBooleanSPR("key_weather_current_loc", this);
        currentLocationEnabled = useCurrentLocation;

        currentLocationToggle.setChecked(useCurrentLocation);
        autoDetectCheckBox.setChecked(useCurrentLocation);

        final TextView autoDetectionText = findViewById(R.id.tv_auto_detection_location);

        // With current location on, the label shows the resolved address only when a current
        // address with geometry exists; otherwise the comment block is hidden and the label keeps
        // its layout text.
        if( useCurrentLocation ) {
            autoDetectionText.setTextColor(Color.WHITE);

            final Address currentAddress = AppModule.getCurrentAddress(this);
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                currentLocationComment.setVisibility(View.GONE);

            } else {
                autoDetectionText.setText(currentAddress.getFormatted_address());
                currentLocationComment.setVisibility(View.VISIBLE);
            }

        } else {
            autoDetectionText.setTextColor(Color.BLACK);
            currentLocationComment.setVisibility(View.GONE);
        }

        // setChecked above ran before this listener was attached, so restoring the saved state
        // does not fire it.
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Any flip counts as a list change; the preference is saved before the stored
                // weather data is flagged, widgets are refreshed and the notification is
                // restarted.
                addressListChanged = true;

                if (isChecked) {
                    prefHelper.saveBooleanSPR("key_weather_current_loc", true, LocationMgrActivity.this);
                    currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    prefHelper.saveBooleanSPR("key_weather_current_loc", false, LocationMgrActivity.this);
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }

                PrefHelper.saveKeyWeatherDataCurAllChange(appContext, 3);
                WeatherUtils.refreshWidgetsThrottled(LocationMgrActivity.this);
                refreshNotifications();
            }
        });

        // Writes the same preference as the toggle but leaves the toggle's checked state as it is,
        // and resets the label to the auto-detection text instead of an address.
        autoDetectCheckBox.setOnClickListener(v -> {

            addressListChanged = true;

            if( autoDetectCheckBox.isChecked() ) {
                prefHelper.saveBooleanSPR("key_weather_current_loc", true, this );
                currentLocationEnabled = true;
                autoDetectionText.setTextColor(Color.WHITE);
                autoDetectionText.setText(R.string.activity_userloc_toggle_autodetection);
                currentLocationComment.setVisibility(View.GONE);
            } else {
                prefHelper.saveBooleanSPR("key_weather_current_loc", false, this);
                currentLocationEnabled = false;
                autoDetectionText.setTextColor(Color.BLACK);
                autoDetectionText.setText(R.string.activity_userloc_toggle_autodetection);
                currentLocationComment.setVisibility(View.GONE);
            }

            PrefHelper.saveKeyWeatherDataCurAllChange(appContext, 3);
            WeatherUtils.refreshWidgetsThrottled(LocationMgrActivity.this);
            refreshNotifications();

        });

        toolbar.setNavigationOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                LocationMgrActivity.this.onBack();

            }

        } );

        editLocationIcon.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LocationMgrActivity.this.enterDeleteMode();

            }

        } );

        /*
         * trigger delete locations
         */
        deleteLocationIcon.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no row selected, a tap leaves delete mode instead of deleting; otherwise
                // the adapter shows its confirmation dialog.
                if( locationAdapter != null ) {

                    if( locationAdapter.isSelectionEmpty()
                    ) {
                        editMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        locationAdapter.setMultiSelect(false);

                    } else {
                        locationAdapter.showDeleteDialog(0);
                    }
                }
            }
        } );

        addLocationText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LocationMgrActivity.this
                        , SearchLocationActivity.class );
                // 115 is the only request code onActivityResult handles; both add controls open
                // the same search screen with it.
                startActivityForResult(intent,115);

            }

        } );

        addLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationMgrActivity.this
                        , SearchLocationActivity.class );
                startActivityForResult(intent,115);
            }
        });

        editLocationIcon.setVisibility(View.GONE);

        helpIcon.setOnClickListener( v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder( LocationMgrActivity.this);
            builder.setMessage(R.string.activity_userloc_location_guide)
                    .setPositiveButton(R.string.frag_navi_drawer_close, null);
            builder.show();

        } );

    }

    private void refreshDisplayedAddresses() {
        // Refills the same list object rather than replacing it, so an adapter already holding
        // displayedAddresses sees the new contents.
        displayedAddresses.clear();
        displayedAddresses.addAll(addresses);

    }

    /** Refresh notifications when location changes. */
    private void refreshNotifications() {
        // Refresh current notification
        // The current-weather notification is restarted only when its on/off preference is true.
        boolean notifyOn = prefHelper.getBooleanSPR("key_weather_notification_onoff", this);
        if( notifyOn == true ) {
            CurrentNotifyService.startNotifyService(this, true);
        }

    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search returns early and leaves the list, adapter and flags untouched.
        if( resultCode != RESULT_OK )
            return;

        switch (requestCode) {
            case 115:

                // The list is reloaded from Preference rather than read from the returned Intent,
                // and selections from the old adapter are copied onto the new one so delete mode
                // keeps them.
                addressListChanged = true;

                addresses = Preference.getAddressList(this);
                if( addresses == null
                        || (addresses != null && addresses.size() == 0 ))
                {
                    addresses = new ArrayList<>();

                }
                List selectedAddressList = new ArrayList();
                if( locationAdapter != null ) {
                    selectedAddressList = locationAdapter.getSelectedAddresses();
                }

                refreshDisplayedAddresses();
                locationAdapter = new LocationAdapter(this
                        , displayedAddresses, editMode
                        , LocationMgrActivity.this
                        , LocationMgrActivity.this);
                locationAdapter.setSelectedAddresses(selectedAddressList);

                locationList.setAdapter(locationAdapter);
                locationAdapter.notifyDataSetChanged();

                // addresses cannot be null here after the reset above; an empty list hides both
                // icons.
                if( addresses == null || addresses != null && addresses.size() == 0 ) {
                    editLocationIcon.setVisibility(View.GONE);
                    deleteLocationIcon.setVisibility(View.GONE);
                }

                WeatherUtils.refreshWidgetsThrottled(LocationMgrActivity.this);
                refreshNotifications();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
        // onBack has already set the result and called finish before the default back handling
        // runs.
        super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // appContext holds this activity, not the application context.
        appContext = this;

        setContentView(R.layout.activity_location_mgr);
        applyStatusBarColor(R.color.temperature_color9);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public synchronized void onBackKeyPressed() {
        // Closes the screen through onBack, returning the result.
        onBack();
    }

    @Override
    public void onDataChanged() {
        // addresses follows the stored list, so a later tap indexes what is shown. The adapter is
        // rebuilt only in delete mode.
        addresses = Preference.getAddressList(this);
        // Outside delete mode the adapter is left as it is, so displayedAddresses is not refilled
        // from the reloaded list.
        if( editMode ) {
            List addressList = Preference.getAddressList(this);
            if (addressList == null
                    || (addressList != null && addressList.size() == 0)) {
                addresses = new ArrayList<>();
            }

            refreshDisplayedAddresses();
            locationAdapter = new LocationAdapter(this
                    , displayedAddresses, editMode
                    , this, LocationMgrActivity.this);

            locationList.setAdapter(locationAdapter);
        }

        addressListChanged = true;

        // An empty list hides both icons, since there is nothing left to edit or delete.
        if( addresses.size() == 0 ) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        }

        WeatherUtils.refreshWidgetsThrottled(LocationMgrActivity.this);
        refreshNotifications();
    }

    @Override
    public void onItemStateChanged(View item, int position, boolean isChecked) {

        // Only taps on the row body choose a location; state changes reported for other views are
        // ignored.
        if( item.getId() == R.id.ll_user_location ) {
            Intent resultIntent = new Intent();

            if( addressListChanged) {
                resultIntent.putExtra("key_weather_flag_address_list_changed"
                        , "KEY_ADDRESS_LIST_BE_CHANGED");
            }

            // position indexes addresses directly, e.g. tapping the second row returns the
            // formatted address of addresses.get(1).
            resultIntent.putExtra( "key_weather_formatted_address"
                    , addresses.get( position).getFormatted_address());

            setResult(RESULT_OK, resultIntent);

            LocationMgrActivity.this.finish();
        }
    }
}
