/*
 * Reverse-geocodes a Location taken from an intent and replies through a ResultReceiver, with code
 * 0 and an address string, or code 1 and "No address found". onHandleIntent asks the platform
 * Geocoder first. On success it sends the full or the short address depending on whether GPS is
 * enabled, then caches both in PlaceRepository, keyed by coordinates formatted to four decimals.
 * When the geocoder returns nothing or throws, lookupAddress answers from that cache instead.
 * resultReceiver must be read from the intent before any sendResult call.
 */
package com.weather.forecast.daily.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.forecast.daily.ads.PlaceRepository;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.model.GeoPos;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetDressService extends IntentService {
    /**
     * Set from the RECEIVER extra in onHandleIntent. If that extra is absent, sendResult throws,
     * and the outer catch in onHandleIntent drops the request without any reply.
     */
    protected ResultReceiver resultReceiver;

    public GetDressService() {
        super("Get_Address_Intent_Service");
    }

    private void lookupAddress(Location location) {
        // Keeps at most four decimals and drops trailing zeros, e.g. 21.030012 becomes "21.03".
        // The same pattern is used when saving, so the lookup key matches the saved key.
        DecimalFormat df = new DecimalFormat("#.####");
        String strlat = df.format(location.getLatitude());
        String strlon = df.format(location.getLongitude());

        GeoPos geoPos = PlaceRepository.getSavedPlace(this, strlat, strlon);
        if (geoPos != null) {
            // Chooses between the short and full names by the same GPS rule that onHandleIntent
            // applies to fresh results.
            if (!WeatherUtils.isGpsEnabled(this)) {
                sendResult(0, geoPos.short_address_name);
            } else {
                sendResult(0, geoPos.full_address_name);
            }
        } else {
            // Code 1 marks failure here; every reply that carries an address uses code 0.
            sendResult(1, "No address found");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            DecimalFormat df = new DecimalFormat("#.####");
            Location location = intent.getParcelableExtra("com.weather.forecast.daily.LOCATION_DATA_EXTRA");
            try {
                // Uses the device locale, so the address lines come back in that language.
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = null;
                resultReceiver = intent.getParcelableExtra("com.weather.forecast.daily.RECEIVER");

                try {
                    // Asks for at most one match. I/O failures and out-of-range coordinates are
                    // swallowed, which leaves addresses null so the cache fallback runs.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
                } catch (IOException | IllegalArgumentException ioException) {
                }

                if (addresses == null || addresses.size()  == 0) {
                    lookupAddress(location);
                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> shortAddressFragments = new ArrayList<String>();

                    try {
                        // When an address has no lines, getMaxAddressLineIndex is -1. The loop
                        // then adds nothing, and both joined names end up as empty strings.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception ex) {

                    }

                    int addressCount = addressFragments.size();
                    // The short form keeps the last two lines, e.g. lines A, B, C give "B, C".
                    // With two or fewer lines it stays empty.
                    if (addressCount > 2) {
                        shortAddressFragments.add(addressFragments.get(addressCount - 2));
                        shortAddressFragments.add(addressFragments.get(addressCount - 1));
                    }

                    String address_name = TextUtils.join(", ", addressFragments);
                    String short_address_name = TextUtils.join(", ", shortAddressFragments);

                    if (!WeatherUtils.isGpsEnabled(this)) {
                        sendResult(0, short_address_name);
                    } else {
                        sendResult(0, address_name);
                    }

                    // The cache is written after the reply has been sent, using the same
                    // four-decimal format that lookupAddress reads.
                    GeoPos geoPos = new GeoPos();
                    geoPos.latitude = df.format(location.getLatitude());
                    geoPos.longitude = df.format(location.getLongitude());
                    geoPos.full_address_name = address_name;
                    geoPos.short_address_name = short_address_name;
                    PlaceRepository.savePlace(this, geoPos);
                }
            } catch (Exception ex) {
                // Any other failure falls back to the cache. A null location throws again inside
                // lookupAddress, and the outer catch then ends the request with no reply.
                lookupAddress(location);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Puts the message under the RESULT_DATA_KEY extra and delivers it with the code to the
     * receiver taken from the intent.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.daily.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
