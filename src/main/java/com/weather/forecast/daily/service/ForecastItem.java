package com.weather.forecast.daily.service;

import java.io.Serializable;

/**
 * A plain Serializable holder with no declared serialVersionUID. Adding, removing or retyping
 * fields changes the computed default, and earlier serialized instances then fail to read.
 */
public class ForecastItem implements Serializable {
    private String link;
    private String icon;
    private String imageUrl;
    private String subtitle;
    private String description;
    private String title;
    private int code;
    private boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
