/*
 * Copies view resource IDs from R into int constants for use with findViewById. OldRatingActivity
 * wires three of them to click handlers: btn_late, btn_no_thanks and btn_rate_5.
 */
package com.weather.util.rating;

public final class RatingViewIds {
    public static final int btn_no_thanks = R.id.btn_no_thanks;
    public static final int btn_close2 = R.id.btn_close2;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_late = R.id.btn_late;
    /**
     * Clicking this button marks the app as rated, which stops RatingHelper from counting opens
     * any further.
     */
    public static final int btn_rate_5 = R.id.btn_rate_5;
    public static final int give_us_a_review_landmine_button = R.id.give_us_a_review_landmine_button;
    public static final int give_us_a_review_landmine_main_layout = R.id.give_us_a_review_landmine_main_layout;
    public static final int give_us_a_review_landmine_text_1 = R.id.give_us_a_review_landmine_text_1;
    public static final int give_us_a_review_landmine_text_2 = R.id.give_us_a_review_landmine_text_2;
    public static final int iv_star_1 = R.id.iv_star_1;
    public static final int iv_star_2 = R.id.iv_star_2;
    public static final int iv_star_3 = R.id.iv_star_3;
    public static final int iv_star_4 = R.id.iv_star_4;
    public static final int iv_star_5 = R.id.iv_star_5;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_title = R.id.tv_title;
}
