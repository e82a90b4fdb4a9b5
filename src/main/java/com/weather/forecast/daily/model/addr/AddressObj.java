/*
 * Serializable geocoding result that holds address components and a formatted address string.
 * getShortAddressName builds a shorter label from the components and falls back to the formatted
 * address when the build throws.
 */
package com.weather.forecast.daily.model.addr;

import com.utility.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressObj implements Serializable {
    public ArrayList<AddrPart> address_components;
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }

    /**
     * Scans the components in order. It appends the name of each first-level administrative area,
     * and for each country it appends a comma and the country's name. For example, California
     * (administrative_area_level_1) followed by United States (country) gives "California, United
     * States". A country with no area before it gives ", United States", because trim removes only
     * whitespace.
     */
    public String getShortAddressName() {
        try {
            StringBuilder sb = new StringBuilder();
            ArrayList<AddrPart> result = address_components;
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).types.contains("administrative_area_level_1")) {
                    sb.append(result.get(i).long_name);
                }
                if (result.get(i).types.contains("country")) {
                    sb.append(", ");
                    sb.append(result.get(i).long_name);
                }
            }
            return sb.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return getFormatted_address();
        }

    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
