/*
 * Serializable wrapper around a list of geocoding results. getAddressLevel3 reduces every
 * component of every result to a two-part "area, region" label. It keeps the first non-blank name
 * seen for each of administrative levels 3, 2 and 1 and for locality. It then picks the most
 * specific name available for each side of the comma.
 */
package com.weather.forecast.daily.model.addr;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentAddr implements Serializable {
    ArrayList<AddressObj> results;

    public String getAddressLevel3() {
        // With no results the method returns an empty string instead of a lone ", ".
        if (results == null) {
            return "";
        } else {
            String administrative_area_3 = "",
                    administrative_area_2 = "",
                    administrative_area_1 = "",
                    locality = "";
            for (AddressObj addr : results) {
                // Results without components, components without types and components with null or
                // blank names are skipped, so they never fill a slot.
                if (addr.address_components == null) {
                    continue;
                }

                for (AddrPart ap : addr.address_components) {
                    if (ap.types == null) {
                        continue;
                    }

                    String long_name = ap.long_name;
                    if (long_name == null || long_name.trim().isEmpty()) {
                        continue;
                    }

                    // Each component fills at most one slot: the first one, in this order, that is
                    // still empty and whose type it carries. So a part tagged both level 2 and
                    // locality fills level 2 while level 2 is empty, and fills locality only once
                    // level 2 is taken.
                    if (administrative_area_3.isEmpty() && ap.types.contains("administrative_area_level_3")) {
                        administrative_area_3 = long_name;
                    } else if (administrative_area_2.isEmpty() && ap.types.contains("administrative_area_level_2")) {
                        administrative_area_2 = long_name;
                    } else if (administrative_area_1.isEmpty() && ap.types.contains("administrative_area_level_1")) {
                        administrative_area_1 = long_name;
                    } else if (locality.isEmpty() && ap.types.contains("locality")) {
                        locality = long_name;
                    }
                }
            }

            // The left side prefers level 3, then locality, then level 2; the right side prefers
            // level 2, then level 1. For example, locality "Springfield", level 2 "Greene County"
            // and level 1 "Missouri" with no level 3 give "Springfield, Greene County". If nothing
            // matched, the result is ", ".
            String areaLv3 = administrative_area_3.isEmpty() ? (locality.isEmpty() ? administrative_area_2 : locality)
                    : administrative_area_3;
            String areaLv1 = administrative_area_2.isEmpty() ? administrative_area_1 : administrative_area_2;

            return areaLv3 + ", " + areaLv1;
        }
    }

    public ArrayList<AddressObj> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressObj> results) {
        this.results = results;
    }
}
