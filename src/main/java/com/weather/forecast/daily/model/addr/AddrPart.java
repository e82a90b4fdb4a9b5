/*
 * One address component: its long and short names plus the type tags that classify it; types
 * starts as an empty list.
 */
package com.weather.forecast.daily.model.addr;

import java.util.ArrayList;

public class AddrPart {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
