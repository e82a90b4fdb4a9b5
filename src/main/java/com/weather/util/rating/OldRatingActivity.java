/*
 * Shows a dialog-styled rating prompt and stores the user's choice in RatingPreferences. While
 * this activity exists, RatingHelper's enabled flag is off: onCreate clears it and onDestroy sets
 * it back. btn_late sets the open-count threshold to 4 and btn_no_thanks sets it to 20. btn_rate_5
 * marks the app as rated, opens its store page through openStore and closes.
 */
package com.weather.util.rating;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import java.util.List;

public class OldRatingActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        RatingHelper.setEnabled(false);
        // requestWindowFeature has to run before any content is added, so the window is set up
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not dismiss it, and back is ignored, so the dialog closes
        // only through one of its three buttons.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(RatingLayoutIds.activity_old_rating);

        findViewById(RatingViewIds.btn_late).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The launcher resets the open count to 0, and isRatingDue compares count >=
                // maxOpen, so the prompt comes back after 4 more counted opens.
                RatingPreferences.setMaxOpen(OldRatingActivity.this, 4);
                finish();
            }
        });
        findViewById(RatingViewIds.btn_no_thanks).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                RatingPreferences.setMaxOpen(OldRatingActivity.this, 20);
                finish();
            }
        });
        findViewById(RatingViewIds.btn_rate_5).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                rateAndFinish();
            }
        });
    }

    /**
     * This empty override stops the default behaviour, which would finish the activity without
     * recording any choice.
     */
    @Override public void onBackPressed() {
        // Back press is ignored.
    }

    @Override protected void onDestroy() {
        RatingHelper.setEnabled(true);
        super.onDestroy();
    }

    private void rateAndFinish() {
        RatingPreferences.setRated(this, true);
        openStore(this);
        finish();
    }

    public static void openStore(Context context) {
        final String appPackageName = context.getApplicationContext().getPackageName();
        boolean marketFound = false;

        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));

        final PackageManager manager = context.getPackageManager();
        final List<ResolveInfo> list = manager.queryIntentActivities(marketIntent, 0);

        for (ResolveInfo resInfo : list) {
            if (resInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo activity = resInfo.activityInfo;
                final ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);

                // NEW_TASK opens the store in a task of its own. CLEAR_TOP and
                // RESET_TASK_IF_NEEDED bring up the details screen rather than an older screen of
                // that task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                marketIntent.setComponent(componentName);
                context.startActivity(marketIntent);

                marketFound = true;
                // Only the first match is used, and marketFound stops the web fallback from
                // starting as well.
                break;
            }
        }

        if (!marketFound) {
            context.startActivity(webIntent);
        }
    }
}
