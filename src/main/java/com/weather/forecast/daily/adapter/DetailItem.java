/*
 * A plain mutable holder with no validation; description may be null until set.
 */
package com.weather.forecast.daily.adapter;

/**
 * One row of a weather detail list: an icon and the text shown beside it.
 */
public class DetailItem {
    /**
     * A resource id; 0 until setIconRes is called.
     */
    private int iconRes;
    private String description;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
