/*
 * Copies layout resource IDs from the generated R class into constants, so rating code refers to
 * layouts through this class.
 */
package com.weather.util.rating;

public final class RatingLayoutIds {
    public static final int activity_new_rating = R.layout.activity_new_rating;
    public static final int activity_old_rating = R.layout.activity_old_rating;
    public static final int dp_example = R.layout.dp_example;
    public static final int sdp_example = R.layout.sdp_example;
}
